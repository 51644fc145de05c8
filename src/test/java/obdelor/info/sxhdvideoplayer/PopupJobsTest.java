/*
 * Tests the popup video windows that a gallery tap opens in Video Popup mode. Before each test the
 * static instance, player state and repeat mode of the four popup services are cleared. The setup
 * also adds four 10-second clips, grants overlay permission, records every MediaPlayer created,
 * and opens the gallery through FirstScreenActivity's popup mode with the first folder open.
 * tap(i) clicks a thumbnail and returns the service Intent. start delivers that Intent either to a
 * new service instance or to the running one of the same class, and it records the window that
 * holds the new popup's VideoView so popupOf can find it. The helpers then drive a popup through
 * its views, synthesized touches and the main looper. prepare calls the VideoView's prepared
 * listener with a 640x360 clip, as the platform would.
 */
package obdelor.info.sxhdvideoplayer;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;
import obdelor.info.sxhdvideoplayer.adapter.GalleryAdapter;
import obdelor.info.sxhdvideoplayer.model.FlaggedItem;
import obdelor.info.sxhdvideoplayer.popupVideoModule.FirstScreenActivity;
import obdelor.info.sxhdvideoplayer.service.ApplicationOpenService;
import obdelor.info.sxhdvideoplayer.service.DefaultService;
import obdelor.info.sxhdvideoplayer.service.StartDefaultService;
import obdelor.info.sxhdvideoplayer.service.StartService2;
import obdelor.info.sxhdvideoplayer.service.serviceThree;
import obdelor.info.sxhdvideoplayer.service.serviceTwo;
import obdelor.info.sxhdvideoplayer.setting.SettingsPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 and 9 for DefaultService and serviceTwo: popups opened by a tap in the gallery in Video Popup mode. */
@RunWith(RobolectricTestRunner.class)
public class PopupJobsTest {

