package com.ixnobex.developer.idcard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Robolectric's main looper is paused: runs its queue, 10 ms of its clock a step, until the condition holds or
 * both the looper's clock and the real clock (for answers from the stand-in backend) have run for the timeout.
 */
final class MainLooper {
    private MainLooper() {
    }

    static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long realDeadline = System.nanoTime() + timeoutMillis * 1_000_000L;
        long clockDeadline = SystemClock.uptimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()
                && (System.nanoTime() < realDeadline || SystemClock.uptimeMillis() < clockDeadline)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
