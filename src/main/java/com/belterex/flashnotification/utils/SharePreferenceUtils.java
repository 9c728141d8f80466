/*
 * Process-wide singleton over the "data1" preferences file that holds the app's settings. It
 * stores flags for flash, call, SMS, normal, vibrate and silent modes and do-not-disturb. It also
 * stores on and off lengths, a repeat count, a battery value, DND start and stop times and a JSON
 * list of application entries. Every setter writes through one shared editor and commits
 * synchronously, so the value is on disk when the setter returns.
 */
package com.belterex.flashnotification.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belterex.flashnotification.datamodel.ApplicationInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharePreferenceUtils {
    /**
     * Built on the first getInstance call; the context passed then is stored, and contexts passed
     * later are ignored.
     */
    private static SharePreferenceUtils sharePreferenceUtils;
    private SharedPreferences sharedPreferences;
    /**
     * One editor shared by every setter; each commit writes all puts made through it.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    private SharePreferenceUtils(Context context) {
        this.context = context;
        // Uses the same file and mode as AutoStart, so both read the same flags.
        this.sharedPreferences = this.context.getSharedPreferences("data1", Context.MODE_MULTI_PROCESS);
        this.editor = sharedPreferences.edit();
    }

    public static SharePreferenceUtils getInstance(Context context) {
        if (sharePreferenceUtils == null) {
            sharePreferenceUtils = new SharePreferenceUtils(context);
        }

        return sharePreferenceUtils;
    }

    /**
     * Replaces any stored list with Gson's JSON of the whole list; an empty list is stored as
     * "[]".
     */
    public void saveAppList(ArrayList<ApplicationInfo> data) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        editor.putString("apps_list", json);
        editor.commit();
    }

    /**
     * Returns an empty list when nothing was saved. Otherwise it parses the stored JSON back; a
     * list saved as null was stored as "null" and comes back as null.
     */
    public ArrayList<ApplicationInfo> getAppList() {
        ArrayList<ApplicationInfo> list = new ArrayList<>();
        Type type = new TypeToken<ArrayList<ApplicationInfo>>() {

        }.getType();

        String json = sharedPreferences.getString("apps_list", null);
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, type);
        }

        return list;
    }

    /**
     * Direct access to any boolean key in the same file, including keys without a named getter.
     */
    public boolean getBoolean(String key, boolean isDefault) {
        return sharedPreferences.getBoolean(key, isDefault);
    }

    public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setFlashOnOff(boolean value) {
        editor.putBoolean("flash_alert", value);
        editor.commit();
    }

    public boolean isFlashOnOff() {
        return sharedPreferences.getBoolean("flash_alert", true);
    }

    public boolean isCall() {
        return sharedPreferences.getBoolean("call", true);
    }

    public void setCall(boolean isCall) {
        editor.putBoolean("call", isCall);
        editor.commit();
    }

    public boolean isSMS() {
        return sharedPreferences.getBoolean("sms", true);
    }

    public void setSMS(boolean isSMS) {
        editor.putBoolean("sms", isSMS);
        editor.commit();
    }

    /**
     * The stored key is spelled "nomal"; changing the spelling would leave values saved under it
     * unread.
     */
    public boolean isNormalMode() {
        return sharedPreferences.getBoolean("nomal", true);
    }

    public void setNormalMode(boolean isNormal) {
        editor.putBoolean("nomal", isNormal);
        editor.commit();
    }

    public boolean isVibrateMode() {
        return sharedPreferences.getBoolean("vibrate", true);
    }

    public void setVibrateMode(boolean isVibrate) {
        editor.putBoolean("vibrate", isVibrate);
        editor.commit();
    }

    public boolean isSilentMode() {
        return sharedPreferences.getBoolean("silent", true);
    }

    public void setSilentMode(boolean isSilent) {
        editor.putBoolean("silent", isSilent);
        editor.commit();
    }

    /**
     * On and off lengths default to 500 for both call and SMS.
     */
    public int getCallOnLength() {
        return sharedPreferences.getInt("call_on", 500);
    }

    public void setCallOnLength(int onLength) {
        editor.putInt("call_on", onLength);
        editor.commit();
    }

    public int getCallOffLength() {
        return sharedPreferences.getInt("call_off", 500);
    }

    public void setCallOffLength(int offLength) {
        editor.putInt("call_off", offLength);
        editor.commit();
    }

    public int getSMSOnLength() {
        return sharedPreferences.getInt("sms_on", 500);
    }

    public void setSMSOnLength(int onLength) {
        editor.putInt("sms_on", onLength);
        editor.commit();
    }

    public int getSMSOffLength() {
        return sharedPreferences.getInt("sms_off", 500);
    }

    public void setSMSOffLength(int offLength) {
        editor.putInt("sms_off", offLength);
        editor.commit();
    }

    /**
     * Defaults to 3 when never written.
     */
    public int getTimes() {
        return sharedPreferences.getInt("times", 3);
    }

    public void setTimes(int times) {
        editor.putInt("times", times);
        editor.commit();
    }

    /**
     * Defaults to 0 when never written.
     */
    public int getBattery() {
        return sharedPreferences.getInt("battery", 0);
    }

    public void setBattery(int battery) {
        editor.putInt("battery", battery);
        editor.commit();
    }

    /**
     * Defaults to off, unlike the other boolean flags here, which default to on.
     */
    public boolean isDNDOnOff() {
        return sharedPreferences.getBoolean("dnd", false);
    }

    public void setDNDOnOff(boolean value) {
        editor.putBoolean("dnd", value);
        editor.commit();
    }

    /**
     * Both DND times default to 0; if passed to AlarmFun.getCalendar, 0 maps to 00:00.
     */
    public int getDNDStartTime() {
        return sharedPreferences.getInt("dnd_start", 0);
    }

    public void setDNDStartTime(int time) {
        editor.putInt("dnd_start", time);
        editor.commit();
    }

    public int getDNDStopTime() {
        return sharedPreferences.getInt("dnd_stop", 0);
    }

    public void setDNDStopTime(int time) {
        editor.putInt("dnd_stop", time);
        editor.commit();
    }
}
