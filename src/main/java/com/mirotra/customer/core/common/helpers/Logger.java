/*
 * Thin wrappers over android.util.Log. Messages pass through String.valueOf, so null is logged as
 * "null". Methods without a tag use "Pos", e takes its tag from a class's simple name, and debug,
 * logError and logException only forward to d and error.
 */
package com.mirotra.customer.core.common.helpers;

import android.util.Log;

/**
 * Static log helpers. Messages without a tag go under the app tag "Pos".
 */
public final class Logger {
    private static final String TAG = "Pos";

    private Logger() {
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void trace(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    /**
     * The tag is the class's simple name, so an anonymous class gives an empty tag.
     */
    public static void e(Class<?> source, String message) {
        Log.e(source.getSimpleName(), String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Passing the throwable as the third argument also logs its stack trace.
     */
    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void logError(Throwable throwable) {
        error(throwable);
    }

    public static void logException(Throwable throwable) {
        error(throwable);
    }
}
