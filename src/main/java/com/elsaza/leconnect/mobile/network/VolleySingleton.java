/*
 * Holds one process-wide Volley request queue whose HTTP stack rewrites every outgoing URL before
 * sending, so callers submit requests through addToRequestQueue without managing a queue. The
 * Context from the first getInstance call is kept in a static field, and the queue is built lazily
 * from its application context.
 */
package com.elsaza.leconnect.mobile.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    private static VolleySingleton instance;
    private RequestQueue requestQueue;
    private static Context context;

    private VolleySingleton(Context context) {
    	
        // Must be set before the next line, because getRequestQueue reads this static field to
        // build the queue.
        VolleySingleton.context = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Later calls ignore their argument and return the first instance.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The system property leconnect.api replaces the server part of every REST URL.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return originalUrl.replace("https://api.lessons.example", System.getProperty("leconnect.api", "https://api.lessons.example"));
                }
            }));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
