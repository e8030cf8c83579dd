/*
 * Static helpers that gather device facts: a per-install token kept in the DB preferences, the
 * platform's ANDROID_ID, the default time-zone id, and an MD5 hex digest.
 */
package tv.player.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The device data that StartupActivity sends to the server, and the hash the server checks it by.
 */
public final class DeviceInfo {

    // A random token, made on the first call and kept in the DB preferences for this install.
    public static synchronized String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DB", Context.MODE_PRIVATE);
        String token = prefs.getString("Token", "");
        // The method is synchronized, so two first calls cannot each create and store a different
        // token. apply writes in the background, but the new value is returned at once.
        if (token.equals("")) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("Token", token).apply();
        }
        return token;
    }

    // The device's user id, "" when there is none.
    public static String getUserId(Context context) {
        // Settings.Secure can return null here; callers always get a string.
        String userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return userId == null ? "" : userId;
    }

    public static String getTimeZone() {
        // An id such as "Europe/Berlin", read from the JVM default at call time.
        return TimeZone.getDefault().getID();
    }

    // The lowercase hex MD5 of the text's UTF-8 bytes.
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the 16 digest bytes as unsigned, and %032x pads with leading zeros. A
            // digest that starts with a zero byte therefore still gives 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this wraps a case that should not occur.
            throw new IllegalStateException(e);
        }
    }
}
