/*
 * Stand-in for the calling demo's ProfileManager (Tencent's demo is not served): the logged-in
 * user's model and the users' profiles and roles, read from and written to the IM SDK stand-in.
 */
package com.tencent.liteav.login;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import java.util.Collections;
import java.util.List;

public class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();

    public interface ActionCallback {
        void onSuccess();

        void onFailed(int code, String msg);
    }

    public interface GetUserInfoCallback {
        void onSuccess(UserModel model);

        void onFailed(int code, String msg);
    }

    public static ProfileManager getInstance() {
        return instance;
    }

    /** The logged-in user, as the kit logged in. */
    public UserModel getUserModel() {
        UserModel model = new UserModel();
        model.userId = V2TIMManager.getInstance().getLoginUser();
        model.userSig = TUIKitConfigs.getConfigs().getGeneralConfig().getUserSig();
        return model;
    }

    /** Publishes the logged-in user's role on the profile; userId must be that user. */
    public void updateUserRole(String userId, int role, final ActionCallback callback) {
        if (!userId.equals(V2TIMManager.getInstance().getLoginUser())) {
            if (callback != null) {
                callback.onFailed(-1, "only the logged-in user's role can be changed");
            }
            return;
        }
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.setRole(role);
        V2TIMManager.getInstance().setSelfInfo(info, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onFailed(code, desc);
                }
            }
        });
    }

    /** The user's profile; onSuccess(null) when there is no such user. */
    public void getUserInfoByUserId(String userId, final GetUserInfoCallback callback) {
        List<String> ids = Collections.singletonList(userId);
        V2TIMManager.getInstance().getUsersInfo(ids, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> infos) {
                if (infos.isEmpty()) {
                    callback.onSuccess(null);
                    return;
                }
                V2TIMUserFullInfo info = infos.get(0);
                UserModel model = new UserModel();
                model.userId = info.getUserID();
                model.userName = info.getNickName() == null || info.getNickName().isEmpty() ? info.getUserID() : info.getNickName();
                model.userAvatar = info.getFaceUrl();
                model.userRole = info.getRole();
                callback.onSuccess(model);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onFailed(code, desc);
            }
        });
    }
}
