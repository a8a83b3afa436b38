/*
 * Turns a Throwable into a saved crash report and then starts a background upload of every saved
 * report. process writes the report file before the sender starts, so the sender's listing of the
 * report directory includes the new file along with any earlier ones.
 */
package info.talmetor.rebus.core.exception;

import info.talmetor.rebus.core.App;

/**
 * Exception wrapper class to simplify exception processing.
 ***********************************************************************************************************************************/


public class ExceptionWrapper {

    private Throwable exception = null;
    private boolean isCrashed = true;
    private Thread.UncaughtExceptionHandler exceptionHandler = null;


    public ExceptionWrapper(Throwable exception, boolean isCrashed, Thread.UncaughtExceptionHandler exceptionHandler) {
        this.exception = exception;
        this.isCrashed = isCrashed;
        this.exceptionHandler = exceptionHandler;
    }


    public void process() {

        if (exception != null)
        {
            ReportSaver reportSaver = new ReportSaver(App.getTmpFilesDir(), exception, isCrashed);
            reportSaver.writeToFile(reportSaver.getReportText());
        }

        // Runs even when exception is null, so such a call only uploads pending reports; the
        // handler is passed on so the sender can signal when it is done.
        new ReportSender(App.getTmpFilesDir(), exceptionHandler).execute();
    }

}
