// Stand-in for the app's backend: its Socket.IO server (nearby iDeals), on netty-socketio.
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.ssl.SslHandler;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import standin.Store.Location;
import standin.Store.User;

/**
 * A connection carries ?token= from /api/socket_token.json. Event api_request {request: "get_nearby_deals", lat, long}
 * is answered with api_response; a bad token gets an "error" event {type: "UnauthorizedError", code: "invalid_token"}.
 */
final class Socket {
    private final SocketIOServer server;
    private final ScheduledExecutorService timer;

    /** netty-socketio would build its own SSLContext; this hands it ours (Conscrypt). */
    static final class Tls extends SocketIOChannelInitializer {
        private final SSLContext ssl;

        Tls(SSLContext ssl) {
            this.ssl = ssl;
        }

        @Override
        protected void addSslHandler(ChannelPipeline pipeline) {
            SSLEngine engine = ssl.createSSLEngine();
            engine.setUseClientMode(false);
            pipeline.addLast(SSL_HANDLER, new SslHandler(engine));
        }
    }

    private Socket(SocketIOServer server, ScheduledExecutorService timer) {
        this.server = server;
        this.timer = timer;
    }

    static Socket start(String ip, int port, SSLContext ssl, Store store) {
        Configuration config = new Configuration();
        config.setHostname(ip);
        config.setPort(port);
        config.setTransports(Transport.WEBSOCKET);
        config.setBossThreads(1);
        config.setWorkerThreads(2);
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        SocketIOServer server = new SocketIOServer(config);
        server.setPipelineFactory(new Tls(ssl));
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "backend-socket-timer");
            t.setDaemon(true);
            return t;
        });
        Socket socket = new Socket(server, timer);
        server.addConnectListener(client -> {
            synchronized (store) {
                if (store.userBySocketToken(token(client)) != null) return;
            }
            socket.reject(client);
        });
        server.addEventListener("api_request", Map.class, (client, data, ack) -> {
            Map<String, Object> reply;
            synchronized (store) {
                User u = store.userBySocketToken(token(client));
                if (u == null) {
                    socket.reject(client);
                    return;
                }
                reply = answer(store, u, data);
            }
            client.sendEvent("api_response", reply);
        });
        server.start();
        return socket;
    }

    void stop() {
        server.stop();
        timer.shutdownNow();
    }

    private static String token(SocketIOClient client) {
        return client.getHandshakeData().getSingleUrlParam("token");
    }

    private void reject(SocketIOClient client) {
        client.sendEvent("error", Rest.map("type", "UnauthorizedError", "code", "invalid_token",
                "message", "The socket token is not valid. Ask for a new one."));
        timer.schedule(client::disconnect, 200, TimeUnit.MILLISECONDS);
    }

    private static Map<String, Object> error(String message) {
        return Rest.map("status", "error", "user_error_msg", message);
    }

    static Map<String, Object> answer(Store store, User u, Map<?, ?> data) {
        if (!"get_nearby_deals".equals(String.valueOf(data.get("request")))) return error("Unknown request.");
        double lat, lng;
        try {
            lat = Double.parseDouble(String.valueOf(data.get("lat")).trim());
            lng = Double.parseDouble(String.valueOf(data.get("long")).trim());
        } catch (NumberFormatException e) {
            return error("Your location could not be read.");
        }
        if (!store.cardValid(u)) return error("Your ID card is not valid. Please renew it to see iDeals.");
        java.util.Set<Integer> favs = store.favoritesOf("user:" + u.id);
        List<Object[]> near = new ArrayList<>();
        for (Store.Ideal d : store.seed.ideals) {
            Location l = store.location(d.location_id);
            double miles = Store.miles(lat, lng, l.latitude, l.longitude);
            if (miles <= store.seed.ideals_miles) near.add(new Object[] {d, l, miles});
        }
        near.sort(Comparator.comparingDouble(x -> (double) x[2]));
        List<Map<String, Object>> deals = new ArrayList<>();
        for (Object[] x : near) {
            Store.Ideal d = (Store.Ideal) x[0];
            Location l = (Location) x[1];
            Store.Sponsor s = store.sponsor(l.sponsor_id);
            deals.add(Rest.map("deal_code", d.code, "deal_welcome_msg", d.welcome_msg, "deal_description", d.description,
                    "deal_disclaimer", d.disclaimer, "deal_expires", Store.iso(store.dealExpires(d)),
                    "sponsor_id", String.valueOf(s.id), "sponsor_name", s.name, "sponsor_website", s.website,
                    "sponsor_logo", Store.IMAGES + "sponsor-" + s.id + ".png",
                    "location_id", String.valueOf(l.id), "location_pin", l.id, "loc_street_address", l.street_address,
                    "loc_secondary_address", l.secondary_address, "loc_city", l.city, "loc_state", store.stateOf(l).key,
                    "loc_postal_code", l.postal_code, "loc_country", store.countryOf(l).name, "loc_phone", l.phone,
                    "loc_lat", String.valueOf(l.latitude), "loc_long", String.valueOf(l.longitude),
                    "distance", Store.round((double) x[2], 1), "favorite", favs.contains(l.id)));
        }
        return Rest.map("status", "success", "response", Rest.map("iDeals", deals));
    }
}
