/*
 * Wraps endpoints of the lessons REST API as methods that build a Volley request, attach headers
 * and queue it, then return before any reply arrives. Form bodies come from getParams overrides,
 * which Volley calls when it sends a POST, PUT or PATCH, so the values from the caller's model
 * objects and from UserPreferences are read at send time rather than at call time. The success and
 * error listeners of each request parse the reply into model objects or ids and pass them to one
 * of the listener interfaces declared at the end. All string requests share the application queue
 * through LeConnectApplication, while the two multipart requests, the file download and the image
 * upload, set their own retry policy and go through VolleySingleton. Login hands back the access
 * token but stores nothing, and getHeaders only attaches a token that UserPreferences already
 * holds, so whoever handles the login result decides whether later requests carry Authorization.
 */
package com.elsaza.leconnect.mobile.api;

import android.net.Uri;
import android.os.Environment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elsaza.leconnect.mobile.LeConnectApplication;
import com.elsaza.leconnect.mobile.log.DebugLog;
import com.elsaza.leconnect.mobile.model.AccountInfo;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.Participant;
import com.elsaza.leconnect.mobile.model.RenewalInfo;
import com.elsaza.leconnect.mobile.model.RenewalTemplate;
import com.elsaza.leconnect.mobile.model.SignUpRequest;
import com.elsaza.leconnect.mobile.model.StringTriple;
import com.elsaza.leconnect.mobile.model.UserProfile;
import com.elsaza.leconnect.mobile.network.MultipartRequest;
import com.elsaza.leconnect.mobile.network.VolleySingleton;
import com.elsaza.leconnect.mobile.session.UserPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the lessons REST API. Each public method builds one Volley request, queues it and
 * returns at once. The result arrives later through the listener passed in. Every callback checks
 * its listener for null, so callers may pass null when they only need the side effect. Successful
 * bodies are JSON objects carrying error_code, message and data, and error_code 0 means success.
 * Any other error_code reaches onError with the server's message.
 */
public class ApiManager {
    /**
     * Created on the first getInstance call and never replaced. The class keeps no other state, so
     * token and login id are looked up in UserPreferences for each request rather than cached
     * here.
     */
    private static ApiManager instance;

    /**
     * Appends the non-null filters to urlString as a form-encoded query and is used by
     * getStudentList. search_text is also dropped when it is empty. Pairs keep the order in which
     * they are added, so classId "12", searchText "Ann Lee" and isAvailable "1" give
     * .../students?class_id=12&search_text=Ann+Lee&is_available=1, with the space form-encoded as
     * '+'.
     */
    protected String buildQueryUrl(String urlString, String classId, String status, String comeFrom, String searchText, String isAvailable) {
        String url = urlString;
        // A URL that already ends with '?' is left as it is, so the filters never follow a doubled
        // '?'.
        if (!url.endsWith("?")) {
            url = url + "?";
        }
        LinkedList<BasicNameValuePair> queryPairs = new LinkedList<>();
        if (classId != null) {
            queryPairs.add(new BasicNameValuePair("class_id", classId));
        }
        if (status != null) {
            queryPairs.add(new BasicNameValuePair("status", status));
        }
        if (comeFrom != null) {
            queryPairs.add(new BasicNameValuePair("come_from", comeFrom));
        }
        if (searchText != null && !searchText.isEmpty()) {
            queryPairs.add(new BasicNameValuePair("search_text", searchText));
        }
        if (isAvailable != null) {
            queryPairs.add(new BasicNameValuePair("is_available", isAvailable));
        }
        // format joins the pairs with '&' and encodes names and values as UTF-8. An empty list
        // formats to an empty string, so with every filter null the result is the base URL
        // followed by a bare '?'.
        return url + URLEncodedUtils.format(queryPairs, "utf-8");
    }

    /**
     * Package-private, so code outside this package has to use getInstance. There are no fields to
     * set up.
     */
    ApiManager() {
    }

