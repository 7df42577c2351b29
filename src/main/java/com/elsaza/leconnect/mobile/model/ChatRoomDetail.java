package com.elsaza.leconnect.mobile.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatRoomDetail implements Serializable {
    private String roomName;
    private String title;
    private String roomId;
    private String lastMessage;
    private String image;
    private String createdAt;
    private String updatedAt;
    private int unreadCount;
    private int type;
    private ArrayList<Participant> members;
    private boolean muted;

    public ChatRoomDetail() {

    }

    public ChatRoomDetail(String roomId, String roomName, String image, int unreadCount,
                          int type, ArrayList<Participant> members, String createdAt, String updatedAt) {
        this.roomId = roomId;
        this.roomName = roomName;
        this.image = image;
        this.unreadCount = unreadCount;
        this.type = type;
        this.members = members;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public ChatRoomDetail(String roomId, String roomName, String message, boolean muted) {

        this.roomId = roomId;
        this.roomName = roomName;
        this.lastMessage = message;
        this.muted = muted;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public int getType() {
        return type;
    }

    public void setRoomId(String id) {
        this.roomId = id;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<Participant> getMembers() {
        return members;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getLastMessage() { return lastMessage; }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }


    public int getUnreadCount() {
        return unreadCount;
    }
}
