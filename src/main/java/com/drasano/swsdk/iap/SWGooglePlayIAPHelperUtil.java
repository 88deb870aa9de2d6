package com.drasano.swsdk.iap;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * Logging and JSON helpers shared by the helper's classes.
 */
public class SWGooglePlayIAPHelperUtil {
    public enum LogLevel {
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }

    private static boolean isDebug = false;

    public static void setIsDebug(boolean isDebug) {
        SWGooglePlayIAPHelperUtil.isDebug = isDebug;
    }

    /**
     * The helper's own log: DEBUG lines only while debugging, the other levels always.
     */
    public static void callSwsdkLog(String message, LogLevel logLevel) {
        if (isDebug || logLevel != LogLevel.DEBUG) {
            log(message, logLevel);
        }
    }

    /**
     * Logs only while debugging, at any level.
     */
    public static void debugLog(String message, LogLevel logLevel) {
        if (isDebug) {
            log(message, logLevel);
        }
    }

    private static void log(String message, LogLevel logLevel) {
        switch (logLevel) {
            case DEBUG:
                Log.d(SWGooglePlayIAPHelper.TAG, message);
                break;
            case INFO:
                Log.i(SWGooglePlayIAPHelper.TAG, message);
                break;
            case WARNING:
                Log.w(SWGooglePlayIAPHelper.TAG, message);
                break;
            default:
                Log.e(SWGooglePlayIAPHelper.TAG, message);
                break;
        }
    }

    /**
     * Joins JSON texts into one JSON array text; an empty list gives "[]".
     */
    public static String listToJsonString(List<String> jsonList) {
        return "[" + TextUtils.join(",", jsonList) + "]";
    }
}
