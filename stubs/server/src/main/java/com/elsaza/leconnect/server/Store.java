// Replaces the real lessons backend for local runs and tests: the in-memory state (accounts,
// classes, students, templates, images, exported files) behind the REST calls and the chat.
package com.elsaza.leconnect.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.mindrot.jbcrypt.BCrypt;

public class Store {

    // error_code values used in refusals
    public static final int ERR_MISSING = 1001;
    public static final int ERR_LOGIN = 1002;
    public static final int ERR_NOT_FOUND = 1003;
    public static final int ERR_DUPLICATE = 1004;
    public static final int ERR_FORBIDDEN = 1005;
    public static final int ERR_TOKEN = 1006;
    public static final int ERR_INVALID = 1007;

    /** A refusal: HTTP status, error_code and message of the reply envelope. */
    public static class ApiError extends RuntimeException {
        public final int http;
        public final int code;

        public ApiError(int http, int code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }
    }

    static final String[] DAY_NAMES = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    static class Account {
        String loginId, passwordHash, name, email, imageUrl = "", deviceToken = "", deviceType = "";
        int auth, isOffline;
        boolean removable = true;
    }

    static class Course {
        int id, status = 1;
        String name, loginId, startDate;
        String[] slots = new String[7]; // Sun..Sat, "HH:mm" or ""
    }

    static class Profile {
        String id, name, dob = "", customerName = "", email, mobile = "", imageUrl = "";
        int comeFrom = 2, available = 0;
    }

    static class Student {
        int id, classId, status;
        String profileId, joinDate = "";
    }

    static class Image {
        final byte[] bytes;
        final String type;

