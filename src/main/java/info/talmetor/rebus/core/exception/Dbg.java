package info.talmetor.rebus.core.exception;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

/**
 * Application Debug class.
 ***********************************************************************************************************************************/


public class Dbg {

    /* Maximal debug history size */
    private static final int DEBUG_HISTORY_SIZE = 50;

    /* Debug stack */
    private static final Stack<String> debugHistory = new Stack<>();


    /**
     * Method adds new element in debug history.
     *
     * @param typeSymbol message type symbol ('+' --> start of a method || '-' --> end of a method).
     * @param message     optional message.
     */
    public synchronized static void add(char typeSymbol, String message) {

        StringBuilder condition = new StringBuilder();
        String fileName;
        String className;
        String methodName;
        String lineNumber;

        // Frame 3 is read as the method that called add; the lower frames belong to the stack walk
        // and to add itself.
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();

        if (traces == null || traces[3] == null) {
            return;
        }

        fileName = traces[3].getFileName();
        className = traces[3].getClassName();
        methodName = traces[3].getMethodName();
        lineNumber = traces[3].getLineNumber() + "";

        if (!(message == null)) {
            condition.append(" " + message);
        }

        SimpleDateFormat sdfMs = new SimpleDateFormat("yy.MM.dd_HH:mm:ss", Locale.US);
        Date date = new Date();
        String ms = sdfMs.format(date);
        // Layout: time as yy.MM.dd_HH:mm:ss, "_", the type symbol, file_class_method[line], then
        // the message after a space if one is given.
        String record = ms + "_" + typeSymbol + fileName + "_" + className + "_" + methodName + "[" + lineNumber + "]" + condition.toString();

        // Adding text to debug history
        debugHistory.add(record);

        // Leaving last DEBUG_HISTORY_SIZE lines in debug history
        while (debugHistory.size() > DEBUG_HISTORY_SIZE) {
            // Trimming runs after the add, so at most 50 records remain; index 0 is the oldest.
            debugHistory.remove(0);
        }
    }


    /**
     * Method to get debug history as a single string, emptying the history.
     *
     * @return debug history, one record per line
     */
    static String getDebugHistory() {

        StringBuilder debugHistoryString = new StringBuilder();

        // Pops newest first and leaves the history empty, so each call returns only the records
        // added since the last call.
        while (!debugHistory.empty()) {
            String s = debugHistory.pop();
            if (s != null) {
                // Back reading order
                debugHistoryString.append(s).append("\n");
            }
        }

        return debugHistoryString.toString();
    }
}
