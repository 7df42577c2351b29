package com.elsaza.leconnect.mobile;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.elsaza.leconnect.mobile.network.VolleySingleton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Holds the app-wide instance, the Volley queue, the one Socket.IO socket and the image loader
 * setup.
 */
public class LeConnectApplication extends Application {
    private static LeConnectApplication instance;
    private Socket socket;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static LeConnectApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * The socket is created once, for the URL of the system property leconnect.socket.
     */
    public Socket getSocket() {
        if (socket == null) {
            try {
                socket = IO.socket(System.getProperty("leconnect.socket", "https://api.lessons.example"));
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
        return socket;
    }
}
