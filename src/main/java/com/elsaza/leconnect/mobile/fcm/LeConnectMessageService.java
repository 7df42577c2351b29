package com.elsaza.leconnect.mobile.fcm;

import android.content.Intent;

import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

public class LeConnectMessageService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		DebugLog.info("LeConnectMessageService",
				"From: " + remoteMessage.getFrom());

		if (remoteMessage.getData().size() > 0) {
			DebugLog.info("LeConnectMessageService",
					"Message data payload: " + remoteMessage.getData());

		}

		if (remoteMessage.getNotification() != null) {
			DebugLog.info("LeConnectMessageService",
					"Message Notification Body: "
							+ remoteMessage.getNotification().getBody());
		}

		int count = UserPreferences.getUnreadCount();
		DebugLog.info("LeConnectMessageService", "count=" + count);
		UserPreferences.saveUnreadCount(count + 1);

		ShortcutBadger.applyCount(getApplicationContext(), count + 1);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.info("LeConnectMessageService", "onCreate");
		DebugLog.info("LeConnectMessageService", "onCreate");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.info("LeConnectMessageService", "onDestroy");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		DebugLog.info("LeConnectMessageService", "onStart");
	}

}
