/*
 * Holds the one current activity in a static field that FrameworkActivity sets in onCreate;
 * getActivity returns null before that, and getDisplayMetrics needs it set. The property getters
 * read a backend's settings map. Booleans match true or false in any case, numbers are trimmed and
 * parsed, and strings are returned as given.
 */
package com.hg.framework;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.HashMap;

/**
 * Static access to the running activity, logging and the settings maps that the native game hands
 * to each backend. A value that is absent or does not parse gives the caller's default.
 */
public class FrameworkWrapper
{
    private static final String LOG_TAG = "Framework";

    private static Activity activity;

    public static void setActivity(Activity currentActivity)
    {
        activity = currentActivity;
    }

    public static Activity getActivity()
    {
        return activity;
    }

    public static DisplayMetrics getDisplayMetrics()
    {
        return activity.getResources().getDisplayMetrics();
    }

    public static int getSDKVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    public static String getThreadInfo()
    {
        Thread thread = Thread.currentThread();
        return thread.getName() + " (" + thread.getId() + ")";
    }

    public static void logDebug(String message)
    {
        Log.d(LOG_TAG, message);
    }

    public static void logInfo(String message)
    {
        Log.i(LOG_TAG, message);
    }

    public static void logError(String message)
    {
        Log.e(LOG_TAG, message);
    }

    public static boolean getBooleanProperty(String key, HashMap<String, String> settings, boolean defaultValue)
    {
        String value = settings.get(key);
        // equalsIgnoreCase is false for null, so a missing key gives the default, as does any
        // other word such as yes.
        if ("true".equalsIgnoreCase(value))
        {
            return true;
        }
        if ("false".equalsIgnoreCase(value))
        {
            return false;
        }
        return defaultValue;
    }

    public static int getIntegerProperty(String key, HashMap<String, String> settings, int defaultValue)
    {
        try
        {
            // A missing key makes trim throw NullPointerException, and bad text throws
            // NumberFormatException; both are RuntimeExceptions, so both give the default. For
            // example " 42 " gives 42, while "4.5" gives the default.
            return Integer.parseInt(settings.get(key).trim());
        }
        catch (RuntimeException e)
        {
            return defaultValue;
        }
    }

    public static float getFloatProperty(String key, HashMap<String, String> settings, float defaultValue)
    {
        try
        {
            // Takes the same path as integers: "1.5" gives 1.5f, while a missing key or text such
            // as "abc" gives the default.
            return Float.parseFloat(settings.get(key).trim());
        }
        catch (RuntimeException e)
        {
            return defaultValue;
        }
    }

    public static String getStringProperty(String key, HashMap<String, String> settings, String defaultValue)
    {
        String value = settings.get(key);
        return value != null ? value : defaultValue;
    }
}
