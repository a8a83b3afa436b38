/*
 * Finds the launcher activity through the package manager and builds it through create, start and
 * resume. It then lets the main looper run so that posted work reaches the screen, and prints the
 * balance, whether each mode is open and whether sound and music are on.
 */
package info.talmetor.rebus;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app under Robolectric as the launcher does, from the manifest's launcher intent, and
 * prints what its main screen shows. Not a test: the README's start command runs it.
 */
public class LaunchApp extends AppTestCase {

    @Test
    public void launch() throws Exception {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by name, so the run follows whatever the manifest declares as
        // launcher.
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        idle();

        System.out.println("Started " + main.getName() + " of " + context.getPackageName());
        System.out.println("coins: " + ((Button) activity.findViewById(R.id.btnCoins_MainActivity)).getText());
        printMode(activity, "speed mode", R.id.btnSpeedMode_MainActivity);
        printMode(activity, "count mode", R.id.btnCountMode_MainActivity);
        printMode(activity, "free mode", R.id.btnFreeMode_MainActivity);
        printSwitch(activity, "sound", R.id.btnSound_MainActivity, R.drawable.ic_sound_on);
        printSwitch(activity, "music", R.id.btnMusic_MainActivity, R.drawable.ic_music_on);
    }

    private static void printMode(Activity activity, String name, int id) {
        // Tag 1 prints open; any other tag prints locked.
        System.out.println(name + ": " + ((Integer) activity.findViewById(id).getTag() == 1 ? "open" : "locked"));
    }

    private static void printSwitch(Activity activity, String name, int id, int onIcon) {
        // Compares the icon's source resource with the on icon; any other icon prints off.
        int icon = resourceOf(((ImageButton) activity.findViewById(id)).getDrawable());
        System.out.println(name + ": " + (icon == onIcon ? "on" : "off"));
    }
}
