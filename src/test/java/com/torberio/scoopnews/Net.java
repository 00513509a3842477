package com.torberio.scoopnews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/** Test helper: the server stand-in, started once, and waits for answers that reach the main looper. */
public final class Net {

    private Net() {
    }

    /** Starts the server stand-in (once) and returns its store, reset to the seed. */
    public static Store server() {
        Store store = StubServer.start().store;
        synchronized (store) {
            store.reset();
        }
        return store;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
