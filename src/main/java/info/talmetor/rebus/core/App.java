package info.talmetor.rebus.core;

import android.app.Application;

import info.talmetor.rebus.core.exception.ExceptionHandler;

import java.io.File;

/**
 * Application class: keeps the folder for error reports and the count of rebuses shown since the
 * last ad, and installs the handler that saves a report of any crash.
 */
public class App extends Application {
    private static File tmpFilesDir;
    private static int rebusShowedCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        tmpFilesDir = getFilesDir();
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
    }

    public static File getTmpFilesDir() {
        return tmpFilesDir;
    }

    public static int getRebusShowedCount() {
        return rebusShowedCount;
    }

    public static void setRebusShowedCount(int count) {
        rebusShowedCount = count;
    }
}
