package com.elsaza.leconnect.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elsaza.leconnect.mobile.log.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ChatMessage implements Parcelable {
	private String text;
	private long messageId =-1;
	private String uid;
	private String accountId;
	private String profileId;
	private String classId;
	private String profileName;
	private String nickname;
	private String accountName;
	private String accountImage;
	private int type;
	private long timestamp;
	private int chatRoomId;
	private int read;
	private int direction;
	private String tag="Message";
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	private ChatMessage () {

	}
	public ChatMessage(String text, String classId, int type, String accountId) {
		super();
		this.text = text;
		this.classId =classId;
		this.type = type;
		this.accountId = accountId;
	}

	public ChatMessage(String text, String classId,String profileId, int type) {
		super();
		this.text = text;
		this.classId=classId;
		this.profileId = profileId;
		this.type = type;
	}

	public ChatMessage(long messageId, String text, String classId,String profileId, int type) {
		super();
		this.text = text;
		this.classId=classId;
		this.profileId = profileId;
		this.type = type;
		this.messageId = messageId;
	}

	public ChatMessage(String text, String classId, String accountId, String profileId,int direction,long timestamp,int  type) {
		super();
		this.text = text;
		this.classId= classId;
		this.accountId = accountId;
		this.profileId = profileId;
		this.timestamp = timestamp;
		this.type = type;
		this.uid=accountId+profileId+classId+timestamp;
		this.direction=direction;
		
		DebugLog.info(tag, "uid"+uid);
	}

	public ChatMessage(String text,int direction,long timestamp,int type,int read) {
		this.text = text;
		this.direction=direction;
		this.timestamp = timestamp;
		this.type=type;
		this.read=read;
	}

	public String getText() {
		return text;
	}

	public void setChatRoomId(int chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	public int getType() {
		return type;
	}

	public int getRead() {
		return read;
	}

	public long getMessageId() {
		return messageId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getTimestamp() {
		return timestamp;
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
			ChatMessage m = (ChatMessage) o;
			r = messageId == m.messageId && timestamp == m.timestamp && TextUtils.equals(uid, m.uid)
					&& TextUtils.equals(text, m.text);
		}
		return r;
	}

	public int getDirection() {
		return direction;
	}

	public String getProfileId() {
		return profileId;
	}

	public String getAccountId() {
		return accountId;
	}


	@Override
	public int hashCode() {
		return 16842991;
	}

	public String getProfileName() {
		return profileName;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getClassId() {
		return classId;
	}

	public String getUid() {
		return uid;
	}

	public int getChatRoomId() {
		return chatRoomId;
	}

	public String getAccountImage() {
		return accountImage;
	}



	@Override
	public String toString() {
		return "Message [account  name=" + accountName + ",account image="+accountImage+ ",massage=" + text
				+ ",massage timestamp=" + timestamp
				+ ",massage type=" + type  + ",chat room id=" + chatRoomId + ",read=" + read
				+ ",dirction=" + direction + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getText());
		dest.writeString(getClassId());
		dest.writeString(getAccountId());
		dest.writeString(getProfileId());
		dest.writeLong(getTimestamp());
		dest.writeInt(getType());
		dest.writeString(getUid());
		dest.writeInt(getChatRoomId());
		dest.writeInt(getRead());
		dest.writeInt(getDirection());
		dest.writeString(getNickname());
		dest.writeString(getAccountName());
		dest.writeString(getProfileName());
		dest.writeString(getAccountImage());
		dest.writeLong(getMessageId());
	}

	private ChatMessage(Parcel source) {
		this.text = source.readString();
		this.classId = source.readString();
		this.accountId = source.readString();
		this.profileId = source.readString();
		this.timestamp = source.readLong();
		this.type = source.readInt();
		this.uid = source.readString();
		this.chatRoomId = source.readInt();
		this.read = source.readInt();
		this.direction = source.readInt();
		this.nickname = source.readString();
		this.accountName = source.readString();
		this.profileName = source.readString();
		this.accountImage = source.readString();
		this.messageId = source.readLong();
	}
	public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
		@Override
		public ChatMessage createFromParcel(Parcel in) {
			return new ChatMessage(in);
		}

		@Override
		public ChatMessage[] newArray(int size) {
			return new ChatMessage[size];
		}
	};
	

}
