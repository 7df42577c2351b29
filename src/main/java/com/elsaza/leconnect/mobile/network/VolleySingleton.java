package com.elsaza.leconnect.mobile.network;

import android.content.Context;

import com.a.a.a.j;
import com.a.a.l;
import com.a.a.m;

public class VolleySingleton {

    private static VolleySingleton instance;
    private m requestQueue;
    private static Context context;

    private VolleySingleton(Context context) {
    	
        VolleySingleton.context = context;
        requestQueue = getRequestQueue();
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public m getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = j.a(context.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(l<T> request) {
        getRequestQueue().a(request);
    }
}
