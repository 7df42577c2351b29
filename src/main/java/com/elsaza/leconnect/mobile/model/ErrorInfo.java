package com.elsaza.leconnect.mobile.model;

import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.R;

public class ErrorInfo {
	private String message;
	private int code;

	public ErrorInfo(int code, String message) {
		if(message != null){
			this.message = message;
		}else{
			this.message = LeConnectApplication.getInstance().getResources().getString(R.string.network_error);
		}
		this.code = code;
	}

	public String getMessage() {
		// code -1 stands for a network failure
		if (code == -1) {
			message = LeConnectApplication.getInstance().getResources().getString(R.string.network_error);
		}
		return message;
	}

	public int getCode() {
		return code;
	}

}
