/*
 * Builds a plain-text crash report and stores it as a .cre file in a report subdirectory of the
 * given temporary directory. getReportText assembles a header with the crash flag and build
 * version, the device block from getDeviceInfo, the throwable's message and stack trace, and the
 * Dbg history. writeToFile then stores whatever text it is given under a timestamped name.
 * getDeviceInfo is static, so other senders reuse the same device block.
 */
package info.talmetor.rebus.core.exception;

import android.os.Build;
import android.util.Log;

import info.talmetor.rebus.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class to handle Throwable and save to a file.
 *
 * */

public class ReportSaver {

    private static final String TAG = ReportSaver.class.getName();

    /**
     * Appended to the temporary directory's absolute path; ReportSender builds the same path to
     * find reports, so both must stay in step.
     */
    public static final String REPORT_DIRECTORY = "/report";
    /**
     * ReportSender only picks up files whose lowercased name ends with this extension.
     */
    public static final String CRASH_REPORT_EXTENSION = ".cre";

    private File tmpFilesDir = null;
    private Throwable throwable = null;
    private boolean isCrashed = true;


    public ReportSaver(File tmpFilesDir, Throwable throwable, boolean isCrashed) {
        this.tmpFilesDir = tmpFilesDir;
        this.throwable = throwable;
        this.isCrashed = isCrashed;
    }


    public void writeToFile(String reportText)
    {

        // Names have one-second resolution, as ERROR_yy.MM.dd_HH.mm.ss.cre; a second report in the
        // same second fails createNewFile below and is not stored.
        SimpleDateFormat sdfMs = new SimpleDateFormat("yy.MM.dd_HH.mm.ss", Locale.US);
        Date now = new Date();
        String date = sdfMs.format(now);
        String fileName = "ERROR_" + date + CRASH_REPORT_EXTENSION;

        File dir = new File(tmpFilesDir.getAbsolutePath() + REPORT_DIRECTORY);

        try {

            // A missing directory that cannot be created ends the write silently, with no report
            // stored.
            if (dir.exists() == false)
            {
                if (dir.mkdirs() == false)
                {
                    return;
                }
            }

            File file = new File(dir.getAbsolutePath() + "/" + fileName);


            // createNewFile returns false when a file of that name already exists, so an existing
            // report is never overwritten.
            if (file.createNewFile()) {
                FileOutputStream fOut = new FileOutputStream(file);
                OutputStreamWriter oWriter = new OutputStreamWriter(fOut);
                // With no charset given, the writer uses the platform default charset.
                oWriter.append(reportText).close();
                fOut.close();
            }

        }
        catch (IOException e)
        {
            // Just return in case of error
        }
    }


    /**
     * Needs a non-null throwable, since getMessage is called on it; ExceptionWrapper only builds a
     * saver when it has one.
     */
    public String getReportText() {

        SimpleDateFormat sdfMs = new SimpleDateFormat("yy.MM.dd_HH.mm.ss", Locale.US);
        Date now = new Date();
        String date = sdfMs.format(now);
        StringBuilder builder = new StringBuilder();

        builder.append("com.example.rebus").append("\n");
        builder.append(date).append(" crashed = ").append(isCrashed).append(" version_name: ").append(BuildConfig.VERSION_NAME).append(" version_code: ").append(BuildConfig.VERSION_CODE).append("\n");
        builder.append(ReportSaver.getDeviceInfo());

        String message = throwable.getMessage();
        // A null message skips the MESSAGE section entirely instead of printing null.
        if (message != null)
        {
            builder.append(" --- MESSAGE ---").append("\n");
            builder.append(message).append("\n");
        }

        builder.append(" --- STACK TRACE ---").append("\n");
        builder.append(Log.getStackTraceString(throwable)).append("\n");
        builder.append(" --- DEBUG HISTORY ---").append("\n");
        // Pops every Dbg record, newest first, which empties the history, so a later report holds
        // none of these records.
        builder.append(Dbg.getDebugHistory());

        return builder.toString();
    }


    public static String getDeviceInfo() {

        StringBuilder builder = new StringBuilder();
        builder.append(" --- DEVICE INFO ---").append("\n");
        // System.getProperty may return null here, which StringBuilder appends as the text null.
        String osVersion = System.getProperty("os.version");
        builder.append("os.version : ").append(osVersion).append("\n");
        builder.append("version.release : ").append(Build.VERSION.RELEASE).append("\n");
        builder.append("device : ").append(Build.DEVICE).append("\n");
        builder.append("model : ").append(Build.MODEL).append("\n");
        builder.append("prouct : ").append(Build.PRODUCT).append("\n");
        builder.append("brand : ").append(Build.BRAND).append("\n");
        builder.append("display : ").append(Build.DISPLAY).append("\n");
        builder.append("hardware : ").append(Build.HARDWARE).append("\n");
        builder.append("manufacturer : ").append(Build.MANUFACTURER).append("\n");
        builder.append("bootloader : ").append(Build.BOOTLOADER).append("\n");

        return builder.toString();
    }

}
