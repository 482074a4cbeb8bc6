/*
 * Stand-in for the calling demo's UserModel (Tencent's demo is not served): a user of a call and
 * of a profile: id, name, avatar, signature and the numeric role the app publishes (100 patient,
 * 200 doctor, 300 pharmacist).
 */
package com.tencent.liteav.login;

import java.io.Serializable;

public class UserModel implements Serializable {
    public String userId;
    public String userName;
    public String userAvatar;
    public String userSig;
    public int userRole;
}
