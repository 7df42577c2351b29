package com.elsaza.leconnect.mobile.model;

import java.io.Serializable;

public class Participant implements Serializable {
    private String userId;
    private String nickname;
    private int role;
    private int status;

    public Participant() {

    }

    public Participant(String userId, int status) {
        this.userId = userId;
        this.status = status;
    }

    public int getRole() {
        return role;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }
}
