/*
 * Runs a floating video player as a service: it inflates a popup layout into a system overlay
 * window, plays a file chosen in the gallery, and lets the user drag, pinch-resize, go fullscreen,
 * mute, pick subtitle tracks, minimize or close it. onCreate builds the window parameters, views
 * and listeners, and each onStartCommand loads either GalleryActivityNew.selectedPath or, when
 * playerState is 10000, currentPath at seekPosition. Static fields such as currentPath,
 * seekPosition, playerState and the saved* values carry state from one service instance to the
 * next, because closing, playback errors and minimizing without background playback all stop the
 * service. When background playback is enabled, minimizing hands the audio to a separate
 * MediaPlayer under a foreground notification. A phone-state listener pauses whichever player is
 * active during a call and restarts it on idle if it paused it.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnTimedTextListener;
import android.media.MediaPlayer.TrackInfo;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;
import obdelor.info.sxhdvideoplayer.Gallary.config.ConfigManager;
import obdelor.info.sxhdvideoplayer.R;
import obdelor.info.sxhdvideoplayer.adapter.GalleryAdapter;
import obdelor.info.sxhdvideoplayer.playerModule.OverlayController;
import obdelor.info.sxhdvideoplayer.playerModule.VodView;
import obdelor.info.sxhdvideoplayer.popupVideoModule.PopupManager;
import obdelor.info.sxhdvideoplayer.popupVideoModule.ResultCallback;
import obdelor.info.sxhdvideoplayer.popupVideoModule.SubtitleView;
import obdelor.info.sxhdvideoplayer.setting.SettingsPrefs;

/**
 * Started service only, since onBind returns null. The inner listener classes hold a reference to
 * this instance, either passed in or read from parentService or serviceSelf, and change its fields
 * directly. The class is also the popup seek bar's change listener and the video view's info
 * listener.
 */
