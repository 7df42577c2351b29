package com.elsaza.leconnect.mobile.model;

public class SignUpRequest {
    private String country;
    private String city;
    private String ownerName;
    private String contact;
    private String email;
    private String vendorName;
    private String ic;
    private String category;
    private String loginId;

    public SignUpRequest(String country, String city, String ownerName, String contact, String email,
                         String vendorName, String ic, String category, String loginId) {
        this.country = country;
        this.city = city;
        this.ownerName = ownerName;
        this.contact = contact;
        this.email = email;
        this.vendorName = vendorName;
        this.ic = ic;
        this.category = category;
        this.loginId = loginId;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getIc() {
        return ic;
    }

    public String getCategory() {
        return category;
    }

    public String getLoginId() {
        return loginId;
    }
}
