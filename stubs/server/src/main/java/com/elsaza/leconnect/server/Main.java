// Replaces the real lessons backend for local runs and tests: starts the REST server and the
// Socket.IO server on 127.0.0.1.
//
// Usage: java -jar target/leconnect-server.jar <httpPort> <socketPort>
//        (or java -cp target/leconnect-server.jar com.elsaza.leconnect.server.Main <httpPort> <socketPort>)
// Optional: -Dleconnect.seed=<file> loads another seed file instead of the bundled seed.json.
// Prints "leconnect-server ready http=<port> socket=<port>" once both ports accept connections.
package com.elsaza.leconnect.server;

import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Main {

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");

        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;

        Store store = new Store("http://127.0.0.1:" + httpPort);
        String seedFile = System.getProperty("leconnect.seed");
        try (InputStream in = seedFile != null ? new FileInputStream(seedFile)
                : Main.class.getResourceAsStream("/seed.json")) {
            store.loadSeed(in);
        }

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        ExecutorService pool = Executors.newFixedThreadPool(8);
        http.createContext("/", new HttpApi(store));
        http.setExecutor(pool);
        http.start();

        try {
            new ChatSocket(store, socketPort).start();
        } catch (Exception e) { // a BindException arrives unchecked from netty
            System.err.println("leconnect-server: cannot start Socket.IO on port " + socketPort + ": " + e);
            System.exit(1); // the HTTP threads would otherwise keep the process alive
        }

        // No shutdown hook: the state is in memory only, and ending the process frees both ports.
        System.out.println("leconnect-server ready http=" + httpPort + " socket=" + socketPort);
        System.out.flush();
    }
}
