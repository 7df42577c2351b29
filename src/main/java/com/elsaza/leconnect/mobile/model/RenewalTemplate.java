package com.elsaza.leconnect.mobile.model;

public class RenewalTemplate {
    private String subject;
    private String message;

    public RenewalTemplate(String subject, String message) {
        this.subject = subject;
        this.message = message;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }
}