        Image(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private String vendorName = "";
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // access token -> login id
    private final Map<Integer, Course> courses = new LinkedHashMap<>();
    private final Map<String, Profile> profiles = new LinkedHashMap<>();
    private final Map<Integer, Student> students = new LinkedHashMap<>();
    private final List<JSONObject> templates = new ArrayList<>(); // {id, login_id, name, template}
    private final List<JSONObject> registrations = new ArrayList<>();
    private final List<JSONObject> renewals = new ArrayList<>();
    private final Map<String, Image> images = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextClassId = 1, nextStudentId = 1, nextProfileNo = 1001, nextTemplateId = 1;
    private int nextImageNo = 1;

    public Store(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String baseUrl() {
        return baseUrl;
    }

    // ------------------------------------------------------------------ seed

    public synchronized void loadSeed(InputStream in) throws IOException {
        JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        vendorName = seed.optString("vendor_name");
        JSONArray list = seed.optJSONArray("accounts");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Account a = new Account();
            a.loginId = o.getString("login_id");
            a.passwordHash = hash(o.getString("password"));
            a.name = o.optString("name");
            a.email = o.optString("email");
            a.auth = o.optInt("auth", 1);
            a.isOffline = o.optInt("isOffline", 0);
            a.removable = o.optInt("removable", 1) != 0;
            a.imageUrl = seedImage(o.optString("image_url"));
            accounts.put(a.loginId, a);
        }
        list = seed.optJSONArray("classes");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Course c = new Course();
            c.id = o.getInt("id");
            c.name = o.optString("name");
            c.loginId = o.optString("login_id");
            c.startDate = normalizeDate(o.optString("start_date"));
            c.status = o.optInt("status", 1);
            c.slots = parseSchedules(o.getJSONArray("schedules").toString());
            courses.put(c.id, c);
            nextClassId = Math.max(nextClassId, c.id + 1);
        }
        list = seed.optJSONArray("profiles");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Profile p = new Profile();
            p.id = o.getString("profile_id");
            p.name = o.optString("profile_name");
            p.dob = normalizeDate(o.optString("profile_dob"));
            p.customerName = o.optString("customer_name");
            p.email = o.optString("customer_email");
            p.mobile = o.optString("customer_mobile");
            p.comeFrom = o.optInt("come_from", 1);
            p.available = o.optInt("is_available", 0);
            p.imageUrl = seedImage(o.optString("image_url"));
            profiles.put(p.id, p);
            Matcher m = Pattern.compile("\\d+$").matcher(p.id);
            if (m.find()) {
                nextProfileNo = Math.max(nextProfileNo, Integer.parseInt(m.group()) + 1);
            }
        }
        list = seed.optJSONArray("students");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Student s = new Student();
            s.id = o.getInt("id");
            s.profileId = o.getString("profile_id");
            s.classId = o.getInt("class_id");
            s.status = o.optInt("status", 2);
            s.joinDate = normalizeDate(o.optString("join_date"));
            students.put(s.id, s);
            nextStudentId = Math.max(nextStudentId, s.id + 1);
        }
        list = seed.optJSONArray("renewal_templates");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            templates.add(o);
            nextTemplateId = Math.max(nextTemplateId, o.getInt("id") + 1);
        }
    }

    /** Resolves "{base}" and draws a plain avatar for a seeded /images/ URL. */
    private String seedImage(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        url = url.replace("{base}", baseUrl);
        String prefix = baseUrl + "/images/";
        if (url.startsWith(prefix) && !images.containsKey(url.substring(prefix.length()))) {
            String name = url.substring(prefix.length());
            images.put(name, new Image(avatar(name), "image/png"));
        }
        return url;
    }

    private static byte[] avatar(String name) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(28, 14, 40, 40);
        g.fillOval(14, 58, 68, 60);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String hash(String password) {
        return BCrypt.hashpw(password, BCrypt.gensalt(8));
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String required(Map<String, String> form, String key) {
        String v = form.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(400, ERR_MISSING, key + " is required");
        }
        return v.trim();
    }

    static String optional(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null ? "" : v.trim();
    }

    /** A filter value: null for absent, empty or the literal "null". */
    static String filter(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.trim().isEmpty() || v.trim().equals("null")) {
            return null;
        }
        return v.trim();
    }

    static int toInt(String v, String what) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new ApiError(404, ERR_NOT_FOUND, what + " not found: " + v);
        }
    }

    /** "2024/1/8", "2024-01-08" -> "2024/01/08"; anything else is kept as sent. */
    static String normalizeDate(String s) {
        if (s == null) {
            return "";
        }
        Matcher m = Pattern.compile("^\\s*(\\d{4})[/-](\\d{1,2})[/-](\\d{1,2})").matcher(s);
        if (!m.find()) {
            return s.trim();
        }
        return String.format("%s/%02d/%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }

    /**
     * The 7-slot array text the app sends (Sun..Sat, "HH:mm" or ""); a [{day,time}] array is
     * accepted too.
     */
    static String[] parseSchedules(String text) {
        String[] slots = {"", "", "", "", "", "", ""};
        JSONArray arr;
        try {
            arr = new JSONArray(text);
        } catch (Exception e) {
            throw new ApiError(400, ERR_INVALID, "schedules must be a JSON array of 7 times");
        }
        for (int i = 0; i < arr.length(); i++) {
            Object item = arr.get(i);
            int day = i;
            String time;
            if (item instanceof JSONObject) {
                day = ((JSONObject) item).optInt("day", -1);
                time = ((JSONObject) item).optString("time");
            } else {
                time = item == JSONObject.NULL ? "" : String.valueOf(item);
            }
            if (day < 0 || day > 6) {
                throw new ApiError(400, ERR_INVALID, "schedules: day out of range");
            }
            time = time.trim();
            if (!time.isEmpty()) {
                Matcher m = Pattern.compile("^(\\d{1,2}):(\\d{2})").matcher(time);
                if (!m.find()) {
                    throw new ApiError(400, ERR_INVALID, "schedules: bad time " + time);
                }
                time = String.format("%02d:%s", Integer.parseInt(m.group(1)), m.group(2));
            }
            slots[day] = time;
        }
        return slots;
    }

    static int duration(Course c) {
        int bits = 0;
        for (int d = 0; d < 7; d++) {
            if (!c.slots[d].isEmpty()) {
                bits |= 1 << d;
            }
        }
        return bits;
    }

    static String timeText(Course c) {
        StringBuilder sb = new StringBuilder();
        for (int d = 0; d < 7; d++) {
            if (!c.slots[d].isEmpty()) {
                sb.append(sb.length() == 0 ? "" : ", ").append(DAY_NAMES[d]).append(' ').append(c.slots[d]);
            }
        }
        return sb.toString();
    }

    private Account account(String loginId) {
        Account a = loginId == null ? null : accounts.get(loginId);
        if (a == null) {
            throw new ApiError(404, ERR_NOT_FOUND, "account not found: " + loginId);
        }
        return a;
    }

    private Course course(String id) {
        Course c = courses.get(toInt(id, "class"));
        if (c == null) {
            throw new ApiError(404, ERR_NOT_FOUND, "class not found: " + id);
        }
        return c;
    }

    private Student student(String id) {
        Student s = students.get(toInt(id, "student"));
        if (s == null) {
            throw new ApiError(404, ERR_NOT_FOUND, "student not found: " + id);
        }
        return s;
    }

    private static void forbidUnless(boolean allowed) {
        if (!allowed) {
            throw new ApiError(403, ERR_FORBIDDEN, "not allowed for this account");
        }
    }

    private static boolean isOwner(Account caller, Course c) {
        return caller != null && c != null && (caller.auth == 2 || caller.loginId.equals(c.loginId));
    }

    /** Owner of the class, admin or super instructor. */
    private static boolean mayManage(Account caller, Course c) {
        return caller.auth == 2 || caller.auth == 3 || caller.loginId.equals(c.loginId);
    }

    // ------------------------------------------------------------------ accounts and sessions

    public synchronized Account accountForToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    public synchronized JSONObject login(Map<String, String> form) {
        String loginId = required(form, "login_id");
        String password = form.getOrDefault("password", "");
        if (password.isEmpty()) {
            throw new ApiError(400, ERR_MISSING, "password is required");
        }
        Account a = accounts.get(loginId);
        if (a == null || !BCrypt.checkpw(password, a.passwordHash)) {
            throw new ApiError(400, ERR_LOGIN, "wrong login id or password");
        }
        String token = newToken();
        tokens.put(token, a.loginId);
        return new JSONObject()
                .put("login_id", a.loginId)
                .put("name", a.name)
                .put("email", a.email)
                .put("image_url", a.imageUrl)
                .put("auth", a.auth)
                .put("accessToken", token);
    }

    public synchronized JSONObject logout(String token, Account caller, Map<String, String> form) {
        String loginId = optional(form, "login_id");
        if (!loginId.isEmpty() && !loginId.equals(caller.loginId)) {
            throw new ApiError(403, ERR_FORBIDDEN, "login_id does not match the access token");
        }
        tokens.remove(token);
        return new JSONObject().put("login_id", caller.loginId);
    }

    public synchronized JSONObject register(Map<String, String> form) {
        JSONObject r = new JSONObject();
        for (String key : new String[] {"country", "city", "contact", "email", "vendor_name", "owner_name", "login_id"}) {
            r.put(key, required(form, key));
        }
        String loginId = r.getString("login_id");
        if (loginId.matches(".*\\s.*")) {
            throw new ApiError(400, ERR_INVALID, "login_id must not contain spaces");
        }
        if (!r.getString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, ERR_INVALID, "invalid email");
        }
        boolean taken = accounts.containsKey(loginId);
        for (JSONObject o : registrations) {
            taken |= o.getString("login_id").equals(loginId);
        }
        if (taken) {
            throw new ApiError(409, ERR_DUPLICATE, "login_id already in use: " + loginId);
        }
        r.put("category", optional(form, "category"));
        r.put("ic", optional(form, "ic"));
        r.put("id", String.valueOf(registrations.size() + 1));
        registrations.add(r);
        return new JSONObject().put("id", r.getString("id"));
    }

    public synchronized String forgotPassword(Map<String, String> form) {
        return account(required(form, "login_id")).loginId;
    }

    private JSONObject accountJson(Account a) {
        return new JSONObject()
                .put("login_id", a.loginId)
                .put("name", a.name)
                .put("email", a.email)
                .put("auth", a.auth)
                .put("image_url", a.imageUrl)
                .put("isOffline", a.isOffline);
    }

    public synchronized JSONArray accounts(Account caller, String type) {
        JSONArray out = new JSONArray();
        for (Account a : accounts.values()) {
            // addClass: the accounts that can teach a class (instructor, super instructor)
            if ("addClass".equals(type) && a.auth == 2) {
                continue;
            }
            boolean removable = a.removable && !a.loginId.equals(caller.loginId) && caller.auth != 1;
            out.put(accountJson(a).put("removable", removable ? 1 : 0));
        }
        return out;
    }

    public synchronized JSONObject account(Account caller, String loginId) {
        Account a = account(loginId);
        return accountJson(a).put("password_hashed", a.passwordHash);
    }

    public synchronized JSONObject createAccount(Account caller, Map<String, String> form) {
        forbidUnless(caller.auth == 2 || caller.auth == 3);
        String loginId = required(form, "login_id");
        if (loginId.matches(".*\\s.*")) {
            throw new ApiError(400, ERR_INVALID, "login_id must not contain spaces");
        }
        if (accounts.containsKey(loginId)) {
            throw new ApiError(409, ERR_DUPLICATE, "login_id already in use: " + loginId);
        }
        Account a = new Account();
        a.loginId = loginId;
        a.passwordHash = hash(required(form, "password"));
        a.name = required(form, "name");
        a.email = required(form, "email");
        a.auth = parseAuth(optional(form, "auth"));
        a.isOffline = "1".equals(optional(form, "isOffline")) ? 1 : 0;
        a.imageUrl = optional(form, "image_url");
        accounts.put(a.loginId, a);
        return accountJson(a);
    }

    private static int parseAuth(String v) {
        if (v.isEmpty()) {
            return 1;
        }
        if (!v.matches("[123]")) {
            throw new ApiError(400, ERR_INVALID, "auth must be 1, 2 or 3");
        }
        return Integer.parseInt(v);
    }

    public synchronized JSONObject updateAccount(Account caller, String loginId, Map<String, String> form) {
        Account a = account(loginId);
        forbidUnless(caller.auth == 2 || caller.loginId.equals(a.loginId));
        // a new password needs the current one, checked here and not only on the phone
        if (form.containsKey("password") && !BCrypt.checkpw(optional(form, "old_password"), a.passwordHash)) {
            throw new ApiError(400, ERR_LOGIN, "the current password is incorrect");
        }
        if (form.containsKey("email")) {
            a.email = required(form, "email");
        }
        if (form.containsKey("name")) {
            a.name = required(form, "name");
        }
        if (form.containsKey("image_url")) {
            a.imageUrl = optional(form, "image_url");
        }
        if (form.containsKey("password")) {
            a.passwordHash = hash(required(form, "password"));
        }
        if (form.containsKey("isOffline")) {
            a.isOffline = "1".equals(optional(form, "isOffline")) ? 1 : 0;
        }
        return accountJson(a);
    }

    public synchronized JSONObject deleteAccount(Account caller, String loginId) {
        Account a = account(loginId);
        forbidUnless(caller.auth != 1 && a.removable && !a.loginId.equals(caller.loginId));
        accounts.remove(a.loginId);
        tokens.values().removeIf(a.loginId::equals);
        templates.removeIf(t -> t.getString("login_id").equals(a.loginId));
        return new JSONObject().put("login_id", a.loginId);
    }

    public synchronized JSONObject storeToken(Account caller, String loginId, Map<String, String> form) {
        Account a = account(loginId);
        forbidUnless(caller.auth == 2 || caller.loginId.equals(a.loginId));
        a.deviceToken = required(form, "device_token");
        a.deviceType = optional(form, "device_type");
        return new JSONObject().put("login_id", a.loginId);
    }

    /** Open classes of an instructor: {start_date, duration}. */
    public synchronized JSONArray schedules(String loginId) {
        Account a = account(loginId);
        JSONArray out = new JSONArray();
        for (Course c : courses.values()) {
            if (c.status == 1 && c.loginId.equals(a.loginId)) {
                out.put(new JSONObject().put("start_date", c.startDate).put("duration", duration(c))
                        .put("class_id", c.id).put("name", c.name));
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ renewal

    public synchronized JSONArray templates(String loginId) {
        account(loginId);
        JSONArray out = new JSONArray();
        for (JSONObject t : templates) {
            if (t.getString("login_id").equals(loginId)) {
                out.put(new JSONObject(t.toMap()));
            }
        }
        return out;
    }

    public synchronized JSONObject createTemplate(Account caller, String loginId, Map<String, String> form) {
        Account a = account(loginId);
        forbidUnless(caller.auth == 2 || caller.loginId.equals(a.loginId));
        JSONObject t = new JSONObject()
                .put("id", nextTemplateId++)
                .put("login_id", a.loginId)
                .put("name", required(form, "name"))
                .put("template", required(form, "template"));
        templates.add(t);
        return new JSONObject().put("id", String.valueOf(t.getInt("id")));
    }

    /** The form's "students" field: a non-empty JSON array of student ids. */
    private static JSONArray studentIds(Map<String, String> form) {
        JSONArray ids;
        try {
            ids = new JSONArray(required(form, "students"));
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw new ApiError(400, ERR_INVALID, "students must be a JSON array of student ids");
        }
        if (ids.isEmpty()) {
            throw new ApiError(400, ERR_MISSING, "students is required");
        }
        return ids;
    }

    public synchronized JSONObject createRenewal(Account caller, Map<String, String> form) {
        Course c = course(required(form, "class_id"));
        JSONArray ids = studentIds(form);
        for (int i = 0; i < ids.length(); i++) {
            student(ids.get(i).toString());
        }
        JSONObject r = new JSONObject()
                .put("id", String.valueOf(renewals.size() + 1))
                .put("login_id", optional(form, "login_id").isEmpty() ? caller.loginId : optional(form, "login_id"))
                .put("class_id", c.id)
                .put("students", ids)
                .put("subject", required(form, "subject"))
                .put("content", required(form, "content"))
                .put("due_date", normalizeDate(required(form, "due_date")))
                .put("price", optional(form, "price"));
        renewals.add(r);
        return new JSONObject().put("id", r.getString("id"));
    }

    // ------------------------------------------------------------------ classes

    /**
     * Admin and super instructor see every class, an instructor his own. status filters by class
     * status; date keeps the classes that started on or before that date.
     */
    public synchronized JSONArray classList(Account caller, String loginId, Map<String, String> q) {
        Account a = account(loginId);
        String status = filter(q, "status");
        String date = filter(q, "date");
        JSONArray out = new JSONArray();
        for (Course c : courses.values()) {
            if (a.auth == 1 && !c.loginId.equals(a.loginId)) {
                continue;
            }
            if (status != null && !status.equals(String.valueOf(c.status))) {
                continue;
            }
            if (date != null && c.startDate.compareTo(normalizeDate(date)) > 0) {
                continue;
            }
            out.put(new JSONObject()
                    .put("id", c.id)
                    .put("name", c.name)
                    .put("time", timeText(c))
                    .put("status", c.status)
                    .put("start_date", c.startDate)
                    .put("login_id", c.loginId));
        }
        return out;
    }

    public synchronized JSONObject classInfo(String id) {
        Course c = course(id);
        JSONArray schedules = new JSONArray();
        for (int d = 0; d < 7; d++) {
            if (!c.slots[d].isEmpty()) {
                schedules.put(new JSONObject().put("day", d).put("time", c.slots[d]));
            }
        }
        Account instructor = accounts.get(c.loginId);
        return new JSONObject()
                .put("id", c.id)
                .put("name", c.name)
                .put("start_date", c.startDate)
                .put("duration", duration(c))
                .put("status", c.status)
                .put("schedules", schedules)
                .put("login_id", c.loginId)
                .put("instructor_name", instructor == null ? "" : instructor.name)
                .put("time", timeText(c));
    }

    private Account instructorFor(String loginId) {
        Account a = accounts.get(loginId);
        if (a == null || a.auth == 2) {
            throw new ApiError(400, ERR_INVALID, "not an instructor: " + loginId);
        }
        return a;
    }

    public synchronized JSONObject createClass(Account caller, Map<String, String> form) {
        forbidUnless(caller.auth != 1);
        Course c = new Course();
        c.name = required(form, "name");
        c.loginId = instructorFor(required(form, "login_id")).loginId;
        c.startDate = normalizeDate(required(form, "start_date"));
        c.slots = parseSchedules(required(form, "schedules"));
        c.id = nextClassId++;
        courses.put(c.id, c);
        return new JSONObject().put("id", c.id);
    }

    public synchronized JSONObject updateClass(Account caller, String id, Map<String, String> form) {
        Course c = course(id);
        forbidUnless(caller.auth != 1);
        if (form.containsKey("name")) {
            c.name = required(form, "name");
        }
        if (form.containsKey("login_id")) {
            c.loginId = instructorFor(required(form, "login_id")).loginId;
        }
        if (form.containsKey("start_date")) {
            c.startDate = normalizeDate(required(form, "start_date"));
        }
        if (form.containsKey("schedules")) {
            c.slots = parseSchedules(required(form, "schedules"));
        }
        return new JSONObject().put("id", c.id);
    }

    /** "Close class": the class stays, with status 2. */
    public synchronized JSONObject closeClass(Account caller, String id) {
        Course c = course(id);
        forbidUnless(mayManage(caller, c));
        c.status = 2;
        return new JSONObject().put("id", c.id);
    }

    // ------------------------------------------------------------------ students

    private JSONObject profileJson(Profile p) {
        return new JSONObject()
                .put("profile_id", p.id)
                .put("profile_name", p.name)
                .put("profile_dob", p.dob)
                .put("customer_name", p.customerName)
                .put("customer_email", p.email)
                .put("customer_mobile", p.mobile)
                .put("image_url", p.imageUrl);
    }

    private JSONObject studentJson(Account caller, Student s) {
        Profile p = profiles.get(s.profileId);
        Course c = courses.get(s.classId);
        return profileJson(p)
                .put("id", s.id)
                .put("status", s.status)
                .put("is_available", p.available)
                .put("come_from", p.comeFrom)
                .put("class_id", s.classId)
                .put("class_name", c == null ? "" : c.name)
                .put("join_date", s.joinDate)
                .put("is_owner", isOwner(caller, c) ? 1 : 0);
    }

    private List<Student> filtered(Map<String, String> q) {
        String classId = filter(q, "class_id");
        String status = filter(q, "status");
        String comeFrom = filter(q, "come_from");
        String search = filter(q, "search_text");
        String available = filter(q, "is_available");
        List<Student> out = new ArrayList<>();
        for (Student s : students.values()) {
            Profile p = profiles.get(s.profileId);
            if (classId != null && !classId.equals(String.valueOf(s.classId))) {
                continue;
            }
            if (status != null && !status.equals(String.valueOf(s.status))) {
                continue;
            }
            if (comeFrom != null && !comeFrom.equals(String.valueOf(p.comeFrom))) {
                continue;
            }
            if (available != null && !available.equals(String.valueOf(p.available))) {
                continue;
            }
            if (search != null) {
                String needle = search.toLowerCase(Locale.ROOT);
                String hay = (p.name + "\n" + p.customerName + "\n" + p.email + "\n" + p.mobile + "\n" + p.id)
                        .toLowerCase(Locale.ROOT);
                if (!hay.contains(needle)) {
                    continue;
                }
            }
            out.add(s);
        }
        return out;
    }

    public synchronized JSONArray students(Account caller, Map<String, String> q) {
        JSONArray out = new JSONArray();
        for (Student s : filtered(q)) {
            out.put(studentJson(caller, s));
        }
        return out;
    }

    /** Looks a registered student (profile) up by name and email, both case-insensitive. */
    public synchronized JSONObject studentInfo(Map<String, String> q) {
        Profile p = findProfile(required(q, "profile_name"), required(q, "customer_email"));
        if (p == null) {
            throw new ApiError(404, ERR_NOT_FOUND, "no student with this name and email");
        }
        return profileJson(p);
    }

    private Profile findProfile(String name, String email) {
        for (Profile p : profiles.values()) {
            if (p.name.trim().equalsIgnoreCase(name.trim()) && p.email.trim().equalsIgnoreCase(email.trim())) {
                return p;
            }
        }
        return null;
    }

    /** Adds one student to a class; an unknown name/email pair becomes a new profile. */
    public synchronized JSONObject insertStudent(Account caller, String classId, Map<String, String> form) {
        Course c = openCourse(classId);
        forbidUnless(mayManage(caller, c));
        String name = required(form, "profile_name");
        String email = required(form, "customer_email");
        Profile p = findProfile(name, email);
        if (p == null) {
            p = new Profile();
            p.id = "P" + nextProfileNo++;
            p.name = name;
            p.email = email;
            p.customerName = name;
            profiles.put(p.id, p);
        }
        for (Student s : students.values()) {
            if (s.profileId.equals(p.id) && s.classId == c.id && s.status != 1) {
                throw new ApiError(409, ERR_DUPLICATE, p.name + " is already in " + c.name);
            }
        }
        if (!optional(form, "profile_dob").isEmpty()) {
            p.dob = normalizeDate(optional(form, "profile_dob"));
        }
        if (!optional(form, "customer_mobile").isEmpty()) {
            p.mobile = optional(form, "customer_mobile");
        }
        Student s = new Student();
        s.id = nextStudentId++;
        s.profileId = p.id;
        s.classId = c.id;
        s.status = 2;
        s.joinDate = joinDate(optional(form, "join_date"));
        students.put(s.id, s);
        return new JSONObject().put("profile_id", p.id).put("id", s.id);
    }

    private static String joinDate(String v) {
        return v.isEmpty() ? normalizeDate(LocalDate.now().toString()) : normalizeDate(v);
    }

    private Course openCourse(String classId) {
        Course c = course(classId);
        if (c.status != 1) {
            throw new ApiError(400, ERR_INVALID, "class is closed: " + c.name);
        }
        return c;
    }

    /** Places transfer-pool students (status 1) into a class. */
    public synchronized JSONObject insertStudents(Account caller, String classId, Map<String, String> form) {
        Course c = openCourse(classId);
        forbidUnless(mayManage(caller, c));
        JSONArray ids = studentIds(form);
        List<Student> chosen = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            Student s = student(ids.get(i).toString());
            if (s.status != 1) {
                throw new ApiError(400, ERR_INVALID, "student " + s.id + " is not waiting for a transfer");
            }
            for (Student other : students.values()) {
                if (other != s && other.profileId.equals(s.profileId) && other.classId == c.id && other.status != 1) {
                    throw new ApiError(409, ERR_DUPLICATE, profiles.get(s.profileId).name + " is already in " + c.name);
                }
            }
            chosen.add(s);
        }
        String date = joinDate(optional(form, "join_date"));
        JSONArray profileIds = new JSONArray();
        for (Student s : chosen) {
            s.classId = c.id;
            s.status = 2;
            s.joinDate = date;
            profileIds.put(s.profileId);
        }
        return new JSONObject().put("profile_ids", profileIds).put("class_id", c.id);
    }

    public synchronized JSONObject removeStudent(Account caller, String classId, String studentId) {
        Student s = student(studentId);
        Course c = course(classId);
        if (s.classId != c.id) {
            throw new ApiError(404, ERR_NOT_FOUND, "student " + s.id + " is not in class " + c.id);
        }
        forbidUnless(mayManage(caller, c));
        students.remove(s.id);
        return new JSONObject().put("class_id", String.valueOf(c.id)).put("student_id", String.valueOf(s.id));
    }

    /** Moves a student out of his class into the transfer pool (status 1). */
    public synchronized JSONObject transfer(Account caller, String studentId, String classId) {
        Student s = student(studentId);
        if (classId != null && !classId.isEmpty() && !classId.equals(String.valueOf(s.classId))) {
            throw new ApiError(404, ERR_NOT_FOUND, "student " + s.id + " is not in class " + classId);
        }
        Course c = courses.get(s.classId);
        forbidUnless(c == null || mayManage(caller, c));
        if (s.status == 1) {
            throw new ApiError(400, ERR_INVALID, "student " + s.id + " is already waiting for a transfer");
        }
        s.status = 1;
        return new JSONObject().put("id", String.valueOf(s.id));
    }

    /** Cancels a pending transfer: the student is active in his class again. */
    public synchronized JSONObject cancelTransfer(Account caller, String studentId) {
        Student s = student(studentId);
        Course c = courses.get(s.classId);
        forbidUnless(c == null || mayManage(caller, c));
        if (s.status != 1) {
            throw new ApiError(400, ERR_INVALID, "student " + s.id + " is not waiting for a transfer");
        }
        s.status = 2;
        return new JSONObject().put("id", String.valueOf(s.id));
    }

    // ------------------------------------------------------------------ export

    public synchronized JSONObject exportStudents(Account caller, Map<String, String> form) throws IOException {
        String[] head = {"ID", "Profile ID", "Name", "Date of birth", "Contact", "Email", "Mobile",
            "Class", "Status", "Source", "Join date"};
        String[] statusNames = {"", "Transfer", "Active", "Inactive"};
        byte[] bytes;
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            Sheet sheet = wb.createSheet("Students");
            Row row = sheet.createRow(0);
            for (int i = 0; i < head.length; i++) {
                row.createCell(i).setCellValue(head[i]);
            }
            int r = 1;
            for (Student s : filtered(form)) {
                Profile p = profiles.get(s.profileId);
                Course c = courses.get(s.classId);
                row = sheet.createRow(r++);
                row.createCell(0).setCellValue(s.id);
                row.createCell(1).setCellValue(p.id);
                row.createCell(2).setCellValue(p.name);
                row.createCell(3).setCellValue(p.dob);
                row.createCell(4).setCellValue(p.customerName);
                row.createCell(5).setCellValue(p.email);
                row.createCell(6).setCellValue(p.mobile);
                row.createCell(7).setCellValue(c == null ? "" : c.name);
                row.createCell(8).setCellValue(s.status >= 1 && s.status <= 3 ? statusNames[s.status] : "");
                row.createCell(9).setCellValue(p.comeFrom);
                row.createCell(10).setCellValue(s.joinDate);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            bytes = out.toByteArray();
        }
        String code = newToken().substring(0, 16);
        files.put(code, bytes);
        return new JSONObject().put("file_code", code);
    }

    public synchronized byte[] file(String code) {
        byte[] b = files.get(code);
        if (b == null) {
            throw new ApiError(404, ERR_NOT_FOUND, "file not found: " + code);
        }
        return b;
    }

    // ------------------------------------------------------------------ images

    public synchronized JSONObject saveImage(String method, String fileName, String type, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            throw new ApiError(400, ERR_MISSING, "upload_file is required");
        }
        String ext = ".jpg";
        if (fileName != null && fileName.matches(".*\\.[A-Za-z0-9]{1,5}")) {
            ext = fileName.substring(fileName.lastIndexOf('.')).toLowerCase(Locale.ROOT);
        }
        String prefix = method.replaceAll("[^A-Za-z0-9_-]", "");
        String name = (prefix.isEmpty() ? "image" : prefix) + "-" + nextImageNo++ + ext;
        images.put(name, new Image(bytes, type == null || type.isEmpty() ? "image/jpeg" : type));
        return new JSONObject().put("url", baseUrl + "/images/" + name).put("name", name);
    }

    public synchronized Image image(String name) {
        return images.get(name);
    }

    // ------------------------------------------------------------------ chat lookups

    public synchronized boolean isAccount(String id) {
        return id != null && accounts.containsKey(id);
    }

    public synchronized boolean isProfile(String id) {
        return id != null && profiles.containsKey(id);
    }

    /** The instructor (login id) of a class, or null. */
    public synchronized String classInstructor(String classId) {
        try {
            Course c = courses.get(Integer.parseInt(classId.trim()));
            return c == null ? null : c.loginId;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** What the chatroomInfo event carries; unknown parts are "". */
    public synchronized Map<String, Object> roomInfo(String profileId, String classId) {
        Profile p = profileId == null ? null : profiles.get(profileId);
        Course c = null;
        try {
            c = courses.get(Integer.parseInt(classId.trim()));
        } catch (RuntimeException e) {
            // unknown class
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("profile_id", profileId == null ? "" : profileId);
        m.put("profile_name", p == null ? "" : p.name);
        m.put("profile_image_url", p == null ? "" : p.imageUrl);
        m.put("class_id", classId == null ? "" : classId);
        m.put("class_name", c == null ? "" : c.name);
        m.put("vendor_name", vendorName);
        return m;
    }
}
