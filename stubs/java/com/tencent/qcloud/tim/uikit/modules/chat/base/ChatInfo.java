/*
 * Stand-in for the chat UI kit's ChatInfo (the kit is not served): what a chat screen is opened
 * with: the peer or group id and type (1 C2C, 2 group), its name, the peer's role and the app's
 * order and group fields. Serializable, for the screen's intent; String fields default to "".
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMGroupAtInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Carries a chat's id, type, name and the app's order and group fields through plain getters and
 * setters. String fields start as "" instead of null, while drug starts as null. atInfoList is
 * transient, so Java serialization drops it and it comes back null after the object is read back.
 */
public class ChatInfo implements Serializable {
    private String id = "";
    private int type;
    private String chatName = "";
    private String role = "";
    private String doctorId = "";
    private String nethisDoctorId = "";
    private String serviceType = "";
    private String patientUserId = "";
    private String assistId = "";
    private String adminUserId = "";
    private int groupRole;
    private String groupSessionType = "";
    private JSONObject drug;
    private transient List<V2TIMGroupAtInfo> atInfoList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getNethisDoctorId() {
        return nethisDoctorId;
    }

    public void setNethisDoctorId(String nethisDoctorId) {
        this.nethisDoctorId = nethisDoctorId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getPatientUserId() {
        return patientUserId;
    }

    public void setPatientUserId(String patientUserId) {
        this.patientUserId = patientUserId;
    }

    public String getAssistId() {
        return assistId;
    }

    public void setAssistId(String assistId) {
        this.assistId = assistId;
    }

    public String getAdminUserId() {
        return adminUserId;
    }

    public void setAdminUserId(String adminUserId) {
        this.adminUserId = adminUserId;
    }

    public int getGroupRole() {
        return groupRole;
    }

    public void setGroupRole(int groupRole) {
        this.groupRole = groupRole;
    }

    public String getGroupSessionType() {
        return groupSessionType;
    }

    public void setGroupSessionType(String groupSessionType) {
        this.groupSessionType = groupSessionType;
    }

    public JSONObject getDrug() {
        return drug;
    }

    public void setDrug(JSONObject drug) {
        this.drug = drug;
    }

    public List<V2TIMGroupAtInfo> getAtInfoList() {
        return atInfoList;
    }

    public void setAtInfoList(List<V2TIMGroupAtInfo> atInfoList) {
        this.atInfoList = atInfoList;
    }
}
