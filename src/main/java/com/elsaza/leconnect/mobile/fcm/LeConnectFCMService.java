package com.elsaza.leconnect.mobile.fcm;

import android.content.Intent;

import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class LeConnectFCMService extends FirebaseInstanceIdService {
	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();
		DebugLog.info("LeConnectFCMService", "onTokenRefresh");
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();

		sendTokenToServer(refreshedToken);
	}

	void sendTokenToServer(String token) {
		ApiManager.getInstance().storeToken(UserPreferences.getLoginId(), token,
				new ApiManager.TokenListener() {
					@Override
					public void onSuccess(String token) {

					}

					@Override
					public void onError(ErrorInfo error) {

					}
				});
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.info("LeConnectFCMService", "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.info("LeConnectFCMService", "onDestroy");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		DebugLog.info("LeConnectFCMService", "onStart");
	}

}
