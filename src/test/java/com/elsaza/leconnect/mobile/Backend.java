/*
 * Gives host tests a real backend and a way to wait for the app's asynchronous answers. Each test
 * calls start first. It clears the app's static state on every call, but only the first call
 * launches the server jar as a child process, waits for its ready line and publishes the two
 * addresses. login, createInstructor and createClass call ApiManager directly and block in await,
 * which idles Robolectric's main looper so queued callbacks run.
 */
package com.elsaza.leconnect.mobile;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.elsaza.leconnect.mobile.api.ApiManager;
import com.elsaza.leconnect.mobile.api.MessageRepository;
import com.elsaza.leconnect.mobile.api.SocketManager;
import com.elsaza.leconnect.mobile.model.AccountInfo;
import com.elsaza.leconnect.mobile.model.ChatRoomDetail;
import com.elsaza.leconnect.mobile.model.ErrorInfo;
import com.elsaza.leconnect.mobile.model.StringTriple;
import com.elsaza.leconnect.mobile.session.DatabaseHelper;
import com.elsaza.leconnect.mobile.session.UserPreferences;
import com.elsaza.leconnect.mobile.util.DialogHelper;
import com.elsaza.leconnect.mobile.util.MessageQueue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start example: starts the backend replacement of stubs/server
 * once per JVM on free ports, points the app at it with the settings leconnect.api and
 * leconnect.socket, and runs the main looper while the app waits for its answers.
 */
public final class Backend {
    /**
     * Stays null until the first start, then is kept for the whole JVM so later tests reuse the
     * same server.
     */
    private static Process server;

    private Backend() {
    }

    public static synchronized void start() throws Exception {
        // Runs before the early return, so every test starts with fresh singletons, not only the
        // first one.
        forgetAppStatics();
        if (server != null) {
            return;
        }
        // Patched once per JVM, before any request can be sent.
        allowPatch();
        int http = freePort();
        int socket = freePort();
        File jar = new File(System.getProperty("user.dir"), "stubs/server/target/leconnect-server.jar");
        String java = System.getProperty("java.home") + "/bin/java";
        // redirectErrorStream merges stderr into the stream read below. Server errors then appear
        // in the test log, and no separate pipe is left unread.
        server = new ProcessBuilder(java, "-jar", jar.getPath(), "" + http, "" + socket)
                .redirectErrorStream(true).start();
        // Nothing else stops the server, so this hook kills it when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        // Blocks until the ready line and echoes the earlier lines, so a startup failure is
        // visible.
        while ((line = out.readLine()) != null && !line.startsWith("leconnect-server ready")) {
            System.out.println(line);
        }
        // null means the output ended before the ready line, which happens when the process exited
        // early.
        if (line == null) {
            throw new IllegalStateException("backend replacement did not start (build stubs/server first)");
        }
        // Keeps draining the rest of the output on a background thread so the server never blocks
        // writing to a full pipe.
        new Thread(() -> out.lines().forEach(System.out::println)).start();
        // Set only after the ready line, so the app never sends requests to a server that is not
        // yet listening.
        System.setProperty("leconnect.api", "http://127.0.0.1:" + http);
        System.setProperty("leconnect.socket", "http://127.0.0.1:" + socket);
    }

