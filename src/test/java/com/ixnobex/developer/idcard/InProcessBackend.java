package com.ixnobex.developer.idcard;

import java.lang.reflect.InvocationTargetException;

/**
 * Reaches the stand-in backend (stubs/backend, class standin.Backend) through the system class loader, outside
 * Robolectric's sandbox, so it starts once per JVM and every test sees the same accounts and SMS outbox.
 */
public final class InProcessBackend {
    private InProcessBackend() {}

    private static Object call(String method, Class<?>[] types, Object... args) {
        try {
            Class<?> holder = Class.forName("standin.Backend", true, ClassLoader.getSystemClassLoader());
            return holder.getMethod(method, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("standin.Backend." + method + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the REST server (127.0.0.1:443) and the Socket.IO server (127.0.0.2:443) unless already running. */
    public static void ensureStarted() {
        call("ensureStarted", new Class<?>[0]);
    }

    /** The last one-time code the backend sent by SMS to this phone (digits are compared), or null. */
    public static String lastCode(String phone) {
        return (String) call("lastCode", new Class<?>[] {String.class}, phone);
    }

    /** Billing: false (the default) declines every charge, true accepts it. */
    public static void setPaid(boolean paid) {
        call("setPaid", new Class<?>[] {boolean.class}, paid);
    }

    /** Every answer to a path that ends so (null: none) is a server error, status 500. */
    public static void setFailing(String pathEnd) {
        call("setFailing", new Class<?>[] {String.class}, pathEnd);
    }

    /** The card of this phone's account (digits, with the country code) lapsed a day ago, or is blocked. */
    public static void setCard(String phone, boolean lapsed, boolean blocked) {
        call("setCard", new Class<?>[] {String.class, boolean.class, boolean.class}, phone, lapsed, blocked);
    }
}
