package com.elsaza.leconnect.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AccountInfo implements Parcelable{
	private String loginId;
	private String name;
	private String email;
	private String image;
	private String token;
	private String nickname;
	private String uid;
	private int auth;
	private int status=0;
	private int type;
	private boolean active;
	
	public AccountInfo() {

	}

	public AccountInfo(String loginId,String name, int type,boolean active) {
		super();
		this.loginId = loginId;
		this.name = name;
		this.type=type;
		this.active=active;
	}

	public AccountInfo(String loginId,String name, String email, String image, int auth, String token) {
		super();
		this.loginId = loginId;
		this.name = name;
		this.email = email;
		this.image = image;
		this.auth = auth;
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getImage() {
		return image;
	}


	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public boolean equals(Object o) {
		boolean r=true;
		if(this == o){
			r=true;
		}else if(o == null){
			r=false;
		} else if(getClass() != o.getClass()){
			r=false;
		} else {
			r=TextUtils.equals(loginId, ((AccountInfo) o).loginId);
		}
		return r;
	}

	public int getAuth() {
		return auth;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public String getNickname() {
		return nickname;
	}

	@Override
	public int hashCode() {
		return 16842991;
	}

	public String getUid() {
		return uid;
	}

	public int getType() {
		return type;
	}


	@Override
	public String toString() {
		return "AccountInfo [login  id=" +loginId + ", name=" + name + ", email=" + email + ", image=" + image
				+ ", auth=" + auth + ", token=" + token
				+ "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getLoginId());
		dest.writeString(getName());
		dest.writeString(getEmail());
		dest.writeString(getImage());
		dest.writeInt(getAuth());
		dest.writeString(getToken());
		dest.writeString(getNickname());
		dest.writeString(getUid());
		dest.writeInt(getStatus());
		dest.writeInt(getType());
		dest.writeInt(isActive() ? 1 : 0);
	}

	private AccountInfo(Parcel source){
		loginId=source.readString();
		name = source.readString();
		email=source.readString();
		image = source.readString();
		auth=source.readInt();
		token= source.readString();
		nickname = source.readString();
		uid = source.readString();
		status = source.readInt();
		type = source.readInt();
		active = source.readInt() == 1;
	}
	public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
		@Override
		public AccountInfo createFromParcel(Parcel in) {
			return new AccountInfo(in);
		}

		@Override
		public AccountInfo[] newArray(int size) {
			return new AccountInfo[size];
		}
	};

}