    Application app;
    SettingsPrefs settings;
    GalleryActivityNew gallery;
    /**
     * One service per class, matching the single instance Android keeps per service class; start
     * reuses an entry unless that service has stopped itself.
     */
    Map<Class<?>, Service> running = new HashMap<>();
    /**
     * Each service's popup window, the added view that contains a videoView.
     */
    Map<Service, View> popups = new HashMap<>();
    /**
     * Every MediaPlayer created, in order; after a minimize with Audio Only Player on, the last
     * one is the service's background player.
     */
    List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void openGalleryInPopupMode() throws Exception {
        DefaultService.instance = null;
        DefaultService.playerState = 0;
        ReflectionHelpers.setStaticField(DefaultService.class, "repeatMode", 0);
        serviceTwo.instance = null;
        serviceTwo.playerState = 0;
        ReflectionHelpers.setStaticField(serviceTwo.class, "repeatMode", 0);
        serviceThree.instance = null;
        serviceThree.playerState = 0;
        ApplicationOpenService.instance = null;
        ApplicationOpenService.playerState = 0;
        GalleryActivityNew.windowedFlag = false;
        GalleryActivityNew.showAsGrid = false;
        app = RuntimeEnvironment.getApplication();
        settings = SettingsPrefs.getInstance(app);
        // A single popup and no background audio are the defaults; the tests that need either
        // switch it on.
        settings.setMultipleView(false);
        settings.setBackgroundPlayingPopup(false);
        TestMedia.install();
        // Overlay permission is granted so that the services can add their popup windows.
        ShadowSettings.setCanDrawOverlays(true);
        for (int i = 0; i < 4; i++) {
            ShadowMediaMetadataRetriever.addMetadata(TestMedia.addVideo("Movies", "clip" + i + ".mp4", 10000).getPath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        }
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                // players records every player created, which lets a test find the service's
                // background player after the fact.
                players.add(player);
                // The services' own players refuse calls in the wrong state, as a device's do.
                if (!(player instanceof TestMedia.Clip)) shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            }
        });
        FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
        first.findViewById(R.id.popupmode).performClick();
        shadowOf(app).clearStartedServices(); // the launch's reminder service
        // The gallery is built from the Intent that the popup mode button started.
        gallery = Robolectric.buildActivity(GalleryActivityNew.class, shadowOf(first).getNextStartedActivity()).setup().get();
        ((View) row(0).findViewById(R.id.imageViewFromMediaChooserBucketRowView).getParent()).performClick();
        // Nothing in the app flags a video; the list the popups walk is the gallery's own.
        GalleryAdapter.galleryModelList.set(1, new FlaggedItem(path(1), true));
    }

    @Test
    public void defaultServicePopupControls() throws Exception {
        Service popup = start(tap(0));
        // With multiple popups off, the first tap goes to DefaultService.
        assertTrue(popup instanceof DefaultService);
        controls(popup);
        // The app button brings the app forward when it is in the background.
        background();
        click(popupOf(popup), R.id.app);
        assertEquals(FirstScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        close(popup);
        // Closing the popup clears the service's static instance.
        assertNull(DefaultService.instance);
    }

    @Test
    public void serviceTwoPopupControls() throws Exception {
        settings.setMultipleView(true);
        // With multiple popups on, the first tap goes to DefaultService, so the second goes to
        // serviceTwo.
        start(tap(0));
        Service popup = start(tap(0));
        assertTrue(popup instanceof serviceTwo);
        controls(popup);
        click(popupOf(popup), R.id.app);
        Intent galleryIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivityNew.class.getName(), galleryIntent.getComponent().getClassName());
        // serviceTwo's app button reopens the gallery in popup mode, with "popumode" as the mode
        // value.
        assertEquals("popumode", galleryIntent.getStringExtra("fullscreenmode"));
        close(popup);
        assertNull(serviceTwo.instance);
    }

    @Test
    public void defaultServiceMinimizesAndReopens() throws Exception {
        minimizeAndReopen(DefaultService.class, StartDefaultService.class);
    }

    @Test
    public void serviceTwoMinimizesAndReopens() throws Exception {
        settings.setMultipleView(true);
        // A DefaultService popup is opened first, so the taps inside minimizeAndReopen reach
        // serviceTwo.
        start(tap(2));
        minimizeAndReopen(serviceTwo.class, StartService2.class);
    }

    @Test
    public void withMultiplePopupsOffDefaultServiceTakesEveryTap() throws Exception {
        Service first = start(tap(0));
        Service second = start(tap(2));
        // With multiple popups off, a second tap reuses the same DefaultService and loads the
        // newly tapped clip into it.
        assertSame(first, second);
        assertTrue(first instanceof DefaultService);
        assertEquals(path(2), shown(first));
    }

    @Test
    public void withMultiplePopupsOnTapsOpenTheFourServicesInTurn() throws Exception {
        settings.setMultipleView(true);
        // With all four services free, tap i opens service i in this order.
        Class<?>[] turn = {DefaultService.class, serviceTwo.class, serviceThree.class, ApplicationOpenService.class};
        Service[] popups = new Service[4];
        for (int i = 0; i < 4; i++) {
            popups[i] = start(tap(i));
            assertEquals(turn[i], popups[i].getClass());
        }
        for (int i = 0; i < 4; i++) {
            assertEquals(path(i), shown(popups[i]));
        }
        // All busy: DefaultService takes the next one; a closed popup's service is free again.
        assertSame(popups[0], start(tap(1)));
        assertEquals(path(1), shown(popups[0]));
        // Closing serviceTwo's popup frees it, so the next tap goes to serviceTwo again.
        close(popups[1]);
        assertSame(serviceTwo.class, start(tap(3)).getClass());
        stopBySystem(popups[0]);
        stopBySystem(running.get(serviceTwo.class));
    }

    /** The system stops an open popup's service: the popup goes, and neither updates nor calls reach it. */
    private void stopBySystem(Service service) {
        // The video and seek bar are captured before onDestroy; the map still returns the popup
        // view afterwards.
        VideoView video = video(service);
        SeekBar seekBar = (SeekBar) popupOf(service).findViewById(R.id.mplayer_seekbar);
        // onDestroy is called directly, as the system would call it without the service calling
        // stopSelf.
        service.onDestroy();
        assertFalse(windows().contains(popupOf(service)));
        shadowOf(video).setDuration(10000);
        video.seekTo(5000);
        seekBar.setProgress(0);
        // One second of idling with a 10000 ms video at 5000 would move an attached seek bar, so a
        // progress still at 0 shows that updates stopped.
        idle(1000);
        assertEquals(0, seekBar.getProgress());
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(video.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    /** Open, prepare, then every control of the popup as its service wires it. */
    private void controls(Service service) throws Exception {
        View popup = popupOf(service);
        VideoView video = (VideoView) popup.findViewById(R.id.videoView);
        assertEquals(path(0), shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        MediaPlayer player = prepare(video);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
        int width = params.width;
        // Height follows width at 16:9; for example, a width of 480 gives 480 / 1.777… = 270.
        assertEquals((int) (width / (640 / 360f)), params.height);

        // Controls show once prepared, hide by themselves, and a tap shows them again.
        View top = popup.findViewById(R.id.up_layout);
        assertTrue(top.isShown() && popup.findViewById(R.id.bottom_layout).isShown());
        // Twenty seconds of idling is enough for the controls to hide themselves.
        idle(20000);
        assertFalse(top.isShown() || popup.findViewById(R.id.bottom_layout).isShown());
        tap(popup);
        assertTrue(top.isShown());
        idle(20000);
        assertFalse(top.isShown());

        click(popup, R.id.play_btn);
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.play, icon(popup, R.id.play_btn));
        click(popup, R.id.play_btn);
        assertTrue(video.isPlaying());

        // Next and previous walk the gallery list past the flagged video 1, wrapping with a toast.
        int[] buttons = {R.id.forword_btn, R.id.forword_btn, R.id.forword_btn, R.id.backword_btn, R.id.backword_btn, R.id.backword_btn};
        // Trace from clip 0: forward goes to 2 (skipping flagged 1), then 3, then wraps to 0 with
        // the first-video toast. Backward from 0 wraps to 3 with the last-video toast, then goes
        // to 2, then to 0, again skipping 1.
        int[] shows = {2, 3, 0, 3, 2, 0};
        String[] toasts = {null, null, "First Video of Folder", "Last Video of Folder", null, null};
        for (int i = 0; i < buttons.length; i++) {
            ShadowToast.reset();
            click(popup, buttons[i]);
            assertEquals(path(shows[i]), shadowOf(video).getVideoURIString());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }

        // Repeat: one replays the video at its end, list goes on to the next, off stops.
        int[] icons = {R.drawable.popup_reapeat_one, R.drawable.popup_reapeat_list, R.drawable.popup_pause_one};
        // The backward loop left clip 0 showing. Repeat one replays 0, list moves on from 0 to 2,
        // and off stays on 2. The video is paused before each completion, so isPlaying shows
        // whether the service restarted playback.
        String[] after = {path(0), path(2), path(2)};
        for (int i = 0; i < 3; i++) {
            click(popup, R.id.suffle_btn);
            assertEquals(icons[i], icon(popup, R.id.suffle_btn));
            video.pause();
            shadowOf(video).getOnCompletionListener().onCompletion(player);
            assertEquals(after[i], shadowOf(video).getVideoURIString());
            assertEquals(i < 2, video.isPlaying());
        }
        assertEquals(R.drawable.play, icon(popup, R.id.play_btn));
        // Playback is restarted after repeat off left it stopped.
        video.start();

        // An error skips to the next video; only the next press of previous steps back past it.
        shadowOf(video).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(path(3), shadowOf(video).getVideoURIString());
        for (int shown : new int[]{0, 3, 2}) {
            click(popup, R.id.backword_btn);
            assertEquals(path(shown), shadowOf(video).getVideoURIString());
        }

        SeekBar seekBar = (SeekBar) popup.findViewById(R.id.mplayer_seekbar);
        shadowOf(video).setDuration(10000);
        // Seek bar progress is a percentage: 50 of a 10000 ms video seeks to 5000.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(5000, video.getCurrentPosition());

        // A drag moves the popup, kept within half the screen of the centre.
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // Moving from (10, 10) to (40, 60) shifts the window by the finger's offset, 30 and 50.
        // The later move to (2000, 2000) is clamped to half the screen's width and height.
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 60, 0));
        assertEquals(30, params.x);
        assertEquals(50, params.y);
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 2000, 2000, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 2000, 2000, 0));
        assertEquals(screen.widthPixels / 2, params.x);
        assertEquals(screen.heightPixels / 2, params.y);

        // A pinch resizes the popup, never below the size it opened with.
        pinch(popup, 300, 250, 200);
        assertEquals(width, params.width);
        pinch(popup, 180, 240, 300);
        assertEquals((int) (width * 1.25f), params.width);
        // A delta of 1 allows for int rounding of the derived height.
        assertEquals((int) (width / (640 / 360f) * 1.25f), params.height, 1);

        // Fullscreen fills the screen once the app is in front; the home key shrinks it back.
        click(popup, R.id.fullscreenplayer);
        assertEquals(app.getString(R.string.LandScapeToPortrait), ShadowToast.getTextOfLatestToast());
        // The switch to fullscreen completes asynchronously, so the loop sleeps and drains the
        // main looper up to 100 times, about two seconds, until the zoom-out icon appears.
        for (int i = 0; i < 100 && icon(popup, R.id.fullscreenplayer) != R.drawable.screen_zoomout2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, params.x);
        for (int i = 0; i < 2; i++) {
            // The same size again when the next video is prepared in fullscreen.
            assertEquals(Math.max(screen.widthPixels, screen.heightPixels), params.width);
            assertEquals((int) (params.width / (640 / 360f)), params.height);
            prepare(video);
        }
        // A close-system-dialogs broadcast with reason "homekey" takes the popup back to its
        // opening size and icon.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(0);
        assertEquals(R.drawable.screen_zoomin_popup, icon(popup, R.id.fullscreenplayer));
        assertEquals(width, params.width);

        // Mute reloads the video and takes effect on the new player; again unmutes.
        click(popup, R.id.popup_btn);
        // Mute reloads the video, so its volume is read from the newly prepared player: 0 when
        // muted and 100 when unmuted.
        assertEquals(0f, shadowOf(prepare(video)).getLeftVolume(), 0);
        assertEquals(R.drawable.mute_blue_60, icon(popup, R.id.popup_btn));
        click(popup, R.id.popup_btn);
        assertEquals(100f, shadowOf(prepare(video)).getLeftVolume(), 0);
        assertEquals(R.drawable.volume_icon, icon(popup, R.id.popup_btn));
    }

    private void minimizeAndReopen(Class<? extends Service> cls, Class<?> startActivity) throws Exception {
        // Audio Only Player off: minimize leaves a notification and stops the service.
        Service service = start(tap(0));
        assertEquals(cls, service.getClass());
        View popup = popupOf(service);
        video(service).seekTo(4000);
        // With Audio Only Player off, minimize shows the reopen toast, removes the window and
        // stops the service.
        click(popup, R.id.minimize);
        assertTrue(ShadowToast.showedToast("You can reopen the Popup From Notifications"));
        assertFalse(windows().contains(popup));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The reopened popup shows clip 0 again at 4000 ms and plays.
        Service reopened = reopen(reopenNotification(), startActivity);
        assertEquals(path(0), shown(reopened));
        assertEquals(4000, video(reopened).getCurrentPosition());
        assertTrue(video(reopened).isPlaying());
        close(reopened);

        // Minimized while Audio Only Player is off, then turned on: a tap still opens a popup.
        click(popupOf(start(tap(0))), R.id.minimize);
        settings.setBackgroundPlayingPopup(true);
        close(start(tap(0)));

        // Audio Only Player on: the sound goes on in the service with its own notification.
        service = start(tap(3));
        popup = popupOf(service);
        video(service).seekTo(3000);
        click(popup, R.id.minimize);
        assertFalse(windows().contains(popup));
        assertFalse(shadowOf(service).isStoppedBySelf());
        MediaPlayer audio = players.get(players.size() - 1);
        assertTrue(audio.isPlaying());
        assertEquals(3000, audio.getCurrentPosition(), 100);
        // Tapping the foreground notification returns the same service and restores its window. It
        // releases the audio player and resumes the video at about the same position.
        assertSame(service, reopen(shadowOf(service).getLastForegroundNotification(), startActivity));
        assertTrue(windows().contains(popup));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(audio).getState());
        assertEquals(path(3), shown(service));
        assertEquals(3000, video(service).getCurrentPosition(), 100);

        // The sound of the next video in the list cannot be prepared: a notice, and the service ends.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path(0)), new IOException("unsupported"));
        // Two clicks set repeat to list mode. When the background sound of clip 3 ends during the
        // 10-second idle, the service moves on and wraps to clip 0, whose data source throws.
        click(popup, R.id.suffle_btn);
        click(popup, R.id.suffle_btn);
        click(popup, R.id.minimize);
        idle(10000);
        assertTrue(ShadowToast.showedToast("Audio Format Not Supported in background for this video."));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Nor can the sound of the video shown when minimizing.
        ShadowToast.reset();
        // The exception for clip 0 is still registered, so minimizing a popup that shows clip 0
        // fails at once.
        service = start(tap(0));
        click(popupOf(service), R.id.minimize);
        assertTrue(ShadowToast.showedToast("Audio Format Not Supported in background for this video."));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Taps the notification: its activity runs and starts the service again. */
    private Service reopen(Notification notification, Class<?> startActivity) {
        // The notification's content Intent names the activity that starts the service again.
        // Creating that activity records the service start, which is then delivered here.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(startActivity.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(startActivity.asSubclass(android.app.Activity.class), intent).create();
        return start(shadowOf(app).getNextStartedService());
    }

    private Notification reopenNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification with a content Intent is taken as the reopen notification.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (n.contentIntent != null) return n;
        }
        throw new AssertionError("no notification to reopen the popup");
    }

    private void close(Service service) {
        View popup = popupOf(service);
        click(popup, R.id.cross);
        assertFalse(windows().contains(popup));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Starts the service the tap asked for: a running one gets the new command. */
    private Service start(Intent intent) {
        Class<?> cls;
        try {
            // The service class is resolved from the Intent's component, because Robolectric only
            // records service starts.
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Service service = running.get(cls);
        // A new instance is built when none exists or the previous one stopped itself. Comparing
        // the window list before and after finds the popup it added.
        if (service == null || shadowOf(service).isStoppedBySelf()) {
            List<View> before = new ArrayList<>(windows());
            service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
            running.put(cls, service);
            for (View view : windows()) {
                if (!before.contains(view) && view.findViewById(R.id.videoView) != null) popups.put(service, view);
            }
        } else {
            // A running service receives the Intent directly, the way a repeated startService
            // would deliver it; the start id is always 2 here.
            service.onStartCommand(intent, 0, 2);
        }
        // Idling runs the work the command posted before the caller inspects the popup.
        idle(0);
        return service;
    }

    /** Taps the thumbnail of video i in the gallery's list and returns the service it started. */
    private Intent tap(int i) {
        row(i).findViewById(R.id.imageViewFromMediaChooserGridItemRowView).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        // A tap in Video Popup mode must start a service with mode set to popup.
        assertEquals("popup", intent.getStringExtra("mode"));
        return intent;
    }

    private View row(int i) {
        RecyclerView list = gallery.recyclerView;
        // A 480 x 2000 area is large enough for the rows of all four clips to be bound;
        // findViewByPosition returns null for an unbound row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    private static String path(int i) {
        // Paths come from the gallery's own list, which the setup also edits to flag clip 1.
        return GalleryAdapter.galleryModelList.get(i).path;
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private View popupOf(Service service) {
        return popups.get(service);
    }

    private VideoView video(Service service) {
        return (VideoView) popupOf(service).findViewById(R.id.videoView);
    }

    private String shown(Service service) {
        return shadowOf(video(service)).getVideoURIString();
    }

    /** The host's part: the video's player reports it prepared with a 640x360 picture. */
    private static MediaPlayer prepare(VideoView video) {
        MediaPlayer player = new TestMedia.Clip();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        return player;
    }

    private void background() {
        // The app's process is reported at background importance, which is the state in which the
        // app button brings the app forward.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 0, new String[]{app.getPackageName()});
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private static void click(View popup, int id) {
        popup.findViewById(id).performClick();
        // Idling after each click runs the work the click posted.
        idle(0);
    }

    private static int icon(View popup, int id) {
        // Icons are identified by the resource id of the view's background.
        return shadowOf(popup.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Two fingers on the popup, their distance going through spans. */
    private static void pinch(View popup, int... spans) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // The second pointer's index is 1, shifted into the action bits.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        for (int k = 0; k < actions.length; k++) {
            // Span index by event: the two down events use spans[0], the first move uses spans[1],
            // and the last move and both up events use spans[2].
            int span = spans[Math.max(0, Math.min(k - 1, 2))];
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // The fingers are placed horizontally around x 150, half the span on each side.
            at[0].x = 150 - span / 2;
            at[1].x = 150 + span / 2;
            popup.dispatchTouchEvent(MotionEvent.obtain(0, k * 10, actions[k], k == 0 || k == 5 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    private static void tap(View popup) {
        long now = android.os.SystemClock.uptimeMillis();
        popup.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling 400 ms after a 50 ms press lets any delayed tap handling run before the test
        // checks the controls.
        idle(400);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
