/*
 * Static getters and setters over one multi-process preferences file obtained from the application
 * singleton, plus a separate file for the reader background. Several keys are prefixed with the
 * current user id or user name, so the same call reaches a different entry once the login state or
 * the user changes. The user id and the cookie are also read from different keys depending on
 * isLoggedIn, and both are stored encoded through FileUtils. Writes use either commit, which is
 * synchronous and blocks the caller, or apply, which queues the disk write.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvolin.mprepubreader.application.MPREpubReader;

import app.audio.FileUtils;

public final class AppPrefs {

    /**
     * AppPrefs has no instance fields, so every value lives in the preferences file and none is
     * held here.
     */
    private static AppPrefs instance;

    public static void setSysEnv(int sysEnv) {
        // apply updates the in-memory map at once, so AppEnvironment.initServerEnvironment in the
        // same process sees the new value even before the disk write finishes.
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("sysenv", sysEnv);
        editor.apply();
    }

    public static void setLoginType(String loginType) {
        getEditor().putString("loginType", loginType).commit();
    }

    public static void setLoggedIn(Boolean isLogin) {
        getEditor().putBoolean("isLogin", isLogin).commit();
    }

    public static void setUserName(String userName) {
        getEditor().putString("userName", userName).commit();
    }

    public static void setLogoUrl(String logoUrl) {
        // The key is built from the current user name; user "reader1" gives "reader1_logo_url".
        // setUserName must therefore run first, and getLogoUrl reads back the same key only while
        // the name is unchanged.
        getEditor().putString(AppPrefs.getUserName() + "_logo_url", logoUrl).commit();
    }

    public static void setWifiDownloadOnly(boolean onlyWifiDown) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("isWiFiDownBook",onlyWifiDown);
        editor.apply();
    }

    public static String getAutoNightModeTime(){
        // When nothing is stored, this fixed range string is returned.
        return getPrefs().getString("AutoChangeNightModeTime", "23:00--07:00");
    }

    public static void setAutoNightModeEveryDay(boolean flag){
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("AutoChangeNightModeEveryDay", flag);
        editor.commit();
    }

    public static boolean isAutoNightMode(){
        return getPrefs().getBoolean("AutoChangetoNightMode", true);
    }

    public static void setLongForUser(String key, long time) {
        // The user id and the key are joined with no separator: id "42" with key "lastSync" gives
        // "42lastSync". The getter returns 0 when the entry is absent.
        getEditor().putLong(AppPrefs.getUserId()+key, time).commit();
    }

    public static long getLongForUser(String key) {
        return getPrefs().getLong(AppPrefs.getUserId()+key, 0);
    }

    public static void setSearchString(String query, String gid) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // The stored key is the query text followed by "searchstring", and gid is the value.
        editor.putString(query + "searchstring", gid);
        editor.apply();
    }

    public static String getSearchString(String query) {
        return getPrefs().getString(query + "searchstring", "");
    }

    public static String getLoginType() {
        // Returns "0" when no login type has been stored.
        return getPrefs().getString("loginType", "0");
    }

    public static Boolean isLoggedIn() {
        return getPrefs().getBoolean("isLogin", false);
    }

    public static String getJid() {
        return getPrefs().getString("jid", "");
    }

    public static void setCookie(String cookie) {
        try {
            // The cookie is stored encoded. If encoding throws, the stack trace is printed and
            // nothing is written.
            String s = FileUtils.encode(cookie);
            getEditor().putString("cookie", s).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCookie() {
        // Logged-in users read "cookie", and everyone else reads "vistor_cookie". Both values pass
        // through FileUtils.decode.
        if(AppPrefs.isLoggedIn()){
            return FileUtils.decode(getPrefs().getString("cookie", ""));
        }else{
            return FileUtils.decode(getPrefs().getString("vistor_cookie", ""));
        }
    }

    public static String getUserId() {
        if(AppPrefs.isLoggedIn()){
            return FileUtils.decode(getPrefs().getString("useid", ""));
        }else{
            return FileUtils.decode(getPrefs().getString("vistor_useid", ""));
        }
    }

    public static String getNickname() {
        return getPrefs().getString("nickname", "");
    }

    public static String getUserName() {
        return getPrefs().getString("userName", "");
    }

    public static String getLogoUrl() {
        return getPrefs().getString(AppPrefs.getUserName() + "_logo_url", "");
    }

    public static SharedPreferences getPrefs() {
        // Fetched again on every call. The platform caches one instance per file name, and
        // MODE_MULTI_PROCESS lets it reload the file after another process changes it.
        return MPREpubReader.getInstance().getSharedPreferences("killer.pref", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Each call returns a new Editor. A put and its commit must be chained on the same editor,
     * because edits made on an editor from a separate getEditor call are never committed.
     */
    public static SharedPreferences.Editor getEditor() { return getPrefs().edit(); }

    public static AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    /**
     * Behaves the same as getInstance and shares the same field.
     */
    public static AppPrefs getSingleton() {
        if (instance == null)
            instance = new AppPrefs();
        return instance;
    }

    public static boolean isOtherNoteVisible() {
        // These user-scoped flags default to true. With user id "42", this key is
        // "42_note_visible_other".
        return getPrefs().getBoolean(AppPrefs.getUserId().concat("_note_visible_other"), true);
    }


    public static boolean isNoteVisible() {
        return getPrefs().getBoolean(AppPrefs.getUserId().concat("_note_visible"), true);
    }


    public static boolean isMediaNetEnabled() {
        return getPrefs().getBoolean(AppPrefs.getUserId().concat("_media_net"), true);
    }

    public static void setMediaNetEnabled(boolean isEnabled) {
        getEditor().putBoolean(AppPrefs.getUserId().concat("_media_net"), isEnabled).commit();
    }

    public static void setBluetoothVersion(String deviceName, String isliversion) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // One entry is kept per device name.
        editor.putString("bluetoothisli_version_" + deviceName, isliversion);
        editor.commit();
    }

    public static void setVisitorLoggedIn(Boolean isLogin) {
        // This writes "vistor_isLogin", which is separate from the "isLogin" entry that isLoggedIn
        // reads.
        getEditor().putBoolean("vistor_isLogin", isLogin).commit();
    }

    public static void setNewSystemMsg(boolean hasNewSystemMsg){
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("newSystemMsg", hasNewSystemMsg);
        editor.apply();
    }

    public static boolean hasNewSystemMsg(){
        return  getPrefs().getBoolean("newSystemMsg", false);
    }

    public static void setNewPrivateMsg(boolean hasNewPrivateMsg){
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("newPrivateMsg", hasNewPrivateMsg);
        editor.apply();
    }

    public static boolean hasNewPrivateMsg(){
        return  getPrefs().getBoolean("newPrivateMsg", false);
    }

    public static void setNewStateMsg(boolean hasNewStateMsg){
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("newStateMsg", hasNewStateMsg);
        editor.apply();
    }

    public static boolean hasNewStateMsg(){
        return  getPrefs().getBoolean("newStateMsg", false);
    }

    public static void setPdfScrollOrientation(int scrollOrientation) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putInt("pdfScrollOrientation", scrollOrientation);
        edit.commit();
    }

    public static int getReaderBackground() {
        int defaultBackground = 0;
        // Uses the separate "epubreader_setting" file, and the background defaults to 0 when
        // unset.
        SharedPreferences preferences = MPREpubReader.getInstance().getSharedPreferences("epubreader_setting", Context.MODE_MULTI_PROCESS);
        if (preferences != null) {
            defaultBackground = preferences.getInt("background", 0);
        }
        return defaultBackground;
    }

    public static void setReaderBackground(int i) {
        SharedPreferences preferences = MPREpubReader.getInstance().getSharedPreferences("epubreader_setting", Context.MODE_MULTI_PROCESS);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("background", i);
            edit.commit();
        }
    }
}
