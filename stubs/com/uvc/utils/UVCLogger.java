// Stand-in for the host framework's com.uvc.utils.UVCLogger: writes to standard error (the host is not available).
package com.uvc.utils;

public class UVCLogger {

    public static final int WARNING = 2;

    public static void log(String message) {
        System.err.println("[log] " + message);
    }

    public static void log(int level, String message) {
        System.err.println("[log " + (level == WARNING ? "warning" : Integer.toString(level)) + "] " + message);
    }

    // trace: also write the stack trace.
    public static void logException(Throwable thrown, String message, boolean trace) {
        System.err.println("[log error] " + (message != null ? message : String.valueOf(thrown)));
        if (trace && thrown != null)
            thrown.printStackTrace();
    }
}
