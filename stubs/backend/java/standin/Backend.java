// Stand-in for the app's backend (all its https hosts plus the Socket.IO server): holder, TLS and test hooks.
package standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.conscrypt.Conscrypt;

/**
 * Starts the REST server and the Socket.IO server (port 443 of the addresses the hosts file gives) once per class loader;
 * tests load this class through the system class loader, so once per JVM.
 */
public final class Backend {
    static final String PASSWORD = "changeit";
    private static Store store;
    private static Rest rest;
    private static Socket socket;
    private static volatile boolean paid;
    private static volatile String failing;

    private Backend() {}

    public static synchronized void ensureStarted() throws Exception {
        if (store != null) return;
        SSLContext ssl = sslContext();
        Store s;
        try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the class path");
            s = new Store(in);
        }
        // bound where the hosts file (-Djdk.net.hosts.file) points the app's hosts
        rest = Rest.start(InetAddress.getByName("development.cardservice.example").getHostAddress(), 443, ssl, s);
        socket = Socket.start(InetAddress.getByName("socket.service.example").getHostAddress(), 443, ssl, s);
        store = s;
        Runtime.getRuntime().addShutdownHook(new Thread(Backend::stop, "backend-stop"));
    }

    static synchronized void stop() {
        if (socket != null) socket.stop();
        if (rest != null) rest.stop();
        socket = null;
        rest = null;
    }

    /** Billing answer for every charge: declined unless a test set it to paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    static boolean isPaid() {
        return paid;
    }

    /** The last one-time code sent by SMS to this phone (any formatting; digits are compared), or null. */
    public static String lastCode(String phone) {
        Store s = store;
        if (s == null) return null;
        synchronized (s) {
            return s.lastCode(phone);
        }
    }

    /** Test hook: every answer to a path that ends so (null: none) is a server error, status 500. */
    public static void setFailing(String pathEnd) {
        failing = pathEnd;
    }

    static boolean fails(String path) {
        String end = failing;
        return end != null && path.endsWith(end);
    }

    /** Test hook: the card of this phone's account lapsed a day ago, or (blocked) is blocked. */
    public static void setCard(String phone, boolean lapsed, boolean blocked) {
        synchronized (store) {
            Store.User u = store.userByPhone(phone);
            if (lapsed) u.validTo = store.now() - Store.DAY;
            u.blocked = blocked;
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("backend.keystore");
        if (path == null) throw new IllegalStateException("-Dbackend.keystore is not set");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        // Conscrypt explicitly: Robolectric puts it first among the providers during test set-up.
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext ctx = SSLContext.getInstance("TLS", conscrypt != null ? conscrypt : Conscrypt.newProvider());
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
