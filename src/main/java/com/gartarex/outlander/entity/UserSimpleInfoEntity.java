package com.gartarex.outlander.entity;

/**
 * Result of a third-party (QQ) sign-in: the account's open id, its access token and its avatar.
 */
public class UserSimpleInfoEntity {

    private String uid;
    private String token;
    private String photo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public String toString() {
        return "UserSimpleInfoEntity{uid='" + uid + "', token='" + token + "', photo='" + photo + "'}";
    }
}
