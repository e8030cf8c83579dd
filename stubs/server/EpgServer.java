/*
 * Stand-in for the app's HTTP server (init.php, epg/get.php and the media list): a small working
 * replacement on the JDK's HttpServer, serving the channel data in stubs/channels.json. Its bodies
 * are Base64 of UTF-8 JSON, as the app expects.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class EpgServer {
    public final HttpServer server;
    public final JSONArray channels;
    // The device numbers issued, with their hashes.
    public final Map<Long, String> devices = new HashMap<>();
    // Update settings a test may set; by default no update.
    public boolean updateStatus;
    public String updateMessage = "", updatePackageName = "", updateServer = "";

    public EpgServer() throws Exception {
        channels = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/channels.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.equals("/init.php"))
                answer = init(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), host);
            else if (path.equals("/epg/get.php") && query == null)
                answer = encode(nowOnAir());
            else if (!knownDevice(exchange))
                answer = "error";
            else if (path.equals("/epg/get.php") && query.startsWith("mediaNo="))
                answer = guide(query.substring(8));
            else if (path.equals("/media.php"))
                answer = encode(mediaList());
            else
                answer = "error";
        } catch (Exception e) {
            answer = "error";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    boolean knownDevice(HttpExchange exchange) {
        String no = exchange.getRequestHeaders().getFirst("DeviceNo");
        String hash = exchange.getRequestHeaders().getFirst("DeviceHash");
        return no != null && hash != null && hash.equals(devices.get(Long.parseLong(no)));
    }

    synchronized String init(String form, String host) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        String data = fields.getOrDefault("data", "");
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

    JSONArray mediaList() throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < channels.length(); i++)
            list.put(new JSONObject().put("id", channels.getJSONObject(i).getString("id")).put("name", channels.getJSONObject(i).getString("name")));
        return list;
    }

    // The index of the programme on air now: the last one started.
    static int onAir(JSONArray programs) throws Exception {
        String now = LocalTime.now().toString().substring(0, 5);
        int index = 0;
        for (int i = 0; i < programs.length(); i++)
            if (programs.getJSONObject(i).getString("start").compareTo(now) <= 0)
                index = i;
        return index;
    }

    JSONArray nowOnAir() throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            JSONArray programs = channel.getJSONArray("programs");
            int index = onAir(programs);
            String start = programs.getJSONObject(index).getString("start");
            String end = index + 1 < programs.length() ? programs.getJSONObject(index + 1).getString("start") : "24:00";
            int minutes = minutes(end) - minutes(start);
            list.put(new JSONObject().put("id", channel.getString("id")).put("name", channel.getString("name")).put("logo", channel.getString("logo"))
                    .put("now", new JSONObject().put("name", programs.getJSONObject(index).getString("name"))
                            .put("start", start).put("end", end).put("duration", String.valueOf(minutes))));
        }
        return list;
    }

    String guide(String mediaNo) throws Exception {
        for (int i = 0; i < channels.length(); i++) {
            if (!channels.getJSONObject(i).getString("id").equals(mediaNo))
                continue;
            JSONArray programs = channels.getJSONObject(i).getJSONArray("programs");
            int index = onAir(programs);
            JSONArray days = new JSONArray();
            for (String day : new String[]{"{yesterday}", "{today}", "{tomorrow}"}) {
                boolean today = day.equals("{today}");
                JSONArray dayPrograms = new JSONArray();
                for (int p = 0; p < programs.length(); p++)
                    dayPrograms.put(new JSONObject(programs.getJSONObject(p).toString()).put("active", today && p == index));
                days.put(new JSONObject().put("name", day).put("active", today).put("program", dayPrograms));
            }
            return encode(new JSONObject().put("schedule", days));
        }
        return "error";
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
