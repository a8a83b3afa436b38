package info.talmetor.rebus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import info.talmetor.rebus.core.App;
import info.talmetor.rebus.core.SettingsWrapper;
import info.talmetor.rebus.database.DBHelper;

/**
 * Base of the tests: runs the app's AsyncTasks in line, so that their work is done when the call
 * that starts them returns, and starts each test with no rebus shown since the last ad, as a new
 * process does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String KEY = "info.talmetor.rebus.rebusukraine.";

    protected final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void runAsyncTasksInLine() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        App.setRebusShowedCount(0);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown under this tag once the main looper has run, or null. */
    protected static DialogFragment dialog(FragmentActivity activity, String tag) {
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected int balance() {
        return DBHelper.newInstance(context).getParamValue(DBHelper.PARAM_BALANCE_ID);
    }

    protected void setBalance(int coins) {
        DBHelper.newInstance(context).setParamValue(DBHelper.PARAM_BALANCE_ID, "", coins);
    }

    protected SettingsWrapper settings() {
        return new SettingsWrapper(context);
    }

    protected Intent nextStartedActivity() {
        return shadowOf(context).getNextStartedActivity();
    }

    protected Intent nextStartedService() {
        return shadowOf(context).getNextStartedService();
    }

    protected static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
