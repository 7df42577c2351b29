/*
 * Ties the shared socket connection to the activity being in the foreground. onResume fetches the
 * SocketManager singleton and connects if it is not already connected, and onPause releases it.
 * Once a connect succeeds, the MessageQueue singleton is asked to send its next message.
 */
package com.elsaza.leconnect.mobile.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elsaza.leconnect.mobile.api.SocketManager;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.util.MessageQueue;

public class BaseActivity extends AppCompatActivity {
    private SocketManager socketManager;
    private MessageQueue messageQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.info("SocketActivity", "onDestroy");
    }
    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.info("SocketActivity", "onPause");
        // socketManager is always assigned here, because Android runs onResume before any onPause.
        socketManager.release();

    }
    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.info("SocketActivity", "onResume");
        socketManager = SocketManager.getInstance();

        if (socketManager.isConnected()) {
            DebugLog.info("SocketActivity", "already connect");

        } else {
            socketManager.connect(new SocketManager.ConnectionCallback() {
                @Override
                public void onConnectionChanged(int state) {
                    // The state codes are told apart only by their log text. Only 0 (logged as
                    // connect) triggers work; the other codes are only logged.
                    if (state == 0) {
                        DebugLog.info("SocketActivity", "R: connect");

                        // The queue is fetched and asked for its next message only on state 0,
                        // after the connect has been reported.
                        messageQueue = MessageQueue.getInstance();
                        messageQueue.sendNext();
                    } else if (state == 1) {
                        DebugLog.info("SocketActivity", "R: disconnect");
                    } else if (state == -1) {
                        DebugLog.info("SocketActivity", "R:connect error");

                    } else if (state == 2) {
                        DebugLog.info("SocketActivity", "R:connecting");

                    } else if (state == -2) {
                        DebugLog.info("SocketActivity", "R:connect timeout");

                    }
                }
            });

        }

    }
}
