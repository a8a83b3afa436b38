package info.talmetor.rebus.core.exception;

/**
 * Class to handle and process exceptions.
 ***********************************************************************************************************************************/


public class ExceptionHandler implements Thread.UncaughtExceptionHandler {


    /**
     * Captured at construction, so this object must be created before it is installed as the
     * default handler, or it would capture itself.
     */
    private final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
    private volatile boolean isReportSended;


    @Override
    public void uncaughtException(Thread t, Throwable e) {

        // Cleared for each crash; the report sender sets it once its upload pass ends.
        isReportSended = false;

        // Save the report and start sending saved reports
        ExceptionWrapper exceptionWrapper = new ExceptionWrapper(e, true, this);
        exceptionWrapper.process();

        // Wait while report sender sends error info from device,
        // otherwise our application will close and
        // NO error report will be sent.
        int time = 0;
        // Polls every 100 ms for at most 5000 ms, which is 50 checks; an interrupt does not end
        // the wait early.
        while (isReportSended == false && time < 5000) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
            } // Just wait
            time += 100;
        }

        // Pass the exception to the previous default handler
        if (oldHandler != null && t != null && e != null) {
            oldHandler.uncaughtException(t, e);
        }
    }


    synchronized void setReportSended() {
        this.isReportSended = true;
    }

}
