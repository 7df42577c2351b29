// Replaces the real lessons backend for local runs and tests: the REST calls under /apis/v1
// (com.sun.net.httpserver), answered in the {api_name, error_code, message, data} envelope, plus
// the uploaded images under /images/.
package com.elsaza.leconnect.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import com.elsaza.leconnect.server.Store.Account;
import com.elsaza.leconnect.server.Store.ApiError;

public class HttpApi implements HttpHandler {

    private static final String PREFIX = "/apis/v1/";
    private static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    /** One parsed request. */
    static class Req {
        String token;
        Account caller;
        final List<String> vars = new ArrayList<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new LinkedHashMap<>();
        final Map<String, String> fileTypes = new LinkedHashMap<>();

        String var(int i) {
            return vars.get(i);
        }
    }

    interface Action {
        Object run(Req r) throws Exception;
    }

    /** A route: verb, path pattern with {} for a path parameter, api_name, whether a token is needed. */
    record Route(String verb, String[] pattern, String name, boolean auth, Action action) {
    }

    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    public HttpApi(Store store) {
        this.store = store;
        // public calls
        add("GET", "welcome", "fetchWelcome", false, r -> "Welcome to the lessons service");
        add("POST", "login", "login", false, r -> store.login(r.params));
        add("POST", "register", "register", false, r -> store.register(r.params));
        add("POST", "password", "forgotPassword", false, r -> new JSONObject()
                .put("login_id", store.forgotPassword(r.params)).put("sent", 1));
        add("GET", "account/{}/schedules", "getAccountSchedules", false, r -> store.schedules(r.var(0)));
        // accounts
        add("POST", "logout", "logout", true, r -> store.logout(r.token, r.caller, r.params));
        add("GET", "accounts", "getAccounts", true, r -> store.accounts(r.caller, Store.filter(r.params, "type")));
        add("POST", "account", "createAccount", true, r -> store.createAccount(r.caller, r.params));
        add("GET", "account/{}", "getAccount", true, r -> store.account(r.caller, r.var(0)));
        add("PATCH", "account/{}", "updateAccount", true, r -> store.updateAccount(r.caller, r.var(0), r.params));
        add("DELETE", "account/{}", "deleteAccount", true, r -> store.deleteAccount(r.caller, r.var(0)));
        add("PUT", "account/{}/token", "storeToken", true, r -> store.storeToken(r.caller, r.var(0), r.params));
        add("GET", "account/{}/renewal-templates", "getRenewalTemplates", true, r -> store.templates(r.var(0)));
        add("POST", "account/{}/renewal-template", "createRenewalTemplate", true,
                r -> store.createTemplate(r.caller, r.var(0), r.params));
        add("GET", "account/{}/classes", "getClassList", true, r -> store.classList(r.caller, r.var(0), r.params));
        // classes
        add("POST", "class", "createClass", true, r -> store.createClass(r.caller, r.params));
        add("GET", "class/{}", "getClassInfo", true, r -> store.classInfo(r.var(0)));
        add("PATCH", "class/{}", "updateClass", true, r -> store.updateClass(r.caller, r.var(0), r.params));
        add("DELETE", "class/{}", "deleteClass", true, r -> store.closeClass(r.caller, r.var(0)));
        add("POST", "class/{}/student", "insertStudentToClass", true,
                r -> store.insertStudent(r.caller, r.var(0), r.params));
        add("POST", "class/{}/students", "insertStudentsToClass", true,
                r -> store.insertStudents(r.caller, r.var(0), r.params));
        add("DELETE", "class/{}/student/{}", "removeStudentFromClass", true,
                r -> store.removeStudent(r.caller, r.var(0), r.var(1)));
        // students
        add("GET", "student", "getStudentInfo", true, r -> store.studentInfo(r.params));
        add("DELETE", "student/{}/transfer", "removeStudentFromTransfer", true,
                r -> store.cancelTransfer(r.caller, r.var(0)));
        add("POST", "student/{}/transfer/{}", "transferStudent", true,
                r -> store.transfer(r.caller, r.var(0), r.var(1)));
        add("GET", "students", "getStudentList", true, r -> store.students(r.caller, r.params));
        add("POST", "students/file", "getStudentFile", true, r -> store.exportStudents(r.caller, r.params));
        add("GET", "students/file/{}", "downloadStudentFile", true, r -> store.file(r.var(0)));
        add("POST", "renewal", "createRenewal", true, r -> store.createRenewal(r.caller, r.params));
        add("POST", "image", "uploadImage", true, r -> store.saveImage(Store.required(r.params, "method"),
                r.fileNames.get("upload_file"), r.fileTypes.get("upload_file"), r.files.get("upload_file")));
    }

