/*
 * Provides crash reporting support: one call installs an ExceptionHandler as the thread-wide
 * default handler, and static helpers give a per-day report name and write text into a "Leaf"
 * folder on external storage. Each write first deletes every file in that folder whose name is not
 * today's report name, so at most the current day's report survives between writes.
 */
package com.dorromex.activity;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExceptionHelper {
    static String TAG = "ExceptionHelper";
    Context mContext = null;
    /**
     * Static and reassigned on every writeToSD call, so all callers share the last folder
     * computed.
     */
    static File fileDir;

    public ExceptionHelper(Context context) {
        mContext = context;

    }

    public void startCrashReportTracker() {

        // Replaces the process-wide default handler; the handler from the latest call is the one
        // in effect.
        Thread.setDefaultUncaughtExceptionHandler(
                new ExceptionHandler(mContext));
    }

    public static String getFileName() {

        // Locale.US keeps the eight date digits ASCII whatever the device language, so the same
        // day always yields the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String currentDateandTime = sdf.format(new Date());

        return "QAT_Crash_Report" + currentDateandTime + ".txt";

    }

    public static Boolean writeToSD(Context context, String filename, String s) {
        Boolean write_successful = false;
        File file;
        FileWriter filewriter;
        BufferedWriter out;
        try {
            File root = Environment.getExternalStorageDirectory();
            fileDir = new File(root.getPath() + "/Leaf");

            // Clear out reports from earlier days
            if (fileDir.exists() && fileDir.isDirectory()) {
                for (String child : fileDir.list()) {
                    // Any file, including one named by the caller, is deleted unless it exactly
                    // matches today's report name.
                    if (!child.equals(getFileName())) {
                        new File(fileDir, child).delete();
                    }
                }
            }

            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            File NewFile = new File(root.getPath() + "/Leaf/" + getFileName());

            // When today's report is absent, the text overwrites the file named by the caller;
            // once today's report exists, text is appended to it instead.
            if (!NewFile.exists()) {

                file = new File(fileDir, filename);
                filewriter = new FileWriter(file);
                out = new BufferedWriter(filewriter);
                out.write(s);
                out.close();

            } else {

                filewriter = new FileWriter(NewFile, true);
                out = new BufferedWriter(filewriter);
                out.write(s);
                out.close();

            }
            // True only when the writer closed without throwing; any failure is logged and false
            // is returned.
            write_successful = true;


        } catch (IOException e) {
            Log.e("ERROR:---", "Could not write file to SDCard" + e.getMessage());
        } catch (Exception e) {
            Log.e("ERROR:---", "Could not write file to SDCard" + e.getMessage());
        }
        return write_successful;

    }
}
