/*
 * Tests the full-screen player, its background audio service and the service's notification under
 * Robolectric. setUp clears the static state kept by SettingsPrefs, MainActivity, PlayAudioService
 * and GalleryActivityNew so that no test inherits a mode, player or flag from another. It also
 * seeds one folder with three 60-second clips. tapFirstVideoInFullScreenGallery returns the Intent
 * the gallery would start, openPlayer builds MainActivity from it, and layOut, drag and pinch
 * supply the layout and touch input that the runtime does not produce by itself.
 * leaveWithBackgroundAudio is the shared path into PlayAudioService; it needs a player controller
 * from openPlayer, because it pauses and stops that controller to make the player hand off its
 * audio.
 */
package obdelor.info.sxhdvideoplayer;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;
import obdelor.info.sxhdvideoplayer.adapter.GalleryAdapter;
import obdelor.info.sxhdvideoplayer.model.FlaggedItem;
import obdelor.info.sxhdvideoplayer.playerModule.MainActivity;
import obdelor.info.sxhdvideoplayer.playerModule.NotificationReturnSlot;
import obdelor.info.sxhdvideoplayer.playerModule.OverlayController;
import obdelor.info.sxhdvideoplayer.playerModule.PlayAudioService;
import obdelor.info.sxhdvideoplayer.playerModule.PlayerNotification;
import obdelor.info.sxhdvideoplayer.setting.SettingsPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6, 7 and 15: the full-screen player from a gallery tap, background audio, the player notification. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    /**
     * Prefix of the service's intent actions; the tests add a command such as startforeground,
     * play, next or open to it.
     */
    private static final String ACTION = "com.com.appzcloud.customnotification.action.";
    private Application app;
    /**
     * paths[i - 1] holds clip i, so paths[0] is clip1, the first video shown in the folder.
     */
    private String[] paths = new String[3];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics outlive a single test, so the settings singleton, the repeat mode, the service
        // state and player, and the gallery flags are reset before every test; otherwise a repeat
        // mode or a released player from one test would change the outcome of the next.
        ReflectionHelpers.setStaticField(SettingsPrefs.class, "instance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "repeatMode", 0);
        PlayAudioService.state = 1;
        PlayAudioService.player = null;
        GalleryActivityNew.windowedFlag = false;
        GalleryActivityNew.showAsGrid = false;
        TestMedia.install();
        // Listed newest first, so the folder shows clip1, clip2, clip3.
        for (int i = 3; i >= 1; i--) {
            File file = TestMedia.addVideo("Movies", "clip" + i + ".mp4", 60000);
            // The duration given to the metadata retriever matches the 60000 ms passed to
            // addVideo, so the gallery and the player agree on each clip's length.
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
            paths[i - 1] = file.getPath();
        }
    }

    /** Full Screen gallery, a tap on its folder, then on the first video: the intent it starts. */
    private Intent tapFirstVideoInFullScreenGallery() {
        // The "fullscreen" value of the fullscreenmode extra opens the Full Screen gallery, whose
        // video tap starts MainActivity; the popup tests open the gallery with a different mode.
        GalleryActivityNew gallery = Robolectric.buildActivity(GalleryActivityNew.class,
                new Intent(app, GalleryActivityNew.class).putExtra("fullscreenmode", "fullscreen")).setup().get();
        RecyclerView list = gallery.findViewById(R.id.gridview12);
        // A RecyclerView creates no child rows until it is measured and laid out, so getChildAt(0)
        // would be null without this call.
        layOut(list);
        ((View) list.getChildAt(0).findViewById(R.id.imageViewFromMediaChooserBucketRowView).getParent()).performClick();
        // Opening the folder replaces the folder rows with video rows, which need another layout
        // pass before the first of them exists.
        layOut(list);
        list.getChildAt(0).findViewById(R.id.btnopen).performClick();
        // The started activity is only recorded, not launched; the caller builds MainActivity from
        // this Intent.
        return shadowOf(gallery).getNextStartedActivity();
    }

    private static void layOut(View view) {
        // Posted work such as adapter updates runs first, so the measure sees the current data.
        // The fixed 320 x 470 area is what the touch coordinates in this class assume: drags at x
        // 10 and 310 are the left and right edges, and pinches centre on (160, 240).
        ShadowLooper.idleMainLooper();
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
    }

    private ActivityController<MainActivity> openPlayer() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, tapFirstVideoInFullScreenGallery()).setup();
        // The length the prepared video reports; the shadowed VideoView knows none of its own.
        shadowOf(MainActivity.videoView).setDuration(60000);
        // Idling 200 ms lets the player's posted progress updates run, so the time labels and the
        // seek bar reflect the video's position.
        shadowOf(controller.get().getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller;
    }

    /**
     * Drawables have no useful equality, so a drawable is identified by the resource id it was
     * created from.
     */
    private static int resOf(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Every event shares the down time t; the middle move comes at ms / 2, and the end move and
     * the up come at ms. With ms of 0 all four events have the same time, which acts as a tap at
     * one point.
     */
    private static void drag(MainActivity player, float x1, float y1, float x2, float y2, long ms) {
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, x2, y2, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Two fingers on the player's middle, apart vertically, moving from one span to the other. */
    private static void pinch(MainActivity player, int fromSpan, int toSpan) {
        // Event sequence: the first finger goes down, the second (index 1, shifted into the
        // action) goes down, two moves follow, then index 1 lifts and finally the first finger
        // lifts. The first and last events carry one pointer and the others carry two.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP};
        // Span per event; for pinch(200, 440) the finger y pairs are 140/340 twice, then 90/390,
        // then 20/460 for the last three events.
        int[] spans = {fromSpan, fromSpan, fromSpan + 100, toSpan, toSpan, toSpan};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = at[1].x = 160;
            at[0].y = 240 - spans[i] / 2;
            at[1].y = 240 + spans[i] / 2;
            player.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], i == 0 || i == 5 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void galleryTapPlaysTheVideoWithTitleTimesAndTheNoFillAdToast() {
        Intent tap = tapFirstVideoInFullScreenGallery();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity player = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        VideoView video = MainActivity.videoView;
        shadowOf(video).setDuration(60000);
        video.seekTo(7000);
        shadowOf(player.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(paths[0], shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        assertEquals("clip1.mp4", ((TextView) player.findViewById(R.id.txt1)).getText().toString());
        // Times are shown as m:ss, so 7000 ms reads "0:07" and 60000 ms reads "1:00"; the seek
        // bar's progress is in milliseconds.
        assertEquals("0:07", ((TextView) player.findViewById(R.id.mplayer_curpos)).getText().toString());
        assertEquals("1:00", ((TextView) player.findViewById(R.id.mplayer_maxpos)).getText().toString());
        assertEquals(7000, ((SeekBar) player.findViewById(R.id.mplayer_seekbar)).getProgress());
        // The ad load fails in the test runtime, and the player reports that failure as a toast
        // carrying the error code.
        assertEquals("Failed to load native ad: 3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playPauseSeekBarStepsAndSwipesStayWithinTheVideo() {
        MainActivity player = openPlayer().get();
        VideoView video = MainActivity.videoView;
        // The first-run overlay is dismissed before the controls are used.
        player.findViewById(R.id.firsttime).performClick();

        player.findViewById(R.id.play_btn).performClick();
        assertFalse(video.isPlaying());
        // Pausing also shows the ad placeholder.
        assertEquals(View.VISIBLE, player.findViewById(R.id.fl_adplaceholder).getVisibility());
        player.findViewById(R.id.play_btn).performClick();
        assertTrue(video.isPlaying());

        SeekBar bar = player.findViewById(R.id.mplayer_seekbar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // A zero-length drag at the seek bar's centre acts as a tap at its midpoint, and half of
        // 60000 ms is 30000.
        drag(player, at[0] + bar.getWidth() / 2f, at[1] + bar.getHeight() / 2f, at[0] + bar.getWidth() / 2f, at[1] + bar.getHeight() / 2f, 0);
        assertEquals(30000, video.getCurrentPosition());
        // Forward and backward each step by 5000 ms.
        player.findViewById(R.id.forword_btn).performClick();
        assertEquals(35000, video.getCurrentPosition());
        player.findViewById(R.id.backword_btn).performClick();
        assertEquals(30000, video.getCurrentPosition());

        // A horizontal swipe of 150 px in 50 ms across the player seeks 10000 ms forward; the
        // reverse swipe seeks the same amount back.
        drag(player, 100, 320, 250, 320, 50);
        assertEquals(40000, video.getCurrentPosition());
        drag(player, 250, 320, 100, 320, 50);
        assertEquals(30000, video.getCurrentPosition());

        // Steps are clamped to the video: 57000 + 5000 would be 62000 but stops at 60000, and 3000
        // - 5000 stops at 0.
        video.seekTo(57000);
        player.findViewById(R.id.forword_btn).performClick();
        assertEquals(60000, video.getCurrentPosition());
        video.seekTo(3000);
        player.findViewById(R.id.backword_btn).performClick();
        assertEquals(0, video.getCurrentPosition());

        // The btn control finishes the player activity.
        player.findViewById(R.id.btn).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void lockAspectOrientationMuteOverlayAndEdgeDrags() {
        MainActivity player = openPlayer().get();
        View overlay = player.findViewById(R.id.firsttime);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        ImageView lock = player.findViewById(R.id.lock);
        lock.performClick();
        // Locking forces sensor portrait, hides the player controls and shows the unlock icon;
        // unlocking returns to full user orientation and shows the controls again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
        assertEquals(View.GONE, player.findViewById(R.id.player).getVisibility());
        assertEquals(R.drawable.unlock, resOf(lock.getDrawable()));
        lock.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, player.getRequestedOrientation());
        assertEquals(View.VISIBLE, player.findViewById(R.id.player).getVisibility());

        // The ratio control switches the video width between the display width and WRAP_CONTENT.
        player.findViewById(R.id.ratio).performClick();
        assertEquals(player.getResources().getDisplayMetrics().widthPixels, MainActivity.videoView.getLayoutParams().width);
        player.findViewById(R.id.ratio).performClick();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, MainActivity.videoView.getLayoutParams().width);

        // The full-screen button alternates between landscape and portrait.
        player.findViewById(R.id.fullscreenbtn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.fullscreenbtn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A non-zero level is set first, so unmuting has a level to bring back; muting sets the
        // music stream to 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        player.findViewById(R.id.mute).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        player.findViewById(R.id.mute).performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC)); // the level before muting

        // A pinch spreading two fingers from 200 to 440 px apart zooms a 240 x 130 video past the display's width.
        MainActivity.videoView.setLayoutParams(new RelativeLayout.LayoutParams(240, 130));
        // The decor view is laid out so that root_view has a size before the pinch, which is
        // dispatched at (160, 240), the centre of the laid-out area.
        layOut(player.getWindow().getDecorView());
        pinch(player, 200, 440);
        assertTrue(player.findViewById(R.id.root_view).getLayoutParams().width > 320);

        // The overlay that holds an orientation is an application overlay window from Android 8 on.
        new OverlayController(app).show();
        // The overlay just shown is the last view added to the window manager.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) windows.get(windows.size() - 1).getLayoutParams()).type);

        // Starting the volume at 2 lets a rise be seen. A 200 px upward drag near the right edge
        // (x 310) must raise the volume, and the same drag near the left edge (x 10) must raise
        // the window brightness above half.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        drag(player, 310, 320, 310, 120, 400);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 2);
        drag(player, 10, 320, 10, 120, 400);
        assertTrue(player.getWindow().getAttributes().screenBrightness > 0.5f);
        // The volume and brightness indicator is hidden again once the gesture ends.
        assertEquals(View.GONE, player.findViewById(R.id.operation_volume_brightness).getVisibility());

        // A second player built with a plain Intent does not show the first-run overlay, because
        // the dismissal made earlier in this test carries over.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.firsttime).getVisibility());
    }

    @Test
    public void repeatCyclesOffOneListAndCompletionFollowsIt() {
        ActivityController<MainActivity> controller = openPlayer();
        MainActivity player = controller.get();
        VideoView video = MainActivity.videoView;
        View repeat = player.findViewById(R.id.suffle_btn);
        // Marking clip2 as flagged makes list mode skip it.
        GalleryAdapter.galleryModelList.set(1, new FlaggedItem(paths[1], true));

        // First click: repeat one. At completion the same clip1 is loaded again.
        repeat.performClick();
        assertEquals(R.drawable.reapeat_one_white, resOf(repeat.getBackground()));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(paths[0], shadowOf(video).getVideoURIString());

        // Second click: repeat list. At completion clip2 is passed over because it is flagged, and
        // clip3 loads.
        repeat.performClick();
        assertEquals(R.drawable.reapeat_list_white, resOf(repeat.getBackground()));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(paths[2], shadowOf(video).getVideoURIString());
        video.seekTo(9000);
        // After the leave-and-return lifecycle, the player must still hold clip3 at 9000 ms.
        controller.pause().stop().restart().resume(); // the user leaves and comes back
        assertEquals(paths[2], shadowOf(video).getVideoURIString());
        assertEquals(9000, video.getCurrentPosition());
        // Completing the last clip of the list wraps to clip1.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(paths[0], shadowOf(video).getVideoURIString());

        // Third click: repeat off. At completion clip1 stays loaded and the play icon shows that
        // playback stopped.
        repeat.performClick();
        assertEquals(R.drawable.pause_one_white, resOf(repeat.getBackground()));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(paths[0], shadowOf(video).getVideoURIString());
        assertEquals(R.drawable.play, resOf(player.findViewById(R.id.play_btn).getBackground()));
    }

    @Test
    public void callsPauseAndIdleResumesAndAnErrorClosesWithAToast() {
        ActivityController<MainActivity> controller = openPlayer();
        MainActivity player = controller.get();
        VideoView video = MainActivity.videoView;
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Both ringing and an off-hook call pause the video, and returning to idle resumes it.
        for (int call : new int[]{TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            shadowOf(telephony).setCallState(call);
            assertFalse(video.isPlaying());
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
            assertTrue(video.isPlaying());
        }

        // An error reported by the video closes the player with the unsupported-format toast.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals("Unsupported Video Format. Pl. Select another Video", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());

        // Once destroyed, the player neither follows calls nor updates its progress.
        controller.destroy();
        // A position and a ringing call after destruction: the video keeps playing and the seek
        // bar never reaches 9000, which shows that both the call listener and the progress updates
        // are gone.
        video.seekTo(9000);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(player.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(video.isPlaying());
        assertTrue(((SeekBar) player.findViewById(R.id.mplayer_seekbar)).getProgress() != 9000);
    }

    @Test
    public void aSubtitleTrackTheUserPicksStandsThroughLaterInfoEvents() {
        // With internal subtitles on, an info event makes the player select a timed-text track.
        SettingsPrefs.getInstance(app).setInternalSubtitle(true);
        MainActivity player = openPlayer().get();
        final List<Integer> selected = new ArrayList<>();
        // Tracks are video, audio and timed text at indices 0, 1 and 2. They are built by
        // reflection because TrackInfo's constructor is not public API.
        final MediaPlayer.TrackInfo[] tracks = new MediaPlayer.TrackInfo[3];
        int[] types = {MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO,
                MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT};
        for (int i = 0; i < 3; i++) {
            tracks[i] = ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                    ClassParameter.from(int.class, types[i]), ClassParameter.from(MediaFormat.class, new MediaFormat()));
        }
        // The player reports these tracks and records every selectTrack index instead of selecting
        // anything.
        MediaPlayer media = new MediaPlayer() {
            @Override
            public TrackInfo[] getTrackInfo() {
                return tracks;
            }

            @Override
            public void selectTrack(int index) {
                selected.add(index);
            }
        };
        // Buffering start selects index 2, the text track. The user then picks Disable in the
        // subtitle dialog, and buffering end must not select the track again.
        player.onInfo(media, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        player.findViewById(R.id.subtitle_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Disable
        player.onInfo(media, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(Arrays.asList(2), selected); // only the first event picked the text track
    }

    private ServiceController<PlayAudioService> leaveWithBackgroundAudio(ActivityController<MainActivity> controller) {
        // With background playing on, stopping the player must start PlayAudioService with the
        // startforeground action.
        SettingsPrefs.getInstance(app).setBackgroundPlaying(true);
        controller.pause().stop();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ACTION + "startforeground", start.getAction());
        // Robolectric only records started services, so the recorded Intent is delivered to a real
        // service instance here as start id 1; later commands in the tests use higher ids.
        return Robolectric.buildService(PlayAudioService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void leavingThePlayerPlaysOnInBackgroundUntilThePlayerComesBack() {
        ActivityController<MainActivity> controller = openPlayer();
        SettingsPrefs.getInstance(app).setBackgroundPlaying(false);
        controller.pause();
        // With background playing off, pausing the player starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        controller.resume();
        controller.get().findViewById(R.id.play_btn).performClick();
        MainActivity.videoView.seekTo(12000);

        ServiceController<PlayAudioService> service = leaveWithBackgroundAudio(controller);
        assertTrue(PlayAudioService.player.isPlaying());
        // The background player continues from the position the video had, 12000 ms.
        assertEquals(12000, PlayAudioService.player.getCurrentPosition());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service runs in the foreground under notification id 101, and that notification is
        // posted.
        assertEquals(101, shadowOf(service.get()).getLastForegroundNotificationId());
        assertTrue(shadowOf(notifications).getNotification(101) != null);

        // Returning to the player must stop the service, remove notification 101, release the
        // background player and resume the video.
        controller.restart().resume();
        assertEquals(PlayAudioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(101));
        assertNull(PlayAudioService.player); // released: a late command takes the no-player path
        assertTrue(MainActivity.videoView.isPlaying());
        // Destroying the service leaves the telephony manager with no events registered.
        service.destroy();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags()); // no longer follows calls
    }

    @Test
    public void backgroundCommandsToggleSkipFlaggedWrapAndOpenTheVideoWhereItIs() {
        ServiceController<PlayAudioService> service = leaveWithBackgroundAudio(openPlayer());
        // Each play command toggles the background player between paused and playing.
        service.withIntent(new Intent(ACTION + "play")).startCommand(0, 2);
        assertFalse(PlayAudioService.player.isPlaying());
        service.withIntent(new Intent(ACTION + "play")).startCommand(0, 3);
        assertTrue(PlayAudioService.player.isPlaying());

        // With clip2 flagged, next from clip1 goes to clip3. A further next wraps to clip1, shows
        // the first-video toast and keeps playing.
        GalleryAdapter.galleryModelList.set(1, new FlaggedItem(paths[1], true));
        service.withIntent(new Intent(ACTION + "next")).startCommand(0, 4);
        assertEquals(paths[2], PlayAudioService.currentPath);
        service.withIntent(new Intent(ACTION + "next")).startCommand(0, 5);
        assertEquals(paths[0], PlayAudioService.currentPath);
        assertEquals("First Video of Folder", ShadowToast.getTextOfLatestToast());
        assertTrue(PlayAudioService.player.isPlaying());

        PlayAudioService.player.seekTo(21000);
        // The open command starts MainActivity, which must resume the service's clip at 21000 ms,
        // play it and stop the service.
        service.withIntent(new Intent(ACTION + "open")).startCommand(0, 6);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity back = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(paths[0], shadowOf(MainActivity.videoView).getVideoPath());
        assertEquals(21000, MainActivity.videoView.getCurrentPosition());
        assertTrue(MainActivity.videoView.isPlaying());
        assertEquals(PlayAudioService.class.getName(), shadowOf(back).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void backgroundAudioThatCannotPlayEndsTheServiceWithItsToast() {
        // Playing on, no file of the list can be read any more: each is skipped once, then the service ends.
        ServiceController<PlayAudioService> service = leaveWithBackgroundAudio(openPlayer());
        // With ASSERT behaviour, any call the service makes on its player in a wrong state fails
        // the test.
        shadowOf(PlayAudioService.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Every clip's data source now throws, so no next command can load a file.
        for (String path : paths) ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        service.withIntent(new Intent(ACTION + "next")).startCommand(0, 2);
        assertEquals("Audio Format Not Supported in background for this video.", ShadowToast.getTextOfLatestToast());
        assertNull(PlayAudioService.player);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Leaving the player again: the background player cannot even be made.
        ShadowToast.reset();
        service = leaveWithBackgroundAudio(openPlayer());
        assertEquals("Audio Format Not Supported in background for this video.", ShadowToast.getTextOfLatestToast());
        assertNull(PlayAudioService.player);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void notificationReturnSlotPostsControlsWhoseDoCommandsReachTheService() {
        ServiceController<PlayAudioService> service = leaveWithBackgroundAudio(openPlayer());
        // Opening NotificationReturnSlot posts the player notification under id 2.
        Robolectric.buildActivity(NotificationReturnSlot.class).setup();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getNotification(2) != null);
        // The notification's views are inflated into a real view, so its buttons can be clicked;
        // each click starts the service with a DO extra that names the command.
        View buttons = PlayerNotification.views.apply(app, new FrameLayout(app));
        assertEquals("clip1.mp4", ((TextView) buttons.findViewById(R.id.textSongName)).getText().toString());

        buttons.findViewById(R.id.play).performClick();
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals("playpause", command.getStringExtra("DO"));
        // The command is delivered by hand as start id 2, and playpause pauses the background
        // player.
        service.withIntent(command).startCommand(0, 2);
        assertFalse(PlayAudioService.player.isPlaying());

        buttons.findViewById(R.id.next).performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        // No clip is flagged in this test, so next from clip1 moves to clip2.
        assertEquals(paths[1], PlayAudioService.currentPath);

        // The album art command makes the service start MainActivity.
        buttons.findViewById(R.id.imageViewAlbumArt).performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 4);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingFromThePlayerNotificationRemovesItAndALaterNextPlaysNothing() {
        ServiceController<PlayAudioService> service = leaveWithBackgroundAudio(openPlayer());
        Robolectric.buildActivity(NotificationReturnSlot.class).setup();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        View buttons = PlayerNotification.views.apply(app, new FrameLayout(app));
        // The player is kept here because the service clears its static field when it closes.
        MediaPlayer played = PlayAudioService.player;
        // The cross command must release the player (END state), remove every notification and
        // stop the service.
        buttons.findViewById(R.id.cross).performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState()); // released
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        buttons.findViewById(R.id.next).performClick();
        // A next command that arrives after closing reaches a new service instance, which must
        // create no player, post nothing and stop itself.
        ServiceController<PlayAudioService> late = Robolectric.buildService(PlayAudioService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertNull(PlayAudioService.player);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(shadowOf(late.get()).isStoppedBySelf());
    }
}
