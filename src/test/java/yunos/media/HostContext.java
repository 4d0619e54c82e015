/*
 * Plays the system's part for Robolectric tests. serve registers a binder under an intent action.
 * bindService looks that action up and posts onServiceConnected to the main looper. startService
 * keeps implicit intents instead of starting anything. The recorded intents sit in public lists
 * that tests inspect afterwards. Connections are only posted, never delivered at once, so a test
 * must run the main looper, as runUntil does, before a client sees its service.
 */
package yunos.media;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The system's part under Robolectric: resolves the implicit service actions the SDK binds to the
 * stand-in services' binders, records implicit startService calls, and runs the main looper.
 */
public class HostContext extends ContextWrapper {

    /**
     * Binders keyed by intent action; a later serve with the same action replaces the earlier
     * binder.
     */
    private final Map<String, IBinder> services = new HashMap<String, IBinder>();

    /** The intents given to bindService. */
    public final List<Intent> boundServices = new ArrayList<Intent>();

    /** The implicit intents given to startService. */
    public final List<Intent> startedServices = new ArrayList<Intent>();

    public HostContext(Context base) {
        super(base);
    }

    /**
     * Returns this so several actions can be registered in one chained expression.
     */
    public HostContext serve(String action, IBinder binder) {
        services.put(action, binder);
        return this;
    }

    @Override
    public boolean bindService(Intent service, final ServiceConnection conn, int flags) {
        // Every attempt is recorded, including ones that find no binder and return false.
        boundServices.add(service);
        final IBinder binder = services.get(service.getAction());
        if (binder == null) {
            return false;
        }
        // The action doubles as the class part of the component name handed to onServiceConnected.
        final ComponentName name = new ComponentName(getPackageName(), service.getAction());
        // Posting rather than calling directly makes the connection arrive asynchronously, and
        // only once the main looper runs.
        new Handler(Looper.getMainLooper()).post(() -> conn.onServiceConnected(name, binder));
        return true;
    }

    @Override
    public void unbindService(ServiceConnection conn) {
    }

    @Override
    public ComponentName startService(Intent service) {
        // Explicit intents go on to the wrapped context; only implicit ones are recorded, and null
        // is returned for them.
        if (service.getComponent() != null) {
            return super.startService(service);
        }
        startedServices.add(service);
        return null;
    }

    /** Runs the main looper, its clock following real time, until the condition holds (10 s at most). */
    public static void runUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time. Each round advances the looper clock by 10 ms and then
        // sleeps 10 ms, so looper time keeps pace with real time. This lets work posted with
        // delays, and work done on other threads, finish while the condition is polled.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // Thrown as AssertionError so the waiting test fails instead of needing a checked
                // exception.
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