    private void add(String verb, String path, String name, boolean auth, Action action) {
        routes.add(new Route(verb, path.split("/"), name, auth, action));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String apiName = "";
        try {
            String verb = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if ("POST".equals(verb) && override != null && !override.isBlank()) {
                verb = override.trim().toUpperCase(Locale.ROOT);
            }
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/images/") && ("GET".equals(verb) || "HEAD".equals(verb))) {
                serveImage(ex, decode(path.substring("/images/".length())));
                return;
            }
            if (!path.startsWith(PREFIX)) {
                throw new ApiError(404, Store.ERR_NOT_FOUND, "no such call: " + path);
            }
            String[] segments = path.substring(PREFIX.length()).replaceAll("/+$", "").split("/");
            Req req = new Req();
            Route route = match(verb, segments, req);
            apiName = route.name();
            parseQuery(ex.getRequestURI().getRawQuery(), req.params);
            if (!"GET".equals(verb) && !"DELETE".equals(verb)) {
                parseBody(ex, req);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
                req.token = auth.substring(7).trim();
                req.caller = store.accountForToken(req.token);
            }
            if (route.auth() && req.caller == null) {
                throw new ApiError(401, Store.ERR_TOKEN, "missing or invalid access token");
            }
            Object data = route.action().run(req);
            if (data instanceof byte[]) {
                send(ex, 200, XLSX, (byte[]) data);
                return;
            }
            JSONObject reply = envelope(apiName, 0, "").put("data", data);
            if ("forgotPassword".equals(apiName)) {
                // the app reads login_id at the top level of this reply
                reply.put("login_id", ((JSONObject) data).getString("login_id"));
            }
            sendJson(ex, 200, reply);
        } catch (ApiError e) {
            sendError(ex, apiName, e.http, e.code, e.getMessage(), "ApiError");
        } catch (Exception e) {
            e.printStackTrace();
            sendError(ex, apiName, 500, 1000, "server error: " + e, e.getClass().getSimpleName());
        } finally {
            ex.close();
        }
    }

    private Route match(String verb, String[] segments, Req req) {
        boolean pathKnown = false;
        for (Route route : routes) {
            String[] p = route.pattern();
            if (p.length != segments.length) {
                continue;
            }
            List<String> vars = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < p.length && ok; i++) {
                if (p[i].equals("{}")) {
                    vars.add(decode(segments[i]));
                } else {
                    ok = p[i].equals(segments[i]);
                }
            }
            if (!ok) {
                continue;
            }
            pathKnown = true;
            if (route.verb().equals(verb)) {
                req.vars.addAll(vars);
                return route;
            }
        }
        if (pathKnown) {
            throw new ApiError(405, Store.ERR_NOT_FOUND, "method " + verb + " not allowed here");
        }
        throw new ApiError(404, Store.ERR_NOT_FOUND, "no such call: /" + String.join("/", segments));
    }

    private static JSONObject envelope(String apiName, int code, String message) {
        return new JSONObject().put("api_name", apiName).put("error_code", code).put("message", message);
    }

    /** Refusals carry the envelope and, for the calls that read it (logout, password), an "error" object. */
    private static void sendError(HttpExchange ex, String apiName, int http, int code, String message, String kind)
            throws IOException {
        JSONObject reply = envelope(apiName, code, message)
                .put("data", JSONObject.NULL)
                .put("error", new JSONObject().put("exception", kind).put("message", message));
        sendJson(ex, http, reply);
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        Store.Image img = store.image(name);
        if (img == null) {
            sendError(ex, "image", 404, Store.ERR_NOT_FOUND, "image not found: " + name, "ApiError");
            return;
        }
        send(ex, 200, img.type, img.bytes);
    }

    // ------------------------------------------------------------------ request parsing

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** k=v&k2=v2& (form encoding, a trailing & is fine). */
    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseBody(HttpExchange ex, Req req) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(type, body, req);
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8).trim(), req.params);
        }
    }

    /** multipart/form-data: text parts go to params, parts with a filename to files. */
    private static void parseMultipart(String type, byte[] body, Req req) {
        String boundary = null;
        for (String piece : type.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw new ApiError(400, Store.ERR_INVALID, "multipart body without boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            // part = CRLF headers CRLF CRLF content CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next;
            if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
                contentEnd -= 2;
            }
            byte[] content = Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
            String name = null;
            String fileName = null;
            String partType = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    fileName = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    req.files.put(name, content);
                    req.fileNames.put(name, fileName);
                    req.fileTypes.put(name, partType);
                } else {
                    req.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith(key + "=")) {
                return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
