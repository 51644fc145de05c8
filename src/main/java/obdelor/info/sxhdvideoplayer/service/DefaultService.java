/*
 * Plays a video in a floating window that a background service draws over other apps, with its own
 * play, seek, next, previous, repeat, mute, subtitle, pinch-zoom and fullscreen controls. onCreate
 * inflates the popup, attaches a listener to each control and adds the window. Each start command
 * then picks the video path from the gallery, from the main player or from the statics saved at
 * minimise, and starts the VodView. Stepping through items walks GalleryAdapter.galleryModelList
 * by currentIndex and skips a flagged neighbour. Minimising either hands the sound to a separate
 * audio-only MediaPlayer under a foreground notification, or stops the service and posts a
 * notification to reopen it; playerState 2000 on a later start restores the popup. Handlers on the
 * main thread refresh the seek bar every 100 ms and hide the control bars 20 s after a start or a
 * tap.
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
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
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
import obdelor.info.sxhdvideoplayer.R;
import obdelor.info.sxhdvideoplayer.adapter.GalleryAdapter;
import obdelor.info.sxhdvideoplayer.playerModule.MainActivity;
import obdelor.info.sxhdvideoplayer.playerModule.OverlayController;
import obdelor.info.sxhdvideoplayer.playerModule.VodView;
import obdelor.info.sxhdvideoplayer.popupVideoModule.FirstScreenActivity;
import obdelor.info.sxhdvideoplayer.popupVideoModule.PopupManager;
import obdelor.info.sxhdvideoplayer.popupVideoModule.ResultCallback;
import obdelor.info.sxhdvideoplayer.popupVideoModule.SubtitleView;
import obdelor.info.sxhdvideoplayer.setting.SettingsPrefs;

/**
 * Implements OnInfoListener to build the internal subtitle track list and OnSeekBarChangeListener
 * so the seek bar drives the popup video. onBind returns null, so the service is driven only
 * through start commands.
 */
