package com.elsaza.leconnect.mobile.model;

import java.io.Serializable;

public class Participant implements Serializable {
    private String startDate;
    private String time;
    private int day;
    private int duration;

    public Participant() {

    }

    public Participant(String startDate, int duration) {
        this.startDate = startDate;
        this.duration = duration;
    }

    public int getDay() {
        return day;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getDuration() {
        return duration;
    }
}
