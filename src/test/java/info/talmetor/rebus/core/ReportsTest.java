/*
 * Tests that user feedback and error reports are sent as form posts to a local MockWebServer, and
 * that reports which cannot be delivered stay as files in the "report" folder under
 * App.getTmpFilesDir(). Setup starts the server and points the report and response URL properties
 * at its /report and /response paths; teardown puts the earlier values back and stops the server.
 * Each test queues canned replies, triggers the dialog, ExceptionWrapper or a crash, then reads
 * the posted field through field() and counts the saved files through reports().
 */
package info.talmetor.rebus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import info.talmetor.rebus.AppTestCase;
import info.talmetor.rebus.R;
import info.talmetor.rebus.activity.MainActivity;
import info.talmetor.rebus.core.exception.ExceptionHandler;
import info.talmetor.rebus.core.exception.ExceptionWrapper;
import info.talmetor.rebus.core.exception.ReportSender;
import info.talmetor.rebus.core.rate.ResponseDialogFragment;
import info.talmetor.rebus.core.rate.ResponseSender;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Feedback and error reports, posted to a server on this machine. */
public class ReportsTest extends AppTestCase {
    /**
     * Records every request it receives, so the tests can read the path and body afterwards or
     * just count the requests.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * System.setProperty returns the value it replaced, so these two fields hold whatever was set
     * before this test, for restoreTheForms.
     */
    private String reportUrl;
    private String responseUrl;

    @Before
    public void pointTheFormsAtTheServer() throws Exception {
        server.start();
        reportUrl = System.setProperty(ReportSender.REPORT_URL_PROPERTY, server.url("/report").toString());
        responseUrl = System.setProperty(ResponseSender.RESPONSE_URL_PROPERTY, server.url("/response").toString());
    }

    @After
    public void restoreTheForms() throws Exception {
        System.setProperty(ReportSender.REPORT_URL_PROPERTY, reportUrl);
        System.setProperty(ResponseSender.RESPONSE_URL_PROPERTY, responseUrl);
        server.shutdown();
    }

    /**
     * listFiles returns null when the folder does not exist, so null becomes an empty array and a
     * count of 0 works before any report is written.
     */
    private static File[] reports() {
        File[] files = new File(App.getTmpFilesDir(), "report").listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Expects a body that holds one field: it checks for the "name=" prefix and URL-decodes
     * everything after it. For example, the body "p=a%20b" with name "p" gives "a b".
     */
    private static String field(RecordedRequest request, String name) throws Exception {
        String body = request.getBody().readUtf8();
        assertTrue(body.startsWith(name + "="));
        return URLDecoder.decode(body.substring(name.length() + 1), "UTF-8");
    }

    /**
     * Shows the feedback dialog, finds it again by the same tag and returns its text field.
     */
    private EditText openFeedback(MainActivity activity) {
        ResponseDialogFragment.getInstance().show(activity.getSupportFragmentManager(), ResponseDialogFragment.TAG);
        return dialog(activity, ResponseDialogFragment.TAG).getView().findViewById(R.id.etResponse_ResponseDialogFragment);
    }

    @Test
    public void feedbackIsPostedToTheForm() throws Exception {
        // An empty MockResponse answers with status 200, so this post succeeds.
        server.enqueue(new MockResponse());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText text = openFeedback(activity);
        text.setText("Чудова гра");
        text.getRootView().findViewById(R.id.btnSend_ResponseDialogFragment).performClick();
        // Waits up to five seconds for the post and gets null if none arrives.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/response", request.getPath());
        // The field holds more than the typed text, so only its " --- RESPONSE ---" ending is
        // checked.
        assertTrue(field(request, "entry_1042368995").endsWith(" --- RESPONSE ---\nЧудова гра"));
        assertEquals(0, reports().length);
    }

    @Test
    public void emptyFeedbackIsRefusedAndAFailedPostIsKeptAsAReport() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText text = openFeedback(activity);
        // Text made only of spaces counts as empty: a toast is shown, the dialog stays open and
        // nothing is posted.
        text.setText("   ");
        text.getRootView().findViewById(R.id.btnSend_ResponseDialogFragment).performClick();
        assertEquals(activity.getString(R.string.type_few_words), ShadowToast.getTextOfLatestToast());
        assertTrue(text.isShown());
        assertEquals(0, server.getRequestCount());

        // With the server stopped the next post fails, so the text has to end up in a report file
        // instead.
        server.shutdown();
        text.setText("Не працює звук");
        text.getRootView().findViewById(R.id.btnSend_ResponseDialogFragment).performClick();
        assertEquals(1, reports().length);
        assertTrue(new String(Files.readAllBytes(reports()[0].toPath()), StandardCharsets.UTF_8).endsWith("\nНе працює звук"));
    }

    @Test
    public void errorReportIsSavedPostedAndDeleted() throws Exception {
        server.enqueue(new MockResponse());
        // The report goes to /report under REPORT_PARAM and holds the message section and the
        // exception class name. No file remains after the post succeeds.
        new ExceptionWrapper(new IllegalStateException("wrong turn"), false, null).process();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/report", request.getPath());
        String report = field(request, ReportSender.REPORT_PARAM);
        assertTrue(report.contains(" --- MESSAGE ---\nwrong turn\n"));
        assertTrue(report.contains("IllegalStateException"));
        assertEquals(0, reports().length);
    }

    @Test
    public void reportRefusedByTheServerIsKeptForTheNextPass() throws Exception {
        // The first reply is a 500 and the second a 200. Because process() makes one attempt, the
        // report is kept, and the new ReportSender's pass is the second request. That pass deletes
        // the file.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse());
        new ExceptionWrapper(new IllegalStateException("wrong turn"), false, null).process();
        assertEquals(1, reports().length);
        new ReportSender(App.getTmpFilesDir(), null).execute();
        assertEquals(2, server.getRequestCount());
        assertEquals(0, reports().length);
    }

    @Test
    public void crashReachesTheExceptionHandlerWhichSavesAReport() throws Exception {
        // The server is stopped so the crash report cannot be posted and stays on disk for the
        // check below.
        server.shutdown();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        thread.start();
        // The uncaught exception handler runs on the crashing thread before it ends, so the file
        // exists once join returns.
        thread.join();
        assertTrue(new String(Files.readAllBytes(reports()[0].toPath()), StandardCharsets.UTF_8).contains("crashed = true"));
    }
}
