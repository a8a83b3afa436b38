/*
 * Uploads every saved .cre report as a form post on an AsyncTask background thread and deletes
 * each report the server accepts. doInBackground lists the report directory, posts each file's
 * text, then, if it was given an ExceptionHandler, calls setReportSended so the crashing thread
 * stops waiting. Files that fail to send stay on disk and are tried again the next time a sender
 * runs.
 */
package info.talmetor.rebus.core.exception;

import android.os.AsyncTask;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

/**
 * Class to send .cre reports to google forms.
 ***********************************************************************************************************************************/


public class ReportSender extends AsyncTask<Void, Void, Void> {


    public static final String REPORT_URL = "https://docs.google.com/forms/d/e/REPORT_FORM_ID/formResponse";
    public static final String REPORT_PARAM = "entry_893208307";
    /** Setting (a Java system property) that points the reports at another server than REPORT_URL. */
    public static final String REPORT_URL_PROPERTY = "info.talmetor.rebus.reportUrl";

    /**
     * Bodies are URL-encoded form fields in UTF-8, matching the encoding used in sendReport.
     */
    private static final MediaType CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");


    private final File tmpFilesDir;
    private Thread.UncaughtExceptionHandler exceptionHandler = null;


    public ReportSender(File tmpFilesDir, Thread.UncaughtExceptionHandler exceptionHandler) {
        super();
        this.tmpFilesDir = tmpFilesDir;
        this.exceptionHandler = exceptionHandler;
    }


    @Override
    protected Void doInBackground(Void... arg0) {

        File[] files = getReportFiles();
        if (files != null)
        {
            sendFiles(files);
        }
        // The completion signal is sent whether or not any file was found or sent, so the waiting
        // handler is released even with nothing to upload.
        if (exceptionHandler != null && exceptionHandler instanceof ExceptionHandler)
        {
            ((ExceptionHandler) exceptionHandler).setReportSended();
        }

        return null;
    }



    private boolean sendReport(String url, String variable, String result) {
        try {
            OkHttpClient client = new OkHttpClient();
            // The whole report becomes one encoded form field; for example the text a b&c is sent
            // as a+b%26c.
            String params = variable + "=" + URLEncoder.encode(result, "UTF-8");
            RequestBody body = RequestBody.create(CONTENT_TYPE, params);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            // Closing the body releases the connection; the status read next stays available after
            // that.
            response.body().close();

            // Only a 2xx status counts as sent; any exception, including a network failure, yields
            // false.
            return response.isSuccessful();

        } catch (Exception e) {
            return false;
        }
    }


    private File[] getReportFiles()
    {
        // A null result tells doInBackground there is nothing to send.
        if (tmpFilesDir == null)
        {
            return null;
        }

        File file = new File(tmpFilesDir.getAbsolutePath() + ReportSaver.REPORT_DIRECTORY);

        if (file.isDirectory() == false)
        {
            return null;
        }

        // The match ignores the case of the file name; listFiles can itself return null on an I/O
        // error, which doInBackground also handles.
        return file.listFiles((dir, name) -> name.toLowerCase().endsWith(ReportSaver.CRASH_REPORT_EXTENSION));
    }


    private void sendFiles(File[] files) {

        for (File file : files) {

            // The URL is read from the system property for each file, falling back to REPORT_URL
            // when it is not set.
            if (sendReport(System.getProperty(REPORT_URL_PROPERTY, REPORT_URL), REPORT_PARAM, getFileText(file)) == false)
            {
                continue;
            }

            // Deletion happens only after a successful post, so unsent reports remain for the next
            // run.
            file.delete();
        }
    }


    private String getFileText(File file)
    {
        StringBuilder builder = new StringBuilder();

        try {

            FileInputStream fInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = "";

            // Line breaks are rewritten as \n; on a read error the text read so far is returned,
            // which may be empty.
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line).append("\n");
            }

            fInputStream.close();

        } catch (Exception e)
        {
            // Just return in case of error
        }

        return builder.toString();
    }

}
