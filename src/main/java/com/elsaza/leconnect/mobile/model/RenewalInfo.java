package com.elsaza.leconnect.mobile.model;

public class RenewalInfo {
    private String classId;
    private String subject;
    private String content;
    private String dueDate;
    private String students;
    private String price;

    public RenewalInfo(String classId, String subject, String content, String dueDate, String students, String price) {
        this.classId = classId;
        this.subject = subject;
        this.content = content;
        this.dueDate = dueDate;
        this.students = students;
        this.price = price;
    }

    public String getClassId() {
        return classId;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getDueDate() {
        return dueDate;
    }

    /**
     * The selected students' user ids as a JSON array string.
     */
    public String getStudents() {
        return students;
    }

    public String getPrice() {
        return price;
    }
}
