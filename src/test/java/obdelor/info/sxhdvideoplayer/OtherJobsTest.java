/*
 * Runs five parts of the app under Robolectric and checks what each one stores in the
 * "videosettings" preferences, and what it starts, shows or schedules. Before every test, setUp
 * clears two static values and reopens the preferences. The fields app, prefs and inApp carry
 * state from setUp and the helpers into the test bodies. The helpers supply the inputs the tests
 * need: a MediaPlayer with chosen track types, a service bound for the billing intent, a launch of
 * the purchase screen that waits for its dialog, one firing of the reminder alarm, and a frame
 * clock for the splash animations.
 */
package obdelor.info.sxhdvideoplayer;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.vending.billing.InAppBillingServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;
import obdelor.info.sxhdvideoplayer.popupVideoModule.FirstScreenActivity;
import obdelor.info.sxhdvideoplayer.popupVideoModule.InAppActivity;
import obdelor.info.sxhdvideoplayer.popupVideoModule.LauncherScreen;
import obdelor.info.sxhdvideoplayer.setting.CheckRecentRun;
import obdelor.info.sxhdvideoplayer.setting.SettingActivity;
import obdelor.info.sxhdvideoplayer.setting.SettingsPrefs;
import obdelor.info.sxhdvideoplayer.setting.textVideoSubtitileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 to 14: settings, subtitle probe, in-app purchase, reminder, splash. */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

    Application app;
    /**
     * Every preference read and write in these tests goes through this file, reopened for each
     * test.
     */
    SharedPreferences prefs;
    /**
     * Set by startInApp so that a test can check the purchase screen after one of its dialog
     * buttons is pressed.
     */
    InAppActivity inApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static values outlive a single test, so the SettingsPrefs singleton and the probe's
        // current activity are cleared to keep one test from seeing objects that another test
        // created.
        ReflectionHelpers.setStaticField(SettingsPrefs.class, "instance", null);
        textVideoSubtitileActivity.current = null;
        prefs = app.getSharedPreferences("videosettings", Context.MODE_PRIVATE);
    }

    @Test
    public void settingsRowsShowAndFlipTheirOwnPreference() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        ShadowLooper.idleMainLooper(); // the native ad answers no fill
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.native_ad_container)).getChildCount());

        ListView list = activity.findViewById(R.id.listView1);
        String[] titles = {"Enable Multiple Video Popups", "Enable Audio in BackGround", "Enable Audio Only Player in Notification"};
        String[] notes = {"(For Video Popup Mode only)", "(For Full Screen Mode only)", "(For Video Popup Mode only)"};
        String[] keys = {"multipleview", "backgroundplaying", "backgroundplayingPopop"};
        // Each pass clicks one row, which turns its preference off. Rows up to and including that
        // row then read false, and later rows still read the default true. For example, after row
        // 1, multipleview and backgroundplaying are false, backgroundplayingPopop is true, and the
        // checkboxes match.
        for (int row = 0; row < 3; row++) {
            assertEquals(titles[row], ((TextView) list.getChildAt(row).findViewById(R.id.code)).getText().toString().trim());
            assertEquals(notes[row], ((TextView) list.getChildAt(row).findViewById(R.id.mode)).getText());
            list.performItemClick(list.getChildAt(row), row, row);
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < 3; i++) {
                assertEquals(i > row, prefs.getBoolean(keys[i], true));
                assertEquals(i > row, ((CheckBox) list.getChildAt(i).findViewById(R.id.checkBox1)).isChecked());
            }
        }
        // A second click on an unchecked row turns it back on, so a click flips a row rather than
        // only clearing it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(prefs.getBoolean("multipleview", false));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_in_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void subtitleProbePlaysTheClipRecordsTextTracksAndOpensSettingsOnce() throws Exception {
        // Seeds the flag that the probe clears after its first text-track report, as asserted
        // below.
        prefs.edit().putBoolean("CheckInternalSubtitle", true).commit();
        textVideoSubtitileActivity probe = Robolectric.buildActivity(textVideoSubtitileActivity.class).setup().get();
        File clip = new File(Environment.getExternalStorageDirectory(), "VideoPopup/tempvideo1.mp4");
        // The clip is copied from the raw resource onto external storage, and equal sizes show
        // that the whole resource was written.
        assertEquals(app.getResources().openRawResource(R.raw.tempvideo1).available(), clip.length());
        ShadowVideoView video = shadowOf((VideoView) probe.findViewById(R.id.videoview));
        assertEquals(clip.getPath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // VideoView keeps its info listener in a private field, so the listener is read by
        // reflection and called directly with a chosen player instead of waiting for real
        // playback.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(probe.findViewById(R.id.videoview), "mOnInfoListener");
        info.onInfo(playerWithTracks(1, 2, 3), 3, 0); // video, audio, timed text
        assertTrue(prefs.getBoolean("ShowInternalSubtitleInDevice", false));
        assertFalse(prefs.getBoolean("CheckInternalSubtitle", true));
        Intent settings = shadowOf(probe).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // With CheckInternalSubtitle now false, a later report only updates
        // ShowInternalSubtitleInDevice and starts nothing.
        info.onInfo(new MediaPlayer(), 3, 0); // no text track
        assertFalse(prefs.getBoolean("ShowInternalSubtitleInDevice", true));
        assertNull(shadowOf(probe).getNextStartedActivity());

        probe.findViewById(R.id.mainLayout).performClick();
        assertTrue(probe.isFinishing());

        clip.delete(); // a clip that cannot be written: the probe still opens
        // A link into a directory that does not exist makes the copy fail, and a new probe must
        // still set the same path on its VideoView.
        java.nio.file.Files.createSymbolicLink(clip.toPath(), new File(clip.getParent(), "gone/tempvideo1.mp4").toPath());
        assertEquals(clip.getPath(), shadowOf((VideoView) Robolectric.buildActivity(textVideoSubtitileActivity.class)
                .setup().get().findViewById(R.id.videoview)).getVideoPath());
    }

    /**
     * Returns a player whose track list is built from the given type codes, one track per code in
     * the given order, with no media loaded.
     */
    private static MediaPlayer playerWithTracks(final int... types) {
        return new MediaPlayer() {
            @Override
            public TrackInfo[] getTrackInfo() {
                TrackInfo[] tracks = new TrackInfo[types.length];
                // TrackInfo's (int, MediaFormat) constructor is not public, so it is called
                // through ReflectionHelpers with an empty format.
                for (int i = 0; i < types.length; i++)
                    tracks[i] = ReflectionHelpers.callConstructor(TrackInfo.class,
                            ClassParameter.from(int.class, types[i]), ClassParameter.from(MediaFormat.class, new MediaFormat()));
                return tracks;
            }
        };
    }

    /**
     * Makes bindService return this service only for an intent with exactly this action and
     * package. With nothing registered, setup fails, which is the first case of the third billing
     * test. That test calls this method again to swap in a different service.
     */
    private void bindBilling(InAppBillingServiceStandIn service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), service);
    }

    /** Starts the purchase screen and waits for its first dialog (the inventory query runs on a thread). */
    private AlertDialog startInApp() throws InterruptedException {
        // Clears the dialog record so the loop below waits for this launch's dialog and not for
        // one left by an earlier launch.
        ShadowAlertDialog.reset();
        inApp = Robolectric.buildActivity(InAppActivity.class).setup().get();
        // Polls up to 500 times with 10 ms sleeps, about 5 seconds in all. Each pass idles the
        // main looper so that results posted from the query thread run. If no dialog appears, the
        // method returns null.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void inAppFindsNothingOwnedAndThePurchaseComesBackUnpaid() throws Exception {
        // A fresh service owns nothing, so the purchase prompt appears. Pressing buy then yields
        // an error dialog whose text ends after the colon.
        bindBilling(new InAppBillingServiceStandIn());
        AlertDialog buy = startInApp();
        assertEquals("Would you like to buy full version of the App to remove Ads.", message(buy));
        buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Error purchasing: ", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void inAppCountsNoOwnedItemWhoseSignatureDoesNotVerifyAndRemindLaterCloses() throws Exception {
        InAppBillingServiceStandIn service = new InAppBillingServiceStandIn();
        // One owned item whose signature does not verify. The screen still asks to buy, so that
        // purchase is not counted.
        service.markOwned("vidpopup0001", "{\"productId\":\"vidpopup0001\"}", "c2lnbmF0dXJl");
        bindBilling(service);
        AlertDialog buy = startInApp();
        assertEquals("Would you like to buy full version of the App to remove Ads.", message(buy));
        buy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(inApp.isFinishing());
    }

    @Test
    public void inAppBillingAnswersOtherThanOkShowTheirResult() throws Exception {
        // no billing service bound
        assertEquals("Problem setting up in-app billing: IabResult: Billing v3 not available. (response: 3:Billing unavailable)",
                message(startInApp()));

        // Each bindBilling call here installs a different service and each startInApp launches a
        // new screen, so the three cases run one after another within this test.
        bindBilling(new InAppBillingServiceStandIn() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", 6);
                return bundle;
            }
        });
        assertEquals("Failed to query inventory: IabResult: Error refreshing inventory (querying owned items). (response: 6:Error)",
                message(startInApp()));

        bindBilling(new InAppBillingServiceStandIn() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", 7);
                return bundle;
            }
        });
        AlertDialog buy = startInApp();
        buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(buy, ShadowAlertDialog.getLatestAlertDialog()); // item already owned: no error
    }

    @Test
    public void reminderArmedAtLaunchCountsDaysAwayPostsAfterSevenAndReArmsItsAlarm() {
        // DAY_OF_WEEK runs from 1 to 7. The runs below use today % 7 + 1, the next weekday, which
        // always differs from today: today 7 gives 1, and today 3 gives 4.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // Opening the first screen starts CheckRecentRun. The service is built here from that
        // intent because Robolectric records a started service without running it.
        ActivityController<FirstScreenActivity> launch = Robolectric.buildActivity(FirstScreenActivity.class).setup();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CheckRecentRun.class.getName(), start.getComponent().getClassName());
        CheckRecentRun service = Robolectric.buildService(CheckRecentRun.class, start).create().get();
        // A single creation both schedules the alarm and stops the service, so onCreate carries
        // the whole job.
        assertTrue(shadowOf(service).isStoppedBySelf());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The reminder is armed for hour 16 and always in the future, whatever time of day the
        // test runs.
        assertEquals(16, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(0, prefs.getInt("dayCount", -1)); // counting is off while the app is open

        // Closing the screen sets enable, which lets the alarm runs below count days.
        launch.pause().stop().destroy();
        assertTrue(prefs.getBoolean("enable", false));
        // Seven runs, each with a different stored weekday, raise dayCount from 1 to 7 and store
        // today, and none of them posts a notification.
        for (int day = 1; day <= 7; day++) {
            dailyRun(alarms, today % 7 + 1); // the last run stored another weekday
            assertEquals(day, prefs.getInt("dayCount", -1));
            assertEquals(today, prefs.getInt("weekDay", -1));
        }
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // The eighth run sees dayCount 7, posts the reminder, resets the count to 0 and leaves
        // exactly one alarm scheduled.
        dailyRun(alarms, today % 7 + 1);
        assertEquals(1, alarms.getScheduledAlarms().size());
        Notification posted = shadowOf(notifications).getNotification(131315);
        assertEquals("We Miss You!", shadowOf(posted).getContentTitle());
        assertEquals(GalleryActivityNew.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(0, prefs.getInt("dayCount", -1));
        dailyRun(alarms, today);
        assertEquals(0, prefs.getInt("dayCount", -1)); // the same weekday adds nothing

        // Launching the app again clears a nonzero count and turns counting off until the screen
        // closes.
        prefs.edit().putInt("dayCount", 3).commit();
        Robolectric.buildActivity(FirstScreenActivity.class).setup();
        assertEquals(0, prefs.getInt("dayCount", -1));
        assertFalse(prefs.getBoolean("enable", true));
    }

    /** The armed alarm fires on a day whose stored last weekday is the one given. */
    private void dailyRun(ShadowAlarmManager alarms, int storedWeekDay) {
        // The seeded weekDay decides whether this run counts: a value equal to today adds nothing.
        prefs.edit().putInt("weekDay", storedWeekDay).commit();
        // The alarm's PendingIntent holds the service intent, and creating the service with it
        // runs one daily job synchronously.
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(CheckRecentRun.class, fired).create();
    }

    @Test
    public void splashFadesInTurnThenCloses() {
        // With the choreographer paused, animation frames advance only when the looper clock
        // moves, so the checks below land at fixed times.
        ShadowChoreographer.setPaused(true); // frames wait for the clock
        LauncherScreen splash = Robolectric.buildActivity(LauncherScreen.class).setup().get();
        View title = splash.findViewById(R.id.imgAppTitleIcon), message = splash.findViewById(R.id.imgAppMsg);
        // At 2200 ms the title has faded in and the message has not. By 3800 ms the message is
        // visible, and by 5000 ms the screen is closing.
        frames(2200);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.INVISIBLE, message.getVisibility());
        frames(1600);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertFalse(splash.isFinishing());
        frames(1200);
        assertTrue(splash.isFinishing());
    }

    /** Lets the main looper clock run on frame by frame. */
    private static void frames(int ms) {
        // Advances in 10 ms steps, so 2200 ms means 220 idles. Each step runs the frames and
        // posted tasks that are due by then.
        for (int t = 0; t < ms; t += 10)
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }
}
