/*
 * Holds the face image, nickname and role id of the role, each as a plain string. Every field has
 * a getter and a setter, and each is null until set.
 */
package com.sp.sdk.entity;

/**
 * The role shown in the personal centre.
 */
public class GameRoleData {
    private String faceImage;
    private String nickName;
    private String roleId;

    public String getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(String faceImage) {
        this.faceImage = faceImage;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
