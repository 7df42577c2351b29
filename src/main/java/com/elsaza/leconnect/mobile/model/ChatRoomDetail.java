package com.elsaza.leconnect.mobile.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatRoomDetail implements Serializable {
    private String roomName;
    private String schedulesJson;
    private String roomId;
    private String time;
    private String startDate;
    private String loginId;
    private String instructorName;
    private int duration;
    private int status;
    private ArrayList<Participant> schedules;
    private boolean selected;

    public ChatRoomDetail() {

    }

    public ChatRoomDetail(String roomId, String roomName, String startDate, int duration,
                          int status, ArrayList<Participant> schedules, String loginId, String instructorName) {
        this.roomId = roomId;
        this.roomName = roomName;
        this.startDate = startDate;
        this.duration = duration;
        this.status = status;
        this.schedules = schedules;
        this.loginId = loginId;
        this.instructorName = instructorName;
    }

    public ChatRoomDetail(String roomId, String roomName, String time, boolean selected) {

        this.roomId = roomId;
        this.roomName = roomName;
        this.time = time;
        this.selected = selected;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getStatus() {
        return status;
    }

    public void setRoomId(String id) {
        this.roomId = id;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public ArrayList<Participant> getSchedules() {
        return schedules;
    }

    public void setSchedulesJson(String schedulesJson) {
        this.schedulesJson = schedulesJson;
    }

    public String getSchedulesJson() {
        return schedulesJson;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getTime() { return time; }

    public String getLoginId() {
        return loginId;
    }

    public String getInstructorName() {
        return instructorName;
    }


    public int getDuration() {
        return duration;
    }
}