public class DefaultService extends Service implements MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set to this in onCreate and cleared to null wherever the service stops itself: on an error
     * at the end of the list, on minimise without background play, and when audio-only playback
     * fails. onDestroy leaves it as it is.
     */
    public static DefaultService instance;
    /**
     * These statics outlive the instance: MinimizeButtonListener writes them before stopSelf, and a
     * later start with playerState 2000 reads them back.
     */
    static int savedIndex;
    /**
     * 0 plays once and shows the play icon at the end, 1 replays the current item, and 2 walks on
     * through the list and wraps to 0. cycleRepeatMode steps 0, 1, 2, 0; any other value stays
     * put, and updateRepeatIcon leaves the icon alone for it.
     */
    static int repeatMode;
    static boolean savedInternalSubtitle;
    static boolean savedSubtitleEnabled;
    /**
     * Boxed, so every reader checks it for null before unboxing. It turns true after the
     * audio-only player failed to play, and the restore path in onStartCommand sets it back to
     * false.
     */
    static Boolean backgroundPending = false;
    /**
     * Playback position in milliseconds, handed between the popup video and the audio-only player.
     * Minimise writes it, startAudioOnly seeks to it, and the restore path seeks the video back to
     * it.
     */
    public static int savedSeekPosition;
    /**
     * Path of the item now playing. Each start and each list step writes it. The notifications
     * show its file name, the subtitle lookup derives the .srt path from it, and the end-of-list
     * error sets it to null.
     */
    public static String videoPath;
    public static SettingsPrefs settings;
    /**
     * 1000 marks the audio-only state that minimise sets. 2000 makes buildPopupView and
     * onStartCommand restore from the saved statics. onStartCommand moves 2000, or 1000 with
     * background play on, to 3.
     */
    public static int playerState;
    ImageView subtitleButton;
    /**
     * Created by startAudioOnly and reused by playAudioAt through reset. onStartCommand stops and
     * releases it when the popup comes back, and a failed start releases it at once.
     */
    public MediaPlayer audioPlayer;
    /**
     * Read from settings on a normal start. When it is true, minimise keeps the sound going
     * through audioPlayer instead of stopping the service.
     */
    public boolean backgroundPlayingPopup = false;
    Notification notification;
    ImageView playButton;
    /**
     * The MediaPlayer last passed to onInfo, kept so that TrackSelectionListener can select a text
     * track on it later.
     */
    MediaPlayer trackPlayer;
    VodView videoView;
    SubtitleView subtitleView;
    TextView subtitleText;
    LinearLayout bottomLayout;
    RelativeLayout topLayout;
    TextView currentTimeText;
    TextView durationText;
    SeekBar seekBar;
    ImageView minimizeButton;
    ImageView closeButton;
    ImageView appIcon;
    ImageView shuffleButton;
    ImageView volumeButton;
    ImageView backwardButton;
    ImageView forwardButton;
    ImageView fullscreenButton;
    /**
     * Created when the service object is built, so these handlers post to the main thread that
     * constructs the service, and the tasks they run may update the popup's views.
     */
    private Handler progressHandler = new Handler();
    Handler hideHandler = new Handler();
    private Runnable progressTask = new ProgressUpdateTask();
    /**
     * Built in buildPopupView during onCreate, so it exists by the time onStartCommand posts it.
     */
    Runnable hideControlsTask;
    private String currentPath = "";
    /**
     * Index into GalleryAdapter.galleryModelList of the item now playing. List steps, onError and
     * playAudioAt move it, and minimise copies it to savedIndex.
     */
    private int currentIndex = 0;
    public boolean subtitleEnabled = false;
    /**
     * Index into the getTrackInfo array of the selected text track. After onInfo, 0 means no text
     * track was selected, and the subtitle controls are then hidden.
     */
    int subtitleTrackIndex = 0;
    boolean hasInternalSubtitle = false;
    /**
     * Set by each volume click and consumed by the next PreparedVolumeListener callback, which
     * flips mute instead of reapplying it.
     */
    boolean pendingMuteToggle = false;
    /**
     * Number of audio and video tracks counted by onInfo. It maps track indices to rows of the
     * subtitle dialog and back.
     */
    int nonTextTrackCount = 0;
    /**
     * Compared with videoHeight: a video taller than wide is sized from
     * LauncherUtils.portraitWidth, any other from landscapeWidth.
     */
    int videoWidth;
    int screenWidth;
    int screenHeight;
    int videoHeight;
    /**
     * Used as width over height: the fullscreen and restore sizing multiply a height by it or
     * divide a width by it.
     */
    float aspectRatio;
    /**
     * "popup" takes the path from GalleryActivityNew.selectedPath. Any other value takes
     * MainActivity.videoPath, the repeat extra and MainActivity's playback position.
     */
    String mode = "";
    /**
     * Rows for the subtitle dialog, rebuilt by onInfo with "Disable" at row 0.
     */
    ArrayList<String> subtitleTrackNames = new ArrayList<>();
    RelativeLayout videoFrame;
    WindowManager windowManager;
    OverlayController overlayController;
    GestureDetector gestureDetector;
    ScaleGestureDetector scaleDetector;
    /**
     * Thread and loop flag for FullscreenMonitorTask. The task clears the flag itself once the app
     * is in front, and restoreNormalLayout and onDestroy clear it to end a wait still running.
     */
    Thread pollThread;
    Boolean monitorRunning = true;
    PlaybackTimeUtils timeUtils;
    String selectedPath;
    View popupView;
    WindowManager.LayoutParams layoutParams;
    PopupManager popupManager;
    private boolean popupLocked = false;
    int startState = 1;
    /**
     * 1 normally. onError sets it to 2, and the next previous press uses that to undo the index
     * step onError made, then sets it back to 1.
     */
    int errorState = 1;
    /**
     * True while the popup fills the screen. FullscreenApplyTask sets it and restoreNormalLayout
     * clears it.
     */
    boolean fullscreenMode = false;
    /**
     * Set when a call pauses the video or the audio, so that the end of the call resumes only what
     * the call paused. onStartCommand also resumes the video while it is set.
     */
    boolean pausedByCall = false;
    CallStateListener callStateListener;
    protected boolean keepScreenOn = false;
    protected boolean inBackground = false;
    /**
     * Used in showPopupNotification both as the notification id and as the pending-intent request
     * code.
     */
    protected int notificationId = 4;
    boolean tempMute = false;
    /**
     * Mute flag that PreparedVolumeListener and the audio players apply; restoring from audio-only
     * resets it to false.
     */
    public boolean muted = false;

    /**
     * Returns null, so a bind request gets no binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // timeUtils has to exist before buildPopupView, which formats the first time labels with
        // it.
        this.timeUtils = new PlaybackTimeUtils();
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        // settings has to be loaded before buildPopupView reads the background-play, subtitle and
        // internal-subtitle flags on a normal start.
        settings = SettingsPrefs.getInstance(this);
        // In portrait the display sizes are swapped, so screenWidth always holds the landscape
        // width and screenHeight the shorter side.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.screenWidth = wm.getDefaultDisplay().getWidth();
            this.screenHeight = wm.getDefaultDisplay().getHeight();
        } else {
            this.screenHeight = wm.getDefaultDisplay().getWidth();
            this.screenWidth = wm.getDefaultDisplay().getHeight();
        }

        // Set before the popup is built. FullscreenButtonListener later passes instance to
        // LauncherUtils.
        instance = this;
        // TYPE_PHONE lets the popup float over other apps. With FLAG_NOT_FOCUSABLE, key input
        // still reaches the app below.
        this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // With centre gravity, x and y are offsets from the screen centre.
        this.layoutParams.gravity = Gravity.CENTER;
        // windowManager and layoutParams both have to be set before buildPopupView, which adds the
        // popup window with them as its last step.
        this.windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        this.buildPopupView();
        this.setupPopup();
        this.overlayController = new OverlayController(this);
        // GestureListener turns confirmed single taps into showing or hiding the bars and restarts
        // the hide timer.
        this.gestureDetector = new GestureDetector(this, new GestureListener());
        // On Android O and later the service goes into the foreground at once with notification id
        // 300. On earlier versions it does so only when startForegroundNotification runs for
        // audio-only playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext());
            builder.setSmallIcon(R.drawable.notification);
            builder.setContentTitle("Video Popup Player");
            Notification foregroundNotification = builder.build();
            // FLAG_ONGOING_EVENT keeps the notification from being swiped away while the service
            // runs.
            foregroundNotification.flags |= Notification.FLAG_ONGOING_EVENT;
            this.startForeground(300, foregroundNotification);
        }

        // Kept in a field so that onDestroy can unregister this same listener with LISTEN_NONE.
        this.callStateListener = new CallStateListener();
        TelephonyManager mgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            // Listening to the call state lets CallStateListener pause and resume playback around
            // calls. Without a telephony service, calls do not pause playback.
            mgr.listen(this.callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    /**
     * The PopupManager is started here and stopped in onDestroy, and its key events go to
     * PopupCallbacks.
     */
    private void setupPopup() {
        this.popupManager = new PopupManager(this);
        this.popupManager.setCallback(new PopupCallbacks());
        this.popupManager.start();
    }

    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flag, int startId) {
        // The intent must carry a "mode" extra whenever playerState is not 2000, because
        // mode.equals is called below and a missing extra gives null.
        this.mode = intent.getStringExtra("mode");
        // Clears captions left from the previous video and detaches the subtitle view from the old
        // player before a new video loads.
        if (this.subtitleView != null) {
            this.subtitleView.setText("");
            this.subtitleView.setVisibility(View.GONE);
            this.subtitleView.setPlayer(null);
        }

        // Each start command queues a hide 20 s ahead, and any exception from posting is ignored.
        try {
            this.hideHandler.postDelayed(this.hideControlsTask, 20000L);
        } catch (Exception e) {
        }

        // A start command that arrives while a call has paused the video resumes it. pausedByCall
        // stays set until the call goes idle.
        if (this.pausedByCall) {
            this.videoView.start();
            this.playButton.setBackgroundResource(R.drawable.pause_1);
        }

        // playerState 2000 resumes from the state MinimizeButtonListener saved, taking the position
        // from savedSeekPosition.
        if (playerState == 2000) {
            // The audio-only player was running, so the popup window that minimise removed is
            // added back and the audio position becomes the restore point.
            if (backgroundPlayingPopup) {
                try {
                    this.windowManager.addView(this.popupView, this.layoutParams);
                } catch (WindowManager.BadTokenException e) {
                }

                // Read before stop and release, because a released player can no longer report its
                // position.
                savedSeekPosition = this.audioPlayer.getCurrentPosition();
                this.audioPlayer.stop();
                this.audioPlayer.release();
                // A restored popup comes back unmuted, so the flag and the icon are reset here.
                if (this.muted) {
                    this.volumeButton.setBackgroundResource(R.drawable.volume_icon);
                    this.muted = false;
                }

                // A popup minimised from fullscreen comes back at its normal size.
                if (this.fullscreenMode) {
                    this.restoreNormalLayout();
                }
            }

            try {
                // Any failure while loading or seeking is swallowed, which leaves the popup
                // without playback.
                this.videoView.setVideoURI(Uri.parse(videoPath));
                this.videoView.seekTo(savedSeekPosition);
                this.playButton.setBackgroundResource(R.drawable.pause_1);
                this.videoView.start();
                this.scheduleProgressUpdate();
            } catch (Exception e) {
            }
        } else {
            // A normal start takes the item index from the gallery's selected position.
            this.currentIndex = GalleryAdapter.selectedPosition;
            // Stops the audio-only player that MinimizeButtonListener started and re-adds the
            // popup. backgroundPending false means that player started; startAudioOnly and
            // playAudioAt set it true when the format would not play. A new instance has no such
            // player.
            if (backgroundPending != null && !backgroundPending && this.backgroundPlayingPopup && playerState == 1000 && this.audioPlayer != null) {
                this.windowManager.addView(this.popupView, this.layoutParams);
                savedSeekPosition = this.audioPlayer.getCurrentPosition();
                this.audioPlayer.stop();
                this.audioPlayer.release();
            }

            if (this.mode.equals("popup")) {
                // Popup mode plays the gallery's selected path; the other mode plays the path open
                // in MainActivity.
                this.selectedPath = GalleryActivityNew.selectedPath;
                videoPath = this.selectedPath;
                this.videoView.setVideoURI(Uri.parse(this.selectedPath));
            } else {
                this.selectedPath = MainActivity.videoPath;
                videoPath = this.selectedPath;
                // A missing extra gives repeat mode 0.
                repeatMode = intent.getIntExtra("repeatCounter", 0);
                this.videoView.setVideoURI(Uri.parse(this.selectedPath));
            }
        }

        if (playerState == 2000) {
            if (backgroundPending != null && backgroundPending) {
                // backgroundPending is cleared so the audio-only checks start over for this run.
                this.backgroundPlayingPopup = settings.isBackgroundPlayingPopup();
                backgroundPending = false;
            }

            // Setting playerState to 3 keeps later start commands off the restore path and out of
            // the 1000 checks in CallStateListener and PopupCallbacks.
            playerState = 3;
        } else {
            // A start that follows an audio-only minimise takes the service out of the 1000 state.
            if (this.backgroundPlayingPopup && playerState == 1000) {
                playerState = 3;
            }

            if (!this.mode.equals("popup")) {
                // Continues from MainActivity's current position, so moving to the popup does not
                // restart the video.
                this.videoView.seekTo(MainActivity.videoView.getCurrentPosition());
            }

            this.videoView.start();
            // Progress restarts at 0 of 100, and ProgressUpdateTask fills in the real position on
            // its first tick.
            this.seekBar.setProgress(0);
            this.seekBar.setMax(100);
            this.scheduleProgressUpdate();
        }

        // The info listener is set only from JELLY_BEAN_MR1 on. On older versions onInfo never
        // runs, so no internal subtitle list is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.videoView.setOnInfoListener(this);
        }

        // Set on every start, which replaces any PreparedVolumeListener left behind by a volume
        // click.
        this.videoView.setOnPreparedListener(new DefaultPreparedListener(this));
        // Brings the repeat icon in line with repeatMode, which may have just come from the
        // intent.
        this.updateRepeatIcon();
        // START_NOT_STICKY: a killed service is not recreated, so onStartCommand never gets a null
        // intent from a restart.
        return START_NOT_STICKY;
    }

    /**
     * Shows each timed-text cue in subtitleText and blanks it when the cue carries no text; a null
     * TimedText leaves the previous line on screen. setTimedTextListener hooks it to a player.
     */
    class TimedTextListener implements MediaPlayer.OnTimedTextListener {
        TimedTextListener() {
        }

        @Override
        public void onTimedText(MediaPlayer mp, TimedText text) {
            if (text != null) {
                if (text.getText() != null) {
                    DefaultService.this.subtitleText.setText(text.getText());
                } else {
                    DefaultService.this.subtitleText.setText("");
                }

            }
        }
    }

    /**
     * Chooses what plays when the popup video ends. Only the next item's flag is checked, so if it
     * is flagged the item after it plays unchecked. With five items and currentIndex 2, a flagged
     * item 3 leads to item 4; with currentIndex 3, a flagged item 4 wraps to item 0.
     */
    class RepeatCompletionListener implements MediaPlayer.OnCompletionListener {
        RepeatCompletionListener() {
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (DefaultService.repeatMode == 2) {
                if (DefaultService.this.currentIndex < GalleryAdapter.galleryModelList.size() - 1) {
                    Log.e("GridViewAds", "flag==" + GalleryAdapter.galleryModelList.get(DefaultService.this.currentIndex + 1).getFlagged() + "and position==" + DefaultService.this.currentIndex + "1");
                    if (!GalleryAdapter.galleryModelList.get(DefaultService.this.currentIndex + 1).getFlagged()) {
                        DefaultService.this.playVideoAt(DefaultService.this.currentIndex + 1);
                    } else if (DefaultService.this.currentIndex < GalleryAdapter.galleryModelList.size() - 2) {
                        DefaultService.this.playVideoAt(DefaultService.this.currentIndex + 2);
                    } else {
                        DefaultService.this.playVideoAt(0);
                    }
                } else {
                    DefaultService.this.playVideoAt(0);
                }
            } else if (DefaultService.repeatMode == 1) {
                DefaultService.this.playVideoAt(DefaultService.this.currentIndex);
            } else {
                // With repeat off, playback stays ended and the button shows play.
                DefaultService.this.playButton.setBackgroundResource(R.drawable.play);
            }

        }
    }

    /**
     * Same list walk as RepeatCompletionListener, but it drives the audio-only player through
     * playAudioAt. With repeat off the audio just stops, and no icon is updated because the popup
     * is off screen.
     */
    class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
        AudioCompletionListener() {
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (DefaultService.repeatMode == 2) {
                if (DefaultService.this.currentIndex < GalleryAdapter.galleryModelList.size() - 1) {
                    Log.e("GridViewAds", "flag==" + GalleryAdapter.galleryModelList.get(DefaultService.this.currentIndex + 1).getFlagged() + "and position==" + DefaultService.this.currentIndex + "1");
                    if (!GalleryAdapter.galleryModelList.get(DefaultService.this.currentIndex + 1).getFlagged()) {
                        DefaultService.this.playAudioAt(DefaultService.this.currentIndex + 1);
                    } else if (DefaultService.this.currentIndex < GalleryAdapter.galleryModelList.size() - 2) {
                        DefaultService.this.playAudioAt(DefaultService.this.currentIndex + 2);
                    } else {
                        DefaultService.this.playAudioAt(0);
                    }
                } else {
                    DefaultService.this.playAudioAt(0);
                }
            } else if (DefaultService.repeatMode == 1) {
                DefaultService.this.playAudioAt(DefaultService.this.currentIndex);
            }

        }
    }

    /**
     * Stops the PopupManager, unregisters the call listener, cancels both handler tasks, ends any
     * fullscreen polling and removes the window.
     */
    @Override
    public void onDestroy() {
        if (this.popupManager != null) {
            this.popupManager.stop();
        }

        TelephonyManager mgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(this.callStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // Without these removals the 100 ms progress loop would keep posting against the views of
        // a destroyed service.
        this.progressHandler.removeCallbacks(this.progressTask);
        this.hideHandler.removeCallbacks(this.hideControlsTask);
        this.monitorRunning = false;
        try {
            // Already removed unless the service is stopped from outside while the popup shows.
            this.windowManager.removeView(this.popupView);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Mute toggle for the popup video; onClick reloads the video and PreparedVolumeListener
     * applies the volume.
     */
    class VolumeButtonListener implements View.OnClickListener {
        /**
         * Alias of the outer service, used by onClick and by PreparedVolumeListener.
         */
        public DefaultService service = DefaultService.this;

        VolumeButtonListener() {
        }

        @Override
        public void onClick(View v) {
            // The volume can only be changed on the MediaPlayer handed to onPrepared, so the video
            // is reloaded at the same position to get one. pendingMuteToggle tells that callback to
            // toggle the mute state instead of keeping it.
            this.service.pendingMuteToggle = true;

            try {
                // The position is read before setVideoURI, because the reload starts the video
                // over.
                int currentPosition = this.service.videoView.getCurrentPosition();
                Uri uri = Uri.parse(DefaultService.videoPath);
                // Detaches captions from the player that is about to be replaced.
                if (this.service.subtitleView != null) {
                    this.service.subtitleView.setPlayer(null);
                }

                this.service.videoView.setVideoURI(uri);
                this.service.videoView.seekTo(currentPosition);
                this.service.playButton.setBackgroundResource(R.drawable.pause_1);
                this.service.videoView.start();
            } catch (Exception e) {
            }

            // From here this listener handles every later load, list steps included, until a start
            // command installs DefaultPreparedListener again.
            this.service.videoView.setOnPreparedListener(new PreparedVolumeListener(this));
        }

        /**
         * Runs when the reloaded video is ready. It reattaches .srt subtitles to the new player
         * and sets its volume from the mute flag.
         */
        class PreparedVolumeListener implements MediaPlayer.OnPreparedListener {
            View.OnClickListener clickListener;

            PreparedVolumeListener(View.OnClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onPrepared(MediaPlayer mp) {
                // With subtitles on, the .srt file beside the video is loaded when it exists.
                // Otherwise the view is hidden but still attached to the new player, with no
                // subtitle file.
                if (service.subtitleEnabled) {
                    final String currentVideo = DefaultService.videoPath;
                    if (currentVideo != null) {
                        String subtitlePath = service.subtitlePathFor(currentVideo);

                        if (LauncherUtils.fileExists(subtitlePath)) {
                            service.subtitleView.setVisibility(View.VISIBLE);
                            service.subtitleView.setPlayer(mp);
                            service.subtitleView.setSubtitles(service.subtitlePathFor(videoPath), "/x-subrip");
                        } else {
                            service.subtitleView.setText("");
                            service.subtitleView.setVisibility(View.GONE);
                            service.subtitleView.setPlayer(mp);
                            service.subtitleView.setSubtitles(null, "/x-subrip");
                        }
                    }
                }
                // A pending toggle flips the state: muted goes to full volume and unmuted goes
                // silent. The flag is cleared, so later prepares such as list steps only reapply
                // the current state.
                if (DefaultService.this.pendingMuteToggle) {
                    DefaultService.this.pendingMuteToggle = false;
                    if (DefaultService.this.muted) {
                        DefaultService.this.volumeButton.setBackgroundResource(R.drawable.volume_icon);
                        mp.setVolume(100.0F, 100.0F);
                        DefaultService.this.muted = false;
                    } else {
                        mp.setVolume(0.0F, 0.0F);
                        DefaultService.this.volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
                        DefaultService.this.muted = true;
                    }
                } else if (DefaultService.this.muted) {
                    mp.setVolume(0.0F, 0.0F);
                    DefaultService.this.volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
                } else {
                    DefaultService.this.volumeButton.setBackgroundResource(R.drawable.volume_icon);
                    mp.setVolume(100.0F, 100.0F);
                }

            }
        }
    }

    /**
     * Toggles fullscreen. Going fullscreen disables and dims every button, then starts
     * FullscreenMonitorTask to wait until the app is in front before FullscreenApplyTask enlarges
     * the popup.
     */
    class FullscreenButtonListener implements View.OnClickListener {
        FullscreenButtonListener() {
        }

        @Override
        @SuppressLint("NewApi")
        public void onClick(View v) {
            // Already fullscreen, so the popup shrinks back and the rest is skipped.
            if (DefaultService.this.fullscreenMode) {
                DefaultService.this.restoreNormalLayout();
                return;
            }
            LauncherUtils.launchFirstScreenIfBackground(instance);
            Toast.makeText(DefaultService.this, DefaultService.this.getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG).show();
            // The controls stay disabled and dimmed until FullscreenApplyTask or
            // restoreNormalLayout turns them back on.
            DefaultService.this.fullscreenButton.setClickable(false);
            DefaultService.this.appIcon.setClickable(false);
            DefaultService.this.minimizeButton.setClickable(false);
            DefaultService.this.backwardButton.setClickable(false);
            DefaultService.this.forwardButton.setClickable(false);
            DefaultService.this.playButton.setClickable(false);
            DefaultService.this.shuffleButton.setClickable(false);
            DefaultService.this.volumeButton.setClickable(false);
            DefaultService.this.closeButton.setClickable(false);
            DefaultService.this.fullscreenButton.setAlpha(0.5F);
            DefaultService.this.appIcon.setAlpha(0.5F);
            DefaultService.this.minimizeButton.setAlpha(0.5F);
            DefaultService.this.backwardButton.setAlpha(0.5F);
            DefaultService.this.forwardButton.setAlpha(0.5F);
            DefaultService.this.playButton.setAlpha(0.5F);
            DefaultService.this.shuffleButton.setAlpha(0.5F);
            DefaultService.this.volumeButton.setAlpha(0.5F);
            DefaultService.this.closeButton.setAlpha(0.5F);
            // Set before the thread starts; otherwise the loop would exit at once after an earlier
            // run had cleared the flag.
            DefaultService.this.monitorRunning = true;
            DefaultService.this.pollThread = new Thread(new FullscreenMonitorTask());
            DefaultService.this.pollThread.start();
        }

        // Polls until the app is no longer reported in background, then enlarges the popup on the main thread
        class FullscreenMonitorTask implements Runnable {

            FullscreenMonitorTask() {
            }

            @Override
            public void run() {
                // Checks every 100 ms. An interrupt is only logged, and polling goes on.
                while (DefaultService.this.monitorRunning) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!LauncherUtils.isAppInBackground(DefaultService.this.getApplicationContext())) {
                        // Views belong to the main thread, so the resize is posted to the main
                        // looper instead of running on this thread.
                        new Handler(Looper.getMainLooper()).post(new FullscreenApplyTask());
                        // Clearing the flag and the break both end the loop, so the resize is
                        // posted once per request.
                        DefaultService.this.monitorRunning = false;
                        break;
                    }
                }
            }

            /**
             * Fits the video to the screen while keeping its shape. The height first fills
             * screenHeight; if the width that gives is too wide, the width is capped and the
             * height derived from it. With screenWidth 1920, screenHeight 1080 and aspectRatio
             * 2.0, the width of 2160 is capped to 1920 and the height becomes 960.
             */
            class FullscreenApplyTask implements Runnable {
                FullscreenApplyTask() {
                }

                @Override
                public void run() {
                    DefaultService.this.fullscreenMode = true;
                    // The overlay is shown here, and restoreNormalLayout and minimise hide it
                    // again.
                    DefaultService.this.overlayController.show();
                    DefaultService.this.videoFrame.setBackgroundResource(R.color.popup_background_transparent);
                    DefaultService.this.layoutParams.x = 0;
                    DefaultService.this.layoutParams.y = 0;
                    DefaultService.this.layoutParams.gravity = Gravity.CENTER;
                    DefaultService.this.layoutParams.height = DefaultService.this.screenHeight;
                    DefaultService.this.layoutParams.width = (int) (DefaultService.this.layoutParams.height * DefaultService.this.aspectRatio);
                    if (DefaultService.this.layoutParams.width > DefaultService.this.screenWidth) {
                        DefaultService.this.layoutParams.width = DefaultService.this.screenWidth;
                        DefaultService.this.layoutParams.height = (int) (DefaultService.this.layoutParams.width / DefaultService.this.aspectRatio);
                    }
                    DefaultService.this.fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
                    // The window is resized first, then the video surface is given the same size.
                    DefaultService.this.windowManager.updateViewLayout(DefaultService.this.popupView, DefaultService.this.layoutParams);
                    DefaultService.this.videoView.setVideoSize(DefaultService.this.layoutParams.width, DefaultService.this.layoutParams.height);
                    // Buttons are enabled and made fully opaque again, undoing what onClick did
                    // before the wait.
                    DefaultService.this.fullscreenButton.setClickable(true);
                    DefaultService.this.appIcon.setClickable(true);
                    DefaultService.this.minimizeButton.setClickable(true);
                    DefaultService.this.backwardButton.setClickable(true);
                    DefaultService.this.forwardButton.setClickable(true);
                    DefaultService.this.playButton.setClickable(true);
                    DefaultService.this.shuffleButton.setClickable(true);
                    DefaultService.this.volumeButton.setClickable(true);
                    DefaultService.this.closeButton.setClickable(true);
                    DefaultService.this.fullscreenButton.setAlpha(1.0f);
                    DefaultService.this.appIcon.setAlpha(1.0f);
                    DefaultService.this.minimizeButton.setAlpha(1.0f);
                    DefaultService.this.backwardButton.setAlpha(1.0f);
                    DefaultService.this.forwardButton.setAlpha(1.0f);
                    DefaultService.this.playButton.setAlpha(1.0f);
                    DefaultService.this.shuffleButton.setAlpha(1.0f);
                    DefaultService.this.volumeButton.setAlpha(1.0f);
                    DefaultService.this.closeButton.setAlpha(1.0f);
                }
            }
        }
    }

    /**
     * Handles a playback error by playing something else. Each path returns true, which under the
     * MediaPlayer error contract marks the error as handled, so the completion listener is not
     * called for it.
     */
    class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
        PlaybackErrorListener() {
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // errorState 2 records that an error happened. The next PreviousButtonListener press
            // steps the index back one extra place and resets it.
            DefaultService.this.errorState = 2;
            // When videoWidth equals 1080 the same item is reloaded from the start instead of
            // moving on.
            if (DefaultService.this.videoWidth == 1080) {
                try {
                    DefaultService.this.currentPath = GalleryAdapter.galleryModelList.get(DefaultService.this.currentIndex).path;
                    Uri uri = Uri.parse(DefaultService.this.currentPath);
                    DefaultService.videoPath = DefaultService.this.currentPath;
                    DefaultService.this.videoView.setVideoURI(uri);
                    DefaultService.this.seekBar.setProgress(0);
                    DefaultService.this.seekBar.setMax(100);
                    DefaultService.this.videoView.start();
                } catch (Exception e) {
                    return true;
                }
            } else if (DefaultService.this.currentIndex >= GalleryAdapter.galleryModelList.size() - 1) {
                videoPath = null;
                DefaultService.this.stopSelf();
                instance = null;
                DefaultService.this.windowManager.removeView(DefaultService.this.popupView);
                return true;
            } else {
                try {
                    // The path is read before the index moves, so a failing get leaves
                    // currentIndex unchanged and the handler ends.
                    DefaultService.this.currentPath = GalleryAdapter.galleryModelList.get(DefaultService.this.currentIndex + 1).path;
                    ++DefaultService.this.currentIndex;
                    Uri uri = Uri.parse(DefaultService.this.currentPath);
                    DefaultService.videoPath = DefaultService.this.currentPath;
                    DefaultService.this.videoView.setVideoURI(uri);
                    DefaultService.this.seekBar.setProgress(0);
                    DefaultService.this.seekBar.setMax(100);
                    DefaultService.this.videoView.start();
                } catch (Exception e) {
                    return true;
                }
            }

            // Restarts the progress loop for the new item; a failure here is ignored.
            try {
                DefaultService.this.scheduleProgressUpdate();
            } catch (Exception e) {
            }

            return true;
        }
    }

    /**
     * Steps to the next item, skipping at most one flagged item, and wraps to the first item with
     * a toast. With four items and currentIndex 1, an unflagged item 2 plays; if item 2 is
     * flagged, item 3 plays; at currentIndex 3 playback wraps to 0.
     */
    class NextButtonListener implements View.OnClickListener {
        NextButtonListener() {
        }

        @Override
        public void onClick(View v) {
            // Bars are hidden and captions cleared so that nothing from the old item shows while
            // the new one loads.
            DefaultService.this.bottomLayout.setVisibility(View.GONE);
            DefaultService.this.topLayout.setVisibility(View.GONE);
            if (DefaultService.this.subtitleView != null) {
                DefaultService.this.subtitleView.setText("");
                DefaultService.this.subtitleView.setVisibility(View.GONE);
                DefaultService.this.subtitleView.setPlayer(null);
            }

            if (DefaultService.this.currentIndex < GalleryAdapter.galleryModelList.size() - 1) {
                Log.e("GridViewAds", "flag==" + GalleryAdapter.galleryModelList.get(DefaultService.this.currentIndex + 1).getFlagged() + "and position==" + DefaultService.this.currentIndex + "1");
                if (!GalleryAdapter.galleryModelList.get(DefaultService.this.currentIndex + 1).getFlagged()) {
                    DefaultService.this.playVideoAt(DefaultService.this.currentIndex + 1);
                } else if (DefaultService.this.currentIndex < GalleryAdapter.galleryModelList.size() - 2) {
                    DefaultService.this.playVideoAt(DefaultService.this.currentIndex + 2);
                } else {
                    Toast.makeText(DefaultService.this, "First Video of Folder", Toast.LENGTH_SHORT).show();
                    DefaultService.this.playVideoAt(0);
                }
            } else {
                Toast.makeText(DefaultService.this, "First Video of Folder", Toast.LENGTH_SHORT).show();
                DefaultService.this.playVideoAt(0);
            }

        }
    }

    /**
     * Advances repeatMode and shows its icon; the new mode takes effect at the next completion.
     */
    class RepeatButtonListener implements View.OnClickListener {
        RepeatButtonListener() {
        }

        @Override
        public void onClick(View v) {
            DefaultService.this.cycleRepeatMode();
            DefaultService.this.updateRepeatIcon();
        }
    }

    /**
     * Steps to the previous item, mirroring NextButtonListener, and wraps to the end of the list
     * with a toast.
     */
    class PreviousButtonListener implements View.OnClickListener {
        PreviousButtonListener() {
        }

        @Override
        public void onClick(View v) {
            DefaultService.this.bottomLayout.setVisibility(View.GONE);
            DefaultService.this.topLayout.setVisibility(View.GONE);
            if (DefaultService.this.subtitleView != null) {
                DefaultService.this.subtitleView.setText("");
                DefaultService.this.subtitleView.setVisibility(View.GONE);
                DefaultService.this.subtitleView.setPlayer(null);
            }

            // Undoes the step onError made. Suppose an error at index 3 moved playback to 4:
            // pressing previous first brings the index back to 3, then plays item 2 if it is
            // unflagged.
            if (DefaultService.this.errorState == 2) {
                --DefaultService.this.currentIndex;
                DefaultService.this.errorState = 1;
            }

            // From the first item, the last item plays unless it is flagged. In that case the
            // second-to-last plays without its own flag being checked.
            if (DefaultService.this.currentIndex <= 0) {
                Toast.makeText(DefaultService.this, "Last Video of Folder", Toast.LENGTH_SHORT).show();
                if (!GalleryAdapter.galleryModelList.get(GalleryAdapter.galleryModelList.size() - 1).getFlagged()) {
                    DefaultService.this.playVideoAt(GalleryAdapter.galleryModelList.size() - 1);
                } else {
                    DefaultService.this.playVideoAt(GalleryAdapter.galleryModelList.size() - 2);
                }
            } else if (!GalleryAdapter.galleryModelList.get(DefaultService.this.currentIndex - 1).getFlagged()) {
                DefaultService.this.playVideoAt(DefaultService.this.currentIndex - 1);
            } else if (DefaultService.this.currentIndex <= 1) {
                Toast.makeText(DefaultService.this, "Last Video of Folder", Toast.LENGTH_SHORT).show();
                DefaultService.this.playVideoAt(GalleryAdapter.galleryModelList.size() - 1);
            } else {
                // The previous item is flagged, so the step goes one more back.
                DefaultService.this.playVideoAt(DefaultService.this.currentIndex - 2);
            }

        }
    }

    /**
     * Brings the app's launcher task to the front when the app is in the background; while the app
     * is in front, a click does nothing.
     */
    class AppLaunchButtonListener implements View.OnClickListener {
        AppLaunchButtonListener() {
        }

        @Override
        public void onClick(View v) {
            if (LauncherUtils.isAppInBackground(DefaultService.this.getApplicationContext())) {
                try {
                    Intent restore = new Intent(DefaultService.this, FirstScreenActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                    // context. MAIN with LAUNCHER brings the app's task forward.
                    restore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    restore.setAction("android.intent.action.MAIN");
                    restore.addCategory("android.intent.category.LAUNCHER");
                    DefaultService.this.startActivity(restore);
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Toggles playback. The icon shows the action the next click will take.
     */
    class PlayPauseButtonListener implements View.OnClickListener {
        PlayPauseButtonListener() {
        }

        @Override
        public void onClick(View v) {
            if (DefaultService.this.videoView.isPlaying()) {
                DefaultService.this.playButton.setBackgroundResource(R.drawable.play);
                DefaultService.this.videoView.pause();
            } else {
                DefaultService.this.playButton.setBackgroundResource(R.drawable.pause_1);
                DefaultService.this.videoView.start();
            }

        }
    }

    /**
     * Leaves the popup. It saves the position, index and subtitle flags to statics, then either
     * hands the sound to the audio-only player or stops the service with a notification that
     * reopens it.
     */
    class MinimizeButtonListener implements View.OnClickListener {
        MinimizeButtonListener() {
        }

        @Override
        public void onClick(final View v) {
            // Cancels a pending hide, since the popup view is about to leave the window.
            DefaultService.this.hideHandler.removeCallbacks(DefaultService.this.hideControlsTask);
            // Any exception in this sequence is swallowed, and the fields already written stay
            // written, playerState included.
            try {
                if (DefaultService.this.fullscreenMode) {
                    // fullscreenMode stays set, so when audio-only playback is later restored,
                    // onStartCommand shrinks the popup back.
                    DefaultService.this.overlayController.hide();
                }

                // Remember the playback state so the popup can be restored later
                DefaultService.savedSeekPosition = DefaultService.this.videoView.getCurrentPosition();
                // playerState 1000 marks the audio-only state. CallStateListener then controls
                // audioPlayer instead of the video, and onHomePressed leaves the layout alone.
                DefaultService.playerState = 1000;
                DefaultService.savedIndex = DefaultService.this.currentIndex;
                DefaultService.savedSubtitleEnabled = DefaultService.this.subtitleEnabled;
                DefaultService.savedInternalSubtitle = DefaultService.this.hasInternalSubtitle;
                if (DefaultService.this.subtitleView != null) {
                    DefaultService.this.subtitleView.setPlayer(null);
                }

                // The popup comes off screen before the audio player starts at savedSeekPosition.
                if (DefaultService.this.backgroundPlayingPopup) {
                    DefaultService.this.windowManager.removeView(DefaultService.this.popupView);
                    DefaultService.this.startAudioOnly();
                } else {
                    // Without background play the service stops, and tapping the notification
                    // starts the popup again.
                    Toast.makeText(DefaultService.this.getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
                    DefaultService.this.showPopupNotification(1);
                    DefaultService.this.windowManager.removeView(DefaultService.this.popupView);
                    instance = null;
                    DefaultService.this.stopSelf();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Single taps on the popup show or hide the control bars.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private GestureListener() {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The hide timer restarts from this tap, so bars shown by it stay up for 20 s.
            DefaultService.this.hideHandler.removeCallbacks(DefaultService.this.hideControlsTask);
            DefaultService.this.hideHandler.postDelayed(DefaultService.this.hideControlsTask, 20000L);
            DefaultService.this.toggleControls();
            return true;
        }

        /**
         * Defers to the default, which does not consume the event.
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }
    }

    class TrackSelectionListener implements DialogInterface.OnClickListener {
        TrackSelectionListener() {
        }

        @Override
        @SuppressLint("NewApi")
        public void onClick(DialogInterface dialog, int id) {
            // The row id maps back to a track index by the same formula, so row 1 with a
            // nonTextTrackCount of 2 selects track 2. Row 0 is the "Disable" entry: it only hides
            // the text and leaves the current track selected.
            DefaultService.this.subtitleTrackIndex = DefaultService.this.nonTextTrackCount - 1 + id;
            if (id == 0) {
                DefaultService.this.subtitleText.setVisibility(View.GONE);
            } else {
                DefaultService.this.subtitleText.setVisibility(View.VISIBLE);
                DefaultService.this.trackPlayer.selectTrack(DefaultService.this.nonTextTrackCount - 1 + id);
            }

            // A single-choice list does not close on its own, so the dialog is dismissed after
            // each pick.
            dialog.dismiss();
        }
    }

    /**
     * Opens the track dialog. onInfo shows this button when it has selected a text track and hides
     * it otherwise.
     */
    class SubtitleButtonListener implements View.OnClickListener {
        SubtitleButtonListener() {
        }

        @Override
        public void onClick(View v) {
            DefaultService.this.showSubtitleTrackDialog();
        }
    }

    /**
     * Hides the bars only when both are showing, because toggleControls would otherwise show them.
     */
    class HideControlsTask implements Runnable {
        HideControlsTask() {
        }

        @Override
        public void run() {
            if (DefaultService.this.topLayout.isShown() && DefaultService.this.bottomLayout.isShown()) {
                DefaultService.this.toggleControls();
            }

        }
    }

    /**
     * Pauses playback when the phone rings or a call is answered or placed, and resumes it when
     * the line goes idle.
     */
    class CallStateListener extends PhoneStateListener {
        CallStateListener() {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // In playerState 1000 the audio-only player is handled instead of the video, and only
            // when it started (backgroundPending false).
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // Outside audio-only mode the popup video is paused and its button switches to the
                // play icon.
                if (DefaultService.playerState != 1000) {
                    if (DefaultService.this.videoView != null && DefaultService.this.videoView.isPlaying()) {
                        DefaultService.this.pausedByCall = true;
                        DefaultService.this.videoView.pause();
                        DefaultService.this.playButton.setBackgroundResource(R.drawable.play);
                    }
                } else if (DefaultService.backgroundPending != null && !DefaultService.backgroundPending && DefaultService.this.audioPlayer != null && DefaultService.this.audioPlayer.isPlaying()) {
                    DefaultService.this.pausedByCall = true;
                    DefaultService.this.audioPlayer.pause();
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE && DefaultService.this.pausedByCall) {
                // When the call ends, only what the call paused starts again.
                DefaultService.this.pausedByCall = false;
                if (DefaultService.playerState != 1000) {
                    DefaultService.this.videoView.start();
                    DefaultService.this.playButton.setBackgroundResource(R.drawable.pause_1);
                } else if (DefaultService.backgroundPending != null && !DefaultService.backgroundPending && DefaultService.this.audioPlayer != null) {
                    DefaultService.this.audioPlayer.start();
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (DefaultService.playerState != 1000) {
                    if (DefaultService.this.videoView != null && DefaultService.this.videoView.isPlaying()) {
                        DefaultService.this.pausedByCall = true;
                        DefaultService.this.playButton.setBackgroundResource(R.drawable.play);
                        DefaultService.this.videoView.pause();
                    }
                } else if (DefaultService.backgroundPending != null && !DefaultService.backgroundPending && DefaultService.this.audioPlayer != null && DefaultService.this.audioPlayer.isPlaying()) {
                    DefaultService.this.pausedByCall = true;
                    DefaultService.this.audioPlayer.pause();
                }
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Refreshes the time labels and the seek bar from the video, then reposts itself 100 ms later.
     * The loop ends only when progressTask is removed from progressHandler.
     */
    class ProgressUpdateTask implements Runnable {
        ProgressUpdateTask() {
        }

        @Override
        public void run() {
            long total = DefaultService.this.videoView.getDuration();
            long current = DefaultService.this.videoView.getCurrentPosition();
            DefaultService.this.durationText.setText(DefaultService.this.timeUtils.formatTime(total));
            DefaultService.this.currentTimeText.setText(DefaultService.this.timeUtils.formatTime(current));
            // The seek bar's max is 100, so timeUtils.percentage places the thumb by the share of
            // the duration played.
            DefaultService.this.seekBar.setProgress(DefaultService.this.timeUtils.percentage(current, total));
            DefaultService.this.progressHandler.postDelayed(this, 100L);
        }
    }

    /**
     * Pinch-zooms the popup. width and height start at the video view's size in onScaleBegin and
     * are multiplied by each event's scale factor, so the shape stays about the same. A step whose
     * size breaks a limit returns before touching the window, but the running width and height
     * keep that size, so the next step scales from it.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        private int width;
        private int height;

        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            this.width = (int)(this.width * detector.getScaleFactor());
            this.height = (int)(this.height * detector.getScaleFactor());
            DefaultService.this.bottomLayout.setVisibility(View.GONE);
            DefaultService.this.topLayout.setVisibility(View.GONE);
            // Portrait video uses portraitWidth as its minimum width, and landscape video uses
            // landscapeWidth.
            if (DefaultService.this.videoHeight > DefaultService.this.videoWidth) {
                // For portrait video the width must stay above portraitWidth dp, and for both
                // shapes the height must stay below screenWidth.
                if (this.width <= DefaultService.this.dpToPx(LauncherUtils.portraitWidth)) {
                    return true;
                }

                if (this.height >= DefaultService.this.screenWidth) {
                    return true;
                }

                DefaultService.this.layoutParams.width = this.width;
                DefaultService.this.layoutParams.height = this.height;
                DefaultService.this.videoView.setVideoSize(DefaultService.this.layoutParams.width, DefaultService.this.layoutParams.height);
                DefaultService.this.videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(DefaultService.this.layoutParams.width, DefaultService.this.layoutParams.height));
            } else {
                if (this.width <= DefaultService.this.dpToPx(LauncherUtils.landscapeWidth)) {
                    return true;
                }

                if (this.height >= DefaultService.this.screenWidth) {
                    return true;
                }

                DefaultService.this.layoutParams.width = this.width;
                DefaultService.this.layoutParams.height = this.height;
                DefaultService.this.videoView.setVideoSize(DefaultService.this.layoutParams.width, DefaultService.this.layoutParams.height);
                DefaultService.this.videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(DefaultService.this.layoutParams.width, DefaultService.this.layoutParams.height));
            }

            // The frame is laid out again and the window resized, so the popup grows or shrinks
            // with the video.
            DefaultService.this.videoFrame.requestLayout();
            DefaultService.this.videoFrame.invalidate();
            DefaultService.this.windowManager.updateViewLayout(DefaultService.this.popupView, DefaultService.this.layoutParams);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The bars hide as soon as a pinch starts.
            DefaultService.this.videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            DefaultService.this.bottomLayout.setVisibility(View.GONE);
            DefaultService.this.topLayout.setVisibility(View.GONE);
            this.width = DefaultService.this.videoView.getWidth();
            this.height = DefaultService.this.videoView.getHeight();
            return true;
        }

        /**
         * Nothing is left to finish, because each onScale step has already applied its size.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Seeking happens on release in onStopTrackingTouch, so thumb moves are ignored here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the progress loop so that it does not move the thumb under the finger.
        this.progressHandler.removeCallbacks(this.progressTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clears any tick queued during the drag before scheduling a fresh one, which keeps one
        // loop running.
        this.progressHandler.removeCallbacks(this.progressTask);
        // timeUtils.scaleByPercent turns the 0 to 100 thumb position into a time against the
        // duration.
        this.videoView.seekTo(this.timeUtils.scaleByPercent(seekBar.getProgress(), this.videoView.getDuration()));
        this.scheduleProgressUpdate();
    }

    /**
     * Sends the given player's timed-text cues to subtitleText through TimedTextListener.
     */
    @SuppressLint("NewApi")
    protected void setTimedTextListener(MediaPlayer mp) {
        mp.setOnTimedTextListener(new TimedTextListener());
    }

    /**
     * Posts the notification that reopens the popup. videoPath must be set, since new File(null)
     * throws a NullPointerException.
     */
    protected Notification showPopupNotification(int id) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle("Video Popup Player");
        // The content text is the file name alone, without its folder.
        builder.setContentText(new File(videoPath).getName());
        builder.setTicker("Notification!");
        builder.setWhen(System.currentTimeMillis());
        // With FLAG_UPDATE_CURRENT, an existing pending intent with the same request code gets its
        // extras replaced.
        builder.setContentIntent(PendingIntent.getActivity(this, this.notificationId, new Intent(this, StartDefaultService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setSmallIcon(R.drawable.notification);
        this.notification = builder.build();
        this.notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // The notification cannot be swiped away but is removed when tapped.
        this.notification.flags |= Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE)).notify(this.notificationId, this.notification);
        return this.notification;
    }

    /**
     * Rebuilds the subtitle track list from the player's track info on every info event, but only
     * when internal subtitles are on, and selects the first text track it finds. It returns true
     * for every event.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (this.hasInternalSubtitle) {
            this.trackPlayer = mediaPlayer;
            MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
            // The list is rebuilt from scratch on each event, so repeated events do not pile up
            // duplicate rows.
            if (!this.subtitleTrackNames.isEmpty()) {
                this.subtitleTrackNames.clear();
            }

            // Reset so that the checks below hide the subtitle controls if no text track turns up.
            this.subtitleTrackIndex = 0;
            this.subtitleTrackNames.add(0, "Disable");
            this.nonTextTrackCount = 0;
            boolean firstTextTrack = true;

            // Audio and video tracks are counted so that list positions map back to track indices
            for (int i = 0; i < trackInfos.length; ++i) {
                if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    ++this.nonTextTrackCount;
                }

                if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    // Each text track lands at list position i - (nonTextTrackCount - 1), after the
                    // "Disable" entry at 0. For tracks [video, audio, text], the text track at i =
                    // 2 sees a count of 2, so it goes to position 1 and is shown as "Track 1".
                    // The positions line up only when every audio and video track comes before the
                    // first text track.
                    this.subtitleTrackNames.add(i - (this.nonTextTrackCount - 1), "Track " + (i - (this.nonTextTrackCount - 1)) + " - [" + trackInfos[i].getLanguage() + "]");
                    if (firstTextTrack) {
                        // The first text track is selected straight away, so subtitles show
                        // without opening the dialog.
                        mediaPlayer.selectTrack(i);
                        this.subtitleTrackIndex = i;
                        firstTextTrack = false;
                    }
                }

                if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    ++this.nonTextTrackCount;
                }
            }

            // A nonzero index means a text track was selected. A text track at index 0 also leads
            // to the hidden branch.
            if (this.subtitleTrackIndex != 0) {
                this.subtitleText.setVisibility(View.VISIBLE);
                this.subtitleButton.setVisibility(View.VISIBLE);
            } else {
                this.subtitleText.setVisibility(View.GONE);
                this.subtitleButton.setVisibility(View.GONE);
            }
        }

        return true;
    }

    /**
     * Lists subtitleTrackNames in a single-choice dialog shown over other apps, and
     * TrackSelectionListener handles the pick.
     */
    protected void showSubtitleTrackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle("Subtitle track");
        String[] items = new String[this.subtitleTrackNames.size()];
        this.subtitleTrackNames.toArray(items);
        // The checked row reverses the mapping in onInfo. Track index 2 with a nonTextTrackCount of
        // 2 checks row 1; index 0 with a count of 2 gives -1, which checks no row.
        builder.setSingleChoiceItems(items, this.subtitleTrackIndex - (this.nonTextTrackCount - 1), new TrackSelectionListener());
        AlertDialog dialog = builder.create();
        // A service has no activity window, so the dialog needs an overlay window type to appear
        // at all.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // A tap outside the dialog closes it without changing the track.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 2.625 is 7.875,
     * plus 0.5 is 8.375, which gives 8.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        return (int)(dp * displayMetrics.density + 0.5F);
    }

    /**
     * Plays the current file's sound through a new MediaPlayer once the popup has been removed. It
     * needs videoPath and savedSeekPosition, which minimise sets first. On success the service
     * goes into the foreground with id 44; if the file cannot play, the service stops and posts
     * the reopen notification.
     */
    protected void startAudioOnly() {
        this.audioPlayer = new MediaPlayer();
        boolean prepared = false;

        try {
            this.audioPlayer.setDataSource(videoPath);
            // prepare() runs synchronously. On failure the exception is only logged, seekTo and
            // start are skipped, and the isPlaying check below finds the player not playing.
            this.audioPlayer.prepare();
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

        // Seek and start run only after a successful prepare.
        if (prepared) {
            this.audioPlayer.seekTo(savedSeekPosition);
            this.audioPlayer.start();
        }
        if (this.audioPlayer.isPlaying()) {
            try {
                if (this.muted) {
                    this.audioPlayer.setVolume(0.0F, 0.0F);
                }

                // Matches the popup's state: a paused video gives a paused audio player that can
                // resume.
                if (!this.videoView.isPlaying()) {
                    this.audioPlayer.pause();
                }
            } catch (Exception e) {
            }

            this.startForegroundNotification(44);
            Toast.makeText(this.getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
            // At completion, playback moves on through the list by repeatMode, as audio.
            this.audioPlayer.setOnCompletionListener(new AudioCompletionListener());
        } else {
            // backgroundPending true keeps onStartCommand and CallStateListener away from this
            // player, which could not play and is released.
            backgroundPending = true;
            this.audioPlayer.release();
            this.showPopupNotification(1);
            Toast.makeText(this.getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            instance = null;
            this.stopSelf();
        }

    }

    /**
     * Puts the service into the foreground under the given id, with a notification whose tap opens
     * StartDefaultService through request code 5 and no pending-intent flags.
     */
    protected Notification startForegroundNotification(int id) {
        Intent notificationIntent = new Intent(this, StartDefaultService.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle("Video Popup Player");
        // videoPath must be set here too, or new File(null) throws.
        builder.setContentText(new File(videoPath).getName());
        builder.setTicker("Notification!");
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(PendingIntent.getActivity(this, 5, notificationIntent, 0));
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setSmallIcon(R.drawable.notification);
        this.notification = builder.build();
        this.startForeground(id, this.notification);
        return this.notification;
    }

    /**
     * Starts the progress loop with a first tick 100 ms ahead; ProgressUpdateTask keeps it going
     * from there.
     */
    public void scheduleProgressUpdate() {
        this.progressHandler.postDelayed(this.progressTask, 100L);
    }

    /**
     * Inflates the popup layout, finds its views, loads the index and subtitle flags, attaches a
     * listener to each control and adds the window. It needs timeUtils, settings, windowManager
     * and layoutParams, which onCreate sets first.
     */
    public void buildPopupView() {
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the view becomes the root of its own overlay window.
        this.popupView = inflater.inflate(R.layout.pop_xml, null);
        // ScaleListener receives the pinch events from this detector and resizes the popup.
        this.scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        this.videoView = (VodView)this.popupView.findViewById(R.id.videoView);
        this.seekBar = (SeekBar)this.popupView.findViewById(R.id.mplayer_seekbar);
        this.currentTimeText = (TextView)this.popupView.findViewById(R.id.mplayer_curpos);
        this.durationText = (TextView)this.popupView.findViewById(R.id.mplayer_maxpos);
        this.shuffleButton = (ImageView)this.popupView.findViewById(R.id.suffle_btn);
        this.volumeButton = (ImageView)this.popupView.findViewById(R.id.popup_btn);
        this.playButton = (ImageView)this.popupView.findViewById(R.id.play_btn);
        this.bottomLayout = (LinearLayout)this.popupView.findViewById(R.id.bottom_layout);
        this.topLayout = (RelativeLayout)this.popupView.findViewById(R.id.up_layout);
        this.forwardButton = (ImageView)this.popupView.findViewById(R.id.forword_btn);
        this.backwardButton = (ImageView)this.popupView.findViewById(R.id.backword_btn);
        this.videoFrame = (RelativeLayout)this.popupView.findViewById(R.id.video_frame);
        this.subtitleView = (SubtitleView)this.popupView.findViewById(R.id.subs_box);
        this.subtitleText = (TextView)this.popupView.findViewById(R.id.SubtitleTextView);
        this.subtitleButton = (ImageView)this.popupView.findViewById(R.id.subtitle_btn);
        this.fullscreenButton = (ImageView)this.popupView.findViewById(R.id.fullscreenplayer);
        // The service itself listens to the seek bar.
        this.seekBar.setOnSeekBarChangeListener(this);
        this.seekBar.setProgress(0);
        this.seekBar.setMax(100);
        this.minimizeButton = (ImageView)this.popupView.findViewById(R.id.minimize);
        this.closeButton = (ImageView)this.popupView.findViewById(R.id.cross);
        this.appIcon = (ImageView)this.popupView.findViewById(R.id.app);
        // The time labels are filled once here, and ProgressUpdateTask keeps them current
        // afterwards.
        long total = this.videoView.getDuration();
        long current = this.videoView.getCurrentPosition();
        this.currentTimeText.setText(this.timeUtils.formatTime(current));
        this.durationText.setText(this.timeUtils.formatTime(total));
        this.fullscreenButton.setOnClickListener(new FullscreenButtonListener());
        this.hideControlsTask = new HideControlsTask();
        // playerState 2000 takes the index and subtitle flags saved by MinimizeButtonListener. Any
        // other mode takes them from the gallery and settings.
        if (playerState == 2000) {
            this.currentIndex = savedIndex;
            this.subtitleEnabled = savedSubtitleEnabled;
            this.hasInternalSubtitle = savedInternalSubtitle;
        } else {
            this.currentIndex = GalleryAdapter.selectedPosition;
            this.backgroundPlayingPopup = settings.isBackgroundPlayingPopup();
            this.subtitleEnabled = settings.isSubtitle();
            this.hasInternalSubtitle = settings.isInternalSubtitle();
        }

        // The subtitle view is shown up front when subtitles are enabled.
        if (this.subtitleEnabled) {
            this.subtitleView.setVisibility(View.VISIBLE);
        }

        // The error, completion and button listeners are installed once per service and kept
        // across items; only the prepared listener is swapped later.
        this.videoView.setOnErrorListener(new PlaybackErrorListener());
        this.forwardButton.setOnClickListener(new NextButtonListener());
        this.backwardButton.setOnClickListener(new PreviousButtonListener());
        this.shuffleButton.setOnClickListener(new RepeatButtonListener());
        this.subtitleButton.setOnClickListener(new SubtitleButtonListener());
        this.videoView.setOnCompletionListener(new RepeatCompletionListener());
        this.appIcon.setOnClickListener(new AppLaunchButtonListener());
        this.volumeButton.setOnClickListener(new VolumeButtonListener());
        this.playButton.setOnClickListener(new PlayPauseButtonListener());
        this.minimizeButton.setOnClickListener(new MinimizeButtonListener());
        // The close and drag handlers take the service as a constructor argument.
        this.closeButton.setOnClickListener(new DefaultCloseClickListener(this));
        this.popupView.setOnTouchListener(new DefaultDragTouchListener(this));

        try {
            // If the system refuses the window, the popup is not shown and the build continues.
            this.windowManager.addView(this.popupView, this.layoutParams);
        } catch (WindowManager.BadTokenException e) {
        }

    }

    /**
     * Has two jobs. In fullscreen it shrinks the popup back to the default width, centred, with
     * the height taken from the aspect ratio; for example, 600 px wide at aspectRatio 1.5 gives
     * 400 px high. Otherwise it cancels a fullscreen request still waiting in
     * FullscreenMonitorTask and turns the buttons back on.
     */
    @SuppressLint("NewApi")
    public void restoreNormalLayout() {
        if (this.fullscreenMode) {
            this.fullscreenMode = false;
            this.overlayController.hide();
            this.videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            this.fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
            if (this.videoHeight > this.videoWidth) {
                this.layoutParams.x = 0;
                this.layoutParams.y = 0;
                this.layoutParams.gravity = Gravity.CENTER;
                this.layoutParams.width = this.dpToPx(LauncherUtils.portraitWidth);
                this.layoutParams.height = (int)(this.layoutParams.width / this.aspectRatio);
                this.videoView.setVideoSize(this.layoutParams.width, this.layoutParams.height);

                try {
                    // A popup not attached to the window manager throws IllegalArgumentException
                    // here, and it is ignored.
                    this.windowManager.updateViewLayout(this.popupView, this.layoutParams);
                } catch (IllegalArgumentException e) {
                }
            } else {
                this.layoutParams.x = 0;
                this.layoutParams.y = 0;
                this.layoutParams.gravity = Gravity.CENTER;
                this.layoutParams.width = this.dpToPx(LauncherUtils.landscapeWidth);
                this.layoutParams.height = (int)(this.layoutParams.width / this.aspectRatio);
                this.videoView.setVideoSize(this.layoutParams.width, this.layoutParams.height);

                try {
                    this.windowManager.updateViewLayout(this.popupView, this.layoutParams);
                } catch (IllegalArgumentException e) {
                }
            }
        } else {

            this.fullscreenButton.setClickable(true);
            this.appIcon.setClickable(true);
            this.minimizeButton.setClickable(true);
            this.backwardButton.setClickable(true);
            this.forwardButton.setClickable(true);
            this.playButton.setClickable(true);
            this.shuffleButton.setClickable(true);
            this.volumeButton.setClickable(true);
            this.closeButton.setClickable(true);
            this.fullscreenButton.setAlpha(1.0F);
            this.appIcon.setAlpha(1.0F);
            this.minimizeButton.setAlpha(1.0F);
            this.backwardButton.setAlpha(1.0F);
            this.forwardButton.setAlpha(1.0F);
            this.playButton.setAlpha(1.0F);
            this.shuffleButton.setAlpha(1.0F);
            this.volumeButton.setAlpha(1.0F);
            this.closeButton.setAlpha(1.0F);
            // Clearing the flag ends the poll, so the waiting enlargement is dropped unless the
            // poll has already posted it.
            if (this.pollThread != null && this.pollThread.isAlive()) {
                this.monitorRunning = false;
            }

        }
    }

    /**
     * If either bar is hidden, both are shown; both are hidden only when both are showing.
     */
    public void toggleControls() {
        if (this.topLayout.isShown() && this.bottomLayout.isShown()) {
            this.topLayout.setVisibility(View.GONE);
            this.bottomLayout.setVisibility(View.GONE);
        } else {
            this.topLayout.setVisibility(View.VISIBLE);
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.topLayout.invalidate();
            this.bottomLayout.invalidate();
        }

    }

    /**
     * Receives the home and recent-apps events that PopupManager reports; recent-apps needs no
     * action.
     */
    class PopupCallbacks implements ResultCallback {
        PopupCallbacks() {
        }

        @Override
        public void onRecentAppsPressed() {
        }

        @Override
        public void onHomePressed() {
            // In playerState 1000 the popup is not on screen, so the layout is left alone.
            if (DefaultService.playerState != 1000) {
                DefaultService.this.restoreNormalLayout();
            }

        }
    }

    /**
     * Loads the list item at position into the existing audio player and plays it from the start,
     * keeping the mute state. reset is called on the player, so it must not have been released. A
     * failure stops the service, as in startAudioOnly.
     */
    private void playAudioAt(int position) {
        this.currentPath = GalleryAdapter.galleryModelList.get(position).path;
        this.currentIndex = position;
        videoPath = this.currentPath;
        boolean prepared = false;

        try {
            // reset returns the player to the idle state so a new data source can be set.
            this.audioPlayer.reset();
            this.audioPlayer.setDataSource(videoPath);
            this.audioPlayer.prepare();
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
            this.audioPlayer.start();
        }
        if (this.audioPlayer.isPlaying()) {
            try {
                if (this.muted) {
                    this.audioPlayer.setVolume(0.0F, 0.0F);
                }
            } catch (Exception e) {
            }

            this.startForegroundNotification(44);
        } else {
            backgroundPending = true;
            this.audioPlayer.release();
            this.showPopupNotification(1);
            Toast.makeText(this.getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            instance = null;
            this.stopSelf();
        }

    }

    /**
     * Loads the list item at position into the popup video from the start, resets the seek bar and
     * shows the pause icon. The position is not range-checked, so callers keep it inside the list.
     */
    private void playVideoAt(int position) {
        this.currentPath = GalleryAdapter.galleryModelList.get(position).path;
        this.currentIndex = position;
        videoPath = this.currentPath;
        this.videoView.setVideoURI(Uri.parse(this.currentPath));
        this.seekBar.setProgress(0);
        this.seekBar.setMax(100);
        this.videoView.start();
        this.scheduleProgressUpdate();
        this.playButton.setBackgroundResource(R.drawable.pause_1);
    }

    @Override
    @SuppressLint("NewApi")
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    private void cycleRepeatMode() {
        if (repeatMode == 0) {
            repeatMode = 1;
        } else if (repeatMode == 1) {
            repeatMode = 2;
        } else if (repeatMode == 2) {
            repeatMode = 0;
        }

        Log.e("DefaultServ", "repeatCounter==" + repeatMode);
    }

    private void updateRepeatIcon() {
        if (repeatMode == 0) {
            this.shuffleButton.setBackgroundResource(R.drawable.popup_pause_one);
        } else if (repeatMode == 1) {
            this.shuffleButton.setBackgroundResource(R.drawable.popup_reapeat_one);
        } else if (repeatMode == 2) {
            this.shuffleButton.setBackgroundResource(R.drawable.popup_reapeat_list);
        }

    }

    /**
     * Swaps the extension for .srt, so "/movies/clip.mp4" gives "/movies/clip.srt". The path must
     * contain a dot, because lastIndexOf returns -1 otherwise and substring throws.
     */
    protected String subtitlePathFor(String videoPath) {
        return videoPath.substring(0, videoPath.lastIndexOf(".")) + ".srt";
    }
}
