package com.elsaza.leconnect.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elsaza.leconnect.mobile.session.UserPreferences;

public class ChatRoomInfo implements Parcelable {

	private String uid;
	private int id;
	private String accountId;
	private int unreadCount;
	private long time;
	private String classId;
	private String className;
	private String accountName;
	private String accountImage;
	private String vendor;
	private String message;
	private String profileName;
	private String profileImage;
	private String profileId;
	
	public ChatRoomInfo() {
		
	}

	public ChatRoomInfo(String profileId,String profileName,String profileImage,String classId,String className,String vendor) {
		this.classId=classId;
		this.className = className;
		this.profileId = profileId;
		this.profileName = profileName;
		this.profileImage = profileImage;
		this.vendor = vendor;
		this.uid = profileId + classId + UserPreferences.getLoginId();
	}
	public ChatRoomInfo(String profileId,String profileName,String profileImage,String classId,String className,long time,String vendor,
			String message,String accountId) { 
		this.classId=classId;
		this.className = className;
		this.profileId = profileId;
		this.profileName = profileName;
		this.profileImage = profileImage;
		this.time=time;
		this.message=message;
		this.vendor=vendor;		
		this.accountId = accountId;
		this.uid=profileId+classId+accountId;
	}

	public ChatRoomInfo(String profileId,String classId,String accountId,long time,String message,int unreadcount) {
		this.classId=classId;
		this.profileId=profileId;
		this.accountId = accountId;
		this.time=time;
		this.message=message;
		this.unreadCount=unreadcount;
		this.uid=profileId+classId+accountId;
	}
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	

	public String getClassId() {
		return classId;
	}

	public String getProfileName() {
		return profileName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getProfileImage() {
		return profileImage;
	}

	@Override
	public boolean equals(Object o) {
		boolean r = true;
		if (this == o) {
			r = true;
		} else if (o == null) {
			r = false;
		} else if (getClass() != o.getClass()) {
			r = false;
		} else {
			r = TextUtils.equals(uid, ((ChatRoomInfo) o).uid);
		}
		return r;
	}

	public long getTime() {
		return time;
	}

	public String getClassName() {
		return className;
	}

	public String getUid() {
		return uid;
	}

	@Override
	public int hashCode() {
		return 16842991;
	}

	public String getVendor() {
		return vendor;
	}
	public String getAccountId() {
		return accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountImage() {
		return accountImage;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public String getMessage() {
		return message;
	}
	@Override
	public String toString() {
		return "ChatRoomInfo [ id=" + id + ", uid=" + uid + ",profile id=" + profileId + ",profile name=" +profileName + ", profile image=" + profileImage + ",class  id=" 
				+ classId + ",class  name=" + className + ",time="
				+ time + ",vendor=" + vendor + ",account id=" + accountId
				+ ",account name=" + accountName + ",account image=" + accountImage
				+ ",unread count=" + unreadCount + ",message =" + message+ "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getClassId());
		dest.writeString(getProfileId());
		dest.writeString(getClassName());
		dest.writeString(getProfileName());
		dest.writeString(getUid());
		dest.writeInt(getId());
		dest.writeString(getProfileImage());
		dest.writeLong(getTime());
		dest.writeString(getVendor());
		dest.writeString(getAccountId());
		dest.writeString(getAccountName());
		dest.writeString(getAccountImage());
		dest.writeInt(getUnreadCount());
		dest.writeString(getMessage());
		
	}
	private ChatRoomInfo(Parcel source) {
		this.classId = source.readString();
		this.profileId = source.readString();
		this.className = source.readString();
		this.profileName=source.readString();
		this.uid = source.readString();
		this.id = source.readInt();
		this.profileImage = source.readString();
		this.time = source.readLong();
		this.vendor = source.readString();
		this.accountId = source.readString();
		this.accountName = source.readString();
		this.accountImage = source.readString();
		this.unreadCount = source.readInt();
		this.message = source.readString();

	}
	public static final Creator<ChatRoomInfo> CREATOR = new Creator<ChatRoomInfo>() {
		@Override
		public ChatRoomInfo createFromParcel(Parcel in) {
			return new ChatRoomInfo(in);
		}

		@Override
		public ChatRoomInfo[] newArray(int size) {
			return new ChatRoomInfo[size];
		}
	};

}
