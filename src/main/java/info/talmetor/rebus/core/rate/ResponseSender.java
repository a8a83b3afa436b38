/*
 * Posts one piece of user feedback as a single URL-encoded form field on an AsyncTask background
 * thread. sendResponse prefixes the text with a timestamp, build version and the device block from
 * ReportSaver.getDeviceInfo, then posts it. If the post throws, the same combined text is written
 * as a .cre report, so ReportSender uploads it later with the crash reports; a non-2xx response is
 * not saved.
 */
package info.talmetor.rebus.core.rate;

import android.os.AsyncTask;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import info.talmetor.rebus.BuildConfig;
import info.talmetor.rebus.core.App;
import info.talmetor.rebus.core.exception.ReportSaver;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Simple task to send user response to google docs. Send text app version and device information.
 ***********************************************************************************************************************************/


public class ResponseSender extends AsyncTask<Void, Void, Void> {

    private static final String RESPONSE_URL = "https://docs.google.com/forms/d/e/RESPONSE_FORM_ID/formResponse";
    private static final String RESPONSE_PARAM = "entry_1042368995";
    /** Setting (a Java system property) that points the feedback at another server than RESPONSE_URL. */
    public static final String RESPONSE_URL_PROPERTY = "info.talmetor.rebus.responseUrl";

    /**
     * Same form encoding as the bodies ReportSender posts.
     */
    private static final MediaType CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private final String responseText;


    public ResponseSender(String message)
    {
        super();
        this.responseText = message;
    }


    @Override
    protected Void doInBackground(Void... arg0) {

        // The boolean result is ignored; doInBackground always returns null.
        sendResponse(this.responseText);

        return null;
    }


    private boolean sendResponse(String result) {

        SimpleDateFormat sdfMs = new SimpleDateFormat("yy.MM.dd_HH.mm.ss", Locale.US);
        Date now = new Date();
        String date = sdfMs.format(now);

        // The parameter is replaced by the full message, so the copy saved in the catch block
        // matches what was posted.
        result = "com.example.rebus" + "\n" + date + " version_name: " + BuildConfig.VERSION_NAME + " version_code: " + BuildConfig.VERSION_CODE + "\n"
                + ReportSaver.getDeviceInfo() + " --- RESPONSE ---" + "\n" + result;

        try {

            OkHttpClient client = new OkHttpClient();
            // A line break in the text is encoded as %0A, so the multi-line message travels as one
            // field.
            String params = RESPONSE_PARAM + "=" + URLEncoder.encode(result, "UTF-8");
            RequestBody body = RequestBody.create(CONTENT_TYPE, params);
            Request request = new Request.Builder()
                    .url(System.getProperty(RESPONSE_URL_PROPERTY, RESPONSE_URL))
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            // Closing the body frees the connection; the status stays readable afterwards.
            response.body().close();

            // Only a 2xx status counts as success.
            return response.isSuccessful();

        } catch (Exception e) {
            // Keep the response as a report to be sent later
            new ReportSaver(App.getTmpFilesDir(), e, false).writeToFile(result);
        }

        // Reached only after an exception, since the try block returns on any response.
        return false;
    }

}
