package com.velnotra.saltlakecomiccon;

import android.os.Looper;

import com.velnotra.saltlakecomiccon.utils.Constants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test kit: starts the replacement server and points the app at it, clears the app's singletons
 * (Robolectric keeps static state between tests), and pumps the paused main looper until a
 * condition holds.
 */
public final class TestServer {

    private static final String[] SINGLETONS = {
            "com.velnotra.saltlakecomiccon.store.DataStore",
            "com.velnotra.saltlakecomiccon.store.EventDataStore",
            "com.velnotra.saltlakecomiccon.store.EventStyleStore",
            "com.velnotra.saltlakecomiccon.store.EventConfiguration",
            "com.velnotra.saltlakecomiccon.store.UserStore",
            "com.velnotra.saltlakecomiccon.store.TicketStore",
            "com.velnotra.saltlakecomiccon.store.NewsItemStore",
            "com.velnotra.saltlakecomiccon.store.FacebookStore",
            "com.kr4.simplenetworking.JSONNetworkLoader",
            "com.squareup.picasso.Picasso",
    };

    private TestServer() {
    }

    /** Starts a server on a free port, sets the server property to it and clears the singletons. */
    public static ReplacementServer start() throws Exception {
        ReplacementServer server = new ReplacementServer(0);
        server.start();
        System.setProperty(Constants.SERVER_PROPERTY, server.baseUrl());
        reset();
        return server;
    }

    public static void stop(ReplacementServer server) {
        if (server != null) server.stop();
        System.clearProperty(Constants.SERVER_PROPERTY);
    }

    /** Nulls every non-final static field of the app's singletons, as a new process would have them. */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The image root as a new process has it: Constants' initializer run again in a loader of its own.
        String classFile = Constants.class.getResource("Constants.class").toString();
        URL root = new URL(classFile.substring(0, classFile.length() - Constants.class.getName().length() - ".class".length()));
        Class<?> fresh = Class.forName(Constants.class.getName(), true, new URLClassLoader(new URL[]{root}, null));
        Constants.BASE_IMAGE_URL = (String) fresh.getField("BASE_IMAGE_URL").get(null);
    }

    /** Runs the main looper in 50 ms steps until the condition holds; fails after 15 s. */
    public static void pumpUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for about the given time, letting pending answers arrive. */
    public static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
