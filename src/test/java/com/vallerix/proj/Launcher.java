package com.vallerix.proj;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import backend.BackendServer;

/**
 * The start command (README): starts the backend replacement on the loopback address, points
 * NetConfig at it, then starts the app's launcher activity under Robolectric (StartApp) and prints
 * what its screen shows.
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("netconfig.http", "http://");
        System.setProperty("netconfig.host", "127.0.0.1");
        System.setProperty("netconfig.port", ":" + server.getPort());
        System.out.println("backend replacement on http://127.0.0.1:" + server.getPort());
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // Robolectric leaves threads behind that would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
