/*
 * Robolectric tests that drive the Video Popup flow from FirstScreenActivity through the gallery
 * into serviceThree or ApplicationOpenService, then exercise the popup window that service adds.
 * setUp fills the gallery with four clips and sets the static service instances that decide which
 * of the two services a tap on a video reaches. open() walks the UI to a video row and returns a
 * started ServiceController, popup() finds the window the service added, and click() and tap()
 * idle the main looper so work posted by each action runs before the assertions. tearDown clears
 * the shared statics so one test's popup state cannot steer the next.
 */
package obdelor.info.sxhdvideoplayer;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;
import obdelor.info.sxhdvideoplayer.adapter.GalleryAdapter;
import obdelor.info.sxhdvideoplayer.model.FlaggedItem;
import obdelor.info.sxhdvideoplayer.popupVideoModule.FirstScreenActivity;
import obdelor.info.sxhdvideoplayer.service.ApplicationOpenService;
import obdelor.info.sxhdvideoplayer.service.DefaultService;
import obdelor.info.sxhdvideoplayer.service.StartService3;
import obdelor.info.sxhdvideoplayer.service.StartServiceAppopenservice;
import obdelor.info.sxhdvideoplayer.service.serviceThree;
import obdelor.info.sxhdvideoplayer.service.serviceTwo;
import obdelor.info.sxhdvideoplayer.setting.SettingsPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8 in serviceThree and ApplicationOpenService: with multiple popups on and the earlier popup
 * services running, a tap on a video in the Video Popup gallery lands in these two services.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupTwinJobsTest {

    private Application app;
    /** The gallery's rows, newest first. */
    private final List<String> paths = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestMedia.install();
        ShadowSettings.setCanDrawOverlays(true);
        // Each clip is 10000 ms and gets matching duration metadata; inserting at index 0 leaves
        // paths as clip3, clip2, clip1, clip0, the gallery's row order, so paths.get(row) is the
        // video shown at that row.
        for (int i = 0; i < 4; i++) {
            String path = TestMedia.addVideo("Clips", "clip" + i + ".mp4", 10000).getPath();
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
            paths.add(0, path);
        }
        // Multiple view must be on for the tap to go past the earlier popup services.
        SettingsPrefs.getInstance(app).setMultipleView(true);
        // Non-null DefaultService and serviceTwo instances make those popups count as running,
        // which routes a tap to serviceThree; tests that also set serviceThree.instance get
        // ApplicationOpenService instead.
        DefaultService.instance = new DefaultService();
        serviceTwo.instance = app;
        serviceThree.instance = null;
        serviceThree.playerState = 0;
        // repeatMode is reached by reflection and reset so a mode set by one test, as the sound
        // test sets 2, does not carry into the next.
        ReflectionHelpers.setStaticField(serviceThree.class, "repeatMode", 0);
        ApplicationOpenService.instance = null;
        ApplicationOpenService.playerState = 0;
    }

    /**
     * Clears every static instance so the routing in the next test starts again from setUp's
     * values.
     */
    @After
    public void tearDown() {
        DefaultService.instance = null;
        serviceTwo.instance = null;
        serviceThree.instance = null;
        ApplicationOpenService.instance = null;
    }

    @Test
    public void serviceThreePlaysTheTappedVideoWithItsControls() throws Exception {
        ServiceController<serviceThree> service = open(serviceThree.class, 1);
        View pop = popup();
        VideoView vod = pop.findViewById(R.id.videoView);

        // after a playback error the first Previous skips the failed video, later ones step back one
        shadowOf(vod).getOnErrorListener().onError(null, 1, 0);
        // The error on row 1 moved playback to row 2.
        assertEquals(paths.get(2), shadowOf(vod).getVideoURIString());
        // From row 2 Previous lands on row 0, passing the failed row 1; after Forward back to row
        // 1, Previous steps one back to row 0 again.
        click(pop, R.id.backword_btn);
        assertEquals(paths.get(0), shadowOf(vod).getVideoURIString());
        click(pop, R.id.forword_btn);
        click(pop, R.id.backword_btn);
        assertEquals(paths.get(0), shadowOf(vod).getVideoURIString());
        click(pop, R.id.forword_btn);

        // next skips the flagged video and wraps to the first; previous wraps to the last
        GalleryAdapter.galleryModelList.set(2, new FlaggedItem(paths.get(2), true));
        // Trace: Forward from row 1 skips flagged row 2 to row 3, Forward again wraps to row 0
        // with the first-video toast, Previous wraps to row 3 with the last-video toast, and
        // Previous from 3 skips row 2 to row 1.
        click(pop, R.id.forword_btn);
        assertEquals(paths.get(3), shadowOf(vod).getVideoURIString());
        click(pop, R.id.forword_btn);
        assertEquals(paths.get(0), shadowOf(vod).getVideoURIString());
        assertEquals("First Video of Folder", ShadowToast.getTextOfLatestToast());
        click(pop, R.id.backword_btn);
        assertEquals(paths.get(3), shadowOf(vod).getVideoURIString());
        assertEquals("Last Video of Folder", ShadowToast.getTextOfLatestToast());
        click(pop, R.id.backword_btn);
        assertEquals(paths.get(1), shadowOf(vod).getVideoURIString());

        // repeat one replays the video at its end, repeat list goes on past the flagged one
        click(pop, R.id.suffle_btn);
        vod.pause();
        shadowOf(vod).getOnCompletionListener().onCompletion(new TestMedia.Clip());
        assertTrue(vod.isPlaying());
        assertEquals(paths.get(1), shadowOf(vod).getVideoURIString());
        // The second click sets repeat list, so completion of row 1 goes on to row 3, not flagged
        // row 2.
        click(pop, R.id.suffle_btn);
        shadowOf(vod).getOnCompletionListener().onCompletion(new TestMedia.Clip());
        assertEquals(paths.get(3), shadowOf(vod).getVideoURIString());

        sharedControls(service, pop);
    }

    @Test
    public void applicationOpenServicePlaysTheTappedVideoWithItsControls() throws Exception {
        // A non-null serviceThree instance makes the tap on row 2 start ApplicationOpenService.
        serviceThree.instance = app;
        sharedControls(open(ApplicationOpenService.class, 2), popup());
    }

    @Test
    public void serviceThreeMinimizesAndReopensFromItsNotification() throws Exception {
        // 3 is the id of the reopen notification posted on minimize and 33 the id of the
        // foreground notification for background sound.
        minimizeAndReopen(serviceThree.class, StartService3.class, 3, 33);
    }

    @Test
    public void applicationOpenServiceMinimizesAndReopensFromItsNotification() throws Exception {
        serviceThree.instance = app;
        minimizeAndReopen(ApplicationOpenService.class, StartServiceAppopenservice.class, 5, 55);
    }

    /** Sound that cannot be prepared, at minimize or as the list's next track, ends the service. */
    @Test
    public void soundThatCannotPlayInTheBackgroundFallsBackToTheNotification() throws Exception {
        // Background sound is on, and any player given row 0's path throws IOException while
        // preparing.
        SettingsPrefs.getInstance(app).setBackgroundPlayingPopup(true);
        ShadowMediaPlayer.addException(DataSource.toDataSource(paths.get(0)), new IOException());
        // With repeatMode 2 the track after row 3 is row 0 once row 3 ends.
        ReflectionHelpers.setStaticField(serviceThree.class, "repeatMode", 2);
        ServiceController<serviceThree> three = open(serviceThree.class, 3);
        // Minimizing on row 3 keeps the service alive playing sound; idling 11 s runs past the 10
        // s clip, so the next track, row 0, fails and the service shows the toast and stops
        // itself.
        click(popup(), R.id.minimize);
        assertFalse(shadowOf(three.get()).isStoppedBySelf());
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(ShadowToast.showedToast("Audio Format Not Supported in background for this video."));
        assertTrue(shadowOf(three.get()).isStoppedBySelf());
        three.destroy();

        // Opening row 0 directly makes the sound fail at minimize itself, so the service stops at
        // once; ApplicationOpenService is then checked the same way.
        three = open(serviceThree.class, 0);
        click(popup(), R.id.minimize);
        assertTrue(shadowOf(three.get()).isStoppedBySelf());
        serviceThree.instance = app;
        ServiceController<ApplicationOpenService> aos = open(ApplicationOpenService.class, 0);
        click(popup(), R.id.minimize);
        assertTrue(shadowOf(aos.get()).isStoppedBySelf());
    }

    /** Play/pause, mute, seek, tap, fullscreen and the home key, app button, close. */
    private void sharedControls(ServiceController<? extends Service> service, View pop) throws Exception {
        VideoView vod = pop.findViewById(R.id.videoView);
        View top = pop.findViewById(R.id.up_layout);
        // Fires the prepared callback that a real VideoView would send after loading, which the
        // controls below rely on.
        prepare(vod);

        // One tap hides the top bar and a second shows it; idling 20 s lets a delayed hide run and
        // hide it again.
        tap(pop);
        assertEquals(View.GONE, top.getVisibility());
        tap(pop);
        assertEquals(View.VISIBLE, top.getVisibility());
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(View.GONE, top.getVisibility());

        // The video is playing after open(), so this click pauses it.
        click(pop, R.id.play_btn);
        assertFalse(vod.isPlaying());
        // the end of a call resumes only what the call paused
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(vod.isPlaying());
        click(pop, R.id.play_btn);
        assertTrue(vod.isPlaying());
        call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(vod.isPlaying());
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(vod.isPlaying());

        // After the mute click, every newly prepared player is expected to start at volume 0,
        // checked here on a fresh player.
        click(pop, R.id.popup_btn);
        MediaPlayer muted = new TestMedia.Clip();
        shadowOf(vod).getOnPreparedListener().onPrepared(muted);
        assertEquals(0f, shadowOf(muted).getLeftVolume(), 0f);

        // With a 10000 ms duration, progress 50 seeks to 5000 ms, so the bar counts in hundredths
        // of the duration; the service itself is the bar's listener, so its stop-tracking callback
        // is called directly.
        shadowOf(vod).setDuration(10000);
        SeekBar bar = pop.findViewById(R.id.mplayer_seekbar);
        bar.setProgress(50);
        ((SeekBar.OnSeekBarChangeListener) service.get()).onStopTrackingTouch(bar);
        assertEquals(5000, vod.getCurrentPosition());

        // params is the live layout object of the popup, so its width can be compared before and
        // after the resize.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) pop.getLayoutParams();
        int smallWidth = params.width;
        int windows = views().size();
        click(pop, R.id.fullscreenplayer);
        // Idling alone may not add the fullscreen window, so the loop sleeps and idles up to 100
        // times, about 2 s, until one more window appears.
        for (int i = 0; i < 100 && views().size() == windows; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(windows + 1, views().size());
        assertTrue(params.width > smallWidth);
        // A close-system-dialogs broadcast with reason homekey must leave fullscreen, removing the
        // extra window and restoring the small width.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertEquals(windows, views().size());
        assertEquals(smallWidth, params.width);

        // Clearing the queue makes the next started activity the one launched by the app button.
        shadowOf(app).clearNextStartedActivities();
        click(pop, R.id.app);
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivityNew.class.getName(), gallery.getComponent().getClassName());
        assertEquals("popumode", gallery.getStringExtra("fullscreenmode"));

        // The cross removes the window, stops the service and nulls that service's static
        // instance.
        click(pop, R.id.cross);
        assertFalse(views().contains(pop));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(service.get() instanceof serviceThree ? serviceThree.instance : ApplicationOpenService.instance);

        // neither progress updates nor calls reach the popup once its service is destroyed
        service.destroy();
        // Without the checks after destroy, seeking to 9000 would move the bar to 90 and ringing
        // would pause the video.
        vod.seekTo(9000);
        call(TelephonyManager.CALL_STATE_RINGING);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(50, bar.getProgress());
        assertTrue(vod.isPlaying());
    }

    /**
     * Minimize posts the reopen notification and stops; with "Audio Only Player in Notification"
     * on, the sound goes on under the foreground notification. Either notification brings the
     * popup back at the same video, where the video or the sound had got to.
     */
    private <T extends Service> void minimizeAndReopen(Class<T> cls, Class<? extends Activity> start,
                                                       int notificationId, int audioId) throws Exception {
        // With background sound off, minimize posts the notification with notificationId and stops
        // the service.
        SettingsPrefs.getInstance(app).setBackgroundPlayingPopup(false);
        ServiceController<T> service = open(cls, 1);
        View pop = popup();
        ((VideoView) pop.findViewById(R.id.videoView)).seekTo(4000);
        click(pop, R.id.minimize);
        assertFalse(views().contains(pop));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent reopen = runNotification(shadowOf(manager).getNotification(notificationId).contentIntent, start);
        // startId 2 separates this start from the first one; the rebuilt popup must resume row 1
        // at 4000 ms and be playing.
        service = Robolectric.buildService(cls, reopen).create().startCommand(0, 2);
        VideoView vod = popup().findViewById(R.id.videoView);
        assertEquals(paths.get(1), shadowOf(vod).getVideoURIString());
        assertEquals(4000, vod.getCurrentPosition());
        assertTrue(vod.isPlaying());
        click(popup(), R.id.cross);
        service.destroy();

        // With background sound on, minimize keeps the service in the foreground under audioId
        // instead of stopping it.
        SettingsPrefs.getInstance(app).setBackgroundPlayingPopup(true);
        service = open(cls, 3);
        pop = popup();
        ((VideoView) pop.findViewById(R.id.videoView)).seekTo(2000);
        click(pop, R.id.minimize);
        assertFalse(views().contains(pop));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(audioId, shadowOf(service.get()).getLastForegroundNotificationId());
        // One second of idling lets the sound advance from 2000 ms, so the reopened video must be
        // at 3000 ms or later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        reopen = runNotification(shadowOf(service.get()).getLastForegroundNotification().contentIntent, start);
        // The service is still running, so the reopen intent goes to the same controller and the
        // same popup view returns to the window manager.
        service.withIntent(reopen).startCommand(0, 2);
        assertTrue(views().contains(pop));
        vod = pop.findViewById(R.id.videoView);
        assertEquals(paths.get(3), shadowOf(vod).getVideoURIString());
        assertTrue(vod.getCurrentPosition() >= 3000);
        assertTrue(vod.isPlaying());
    }

    /** From FirstScreenActivity's Video Popup button through the gallery to a tap on a video row. */
    private <T extends Service> ServiceController<T> open(Class<T> cls, int row) {
        // The Video Popup button's started activity intent is used to build the gallery.
        Activity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
        first.findViewById(R.id.popupmode).performClick();
        GalleryActivityNew gallery = Robolectric.buildActivity(GalleryActivityNew.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = gallery.recyclerView;
        // The idles let the folder list and then the video grid lay out; clicking the parent of
        // the bucket image opens the folder.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((View) list.findViewById(R.id.imageViewFromMediaChooserBucketRowView).getParent()).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Clearing started services ensures the next started service is the one the video tap
        // started.
        shadowOf(app).clearStartedServices();
        list.findViewHolderForAdapterPosition(row).itemView
                .findViewById(R.id.imageViewFromMediaChooserGridItemRowView).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // flags 0 and startId 1; the popup must then show paths.get(row) and be playing.
        ServiceController<T> service = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        VideoView vod = popup().findViewById(R.id.videoView);
        assertEquals(paths.get(row), shadowOf(vod).getVideoURIString());
        assertTrue(vod.isPlaying());
        return service;
    }

    /** Taps the notification: its PendingIntent runs the Start* activity, which starts the service. */
    private Intent runNotification(PendingIntent intent, Class<? extends Activity> start) throws Exception {
        // Both queues are cleared so the activity and service read below come only from this send.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
        intent.send();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(start.getName(), launch.getComponent().getClassName());
        // Creating the Start activity is what starts the service; its intent is returned for the
        // caller to deliver.
        Robolectric.buildActivity(start, launch).create();
        return shadowOf(app).getNextStartedService();
    }

    /** The host's part: the video view reports the prepared player. */
    private static void prepare(VideoView vod) {
        shadowOf(vod).getOnPreparedListener().onPrepared(new TestMedia.Clip());
    }

    private void call(int state) {
        // Changing the shadow call state reaches the services through the telephony call
        // listeners.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    private List<View> views() {
        // The shadow window manager lists every view added as a window, in order of adding.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The newest popup window. */
    private View popup() {
        // Keeps the last window holding a cross button, so with several popups this is the one
        // added last; null when none is showing.
        View pop = null;
        for (View view : views()) {
            if (view.findViewById(R.id.cross) != null) pop = view;
        }
        return pop;
    }

    private static void click(View pop, int id) {
        // Idling after the click runs handlers it posted before the caller asserts.
        pop.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void tap(View view) {
        // A down and an up 50 ms apart at the same point inside the view form a tap; the idle
        // afterwards lets posted tap handling run.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 60, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
