/*
 * Wraps a private SharedPreferences file named after this class, storing login credentials and a
 * debug flag; every setter writes through one editor and commits synchronously.
 */
package com.valrovel.camclientes.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {

    private final static String APP_SHARED_PREFS = SPHelper.class.getSimpleName();
    private final static String KEY_USER_USER = "user";
    private final static String KEY_USER_PASS = "user_pass";
    private final static String KEY_DEBUG = "debugging";
    private final static String KEY_PREFS_LOGGED = "logged";

    private SharedPreferences _sharedPrefs;
    private SharedPreferences.Editor _prefsEditor;

    public SPHelper(Context context) {
        this._sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        // A single editor is created once and reused by every setter, each of which calls commit
        // so the value is written before returning.
        this._prefsEditor = _sharedPrefs.edit();
    }

    public boolean isDebug() {
        // Returns false if the key was never written.
        return _sharedPrefs.getBoolean(KEY_DEBUG, false);
    }

    public void setDebug(boolean isDebug) {
        _prefsEditor.putBoolean(KEY_DEBUG, isDebug);
        _prefsEditor.commit();
    }

    public boolean getIsLogged() {
        // True only when both stored values exist and are non-empty; missing keys come back null,
        // so the null checks run before equals.
        return getUser() != null && getUserPass() != null && !getUser().equals("") && !getUserPass().equals("");
    }


    public String getUser() {
        return _sharedPrefs.getString(KEY_USER_USER, null);
    }

    public void saveUser(String userUser) {
        _prefsEditor.putString(KEY_USER_USER, userUser);
        _prefsEditor.commit();
    }

    public String getUserPass() {
        return _sharedPrefs.getString(KEY_USER_PASS, null);
    }

    public void saveUserPass(String userPass) {
        _prefsEditor.putString(KEY_USER_PASS, userPass);
        _prefsEditor.commit();
    }

}