    /**
     * The first call creates the shared instance and every later call returns that same object.
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    /**
     * GET /welcome. On error_code 0 the listener gets the data field as text: optString turns a
     * missing data into an empty string and an object or array into its JSON text. Other results
     * are the server's error_code with its message, or -1 "JSON Error" when the body is not a JSON
     * object.
     */
    public void fetchWelcome(final WelcomeListener welcomeListener) {
        DebugLog.info("APIManager", " welcome");
        StringRequest request = new StringRequest(Request.Method.GET, "https://api.lessons.example/apis/v1/welcome", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.info("APIManager", "welcome  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    // optInt gives 0 for a missing or non-numeric error_code, so such a body takes
                    // the success branch here. The methods below that read error_code with getInt
                    // treat the same body as a JSON error instead.
                    int errorCode = json.optInt("error_code");
                    if (errorCode == 0) {
                        String data = json.optString("data");
                        if (welcomeListener != null) {
                            welcomeListener.onSuccess(data);
                        }
                        DebugLog.info("APIManager", data);
                        return;
                    }
                    String message = json.optString("message");
                    if (welcomeListener != null) {
                        welcomeListener.onError(new ErrorInfo(errorCode, message));
                    }
                } catch (JSONException e) {
                    if (welcomeListener != null) {
                        welcomeListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.info("APIManager", "welcome   Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("welcome statusCode: ");
                    sb.append(statusCode);
                    DebugLog.info(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        // new String(byte[]) decodes with the platform default charset, which is
                        // UTF-8 on Android.
                        String body = new String(error.networkResponse.data);
                        DebugLog.info("APIManager", "welcome  Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            // Example: a 400 reply with body {"error_code":12,"message":"bad id"}
                            // reaches the listener as ErrorInfo(12, "bad id"), so the HTTP status
                            // is not passed on when the body parses.
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (welcomeListener != null) {
                                welcomeListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (welcomeListener != null) {
                                // Example: a 502 reply whose body is an HTML page ends here as
                                // ErrorInfo(502, the HTML text), because JSONObject rejects the
                                // markup.
                                welcomeListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (welcomeListener != null) {
                        welcomeListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }
        };
        // Every request queued through LeConnectApplication in this class passes the same
        // "json_req" tag. fetchWelcome returns right after this line, and the listener is called
        // later from Volley's delivery.
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * POST /logout with the login_id stored in UserPreferences. Any 2xx reply counts as success:
     * its body is logged but not parsed, so an error_code inside it is not checked, and onSuccess
     * takes no arguments.
     */
    public void logout(final LogoutListener logoutListener) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.lessons.example/apis/v1/logout", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", "logout  json: " + response.toString());
                if (logoutListener != null) {
                    logoutListener.onSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.debug("APIManager", "logout Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("logout  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "logout Error: " + body);
                        try {
                            // Logout errors use a different shape from the rest of the API. The
                            // message sits inside an "error" object, and ErrorInfo carries the
                            // HTTP status rather than an error_code. A body in the usual
                            // error_code/message shape gives its top-level message.
                            JSONObject errorBody = new JSONObject(body);
                            JSONObject errorJson = errorBody.has("error") ? errorBody.getJSONObject("error") : errorBody;
                            errorJson.optString("exception");
                            String message = errorJson.optString("message");
                            if (logoutListener != null) {
                                logoutListener.onError(new ErrorInfo(statusCode, message));
                            }
                        } catch (JSONException e) {
                            if (logoutListener != null) {
                                logoutListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    // In logout, -1 appears only on this branch, for the no-reply case, because a
                    // reply that fails to parse still carries its HTTP status as the code.
                    if (logoutListener != null) {
                        logoutListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                hashMap.put("login_id", UserPreferences.getLoginId());
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * PATCH /account/{loginId}. Only the fields that are non-null on accountInfo go into the body
     * (among them the new password and the current one); isOffline is always sent.
     * Success hands back data.login_id.
     */
    public void updateAccount(final AccountInfo accountInfo, final UpdateAccountListener updateAccountListener) {
        // accountInfo is used here, before anything is queued, so a null accountInfo throws
        // NullPointerException on the caller's thread rather than reaching the listener.
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/account/");
        sb.append(accountInfo.getLoginId());
        StringRequest request = new StringRequest(Request.Method.PATCH, sb.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", "update account  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    // getInt makes error_code mandatory: a body without it throws, and the
                    // listener gets -1 with the lower-case text "JSON error", which differs from
                    // the "JSON Error" most other methods use.
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        // data must be a JSON object, or getJSONObject throws into the JSON error
                        // branch. A missing login_id inside data becomes an empty string, and
                        // success is still reported.
                        String loginId = json.getJSONObject("data").optString("login_id");
                        if (updateAccountListener != null) {
                            updateAccountListener.onSuccess(loginId);
                        }
                    } else {
                        String message = json.optString("message");
                        if (updateAccountListener != null) {
                            updateAccountListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (updateAccountListener != null) {
                        updateAccountListener.onError(new ErrorInfo(-1, "JSON error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error replies are handled like fetchWelcome's: the body's error_code and message
                // when it parses, the HTTP status with the raw body when it does not, and -1 with
                // Volley's message when no reply arrived.
                DebugLog.debug("APIManager", "update account Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("update account  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "update account Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (updateAccountListener != null) {
                                updateAccountListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (updateAccountListener != null) {
                                updateAccountListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (updateAccountListener != null) {
                        updateAccountListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                if (accountInfo.getEmail() != null) {
                    hashMap.put("email", accountInfo.getEmail());
                }
                if (accountInfo.getName() != null) {
                    hashMap.put("name", accountInfo.getName());
                }
                if (accountInfo.getImage() != null) {
                    hashMap.put("image_url", accountInfo.getImage());
                }
                if (accountInfo.getPassword() != null) {
                    hashMap.put("password", accountInfo.getPassword());
                }
                // With a new password, the current one goes along for the server to check.
                if (accountInfo.getCurrentPassword() != null) {
                    hashMap.put("old_password", accountInfo.getCurrentPassword());
                }
                // isOffline is put into every update from getStatus as text, e.g. a status of 1
                // becomes "1", so the object passed in must carry the current status even when
                // only the name is changing.
                hashMap.put("isOffline", String.valueOf(accountInfo.getStatus()));
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * POST /account. login_id, password, email, name, auth and isOffline are put into the map
     * unconditionally, and only image_url is skipped when null. On success the listener gets a new
     * AccountInfo built from the server's data, not the object passed in.
     */
    public void createAccount(final AccountInfo accountInfo, final CreateAccountListener createAccountListener) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.lessons.example/apis/v1/account", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", "create account  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    // As in updateAccount, a body without error_code throws here and becomes -1
                    // "JSON Error".
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        JSONObject data = json.getJSONObject("data");
                        String loginId = data.optString("login_id");
                        String name = data.optString("name");
                        String email = data.optString("email");
                        int auth = data.optInt("auth");
                        // The returned AccountInfo holds login_id, name, email and auth only.
                        // Image, status and password from the request are not copied into it.
                        AccountInfo createdAccount = new AccountInfo();
                        createdAccount.setLoginId(loginId);
                        createdAccount.setName(name);
                        createdAccount.setEmail(email);
                        createdAccount.setAuth(auth);
                        if (createAccountListener != null) {
                            createAccountListener.onSuccess(createdAccount);
                        }
                    } else {
                        String message = json.optString("message");
                        if (createAccountListener != null) {
                            createAccountListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (createAccountListener != null) {
                        createAccountListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A reply with an error status is decoded like the others: for example a 409 with
                // {"error_code":3,"message":"exists"} becomes ErrorInfo(3, "exists").
                DebugLog.debug("APIManager", "create account Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("create account  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "create account Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (createAccountListener != null) {
                                createAccountListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (createAccountListener != null) {
                                createAccountListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (createAccountListener != null) {
                        createAccountListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                // A token from an earlier session is sent with this request too, because the
                // header depends only on what UserPreferences holds.
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                hashMap.put("login_id", accountInfo.getLoginId());
                hashMap.put("password", accountInfo.getPassword());
                hashMap.put("email", accountInfo.getEmail());
                hashMap.put("name", accountInfo.getName());
                // auth and status are converted with String.valueOf, so an auth of 2 is sent as
                // the form value "2".
                hashMap.put("auth", String.valueOf(accountInfo.getAuth()));
                hashMap.put("isOffline", String.valueOf(accountInfo.getStatus()));
                if (accountInfo.getImage() != null) {
                    hashMap.put("image_url", accountInfo.getImage());
                }
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * PATCH /class/{roomId}. login_id is put into every update, while name, start_date and
     * schedules go in only when non-null, so a ChatRoomDetail with only some fields set changes
     * only those. Success returns data.id as an int.
     */
    public void updateClass(final ChatRoomDetail chatRoomDetail, final UpdateClassListener updateClassListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/class/");
        sb.append(chatRoomDetail.getRoomId());
        StringRequest request = new StringRequest(Request.Method.PATCH, sb.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", "update class  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        // optInt turns a missing or non-numeric id into 0, so a success with
                        // classId 0 means the reply had no usable id.
                        int classId = json.getJSONObject("data").optInt("id");
                        if (updateClassListener != null) {
                            updateClassListener.onSuccess(classId);
                        }
                    } else {
                        String message = json.optString("message");
                        if (updateClassListener != null) {
                            updateClassListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (updateClassListener != null) {
                        updateClassListener.onError(new ErrorInfo(-1, "JSON error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error decoding as the other string requests; the code passed on is the
                // body's error_code when the body parses as JSON.
                DebugLog.debug("APIManager", "update class Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("update class  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "update class Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (updateClassListener != null) {
                                updateClassListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (updateClassListener != null) {
                                updateClassListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (updateClassListener != null) {
                        updateClassListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                // The map is built from chatRoomDetail at send time, so the room fields are read
                // when Volley sends the request, not when updateClass was called.
                HashMap hashMap = new HashMap();
                if (chatRoomDetail.getRoomName() != null) {
                    hashMap.put("name", chatRoomDetail.getRoomName());
                }
                hashMap.put("login_id", chatRoomDetail.getLoginId());
                if (chatRoomDetail.getStartDate() != null) {
                    hashMap.put("start_date", chatRoomDetail.getStartDate());
                }
                // schedules is sent as one form field holding the JSON text from getSchedulesJson,
                // not as separate fields per schedule entry.
                if (chatRoomDetail.getSchedulesJson() != null) {
                    hashMap.put("schedules", chatRoomDetail.getSchedulesJson());
                }
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * POST /class with name, login_id, start_date and schedules taken as they are from
     * chatRoomDetail. Unlike updateClass, none of them is null-checked before it is put into the
     * map. Success returns the new class id as an int read from data.id.
     */
    public void createClass(final ChatRoomDetail chatRoomDetail, final CreateClassListener createClassListener) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.lessons.example/apis/v1/class", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", "create class  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        // As in updateClass, a missing id reads as 0 while the call still reports
                        // success.
                        int classId = json.getJSONObject("data").optInt("id");
                        if (createClassListener != null) {
                            createClassListener.onSuccess(classId);
                        }
                    } else {
                        String message = json.optString("message");
                        if (createClassListener != null) {
                            createClassListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (createClassListener != null) {
                        createClassListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures follow the shared pattern; a 5xx whose body is not JSON reaches onError
                // with that status and the raw body.
                DebugLog.debug("APIManager", "create class Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("create class  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "create class Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (createClassListener != null) {
                                createClassListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (createClassListener != null) {
                                createClassListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (createClassListener != null) {
                        createClassListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                // All four values are put into the map unconditionally, so chatRoomDetail needs
                // every field set before createClass is called.
                HashMap hashMap = new HashMap();
                hashMap.put("name", chatRoomDetail.getRoomName());
                hashMap.put("login_id", chatRoomDetail.getLoginId());
                hashMap.put("start_date", chatRoomDetail.getStartDate());
                hashMap.put("schedules", chatRoomDetail.getSchedulesJson());
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * POST /login. On error_code 0 the listener gets an AccountInfo built from data, including
     * accessToken. Nothing in this method saves that token; a later request carries it only after
     * it has been stored where UserPreferences.getToken reads it.
     */
    public void login(final StringTriple stringTriple, final LoginListener loginListener) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.lessons.example/apis/v1/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // the response carries the access token, so its body is not logged
                DebugLog.debug("APIManager", "login  json received");
                try {
                    JSONObject json = new JSONObject(response);
                    DebugLog.debug("APIManager", json.optString("api_name"));
                    // optInt lets a body without error_code take the success branch, where data is
                    // still required by getJSONObject.
                    int errorCode = json.optInt("error_code");
                    DebugLog.debug("APIManager", "" + errorCode);
                    if (errorCode == 0) {
                        JSONObject data = json.getJSONObject("data");
                        String loginId = data.optString("login_id");
                        DebugLog.debug("APIManager", loginId);
                        String name = data.optString("name");
                        DebugLog.debug("APIManager", name);
                        String imageUrl = data.optString("image_url");
                        DebugLog.debug("APIManager", imageUrl);
                        String email = data.optString("email");
                        DebugLog.debug("APIManager", email);
                        int auth = data.optInt("auth");
                        DebugLog.debug("APIManager", "" + auth);
                        // optString turns a missing accessToken into an empty string rather than
                        // null, so a missing token shows as "" in the AccountInfo.
                        String accessToken = data.optString("accessToken");
                        AccountInfo accountInfo = new AccountInfo(loginId, name, email, imageUrl, auth, accessToken);
                        if (loginListener != null) {
                            loginListener.onSuccess(accountInfo);
                        }
                    } else {
                        String message = json.optString("message");
                        if (loginListener != null) {
                            loginListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (loginListener != null) {
                        loginListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure handling matches the shared pattern. A wrong password reported with
                // an error status ends here, and its error_code and message come from the body.
                DebugLog.debug("APIManager", "login Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("login  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "login Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (loginListener != null) {
                                loginListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (loginListener != null) {
                                loginListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (loginListener != null) {
                        loginListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                // The triple maps first to login_id, second to password and third to version.
                // Volley form-encodes the map as the POST body.
                HashMap hashMap = new HashMap();
                hashMap.put("login_id", stringTriple.first);
                hashMap.put("version", stringTriple.third);
                hashMap.put("password", stringTriple.second);
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * POST /register with the sign-up details. Seven fields are put into the map unconditionally
     * and category and ic only when non-null. Success gives data.id as a string, or an empty
     * string when data has no id.
     */
    public void register(final SignUpRequest signUpRequest, final RegisterListener registerListener) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.lessons.example/apis/v1/register", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", "register  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    // A body without error_code throws here and the listener gets -1 "JSON Error".
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        String id = json.getJSONObject("data").optString("id");
                        if (registerListener != null) {
                            registerListener.onSuccess(id);
                        }
                    } else {
                        String message = json.optString("message");
                        if (registerListener != null) {
                            registerListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (registerListener != null) {
                        registerListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors go through the shared decoding, with the body's error_code when it parses
                // and the HTTP status otherwise.
                DebugLog.debug("APIManager", "register Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("register  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "register Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (registerListener != null) {
                                registerListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (registerListener != null) {
                                registerListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (registerListener != null) {
                        registerListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                // country, city, contact, email, vendor_name, owner_name and login_id come
                // straight from signUpRequest at send time.
                HashMap hashMap = new HashMap();
                hashMap.put("country", signUpRequest.getCountry());
                hashMap.put("city", signUpRequest.getCity());
                hashMap.put("contact", signUpRequest.getContact());
                hashMap.put("email", signUpRequest.getEmail());
                hashMap.put("vendor_name", signUpRequest.getVendorName());
                hashMap.put("owner_name", signUpRequest.getOwnerName());
                hashMap.put("login_id", signUpRequest.getLoginId());
                if (signUpRequest.getCategory() != null) {
                    hashMap.put("category", signUpRequest.getCategory());
                }
                if (signUpRequest.getIc() != null) {
                    hashMap.put("ic", signUpRequest.getIc());
                }
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * GET /students/file/{fileCode} sent as a MultipartRequest, whose listener gets the raw
     * NetworkResponse so that the bytes can be saved unchanged. The body is written to
     * StudentList.xlsx in the external storage root, and the listener gets that path. Unlike the
     * string requests, this one sets its own retry policy and is queued through VolleySingleton.
     */
    public void downloadStudentFile(String fileCode, final DownloadFileListener downloadFileListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1/students/file/");
        sb.append(fileCode);
        String url = sb.toString();
        StringBuilder sb3 = new StringBuilder();
        sb3.append(" download student , url =");
        sb3.append(url);
        DebugLog.info("APIManager", sb3.toString());
        MultipartRequest request = new MultipartRequest(Request.Method.GET, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                if (response != null && response.data != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("download:header");
                    sb.append(response.headers.toString());
                    DebugLog.info("APIManager", sb.toString());
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("download:data[");
                    sb2.append(response.data.length);
                    sb2.append("]");
                    DebugLog.info("APIManager", sb2.toString());
                    // Each response header is logged as "name : value" on its own line before the
                    // file is written.
                    for (String headerName : response.headers.keySet()) {
                        String str = "APIManager";
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append(headerName);
                        sb3.append(" : ");
                        sb3.append(response.headers.get(headerName));
                        DebugLog.info(str, sb3.toString());
                    }
                    // The file name is fixed, so every download goes to the same path and a later
                    // download replaces an earlier file, whatever fileCode was asked for.
                    File file = new File(Environment.getExternalStorageDirectory(), "StudentList.xlsx");
                    String str2 = "APIManager";
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append("file uri=");
                    sb4.append(file.getAbsolutePath().toString());
                    DebugLog.info(str2, sb4.toString());
                    // The old file is removed before a new stream is opened, so only the new bytes
                    // are left at that path.
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        // The stream is closed in the finally block even when write fails. An
                        // IOException from opening, writing or closing reaches the catch below and
                        // is reported as -1 "write file fail".
                        FileOutputStream fileOutputStream = new FileOutputStream(file.getPath());
                        try {
                            fileOutputStream.write(response.data);
                        } finally {
                            fileOutputStream.close();
                        }
                        // onSuccess runs only after close has returned, so the listener can read
                        // the complete file at the returned path.
                        if (downloadFileListener != null) {
                            downloadFileListener.onSuccess(file.getPath());
                        }
                    } catch (IOException e) {
                        DebugLog.info("APIManager", " download student , url =");
                        if (downloadFileListener != null) {
                            downloadFileListener.onError(new ErrorInfo(-1, "write file fail"));
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    if (error.networkResponse != null) {
                        // A non-2xx status on the download arrives here. JSON bodies give their
                        // error_code and message, and other bodies are passed on raw with the
                        // status.
                        int statusCode = error.networkResponse.statusCode;
                        String str = "APIManager";
                        StringBuilder sb = new StringBuilder();
                        sb.append("download student  statusCode: ");
                        sb.append(statusCode);
                        DebugLog.info(str, sb.toString());
                        if (error.networkResponse.data != null) {
                            String body = new String(error.networkResponse.data);
                            DebugLog.info("APIManager", "download student Error: " + body);
                            try {
                                JSONObject json = new JSONObject(body);
                                json.optString("api_name");
                                int errorCode = json.optInt("error_code");
                                String message = json.optString("message");
                                if (downloadFileListener != null) {
                                    downloadFileListener.onError(new ErrorInfo(errorCode, message));
                                }
                            } catch (JSONException e) {
                                if (downloadFileListener != null) {
                                    downloadFileListener.onError(new ErrorInfo(statusCode, body));
                                }
                            }
                        }
                    } else {
                        if (downloadFileListener != null) {
                            downloadFileListener.onError(new ErrorInfo(-1, error.getMessage()));
                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            // The download sends no form fields and no file parts, so both maps are empty.
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

            @Override
            protected Map<String, MultipartRequest.FilePart> getByteData() {
                return new HashMap<>();
            }
        };
        // Each attempt may take 5000 ms, with one retry. Volley grows the timeout by 5000 × 1.0
        // after the first timeout, so the retry waits 10000 ms before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        // This goes through VolleySingleton's addToRequestQueue, and no tag is passed, unlike the
        // "json_req" string requests.
        VolleySingleton.getInstance(LeConnectApplication.getInstance()).addToRequestQueue(request);
    }

    /**
     * POST /password with login_id as the only form field. Errors carry the HTTP status as their
     * code, with the message taken from the nested error object when there is one. The request
     * gets a single attempt of 6000 ms and no retry.
     */
    public void forgotPassword(final String loginId, final ForgotPasswordListener forgotPasswordListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("forget password json: ");
        sb.append(loginId);
        DebugLog.info("APIManager", sb.toString());
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.lessons.example/apis/v1/password", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StringBuilder sb = new StringBuilder();
                sb.append("forget  password json: ");
                sb.append(response.toString());
                DebugLog.info("APIManager", sb.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    // optInt lets a body without error_code take the success branch, where the
                    // data check below still applies.
                    int errorCode = json.optInt("error_code");
                    if (errorCode == 0) {
                        // data must be present. Otherwise getJSONObject throws and the listener
                        // gets -1 "JSON Error". The login_id passed to
                        // onSuccess is read from the top-level object.
                        json.getJSONObject("data");
                        String responseLoginId = json.optString("login_id");
                        if (forgotPasswordListener != null) {
                            forgotPasswordListener.onSuccess(responseLoginId);
                        }
                        DebugLog.info("APIManager", responseLoginId);
                        return;
                    }
                    String message = json.optString("message");
                    if (forgotPasswordListener != null) {
                        forgotPasswordListener.onError(new ErrorInfo(errorCode, message));
                    }
                } catch (JSONException e) {
                    if (forgotPasswordListener != null) {
                        forgotPasswordListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error replies are decoded with the same nested-error rules as logout, and -1 is
                // used only when no reply arrived.
                DebugLog.info("APIManager", "forget password Error");
                if (error != null) {
                    if (error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;
                        String str = "APIManager";
                        StringBuilder sb = new StringBuilder();
                        sb.append("forget password    statusCode: ");
                        sb.append(statusCode);
                        DebugLog.info(str, sb.toString());
                        if (error.networkResponse.data != null) {
                            String body = new String(error.networkResponse.data);
                            DebugLog.info("APIManager", "forget password Error: " + body);
                            try {
                                // Same nested "error" shape as logout: the message comes from
                                // error.message, or from message in the usual shape, and the code
                                // is the HTTP status.
                                JSONObject errorBody = new JSONObject(body);
                                JSONObject errorJson = errorBody.has("error") ? errorBody.getJSONObject("error") : errorBody;
                                errorJson.optString("exception");
                                String message = errorJson.optString("message");
                                if (forgotPasswordListener != null) {
                                    forgotPasswordListener.onError(new ErrorInfo(statusCode, message));
                                }
                            } catch (JSONException e) {
                                if (forgotPasswordListener != null) {
                                    forgotPasswordListener.onError(new ErrorInfo(statusCode, body));
                                }
                            }
                        }
                    } else {
                        if (forgotPasswordListener != null) {
                            forgotPasswordListener.onError(new ErrorInfo(-1, error.getMessage()));
                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes the map as the POST body. The header is built the same way
                // as elsewhere, so a stored token goes along even for a user who cannot log in.
                HashMap hashMap = new HashMap();
                hashMap.put("login_id", loginId);
                return hashMap;
            }
        };
        // With zero retries, a timeout reaches the error listener after one 6000 ms attempt and
        // the POST is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * GET /accounts, optionally filtered by type. Each element of the data array becomes an
     * AccountInfo from login_id, name and the integer removable, with false as the fourth
     * argument. The list is handed over once every element has parsed.
     */
    public void getAccounts(String type, final AccountListListener accountListListener) {
        String url = "https://api.lessons.example/apis/v1/accounts";
        // The list is created per call and filled only inside this call's success callback, so
        // each call's listener gets its own list.
        final ArrayList<AccountInfo> accounts = new ArrayList<>();
        if (type != null) {
            // type is placed into the query as it stands: for example, type "1" gives
            // .../accounts?type=1.
            url = String.format("https://api.lessons.example/apis/v1/accounts" + "?type=%1$s", type);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(" account list:  url=");
        sb.append(url);
        DebugLog.debug("APIManager", sb.toString());
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", " account list  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.optInt("error_code");
                    if (errorCode == 0) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            // A non-object element makes getJSONObject throw, and the whole call
                            // then reports -1 "JSON Error" without the accounts parsed so far.
                            JSONObject item = jsonArray.getJSONObject(index);
                            String name = item.optString("name");
                            accounts.add(new AccountInfo(item.optString("login_id"), name, item.optInt("removable"), false));
                        }
                        if (accountListListener != null) {
                            accountListListener.onSuccess(accounts);
                        }
                    } else {
                        String message = json.optString("message");
                        if (accountListListener != null) {
                            accountListListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (accountListListener != null) {
                        accountListListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures use the shared decoding; a reply with an error status and a JSON body
                // passes its error_code and message on.
                DebugLog.debug("APIManager", " account list    Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append(" account list  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", " account list   Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (accountListListener != null) {
                                accountListListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (accountListListener != null) {
                                accountListListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (accountListListener != null) {
                        accountListListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * GET /account/{loginId}. On error_code 0 the listener gets an AccountInfo filled from data
     * with login_id, name, email, auth, image_url, password_hashed and isOffline.
     */
    public void getAccount(String loginId, final AccountListener accountListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/account/");
        sb.append(loginId);
        String url = sb.toString();
        DebugLog.debug("APIManager", " get account  only");
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // the response carries the password hash, so its body is not logged
                DebugLog.debug("APIManager", "get  account  json received");
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.optInt("error_code");
                    if (errorCode == 0) {
                        // data must be an object; the fields inside it are all optional and
                        // default to empty strings or 0.
                        JSONObject data = json.getJSONObject("data");
                        String accountLoginId = data.optString("login_id");
                        String name = data.optString("name");
                        String email = data.optString("email");
                        int auth = data.optInt("auth");
                        String imageUrl = data.optString("image_url");
                        String passwordHashed = data.optString("password_hashed");
                        // The explicit fallback makes a missing isOffline read as 0.
                        int isOffline = data.optInt("isOffline", 0);
                        AccountInfo accountInfo = new AccountInfo();
                        accountInfo.setLoginId(accountLoginId);
                        accountInfo.setName(name);
                        accountInfo.setEmail(email);
                        accountInfo.setAuth(auth);
                        accountInfo.setImage(imageUrl);
                        // password_hashed is stored through setCurrentPassword; an empty string is
                        // stored when the field is missing.
                        accountInfo.setCurrentPassword(passwordHashed);
                        accountInfo.setStatus(isOffline);
                        if (accountListener != null) {
                            accountListener.onSuccess(accountInfo);
                        }
                    } else {
                        String message = json.optString("message");
                        if (accountListener != null) {
                            accountListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (accountListener != null) {
                        accountListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error replies are decoded like the rest, with the body's error_code first and
                // the HTTP status as the fallback.
                DebugLog.debug("APIManager", " get  account    Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append(" get  account  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "get  account   Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (accountListener != null) {
                                accountListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (accountListener != null) {
                                accountListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (accountListener != null) {
                        accountListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * GET /account/{loginId}/schedules. Each element of data becomes a Participant from its
     * start_date and integer duration, with a missing start_date read as an empty string and a
     * missing duration as 0.
     */
    public void getAccountSchedules(String loginId, final ScheduleListListener scheduleListListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/account/");
        sb.append(loginId);
        sb.append("/schedules");
        String url = sb.toString();
        // Created per call and filled in the callback, like the list in getAccounts.
        final ArrayList<Participant> schedules = new ArrayList<>();
        StringBuilder sb3 = new StringBuilder();
        sb3.append(" account schedule=");
        sb3.append(url);
        DebugLog.debug("APIManager", sb3.toString());
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", "  account schedule  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.optInt("error_code");
                    if (errorCode == 0) {
                        // getJSONArray requires data to be an array, so a success body whose data
                        // is an object or missing reports -1 "JSON Error".
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject item = jsonArray.getJSONObject(index);
                            schedules.add(new Participant(item.optString("start_date"), item.optInt("duration")));
                        }
                        if (scheduleListListener != null) {
                            scheduleListListener.onSuccess(schedules);
                        }
                    } else {
                        String message = json.optString("message");
                        if (scheduleListListener != null) {
                            scheduleListListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (scheduleListListener != null) {
                        scheduleListListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error decoding as the other calls.
                DebugLog.debug("APIManager", " account schedule    Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("account schedule  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "  account schedule   Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (scheduleListListener != null) {
                                scheduleListListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (scheduleListListener != null) {
                                scheduleListListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (scheduleListListener != null) {
                        scheduleListListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * GET /class/{classId}. Top-level fields are read with opt methods and fall back to empty
     * strings or 0. schedules must be an array, and each entry must hold an integer day and a
     * string time. A miss there fails the whole call with -1 "JSON Error", and no partial
     * ChatRoomDetail is delivered.
     */
    public void getClassInfo(String classId, final ClassInfoListener classInfoListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/class/");
        sb.append(classId);
        String url = sb.toString();
        // The schedule list is created per call and only added to inside the success callback.
        final ArrayList<Participant> schedules = new ArrayList<>();
        DebugLog.debug("APIManager", " get class info");
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", "get class info  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.optInt("error_code");
                    if (errorCode == 0) {
                        JSONObject data = json.getJSONObject("data");
                        String id = data.optString("id");
                        String name = data.optString("name");
                        String startDate = data.optString("start_date");
                        int duration = data.optInt("duration");
                        int status = data.optInt("status");
                        String loginId = data.optString("login_id");
                        String instructorName = data.optString("instructor_name");
                        JSONArray jsonArray = data.getJSONArray("schedules");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject schedule = jsonArray.getJSONObject(index);
                            // getInt accepts a number or a numeric string such as "3"; any other
                            // value, or a missing key, throws.
                            int day = schedule.getInt("day");
                            String time = schedule.getString("time");
                            StringBuilder sb = new StringBuilder();
                            sb.append("get class info  json: day=");
                            sb.append(day);
                            sb.append(", time=");
                            sb.append(time);
                            DebugLog.debug("APIManager", sb.toString());
                            Participant participant = new Participant();
                            participant.setDay(day);
                            participant.setTime(time);
                            schedules.add(participant);
                        }
                        // The schedules reach the ChatRoomDetail in the order the server listed
                        // them.
                        ChatRoomDetail chatRoomDetail = new ChatRoomDetail(id, name, startDate, duration, status, schedules, loginId, instructorName);
                        if (classInfoListener != null) {
                            classInfoListener.onSuccess(chatRoomDetail);
                        }
                    } else {
                        String message = json.optString("message");
                        if (classInfoListener != null) {
                            classInfoListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (classInfoListener != null) {
                        classInfoListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors follow the shared decoding; for a class that does not exist, a JSON error
                // body yields its error_code and message.
                DebugLog.debug("APIManager", " get class info    Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append(" get class info  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "get class info   Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (classInfoListener != null) {
                                classInfoListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (classInfoListener != null) {
                                classInfoListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (classInfoListener != null) {
                        classInfoListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * GET /account/{loginId}/renewal-templates. Each item becomes a RenewalTemplate. The
     * constructor takes name first and template second, the reverse of the order in which they are
     * read.
     */
    public void getRenewalTemplates(String loginId, final RenewalTemplateListListener renewalTemplateListListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/account/");
        sb.append(loginId);
        sb.append("/renewal-templates");
        String url = sb.toString();
        final ArrayList<RenewalTemplate> templates = new ArrayList<>();
        DebugLog.debug("APIManager", " renewal template list");
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", "  renewal template list  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.optInt("error_code");
                    if (errorCode == 0) {
                        // data must be an array; an empty array gives an empty list and still
                        // reports success.
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject item = jsonArray.getJSONObject(index);
                            String template = item.optString("template");
                            String name = item.optString("name");
                            templates.add(new RenewalTemplate(name, template));
                        }
                        if (renewalTemplateListListener != null) {
                            renewalTemplateListListener.onSuccess(templates);
                        }
                    } else {
                        String message = json.optString("message");
                        if (renewalTemplateListListener != null) {
                            renewalTemplateListListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (renewalTemplateListListener != null) {
                        renewalTemplateListListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error decoding as elsewhere.
                DebugLog.debug("APIManager", "  renewal template list    Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("  renewal template list  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "  renewal template list   Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (renewalTemplateListListener != null) {
                                renewalTemplateListListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (renewalTemplateListListener != null) {
                                renewalTemplateListListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (renewalTemplateListListener != null) {
                        renewalTemplateListListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * DELETE /account/{loginId}. Success needs both error_code and data.login_id, read with getInt
     * and getString, so a success body lacking login_id is reported as -1 "JSON Error" rather than
     * as an empty id.
     */
    public void deleteAccount(String loginId, final DeleteAccountListener deleteAccountListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/account/");
        sb.append(loginId);
        StringRequest request = new StringRequest(Request.Method.DELETE, sb.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", "delete account  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        String deletedLoginId = json.getJSONObject("data").getString("login_id");
                        if (deleteAccountListener != null) {
                            deleteAccountListener.onSuccess(deletedLoginId);
                        }
                    } else {
                        String message = json.optString("message");
                        if (deleteAccountListener != null) {
                            deleteAccountListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (deleteAccountListener != null) {
                        deleteAccountListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures reach onError through the shared decoding, with the HTTP status used
                // only when the body is not JSON.
                DebugLog.debug("APIManager", "delete account  Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("delete account   statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "delete account  Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (deleteAccountListener != null) {
                                deleteAccountListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (deleteAccountListener != null) {
                                deleteAccountListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (deleteAccountListener != null) {
                        deleteAccountListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * DELETE /class/{classId}. data.id is read with getInt, so it must be present and numeric,
     * e.g. 7 or "7", or the listener gets -1 "JSON Error".
     */
    public void deleteClass(String classId, final DeleteClassListener deleteClassListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/class/");
        sb.append(classId);
        StringRequest request = new StringRequest(Request.Method.DELETE, sb.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", "delete class  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        int deletedId = json.getJSONObject("data").getInt("id");
                        if (deleteClassListener != null) {
                            deleteClassListener.onSuccess(deletedId);
                        }
                    } else {
                        String message = json.optString("message");
                        if (deleteClassListener != null) {
                            deleteClassListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (deleteClassListener != null) {
                        deleteClassListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error decoding as the other calls.
                DebugLog.debug("APIManager", "delete class  Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("delete class   statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "delete class  Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (deleteClassListener != null) {
                                deleteClassListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (deleteClassListener != null) {
                                deleteClassListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (deleteClassListener != null) {
                        deleteClassListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * DELETE /student/{studentId}/transfer with no request body. Success gives data.id as a
     * string, empty when absent.
     */
    public void removeStudentFromTransfer(String studentId, final RemoveFromTransferListener removeFromTransferListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/student/");
        sb.append(studentId);
        sb.append("/transfer");
        StringRequest request = new StringRequest(Request.Method.DELETE, sb.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StringBuilder sb = new StringBuilder();
                sb.append("removeStudentFormTransfer  json: ");
                sb.append(response.toString());
                DebugLog.info("APIManager", sb.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        String id = json.getJSONObject("data").optString("id");
                        if (removeFromTransferListener != null) {
                            removeFromTransferListener.onSuccess(id);
                        }
                    } else {
                        String message = json.optString("message");
                        if (removeFromTransferListener != null) {
                            removeFromTransferListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (removeFromTransferListener != null) {
                        removeFromTransferListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are decoded as in the other string requests.
                DebugLog.info("APIManager", "removeStudentFormTransfer Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("removeStudentFormTransfer  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.info(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.info("APIManager", "removeStudentFormTransfer  Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (removeFromTransferListener != null) {
                                removeFromTransferListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (removeFromTransferListener != null) {
                                removeFromTransferListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (removeFromTransferListener != null) {
                        removeFromTransferListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * POST /renewal with the login id and six fields from renewalInfo, each put into the map
     * without a null check and read at send time. Success gives data.id.
     */
    public void createRenewal(final String loginId, final RenewalInfo renewalInfo, final CreateRenewalListener createRenewalListener) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.lessons.example/apis/v1/renewal", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", "create renewal  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        String id = json.getJSONObject("data").optString("id");
                        if (createRenewalListener != null) {
                            createRenewalListener.onSuccess(id);
                        }
                    } else {
                        String message = json.optString("message");
                        if (createRenewalListener != null) {
                            createRenewalListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (createRenewalListener != null) {
                        createRenewalListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error decoding, with the status logged before the body is parsed.
                DebugLog.debug("APIManager", "create renewal Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    DebugLog.debug("APIManager", "create renewal  statusCode: " + statusCode);
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "create renewal Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (createRenewalListener != null) {
                                createRenewalListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (createRenewalListener != null) {
                                createRenewalListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (createRenewalListener != null) {
                        createRenewalListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                hashMap.put("login_id", loginId);
                hashMap.put("students", renewalInfo.getStudents());
                hashMap.put("class_id", renewalInfo.getClassId());
                hashMap.put("subject", renewalInfo.getSubject());
                hashMap.put("content", renewalInfo.getContent());
                hashMap.put("due_date", renewalInfo.getDueDate());
                hashMap.put("price", renewalInfo.getPrice());
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * POST /class/{classId}/student with the student's customer_email, profile_name, profile_dob,
     * customer_mobile and join_date. Success returns data.profile_id.
     */
    public void insertStudentToClass(String classId, final UserProfile userProfile, final InsertStudentListener insertStudentListener) {
        // classId goes into the path now, while the body is built from userProfile when the
        // request is sent.
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/class/");
        sb.append(classId);
        sb.append("/student");
        StringRequest request = new StringRequest(Request.Method.POST, sb.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", "insert student to class  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        // optString makes a missing profile_id an empty string while success is
                        // still reported.
                        String profileId = json.getJSONObject("data").optString("profile_id");
                        if (insertStudentListener != null) {
                            insertStudentListener.onSuccess(profileId);
                        }
                    } else {
                        String message = json.optString("message");
                        if (insertStudentListener != null) {
                            insertStudentListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (insertStudentListener != null) {
                        insertStudentListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are decoded as in the other string requests.
                DebugLog.debug("APIManager", "insert student to class  Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("insert student to class   statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "insert student to class  Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (insertStudentListener != null) {
                                insertStudentListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (insertStudentListener != null) {
                                insertStudentListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (insertStudentListener != null) {
                        insertStudentListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                hashMap.put("customer_email", userProfile.getCustomerEmail());
                hashMap.put("profile_name", userProfile.getProfileName());
                hashMap.put("profile_dob", userProfile.getDob());
                hashMap.put("customer_mobile", userProfile.getCustomerMobile());
                hashMap.put("join_date", userProfile.getJoinDate());
                StringBuilder sb = new StringBuilder();
                sb.append("join date =");
                sb.append(userProfile.getJoinDate());
                DebugLog.info("APIManager", sb.toString());
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * POST /student/{studentId}/transfer/{classId}. Both ids appear in the path and are sent again
     * as student_id and class_id in the form body. For example, studentId "5" and classId "9" give
     * .../student/5/transfer/9. Success gives data.id.
     */
    public void transferStudent(final String classId, final String studentId, final TransferStudentListener transferStudentListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/student/");
        sb.append(studentId);
        sb.append("/transfer/");
        sb.append(classId);
        String url = sb.toString();
        StringBuilder sb3 = new StringBuilder();
        sb3.append("transfer  student  url: ");
        sb3.append(url);
        DebugLog.info("APIManager", sb3.toString());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StringBuilder sb = new StringBuilder();
                sb.append("transfer  student  json: ");
                sb.append(response.toString());
                DebugLog.info("APIManager", sb.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    // A body without error_code throws here and the listener gets -1 "JSON Error".
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        String id = json.getJSONObject("data").optString("id");
                        if (transferStudentListener != null) {
                            transferStudentListener.onSuccess(id);
                        }
                    } else {
                        String message = json.optString("message");
                        if (transferStudentListener != null) {
                            transferStudentListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (transferStudentListener != null) {
                        transferStudentListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error decoding as elsewhere.
                DebugLog.info("APIManager", "transfer student  Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("transfer student  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.info(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.info("APIManager", "transfer student  Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (transferStudentListener != null) {
                                transferStudentListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (transferStudentListener != null) {
                                transferStudentListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (transferStudentListener != null) {
                        transferStudentListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                hashMap.put("student_id", studentId);
                hashMap.put("class_id", classId);
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * GET /student looked up by profile_name and customer_email. The answer carries the same four
     * fields that insertStudentToClass sends: profile_name, customer_email, profile_dob and
     * customer_mobile.
     */
    public void getStudentInfo(String profileName, String customerEmail, final StudentInfoListener studentInfoListener) {
        DebugLog.info("APIManager", " student info");
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/student");
        // The two placeholders are filled in order by String.format below. For example, profile
        // name "Ann Lee" becomes profile_name=Ann%20Lee, because Uri.encode encodes a space as
        // %20.
        sb.append("?profile_name=%1$s&customer_email=%2$s");
        // query values are percent-encoded so that spaces, '&' or '+' cannot break the query
        StringRequest request = new StringRequest(Request.Method.GET, String.format(sb.toString(), Uri.encode(profileName), Uri.encode(customerEmail)), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StringBuilder sb = new StringBuilder();
                sb.append("  student info  json: ");
                sb.append(response.toString());
                DebugLog.info("APIManager", sb.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.optInt("error_code");
                    if (errorCode == 0) {
                        JSONObject data = json.getJSONObject("data");
                        String name = data.optString("profile_name");
                        String email = data.optString("customer_email");
                        String dob = data.optString("profile_dob");
                        String mobile = data.optString("customer_mobile");
                        // Only these four fields are set; id, profile and class fields of the
                        // UserProfile are not filled by this call.
                        UserProfile userProfile = new UserProfile();
                        userProfile.setProfileName(name);
                        userProfile.setDob(dob);
                        userProfile.setCustomerEmail(email);
                        userProfile.setCustomerMobile(mobile);
                        if (studentInfoListener != null) {
                            studentInfoListener.onSuccess(userProfile);
                        }
                    } else {
                        String message = json.optString("message");
                        if (studentInfoListener != null) {
                            studentInfoListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (studentInfoListener != null) {
                        studentInfoListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are decoded as in the other string requests.
                DebugLog.info("APIManager", "  student info    Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("  student info  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.info(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.info("APIManager", "  student info   Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (studentInfoListener != null) {
                                studentInfoListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (studentInfoListener != null) {
                                studentInfoListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (studentInfoListener != null) {
                        studentInfoListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * DELETE /class/{classId}/student/{studentId}. Success passes data.class_id and
     * data.student_id to the listener in that order, each an empty string when missing.
     */
    public void removeStudentFromClass(String classId, String studentId, final RemoveFromClassListener removeFromClassListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/class/");
        sb.append(classId);
        sb.append("/student/");
        sb.append(studentId);
        StringRequest request = new StringRequest(Request.Method.DELETE, sb.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StringBuilder sb = new StringBuilder();
                sb.append("removeStudentFromClass  json: ");
                sb.append(response.toString());
                DebugLog.info("APIManager", sb.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        JSONObject data = json.getJSONObject("data");
                        String removedClassId = data.optString("class_id");
                        String removedStudentId = data.optString("student_id");
                        if (removeFromClassListener != null) {
                            removeFromClassListener.onSuccess(removedClassId, removedStudentId);
                        }
                    } else {
                        String message = json.optString("message");
                        if (removeFromClassListener != null) {
                            removeFromClassListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (removeFromClassListener != null) {
                        removeFromClassListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error decoding as the other calls.
                DebugLog.info("APIManager", "removeStudentFromClass Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("removeStudentFromClass  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.info(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.info("APIManager", "removeStudentFromClass  Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (removeFromClassListener != null) {
                                removeFromClassListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (removeFromClassListener != null) {
                                removeFromClassListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (removeFromClassListener != null) {
                        removeFromClassListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * PUT /account/{loginId}/token, registering deviceToken with device_type sent as the fixed
     * value "2". Success returns data.login_id. A body without data makes getJSONObject throw, and
     * the listener gets -1 "JSON Error".
     */
    public void storeToken(String loginId, final String deviceToken, final TokenListener tokenListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/account/");
        sb.append(loginId);
        sb.append("/token");
        String url = sb.toString();
        StringBuilder sb3 = new StringBuilder();
        sb3.append(" storeToken, url =");
        sb3.append(url);
        DebugLog.info("APIManager", sb3.toString());
        // PUT requests carry a form body in Volley, so the getParams map below is sent as the
        // request body.
        StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StringBuilder sb = new StringBuilder();
                sb.append("storeToken  json: ");
                sb.append(response.toString());
                DebugLog.info("APIManager", sb.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    // optInt lets a body without error_code take the success branch, where data is
                    // still required.
                    int errorCode = json.optInt("error_code");
                    if (errorCode == 0) {
                        String responseLoginId = json.getJSONObject("data").optString("login_id");
                        if (tokenListener != null) {
                            tokenListener.onSuccess(responseLoginId);
                        }
                        DebugLog.info("APIManager", responseLoginId);
                        return;
                    }
                    String message = json.optString("message");
                    if (tokenListener != null) {
                        tokenListener.onError(new ErrorInfo(errorCode, message));
                    }
                } catch (JSONException e) {
                    if (tokenListener != null) {
                        tokenListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are decoded like the rest, with the body's error_code first.
                DebugLog.info("APIManager", "storeToken   Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("storeToken statusCode: ");
                    sb.append(statusCode);
                    DebugLog.info(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.info("APIManager", "storeToken  Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (tokenListener != null) {
                                tokenListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (tokenListener != null) {
                                tokenListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (tokenListener != null) {
                        tokenListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                hashMap.put("device_type", "2");
                hashMap.put("device_token", deviceToken);
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * POST /account/{loginId}/renewal-template, with a singular path unlike the list endpoint,
     * sending name and template as form fields. Success gives data.id as a string.
     */
    public void createRenewalTemplate(String loginId, final String name, final String template, final RenewalTemplateListener renewalTemplateListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/account/");
        sb.append(loginId);
        sb.append("/renewal-template");
        StringRequest request = new StringRequest(Request.Method.POST, sb.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", "create renewal template  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        String id = json.getJSONObject("data").optString("id");
                        if (renewalTemplateListener != null) {
                            renewalTemplateListener.onSuccess(id);
                        }
                    } else {
                        String message = json.optString("message");
                        if (renewalTemplateListener != null) {
                            renewalTemplateListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (renewalTemplateListener != null) {
                        renewalTemplateListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error decoding as the other calls.
                DebugLog.debug("APIManager", "create renewal template Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("create renewal template  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "create renewal template Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (renewalTemplateListener != null) {
                                renewalTemplateListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (renewalTemplateListener != null) {
                                renewalTemplateListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (renewalTemplateListener != null) {
                        renewalTemplateListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                hashMap.put("name", name);
                hashMap.put("template", template);
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * GET /account/{loginId}/classes, filtered by status and date. Each item becomes a
     * ChatRoomDetail from id, name and time, with false as the last argument. The list is handed
     * over once the whole array has parsed.
     */
    public void getClassList(String loginId, String status, String date, final ClassListListener classListListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/account/");
        sb.append(loginId);
        sb.append("/classes");
        String url = sb.toString();
        final ArrayList<ChatRoomDetail> classes = new ArrayList<>();
        // Status S with date D gives ?status=S&date=D, date null keeps only ?status=S, and both
        // null leave the plain URL in place.
        String filteredUrl = String.format(url + "?status=%1$s&date=%2$s", status, date);
        if (date == null) {
            filteredUrl = String.format(url + "?status=%1$s", status);
        }
        if (date != null || status != null) {
            url = filteredUrl;
        }
        StringBuilder sb3 = new StringBuilder();
        sb3.append(" class list =");
        sb3.append(url);
        DebugLog.debug("APIManager", sb3.toString());
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", "  class list  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.optInt("error_code");
                    if (errorCode == 0) {
                        // data must be an array, and a missing field in an item reads as an empty
                        // string.
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject item = jsonArray.getJSONObject(index);
                            String id = item.optString("id");
                            String name = item.optString("name");
                            String time = item.optString("time");
                            classes.add(new ChatRoomDetail(id, name, time, false));
                        }
                        if (classListListener != null) {
                            classListListener.onSuccess(classes);
                        }
                    } else {
                        String message = json.optString("message");
                        if (classListListener != null) {
                            classListListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (classListListener != null) {
                        classListListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors use the shared decoding.
                DebugLog.debug("APIManager", "  class list    Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("  class list  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "  class list   Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (classListListener != null) {
                                classListListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (classListListener != null) {
                                classListListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (classListListener != null) {
                        classListListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * POST /class/{classId}/students with students as one preformatted string and a join_date.
     * Success returns data.profile_ids as strings. A missing array throws and is reported as -1
     * "JSON Error", while an empty array gives an empty list.
     */
    public void insertStudentsToClass(String classId, final String students, final String joinDate, final InsertStudentsListener insertStudentsListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.lessons.example/apis/v1");
        sb.append("/class/");
        sb.append(classId);
        sb.append("/students");
        StringRequest request = new StringRequest(Request.Method.POST, sb.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.debug("APIManager", "insert students to class  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        JSONArray jsonArray = json.getJSONObject("data").getJSONArray("profile_ids");
                        ArrayList<String> profileIds = new ArrayList<>();
                        if (jsonArray != null) {
                            for (int index = 0; index < jsonArray.length(); index++) {
                                // getString turns numeric ids into text, so 41 becomes "41", and
                                // the ids keep the order of the array.
                                profileIds.add(jsonArray.getString(index));
                            }
                        }
                        if (insertStudentsListener != null) {
                            insertStudentsListener.onSuccess(profileIds);
                        }
                    } else {
                        String message = json.optString("message");
                        if (insertStudentsListener != null) {
                            insertStudentsListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (insertStudentsListener != null) {
                        insertStudentsListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error decoding as the other calls.
                DebugLog.debug("APIManager", "insert students to class  Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("insert students to class   statusCode: ");
                    sb.append(statusCode);
                    DebugLog.debug(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.debug("APIManager", "insert students to class  Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (insertStudentsListener != null) {
                                insertStudentsListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (insertStudentsListener != null) {
                                insertStudentsListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (insertStudentsListener != null) {
                        insertStudentsListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                hashMap.put("students", students);
                hashMap.put("join_date", joinDate);
                StringBuilder sb = new StringBuilder();
                sb.append("join date =");
                sb.append(joinDate);
                DebugLog.info("APIManager", sb.toString());
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * POST /students/file, sending as a form body the filters that getStudentList puts into its
     * query. Success yields data.file_code; downloadStudentFile takes a file code as the last
     * segment of its URL.
     */
    public void getStudentFile(final String classId, final String status, final String comeFrom, final String keyword, final String available, final StudentFileListener studentFileListener) {
        StringBuilder sb = new StringBuilder();
        sb.append("getStudentFile=");
        sb.append("https://api.lessons.example/apis/v1/students/file");
        DebugLog.info("APIManager", sb.toString());
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.lessons.example/apis/v1/students/file", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.info("APIManager", "student file  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    // A body without error_code throws here and the listener gets -1 "JSON Error".
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        String fileCode = json.getJSONObject("data").optString("file_code");
                        String str2 = "APIManager";
                        StringBuilder sb = new StringBuilder();
                        sb.append("fileCode=");
                        sb.append(fileCode);
                        DebugLog.info(str2, sb.toString());
                        if (studentFileListener != null) {
                            studentFileListener.onSuccess(fileCode);
                        }
                    } else {
                        String message = json.optString("message");
                        if (studentFileListener != null) {
                            studentFileListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (studentFileListener != null) {
                        studentFileListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are decoded as in the other string requests.
                DebugLog.info("APIManager", "[onErrorResponse]student file  Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("student file  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.info(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.info("APIManager", "student file  Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (studentFileListener != null) {
                                studentFileListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (studentFileListener != null) {
                                studentFileListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (studentFileListener != null) {
                        studentFileListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                // The filters are read at send time from the final parameters, and they are logged
                // together before the map is filled.
                HashMap hashMap = new HashMap();
                StringBuilder sb = new StringBuilder();
                sb.append("classId =");
                sb.append(classId);
                sb.append(", status=");
                sb.append(status);
                sb.append(", from=");
                sb.append(comeFrom);
                sb.append(", keyword=");
                sb.append(keyword);
                sb.append(", available =");
                sb.append(available);
                DebugLog.info("APIManager", sb.toString());
                if (classId != null) {
                    hashMap.put("class_id", classId);
                }
                if (status != null) {
                    hashMap.put("status", status);
                }
                if (comeFrom != null) {
                    hashMap.put("come_from", comeFrom);
                }
                // search_text goes into the body even when it is blank, as an empty string when
                // keyword is null or empty, whereas buildQueryUrl leaves it out in that case.
                if (keyword != null && !keyword.isEmpty()) {
                    hashMap.put("search_text", keyword);
                } else {
                    hashMap.put("search_text", "");
                }
                if (available != null) {
                    hashMap.put("is_available", available);
                }
                return hashMap;
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * GET /students with the filters appended by buildQueryUrl. Each item becomes a UserProfile.
     * Missing fields arrive as empty strings.
     */
    public void getStudentList(String classId, String status, String comeFrom, String searchText, String isAvailable, final StudentListListener studentListListener) {
        final ArrayList<UserProfile> students = new ArrayList<>();
        // For example, classId "12" with every other filter null gives .../students?class_id=12.
        String url = buildQueryUrl("https://api.lessons.example/apis/v1/students", classId, status, comeFrom, searchText, isAvailable);
        StringBuilder sb = new StringBuilder();
        sb.append(" student list =");
        sb.append(url);
        DebugLog.info("APIManager", sb.toString());
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.info("APIManager", "  student list  json: " + response.toString());
                try {
                    JSONObject json = new JSONObject(response);
                    json.optString("api_name");
                    int errorCode = json.optInt("error_code");
                    if (errorCode == 0) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        // Items are read only with optString, so a missing key never fails the
                        // call; only a data value that is not an array, or a non-object element,
                        // throws.
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject item = jsonArray.getJSONObject(index);
                            String id = item.optString("id");
                            String studentStatus = item.optString("status");
                            String profileId = item.optString("profile_id");
                            String profileName = item.optString("profile_name");
                            String profileDob = item.optString("profile_dob");
                            String customerName = item.optString("customer_name");
                            String customerEmail = item.optString("customer_email");
                            String customerMobile = item.optString("customer_mobile");
                            String imageUrl = item.optString("image_url");
                            // is_available and is_owner stay as the text the server sent and are
                            // passed unconverted to setAvailable and setOwner.
                            String available = item.optString("is_available");
                            String studentClassId = item.optString("class_id");
                            String className = item.optString("class_name");
                            String joinDate = item.optString("join_date");
                            String isOwner = item.optString("is_owner");
                            UserProfile userProfile = new UserProfile();
                            userProfile.setId(id);
                            userProfile.setStatus(studentStatus);
                            userProfile.setProfileId(profileId);
                            userProfile.setProfileName(profileName);
                            userProfile.setDob(profileDob);
                            userProfile.setCustomerName(customerName);
                            userProfile.setCustomerEmail(customerEmail);
                            userProfile.setCustomerMobile(customerMobile);
                            userProfile.setImageUrl(imageUrl);
                            userProfile.setAvailable(available);
                            userProfile.setClassId(studentClassId);
                            userProfile.setClassName(className);
                            userProfile.setJoinDate(joinDate);
                            userProfile.setOwner(isOwner);
                            students.add(userProfile);
                        }
                        if (studentListListener != null) {
                            studentListListener.onSuccess(students);
                        }
                    } else {
                        String message = json.optString("message");
                        if (studentListListener != null) {
                            studentListListener.onError(new ErrorInfo(errorCode, message));
                        }
                    }
                } catch (JSONException e) {
                    if (studentListListener != null) {
                        studentListListener.onError(new ErrorInfo(-1, "JSON Error"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors use the shared decoding.
                DebugLog.info("APIManager", "  student list    Error");
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    String str = "APIManager";
                    StringBuilder sb = new StringBuilder();
                    sb.append("  student list  statusCode: ");
                    sb.append(statusCode);
                    DebugLog.info(str, sb.toString());
                    if (error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        DebugLog.info("APIManager", "  student list   Error: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            json.optString("api_name");
                            int errorCode = json.optInt("error_code");
                            String message = json.optString("message");
                            if (studentListListener != null) {
                                studentListListener.onError(new ErrorInfo(errorCode, message));
                            }
                        } catch (JSONException e) {
                            if (studentListListener != null) {
                                studentListListener.onError(new ErrorInfo(statusCode, body));
                            }
                        }
                    }
                } else {
                    if (studentListListener != null) {
                        studentListListener.onError(new ErrorInfo(-1, error.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };
        LeConnectApplication.getInstance().addToRequestQueue(request, "json_req");
    }

    /**
     * Multipart POST /image that sends imageData as the upload_file part and method as a form
     * field. The reply is decoded from the raw NetworkResponse rather than by StringRequest.
     * Success hands back data.url.
     */
    public void uploadImage(final String method, final byte[] imageData, final UploadImageListener uploadImageListener) {
        MultipartRequest request = new MultipartRequest(Request.Method.POST, "https://api.lessons.example/apis/v1/image", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                if (response != null && response.data != null) {
                    // The bytes are decoded with the platform default charset before JSON parsing.
                    String body = new String(response.data);
                    StringBuilder sb = new StringBuilder();
                    sb.append("uploadImage response =");
                    sb.append(body);
                    DebugLog.info("APIManager", sb.toString());
                    try {
                        JSONObject json = new JSONObject(body);
                        json.optString("api_name");
                        // A body without error_code throws here and the listener gets -1 "JSON
                        // Error".
                        int errorCode = json.getInt("error_code");
                        if (errorCode == 0) {
                            String url = json.getJSONObject("data").optString("url");
                            if (uploadImageListener != null) {
                                uploadImageListener.onSuccess(url);
                            }
                        } else {
                            String message = json.optString("message");
                            if (uploadImageListener != null) {
                                uploadImageListener.onError(new ErrorInfo(errorCode, message));
                            }
                        }
                    } catch (JSONException e) {
                        if (uploadImageListener != null) {
                            uploadImageListener.onError(new ErrorInfo(-1, "JSON Error"));
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    if (error.networkResponse != null) {
                        // An upload refused with an error status is decoded like the string
                        // requests: the body's error_code and message first, the status and raw
                        // body as the fallback.
                        int statusCode = error.networkResponse.statusCode;
                        String str = "APIManager";
                        StringBuilder sb = new StringBuilder();
                        sb.append("uploadImage  statusCode: ");
                        sb.append(statusCode);
                        DebugLog.debug(str, sb.toString());
                        if (error.networkResponse.data != null) {
                            String body = new String(error.networkResponse.data);
                            DebugLog.debug("APIManager", "uploadImage Error: " + body);
                            try {
                                JSONObject json = new JSONObject(body);
                                json.optString("api_name");
                                int errorCode = json.optInt("error_code");
                                String message = json.optString("message");
                                if (uploadImageListener != null) {
                                    uploadImageListener.onError(new ErrorInfo(errorCode, message));
                                }
                            } catch (JSONException e) {
                                if (uploadImageListener != null) {
                                    uploadImageListener.onError(new ErrorInfo(statusCode, body));
                                }
                            }
                        }
                    } else {
                        if (uploadImageListener != null) {
                            uploadImageListener.onError(new ErrorInfo(-1, error.getMessage()));
                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap hashMap = new HashMap();
                hashMap.put("Accept", "application/json");
                String token = UserPreferences.getToken();
                if (token != null) {
                    hashMap.put("Authorization", "Bearer " + token);
                }
                return hashMap;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                // The method form field carries the caller's value unchanged alongside the file
                // part.
                hashMap.put("method", method);
                return hashMap;
            }

            @Override
            protected Map<String, MultipartRequest.FilePart> getByteData() {
                HashMap<String, MultipartRequest.FilePart> hashMap = new HashMap<>();
                // The part is named profile.jpg with type image/jpeg whatever bytes imageData
                // holds.
                hashMap.put("upload_file", new MultipartRequest.FilePart("profile.jpg", imageData, "image/jpeg"));
                return hashMap;
            }
        };
        // Same policy as downloadStudentFile: 5000 ms for the first attempt, then one retry at
        // 10000 ms, and a retry sends the whole image again.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        VolleySingleton.getInstance(LeConnectApplication.getInstance()).addToRequestQueue(request);
    }

    /**
     * Receives the outcome of storeToken; onSuccess gets data.login_id from the PUT reply, empty
     * when absent.
     */
    public interface TokenListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(String loginId);
    }

    /**
     * logout does not parse a successful body, so onSuccess carries nothing, and onError codes are
     * HTTP statuses, or -1 when no reply arrived.
     */
    public interface LogoutListener {
        void onSuccess();

        void onError(ErrorInfo errorInfo);
    }

    /**
     * onSuccess gets the top-level login_id of the forgotPassword reply, empty when absent.
     * onError codes are HTTP statuses, except -1 for no reply or a success body that fails to
     * parse.
     */
    public interface ForgotPasswordListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(String loginId);
    }

    /**
     * onSuccess gets the data field from fetchWelcome as text, possibly empty or the JSON text of
     * an object.
     */
    public interface WelcomeListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(String data);
    }

    /**
     * register passes data.id as a string to onSuccess.
     */
    public interface RegisterListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(String id);
    }

    /**
     * removeStudentFromClass passes the class id first and the student id second, both as echoed
     * in the reply.
     */
    public interface RemoveFromClassListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(String classId, String studentId);
    }

    /**
     * removeStudentFromTransfer passes data.id, empty when absent.
     */
    public interface RemoveFromTransferListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(String id);
    }

    /**
     * transferStudent passes data.id, empty when absent.
     */
    public interface TransferStudentListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(String id);
    }

    /**
     * onSuccess gets the path of StudentList.xlsx in external storage after the file has been
     * written and closed. onError uses -1 "write file fail" for local write failures and the
     * server's codes for HTTP failures.
     */
    public interface DownloadFileListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(String filePath);
    }

    /**
     * getStudentInfo fills profile name, customer email, date of birth and customer mobile only.
     */
    public interface StudentInfoListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(UserProfile userProfile);
    }

    /**
     * onSuccess gets data.file_code from getStudentFile as a string.
     */
    public interface StudentFileListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(String fileCode);
    }

    /**
     * Each Participant from getAccountSchedules holds a start_date and a duration.
     */
    public interface ScheduleListListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(ArrayList<Participant> schedules);
    }

    /**
     * The students arrive in the order of the server's data array, with missing fields as empty
     * strings.
     */
    public interface StudentListListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(ArrayList<UserProfile> students);
    }

    /**
     * insertStudentToClass passes data.profile_id, empty when absent.
     */
    public interface InsertStudentListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(String profileId);
    }

    /**
     * insertStudentsToClass passes the ids in array order, and the list may be empty.
     */
    public interface InsertStudentsListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(ArrayList<String> profileIds);
    }

    /**
     * uploadImage passes data.url, empty when absent.
     */
    public interface UploadImageListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(String url);
    }

    /**
     * The templates from getRenewalTemplates keep the order of the data array.
     */
    public interface RenewalTemplateListListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(ArrayList<RenewalTemplate> templates);
    }

    /**
     * createRenewalTemplate passes data.id as a string.
     */
    public interface RenewalTemplateListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(String id);
    }

    /**
     * createRenewal passes data.id as a string.
     */
    public interface CreateRenewalListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(String id);
    }

    /**
     * deleteClass reads the id with getInt, so onSuccess always receives the id the server sent.
     */
    public interface DeleteClassListener {
        void onSuccess(int classId);

        void onError(ErrorInfo errorInfo);
    }

    /**
     * updateClass passes data.id, or 0 when the reply has none.
     */
    public interface UpdateClassListener {
        void onSuccess(int classId);

        void onError(ErrorInfo errorInfo);
    }

    /**
     * createClass passes data.id, or 0 when the reply has none.
     */
    public interface CreateClassListener {
        void onSuccess(int classId);

        void onError(ErrorInfo errorInfo);
    }

    /**
     * The schedules inside classDetail are Participants carrying a day and a time.
     */
    public interface ClassInfoListener {
        /**
         * getClassInfo calls this only after every schedule entry has parsed.
         */
        void onSuccess(ChatRoomDetail classDetail);

        void onError(ErrorInfo errorInfo);
    }

    /**
     * The ChatRoomDetail items from getClassList hold only id, name and time.
     */
    public interface ClassListListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(ArrayList<ChatRoomDetail> classes);
    }

    /**
     * deleteAccount reads login_id with getString, so onSuccess always gets the value the server
     * returned.
     */
    public interface DeleteAccountListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(String loginId);
    }

    /**
     * updateAccount passes data.login_id, empty when absent.
     */
    public interface UpdateAccountListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(String loginId);
    }

    /**
     * getAccount passes an AccountInfo with login id, name, email, auth, image, hashed password
     * and offline status.
     */
    public interface AccountListener {
        void onSuccess(AccountInfo accountInfo);

        void onError(ErrorInfo errorInfo);
    }

    /**
     * The accounts from getAccounts hold login id, name and the removable flag, in the order of
     * the data array.
     */
    public interface AccountListListener {
        void onError(ErrorInfo errorInfo);

        void onSuccess(ArrayList<AccountInfo> accounts);
    }

    /**
     * createAccount passes a new AccountInfo holding the login id, name, email and auth that the
     * server returned.
     */
    public interface CreateAccountListener {
        void onSuccess(AccountInfo accountInfo);

        void onError(ErrorInfo errorInfo);
    }

    /**
     * login passes an AccountInfo that includes the access token, and storing it is up to the
     * listener.
     */
    public interface LoginListener {
        void onSuccess(AccountInfo accountInfo);

        void onError(ErrorInfo errorInfo);
    }
}
