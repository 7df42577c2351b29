package com.elsaza.leconnect.mobile.model;

public class ProfileInfo   {
	private String id;
	private String name;
	private String email;
	private String phone;
	private String address;
	private String avatar;


	public ProfileInfo(String id, String name, String email, String phone, String address, String avatar) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.phone = phone;
		this.address = address;
		this.avatar = avatar;
	}

	public String getAddress() {
		return address;
	}


	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getAvatar() {
		return avatar;
	}
}
