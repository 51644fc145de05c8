/*
 * Asks the package manager for the package's launch intent, loads the activity class it names by
 * reflection and runs it through setup so it is created, started and resumed. The visible view
 * tree is then walked for its texts, and the test checks the first screen's class and its two mode
 * labels.
 */
package obdelor.info.sxhdvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: launches the manifest's MAIN/LAUNCHER activity and prints what its first screen holds. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startsFromTheLauncherWithTheModeChoice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher entry comes from the manifest, so the test follows whichever activity is
        // declared there.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Started " + activity.getClass().getSimpleName() + ", showing: " + texts);
        System.out.println("Asks for permissions: " + java.util.Arrays.toString(
                shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        assertEquals("FirstScreenActivity", activity.getClass().getSimpleName());
        assertTrue(texts.contains("Video Popup"));
        assertTrue(texts.contains("Full Screen"));
    }

    /**
     * Depth-first walk that appends each non-empty TextView text in layout order, filling texts in
     * place.
     */
    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text inside a
        // GONE or INVISIBLE parent is never collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
