/*
 * Stand-in for the app's server (init.php, epg/get.php, the media list) on the JDK's HttpsServer,
 * serving stubs/channels.json as Base64 of UTF-8 JSON. Its key is the JVM's javax.net.ssl.keyStore.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves a fixed channel list over HTTPS on a loopback port the system picks, using the JVM's
 * default SSL context, and answers every request with status 200 and either "error" or Base64 of
 * UTF-8 JSON. A request to /init.php whose form field data matches its MD5 hash gets back the
 * device number and hash it sent if they were issued before, else a new pair recorded in devices,
 * so a client must call it first. /media.php and /epg/get.php with a query answer only when the
 * DeviceNo and DeviceHash headers match a recorded pair; /epg/get.php without a query needs
 * neither.
 */
public class EpgServer {
    public final HttpsServer server;
    public final JSONArray channels;
    // The device numbers issued, with their hashes.
    public final Map<Long, String> devices = new HashMap<>();
    // Update settings a test may set; by default no update.
    public boolean updateStatus;
    public String updateMessage = "", updatePackageName = "", updateServer = "";

    public EpgServer() throws Exception {
        channels = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/channels.json")), StandardCharsets.UTF_8));
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::handle);
        server.start();
    }

    void handle(HttpExchange exchange) throws IOException {
        String answer = "error";
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            String no = exchange.getRequestHeaders().getFirst("DeviceNo");
            boolean known = no != null && exchange.getRequestHeaders().getFirst("DeviceHash").equals(devices.get(Long.parseLong(no)));
            if (path.equals("/init.php"))
                answer = init(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                        "https://" + exchange.getRequestHeaders().getFirst("Host"));
            else if (path.equals("/epg/get.php") && query == null)
                answer = encode(channels(null));
            else if (known && path.equals("/epg/get.php"))
                answer = encode(channels(query.replace("mediaNo=", "")).getJSONObject(0));
            else if (known && path.equals("/media.php"))
                answer = encode(channels(""));
        } catch (Exception e) {
            answer = "error";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    synchronized String init(String form, String host) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&"))
            fields.put(URLDecoder.decode(pair.split("=")[0], "UTF-8"), URLDecoder.decode(pair.split("=", 2)[1], "UTF-8"));
        String data = fields.get("data");
        if (!md5(data).equals(fields.get("hash")))
            return "error";
        JSONObject device = new JSONObject(data);
        long deviceNo = device.optLong("DeviceNo");
        String deviceHash = device.optString("DeviceHash");
        if (!deviceHash.equals(devices.get(deviceNo))) {
            deviceNo = devices.size() + 1;
            deviceHash = md5(UUID.randomUUID().toString());
            devices.put(deviceNo, deviceHash);
        }
        return encode(new JSONObject().put("deviceNo", deviceNo).put("deviceHash", deviceHash).put("deviceStatus", true)
                .put("updateStatus", updateStatus).put("updateMessage", updateMessage)
                .put("updatePackageName", updatePackageName).put("updateServer", updateServer)
                .put("adsPeriod", 0).put("adsTimeout", 0).put("adMobBannerAds", false).put("adMobInterstitialAds", false)
                .put("mediaServerUrl", host + "/media.php").put("reportServerUrl", host + "/report.php"));
    }

    /**
     * mediaNo null: every channel with the programme on air now; "": every channel's id and name;
     * else that channel with its three days' schedule (none when unknown).
     */
    JSONArray channels(String mediaNo) throws Exception {
        String now = LocalTime.now().toString();
        JSONArray list = new JSONArray();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            JSONArray programs = channel.getJSONArray("programs");
            int onAir = 0;
            while (onAir + 1 < programs.length() && programs.getJSONObject(onAir + 1).getString("start").compareTo(now) <= 0)
                onAir++;
            String start = programs.getJSONObject(onAir).getString("start");
            String end = onAir + 1 < programs.length() ? programs.getJSONObject(onAir + 1).getString("start") : "24:00";
            JSONObject item = new JSONObject(channel, new String[]{"id", "name", "logo"}).put("now", new JSONObject()
                    .put("name", programs.getJSONObject(onAir).getString("name")).put("start", start).put("end", end)
                    .put("duration", String.valueOf(minutes(end) - minutes(start))));
            JSONArray days = new JSONArray();
            for (String day : new String[]{"{yesterday}", "{today}", "{tomorrow}"}) {
                JSONArray dayPrograms = new JSONArray();
                for (int p = 0; p < programs.length(); p++)
                    dayPrograms.put(new JSONObject(programs.getJSONObject(p), new String[]{"start", "name"})
                            .put("active", day.equals("{today}") && p == onAir));
                days.put(new JSONObject().put("name", day).put("active", day.equals("{today}")).put("program", dayPrograms));
            }
            if (mediaNo == null)
                list.put(item);
            else if (mediaNo.equals(""))
                list.put(new JSONObject(channel, new String[]{"id", "name"}));
            else if (mediaNo.equals(channel.getString("id")))
                list.put(new JSONObject().put("schedule", days));
        }
        return list;
    }

    static int minutes(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    static String encode(Object json) {
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