public class ApplicationOpenService extends Service
        implements MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {
    /**
     * True after startBackgroundPlayer finds the background player not playing, and false
     * otherwise. CallStateListener controls the background player only while this is false, and a
     * restore in onStartCommand reloads the background-playback setting and clears it. It is a
     * boxed Boolean, so every reader checks it for null first.
     */
    static Boolean backgroundPending = false;
    /**
     * Points to the running service from onCreate onward. It is set to null just before every
     * stopSelf call in this class, so other code can test it to tell whether a popup service is
     * alive.
     */
    public static Context instance;
    /**
     * Copy of currentIndex taken on minimize. createPopupView reads it back only when playerState
     * is 10000.
     */
    static int savedIndex;
    /**
     * Playback position in milliseconds, as returned by getCurrentPosition. Minimize saves it,
     * startBackgroundPlayer seeks to it, a restore overwrites it with the background player's
     * position, and after the restore seek it is reset to 0.
     */
    public static int seekPosition;
    /**
     * Copy of hasInternalSubtitle taken on minimize and restored when playerState is 10000.
     */
    static boolean savedInternalSubtitle;

    /**
     * Copy of subtitleEnabled taken on minimize and restored when playerState is 10000.
     */
    static boolean savedSubtitleEnabled;
    /**
     * Path of the file being played. The notifications show its file name, the subtitle lookup
     * derives the .srt path from it, and the mute button reopens it. Close and playback errors set
     * it to null.
     */
    public static String currentPath;
    // Set to 9000 when the popup is minimized; 10000 restores the saved state on start
    public static int playerState;
    /**
     * Preference singleton, assigned in onCreate before createPopupView reads it.
     */
    public static SettingsPrefs settings;
    /**
     * Pixel size of the current video, set on every prepare. Sizing code compares the two: a
     * taller-than-wide video uses the portrait popup width.
     */
    public static int videoWidth, videoHeight;

    SeekBar seekBar;
    VodView videoView;
    TextView currentTimeText;
    ImageView fullscreenButton, minimizeButton, closeButton, shuffleButton, muteButton,
            playButton, appIcon, forwardButton, rewindButton, subtitleButton;
    RelativeLayout videoFrame;
    SubtitleView subtitleView;
    TextView subtitleTextView;
    ConfigManager configManager;
    PlaybackTimeUtils timeUtils;
    String newPath;
    /**
     * selectedTrack is an index into the player's full track list, not a position in the dialog.
     * screenLong and screenShort are the longer and shorter display sides in pixels, measured once
     * in onCreate, so they do not swap when the device rotates.
     */
    int displayMode = 1, selectedTrack = 0, screenLong, screenShort;
    LinearLayout bottomLayout;
    RelativeLayout topLayout;

    /**
     * Video width divided by height, set in PreparedListener. Every popup height is derived as
     * width / aspectRatio, and fullscreen width as height * aspectRatio.
     */
    float aspectRatio;
    /**
     * hasInternalSubtitle gates track discovery in onInfo and the timed-text listener.
     * pendingMuteToggle marks that the next prepare comes from the mute button, so the mute state
     * should flip rather than just be reapplied.
     */
    boolean hasInternalSubtitle = false, subtitleEnabled = false, pendingMuteToggle = false;
    /**
     * Labels shown in the subtitle-track dialog. onInfo rebuilds the list with "Disable" always at
     * position 0 and one entry per timed-text track after it.
     */
    ArrayList<String> subtitleTrackLabels = new ArrayList<>();
    /**
     * Player last seen by onInfo. TrackSelectListener switches tracks on this instance, so it must
     * be set before the dialog is used.
     */
    MediaPlayer mediaPlayer;
    // The player on which the user picked a subtitle track or "Disable" in the track dialog.
    MediaPlayer pickedTrackPlayer;
    /**
     * Offset between dialog positions and player track indexes: position p maps to track p +
     * nonTextTrackCount - 1.
     */
    int nonTextTrackCount = 0;
    /**
     * Loop condition of FullscreenWaitRunnable. The UI thread sets it before starting the watcher
     * and clears it to cancel the wait, and the watcher clears it itself once it has posted the
     * resize.
     */
    Boolean watcherActive = true;
    /**
     * Background thread that waits for the app to come to the front before fullscreen is applied.
     */
    Thread fullscreenThread;
    /**
     * backgroundPlayingPopup decides whether minimize keeps the audio going in backgroundPlayer or
     * stops the service. fullscreenMode is true only after FullscreenApplyRunnable has resized the
     * popup, not while the watcher is still waiting.
     */
    boolean backgroundPlayingPopup = false, fullscreenMode = false;
    /**
     * Set when a call paused playback. The idle call state clears it and restarts playback, and
     * onStartCommand also starts the video when it is still set.
     */
    boolean wasPlaying = false;
    protected boolean isPaused = false;
    TextView durationText;
    ApplicationOpenService parentService;
    /**
     * Same object as parentService. DragTouchListener reads it in its constructor, so it must be
     * assigned before createPopupView builds that listener.
     */
    private ApplicationOpenService serviceSelf;
    /**
     * Audio-only player used while the popup is minimized with background playback. A restore in
     * onStartCommand reads its position, then stops and releases it.
     */
    MediaPlayer backgroundPlayer;
    /**
     * Both handlers are created with the service, on the main thread, so posted tasks run there
     * and may touch views.
     */
    Handler hideHandler = new Handler();
    private Handler progressHandler = new Handler();
    /**
     * Hides the controls 20 seconds after onStartCommand and 20 seconds after each confirmed
     * single tap. Each tap removes the pending run before posting a new one.
     */
    Runnable hideControlsTask;
    /**
     * Self-reposting progress refresher. It keeps running every 100 ms until removeCallbacks is
     * called.
     */
    private Runnable progressTask = new ProgressUpdater(this);
    Notification notification;
    private WindowManager.LayoutParams layoutParams;
    private View popupView;
    private GestureDetector gestureDetector;
    private WindowManager windowManager;
    /**
     * Serves as both the notify id and the PendingIntent request code of the minimize
     * notification.
     */
    protected int notificationId = 5;
    /**
     * Whether sound is off. Only the mute-button prepare listener flips it; a restore resets it to
     * false, and startBackgroundPlayer copies it to the background player.
     */
    public boolean muted = false;
    private Intent galleryIntent;
    private ScaleGestureDetector scaleDetector;
    PopupManager popupManager;
    private boolean isStarted = false;
    private String subtitleFilePath = null;
    OverlayController overlayController;
    /**
     * Gallery position of the current video. It is taken from GalleryAdapter.selectedPosition, or
     * from savedIndex on a restore, and saved again on minimize.
     */
    private int currentIndex = 0;
    /**
     * Registered for call-state changes in onCreate and unregistered in onDestroy.
     */
    private CallStateListener phoneStateListener;

    /**
     * Home presses reported by the manager reach PopupResultCallback. onDestroy stops the manager.
     */
    private void initPopupManager() {
        popupManager = new PopupManager(this);
        popupManager.setCallback(new PopupResultCallback());
        popupManager.start();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast truncates. At density 1.5, 333
     * dp gives 499.5 + 0.5, which is 500 px.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }

    /**
     * Replaces everything from the last dot onward with ".srt", so "/videos/clip.mp4" becomes
     * "/videos/clip.srt". Precondition: the path must contain a dot, because lastIndexOf returns
     * -1 otherwise and substring(0, -1) throws.
     */
    protected String subtitlePathFor(String path) {
        return path.substring(0, path.lastIndexOf(".")) + ".srt";
    }

    /**
     * Builds the popup once per service. It needs timeUtils, settings, windowManager and
     * layoutParams already set, which onCreate does before calling it. It binds the views, sets
     * the seek bar as a 0 to 100 percentage scale, restores or loads the subtitle and index state,
     * attaches every control listener, and finally adds the popup to the window manager.
     */
    @SuppressLint("WrongConstant")
    public void createPopupView() {

        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        this.popupView = inflater.inflate(R.layout.pop_xml, null);

        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        videoView = (VodView) this.popupView.findViewById(R.id.videoView);
        seekBar = (SeekBar) this.popupView.findViewById(R.id.mplayer_seekbar);
        currentTimeText = (TextView) this.popupView.findViewById(R.id.mplayer_curpos);
        durationText = (TextView) this.popupView.findViewById(R.id.mplayer_maxpos);
        shuffleButton = (ImageView) this.popupView.findViewById(R.id.suffle_btn);
        muteButton = (ImageView) this.popupView.findViewById(R.id.popup_btn);
        playButton = (ImageView) this.popupView.findViewById(R.id.play_btn);
        bottomLayout = (LinearLayout) this.popupView.findViewById(R.id.bottom_layout);
        topLayout = (RelativeLayout) this.popupView.findViewById(R.id.up_layout);
        forwardButton = (ImageView) this.popupView.findViewById(R.id.forword_btn);
        rewindButton = (ImageView) this.popupView.findViewById(R.id.backword_btn);

        videoFrame = (RelativeLayout) this.popupView.findViewById(R.id.video_frame);
        subtitleView = (SubtitleView) this.popupView.findViewById(R.id.subs_box);
        subtitleTextView = (TextView) this.popupView.findViewById(R.id.SubtitleTextView);
        subtitleButton = (ImageView) this.popupView.findViewById(R.id.subtitle_btn);

        // Forward and rewind are hidden here and have no click listeners, but the fullscreen code
        // still toggles their clickability and alpha along with the other controls.
        forwardButton.setVisibility(View.GONE);
        rewindButton.setVisibility(View.GONE);
        seekBar.setOnSeekBarChangeListener(this);

        seekBar.setProgress(0);
        seekBar.setMax(100);
        this.fullscreenButton = (ImageView) this.popupView.findViewById(R.id.fullscreenplayer);
        this.appIcon = (ImageView) this.popupView.findViewById(R.id.app);
        long duration = videoView.getDuration();
        // These times only seed the labels. ProgressUpdater rewrites both every 100 ms once
        // playback starts.
        currentTimeText.setText(timeUtils.formatTime(videoView.getCurrentPosition()));
        durationText.setText(timeUtils.formatTime(duration));

        // Created here, before onStartCommand posts it for the first time.
        hideControlsTask = new HideControlsRunnable(this);

        // 10000 restores the gallery index and subtitle state saved by MinimizeClickListener.
        // Otherwise the state comes from settings and the gallery selection.
        if (playerState == 10000) {
            currentIndex = savedIndex;
            subtitleEnabled = savedSubtitleEnabled;
            hasInternalSubtitle = savedInternalSubtitle;
        } else {
            // backgroundPlayingPopup is only loaded on this fresh-start path. On a restore it
            // keeps its value unless onStartCommand reloads it after a failed background attempt.
            backgroundPlayingPopup = settings.isBackgroundPlayingPopup();
            subtitleEnabled = settings.isSubtitle();
            currentIndex = GalleryAdapter.selectedPosition;
            hasInternalSubtitle = settings.isInternalSubtitle();
        }

        // The view is only shown here, never hidden. PreparedListener hides it again when no .srt
        // file sits next to the video.
        if (subtitleEnabled) {
            subtitleView.setVisibility(View.VISIBLE);
        }
        this.fullscreenButton.setOnClickListener(new FullscreenClickListener(this));
        videoView.setOnErrorListener(new ErrorListener(this));
        subtitleButton.setOnClickListener(new SubtitleClickListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        appIcon.setOnClickListener(new OpenGalleryClickListener(this));

        this.muteButton.setOnClickListener(new VolumeClickListener(this));
        playButton.setOnClickListener(new PlayPauseClickListener());
        this.minimizeButton = (ImageView) this.popupView.findViewById(R.id.minimize);
        this.closeButton = (ImageView) this.popupView.findViewById(R.id.cross);
        this.minimizeButton.setOnClickListener(new MinimizeClickListener());
        this.closeButton.setOnClickListener(new CloseClickListener());
        // The root view's touch listener feeds the pinch and tap detectors and also drags the
        // window, so all three gestures share one event stream.
        this.popupView.setOnTouchListener(new DragTouchListener());
        // If adding the popup fails, the exception is ignored and the service keeps running
        // without a visible popup.
        try {
            windowManager.addView(this.popupView, this.layoutParams);
        } catch (Exception e) {
        }

    }


    /**
     * The dialog is not cancelable, so it closes only through one of its buttons. "Cancel" is
     * wired to the positive button and "Open Settings" to the negative one, handled by
     * AppOpenDialogClickListener. A null title simply leaves the title out.
     */
    public void showPermissionDialog(Context context, String title, CharSequence message) {
        Builder builder = new Builder(new ContextThemeWrapper(context,
                R.style.MyAlertDialogStyle));
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton("Cancel", new CancelListener());
        builder.setNegativeButton("Open Settings", new AppOpenDialogClickListener(this));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Text from the player's selected timed-text track is then written into subtitleTextView by
     * TimedTextListener.
     */
    @SuppressLint({"NewApi"})
    protected void attachTimedTextListener(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnTimedTextListener(new TimedTextListener());
    }

    /**
     * Posts an ongoing notification naming the current file without making the service foreground,
     * so it outlives stopSelf. It is always posted under notificationId, whatever id is passed in.
     * currentPath must be non-null here, since new File(null) throws a NullPointerException.
     */
    @SuppressLint("WrongConstant")
    protected Notification createBackgroundNotification(int id) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle("Video Popup Player");
        builder.setContentText(new File(currentPath).getName());
        builder.setTicker("Notification!");
        builder.setWhen(System.currentTimeMillis());
        // The request code is notificationId. With FLAG_UPDATE_CURRENT, posting again updates the
        // existing intent.
        builder.setContentIntent(PendingIntent.getActivity(this, this.notificationId,
                new Intent(this, StartServiceAppopenservice.class), PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setSmallIcon(R.drawable.notification);
        this.notification = builder.build();
        // The entry cannot be swiped away but is removed when tapped.
        this.notification.flags |= Notification.FLAG_ONGOING_EVENT;
        this.notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(this.notificationId, this.notification);
        return this.notification;
    }

    /**
     * Continues a minimized session as audio. It opens currentPath in a new MediaPlayer, prepares
     * it synchronously on the calling thread, loops it, seeks to seekPosition and starts it. If it
     * ends up playing, it mirrors the popup's mute and pause state and goes foreground. Otherwise
     * it records the failure in backgroundPending, posts the reopen notification and stops the
     * service.
     */
    protected void startBackgroundPlayer() {
        backgroundPlayer = new MediaPlayer();

        // Failures here are only logged, and the player is then not started. The isPlaying check
        // below decides whether background audio works.
        boolean prepared = false;
        try {
            backgroundPlayer.setDataSource(currentPath);
            backgroundPlayer.prepare();
            prepared = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (prepared) {
            // Looping means the background audio restarts at the beginning instead of ending when
            // the file finishes.
            backgroundPlayer.setLooping(true);
            backgroundPlayer.seekTo(seekPosition);
            backgroundPlayer.start();
        }
        if (backgroundPlayer.isPlaying()) {
            try {
                if (muted) {
                    backgroundPlayer.setVolume(0.0f, 0.0f);
                }
                // If the video was paused at minimize time, the audio starts and is paused at
                // once, so the background session begins paused at the same position.
                if (!videoView.isPlaying()) {
                    backgroundPlayer.pause();
                }
            } catch (Exception e) {
            }
            // Id 55 replaces the foreground notification that onCreate started under id 300 on API
            // 26 and later.
            createForegroundNotification(55);
        } else {
            // Marks the failure for CallStateListener and for the next restore in onStartCommand.
            backgroundPending = true;
            backgroundPlayer.release();
            createBackgroundNotification(1);
            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            // instance is cleared before stopSelf, as in the other stop paths.
            instance = null;
            stopSelf();
        }
        // Shown on both branches, including right after the "not supported" toast.
        Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
    }

    /**
     * Same title and text as the background notification, but it is attached to the service with
     * startForeground under the given id, which keeps the service in the foreground while audio
     * plays. Its PendingIntent uses request code 5 with no update flag.
     */
    @SuppressLint("WrongConstant")
    protected Notification createForegroundNotification(int id) {
        Intent intent = new Intent(this, StartServiceAppopenservice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle("Video Popup Player");
        builder.setContentText(new File(currentPath).getName());
        builder.setTicker("Notification!");
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(PendingIntent.getActivity(this, 5, intent, 0));
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setSmallIcon(R.drawable.notification);
        this.notification = builder.build();
        startForeground(id, this.notification);
        return this.notification;
    }

    /**
     * Shows the labels built by onInfo with the current track checked. The checked position is
     * selectedTrack - (nonTextTrackCount - 1): with tracks [video, audio, text, text] and track 2
     * selected, 2 - (2 - 1) = 1, so "Track 1" is checked.
     */
    @SuppressLint({"InlinedApi"})
    protected void showSubtitleTrackDialog() {
        Builder builder = new Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle("Subtitle track");
        String[] subtitleNames = new String[this.subtitleTrackLabels.size()];
        this.subtitleTrackLabels.toArray(subtitleNames);
        builder.setSingleChoiceItems(subtitleNames, this.selectedTrack - (this.nonTextTrackCount - 1), new TrackSelectListener());
        AlertDialog dialog = builder.create();
        // A dialog built from a Service has no activity window token, so it needs a system window
        // type, and that type depends on the overlay permission.
        dialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Has two roles. In fullscreen it shrinks the popup back to its normal centred size. Otherwise
     * it cancels a fullscreen request that is still waiting: it re-enables and un-dims the nine
     * controls that FullscreenClickListener disabled and stops the watcher thread by clearing
     * watcherActive.
     */
    @SuppressLint({"NewApi"})
    public void exitFullscreen() {
        // Leaving fullscreen: a portrait video uses portraitWidth and a landscape one
        // landscapeWidth, and height follows the aspect ratio. Example: 700 px wide at 1.78 gives
        // 393 px.
        if (fullscreenMode) {
            this.fullscreenMode = false;
            // Hides the overlay that FullscreenApplyRunnable showed, so the two stay paired.
            this.overlayController.hide();
            this.videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            this.fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
            if (videoHeight > videoWidth) {
                this.layoutParams.x = 0;
                this.layoutParams.y = 0;
                // With CENTER gravity, x = y = 0 centers the popup, and drag offsets are measured
                // from the screen center.
                this.layoutParams.gravity = Gravity.CENTER;
                this.layoutParams.width = dpToPx(LauncherUtils.portraitWidth);
                this.layoutParams.height = (int) (this.layoutParams.width / this.aspectRatio);
                videoView.setVideoSize(this.layoutParams.width, this.layoutParams.height);
                // updateViewLayout throws IllegalArgumentException when the popup is not attached,
                // for example while minimized, and that case is ignored.
                try {
                    windowManager.updateViewLayout(this.popupView, this.layoutParams);
                } catch (IllegalArgumentException e) {
                }
            } else {
                this.layoutParams.x = 0;
                this.layoutParams.y = 0;
                this.layoutParams.gravity = Gravity.CENTER;
                this.layoutParams.width = dpToPx(LauncherUtils.landscapeWidth);
                this.layoutParams.height = (int) (this.layoutParams.width / this.aspectRatio);
                videoView.setVideoSize(this.layoutParams.width, this.layoutParams.height);
                try {
                    windowManager.updateViewLayout(this.popupView, this.layoutParams);
                } catch (IllegalArgumentException e) {
                }
            }
        } else {

            this.fullscreenButton.setClickable(true);
            this.appIcon.setClickable(true);
            this.minimizeButton.setClickable(true);
            this.rewindButton.setClickable(true);
            this.forwardButton.setClickable(true);
            this.playButton.setClickable(true);
            this.shuffleButton.setClickable(true);
            this.muteButton.setClickable(true);
            this.closeButton.setClickable(true);

            this.fullscreenButton.setAlpha(1.0f);
            this.appIcon.setAlpha(1.0f);
            this.minimizeButton.setAlpha(1.0f);
            this.rewindButton.setAlpha(1.0f);
            this.forwardButton.setAlpha(1.0f);
            this.playButton.setAlpha(1.0f);
            this.shuffleButton.setAlpha(1.0f);
            this.muteButton.setAlpha(1.0f);
            this.closeButton.setAlpha(1.0f);
            // A watcher that has already finished has cleared the flag itself, so only a live one
            // needs stopping.
            if (fullscreenThread != null && fullscreenThread.isAlive())
                watcherActive = false;


        }
    }




    protected boolean isLocked = false;
    int scaleMode = 1;

    public void refreshState() {
    }

    /**
     * Treats the controls as one group: when both bars are shown, it hides the top bar, the bottom
     * bar and the play button together; in any other state it shows all three.
     */
    public void toggleControls() {
        if (topLayout.isShown() && bottomLayout.isShown()) {
            topLayout.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            playButton.invalidate();
            topLayout.invalidate();
            bottomLayout.invalidate();
        }
    }



    /**
     * The order of setup matters. timeUtils, settings, windowManager and layoutParams must exist
     * before createPopupView uses them, and gestureDetector is only read by the touch listener
     * when a touch arrives, so it may be created afterwards.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onCreate() {
        super.onCreate();

        timeUtils = new PlaybackTimeUtils();
        instance = this;
        // The listeners made in createPopupView and initPopupManager read these.
        parentService = serviceSelf = this;
        settings = SettingsPrefs.getInstance(this);
        configManager = ConfigManager.getInstance(this);

        // Orientation decides which display side is long. A 1080 x 2340 display gives screenShort
        // 1080 and screenLong 2340 in either orientation.
        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.screenLong = defaultDisplay.getWidth();
            this.screenShort = defaultDisplay.getHeight();
        } else {
            this.screenShort = defaultDisplay.getWidth();
            this.screenLong = defaultDisplay.getHeight();
        }
        this.overlayController = new OverlayController(this);

        // TYPE_PHONE draws the popup above other apps. FLAG_NOT_FOCUSABLE leaves key input to the
        // app underneath, FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges, and
        // TRANSLUCENT allows the transparent frame background.
        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        this.layoutParams.gravity = Gravity.CENTER;
        this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        createPopupView();
        initPopupManager();
        this.gestureDetector = new GestureDetector(this, new TapListener(this));

        // API 26 and later
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setSmallIcon(R.drawable.notification);
            builder.setContentTitle("Video Popup player");
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            // Starts foreground at once with a minimal notification under id 300.
            // startBackgroundPlayer later switches it to id 55.
            startForeground(300, notification);

        }

        // The listener is kept in a field so onDestroy can unregister the same object with
        // LISTEN_NONE.
        phoneStateListener = new CallStateListener(this);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Stops the home-button watcher and the progress loop and unregisters the call listener. The
     * popup window is removed by the close, minimize and error handlers before they call stopSelf,
     * not here.
     */
    @Override
    public void onDestroy() {
        if (popupManager != null)
            popupManager.stop();
        this.progressHandler.removeCallbacks(this.progressTask);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    @SuppressLint({"NewApi"})
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returns true for every info event, marking it as handled, and does track work only when
        // internal subtitles are enabled.
        TrackInfo[] trackInfo;
        if (this.hasInternalSubtitle) {
            this.mediaPlayer = mp;
            trackInfo = mp.getTrackInfo();
            // onInfo runs for every info event, so each time the list is rebuilt. The selection
            // goes back to the first text track until the user picks a track or "Disable" on this
            // player; the pick and the subtitle controls then stay as the user left them.
            boolean picked = mp == this.pickedTrackPlayer;
            if (!this.subtitleTrackLabels.isEmpty()) {
                this.subtitleTrackLabels.clear();
            }
            if (!picked) {
                this.selectedTrack = 0;
            }
            boolean firstTextTrack = !picked;
            // With "Disable" at position 0, text-track labels start at position 1.
            this.subtitleTrackLabels.add(0, "Disable");
            this.nonTextTrackCount = 0;
            // nonTextTrackCount counts both audio and video tracks.
            for (int i = 0; i < trackInfo.length; i++) {
                if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    this.nonTextTrackCount++;
                }
                if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    // Maps the track index to a dialog position. With [video, audio, text] the
                    // video and audio tracks raise the count to 2 before i = 2, so slot = 2 - (2 -
                    // 1) = 1, and the label reads "Track 1 - [language]".
                    int slot = i - (this.nonTextTrackCount - 1);
                    this.subtitleTrackLabels.add(slot, "Track " + slot + " - [" + trackInfo[i].getLanguage() + "]");
                    if (firstTextTrack) {
                        mp.selectTrack(i);
                        this.selectedTrack = i;
                        firstTextTrack = false;
                    }
                }
                if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    this.nonTextTrackCount++;
                }
            }
            if (picked) {
                // Left as the track dialog set them
            } else if (this.selectedTrack != 0) {
                this.subtitleTextView.setVisibility(View.VISIBLE);
                this.subtitleButton.setVisibility(View.VISIBLE);
            } else {
                this.subtitleTextView.setVisibility(View.GONE);
                this.subtitleButton.setVisibility(View.GONE);
            }
        }
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Called for every start request, including reopening from a notification. It arms the hide
     * timer, resumes playback a call had paused, and then either restores a minimized session
     * (playerState 10000) or loads GalleryActivityNew.selectedPath and starts it. Exceptions in
     * either branch are ignored, so a partly failed start leaves the popup as far as it got.
     */
    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // hideControlsTask was created in createPopupView, which onCreate runs before the
            // first start command.
            this.hideHandler.postDelayed(this.hideControlsTask, 20000);
        } catch (Exception e) {
        }

        // VideoView.setOnInfoListener exists only from API 17, so on older systems onInfo never
        // runs and no subtitle tracks are listed.
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
            this.videoView.setOnInfoListener(this);
        }
        try {
            this.currentIndex = GalleryAdapter.selectedPosition;
        } catch (Exception e) {
        }
        if (this.wasPlaying) {
            this.videoView.start();
            this.playButton.setBackgroundResource(R.drawable.pause_1);
        }
        try {
            if (playerState == 10000) {
                if (this.backgroundPlayingPopup) {
                    try {
                        this.windowManager.addView(this.popupView, this.layoutParams);
                    } catch (BadTokenException e) {
                    }
                    // When the session was playing in the background, the popup is added back and
                    // the audio player's position becomes the resume point before that player is
                    // released.
                    seekPosition = this.backgroundPlayer.getCurrentPosition();
                    this.backgroundPlayer.stop();
                    this.backgroundPlayer.release();
                    // The popup player is about to be prepared through PreparedListener, which
                    // sets full volume and the volume icon, so muted is reset to match.
                    if (this.muted) {
                        this.muteButton.setBackgroundResource(R.drawable.volume_icon);
                        this.muted = false;
                    }
                    if (this.fullscreenMode) {
                        exitFullscreen();
                    }
                }
                this.videoView.setVideoURI(Uri.parse(currentPath));
                this.videoView.seekTo(seekPosition);
                this.playButton.setBackgroundResource(R.drawable.pause_1);
                this.videoView.start();
                // Cleared so a later minimize or background start does not reuse a stale position.
                seekPosition = 0;
                startProgressUpdates();
            } else {
                this.newPath = GalleryActivityNew.selectedPath;
                currentPath = this.newPath;
                this.videoView.setVideoURI(Uri.parse(this.newPath));
            }
        } catch (Exception e) {
        }
        try {

            if (playerState == 10000) {
                // The restore path in createPopupView does not read backgroundPlayingPopup from
                // settings. It is reloaded here only after a failed background-audio attempt, and
                // the failure flag is cleared.
                if (backgroundPending != null && backgroundPending) {
                    this.backgroundPlayingPopup = settings.isBackgroundPlayingPopup();
                    backgroundPending = false;
                }
                // Any state other than 10000 or 9000 routes the next start command through the
                // fresh-load branch.
                playerState = 3;
            } else {
                // VideoView remembers start() until the asynchronous prepare completes, so calling
                // it right after setVideoURI is enough.
                this.videoView.start();
                this.seekBar.setProgress(0);
                this.seekBar.setMax(100);
                startProgressUpdates();
            }
        } catch (Exception e) {
        }
        // Replaces any PreparedVolumeListener left by the mute button. The prepare runs
        // asynchronously, so a listener set after setVideoURI still receives it.
        this.videoView.setOnPreparedListener(new PreparedListener());
        // If the process is killed, the system does not recreate the service until another start
        // command arrives.
        return START_NOT_STICKY;
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the 100 ms refresh so it does not move the thumb while the user drags it.
        this.progressHandler.removeCallbacks(this.progressTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.progressHandler.removeCallbacks(this.progressTask);
        // Converts the 0 to 100 progress value into a position through timeUtils.scaleByPercent,
        // relative to the video duration, then resumes the refresh.
        this.videoView.seekTo(this.timeUtils.scaleByPercent(seekBar.getProgress(), this.videoView.getDuration()));
        startProgressUpdates();
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    /**
     * Each call posts one more copy of progressTask, and a copy already pending stays pending.
     * Callers remove it first, as onStopTrackingTouch does, or two refresh loops run.
     */
    public void startProgressUpdates() {
        this.progressHandler.postDelayed(this.progressTask, 100);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Resizes the popup while the user pinches. The size starts from the popup's size at scale
     * begin and is multiplied by each frame's factor and truncated: 600 px at a factor of 1.1
     * gives 660 px. A frame is applied only while the width stays above the normal popup width for
     * the video's orientation and the height stays below screenLong. Rejected frames still update
     * the running size.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private int scaledHeight;
        private int scaledWidth;

        private ScaleListener() {
        }

        @Override
        @SuppressLint("WrongConstant")
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            this.scaledWidth = (int) (this.scaledWidth * scaleGestureDetector.getScaleFactor());
            this.scaledHeight = (int) (this.scaledHeight * scaleGestureDetector.getScaleFactor());
            // Both bars are hidden on every scale frame, not only when the gesture begins.
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);

            if (videoHeight > videoWidth) {

                if (this.scaledWidth <= dpToPx(LauncherUtils.portraitWidth) ||
                        this.scaledHeight >= screenLong) {

                } else {
                    layoutParams.width = this.scaledWidth;
                    layoutParams.height = this.scaledHeight;

                    videoView.setVideoSize(layoutParams.width, layoutParams.height);
                    // The video frame gets fresh layout params so its child views resize along
                    // with the window.
                    videoFrame.setLayoutParams(
                            new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    windowManager.updateViewLayout(popupView, layoutParams);
                }

            } else if (this.scaledWidth <= dpToPx(LauncherUtils.landscapeWidth) ||
                    this.scaledHeight >= screenLong) {
            } else {

                layoutParams.width = this.scaledWidth;
                layoutParams.height = this.scaledHeight;

                videoView.setVideoSize(layoutParams.width, layoutParams.height);
                videoFrame.setLayoutParams(
                        new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height));
                videoFrame.requestLayout();
                videoFrame.invalidate();
                windowManager.updateViewLayout(popupView, layoutParams);
            }
            return true;
        }

        /**
         * Starts the running size from the popup's current pixel size and hides the controls for
         * the whole gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            this.scaledWidth = popupView.getWidth();
            this.scaledHeight = popupView.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        }


    }

    /**
     * Reacts only to a confirmed single tap, so the second tap of a double tap does not toggle the
     * controls.
     */
    private class TapListener extends SimpleOnGestureListener {
        final ApplicationOpenService service;

        private TapListener(ApplicationOpenService applicationOpenService) {
            this.service = applicationOpenService;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return super.onDoubleTapEvent(motionEvent);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // The hide timer restarts on each tap, so the controls stay visible for 20 seconds
            // after the last tap.
            this.service.hideHandler.removeCallbacks(this.service.hideControlsTask);
            this.service.hideHandler.postDelayed(this.service.hideControlsTask, 20000);
            this.service.toggleControls();
            return true;
        }
    }

    /**
     * Drags the popup window. params is the same object as the service's layoutParams, so a move
     * changes the window position that every later updateViewLayout call uses. Every event is
     * first passed to the pinch and tap detectors, and the listener returns false for each of
     * them.
     */
    private class DragTouchListener implements OnTouchListener {
        double downRawX, downRawY, startX, startY;
        LayoutParams params;
        ApplicationOpenService service;

        private DragTouchListener() {
            this.params = serviceSelf.layoutParams;
            this.service = serviceSelf;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            this.service.scaleDetector.onTouchEvent(motionEvent);
            this.service.gestureDetector.onTouchEvent(motionEvent);
            int action = motionEvent.getAction();
            // ACTION_DOWN records the window offset and the finger position where the drag starts.
            if (action == MotionEvent.ACTION_DOWN) {
                this.startX = this.params.x;
                this.startY = this.params.y;
                this.downRawX = motionEvent.getRawX();
                this.downRawY = motionEvent.getRawY();
                return false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                // On ACTION_MOVE the new offset is the start offset plus how far the finger has
                // moved.
                this.params.x = (int) (this.startX + (motionEvent.getRawX() - this.downRawX));
                this.params.y = (int) (this.startY + (motionEvent.getRawY() - this.downRawY));
                // With CENTER gravity the offset is measured from the screen centre, so each axis
                // is clamped to half a screen side. In fullscreen, y uses screenShort and x uses
                // screenLong: with screenShort 1080, y stays within -540 to 540.
                if (this.service.fullscreenMode) {
                    if (this.params.y > service.screenShort / 2) {
                        this.params.y = service.screenShort / 2;
                    }
                    if (this.params.y < (-service.screenShort) / 2) {
                        this.params.y = (-service.screenShort) / 2;
                    }
                    if (this.params.x > service.screenLong / 2) {
                        this.params.x = service.screenLong / 2;
                    }
                    if (this.params.x < (-service.screenLong) / 2) {
                        this.params.x = (-service.screenLong) / 2;
                    }
                } else {
                    // Outside fullscreen the sides are swapped, so y is clamped to half of
                    // screenLong and x to half of screenShort.
                    if (this.params.y > service.screenLong / 2) {
                        this.params.y = service.screenLong / 2;
                    }
                    if (this.params.y < (-service.screenLong) / 2) {
                        this.params.y = (-service.screenLong) / 2;
                    }
                    if (this.params.x > service.screenShort / 2) {
                        this.params.x = service.screenShort / 2;
                    }
                    if (this.params.x < (-service.screenShort) / 2) {
                        this.params.x = (-service.screenShort) / 2;
                    }
                }
                this.service.windowManager.updateViewLayout(this.service.popupView, this.params);
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Every 100 ms it writes the duration and current position labels and sets the seek bar to the
     * position as a percentage of the duration. It always reposts itself, and only removeCallbacks
     * in the seek handlers or onDestroy ends the loop.
     */
    private class ProgressUpdater implements Runnable {
        final ApplicationOpenService service;

        ProgressUpdater(ApplicationOpenService applicationOpenService) {
            this.service = applicationOpenService;
        }

        @Override
        public void run() {
            long duration = this.service.videoView.getDuration();
            long currentPosition = this.service.videoView.getCurrentPosition();
            this.service.durationText.setText(this.service.timeUtils.formatTime(duration));
            this.service.currentTimeText.setText(this.service.timeUtils.formatTime(currentPosition));
            this.service.seekBar.setProgress(this.service.timeUtils.percentage(currentPosition, duration));
            this.service.progressHandler.postDelayed(this, 100);
        }
    }

    /**
     * Only hides the controls. When they are already hidden it does nothing, because calling
     * toggleControls then would show them.
     */
    private class HideControlsRunnable implements Runnable {
        final ApplicationOpenService service;

        HideControlsRunnable(ApplicationOpenService applicationOpenService) {
            this.service = applicationOpenService;
        }

        @Override
        public void run() {
            if (this.service.topLayout.isShown() && this.service.bottomLayout.isShown()) {
                this.service.toggleControls();
            }
        }
    }

    /**
     * Pauses playback when a call rings or goes off-hook and restarts it on idle. playerState 9000
     * means the popup is minimized, so the background audio player is controlled instead of the
     * video view, and only while backgroundPending is false. wasPlaying ensures idle restarts only
     * what a call paused.
     */
    class CallStateListener extends PhoneStateListener {
        final ApplicationOpenService service;

        CallStateListener(ApplicationOpenService applicationOpenService) {
            this.service = applicationOpenService;
        }

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            // Ringing and off-hook are handled the same way, so an incoming call pauses when it
            // rings and an outgoing call pauses when it goes off-hook.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (ApplicationOpenService.playerState != 9000) {
                    VideoView view = this.service.videoView;
                    if (view != null && view.isPlaying()) {
                        this.service.wasPlaying = true;
                        this.service.videoView.pause();
                        this.service.playButton.setBackgroundResource(R.drawable.play);
                    }
                } else {
                    Boolean failed = ApplicationOpenService.backgroundPending;
                    if (failed != null && !failed) {
                        MediaPlayer player = this.service.backgroundPlayer;
                        // A null check covers minimize without background playback, where no
                        // background player was created.
                        if (player != null && player.isPlaying()) {
                            this.service.wasPlaying = true;
                            this.service.backgroundPlayer.pause();
                        }
                    }
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE && this.service.wasPlaying) {
                // Idle restarts only the playback that the call paused.
                this.service.wasPlaying = false;
                if (ApplicationOpenService.playerState != 9000) {
                    this.service.videoView.start();
                    this.service.playButton.setBackgroundResource(R.drawable.pause_1);
                } else {
                    Boolean failed = ApplicationOpenService.backgroundPending;
                    if (failed != null && !failed) {
                        MediaPlayer player = this.service.backgroundPlayer;
                        if (player != null) {
                            player.start();
                        }
                    }
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (ApplicationOpenService.playerState != 9000) {
                    VideoView view = this.service.videoView;
                    if (view != null && view.isPlaying()) {
                        this.service.wasPlaying = true;
                        this.service.playButton.setBackgroundResource(R.drawable.play);
                        this.service.videoView.pause();
                    }
                } else {
                    Boolean failed = ApplicationOpenService.backgroundPending;
                    if (failed != null && !failed) {
                        MediaPlayer player = this.service.backgroundPlayer;
                        if (player != null && player.isPlaying()) {
                            this.service.wasPlaying = true;
                            this.service.backgroundPlayer.pause();
                        }
                    }
                }
            }
            // Calls the base handler after the state has been handled.
            super.onCallStateChanged(state, phoneNumber);
        }
    }

    /**
     * Toggles fullscreen. Entering fullscreen calls LauncherUtils.launchFirstScreenIfBackground,
     * then disables and dims the nine controls to half alpha and starts a watcher thread. The
     * resize itself happens later on the UI thread, in FullscreenApplyRunnable. Leaving goes
     * through exitFullscreen.
     */
    class FullscreenClickListener implements OnClickListener {
        final ApplicationOpenService service;

        FullscreenClickListener(ApplicationOpenService applicationOpenService) {
            this.service = applicationOpenService;
        }

        @Override
        @SuppressLint({"NewApi"})
        public void onClick(View view) {
            if (this.service.fullscreenMode) {
                this.service.exitFullscreen();
            } else {
                LauncherUtils.launchFirstScreenIfBackground(instance);
                this.service.fullscreenButton.setClickable(false);
                this.service.appIcon.setClickable(false);
                this.service.minimizeButton.setClickable(false);
                this.service.rewindButton.setClickable(false);
                this.service.forwardButton.setClickable(false);
                this.service.playButton.setClickable(false);
                this.service.shuffleButton.setClickable(false);
                this.service.muteButton.setClickable(false);
                this.service.closeButton.setClickable(false);

                this.service.fullscreenButton.setAlpha(0.5f);
                this.service.appIcon.setAlpha(0.5f);
                this.service.minimizeButton.setAlpha(0.5f);
                this.service.rewindButton.setAlpha(0.5f);
                this.service.forwardButton.setAlpha(0.5f);
                this.service.playButton.setAlpha(0.5f);
                this.service.shuffleButton.setAlpha(0.5f);
                this.service.muteButton.setAlpha(0.5f);
                this.service.closeButton.setAlpha(0.5f);

                // Must be set before the thread starts. exitFullscreen clears it to cancel the
                // wait.
                this.service.watcherActive = true;
                this.service.fullscreenThread = new Thread(new FullscreenWaitRunnable(this));
                this.service.fullscreenThread.start();
            }
        }

        /**
         * Runs on the main thread once the app is in front. It fits the video to the screen: the
         * height is first set to screenShort and the width derived from it, and if that width is
         * wider than screenLong, the width is capped and the height recomputed. With 1080 x 2340
         * and ratio 1.78 this gives 1922 x 1080. With ratio 2.4, 2592 exceeds 2340, so the result
         * is 2340 x 975.
         */
        class FullscreenApplyRunnable implements Runnable {
            final FullscreenWaitRunnable parent;

            FullscreenApplyRunnable(FullscreenWaitRunnable waitRunnable) {
                this.parent = waitRunnable;
            }

            @Override
            @SuppressLint({"NewApi"})
            public void run() {
                // fullscreenMode becomes true only here, so a cancel through exitFullscreen before
                // this point takes the branch that restores the controls.
                this.parent.parent.service.fullscreenMode = true;
                this.parent.parent.service.overlayController.show();
                this.parent.parent.service.videoFrame.setBackgroundResource(R.color.popup_background_transparent);
                this.parent.parent.service.layoutParams.x = 0;
                this.parent.parent.service.layoutParams.y = 0;
                this.parent.parent.service.layoutParams.gravity = Gravity.CENTER;

                this.parent.parent.service.layoutParams.height = this.parent.parent.service.screenShort;
                this.parent.parent.service.layoutParams.width =
                        (int) (this.parent.parent.service.layoutParams.height * this.parent.parent.service.aspectRatio);
                if (parent.parent.service.layoutParams.width > this.parent.parent.service.screenLong) {
                    this.parent.parent.service.layoutParams.width = this.parent.parent.service.screenLong;
                    this.parent.parent.service.layoutParams.height =
                            (int) (this.parent.parent.service.layoutParams.width / this.parent.parent.service.aspectRatio);
                }
                this.parent.parent.service.fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
                this.parent.parent.service.windowManager.updateViewLayout(this.parent.parent.service.popupView,
                        this.parent.parent.service.layoutParams);

                parent.parent.service.videoView.setVideoSize(parent.parent.service.layoutParams.width,
                        parent.parent.service.layoutParams.height);

                // Re-enables and un-dims the same nine controls that FullscreenClickListener
                // disabled.
                this.parent.parent.service.fullscreenButton.setClickable(true);
                this.parent.parent.service.appIcon.setClickable(true);
                this.parent.parent.service.minimizeButton.setClickable(true);
                this.parent.parent.service.rewindButton.setClickable(true);
                this.parent.parent.service.forwardButton.setClickable(true);
                this.parent.parent.service.playButton.setClickable(true);
                this.parent.parent.service.shuffleButton.setClickable(true);
                this.parent.parent.service.muteButton.setClickable(true);
                this.parent.parent.service.closeButton.setClickable(true);

                this.parent.parent.service.fullscreenButton.setAlpha(1.0f);
                this.parent.parent.service.appIcon.setAlpha(1.0f);
                this.parent.parent.service.minimizeButton.setAlpha(1.0f);
                this.parent.parent.service.rewindButton.setAlpha(1.0f);
                this.parent.parent.service.forwardButton.setAlpha(1.0f);
                this.parent.parent.service.playButton.setAlpha(1.0f);
                this.parent.parent.service.shuffleButton.setAlpha(1.0f);
                this.parent.parent.service.muteButton.setAlpha(1.0f);
                this.parent.parent.service.closeButton.setAlpha(1.0f);

            }
        }

        class FullscreenWaitRunnable implements Runnable {
            final FullscreenClickListener parent;

            FullscreenWaitRunnable(FullscreenClickListener fullscreenClickListener) {
                this.parent = fullscreenClickListener;
            }

            @Override
            public void run() {
                // Checks every 100 ms until the app is in front or watcherActive is cleared. Once
                // the app is in front, it hands the resize to the UI thread a single time and
                // stops.
                while (this.parent.service.watcherActive) {
                    try {
                        // The thread sleeps before the first check. An interrupt is only logged,
                        // and the loop goes on.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!LauncherUtils.isAppInBackground(this.parent.service.getApplicationContext())) {
                        new Handler(Looper.getMainLooper()).post(new FullscreenApplyRunnable(this));
                        this.parent.service.watcherActive = false;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Opens the gallery activity from the popup. From API 23 the overlay permission is checked
     * first; without it the settings dialog is shown and nothing is started.
     * FLAG_ACTIVITY_NEW_TASK is needed because an activity is started from a Service context.
     */
    class OpenGalleryClickListener implements OnClickListener {
        final ApplicationOpenService service;

        OpenGalleryClickListener(ApplicationOpenService applicationOpenService) {
            this.service = applicationOpenService;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onClick(View view) {
            if (VERSION.SDK_INT < VERSION_CODES.M) {
                this.service.galleryIntent = new Intent(this.service, GalleryActivityNew.class);
            } else if (Settings.canDrawOverlays(this.service)) {
                this.service.galleryIntent = new Intent(this.service, GalleryActivityNew.class);
            } else {
                this.service.showPermissionDialog(this.service, "Permission needed",
                        this.service.getString(R.string.System_permission_dialog_message));
                return;
            }
            this.service.galleryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Passes on the config manager's flag and input type, and marks the launch with
            // "fullscreenmode" = "popumode".
            this.service.galleryIntent.putExtra("flag", this.service.configManager.getFlag());
            this.service.galleryIntent.putExtra("inputType", this.service.configManager.getInputType());
            this.service.galleryIntent.putExtra("fullscreenmode", "popumode");
            this.service.startActivity(this.service.galleryIntent);
        }
    }

    /**
     * Handles each prepare of the video view started from onStartCommand. It hooks up internal or
     * .srt subtitles, records the video size and ratio, and resizes the popup: it keeps the
     * fullscreen fit when in fullscreen and otherwise uses the portrait or landscape width with
     * the height from the ratio. It then sets full volume and the volume icon without changing
     * muted, and shows both control bars.
     */
    class PreparedListener implements OnPreparedListener {
        final ApplicationOpenService service;

        PreparedListener() {
            this.service = parentService;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPrepared(MediaPlayer mediaPlayer) {
            if (this.service.hasInternalSubtitle && VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
                this.service.attachTimedTextListener(mediaPlayer);
            }


            if (this.service.subtitleEnabled) {
                if (currentPath != null) {

                    // With an .srt next to the file, the subtitle view is shown and loaded.
                    // Without one, it is cleared and hidden but still bound to the player with no
                    // subtitles, so a file from an earlier video is not kept.
                    if (LauncherUtils.fileExists(this.service.subtitlePathFor(currentPath))) {
                        this.service.subtitleView.setVisibility(View.VISIBLE);
                        this.service.subtitleView.setPlayer(mediaPlayer);
                        this.service.subtitleView.setSubtitles(
                                this.service.subtitlePathFor(currentPath),
                                "/x-subrip");
                    } else {
                        this.service.subtitleView.setText("");
                        this.service.subtitleView.setVisibility(View.GONE);
                        this.service.subtitleView.setPlayer(mediaPlayer);
                        this.service.subtitleView.setSubtitles(null, "/x-subrip");
                    }
                }
            }

            videoHeight = mediaPlayer.getVideoHeight();
            videoWidth = mediaPlayer.getVideoWidth();
            this.service.aspectRatio = (float) videoWidth / videoHeight;

            // Keeps fullscreen across a new source, using the same fit as FullscreenApplyRunnable.
            if (this.service.fullscreenMode) {

                this.service.layoutParams.x = 0;
                this.service.layoutParams.y = 0;
                this.service.layoutParams.gravity = Gravity.CENTER;


                this.service.layoutParams.height = this.service.screenShort;
                this.service.layoutParams.width =
                        (int) (this.service.layoutParams.height * this.service.aspectRatio);

                if (this.service.layoutParams.width > this.service.screenLong) {
                    this.service.layoutParams.width = this.service.screenLong;
                    this.service.layoutParams.height =
                            (int) (this.service.layoutParams.width / this.service.aspectRatio);
                }
                this.service.videoView.setVideoSize(this.service.layoutParams.width, this.service.layoutParams.height);
                this.service.fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
            } else if (videoHeight > videoWidth) {
                this.service.layoutParams.width = this.service.dpToPx(LauncherUtils.portraitWidth);
                this.service.layoutParams.height = (int) (this.service.layoutParams.width / this.service.aspectRatio);
                this.service.videoView.setVideoSize(this.service.layoutParams.width, this.service.layoutParams.height);
            } else {
                this.service.layoutParams.width = this.service.dpToPx(LauncherUtils.landscapeWidth);
                this.service.layoutParams.height = (int) (this.service.layoutParams.width / this.service.aspectRatio);
                this.service.videoView.setVideoSize(this.service.layoutParams.width, this.service.layoutParams.height);
            }
            // The popup must be attached here, since this call is not wrapped in a try like the
            // ones in exitFullscreen.
            this.service.windowManager.updateViewLayout(this.service.popupView, this.service.layoutParams);
            this.service.muteButton.setBackgroundResource(R.drawable.volume_icon);
            mediaPlayer.setVolume(100.0f, 100.0f);
            this.service.bottomLayout.setVisibility(View.VISIBLE);
            this.service.topLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the home-press events from PopupManager.
     */
    @SuppressLint({"NewApi", "WrongConstant"})
    private class PopupResultCallback implements ResultCallback {
        final ApplicationOpenService service;

        @Override
        public void onRecentAppsPressed() {
        }

        private PopupResultCallback() {
            this.service = parentService;
        }

        // Home while not minimized calls exitFullscreen, which either shrinks a fullscreen popup
        // or cancels a fullscreen request that is still waiting for the app.
        @Override
        public void onHomePressed() {
            if (playerState != 9000) {
                this.service.exitFullscreen();
            }
        }
    }

    class ErrorListener implements OnErrorListener {
        final ApplicationOpenService service;

        ErrorListener(ApplicationOpenService applicationOpenService) {
            this.service = applicationOpenService;
        }

        /**
         * Shows a toast, clears currentPath and instance, stops the service and removes the popup.
         * Returning true marks the error as handled, so the completion listener is not called for
         * it.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(this.service.getApplicationContext(), "Video Format Not Supported. Playing Next Video", Toast.LENGTH_LONG).show();
            currentPath = null;
            ApplicationOpenService.instance = null;
            this.service.stopSelf();
            this.service.windowManager.removeView(this.service.popupView);
            return true;
        }
    }

    class SubtitleClickListener implements OnClickListener {
        final ApplicationOpenService service;

        SubtitleClickListener(ApplicationOpenService applicationOpenService) {
            this.service = applicationOpenService;
        }

        @Override
        public void onClick(View view) {
            this.service.showSubtitleTrackDialog();
        }
    }

    class VideoCompletionListener implements OnCompletionListener {
        final ApplicationOpenService service;

        VideoCompletionListener(ApplicationOpenService applicationOpenService) {
            this.service = applicationOpenService;
        }

        /**
         * Only switches the button to the play icon. No other file is started here.
         */
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            this.service.playButton.setBackgroundResource(R.drawable.play);
        }
    }

    /**
     * Applies mute by reopening the same file. It saves the position, unbinds the subtitle view
     * from the old player, reloads the URI, seeks back and plays, and installs
     * PreparedVolumeListener, which flips the mute state when the new prepare completes. That
     * listener stays in place until the next onStartCommand installs PreparedListener again.
     */
    class VolumeClickListener implements OnClickListener {
        final ApplicationOpenService service;

        VolumeClickListener(ApplicationOpenService applicationOpenService) {
            this.service = applicationOpenService;
        }

        @Override
        public void onClick(View view) {
            // Set before the reload, so the prepare listener can tell this prepare came from the
            // button.
            this.service.pendingMuteToggle = true;
            try {
                int currentPosition = this.service.videoView.getCurrentPosition();
                Uri videoUri = Uri.parse(currentPath);
                if (this.service.subtitleView != null) {
                    this.service.subtitleView.setPlayer(null);
                }
                this.service.videoView.setVideoURI(videoUri);
                this.service.videoView.seekTo(currentPosition);
                this.service.playButton.setBackgroundResource(R.drawable.pause_1);
                this.service.videoView.start();
            } catch (Exception e) {
            }
            this.service.videoView.setOnPreparedListener(new PreparedVolumeListener(this));
        }

        /**
         * Repeats PreparedListener's subtitle setup for the reopened player but leaves the popup
         * size alone, then applies or flips the mute state.
         */
        class PreparedVolumeListener implements OnPreparedListener {
            final VolumeClickListener parent;

            PreparedVolumeListener(VolumeClickListener volumeClickListener) {
                this.parent = volumeClickListener;
            }

            @Override
            @SuppressLint({"WrongConstant"})
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (this.parent.service.subtitleEnabled) {
                    if (currentPath != null) {
                        if (LauncherUtils.fileExists(this.parent.service.subtitlePathFor(currentPath))) {
                            this.parent.service.subtitleView.setVisibility(View.VISIBLE);
                            this.parent.service.subtitleView.setPlayer(mediaPlayer);
                            this.parent.service.subtitleView.setSubtitles(
                                    this.parent.service.subtitlePathFor(currentPath),
                                    "/x-subrip");
                        } else {
                            this.parent.service.subtitleView.setText("");
                            this.parent.service.subtitleView.setVisibility(View.GONE);
                            this.parent.service.subtitleView.setPlayer(mediaPlayer);
                            this.parent.service.subtitleView.setSubtitles(null, "/x-subrip");
                        }
                    }
                }
                // pendingMuteToggle means this prepare came from the button, so mute is flipped.
                // Any other prepare only reapplies the current mute state.
                if (this.parent.service.pendingMuteToggle) {
                    this.parent.service.pendingMuteToggle = false;
                    if (this.parent.service.muted) {

                        this.parent.service.muteButton.setBackgroundResource(R.drawable.volume_icon);
                        // The early return leaves this branch unmuted, so the mute code below runs
                        // only when sound was on.
                        mediaPlayer.setVolume(100.0f, 100.0f);
                        this.parent.service.muted = false;
                        return;
                    }
                    mediaPlayer.setVolume(0.0f, 0.0f);
                    this.parent.service.muteButton.setBackgroundResource(R.drawable.mute_blue_60);
                    this.parent.service.muted = true;
                } else if (this.parent.service.muted) {

                    mediaPlayer.setVolume(0.0f, 0.0f);
                    this.parent.service.muteButton.setBackgroundResource(R.drawable.mute_blue_60);
                } else {
                    this.parent.service.muteButton.setBackgroundResource(R.drawable.volume_icon);
                    mediaPlayer.setVolume(100.0f, 100.0f);
                }
            }
        }
    }

    class CancelListener implements DialogInterface.OnClickListener {
        final ApplicationOpenService service;

        CancelListener() {
            this.service = parentService;
        }

        /**
         * Only closes the dialog. Nothing else changes.
         */
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.cancel();
        }
    }

    class PlayPauseClickListener implements OnClickListener {
        final ApplicationOpenService service;

        PlayPauseClickListener() {
            this.service = parentService;
        }

        /**
         * The button shows the next action: the play icon while paused and the pause icon while
         * playing.
         */
        @Override
        public void onClick(View view) {
            if (this.service.videoView.isPlaying()) {
                this.service.playButton.setBackgroundResource(R.drawable.play);
                this.service.videoView.pause();
                return;
            }
            this.service.playButton.setBackgroundResource(R.drawable.pause_1);
            this.service.videoView.start();
        }
    }

    class CloseClickListener implements OnClickListener {
        final ApplicationOpenService service;

        CloseClickListener() {
            this.service = parentService;
        }

        /**
         * Cancels the hide timer, hides the fullscreen overlay if it is shown, and clears
         * currentPath before removing the popup. If removeView throws, the exception is ignored,
         * and instance and stopSelf are then skipped, so the service keeps running.
         */
        @Override
        public void onClick(View view) {
            this.service.hideHandler.removeCallbacks(this.service.hideControlsTask);
            try {
                if (this.service.fullscreenMode) {
                    this.service.overlayController.hide();
                }
                currentPath = null;
                this.service.windowManager.removeView(this.service.popupView);
                ApplicationOpenService.instance = null;
                this.service.stopSelf();
            } catch (Exception e) {
            }
        }
    }

    class TimedTextListener implements OnTimedTextListener {
        final ApplicationOpenService service;

        TimedTextListener() {
            this.service = parentService;
        }

        /**
         * A TimedText with null text clears the line. A null TimedText leaves the previous line
         * showing.
         */
        @Override
        @SuppressLint({"NewApi"})
        public void onTimedText(MediaPlayer mediaPlayer, TimedText timedText) {
            if (timedText != null) {
                if (timedText.getText() != null) {
                    this.service.subtitleTextView.setText(timedText.getText());
                } else {
                    this.service.subtitleTextView.setText("");
                }
            }
        }
    }

    class MinimizeClickListener implements OnClickListener {
        final ApplicationOpenService service;

        MinimizeClickListener() {
            this.service = parentService;
        }

        /**
         * Saves everything a restore needs: position, the 9000 minimized state, gallery index and
         * subtitle flags. It then unbinds the subtitle view from the player. With background
         * playback the popup is removed and audio continues while the service stays alive;
         * otherwise it posts the reopen notification, removes the popup and stops the service.
         */
        @Override
        public void onClick(View view) {
            this.service.hideHandler.removeCallbacks(this.service.hideControlsTask);
            try {
                if (this.service.fullscreenMode) {
                    this.service.overlayController.hide();
                }
                ApplicationOpenService.seekPosition = this.service.videoView.getCurrentPosition();
                ApplicationOpenService.playerState = 9000;
                savedIndex = this.service.currentIndex;
                savedSubtitleEnabled = this.service.subtitleEnabled;
                savedInternalSubtitle = this.service.hasInternalSubtitle;
                if (this.service.subtitleView != null) {
                    this.service.subtitleView.setPlayer(null);
                }
                if (this.service.backgroundPlayingPopup) {
                    this.service.windowManager.removeView(this.service.popupView);
                    this.service.startBackgroundPlayer();
                    return;
                }
                Toast.makeText(this.service.getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
                this.service.createBackgroundNotification(1);
                this.service.windowManager.removeView(this.service.popupView);
                ApplicationOpenService.instance = null;
                this.service.stopSelf();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps the dialog position back to a track index and records the player, so onInfo keeps this
     * choice. With two non-text tracks counted, position 2 selects track 1 + 2 = 3.
     */
    class TrackSelectListener implements DialogInterface.OnClickListener {
        final ApplicationOpenService service;

        TrackSelectListener() {
            this.service = parentService;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            this.service.selectedTrack = (this.service.nonTextTrackCount - 1) + i;
            this.service.pickedTrackPlayer = this.service.mediaPlayer;
            // "Disable" only hides the text view. The track already selected on the player stays
            // selected.
            if (i == 0) {
                this.service.subtitleTextView.setVisibility(View.GONE);
            } else {
                this.service.subtitleTextView.setVisibility(View.VISIBLE);
                this.service.mediaPlayer.selectTrack((this.service.nonTextTrackCount - 1) + i);
            }
            // The dialog closes right after a pick, so one tap both chooses and confirms.
            dialogInterface.dismiss();
        }
    }

}