    /**
     * On this host the app's singletons and DialogHelper's dialogs outlive a test's Application;
     * each test starts without them, as a new process would.
     */
    private static void forgetAppStatics() throws Exception {
        // The field is read directly so that a live SocketManager can be released before its
        // reference is dropped, without getInstance creating a new one.
        Field socketManager = SocketManager.class.getDeclaredField("instance");
        socketManager.setAccessible(true);
        if (socketManager.get(null) != null) {
            SocketManager.getInstance().release();
        }
        // Each pair is a class and the name of a static field to set to null. A renamed field
        // makes getDeclaredField throw NoSuchFieldException, which fails every test at setup.
        Object[][] statics = {{SocketManager.class, "instance"}, {MessageRepository.class, "instance"},
                {MessageQueue.class, "instance"}, {DatabaseHelper.class, "instance"},
                {DialogHelper.class, "alertDialog"}, {DialogHelper.class, "progressDialog"}};
        for (Object[] entry : statics) {
            Field field = ((Class<?>) entry[0]).getDeclaredField((String) entry[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileProvider keeps the storage roots of the test that first used it
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Logs in through ApiManager as LoginActivity does and stores the account; true on success. */
    public static boolean login(String loginId, String password) {
        // One-element arrays let the anonymous listener store results that the waiting code can
        // read.
        final AccountInfo[] account = new AccountInfo[1];
        final ErrorInfo[] error = new ErrorInfo[1];
        ApiManager.getInstance().login(new StringTriple(loginId, password, "1.0.8"), new ApiManager.LoginListener() {
            @Override
            public void onSuccess(AccountInfo info) {
                account[0] = info;
            }

            @Override
            public void onError(ErrorInfo info) {
                error[0] = info;
            }
        });
        // Ends when either callback has run, or after ten seconds. On timeout both stay null, so
        // login returns false.
        await(() -> account[0] != null || error[0] != null);
        if (account[0] == null) {
            return false;
        }
        // Only a successful login is stored, so a failed attempt leaves the earlier user in
        // UserPreferences.
        UserPreferences.saveUser(account[0]);
        return true;
    }

    /**
     * Creates an instructor (auth 1, email loginId@lessons.example) through ApiManager as
     * CreateAccountActivity does; true on success. An admin must be logged in.
     */
    public static boolean createInstructor(String loginId, String password, String name) {
        AccountInfo account = new AccountInfo();
        account.setLoginId(loginId);
        account.setPassword(password);
        account.setName(name);
        account.setEmail(loginId + "@lessons.example");
        account.setAuth(1);
        Object[] answer = new Object[1];
        ApiManager.getInstance().createAccount(account, answerTo(ApiManager.CreateAccountListener.class, answer));
        // Success delivers an AccountInfo, and anything else, such as an ErrorInfo, counts as
        // failure. On timeout answer[0] stays null and await returns false.
        return await(() -> answer[0] != null) && answer[0] instanceof AccountInfo;
    }

    /** Creates the class through ApiManager as CreateClassActivity does; its id, or 0 or less when refused. */
    public static int createClass(ChatRoomDetail course) {
        // 0 marks that no answer has come yet. An error stores -1 so the wait ends, and a timeout
        // returns 0.
        final int[] id = {0};
        ApiManager.getInstance().createClass(course, new ApiManager.CreateClassListener() {
            @Override
            public void onSuccess(int classId) {
                id[0] = classId;
            }

            @Override
            public void onError(ErrorInfo info) {
                id[0] = -1;
            }
        });
        await(() -> id[0] != 0);
        return id[0];
    }

    /** A listener that keeps the argument of whichever of its callbacks comes in answer[0]. */
    public static <T> T answerTo(Class<T> type, Object[] answer) {
        // Every call through the proxy, on any method of the interface, overwrites answer[0] with
        // its first argument, so this suits listeners whose callbacks take the answer first.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> answer[0] = args[0]));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs every task queued on the main looper, which is where the listener
            // callbacks are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The short sleep lets the server and network threads answer between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** A phone's HTTP stack sends PATCH; the JDK's, which Robolectric lends Volley, refuses it. */
    private static void allowPatch() throws Exception {
        // HttpURLConnection.methods is the private static final list of verbs that
        // setRequestMethod accepts. Unsafe writes over it because plain reflection cannot set a
        // static final field.
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        Field methods = HttpURLConnection.class.getDeclaredField("methods");
        unsafe.putObject(unsafe.staticFieldBase(methods), unsafe.staticFieldOffset(methods),
                new String[]{"GET", "POST", "HEAD", "OPTIONS", "PUT", "DELETE", "TRACE", "PATCH"});
    }

    private static int freePort() throws Exception {
        // Port 0 asks the OS for any free port. The socket is closed on return so the server can
        // bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
