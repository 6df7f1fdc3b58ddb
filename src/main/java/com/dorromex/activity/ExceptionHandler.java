/*
 * Keeps the default handler that was in place when it was constructed. It writes the stack trace
 * through ExceptionHelper, then passes the exception on to that earlier handler, so the usual
 * crash handling still runs.
 */
package com.dorromex.activity;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Writes the stack trace of an uncaught exception to the crash report file of ExceptionHelper. */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    /**
     * Read at construction: building this before installing it as the default keeps the earlier
     * handler, not this one.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public ExceptionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        ExceptionHelper.writeToSD(context, ExceptionHelper.getFileName(), trace.toString());
        // Null when no default handler was set; then only the report is written.
        if (previous != null)
            previous.uncaughtException(thread, ex);
    }
}
