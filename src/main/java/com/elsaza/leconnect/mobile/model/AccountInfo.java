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
	private String currentPassword;
	private String password;
	private int auth;
	private int status=0;
	private int removable;
	private boolean selected;
	
	public AccountInfo() {

	}

	public AccountInfo(String loginId,String name, int removable,boolean selected) {
		super();
		this.loginId = loginId;
		this.name = name;
		this.removable=removable;
		this.selected=selected;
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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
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


	public void setCurrentPassword(String currentPassword) {
		this.currentPassword = currentPassword;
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

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public String getCurrentPassword() {
		return currentPassword;
	}

	@Override
	public int hashCode() {
		return 16842991;
	}

	public String getPassword() {
		return password;
	}

	public int getRemovable() {
		return removable;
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
		dest.writeString(getCurrentPassword());
		dest.writeString(getPassword());
		dest.writeInt(getStatus());
		dest.writeInt(getRemovable());
		dest.writeInt(isSelected() ? 1 : 0);
	}

	private AccountInfo(Parcel source){
		loginId=source.readString();
		name = source.readString();
		email=source.readString();
		image = source.readString();
		auth=source.readInt();
		token= source.readString();
		currentPassword = source.readString();
		password = source.readString();
		status = source.readInt();
		removable = source.readInt();
		selected = source.readInt() == 1;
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
