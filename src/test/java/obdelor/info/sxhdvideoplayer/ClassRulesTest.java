/*
 * Robolectric tests that pin down the helper classes' rules: GalleryItem bucket equality,
 * ListUtils.move, GestureController's fling codes, PopupManager's broadcast mapping,
 * DynamicGridView reordering through its adapter, SubtitleView cue selection and BillingHelper's
 * signature check. Each test builds the class as the app would and drives it with synthetic touch
 * events, broadcasts or a bound service object. Callbacks append to the calls list, which starts
 * empty in every test because JUnit creates a new instance per test method. idle runs queued
 * main-looper work so that broadcasts and service connections are delivered before the assertions.
 */
package obdelor.info.sxhdvideoplayer;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import obdelor.info.sxhdvideoplayer.Gallary.config.DynamicGridView;
import obdelor.info.sxhdvideoplayer.Gallary.config.GalleryItem;
import obdelor.info.sxhdvideoplayer.Gallary.config.ListUtils;
import obdelor.info.sxhdvideoplayer.adapter.GridAdapter;
import obdelor.info.sxhdvideoplayer.popupVideoModule.PopupManager;
import obdelor.info.sxhdvideoplayer.popupVideoModule.ResultCallback;
import obdelor.info.sxhdvideoplayer.popupVideoModule.SubtitleView;
import obdelor.info.sxhdvideoplayer.popupVideoModule.billing.BillingHelper;
import obdelor.info.sxhdvideoplayer.popupVideoModule.billing.BillingResult;
import obdelor.info.sxhdvideoplayer.popupVideoModule.billing.Inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on, through the classes as the app uses them. */
@RunWith(RobolectricTestRunner.class)
public class ClassRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    /**
     * Broadcasts and service connections reach their receivers only when the paused main looper is
     * run, so tests call this before asserting on callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void galleryKeepsOneRowPerBucket() {
        ArrayList<GalleryItem> buckets = new ArrayList<>();
        // Items 7 and 7 share a bucket, so contains finds the second equal to the first and skips
        // it, leaving the first Movies item, with a.mp4, and Camera.
        for (GalleryItem bucket : new GalleryItem[]{new GalleryItem(7, "Movies", "/m/a.mp4", false),
                new GalleryItem(7, "Movies", "/m/b.mp4", false), new GalleryItem(9, "Camera", "/c/a.mp4", false)}) {
            if (!buckets.contains(bucket)) buckets.add(bucket);
        }
        assertEquals(2, buckets.size());
        assertEquals("/m/a.mp4", buckets.get(0).path);
        // Hash is bucketId alone, so an item with a different name, path and width still hashes
        // like the first bucket.
        assertEquals(new GalleryItem(7, "x", "y", true).hashCode(), buckets.get(0).hashCode());
    }

    @Test
    public void listMoveShiftsTheOthersBothWays() {
        ArrayList<Object> list = new ArrayList<Object>(Arrays.asList("A", "B", "C", "D"));
        // Moving A from 0 to 2: removal leaves B, C, D, and inserting at 2 gives B, C, A, D. Then
        // moving D from 3 to 0 gives D, B, C, A.
        ListUtils.move(list, 0, 2);
        assertEquals(Arrays.asList("B", "C", "A", "D"), list);
        ListUtils.move(list, 3, 0);
        assertEquals(Arrays.asList("D", "B", "C", "A"), list);
    }

    /**
     * Builds a down, three evenly spaced moves 10 ms apart and an up 40 ms after the down. Each
     * move covers a quarter of the distance, so a 400 px drag moves 100 px per step.
     */
    private static void drag(GestureController controller, float x0, float y0, float x1, float y1) {
        long t = 1000;
        controller.handleTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 3; i++) {
            controller.handleTouch(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        controller.handleTouch(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void gestureReportsRightAsThreeLeftAsFourAndNothingElse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> codes = new ArrayList<>();
        GestureController controller = new GestureController(activity, new GestureController.GestureCallback() {
            @Override
            public void onSeekRequested(int seekAction) {
                codes.add(seekAction);
            }
        });
        // Right and then left drags give 3 and 4. The vertical drag fails the horizontal check,
        // and the still touch reports nothing, so only 3 and 4 are recorded.
        drag(controller, 100, 300, 500, 300);
        drag(controller, 500, 300, 100, 300);
        drag(controller, 300, 100, 300, 500);
        drag(controller, 300, 300, 300, 300);
        assertEquals(Arrays.asList(3, 4), codes);
    }

    @Test
    public void popupManagerMapsHomeAndRecentsUntilStopped() {
        PopupManager manager = new PopupManager(app);
        manager.setCallback(new ResultCallback() {
            @Override
            public void onRecentAppsPressed() {
                calls.add("onRecentAppsPressed");
            }

            @Override
            public void onHomePressed() {
                calls.add("onHomePressed");
            }
        });
        manager.start();
        // other matches neither reason. The homekey broadcast sent after stop reaches no receiver,
        // so exactly two calls are recorded.
        for (String reason : new String[]{"homekey", "recentapps", "other"}) {
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        }
        idle();
        manager.stop();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertEquals(Arrays.asList("onHomePressed", "onRecentAppsPressed"), calls);
    }

    @Test
    public void gridInEditModeMovesTheItemThroughTheAdapterAndDrops() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // getView is overridden to return plain text cells at least 100 px tall, so the 400 px
        // grid lays out all four children for pointToPosition to hit.
        GridAdapter adapter = new GridAdapter(activity, Arrays.asList("A", "B", "C", "D"), 2) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                TextView cell = new TextView(parent.getContext());
                cell.setText((String) getItem(position));
                cell.setMinHeight(100);
                return cell;
            }
        };
        DynamicGridView grid = new DynamicGridView(activity, null);
        grid.setNumColumns(2);
        grid.setAdapter(adapter);
        grid.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
            }

            @Override
            public void onDragMoved(int from, int to) {
                calls.add(from + "->" + to);
            }
        });
        grid.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onDrop() {
                calls.add("drop");
            }
        });
        activity.setContentView(grid, new ViewGroup.LayoutParams(400, 400));
        // Measuring and laying out by hand gives getChildAt and pointToPosition real cell bounds
        // before any touch is sent.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 400);

        grid.startEditMode(0);
        View target = grid.getChildAt(3);
        // A point 5 px inside cell 3's top-left corner makes pointToPosition return 3, so the grid
        // calls move(0, 3) and reports 0->3. The up that follows ends edit mode and reports drop.
        grid.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, target.getLeft() + 5, target.getTop() + 5, 0));
        grid.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, target.getLeft() + 5, target.getTop() + 5, 0));

        assertEquals(Arrays.asList("0->3", "drop"), calls);
        // move(0, 3) takes A out and reinserts it at 3, leaving B, C, D, A.
        assertEquals(Arrays.asList("B", "C", "D", "A"),
                Arrays.asList(adapter.getItem(0), adapter.getItem(1), adapter.getItem(2), adapter.getItem(3)));
    }

    @Test
    public void subtitlesShowTheLastRunningCueAtThePlayersPosition() throws Exception {
        File srt = new File(app.getCacheDir(), "clip.srt");
        FileOutputStream out = new FileOutputStream(srt);
        // Cue 1 uses LF line ends and cue 2 CRLF, so both are parsed. Cue 3 checks that hours
        // count: 01:02:03,004 is 3600000 + 120000 + 3000 + 4 = 3723004 ms.
        out.write(("1\n00:00:01,000 --> 00:00:03,500\nHello\nworld\n\n"
                + "2\r\n00:00:02,000 --> 00:00:04,000\r\nSecond\r\n\r\n"
                + "x\nno timing here\nLost\n\n" // a malformed block is skipped, the others stay
                + "3\n01:02:03,004 --> 01:02:04,000\nLast").getBytes("UTF-8"));
        out.close();
        // A one-element array lets the anonymous MediaPlayer read the position the loop sets.
        final int[] position = new int[1];
        SubtitleView view = new SubtitleView(app);
        view.setPlayer(new MediaPlayer() {
            @Override
            public int getCurrentPosition() {
                return position[0];
            }
        });
        view.setSubtitles(srt.getPath(), "/x-subrip");
        // 500 ms comes before any cue; 1000 is cue 1's start; at 2500 cues 1 and 2 both run and
        // the later one, cue 2, wins; 3700 lies only in cue 2; 4000 is cue 2's end and shows
        // nothing, so end times are exclusive; 3723004 is cue 3's start.
        int[] at = {500, 1000, 2500, 3700, 4000, 3723004};
        String[] shown = {"", "Hello\nworld\n", "Second\n", "Second\n", "", "Last\n"};
        for (int i = 0; i < at.length; i++) {
            position[0] = at[i];
            // run is called directly, so each check reads exactly the position just set.
            view.run();
            assertEquals("at " + at[i], shown[i], view.getText().toString());
        }
    }

    @Test
    public void billingKeepsOnlyPurchasesSignedWithTheGivenKey() throws Exception {
        // A fresh RSA key pair is made each run. Only remove_ads's JSON is signed; pro reuses that
        // signature over different JSON, so its verification must fail.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        String good = "{\"productId\":\"remove_ads\"}";
        signer.update(good.getBytes());
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        InAppBillingServiceStandIn service = new InAppBillingServiceStandIn();
        service.markOwned("remove_ads", good, signature);
        service.markOwned("pro", "{\"productId\":\"pro\"}", signature);
        // Robolectric binds the billing intent to the given service object, so bindService in
        // startSetup succeeds and onServiceConnected runs on the next idle.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), service);

        BillingHelper helper = new BillingHelper(app, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        helper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                calls.add("setup " + result.isSuccess());
            }
        });
        idle();
        // queryInventory runs synchronously on the test thread, after idle has delivered the
        // connection that sets the service field.
        Inventory inventory = helper.queryInventory(false, null);
        assertEquals(Arrays.asList("setup true"), calls);
        assertTrue(inventory.hasSkuDetails("remove_ads"));
        assertFalse(inventory.hasSkuDetails("pro"));
    }
}
