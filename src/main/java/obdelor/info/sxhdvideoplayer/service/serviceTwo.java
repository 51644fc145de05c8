/*
 * Plays gallery videos in a floating overlay window owned by a service, and keeps the audio going
 * in a separate MediaPlayer after the popup is minimized. onCreate builds the shared objects and
 * the popup, then each onStartCommand loads the path from GalleryActivityNew or MainActivity, or,
 * when playerState is 400, resumes the saved path at seekPosition. Inner listener classes drive
 * playback by reading and writing outer fields such as currentIndex, repeatMode, muted and
 * layoutParams. Static fields carry state across service instances: minimizing saves index,
 * position and subtitle flags and sets playerState to 300. A phone-state listener pauses the
 * active player during calls.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;
import obdelor.info.sxhdvideoplayer.Gallary.config.ConfigManager;
import obdelor.info.sxhdvideoplayer.R;
import obdelor.info.sxhdvideoplayer.adapter.GalleryAdapter;
import obdelor.info.sxhdvideoplayer.playerModule.MainActivity;
import obdelor.info.sxhdvideoplayer.playerModule.OverlayController;
import obdelor.info.sxhdvideoplayer.playerModule.VodView;
import obdelor.info.sxhdvideoplayer.popupVideoModule.PopupManager;
import obdelor.info.sxhdvideoplayer.popupVideoModule.ResultCallback;
import obdelor.info.sxhdvideoplayer.popupVideoModule.SubtitleView;
import obdelor.info.sxhdvideoplayer.setting.SettingsPrefs;

public class serviceTwo extends Service implements
        MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set to this service in onCreate and cleared to null whenever the service stops itself: on
     * minimize without background play, on a failed background start and on the end-of-list error.
     * FullscreenClickListener passes it to LauncherUtils.launchFirstScreenIfBackground.
     */
    public static Context instance;
    /**
     * Assigned in onCreate from SettingsPrefs.getInstance. The background-playing, subtitle and
     * internal-subtitle preferences are read from it on a fresh start and after a failed
     * background start.
     */
    public static SettingsPrefs settings;
    // 300 while playing in the background after the popup was minimized
    public static int playerState;
    public static String currentPath;
    /**
     * Playback position in milliseconds, handed from one player to the next. The minimize button
     * stores the popup position and startBackgroundPlayer seeks to it. A resume overwrites it with
     * the background player's position before seeking the popup there.
     */
    public static int seekPosition = 0;
    public static String lastPath = "";
    /**
     * Set when the background player could not start, and a later resume then re-reads
     * backgroundPlayingPopup from settings and clears it. While it is true, the call listener
     * leaves the released background player alone. It is boxed, so every read first checks for
     * null.
     */
    static Boolean backgroundPending = false;
    /**
     * 0 stops at the end of a video, 1 repeats it and 2 moves through the list. switchRepeat
     * cycles it, and a non-popup start takes it from the "repeatCounter" extra. Because it is
     * static, it survives the service being stopped and recreated.
     */
    static int repeatMode;
    /**
     * These three are written by the minimize button and read back by createPopupView only when
     * playerState is 400, so a resumed popup continues with the same list position and subtitle
     * choice.
     */
    static boolean savedSubtitleEnabled;
    static int savedIndex;
    static boolean savedInternalSubtitle;
    PlaybackTimeUtils timeUtils;
    ConfigManager configManager;
    ImageView appIcon, subtitleButton, shuffleButton, muteButton,
            fullscreenButton, minimizeButton, closeButton, rewindButton,
            forwardButton, playButton;
    /**
     * mediaPlayer is whatever player onInfo last received, and TrackSelectListener switches tracks
     * on it. backgroundPlayer is created by startBackgroundPlayer, then reset and reused by
     * startPlayer for later list items.
     */
    MediaPlayer mediaPlayer, backgroundPlayer;
    /**
     * Set by the volume button just before the video is reloaded. PreparedVolumeListener then
     * flips muted on the next prepare only, and on any later prepare it merely reapplies the
     * current state.
     */
    boolean pendingMuteToggle = false;
    /**
     * Width divided by height of the video, as the sizing code uses it: height = width /
     * aspectRatio and width = height * aspectRatio.
     */
    float aspectRatio;
    public boolean muted;
    /**
     * Both describe the display turned landscape, because onCreate swaps them in portrait: a
     * 1080x1920 portrait display gives screenWidth 1920 and screenHeight 1080. Fullscreen sizing
     * and the pinch limit rely on screenWidth being the long side.
     */
    int screenWidth, screenHeight;
    WindowManager windowManager;
    Thread fullscreenThread;
    /**
     * Overlay window parameters shared by every resizing path. Code changes x, y, gravity, width
     * or height here and then pushes them with windowManager.updateViewLayout.
     */
    WindowManager.LayoutParams layoutParams;
    PopupManager popupManager;
    VodView videoView;
    TextView subtitleTextView, currentTimeText, durationText;
    /**
     * Rebuilt by onInfo. These strings are the choices in the subtitle track dialog, with
     * "Disable" always at entry 0.
     */
    ArrayList<String> subtitleTrackLabels = new ArrayList<>();
    OverlayController overlayController;
    GestureDetector gestureDetector;
    ScaleGestureDetector scaleDetector;
    /**
     * Hides both control bars when it runs. It is posted on hideHandler 20 seconds after each
     * start command and after each confirmed single tap.
     */
    Runnable hideControlsTask;
    int startMode = 1;
    /**
     * Holds a player track index, not a dialog entry; 0 means no timed-text track was selected.
     */
    int selectedTrack = 0;
    boolean hasInternalSubtitle = false;
    boolean subtitleEnabled = false;
    /**
     * Number of audio and video tracks counted by onInfo. Dialog entry e maps to track
     * nonTextTrackCount - 1 + e.
     */
    int nonTextTrackCount = 0;
    /**
     * The intent's "mode" extra. "popup" loads GalleryActivityNew.selectedPath; any other value
     * loads MainActivity.videoPath and continues from MainActivity's position.
     */
    String mode = "";
    SeekBar seekBar;
    LinearLayout bottomLayout;
    Notification notification;
    RelativeLayout videoFrame;
    /**
     * Loop condition of the fullscreen watcher thread. The watcher clears it itself once it posts
     * the resize, and exitFullscreen or onDestroy clear it to end the thread early.
     */
    Boolean watcherActive = true;
    View popupView;
    RelativeLayout topLayout;
    SubtitleView subtitleView;
    /**
     * Compared to pick portrait or landscape sizing, where height greater than width counts as
     * portrait. ErrorListener also branches on videoWidth.
     */
    int videoWidth, videoHeight;
    /**
     * When true, minimizing hands playback to backgroundPlayer. When false, minimizing posts a
     * notification and stops the service.
     */
    boolean backgroundPlayingPopup = false;
    /**
     * Set only when a call pauses a playing player, so the idle state restarts playback in just
     * that case.
     */
    protected boolean wasPlaying = false;
    /**
     * 1 normally. ErrorListener sets it to 2, and PreviousClickListener uses it and resets it.
     */
    int errorState = 1;
    /**
     * True from the moment the deferred fullscreen resize is applied until exitFullscreen restores
     * the default size.
     */
    boolean fullscreenMode = false;
    protected boolean extraFlag = false;
    /**
     * Used both as the notification id and as the PendingIntent request code in
     * createBackgroundNotification, so each such notification replaces the previous one.
     */
    protected int notificationId = 2;
    private boolean notifyFlag = false;
    /**
     * Equals this once onCreate has run. It is assigned before createPopupView, which matters
     * because SubtitleClickListener copies it when it is constructed there.
     */
    private serviceTwo parentService;
    /**
     * Created with the field initializers, so it posts to the looper of the thread that constructs
     * the service. For an Android service that is the main thread, so ProgressUpdater can touch
     * views.
     */
    Handler progressHandler = new Handler();
    /**
     * Index into GalleryAdapter.galleryModelList of the item playing. Next, previous, completion
     * and error handling all step from it.
     */
    private int currentIndex = 0;
    Handler hideHandler = new Handler();
    private Intent galleryIntent;
    private String videoPath = "";
    Runnable progressTask = new ProgressUpdater(this);
    PhoneStateListener phoneStateListener;

    /**
     * Loads list item position into the existing backgroundPlayer when background audio moves to
     * another item. It resets the player rather than recreating it, so startBackgroundPlayer must
     * have created it and it must not have been released. On success the foreground notification
     * is refreshed with the new file name. Otherwise the player is released, backgroundPending is
     * set, a notification and a toast are shown and the service stops.
     */
    private void startPlayer(int position) {
        videoPath = GalleryAdapter.galleryModelList.get(position).path;
        currentIndex = position;
        currentPath = videoPath;
        // Returns the completed player to the idle state; setDataSource is only accepted in that
        // state.
        backgroundPlayer.reset();
        boolean prepared = false;
        try {
            backgroundPlayer.setDataSource(currentPath);
            backgroundPlayer.prepare();
            prepared = true;
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Playback starts only after prepare succeeded. On any caught exception prepared stays
        // false, and the isPlaying check below sends control to the failure branch.
        if (prepared) {
            backgroundPlayer.start();
        }
        // isPlaying serves as the success test here, covering both a failed prepare and a start
        // that did not take effect.
        if (backgroundPlayer.isPlaying()) {
            try {
                // Carries the popup's mute choice over to the new background item.
                if (muted) {

                    backgroundPlayer.setVolume(0, 0);
                }
            } catch (Exception e) {

            }

            // Keeps the service in the foreground under id 22 while audio plays with no window on
            // screen.
            createForegroundNotification(22);
        } else {

            // Marks that background play failed, so the next resume reloads backgroundPlayingPopup
            // from settings and the call listener ignores this player.
            backgroundPending = true;
            backgroundPlayer.release();

            createBackgroundNotification(1);

            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video." ,
                    Toast.LENGTH_LONG).show();

            instance = null;

            stopSelf();
        }

    }

    /**
     * Switches the popup to list item position. It records the path and index, restarts the seek
     * bar at 0 of 100, and starts playback and progress updates. Next, previous and completion
     * handling all use it.
     */
    private void playVideo(int position) {
        videoPath = GalleryAdapter.galleryModelList.get(position).path;
        currentIndex = position;
        Uri videoUri = Uri.parse(videoPath);
        currentPath = videoPath;
        videoView.setVideoURI(videoUri);
        seekBar.setProgress(0);
        seekBar.setMax(100);
        videoView.start();
        startProgressUpdates();
        playButton.setBackgroundResource(R.drawable.pause_1);
    }

    /**
     * Cycles 0 to 1 to 2 and back to 0; a value outside 0 to 2 stays as it is.
     */
    private void switchRepeat() {

        if (repeatMode == 0) {
            repeatMode = 1;
        } else if (repeatMode == 1) {
            repeatMode = 2;
        } else if (repeatMode == 2) {
            repeatMode = 0;
        }
        Log.e("DefaultServ", "repeatCounter==" + repeatMode);
    }

    /**
     * Shows the icon for the current repeatMode; any other value leaves the icon unchanged.
     */
    private void updateRepeatIcon() {
        if (repeatMode == 0) {
            shuffleButton.setBackgroundResource(R.drawable.popup_pause_one);
        } else if (repeatMode == 1) {
            shuffleButton.setBackgroundResource(R.drawable.popup_reapeat_one);
        } else if (repeatMode == 2) {
            shuffleButton.setBackgroundResource(R.drawable.popup_reapeat_list);
        }
    }

    /**
     * Created once from onCreate, and onDestroy calls stop on it.
     */
    private void initPopupManager() {
        popupManager = new PopupManager(this);
        popupManager.setCallback(new PopupResultCallback());
        popupManager.start();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 101 dp at density
     * 1.5 is 151.5, and adding 0.5 gives 152.
     */
    public int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Replaces everything after the last dot with .srt, so /movies/clip.mp4 becomes
     * /movies/clip.srt. A path with no dot makes lastIndexOf return -1, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    protected String subtitlePathFor(String videoPath) {
        return videoPath.substring(0, videoPath.lastIndexOf(".")) + ".srt";
    }

    /**
     * Inflates the popup layout, binds its views, restores or reads the start-up state, attaches
     * every listener and adds the view as an overlay window. It needs timeUtils, settings,
     * windowManager and layoutParams to be set already, which is why onCreate calls it only after
     * creating them.
     */
    public void createPopupView() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.pop_xml, null);
        scaleDetector = new ScaleGestureDetector(serviceTwo.this,
                new ScaleListener(serviceTwo.this));

        videoView = (VodView) popupView.findViewById(R.id.videoView);

        seekBar = (SeekBar) popupView.findViewById(R.id.mplayer_seekbar);
        currentTimeText = (TextView) popupView.findViewById(R.id.mplayer_curpos);
        durationText = (TextView) popupView.findViewById(R.id.mplayer_maxpos);
        shuffleButton = (ImageView) popupView.findViewById(R.id.suffle_btn);
        muteButton = (ImageView) popupView.findViewById(R.id.popup_btn);
        playButton = (ImageView) popupView.findViewById(R.id.play_btn);
        bottomLayout = (LinearLayout) popupView
                .findViewById(R.id.bottom_layout);
        topLayout = (RelativeLayout) popupView.findViewById(R.id.up_layout);
        forwardButton = (ImageView) popupView.findViewById(R.id.forword_btn);
        rewindButton = (ImageView) popupView.findViewById(R.id.backword_btn);
        videoFrame = (RelativeLayout) popupView.findViewById(R.id.video_frame);
        subtitleView = (SubtitleView) popupView.findViewById(R.id.subs_box);
        subtitleTextView = (TextView) popupView.findViewById(R.id.SubtitleTextView);
        subtitleButton = (ImageView) popupView.findViewById(R.id.subtitle_btn);
        fullscreenButton = (ImageView) popupView
                .findViewById(R.id.fullscreenplayer);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(0);
        seekBar.setMax(100);
        appIcon = (ImageView) popupView.findViewById(R.id.app);

        // No video source is set yet here, so these labels start from whatever the empty view
        // reports. ProgressUpdater rewrites them every 100 ms once it runs.
        long totalDuration = videoView.getDuration();
        currentTimeText.setText(timeUtils.formatTime(videoView.getCurrentPosition()));
        durationText.setText(timeUtils.formatTime(totalDuration));

        windowManager.getDefaultDisplay().getWidth();
        windowManager.getDefaultDisplay().getHeight();

        hideControlsTask = new HideControlsRunnable(this);

        // On a resume the saved statics take over; otherwise the gallery selection and the
        // preferences decide. On a resume, backgroundPlayingPopup keeps its current field value.
        if (playerState == 400) {
            currentIndex = savedIndex;
            subtitleEnabled = savedSubtitleEnabled;
            hasInternalSubtitle = savedInternalSubtitle;
        }

        else {
            backgroundPlayingPopup = settings.isBackgroundPlayingPopup();
            subtitleEnabled = settings.isSubtitle();
            currentIndex = GalleryAdapter.selectedPosition;
            hasInternalSubtitle = settings.isInternalSubtitle();
        }

        // This only makes the subtitle box visible. onStartCommand hides it again at the start of
        // every command, and later prepare handling decides by whether an .srt file exists.
        if (subtitleEnabled) {

            subtitleView.setVisibility(View.VISIBLE);

        }

        fullscreenButton.setOnClickListener(new FullscreenClickListener(serviceTwo.this));
        appIcon.setOnClickListener(new OpenGalleryClickListener(serviceTwo.this));

        videoView.setOnErrorListener(new ErrorListener(serviceTwo.this));

        forwardButton.setOnClickListener(new NextClickListener(serviceTwo.this));

        rewindButton.setOnClickListener(new PreviousClickListener(serviceTwo.this));

        shuffleButton.setOnClickListener(new PlayModeClickListener(serviceTwo.this));
        subtitleButton.setOnClickListener(new SubtitleClickListener());

        videoView.setOnCompletionListener(new VideoCompletionListener());
        muteButton.setOnClickListener(new VolumeClickListener());

        playButton.setOnClickListener(new PlayPauseClickListener());

        minimizeButton = (ImageView) popupView.findViewById(R.id.minimize);
        closeButton = (ImageView) popupView.findViewById(R.id.cross);
        minimizeButton.setOnClickListener(new MinimizeClickListener());

        closeButton.setOnClickListener(new CloseClickListenerTwo(serviceTwo.this));

        GalleryActivityNew.autoPlay = false;

        GalleryActivityNew.hasRecorded = false;

        GalleryActivityNew.hasImages = true;

        popupView.setOnTouchListener(new FloatingTouchListenerTwo(this));

        // Any exception from adding the overlay is swallowed, leaving popupView detached while the
        // rest of the service keeps running.
        try {

            windowManager.addView(popupView, layoutParams);

        } catch (Exception e) {

        }
    }

    /**
     * Shows a non-cancelable dialog with Cancel as the positive button and Open Settings as the
     * negative one, so only a button press closes it.
     */
    public void showPermissionDialog(Context context, String title, CharSequence message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle));
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton("Cancel", new CancelClickListenerTwo(serviceTwo.this));
        builder.setNegativeButton("Open Settings",
                new StopClickListenerTwo(serviceTwo.this));
        builder.setCancelable(false);
        try {
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            // A service has no window token, and without overlay permission no overlay window may
            // be added either, so the message comes as a toast.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Routes timed-text events from the given player to TimedTextListener, which writes them into
     * subtitleTextView.
     */
    @SuppressLint("NewApi")
    protected void attachTimedTextListener(final MediaPlayer mediaPlayer) {
        mediaPlayer.setOnTimedTextListener(new TimedTextListener());
    }

    /**
     * Posts an ongoing notification with notify rather than startForeground, so it stays after the
     * service stops itself. Tapping it fires a PendingIntent for StartService2 built with
     * FLAG_UPDATE_CURRENT. Minimize without background play and failed background starts use it.
     */
    protected Notification createBackgroundNotification(int id) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                serviceTwo.this);
        builder.setContentTitle("Video Popup Player");
        builder.setContentText(new File(currentPath).getName());
        builder.setTicker("Notification!");
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(PendingIntent.getActivity(serviceTwo.this, notificationId,
                new Intent(serviceTwo.this, StartService2.class),
                PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setSmallIcon(R.drawable.notification);

        notification = builder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_AUTO_CANCEL;
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.notify(notificationId, notification);
        return notification;
    }

    /**
     * Creates backgroundPlayer on currentPath and resumes it at seekPosition; the minimize button
     * calls it after removing the popup. If the popup video was paused, the player pauses right
     * after starting, so minimizing keeps the paused state. A BackgroundCompletionListener then
     * carries on through the list by repeatMode. Failure takes the same path as in startPlayer.
     */
    protected void startBackgroundPlayer() {

        backgroundPlayer = new MediaPlayer();
        boolean prepared = false;

        try {
            backgroundPlayer.setDataSource(currentPath);
            backgroundPlayer.prepare();
            prepared = true;
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (prepared) {
            backgroundPlayer.seekTo(seekPosition);
            backgroundPlayer.start();
        }
        if (backgroundPlayer.isPlaying()) {
            try {

                if (muted) {
                    backgroundPlayer.setVolume(0, 0);
                }

                // Matches the popup's state at the moment of minimizing, so a paused video stays
                // paused in the background.
                if (!videoView.isPlaying()) {
                    backgroundPlayer.pause();
                }
            } catch (Exception e) {
            }
            createForegroundNotification(22);

            Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications",
                    Toast.LENGTH_LONG).show();

            backgroundPlayer.setOnCompletionListener(new BackgroundCompletionListener());
        } else {

            backgroundPending = true;
            backgroundPlayer.release();

            createBackgroundNotification(1);

            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.",
                    Toast.LENGTH_LONG).show();

            instance = null;

            stopSelf();
        }

    }

    /**
     * Builds a notification naming the current file and makes the service a foreground service
     * with it under the given id; callers in this class pass 22. Tapping it fires StartService2
     * through a PendingIntent with request code 5.
     */
    protected Notification createForegroundNotification(int id) {

        Intent notificationIntent = new Intent(serviceTwo.this, StartService2.class);

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                serviceTwo.this);
        builder.setContentTitle("Video Popup Player");
        builder.setContentText(new File(currentPath).getName());
        builder.setTicker("Notification!");
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(PendingIntent.getActivity(serviceTwo.this, 5,
                notificationIntent, 0));
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setSmallIcon(R.drawable.notification);

        notification = builder.build();
        startForeground(id, notification);
        return notification;
    }

    /**
     * Lists subtitleTrackLabels and pre-checks entry selectedTrack - (nonTextTrackCount - 1); with
     * tracks [video, audio, text] that is 2 - 1 = 1. The window type is TYPE_SYSTEM_ALERT because
     * a service has no activity window to attach a dialog to.
     */
    @SuppressLint("InlinedApi")
    protected void showSubtitleTrackDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));

        builder.setTitle("Subtitle track");
        String[] subtitleNames = new String[subtitleTrackLabels.size()];
        subtitleTrackLabels.toArray(subtitleNames);
        builder.setSingleChoiceItems(subtitleNames,
                selectedTrack - (nonTextTrackCount - 1),
                new TrackSelectListener());
        AlertDialog dialog = builder.create();
        dialog.getWindow()
                .setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    @SuppressLint("NewApi")
    public void exitFullscreen() {

        // Leaving fullscreen restores the centered default popup. Portrait videos use
        // portraitWidth, the others use landscapeWidth, and the height follows aspectRatio. When
        // not in fullscreen, this call instead cancels a pending switch: it re-enables the
        // controls and stops the watcher thread.
        if (fullscreenMode) {

            fullscreenMode = false;
            overlayController.hide();
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);

            // Worked example: if the default width comes to 600 px and aspectRatio is 0.5625, the
            // height is (int) (600 / 0.5625) = 1066.
            if (videoHeight > videoWidth) {

                layoutParams.x = 0;
                layoutParams.y = 0;
                layoutParams.gravity = android.view.Gravity.CENTER;

                layoutParams.width = dpToPx(LauncherUtils.portraitWidth);
                layoutParams.height = (int) (layoutParams.width / aspectRatio);
                videoView.setVideoSize(layoutParams.width, layoutParams.height);

                // updateViewLayout throws IllegalArgumentException when popupView is not attached
                // to the window manager, for example while minimized, and the resize is then
                // dropped.
                try {
                    windowManager.updateViewLayout(popupView, layoutParams);
                } catch (IllegalArgumentException ex) {

                }

            } else {

                layoutParams.x = 0;
                layoutParams.y = 0;
                layoutParams.gravity = android.view.Gravity.CENTER;

                layoutParams.width = dpToPx(LauncherUtils.landscapeWidth);
                layoutParams.height = (int) (layoutParams.width / aspectRatio);
                videoView.setVideoSize(layoutParams.width, layoutParams.height);

                try {
                    windowManager.updateViewLayout(popupView, layoutParams);
                } catch (IllegalArgumentException ex) {

                }
            }

        } else {

            fullscreenButton.setClickable(true);
            appIcon.setClickable(true);
            minimizeButton.setClickable(true);
            rewindButton.setClickable(true);
            forwardButton.setClickable(true);
            playButton.setClickable(true);
            shuffleButton.setClickable(true);
            muteButton.setClickable(true);
            closeButton.setClickable(true);

            fullscreenButton.setAlpha(1.0f);
            appIcon.setAlpha(1.0f);
            minimizeButton.setAlpha(1.0f);
            rewindButton.setAlpha(1.0f);
            forwardButton.setAlpha(1.0f);
            playButton.setAlpha(1.0f);
            shuffleButton.setAlpha(1.0f);
            muteButton.setAlpha(1.0f);
            closeButton.setAlpha(1.0f);

            // The watcher then leaves its loop at its next check without posting the resize,
            // unless it has already posted it.
            if (fullscreenThread != null && fullscreenThread.isAlive()) {

                watcherActive = false;
            }

        }

    }

    public void refreshState() {
    }

    /**
     * Both bars are hidden only when both are shown. In any other case both are made visible, so
     * one bar showing alone leads to both showing. isShown is also false while the popup is
     * detached.
     */
    @SuppressLint("WrongConstant")
    public void toggleControls() {

        if (topLayout.isShown() && bottomLayout.isShown()) {

            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);

        } else {

            topLayout.setVisibility(View.VISIBLE);

            bottomLayout.setVisibility(View.VISIBLE);

            topLayout.invalidate();
            bottomLayout.invalidate();
        }

    }

    /**
     * The first ProgressUpdater run comes 100 ms later, after which it keeps reposting itself.
     */
    public void startProgressUpdates() {

        progressHandler.postDelayed(progressTask, 100);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate() {

        super.onCreate();
        timeUtils = new PlaybackTimeUtils();

        instance = serviceTwo.this;

        settings = SettingsPrefs.getInstance(this);
        configManager = ConfigManager.getInstance(this);

        parentService = serviceTwo.this;

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();

        } else {

            screenHeight = wm.getDefaultDisplay().getWidth();
            screenWidth = wm.getDefaultDisplay().getHeight();
        }

        overlayController = new OverlayController(serviceTwo.this);

        // TYPE_PHONE puts the popup above other apps. FLAG_NOT_FOCUSABLE leaves key input with the
        // app underneath, and FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,

                WindowManager.LayoutParams.TYPE_PHONE,

                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,

                PixelFormat.TRANSLUCENT);

        layoutParams.gravity = android.view.Gravity.CENTER;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        createPopupView();
        initPopupManager();

        gestureDetector = new GestureDetector(serviceTwo.this, new TapListener(serviceTwo.this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    getApplicationContext());
            builder.setSmallIcon(R.drawable.notification);
            builder.setContentTitle("Video Popup player");

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(500, notification);

        }

        // CallStateListener receives ringing, off-hook and idle changes, and onDestroy unregisters
        // it with LISTEN_NONE.
        phoneStateListener = new CallStateListener(serviceTwo.this);

        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // No call handling is set up when no TelephonyManager is returned.
        if (telephony != null)

            telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    @Override
    public void onDestroy() {
        if (popupManager != null) popupManager.stop();

        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null)
            telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        progressHandler.removeCallbacks(progressTask);
        hideHandler.removeCallbacks(hideControlsTask);
        watcherActive = false;
        try {
            // Already removed unless the service is stopped from outside while the popup shows.
            windowManager.removeView(popupView);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override

    public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {

        // The track list is only built when internal subtitles are enabled; the method returns
        // true in every case.
        if (hasInternalSubtitle) {

            mediaPlayer = mp;
            // Rebuilds the subtitle list on every info event. Entry 0 is always "Disable", and a
            // timed-text track at index i lands at entry i - (nonTextTrackCount - 1). Example: with
            // tracks [video, audio, text], nonTextTrackCount is 2 when index 2 is reached, so the
            // text track becomes entry 1 and selectedTrack becomes 2.
            MediaPlayer.TrackInfo[] info = mp.getTrackInfo();

            if (!subtitleTrackLabels.isEmpty()) {
                subtitleTrackLabels.clear();
            }
            selectedTrack = 0;
            subtitleTrackLabels.add(0, "Disable");
            nonTextTrackCount = 0;
            boolean firstTextTrack = true;
            for (int i = 0; i < info.length; i++) {
                // Audio and video tracks raise nonTextTrackCount as the loop goes, so each text
                // track's entry depends on how many audio and video tracks came before it.
                if (info[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    nonTextTrackCount++;
                }
                if (info[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    subtitleTrackLabels.add(
                            i - (nonTextTrackCount - 1),
                            "Track " + (i - (nonTextTrackCount - 1)) + " - ["
                                    + info[i].getLanguage() + "]");
                    // Only the first timed-text track is selected automatically.
                    if (firstTextTrack) {
                        mp.selectTrack(i);
                        selectedTrack = i;
                        firstTextTrack = false;
                    }
                }
                if (info[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    nonTextTrackCount++;
                }

            }

            // selectedTrack stays 0 when no timed-text track was found, and that hides both the
            // subtitle text and its button.
            if (selectedTrack != 0) {
                subtitleTextView.setVisibility(View.VISIBLE);
                subtitleButton.setVisibility(View.VISIBLE);
            } else {
                subtitleTextView.setVisibility(View.GONE);
                subtitleButton.setVisibility(View.GONE);
            }
        }

        return true;
    }

    /**
     * Left empty because the seek is applied once in onStopTrackingTouch, not while the thumb
     * moves.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    /**
     * Each command first clears the subtitle box and schedules the 20 second auto-hide. It then
     * loads media in two guarded steps: the first sets the source, and the second starts playback
     * or finishes a resume. When the intent has no "mode" extra, mode is null and the equals calls
     * throw into the catch blocks, so a fresh start loads nothing. START_NOT_STICKY keeps the
     * system from restarting the service with a null intent.
     */
    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (subtitleView != null) {
            subtitleView.setText("");
            subtitleView.setVisibility(View.GONE);
            subtitleView.setPlayer(null);
        }
        mode = intent.getStringExtra("mode");

        try {

            hideHandler.postDelayed(hideControlsTask, 20000);

        } catch (Exception e) {
        }

        try {

            // Resume branch. With background play on, this instance kept running after the popup
            // was removed, so it re-adds the view, takes the audio position, and stops and
            // releases backgroundPlayer. Otherwise the popup is expected to be attached already by
            // createPopupView.
            if (playerState == 400) {

                if (backgroundPlayingPopup) {

                    try {
                        windowManager.addView(popupView, layoutParams);
                    } catch (WindowManager.BadTokenException ignored) {
                    }
                    // Overwrites the minimize-time position with how far the background audio got,
                    // so the popup continues from there.
                    seekPosition = backgroundPlayer.getCurrentPosition();

                    backgroundPlayer.stop();
                    backgroundPlayer.release();
                    // The mute state is dropped on resume: the flag goes back to false and the
                    // button to the volume icon.
                    if (muted) {
                        muteButton.setBackgroundResource(R.drawable.volume_icon);
                        muted = false;

                    }
                    // A popup that was minimized in fullscreen comes back at the default size.
                    if (fullscreenMode) {

                        exitFullscreen();
                    }
                }

                videoView.setVideoURI(Uri.parse(currentPath));
                videoView.seekTo(seekPosition);
                playButton.setBackgroundResource(R.drawable.pause_1);
                videoView.start();
                startProgressUpdates();
            } else {

                if (mode.equals("popup")) {

                    String newPath =  GalleryActivityNew.selectedPath;
                    currentPath = newPath;
                    lastPath = newPath;
                    videoView.setVideoURI(Uri.parse(newPath));

                } else {

                    String newPath = MainActivity.videoPath;
                    currentPath = newPath;
                    lastPath = newPath;
                    // Only a MainActivity start takes the repeat mode from the intent; popup
                    // starts keep the static value.
                    repeatMode = intent.getIntExtra("repeatCounter", 0);
                    videoView.setVideoURI(Uri.parse(newPath));
                }

            }
        } catch (Exception e) {

        }

        try {
            if (playerState == 400) {

                // A failed background start leaves backgroundPending set. Re-reading the
                // preference here lets the next minimize try background play again if the
                // preference is still enabled.
                if (backgroundPending != null) {

                    if (backgroundPending) {
                        backgroundPlayingPopup = settings.isBackgroundPlayingPopup();
                        backgroundPending = false;
                    }
                }
                playerState = 3;

            } else {

                if (mode.equals("popup")) {

                    videoView.start();

                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                    startProgressUpdates();
                } else {

                    // Continues from where MainActivity's player is, so the hand-over to the popup
                    // keeps the position.
                    videoView.seekTo(MainActivity.videoView.getCurrentPosition());
                    videoView.start();
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                    startProgressUpdates();
                }

            }
        } catch (Exception ex) {

        }

        // The info listener on VideoView exists from API 17, so older versions get no internal
        // subtitle tracks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            videoView.setOnInfoListener(serviceTwo.this);

        }

        // Installed on every command, so it replaces any PreparedVolumeListener left by the volume
        // button.
        videoView.setOnPreparedListener(new PreparedListenerTwo(serviceTwo.this));
        updateRepeatIcon();
        return START_NOT_STICKY;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Stops progress updates while dragging, so ProgressUpdater does not move the thumb under
        // the finger.
        progressHandler.removeCallbacks(progressTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Converts the 0 to 100 progress into a time through timeUtils.scaleByPercent with the
        // duration, seeks there, and restarts the updates.
        progressHandler.removeCallbacks(progressTask);
        videoView.seekTo(timeUtils.scaleByPercent(seekBar.getProgress(), videoView.getDuration()));
        startProgressUpdates();
    }

    /**
     * Handles pinch-to-resize of the popup. width and height start from the video view's size in
     * onScaleBegin and are multiplied by each scale factor. A new size is applied only while width
     * is above the default popup width and height is below screenWidth, so the popup cannot shrink
     * below its default size.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private int width;
        private int height;

        private ScaleListener(serviceTwo service) {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Compound assignment casts the float product back to int. So 600 * 1.05 gives 630,
            // but 600 * 1.001 gives 600.6, stored as 600, which means very small factors can be
            // lost.
            width *= detector.getScaleFactor();
            height *= detector.getScaleFactor();


            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);

            if (videoHeight > videoWidth) {

                if (width <= dpToPx(LauncherUtils.portraitWidth)) {

                    return true;
                }

                // screenWidth is the display's long side, so this caps the height at that length.
                if (height >= screenWidth) {

                    return true;
                }

                layoutParams.width = width;
                layoutParams.height = height;
                videoView.setVideoSize(layoutParams.width, layoutParams.height);
                videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height));
            } else {

                if (width <= dpToPx(LauncherUtils.landscapeWidth)) {

                    return true;
                }
                if (height >= screenWidth) {

                    return true;
                }
                layoutParams.width = width;
                layoutParams.height = height;
                videoView.setVideoSize(layoutParams.width, layoutParams.height);
                videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height));
            }

            videoFrame.requestLayout();
            videoFrame.invalidate();
            windowManager.updateViewLayout(popupView, layoutParams);
            return true;
        }

        /**
         * Capturing the current on-screen size here gives onScale its starting point for this
         * gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            videoFrame.setBackgroundResource(R.color.popup_background_transparent);

            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);

            width = videoView.getWidth();
            height = videoView.getHeight();

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

    }

    /**
     * Only single taps are acted on: a confirmed tap restarts the 20 second auto-hide timer and
     * toggles the control bars.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        private TapListener(serviceTwo service) {
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            hideHandler.removeCallbacks(serviceTwo.this.hideControlsTask);

            hideHandler.postDelayed(hideControlsTask, 20000);

            toggleControls();

            return true;
        }

    }

    /**
     * Runs toggleControls only when both bars are showing, so it can hide them but never show
     * them.
     */
    class HideControlsRunnable implements Runnable {

        HideControlsRunnable(serviceTwo service) {
        }

        @Override
        public void run() {

            if (topLayout.isShown() && bottomLayout.isShown()) {

                toggleControls();
            }
        }
    }

    /**
     * Opens GalleryActivityNew in a new task with the flag and input type from ConfigManager and a
     * "fullscreenmode" extra. On Android 6 and later it first checks the overlay permission; if
     * that is not granted, it shows the permission dialog and opens nothing.
     * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a service context.
     */
    class OpenGalleryClickListener implements View.OnClickListener {

        OpenGalleryClickListener(serviceTwo service) {
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {


            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                galleryIntent = new Intent(getApplicationContext(),
                        GalleryActivityNew.class);

            } else {

                if (Settings.canDrawOverlays(getApplicationContext())) {


                    galleryIntent = new Intent(getApplicationContext(),
                            GalleryActivityNew.class);
                } else {

                    serviceTwo.this.showPermissionDialog(serviceTwo.this, "Permission needed",
                            serviceTwo.this
                                    .getString(R.string.System_permission_dialog_message));
                    return;
                }
            }

            galleryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            galleryIntent.putExtra("flag", configManager.getFlag());
            galleryIntent.putExtra("inputType", configManager.getInputType());
            galleryIntent.putExtra("fullscreenmode", "popumode");

            startActivity(galleryIntent);

        }

    }

    class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

        /**
         * repeatMode 0 stops and shows the play icon, 1 replays the same item, and 2 advances
         * through the list.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {

            if (repeatMode == 2) {

                // Example with five items: at index 2 with item 3 flagged, it plays item 4. At
                // index 3 with item 4 flagged, 3 < 3 fails and it wraps to 0. Only one flagged
                // item is stepped over, since item currentIndex + 2 is played without checking its
                // flag.
                if (currentIndex < GalleryAdapter.galleryModelList.size() - 1) {

                    Log.e("GridViewAds",
                            "flag=="
                                    + GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged()
                                    + "and position==" + currentIndex + "1");

                    if (!GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged()) {

                        playVideo(currentIndex + 1);
                    } else {

                        if (currentIndex < GalleryAdapter.galleryModelList.size() - 2) {

                            playVideo(currentIndex + 2);
                        } else {

                            playVideo(0);
                        }

                    }
                } else {

                    playVideo(0);
                }

            } else if (repeatMode == 1) {

                playVideo(currentIndex);
            } else {
                playButton.setBackgroundResource(R.drawable.play);
            }
        }

    }

    class NextClickListener implements View.OnClickListener {

        NextClickListener(serviceTwo service) {
        }

        @Override
        public void onClick(View v) {


            // The controls are hidden, and the subtitle box is cleared and detached from the
            // player before the switch.
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);

            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                subtitleView.setPlayer(null);
            }
            // This uses the same skip-and-wrap rule as VideoCompletionListener, but always
            // advances whatever repeatMode is.
            if (currentIndex < GalleryAdapter.galleryModelList.size() - 1) {

                Log.e("GridViewAds",
                        "flag=="
                                + GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged()
                                + "and position==" + currentIndex + "1");

                if (!GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged()) {

                    playVideo(currentIndex + 1);
                } else {

                    if (currentIndex < GalleryAdapter.galleryModelList.size() - 2) {

                        playVideo(currentIndex + 2);
                    } else {

                        Toast.makeText(getApplicationContext(),
                                "First Video of Folder", Toast.LENGTH_SHORT).show();

                        playVideo(0);

                    }

                }
            } else {

                // Wrapping from the last item to the first shows the "First Video of Folder"
                // toast.
                Toast.makeText(getApplicationContext(), "First Video of Folder",
                        Toast.LENGTH_SHORT).show();

                playVideo(0);
            }

        }

    }

    /**
     * Steps back through the list with wrap-around, stepping over one flagged item. Example with
     * five items: at index 0 it plays item 4, or item 3 if item 4 is flagged. At index 3 with item
     * 2 flagged it plays item 1. At index 1 with item 0 flagged it plays item 4 without checking
     * that item's flag.
     */
    class PreviousClickListener implements View.OnClickListener {

        PreviousClickListener(serviceTwo service) {
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {


            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);

            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                subtitleView.setPlayer(null);
            }

            // ErrorListener sets errorState to 2 when its skip-ahead moves currentIndex forward.
            // The next press then steps back one extra position and resets it.
            if (errorState == 2) {
                currentIndex = currentIndex - 1;
                errorState = 1;
            }
            if (currentIndex <= 0) {

                Toast.makeText(getApplicationContext(), "Last Video of Folder",
                        Toast.LENGTH_SHORT).show();

                if (!GalleryAdapter.galleryModelList.get(
                        GalleryAdapter.galleryModelList.size() - 1).getFlagged()) {

                    playVideo(GalleryAdapter.galleryModelList.size() - 1);

                } else {
                    playVideo(GalleryAdapter.galleryModelList.size() - 2);
                }
            } else {

                if (!GalleryAdapter.galleryModelList.get(currentIndex - 1).getFlagged()) {

                    playVideo(currentIndex - 1);
                } else {

                    if (currentIndex <= 1) {

                        Toast.makeText(getApplicationContext(),
                                "Last Video of Folder", Toast.LENGTH_SHORT).show();

                        playVideo(GalleryAdapter.galleryModelList.size() - 1);
                    } else {

                        playVideo(currentIndex - 2);
                    }
                }
            }
        }

    }

    class PlayModeClickListener implements View.OnClickListener {

        PlayModeClickListener(serviceTwo service) {
        }

        @Override
        public void onClick(View v) {


            switchRepeat();

            updateRepeatIcon();
        }

    }

    /**
     * Entering fullscreen is deferred. The click calls
     * LauncherUtils.launchFirstScreenIfBackground, disables and dims every control, and starts a
     * watcher thread. The watcher polls every 100 ms until LauncherUtils.isAppInBackground returns
     * false, then posts FullscreenApplyRunnable to the main thread and stops. A click while
     * already in fullscreen leaves fullscreen instead.
     */
    class FullscreenClickListener implements View.OnClickListener {

        FullscreenClickListener(serviceTwo service) {
        }

        class FullscreenWaitRunnable implements Runnable {

            FullscreenWaitRunnable(FullscreenClickListener listener) {
            }

            class FullscreenApplyRunnable implements Runnable {

                FullscreenApplyRunnable(FullscreenWaitRunnable waitRunnable) {
                }

                /**
                 * Sizes the popup to the full screen height, derives the width from aspectRatio,
                 * and clamps it to screenWidth. Example with screenWidth 1920, screenHeight 1080
                 * and aspectRatio 2.35: width (int) (1080 * 2.35) = 2538 exceeds 1920, so width
                 * becomes 1920 and height (int) (1920 / 2.35) = 817. It then re-enables the
                 * controls the click dimmed.
                 */
                @Override
                public void run() {

                    fullscreenMode = true;
                    overlayController.show();
                    videoFrame.setBackgroundResource(R.color.popup_background_transparent);

                    layoutParams.x = 0;
                    layoutParams.y = 0;
                    layoutParams.gravity = android.view.Gravity.CENTER;
                    layoutParams.height = screenHeight;
                    layoutParams.width = (int) (layoutParams.height * aspectRatio);
                    if (layoutParams.width > screenWidth) {

                        layoutParams.width = screenWidth;
                        layoutParams.height = (int) (layoutParams.width / aspectRatio);
                    }
                    fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);

                    windowManager.updateViewLayout(popupView, layoutParams);

                    videoView.setVideoSize(layoutParams.width, layoutParams.height);

                    fullscreenButton.setClickable(true);
                    appIcon.setClickable(true);
                    minimizeButton.setClickable(true);
                    rewindButton.setClickable(true);
                    forwardButton.setClickable(true);
                    playButton.setClickable(true);
                    shuffleButton.setClickable(true);
                    muteButton.setClickable(true);
                    closeButton.setClickable(true);

                    fullscreenButton.setAlpha(1.0f);
                    appIcon.setAlpha(1.0f);
                    minimizeButton.setAlpha(1.0f);
                    rewindButton.setAlpha(1.0f);
                    forwardButton.setAlpha(1.0f);
                    playButton.setAlpha(1.0f);
                    shuffleButton.setAlpha(1.0f);
                    muteButton.setAlpha(1.0f);
                    closeButton.setAlpha(1.0f);

                }

            }

            @Override
            public void run() {

                // Polls with no timeout. The loop ends only when the app comes to the foreground
                // or another caller clears watcherActive.
                while (watcherActive) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }

                    if (!LauncherUtils.isAppInBackground(getApplicationContext())) {

                        // The resize is posted to the main looper because the popup's views and
                        // window may only be changed from the UI thread. watcherActive is then
                        // cleared so the loop ends.
                        new Handler(Looper.getMainLooper()).post(new FullscreenApplyRunnable(FullscreenWaitRunnable.this));
                        watcherActive = false;
                        break;
                    }
                }

            }

        }

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {


            if (fullscreenMode) {

                exitFullscreen();

            } else {

                LauncherUtils.launchFirstScreenIfBackground(instance);

                Toast.makeText(getApplicationContext(),
                        getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG)
                        .show();
                // The controls stay disabled and at half opacity until the resize is applied or
                // exitFullscreen cancels the switch.
                fullscreenButton.setClickable(false);
                appIcon.setClickable(false);
                minimizeButton.setClickable(false);
                rewindButton.setClickable(false);
                forwardButton.setClickable(false);
                playButton.setClickable(false);
                shuffleButton.setClickable(false);
                muteButton.setClickable(false);
                closeButton.setClickable(false);

                fullscreenButton.setAlpha(0.5f);
                appIcon.setAlpha(0.5f);
                minimizeButton.setAlpha(0.5f);
                rewindButton.setAlpha(0.5f);
                forwardButton.setAlpha(0.5f);
                playButton.setAlpha(0.5f);
                shuffleButton.setAlpha(0.5f);
                muteButton.setAlpha(0.5f);
                closeButton.setAlpha(0.5f);

                // Set to true before the thread starts, so its first loop check passes even if an
                // earlier watcher cleared the flag.
                watcherActive = true;

                fullscreenThread = new Thread(new FullscreenWaitRunnable(FullscreenClickListener.this));
                fullscreenThread.start();
            }
        }
    }

    class PlayPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Toggles by the video's own isPlaying state rather than a stored flag, so it stays in
            // step with pauses caused by calls or completion.
            if (videoView.isPlaying()) {

                playButton.setBackgroundResource(R.drawable.play);
                videoView.pause();

            } else {

                playButton.setBackgroundResource(R.drawable.pause_1);
                videoView.start();
            }
        }

    }

    /**
     * The volume is set on the MediaPlayer passed to onPrepared. So the button reloads the current
     * file at its current position to get a fresh prepare callback, and pendingMuteToggle marks
     * that this prepare comes from the button.
     */
    class VolumeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            pendingMuteToggle = true;

            try {
                int currentPosition = videoView.getCurrentPosition();

                Uri videoUri = Uri.parse(currentPath);

                if (subtitleView != null) {
                    subtitleView.setPlayer(null);
                }
                videoView.setVideoURI(videoUri);
                videoView.seekTo(currentPosition);
                playButton.setBackgroundResource(R.drawable.pause_1);
                videoView.start();
            } catch (Exception e) {
            }

            // the mute state is switched once the reloaded video is prepared
            videoView.setOnPreparedListener(new PreparedVolumeListener(this));

        }

        /**
         * Stays installed after the toggle until onStartCommand replaces it. Later prepares, such
         * as the next list item, therefore also pass through here and reapply the current mute
         * state without flipping it.
         */
        class PreparedVolumeListener implements MediaPlayer.OnPreparedListener {

            PreparedVolumeListener(View.OnClickListener listener) {
            }

            @Override
            public void onPrepared(MediaPlayer player) {

                // With subtitles enabled, a file named like the video with an .srt extension is
                // loaded into subtitleView. Without such a file, the box is cleared, hidden and
                // given a null subtitle source.
                if (subtitleEnabled) {
                    String path = currentPath;
                    if (path != null) {
                        if (LauncherUtils.fileExists(subtitlePathFor(path))) {
                            subtitleView.setVisibility(View.VISIBLE);
                            subtitleView.setPlayer(player);
                            subtitleView.setSubtitles(subtitlePathFor(currentPath), "/x-subrip");
                        } else {
                            subtitleView.setText("");
                            subtitleView.setVisibility(View.GONE);
                            subtitleView.setPlayer(player);
                            subtitleView.setSubtitles(null, "/x-subrip");
                        }
                    }
                }

                // The toggle branch flips muted once and clears the flag; the other branches only
                // reapply the stored state.
                if (pendingMuteToggle) {
                    pendingMuteToggle = false;
                    if (muted) {
                        muteButton.setBackgroundResource(R.drawable.volume_icon);
                        player.setVolume(100.0f, 100.0f);
                        muted = false;
                        return;
                    }
                    player.setVolume(0.0f, 0.0f);
                    muteButton.setBackgroundResource(R.drawable.mute_blue_60);
                    muted = true;
                } else if (muted) {
                    player.setVolume(0.0f, 0.0f);
                    muteButton.setBackgroundResource(R.drawable.mute_blue_60);
                } else {
                    muteButton.setBackgroundResource(R.drawable.volume_icon);
                    player.setVolume(100.0f, 100.0f);
                }
            }
        }
    }

    /**
     * Saves the index, position and subtitle flags into the statics and sets playerState to 300.
     * It then either removes the popup and continues the audio in backgroundPlayer, or posts a
     * notification, removes the popup and stops the service. Exceptions are swallowed, so if
     * removeView throws, the background player is not started.
     */
    class MinimizeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            hideHandler.removeCallbacks(serviceTwo.this.hideControlsTask);

            try {

                if (fullscreenMode) {

                    overlayController.hide();
                }

                seekPosition = videoView.getCurrentPosition();

                playerState = 300;

                savedIndex = currentIndex;

                savedSubtitleEnabled = subtitleEnabled;
                savedInternalSubtitle = hasInternalSubtitle;

                if (subtitleView != null) {
                    subtitleView.setPlayer(null);
                }
                if (backgroundPlayingPopup) {


                    windowManager.removeView(popupView);
                    startBackgroundPlayer();


                } else {

                    Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications",
                            Toast.LENGTH_LONG).show();
                    createBackgroundNotification(1);
                    windowManager.removeView(popupView);
                    instance = null;
                    stopSelf();
                }

            } catch (Exception e) {
            }

        }

    }

    class SubtitleClickListener implements View.OnClickListener {
        /**
         * The field copies parentService when the listener is built in createPopupView, after
         * onCreate has assigned it.
         */
        final serviceTwo parentService = serviceTwo.this.parentService;

        @Override
        public void onClick(View v) {

            parentService.showSubtitleTrackDialog();
        }
    }

    /**
     * Reposts itself every 100 ms. In this class only the seek bar touch handlers and onDestroy
     * remove it. The bar's range is 0 to 100, set wherever it is reset.
     */
    class ProgressUpdater implements Runnable {
        ProgressUpdater(serviceTwo service) {
        }

        @Override
        public void run() {

            long totalDuration = videoView.getDuration();
            long currentDuration = videoView.getCurrentPosition();

            durationText.setText(timeUtils.formatTime(totalDuration));
            currentTimeText.setText(timeUtils.formatTime(currentDuration));

            // The seek bar gets timeUtils.percentage of position and duration, matching its range
            // of 0 to 100.
            seekBar.setProgress(timeUtils.percentage(currentDuration, totalDuration));

            progressHandler.postDelayed(this, 100);
        }
    }

    /**
     * Ringing and off-hook pause whichever player is active: the popup unless playerState is 300,
     * otherwise backgroundPlayer if it started and still exists. Idle restarts it only when
     * wasPlaying shows that a call paused it.
     */
    class CallStateListener extends PhoneStateListener {

        CallStateListener(serviceTwo service) {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (state == TelephonyManager.CALL_STATE_RINGING) {

                if (playerState != 300) {

                    if (videoView != null && videoView.isPlaying()) {

                        wasPlaying = true;
                        videoView.pause();
                        playButton.setBackgroundResource(R.drawable.play);
                    }

                } else if (backgroundPending != null) {
                    if (!backgroundPending && backgroundPlayer != null && backgroundPlayer.isPlaying()) {
                        wasPlaying = true;
                        backgroundPlayer.pause();
                    }
                }

            } else if (state == TelephonyManager.CALL_STATE_IDLE && wasPlaying) {

                // Only what the call paused starts again.
                wasPlaying = false;
                if (playerState != 300) {

                    videoView.start();

                    playButton.setBackgroundResource(R.drawable.pause_1);
                } else if (backgroundPending != null) {
                    if (!backgroundPending && backgroundPlayer != null) {

                        backgroundPlayer.start();
                    }
                }

            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

                if (playerState != 300) {

                    if (videoView != null && videoView.isPlaying()) {

                        wasPlaying = true;
                        playButton.setBackgroundResource(R.drawable.play);
                        videoView.pause();
                    }

                } else if (backgroundPending != null) {
                    if (!backgroundPending && backgroundPlayer != null && backgroundPlayer.isPlaying()) {

                        wasPlaying = true;
                        backgroundPlayer.pause();
                    }
                }

            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Home presses leave fullscreen unless the popup is minimized, and recent-apps presses are
     * ignored.
     */
    class PopupResultCallback implements ResultCallback {

        @Override
        public void onRecentAppsPressed() {

        }

        @Override
        public void onHomePressed() {

            if (playerState != 300) {
                exitFullscreen();
            }
        }

    }

    /**
     * Sets errorState to 2 and recovers. A video whose width is 1080 is reloaded at the same
     * index; otherwise playback moves to the next item. On the last item, the path is cleared, the
     * service stops and the popup is removed. Returning true reports the error as handled.
     */
    class ErrorListener implements MediaPlayer.OnErrorListener {

        ErrorListener(serviceTwo service) {
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {


            errorState = 2;
            if (videoWidth == 1080) {
                try {

                    videoPath = GalleryAdapter.galleryModelList.get(currentIndex).path;
                    Uri videoUri = Uri.parse(videoPath);
                    currentPath = videoPath;
                    videoView.setVideoURI(videoUri);
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                    videoView.start();
                } catch (Exception e) {
                    return true;
                }

            } else {

                // At the end of the list there is nothing to skip to. stopSelf only schedules the
                // stop, so removeView runs first here, and the later removeView in onDestroy fails
                // inside its catch.
                if (currentIndex >= GalleryAdapter.galleryModelList.size() - 1) {

                    currentPath = null;
                    serviceTwo.this.stopSelf();
                    instance = null;
                    windowManager.removeView(popupView);

                    return true;
                }
                try {

                    videoPath =  GalleryAdapter.galleryModelList.get(currentIndex + 1).path;
                    currentIndex = currentIndex + 1;

                    Uri videoUri = Uri.parse(videoPath);
                    currentPath = videoPath;
                    videoView.setVideoURI(videoUri);
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                    videoView.start();
                } catch (Exception e) {
                    return true;
                }

            }

            try {
                startProgressUpdates();

            } catch (Exception e) {
            }

            return true;
        }

    }

    /**
     * Dialog entry which maps back to a player track as nonTextTrackCount - 1 + which, so with
     * [video, audio, text] entry 1 selects track 2. Entry 0 only hides the text view.
     */
    class TrackSelectListener implements DialogInterface.OnClickListener {

        @SuppressLint("NewApi")
        @Override
        public void onClick(DialogInterface dialog, int which) {

            selectedTrack = nonTextTrackCount - 1 + which;

            if (which == 0) {
                subtitleTextView.setVisibility(View.GONE);
            } else {
                subtitleTextView.setVisibility(View.VISIBLE);
                mediaPlayer.selectTrack(nonTextTrackCount - 1 + which);
            }

            dialog.dismiss();
        }
    }

    /**
     * A null TimedText leaves the current line in place, while a TimedText without text clears it,
     * which ends a cue.
     */
    class TimedTextListener implements MediaPlayer.OnTimedTextListener {

        @Override
        public void onTimedText(MediaPlayer mp, TimedText text) {
            if (text == null) {

                return;
            }
            if (text.getText() != null) {
                subtitleTextView.setText(text.getText());
            } else {
                subtitleTextView.setText("");
            }
        }
    }

    /**
     * Moves the background audio on with the same skip-and-wrap rule as VideoCompletionListener,
     * through startPlayer, which also refreshes the foreground notification. With repeatMode 0 the
     * player stays stopped after the item finishes.
     */
    class BackgroundCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {

            if (repeatMode == 2) {

                if (currentIndex < GalleryAdapter.galleryModelList.size() - 1) {

                    Log.e("GridViewAds",
                            "flag=="
                                    + GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged()
                                    + "and position==" + currentIndex + "1");

                    if (!GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged()) {

                        startPlayer(currentIndex + 1);
                    } else {

                        if (currentIndex < GalleryAdapter.galleryModelList.size() - 2) {

                            startPlayer(currentIndex + 2);
                        } else {

                            startPlayer(0);
                        }

                    }
                } else {

                    startPlayer(0);
                }

            } else if (repeatMode == 1) {

                startPlayer(currentIndex);
            }
        }

    }
}
