/*
 * Static helpers shared by the screens: decoding server responses, building request headers, and
 * selecting a tab by index.
 */
package tv.player.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.material.tabs.TabLayout;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;

public class AppUtils {

    // The server's bodies are Base64 of UTF-8 JSON. "" and "error" pass through; a body that does
    // not decode gives "error".
    public static String decodeResponse(String body) {
        // "error" is HttpClient's failure result; passing it and "" through lets callers check one
        // set of values.
        if (body.equals("") || body.equals("error"))
            return body;
        try {
            // trim drops surrounding whitespace such as a trailing newline, which the basic Base64
            // decoder would reject.
            return new String(Base64.getDecoder().decode(body.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "error";
        }
    }

    // The headers that identify the device to the server.
    public static HashMap<String, String> buildHeaders(Context context, SharedPreferences prefs) {
        HashMap<String, String> headers = new HashMap<>();
        // The headers are always sent; an unset DeviceNo goes as "0".
        headers.put("DeviceNo", String.valueOf(prefs.getLong("DeviceNo", 0)));
        headers.put("DeviceHash", prefs.getString("DeviceHash", ""));
        return headers;
    }

    public static void selectTab(TabLayout tabLayout, int index) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        // An index with no tab is ignored.
        if (tab != null)
            tab.select();
    }
}
