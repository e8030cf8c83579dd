/*
 * Runs at launch. It loads the stored device identity and server addresses, then, on a background
 * thread, refreshes cached schedule data, registers the device and stores the returned settings.
 * Back on the UI thread, checkForUpdate decides between three paths: launching another installed
 * package, showing an update dialog, or calling proceedOrShowError. proceedOrShowError opens
 * MainActivity only when a device number, a device hash and a media server address are all
 * present; otherwise it offers a retry that restarts this screen. The fields start with values
 * read from preferences and are overwritten by a successful server reply.
 */
package com.qualefen.mobiltvplus.info;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.qualefen.mobiltvplus.R;

import androidx.appcompat.app.AlertDialog;

import tv.player.core.util.AppUtils;
import tv.player.core.util.DeviceInfo;
import tv.player.core.util.HttpClient;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class StartupActivity extends Activity {

    public SharedPreferences prefs;

    /**
     * A single editor is used by both the background thread and the UI callback, and each batch of
     * puts is committed with apply.
     */
    public SharedPreferences.Editor prefsEditor;

    /**
     * Zero or less means no number has been assigned yet, and proceedOrShowError treats that as a
     * failure.
     */
    public long deviceNo;

    public String deviceHash;
    public boolean deviceStatus;

    /**
     * Empty until a stored or server-supplied value exists. An empty value keeps the user out of
     * MainActivity.
     */
    public String mediaServerUrl;
    public String reportServerUrl;

    /**
     * Shown only when an update is flagged. Confirming opens the stored update address with
     * ACTION_VIEW and closes this screen. If no address is stored, it falls back to the normal
     * start. Declining or cancelling closes this screen without going on.
     */
    public final void showUpdateDialog() {
        // Read once, before the dialog opens, so the click handler uses this value even if
        // preferences change later.
        String updateServer = prefs.getString("UpdateServer", "");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(prefs.getString("UpdateMessage", ""));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.main_Update), (dialogInterface, i) -> {

            if (updateServer != null &&
                    !updateServer.equals("")) {
                Intent updateIntent = new Intent(Intent.ACTION_VIEW);
                updateIntent.setData(Uri.parse(updateServer));
                startActivity(updateIntent);
                finish();
            } else {
                proceedOrShowError();
            }
        });
        builder.setNegativeButton(getString(R.string.main_NotNow), (dialogInterface, i) -> {
            finish();
        });
        builder.setOnCancelListener(dialogInterface -> {
            finish();
        });
        builder.show();
    }

    public final void proceedOrShowError() {
        // Any one missing value blocks startup. For example, deviceNo 42 with a hash but an empty
        // media server address still shows the error dialog.
        if (deviceNo <= 0 ||
                deviceHash.equals("") ||
                mediaServerUrl.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.servererror_Title);
            builder.setMessage(getText(R.string.servererror_Message));
            builder.setCancelable(true);
            builder.setPositiveButton(getText(R.string.servererror_TryAgain), (dialogInterface, i) -> {
                // Try again starts a fresh StartupActivity, which repeats the whole registration,
                // and closes this one.
                startActivity(new Intent(this, StartupActivity.class));
                finish();
            });
            builder.setNegativeButton(getText(R.string.servererror_Cancel), (dialogInterface, i) -> {
                finish();
            });
            builder.setOnCancelListener(dialogInterface -> {
                finish();
            });
            builder.show();
        } else {
            // Finishing here removes this screen from the back stack, so going back from
            // MainActivity does not return to it.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    public final void checkForUpdate() {
        // The server callback can arrive after the user has left. Stopping here avoids showing
        // dialogs on a closing activity.
        if (isFinishing())
            return;

        // With an update flagged and a package name stored, an installed package with a launch
        // intent is started in place of this app's main screen. A missing name or launch intent
        // shows the update dialog instead.
        if (prefs.getBoolean("UpdateStatus", false)) {
            String packageName = prefs.getString("UpdatePackageName", "");

            if (packageName != null &&
                    !packageName.equals("")) {
                Intent launchIntent =
                        getPackageManager().getLaunchIntentForPackage(packageName);

                if (launchIntent != null) {
                    // NEW_TASK starts the other package in a task of its own rather than on top of
                    // this one.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                    finish();
                } else {
                    showUpdateDialog();
                }
            } else {
                showUpdateDialog();
            }
        } else {
            proceedOrShowError();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("DB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The defaults cover a first run: number 0 and empty strings. These fail the checks in
        // proceedOrShowError unless the server supplies real values.
        deviceNo = prefs.getLong("DeviceNo", 0);
        deviceHash = prefs.getString("DeviceHash", "");
        deviceStatus = prefs.getBoolean("DeviceStatus", true);

        mediaServerUrl = prefs.getString("MediaServerUrl", "");
        reportServerUrl = prefs.getString("ReportServerUrl", "");

        Thread thread = new Thread(() -> {
            // The schedule is requested without headers. Besides the empty and "error" results, a
            // "pass" reply also leaves the stored ScheduleData unchanged.
            String scheduleData = new HttpClient().request("https://www." + getString(R.string.app_host) + "/epg/get.php",
                    null, null, null);

            if (!scheduleData.equals("") &&
                    !scheduleData.equals("error") && !scheduleData.equals("pass")) {
                prefsEditor.putString("ScheduleData", AppUtils.decodeResponse(scheduleData));
                prefsEditor.apply();
            }

            // Null build fields are replaced with empty strings, so every device entry in the JSON
            // is a string.
            String deviceManufacturer = Build.MANUFACTURER;
            if (deviceManufacturer == null)
                deviceManufacturer = "";

            String deviceModel = Build.MODEL;
            if (deviceModel == null)
                deviceModel = "";

            String osVersion = Build.VERSION.RELEASE;
            if (osVersion == null)
                osVersion = "";

            JSONObject deviceData = new JSONObject();
            try {
                deviceData.put("DeviceNo", deviceNo);
                deviceData.put("DeviceHash", deviceHash);
                deviceData.put("DeviceStatus", deviceStatus);
                deviceData.put("Token", DeviceInfo.getToken(this));
                deviceData.put("UserID", DeviceInfo.getUserId(this));
                deviceData.put("DeviceManufacturer", deviceManufacturer);
                deviceData.put("DeviceModel", deviceModel);
                deviceData.put("OsLanguage", Locale.getDefault().toString());
                deviceData.put("OsVersion", osVersion);
                // Seconds since the epoch, using integer division. For example, 1,234,567 ms
                // becomes 1,234.
                deviceData.put("Time", System.currentTimeMillis() / 1000);
                deviceData.put("TimeZone", DeviceInfo.getTimeZone());

                String appName;
                try {
                    PackageManager packageManager = getPackageManager();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);

                    appName = packageManager.getApplicationLabel(applicationInfo).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();

                    // A failed label lookup sends an empty app name instead of aborting
                    // registration.
                    appName = "";
                }

                deviceData.put("AppName", appName);
                deviceData.put("PackageName", getPackageName());
                deviceData.put("VersionCode", 1);
                deviceData.put("VersionName", "1.0");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The MD5 of the serialized data goes along with the data under the "hash" key.
            String hash = DeviceInfo.md5(deviceData.toString());

            HashMap<String, String> deviceMap = new HashMap<>();
            deviceMap.put("data", deviceData.toString());
            deviceMap.put("hash", hash);

            // Unlike the schedule request, this reply is decoded first and the empty or "error"
            // check is applied to the decoded text.
            String jsonData =
                    AppUtils.decodeResponse(new HttpClient().request("https://www." + getString(R.string.app_host) + "/init.php",
                            deviceMap, null, null));

            // Fields and preferences are updated on the UI thread, where the dialogs that read
            // them also run.
            runOnUiThread(() -> {
                if (!jsonData.equals("") &&
                        !jsonData.equals("error")) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);

                        // Every read below throws if its key is missing. Fields assigned before
                        // the failing key keep their new values, but nothing reaches preferences,
                        // because apply is never called.
                        deviceNo = jsonObject.getLong("deviceNo");
                        deviceHash = jsonObject.getString("deviceHash");
                        deviceStatus = jsonObject.getBoolean("deviceStatus");

                        prefsEditor.putLong("DeviceNo", deviceNo);
                        prefsEditor.putString("DeviceHash", deviceHash);
                        prefsEditor.putBoolean("DeviceStatus", deviceStatus);

                        prefsEditor.putString("UpdateMessage", jsonObject.getString("updateMessage"));
                        prefsEditor.putString("UpdatePackageName", jsonObject.getString("updatePackageName"));
                        prefsEditor.putString("UpdateServer", jsonObject.getString("updateServer"));
                        prefsEditor.putBoolean("UpdateStatus", jsonObject.getBoolean("updateStatus"));

                        prefsEditor.putInt("AdsPeriod", jsonObject.getInt("adsPeriod"));
                        prefsEditor.putInt("AdsTimeout", jsonObject.getInt("adsTimeout"));
                        prefsEditor.putBoolean("AdMobBannerAds", jsonObject.getBoolean("adMobBannerAds"));
                        prefsEditor.putBoolean("AdMobInterstitialAds", jsonObject.getBoolean("adMobInterstitialAds"));

                        mediaServerUrl = jsonObject.getString("mediaServerUrl");
                        reportServerUrl = jsonObject.getString("reportServerUrl");

                        prefsEditor.putString("MediaServerUrl", mediaServerUrl);
                        prefsEditor.putString("ReportServerUrl", reportServerUrl);
                        // One apply commits all server-supplied settings together, before
                        // checkForUpdate reads UpdateStatus from the same preferences.
                        prefsEditor.apply();

                        checkForUpdate();
                        return;
                    } catch (Exception e) {
                    }
                }

                // Reached on an empty or error reply or on a parse failure, so startup goes on
                // with whatever values the fields hold.
                checkForUpdate();
            });
        });
        thread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
