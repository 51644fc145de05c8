/*
 * Runs a floating video player as an Android service: it inflates a control layout, adds it over
 * other apps as a TYPE_PHONE window, and plays gallery videos in it with seeking, next and
 * previous, repeat, mute, subtitles, pinch resizing and fullscreen. onCreate measures the screen,
 * builds the window parameters and calls createPopupView, which binds the views, restores or reads
 * settings, wires the listeners and adds the window. onStartCommand then loads a path from the
 * gallery selection or from MainActivity, or resumes a minimized session from the static
 * currentPath and seekPosition. Minimizing removes the window and either hands playback to a
 * separate background MediaPlayer under a foreground notification, or stops the service and leaves
 * a notification that opens StartService3. Static fields carry the index, repeat mode, path and
 * player state between service instances, and GalleryAdapter.galleryModelList is the shared list
 * that next, previous, completion and error handling index into.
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
import android.media.MediaPlayer.TrackInfo;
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

public class serviceThree extends Service implements MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {

	// Playback state: minimized to notification
	static final int STATUS_RE_OPEN_POP_UP = 500;
	// Playback state: playing audio only in background
	static final int STATUS_AUDIO_ONLY_PLAY = 600;

	/**
	 * These statics keep state between service instances. Each stopSelf in this class clears
	 * instance alongside it.
	 */
	public static Context instance;
	/**
	 * Index, subtitle flag and internal-subtitle flag as the minimize button saved them;
	 * createPopupView reads them back only when playerState equals STATUS_AUDIO_ONLY_PLAY.
	 */
	static int savedIndex;
	/**
	 * Repeat mode: 0 no repeat, 1 repeat the current item, 2 advance through the list.
	 * switchRepeat cycles it, and a non-popup start takes it from the "repeatCounter" extra.
	 */
	static int repeatMode;
	static boolean savedInternalSubtitle;
	static boolean savedSubtitleEnabled;
	public static String currentPath;
	public static SettingsPrefs settings;
	/**
	 * Set to STATUS_RE_OPEN_POP_UP on minimize and to 3 once onStartCommand has resumed an
	 * audio-only session. The call listener and the home callback both branch on it.
	 */
	public static int playerState;
	/**
	 * True after background audio failed to start. While true, the call listener leaves
	 * backgroundPlayer alone; onStartCommand resets it during an audio-only resume.
	 */
	static Boolean backgroundPending = false;
	/**
	 * Playback position in ms handed between the popup video and the background audio player, in
	 * both directions.
	 */
	public static int seekPosition = 0;
	/**
	 * Path of the last fresh start from onStartCommand; a resume does not change it.
	 */
	public static String lastPath = "";

	ImageView muteButton;
	ImageView subtitleButton;
	TextView subtitleTextView;
	SubtitleView subtitleView;
	TextView durationText;
	RelativeLayout topLayout;
	String newPath;
	/**
	 * Formats times for the two labels and converts between positions and the seek bar's 0 to 100
	 * range.
	 */
	PlaybackTimeUtils timeUtils;
	VodView videoView;
	/**
	 * Compared with videoWidth to pick the portrait or the landscape base width when sizing and
	 * resizing the window.
	 */
	int videoHeight;
	/**
	 * Width divided by height. The fullscreen step and exitFullscreen derive one window side from
	 * the other with it.
	 */
	float aspectRatio;
	int videoWidth;
	ImageView appIcon;
	/**
	 * Polls for the app to come to the foreground after the fullscreen button is pressed;
	 * watcherActive stops it.
	 */
	Thread fullscreenThread;
	ImageView rewindButton;
	LinearLayout bottomLayout;
	ImageView closeButton;
	TextView currentTimeText;
	ImageView forwardButton;
	ImageView fullscreenButton;
	/**
	 * Audio-only player used while the popup is minimized. startBackgroundPlayer creates a new
	 * one, and startPlayer resets and reuses it.
	 */
	MediaPlayer backgroundPlayer;
	PopupManager popupManager;
	/**
	 * Hides both control bars; posted with a 20 s delay on hideHandler.
	 */
	Runnable hideControlsTask;
	/**
	 * Mute state that each prepare reapplies and that background playback copies by setting volume
	 * 0.
	 */
	public boolean muted;
	private Intent galleryIntent;
	RelativeLayout videoFrame;
	ConfigManager configManager;
	GestureDetector gestureDetector;
	/**
	 * The player last passed to onInfo; the track dialog selects tracks on it.
	 */
	MediaPlayer mediaPlayer;
	ImageView minimizeButton;
	ScaleGestureDetector scaleDetector;
	Notification notification;
	View popupView;
	ImageView playButton;
	/**
	 * Window parameters shared by the initial add, fullscreen, exitFullscreen and pinch resizing;
	 * each change is applied through updateViewLayout.
	 */
	WindowManager.LayoutParams layoutParams;
	ImageView shuffleButton;
	OverlayController overlayController;
	/**
	 * screenWidth always holds the short screen edge and screenHeight the long one, whatever the
	 * orientation was at creation.
	 */
	int screenHeight;
	WindowManager windowManager;
	int screenWidth;
	SeekBar seekBar;
	/**
	 * Position in GalleryAdapter.galleryModelList of the item now playing.
	 */
	private int currentIndex = 0;
	int defaultRepeat = 1;
	/**
	 * Raw index into getTrackInfo of the chosen timed text track; 0 means none was chosen.
	 */
	int selectedTrack = 0;
	/**
	 * Enables the track scan in onInfo for subtitles embedded in the file.
	 */
	boolean hasInternalSubtitle = false;
	/**
	 * Enables external .srt subtitles shown through subtitleView.
	 */
	boolean subtitleEnabled = false;
	boolean pendingMuteToggle = false;
	// True while playback stays paused because a call paused it; call end resumes only then.
	boolean wasPlaying = false;
	// The player on which the user picked a subtitle track or "Disable" in the track dialog.
	MediaPlayer pickedTrackPlayer;
	/**
	 * Registered in onCreate for call state changes and unregistered in onDestroy.
	 */
	PhoneStateListener phoneStateListener;
	/**
	 * Count of audio and video tracks, used to map between raw track indices and dialog rows.
	 */
	int nonTextTrackCount = 0;
	/**
	 * The "mode" extra of the last start; "popup" loads the gallery selection, anything else
	 * continues MainActivity's video.
	 */
	String mode = "";
	/**
	 * Rows of the subtitle track dialog; row 0 is always "Disable" once onInfo has run.
	 */
	ArrayList<String> subtitleTrackLabels = new ArrayList<>();
	/**
	 * Loop flag of fullscreenThread. The thread clears it after posting the fullscreen step, and
	 * exitFullscreen clears it to end polling.
	 */
	Boolean watcherActive = true;
	/**
	 * Setting that keeps audio playing through backgroundPlayer when the popup is minimized.
	 */
	boolean backgroundPlayingPopup = false;
	protected boolean active = false;
	/**
	 * 1 normally and 2 after a playback error; PreviousClickListener reads it and puts it back to
	 * 1.
	 */
	int errorState = 1;
	/**
	 * True while the window is sized to the screen; exitFullscreen and the home callback check it.
	 */
	boolean fullscreenMode = false;
	protected boolean activeSubs = false;
	/**
	 * Notification id and PendingIntent request code used by createBackgroundNotification, so
	 * repeated calls replace the same notification.
	 */
	protected int notificationId = 3;
	private boolean reference = false;
	/**
	 * Created with the service on the main thread, so progressTask updates the views on that
	 * thread.
	 */
	private Handler progressHandler = new Handler();
	Handler hideHandler = new Handler();
	/**
	 * Self-reposting 100 ms tick that updates the labels and seek bar; it is removed in onDestroy
	 * and during seek bar drags.
	 */
	private Runnable progressTask = new ProgressUpdater(this);
	private String videoPath = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Builds the window parameters before createPopupView because that method adds the view with
	 * them. The phone listener is registered last.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		this.timeUtils = new PlaybackTimeUtils();
		instance = this;
		settings = SettingsPrefs.getInstance(this);
		configManager = ConfigManager.getInstance(this);

		// Setting up the Window
		windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

		// In landscape the display width is the long edge, so the values are swapped to keep
		// screenWidth as the short edge. On 1920 x 1080 landscape this gives screenWidth 1080 and
		// screenHeight 1920.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenHeight = windowManager.getDefaultDisplay().getWidth();
			screenWidth = windowManager.getDefaultDisplay().getHeight();
		} else {
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
		}

		this.overlayController = new OverlayController(this);

		// FLAG_NOT_FOCUSABLE lets key input reach the app underneath, and FLAG_LAYOUT_NO_LIMITS
		// lets the window extend past the screen edges while resized or dragged.
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);

		layoutParams.gravity = Gravity.CENTER;

		windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

		// createPopupView also adds the view to the window, so the popup is on screen before
		// PopupManager starts and before the notification below.
		createPopupView();
		initPopupManager();

		gestureDetector = new GestureDetector(this, new TapListener());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O on, a service started in the background must go foreground soon after
			// starting, so a minimal ongoing notification is posted under id 600.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext());
			builder.setSmallIcon(R.drawable.notification);
			builder.setContentTitle("Video Popup player");
			Notification notification = builder.build();
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			// Start foreground service.
			startForeground(600, notification);
		}

		// Phone Call Listener
		phoneStateListener = new CallStateListener();
		// The call listener pauses the popup video or the background audio during calls and
		// resumes it afterwards.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * Stops the PopupManager, then the progress ticks, then call monitoring. The popup window and
	 * background player are handled by the minimize, error and close paths.
	 */
	@Override
	public void onDestroy() {
		if (this.popupManager != null) {
			this.popupManager.stop();
		}
		progressHandler.removeCallbacks(progressTask);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	/**
	 * Rebuilds the subtitle track list each time the player reports info, and on a player with no
	 * user pick it selects the first timed text track. Returning true marks the info as handled.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (hasInternalSubtitle) {
			// Once the user picked a track or "Disable" on this player, the list is still rebuilt
			// but the pick and the subtitle controls stay as the user left them.
			boolean picked = mp == pickedTrackPlayer;
			boolean firstTextTrack = !picked;
			mediaPlayer = mp;

			final TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
			if (!subtitleTrackLabels.isEmpty()) {
				subtitleTrackLabels.clear();
			}
			if (!picked) {
				selectedTrack = 0;
			}
			// "Disable" goes in first so that dialog row 0 turns subtitles off and track rows
			// start at 1.
			subtitleTrackLabels.add(0, "Disable");

			// Counts the audio and video tracks that precede the timed text tracks
			nonTextTrackCount = 0;

			// nonTextTrackCount ends as the total number of audio and video tracks. The dialog and
			// the track picker map rows back to raw indices with that final total, so they match
			// the rows built here when every audio and video track precedes the timed text tracks.
			for (int i = 0; i < trackInfo.length; i++) {

				if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
					nonTextTrackCount++;
				}

				if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
					// The list position is the raw track index minus (nonTextTrackCount - 1),
					// counting only the audio and video tracks met so far. With tracks [video,
					// audio, timed text], index 2 sees nonTextTrackCount 2 and lands at position 1
					// as "Track 1". Each add stays in range only while the new position is at most
					// the current list size.
					subtitleTrackLabels.add(i - (nonTextTrackCount - 1), "Track " + (i - (nonTextTrackCount - 1)) + " - [" + trackInfo[i].getLanguage() + "]");
					if (firstTextTrack) {
						mediaPlayer.selectTrack(i);
						selectedTrack = i;
						firstTextTrack = false;
					}
				}
				if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
					nonTextTrackCount++;
				}
			}

			if (picked) {
				// Left as the track dialog set them
			} else if (selectedTrack != 0) {
				subtitleTextView.setVisibility(View.VISIBLE);
				subtitleButton.setVisibility(View.VISIBLE);
			} else {
				subtitleTextView.setVisibility(View.GONE);
				subtitleButton.setVisibility(View.GONE);
			}
		}
		// Returned even when internal subtitles are off.
		return true;
	}

	/**
	 * Plays list item index as audio only in backgroundPlayer; BackgroundCompletionListener calls
	 * it to move on while minimized. Reset keeps the existing player, so its completion listener
	 * stays attached.
	 */
	private void startPlayer(int index) {
		videoPath = GalleryAdapter.galleryModelList.get(index).path;
		currentIndex = index;
		currentPath = videoPath;
		boolean prepared = false;
		try {
			// Prepare errors are only logged; the player is then not started, so the isPlaying
			// check below routes to the fallback branch.
			backgroundPlayer.reset();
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
			backgroundPlayer.start();
		}
		if (backgroundPlayer.isPlaying()) {
			// Setup the current state of audio controller
			try {
				if (muted) {
					backgroundPlayer.setVolume(0, 0);
				}
			} catch (Exception e) {

			}
			// Puts the service in the foreground under id 33 with a notification naming the new
			// file.
			createForegroundNotification(33);
		} else {
			// Same fallback as startBackgroundPlayer: the player is released, a reopen
			// notification is posted and the service stops.
			backgroundPending = true;
			backgroundPlayer.release();
			createBackgroundNotification(1);
			Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();

			instance = null;
			stopSelf();
		}
	}

	/**
	 * Loads list item index into the popup video and starts it. The seek bar returns to 0 of 100
	 * and progress ticks start again; the Next, Previous, completion and repeat paths all call it.
	 */
	private void playVideo(int index) {
		videoPath = GalleryAdapter.galleryModelList.get(index).path;
		currentIndex = index;
		currentPath = videoPath;
		this.videoView.setVideoURI(Uri.parse(currentPath));
		this.seekBar.setProgress(0);
		this.seekBar.setMax(100);
		this.videoView.start();
		startProgressUpdates();
		this.playButton.setBackgroundResource(R.drawable.pause_1);
	}

	/**
	 * Cycles 0 to 1 to 2 and back to 0. Any other value is left unchanged.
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
	 * The callback receives home and recent-apps presses; only home is acted on, through
	 * onHomePressed.
	 */
	private void initPopupManager() {
		this.popupManager = new PopupManager(this);
		this.popupManager.setCallback(new PopupResultCallback());
		this.popupManager.start();
	}

	/**
	 * Shows the icon for repeatMode: 0 no repeat, 1 repeat one, 2 repeat all. Other values leave
	 * the icon as it was.
	 */
	private void updateRepeatIcon() {
		if (repeatMode == 0) {
			this.shuffleButton.setBackgroundResource(R.drawable.popup_pause_one); // No
																					// Repeat
		} else if (repeatMode == 1) {
			this.shuffleButton.setBackgroundResource(R.drawable.popup_reapeat_one); // Repeat
																					// one
		} else if (repeatMode == 2) {
			this.shuffleButton.setBackgroundResource(R.drawable.popup_reapeat_list); // Repeat
																						// all
		}
	}

	/**
	 * Rounds to the nearest pixel: 101 dp at density 1.5 is 151.5, plus 0.5 gives 152.
	 */
	public int dpToPx(int dp) {
		float scale = this.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Replaces everything from the last dot onward: "/videos/clip.mp4" becomes "/videos/clip.srt".
	 * The path must contain a dot, or substring(0, -1) throws.
	 */
	protected String subtitlePathFor(String path) {
		return path.substring(0, path.lastIndexOf(".")) + ".srt";
	}

	/**
	 * Inflates the popup, binds its views, sets its subtitle and play settings, wires each control
	 * and adds the view to the window. onStartCommand relies on all these fields being set.
	 */
	@SuppressLint("InflateParams")
	public void createPopupView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.pop_xml, null);

		scaleDetector = new ScaleGestureDetector(this, new ScaleListener(this));
		videoView = (VodView) popupView.findViewById(R.id.videoView);
		seekBar = (SeekBar) popupView.findViewById(R.id.mplayer_seekbar);
		currentTimeText = (TextView) popupView.findViewById(R.id.mplayer_curpos);
		durationText = (TextView) popupView.findViewById(R.id.mplayer_maxpos);
		shuffleButton = (ImageView) popupView.findViewById(R.id.suffle_btn);
		muteButton = (ImageView) popupView.findViewById(R.id.popup_btn);
		playButton = (ImageView) popupView.findViewById(R.id.play_btn);
		bottomLayout = (LinearLayout) popupView.findViewById(R.id.bottom_layout);
		topLayout = (RelativeLayout) popupView.findViewById(R.id.up_layout);
		forwardButton = (ImageView) popupView.findViewById(R.id.forword_btn);
		rewindButton = (ImageView) popupView.findViewById(R.id.backword_btn);
		videoFrame = (RelativeLayout) popupView.findViewById(R.id.video_frame);
		fullscreenButton = (ImageView) popupView.findViewById(R.id.fullscreenplayer);
		subtitleView = (SubtitleView) popupView.findViewById(R.id.subs_box);
		subtitleTextView = (TextView) popupView.findViewById(R.id.SubtitleTextView);
		subtitleButton = (ImageView) popupView.findViewById(R.id.subtitle_btn);

		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setProgress(0);
		seekBar.setMax(100);

		appIcon = (ImageView) popupView.findViewById(R.id.app);
		// The labels start from the view's current values, and progress ticks overwrite them once
		// playback runs.
		long totalDuration = videoView.getDuration();

		currentTimeText.setText(timeUtils.formatTime(videoView.getCurrentPosition()));
		durationText.setText(timeUtils.formatTime(totalDuration));

		this.hideControlsTask = new HideControlsRunnable(this);

		// An audio-only resume keeps the index and subtitle flags saved at minimize time;
		// otherwise they come from the settings and the gallery selection.
		if (playerState == STATUS_AUDIO_ONLY_PLAY) {
			this.currentIndex = savedIndex;
			this.subtitleEnabled = savedSubtitleEnabled;
			this.hasInternalSubtitle = savedInternalSubtitle;
		} else {

			this.backgroundPlayingPopup = settings.isBackgroundPlayingPopup();
			this.subtitleEnabled = settings.isSubtitle();

			this.currentIndex = GalleryAdapter.selectedPosition;
			this.hasInternalSubtitle = settings.isInternalSubtitle();
		}

		// subtitleView is only made visible here; its player and file are attached in the prepared
		// listeners.
		if (subtitleEnabled) {
			subtitleView.setVisibility(View.VISIBLE);
		}

		fullscreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// The button toggles: in fullscreen it shrinks the window, otherwise it brings the
				// app forward and waits for it before going fullscreen.
				if (fullscreenMode) {
					// code for switching to small screen
					exitFullscreen();
				} else {
					// Fullscreen needs the app in the foreground, so the app is launched first and
					// the watcher thread below waits for it.
					LauncherUtils.launchFirstScreenIfBackground(instance);
					Toast.makeText(getApplicationContext(), getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG).show();
					// While the app is brought forward, the controls are disabled and dimmed to
					// half alpha. Either the posted fullscreen step or exitFullscreen restores
					// them.
					fullscreenButton.setClickable(false);
					// Each control is disabled so no second fullscreen request or other action
					// runs while the wait is in progress.
					appIcon.setClickable(false);
					minimizeButton.setClickable(false);
					rewindButton.setClickable(false);
					forwardButton.setClickable(false);
					playButton.setClickable(false);
					shuffleButton.setClickable(false);
					muteButton.setClickable(false);
					closeButton.setClickable(false);

					fullscreenButton.setAlpha(.5f);
					appIcon.setAlpha(.5f);
					minimizeButton.setAlpha(.5f);
					rewindButton.setAlpha(.5f);
					forwardButton.setAlpha(.5f);
					playButton.setAlpha(.5f);
					shuffleButton.setAlpha(.5f);
					muteButton.setAlpha(.5f);
					closeButton.setAlpha(.5f);

					watcherActive = true;
					// Poll until the app leaves the background, then enter fullscreen on the main thread
					fullscreenThread = new Thread(new Runnable() {

						@Override
						public void run() {

							// Sleeps 100 ms between foreground checks, so fullscreen starts at
							// most about 100 ms after the app comes to the front.
							while (watcherActive) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								if (LauncherUtils.isAppInBackground(getApplicationContext())) {
									// Do Nothing
								} else {

									// Views and the window manager must be changed on the main
									// thread, so the resize is posted to the main looper instead
									// of running on this thread.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											// Enter fullscreen (Landscape)
											fullscreenMode = true;
											overlayController.show();

											// Root View background > Transparent
											videoFrame.setBackgroundResource(R.color.popup_background_transparent);

											// Position the player window
											layoutParams.x = 0;
											layoutParams.y = 0;

											// Center the Player
											layoutParams.gravity = Gravity.CENTER;

											// Scale the PopUpPlayer
											layoutParams.height = screenWidth;
											// Fullscreen fills the short edge first, then narrows
											// the window if its width passes the long edge. On 1080
											// x 1920 with aspectRatio 2.0 the width would be 2160,
											// so the window becomes 1920 x 960. With ratio 1.5 it
											// stays 1620 x 1080.
											layoutParams.width = (int) (layoutParams.height * aspectRatio);
											// The width is capped at the long edge and the height
											// then recomputed from the ratio, so the video keeps
											// its shape.
											if (layoutParams.width > screenHeight) {
												layoutParams.width = screenHeight;
												layoutParams.height = (int) (layoutParams.width / aspectRatio);
											}

											// Button Manipulations
											fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);

											// Manipulate the Layout
											windowManager.updateViewLayout(popupView, layoutParams);

											// The video surface is sized to match the window so
											// the picture fills the new bounds.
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

											fullscreenButton.setAlpha(1f);
											appIcon.setAlpha(1f);
											minimizeButton.setAlpha(1f);
											rewindButton.setAlpha(1f);
											forwardButton.setAlpha(1f);
											playButton.setAlpha(1f);
											shuffleButton.setAlpha(1f);
											muteButton.setAlpha(1f);
											closeButton.setAlpha(1f);
										}
									});
									// Clearing the flag before break ends polling after a single
									// post.
									watcherActive = false;
									break;
								}
							}
						}
					});
					fullscreenThread.start();
				}
			}
		});

		// Each listener runs in the service's scope and reads or writes its fields directly.
		forwardButton.setOnClickListener(new NextClickListener(this));
		rewindButton.setOnClickListener(new PreviousClickListener(this));
		shuffleButton.setOnClickListener(new PlayModeClickListener(this));

		// A playback error either retries or advances, in ErrorListener.
		videoView.setOnErrorListener(new ErrorListener(this));

		subtitleButton.setOnClickListener(new SubtitleClickListener(this));

		// Completion acts on repeatMode: advance, replay or stop.
		videoView.setOnCompletionListener(new VideoCompletionListener());

		appIcon.setOnClickListener(new OpenGalleryClickListener());

		muteButton.setOnClickListener(new VolumeClickListener());
		playButton.setOnClickListener(new PlayPauseClickListener());

		// These two are bound after the fullscreen listener is attached; that listener only reads
		// them when clicked, by which time both are set.
		minimizeButton = (ImageView) popupView.findViewById(R.id.minimize);
		closeButton = (ImageView) popupView.findViewById(R.id.cross);

		minimizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the pending auto-hide so it does not run against a removed view.
				hideHandler.removeCallbacks(hideControlsTask);
				try {
					if (fullscreenMode) {
						overlayController.hide();
					}

					// Position, state and the restore fields are saved before the view goes, so a
					// later start can resume the same item at the same point.
					seekPosition = videoView.getCurrentPosition();
					playerState = STATUS_RE_OPEN_POP_UP;

					savedIndex = currentIndex;
					savedSubtitleEnabled = subtitleEnabled;
					savedInternalSubtitle = hasInternalSubtitle;

					if (subtitleView != null) {
						// Detaches the subtitle view from the player before the window is removed.
						subtitleView.setPlayer(null);
					}
					// With background audio enabled, the service keeps running and audio continues
					// from seekPosition; otherwise it posts the reopen notification and stops
					// itself.
					if (backgroundPlayingPopup) {
						windowManager.removeView(popupView);
						startBackgroundPlayer();
						return;
					}
					Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
					createBackgroundNotification(1);
					windowManager.removeView(popupView);
					instance = null;
					stopSelf();

				} catch (Exception e) {
				}

			}
		});

		closeButton.setOnClickListener(new ServiceThreeCloseClickListener(this));

		// Clears three GalleryActivityNew flags each time the popup view is built.
		GalleryActivityNew.autoPlay = false;
		GalleryActivityNew.hasRecorded = false;
		GalleryActivityNew.hasImages = false;
		// Dragging and other touches on the popup go through FloatingTouchListenerThree.
		popupView.setOnTouchListener(new FloatingTouchListenerThree(serviceThree.this));

		try {
			// Any failure to add the window, such as a refused overlay window, is swallowed, and
			// the popup then stays off screen.
			windowManager.addView(popupView, layoutParams);
		} catch (Exception e) {
		}
	}

	/**
	 * Asks for a permission with two buttons and no way to dismiss otherwise. "Cancel" sits on the
	 * positive button and "Open Settings" on the negative one; their actions come from the two
	 * listener classes.
	 */
	public void showPermissionDialog(Context c, String title, CharSequence message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(c, R.style.MyAlertDialogStyle));

		if (title != null)
			builder.setTitle(title);

		builder.setMessage(message);
		builder.setPositiveButton("Cancel", new CancelClickListenerThree(this));
		builder.setNegativeButton("Open Settings", new StopClickListenerThree(this));
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Sends embedded timed text from mp to subtitleTextView through TimedTextListener.
	 */
	@SuppressLint("NewApi")
	protected void attachTimedTextListener(MediaPlayer mp) {
		mp.setOnTimedTextListener(new TimedTextListener());
	}

	/**
	 * Posts an ongoing notification naming the current file; tapping it opens StartService3 to
	 * bring the popup back. currentPath must be non-null, since File needs a path.
	 */
	protected Notification createBackgroundNotification(int id) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentTitle("Video Popup Player");
		builder.setContentText(new File(currentPath).getName());
		builder.setTicker("Notification!");
		builder.setWhen(System.currentTimeMillis());

		Intent notificationIntent = new Intent(this, StartService3.class);

		// Using notificationId as the request code with FLAG_UPDATE_CURRENT refreshes the extras
		// of an existing matching PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		builder.setOngoing(true);
		builder.setAutoCancel(false);
		builder.setSmallIcon(R.drawable.notification);

		notification = builder.build();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notification);

		return notification;
	}

	/**
	 * Creates a fresh audio player on currentPath after minimize, matching the popup's position,
	 * mute and paused state. If audio cannot play it falls back to the reopen notification and
	 * stops the service.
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

		// Audio resumes at the popup's position. If the popup was paused, the audio starts and
		// pauses at once, so it waits at that point. Audio that could not be prepared is not
		// started and takes the fallback branch below.
		if (prepared) {
			// Seeking before start makes audio continue where the video stopped.
			backgroundPlayer.seekTo(seekPosition);
			backgroundPlayer.start();
		}

		// Setup Audio Playback and show notification if audio playback fails
		if (backgroundPlayer.isPlaying()) {

			// Setup the current state of audio controller
			try {
				if (muted) {
					backgroundPlayer.setVolume(0, 0);
				}
				// isPlaying is read on the video view, which is no longer in a window but still
				// holds its player state, so a paused popup becomes paused audio.
				if (!videoView.isPlaying()) {
					backgroundPlayer.pause();
				}
			} catch (Exception e) {

			}

			createForegroundNotification(33);

			Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
			// Attached only on success, so the list keeps advancing in audio-only mode per
			// repeatMode.
			backgroundPlayer.setOnCompletionListener(new BackgroundCompletionListener());
		} else {
			// backgroundPending makes the next start in audio-only state re-read the background
			// audio setting. It also keeps the call listener away from backgroundPlayer.
			backgroundPending = true;
			// The released player must not be used again; backgroundPending keeps the call
			// listener from touching it.
			backgroundPlayer.release();
			createBackgroundNotification(1);
			Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();

			instance = null;
			stopSelf();
		}
	}

	/**
	 * Builds a notification naming the current file and makes the service foreground under id,
	 * which keeps background audio running. Tapping opens StartService3 in a new task.
	 */
	protected Notification createForegroundNotification(int id) {
		Intent notificationIntent = new Intent(this, StartService3.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentTitle("Video Popup Player");
		builder.setContentText(new File(currentPath).getName());
		builder.setTicker("Notification!");
		builder.setWhen(System.currentTimeMillis());
		// Request code 5 keeps this PendingIntent separate from the one built in
		// createBackgroundNotification.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 5, notificationIntent, 0);
		builder.setContentIntent(pendingIntent);
		builder.setOngoing(true);
		builder.setAutoCancel(false);
		builder.setSmallIcon(R.drawable.notification);

		notification = builder.build();
		// Calling startForeground again with a different id moves the foreground notification to
		// this one.
		startForeground(id, notification);
		return notification;
	}

	/**
	 * Offers the rows built in onInfo. If onInfo has never run the list is empty and the dialog
	 * has no rows.
	 */
	@SuppressLint("InlinedApi")
	protected void showSubtitleTrackDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		builder.setTitle("Subtitle track");
		String[] subtitleNames = new String[subtitleTrackLabels.size()];
		subtitleTrackLabels.toArray(subtitleNames);
		// Turns the raw track index back into a dialog row. With selectedTrack 2 and
		// nonTextTrackCount 2 the checked row is 1. With selectedTrack 0 and a single video track
		// it is row 0, "Disable".
		int checked = selectedTrack - (nonTextTrackCount - 1);
		builder.setSingleChoiceItems(subtitleNames, checked, new TrackSelectListener());
		AlertDialog dialog = builder.create();
		// A service has no activity window, so the dialog needs a system alert window type to be
		// shown at all.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Returns a fullscreen popup to its base size for the video's orientation. When not in
	 * fullscreen it instead undoes the dimming done by the fullscreen button and stops the watcher
	 * thread.
	 */
	@SuppressLint("NewApi")
	public void exitFullscreen() {
		if (fullscreenMode) {
			fullscreenMode = false;
			overlayController.hide();

			// Root View background > Halfscreen
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);

			// Position the player window

			if (this.videoHeight > this.videoWidth) {
				layoutParams.x = 0;
				layoutParams.y = 0;

				layoutParams.gravity = Gravity.CENTER;

				// Scale the PopUpPlayer
				layoutParams.width = dpToPx(LauncherUtils.portraitWidth);
				// Height follows the aspect ratio: 300 px wide at aspectRatio 1.5 gives 200 px
				// high.
				layoutParams.height = (int) (layoutParams.width / aspectRatio);
				videoView.setVideoSize(layoutParams.width, layoutParams.height);

				// updateViewLayout throws IllegalArgumentException when the view is not attached,
				// for instance while minimized; that case is ignored.
				try {
					windowManager.updateViewLayout(popupView, layoutParams);
				} catch (IllegalArgumentException e) {
				}
			} else {
				layoutParams.x = 0;
				layoutParams.y = 0;

				layoutParams.gravity = Gravity.CENTER;

				// Scale the PopUpPlayer
				layoutParams.width = dpToPx(LauncherUtils.landscapeWidth);
				layoutParams.height = (int) (layoutParams.width / aspectRatio);
				videoView.setVideoSize(layoutParams.width, layoutParams.height);

				try {

					windowManager.updateViewLayout(popupView, layoutParams);
				} catch (IllegalArgumentException e) {
				}
			}

		} else {

			// Reached when the fullscreen button was pressed but fullscreen never began, so the
			// controls are restored here.
			fullscreenButton.setClickable(true);
			appIcon.setClickable(true);
			minimizeButton.setClickable(true);
			rewindButton.setClickable(true);
			forwardButton.setClickable(true);
			playButton.setClickable(true);
			shuffleButton.setClickable(true);
			muteButton.setClickable(true);
			closeButton.setClickable(true);

			fullscreenButton.setAlpha(1f);
			appIcon.setAlpha(1f);
			minimizeButton.setAlpha(1f);
			rewindButton.setAlpha(1f);
			forwardButton.setAlpha(1f);
			playButton.setAlpha(1f);
			shuffleButton.setAlpha(1f);
			muteButton.setAlpha(1f);
			closeButton.setAlpha(1f);

			// Clearing the flag ends the polling loop at its next condition check.
			if (fullscreenThread != null && fullscreenThread.isAlive()) {
				watcherActive = false;
			}

		}

	}

	public void refreshState() {
	}

	/* Toggle Player Controls */
	public void toggleControls() {
		// isShown also needs all parents visible. Both bars hide only when both are showing; if
		// only one shows, both become visible.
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
	 * The first tick comes 100 ms later and then reposts itself. onStartTrackingTouch and
	 * onDestroy remove it.
	 */
	public void startProgressUpdates() {

		progressHandler.postDelayed(progressTask, 100);
	}

	/**
	 * Drag progress is not applied live; the seek happens once in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	/**
	 * Runs for each start request. An audio-only state resumes the saved path, while any other
	 * state loads a new path per the "mode" extra and starts it. START_NOT_STICKY keeps the system
	 * from recreating the service after it is killed.
	 */
	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Clears subtitles left from the previous item before a new one loads.
		if (subtitleView != null) {
			subtitleView.setText("");
			subtitleView.setVisibility(View.GONE);
			subtitleView.setPlayer(null);
		}

		// A missing extra leaves mode null; the equals calls below then throw inside the try
		// blocks, and their catches skip the loading and start.
		mode = intent.getStringExtra("mode");

		try {
			// Controls hide 20 s after start unless a tap reschedules the task.
			this.hideHandler.postDelayed(this.hideControlsTask, 20000L);
		} catch (Exception ex) {
		}

		// Setup PopUpPlayer Functionality
		try {
			if (playerState == STATUS_AUDIO_ONLY_PLAY) {
				// The popup window was removed when minimizing with background audio, so it is
				// added back and the audio position is taken over before the audio player is
				// stopped and released.
				if (backgroundPlayingPopup) {
					try {
						windowManager.addView(popupView, layoutParams);
					} catch (WindowManager.BadTokenException e) {
					}
					seekPosition = backgroundPlayer.getCurrentPosition();
					backgroundPlayer.stop();
					backgroundPlayer.release();

					// The mute icon and state reset to unmuted, since the reloaded video has not
					// had the mute reapplied.
					if (muted) {
						muteButton.setBackgroundResource(R.drawable.volume_icon);
						muted = false;
					}

					if (fullscreenMode) {
						exitFullscreen();
					}
				}
				// resume
				this.videoView.setVideoURI(Uri.parse(currentPath));
				this.videoView.seekTo(seekPosition);
				playButton.setBackgroundResource(R.drawable.pause_1);
				videoView.start();
				startProgressUpdates();
			} else {
				// "popup" plays the gallery's selected path; other modes continue MainActivity's
				// video and take the repeat mode from the intent.
				if (mode.equals("popup")) {
					newPath = GalleryActivityNew.selectedPath;
					currentPath = newPath;
					lastPath = newPath;
					videoView.setVideoURI(Uri.parse(newPath));
				} else {
					newPath = MainActivity.videoPath;
					currentPath = newPath;
					lastPath = newPath;
					repeatMode = intent.getIntExtra("repeatCounter", 0);
					videoView.setVideoURI(Uri.parse(newPath));
				}
			}
		} catch (Exception ex) {
		}
		try {
			// The resume branch has already started playback above, so only flags are updated
			// here. playerState 3 sends the next start to the fresh-start branch.
			if (playerState == STATUS_AUDIO_ONLY_PLAY) {
				if (backgroundPending != null && backgroundPending == true) {
					backgroundPlayingPopup = settings.isBackgroundPlayingPopup();
					backgroundPending = false;
				}
				playerState = 3;
			} else {

				if (mode.equals("popup")) {
					this.videoView.start();

					this.seekBar.setProgress(0);
					this.seekBar.setMax(100);
				} else {
					// Continues at the full-screen player's position so the handover looks
					// seamless.
					this.videoView.seekTo(MainActivity.videoView.getCurrentPosition());
					this.videoView.start();
					this.seekBar.setProgress(0);
					this.seekBar.setMax(100);
				}
				startProgressUpdates();
			}
		} catch (Exception ex) {
		}

		// Timed text track info arrives through onInfo, registered from API 17 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			videoView.setOnInfoListener(this);
		}

		// Replaces any prepared listener set earlier, including the one set by the mute button.
		videoView.setOnPreparedListener(new PreparedListenerThree(this));

		updateRepeatIcon();
		return START_NOT_STICKY;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops ticks so they do not move the thumb while the user drags it.
		progressHandler.removeCallbacks(progressTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		progressHandler.removeCallbacks(progressTask);
		// The bar's 0 to 100 progress and the duration give the new position; ticks then restart.
		videoView.seekTo(timeUtils.scaleByPercent(seekBar.getProgress(), videoView.getDuration()));
		startProgressUpdates();
	}

	/**
	 * Taps on the popup show or hide the control bars.
	 */
	private class TapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);

		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {
			// Each confirmed single tap restarts the 20 s hide timer, so the controls stay up 20 s
			// after the last tap.
			hideHandler.removeCallbacks(hideControlsTask);
			hideHandler.postDelayed(hideControlsTask, 20000L);
			toggleControls();
			return true;
		}
	}

	/**
	 * Pinch resizing: width and height start at the video view's size in onScaleBegin and are
	 * multiplied by each incremental factor.
	 */
	private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

		private int height;
		private int width;

		private ScaleListener(serviceThree service) {
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The int fields truncate each product: 600 times 1.05 gives 630, and 600 times 1.004
			// gives 602.4, kept as 602.
			width *= detector.getScaleFactor();
			height *= detector.getScaleFactor();

			// Bars hide during a pinch so they do not cover the video.
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);

			if (videoHeight > videoWidth) {

				// Resizing is skipped below this orientation's base width, and once the height
				// reaches the long screen edge. The running sizes have already been scaled by then,
				// so the window follows again only after the gesture comes back inside those
				// bounds.
				if (width <= dpToPx(LauncherUtils.portraitWidth)) {
					return true;
				} else if (height >= screenHeight) {
					return true;
				} else {
					layoutParams.width = width;
					layoutParams.height = height;
					videoView.setVideoSize(layoutParams.width, layoutParams.height);
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height));
				}
			} else {
				if (width <= dpToPx(LauncherUtils.landscapeWidth)) {
					return true;
				} else if (height >= screenHeight) {
					return true;
				} else {
					layoutParams.width = width;
					layoutParams.height = height;
					videoView.setVideoSize(layoutParams.width, layoutParams.height);
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height));
				}
			}
			videoFrame.requestLayout();
			videoFrame.invalidate();

			// The window takes the new size on each scale step that passes the bounds.
			windowManager.updateViewLayout(popupView, layoutParams);
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// The frame is made transparent for the resize; bars hide and the running size is
			// seeded from the current video view.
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
	 * Opens the subtitle track dialog built from the rows onInfo collected.
	 */
	class SubtitleClickListener implements View.OnClickListener {
		SubtitleClickListener(serviceThree service) {
		}

		@Override
		public void onClick(View v) {
			showSubtitleTrackDialog();
		}

	}

	/**
	 * On a playback error, either the same item is reloaded or the list advances to the next item.
	 * Returning true marks the error handled.
	 */
	class ErrorListener implements MediaPlayer.OnErrorListener {
		ErrorListener(serviceThree service) {
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// After an error, errorState 2 makes the next Previous press lower currentIndex by one
			// before it picks the previous item.
			errorState = 2;
			// A videoHeight of exactly 1080 reloads the same item; any other height skips ahead.
			if (videoHeight == 1080) {
				try {
					videoPath = GalleryAdapter.galleryModelList.get(currentIndex).path;
					Uri uri = Uri.parse(videoPath);
					currentPath = videoPath;
					videoView.setVideoURI(uri);
					seekBar.setProgress(0);
					seekBar.setMax(100);
					videoView.start();
				} catch (Exception e) {
					return true;
				}
			} else {
				// At the last item there is nothing to skip to, so the path is cleared, the
				// service stops and the popup window is removed.
				if (currentIndex >= GalleryAdapter.galleryModelList.size() - 1) {
					currentPath = null;
					stopSelf();
					instance = null;
					windowManager.removeView(popupView);
					return true;
				}
				try {
					videoPath = GalleryAdapter.galleryModelList.get(currentIndex + 1).path;
					currentIndex = currentIndex + 1;
					Uri uri = Uri.parse(videoPath);
					currentPath = videoPath;
					videoView.setVideoURI(uri);
					seekBar.setProgress(0);
					seekBar.setMax(100);
					videoView.start();
				} catch (Exception e) {
					return true;
				}
			}
			// Ticks restart only after a successful reload; the catches above return early.
			try {
				startProgressUpdates();
			} catch (Exception e) {
			}
			return true;
		}
	}

	/**
	 * Each press moves repeatMode to its next value and shows the matching icon.
	 */
	class PlayModeClickListener implements View.OnClickListener {
		PlayModeClickListener(serviceThree service) {
		}

		@Override
		public void onClick(View v) {
			switchRepeat();
			updateRepeatIcon();
		}

	}

	/**
	 * Steps back one item and skips one flagged item; at the start of the list it wraps to the
	 * end. With currentIndex 3 and item 2 flagged it plays item 1.
	 */
	class PreviousClickListener implements View.OnClickListener {
		PreviousClickListener(serviceThree service) {
		}

		@Override
		public void onClick(View v) {
			// Bars hide and subtitles clear before the new item loads.
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			if (subtitleView != null) {
				subtitleView.setText("");
				subtitleView.setVisibility(View.GONE);
				subtitleView.setPlayer(null);
			}

			if (errorState == 2) {
				currentIndex = currentIndex - 1;
				errorState = 1;
			}

			// Flagged entries are skipped
			if (currentIndex > 0) {
				// Only the immediate neighbour's flag is checked; the item two back is played
				// without a check.
				if (!GalleryAdapter.galleryModelList.get(currentIndex - 1).getFlagged()) {
					playVideo(currentIndex - 1);
				} else {
					// At currentIndex 1 with item 0 flagged there is no unflagged item behind, so
					// playback wraps to the last item.
					if (currentIndex > 1) {
						playVideo(currentIndex - 2);
					} else {
						Toast.makeText(getApplicationContext(), "Last Video of Folder", Toast.LENGTH_LONG).show();
						playVideo(GalleryAdapter.galleryModelList.size() - 1);
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "Last Video of Folder", Toast.LENGTH_LONG).show();
				// Wrapping from index 0 goes to the last item, or the one before it if the last is
				// flagged.
				if (GalleryAdapter.galleryModelList.get(GalleryAdapter.galleryModelList.size() - 1).getFlagged()) {
					playVideo(GalleryAdapter.galleryModelList.size() - 2);
				} else {
					playVideo(GalleryAdapter.galleryModelList.size() - 1);
				}
			}
		}

	}

	/**
	 * Steps forward one item and skips one flagged item, wrapping to 0 at the end. With size 5,
	 * currentIndex 3 and item 4 flagged, index 5 does not exist, so playback goes to 0.
	 */
	class NextClickListener implements View.OnClickListener {
		NextClickListener(serviceThree service) {
		}

		@Override
		public void onClick(View v) {
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			if (subtitleView != null) {
				subtitleView.setText("");
				subtitleView.setVisibility(View.GONE);
				subtitleView.setPlayer(null);
			}
			if (currentIndex < GalleryAdapter.galleryModelList.size() - 1) {

				Log.e("GridViewAds", "flag==" + GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged() + "and " + "position==" + currentIndex + "1");
				if (!GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged()) {
					playVideo(currentIndex + 1);
				} else {
					if (currentIndex < GalleryAdapter.galleryModelList.size() - 2) {
						playVideo(currentIndex + 2);

					} else {
						Toast.makeText(getApplicationContext(), "First Video of Folder", Toast.LENGTH_LONG).show();
						playVideo(0);
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "First Video of Folder", Toast.LENGTH_LONG).show();
				playVideo(0);
			}
		}

	}

	/**
	 * Only hides; showing is left to taps. Nothing happens unless both bars are shown.
	 */
	class HideControlsRunnable implements Runnable {
		HideControlsRunnable(serviceThree service) {
		}

		@Override
		public void run() {
			if (topLayout.isShown() && bottomLayout.isShown()) {
				toggleControls();
			}
		}
	}

	/**
	 * Pauses on ringing or off-hook and resumes on idle only if the listener itself paused. A ring
	 * then an answer pauses once, the off-hook event finds nothing playing, and idle resumes.
	 */
	class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing and off-hook pause playback; returning to idle resumes it if they paused it.
			if (state == TelephonyManager.CALL_STATE_RINGING) {

				// While minimized, call events drive the background audio player, and only when
				// backgroundPending is false, meaning audio did start. Otherwise they drive the
				// popup video.
				if (playerState != STATUS_RE_OPEN_POP_UP) {
					// videoView can be null if a call arrives before createPopupView has bound it.
					if (videoView != null && videoView.isPlaying()) {
						wasPlaying = true;
						videoView.pause();
						playButton.setBackgroundResource(R.drawable.play);
					}
				} else {
					if (backgroundPending != null && backgroundPending == false) {
						if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
							wasPlaying = true;
							backgroundPlayer.pause();
						}
					}
				}
			} else if (state == TelephonyManager.CALL_STATE_IDLE && wasPlaying) {
				// Cleared first so a second idle event does not resume again.
				wasPlaying = false;
				if (playerState != STATUS_RE_OPEN_POP_UP) {
					videoView.start();
					playButton.setBackgroundResource(R.drawable.pause_1);
				} else {
					if (backgroundPending != null && backgroundPending == false) {
						if (backgroundPlayer != null) {
							backgroundPlayer.start();
						}
					}
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (playerState != STATUS_RE_OPEN_POP_UP) {
					if (videoView != null && videoView.isPlaying()) {
						wasPlaying = true;
						playButton.setBackgroundResource(R.drawable.play);
						videoView.pause();
					}
				} else {
					if (backgroundPending != null && backgroundPending == false) {
						if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
							wasPlaying = true;
							backgroundPlayer.pause();
						}
					}
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Each tick refreshes both time labels and the seek bar, then queues the next tick on
	 * progressHandler.
	 */
	class ProgressUpdater implements Runnable {
		ProgressUpdater(serviceThree service) {
		}

		@Override
		public void run() {
			// get total time
			long totalDuration = videoView.getDuration();
			// get current time
			long currentPosition = videoView.getCurrentPosition();
			// set total time
			durationText.setText(timeUtils.formatTime(totalDuration));
			// set current time
			currentTimeText.setText(timeUtils.formatTime(currentPosition));

			// The bar shows position as a percentage of the duration, matching its 0 to 100 range.
			seekBar.setProgress(timeUtils.percentage(currentPosition, totalDuration));
			// Reposts itself every 100 ms until removed from progressHandler.
			progressHandler.postDelayed(this, 100);
		}
	}

	/**
	 * Toggles playback; the button shows the play icon while paused and the pause icon while
	 * playing.
	 */
	class PlayPauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (videoView.isPlaying()) {
				playButton.setBackgroundResource(R.drawable.play);
				videoView.pause();
			} else {
				playButton.setBackgroundResource(R.drawable.pause_1);
				videoView.start();
			}
		}

	}

	class VolumeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Mute works by reloading the current URI and setting the volume in onPrepared, where
			// the MediaPlayer is handed over. pendingMuteToggle marks this prepare as caused by
			// the tap, so later prepares only reapply the existing mute state.
			pendingMuteToggle = true;

			// The current position is read before reloading so playback continues at the same
			// point after the reload.
			try {
				int position = videoView.getCurrentPosition();
				Uri uri = Uri.parse(currentPath);
				if (subtitleView != null) {
					subtitleView.setPlayer(null);
				}
				videoView.setVideoURI(uri);
				videoView.seekTo(position);
				playButton.setBackgroundResource(R.drawable.pause_1);
				videoView.start();
			} catch (Exception ex) {
			}

			// This listener stays in place for later prepares too, replacing PreparedListenerThree
			// until onStartCommand sets it again.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The subtitle view is reattached to the new player after setPlayer(null)
					// above. If the .srt file is missing, it gets a null source and is hidden.
					if (subtitleEnabled && currentPath != null) {
						if (LauncherUtils.fileExists(subtitlePathFor(currentPath))) {
							subtitleView.setVisibility(View.VISIBLE);
							subtitleView.setPlayer(mp);
							subtitleView.setSubtitles(subtitlePathFor(currentPath), "/x-subrip");
						} else {
							subtitleView.setText("");
							subtitleView.setVisibility(View.GONE);
							subtitleView.setPlayer(mp);
							subtitleView.setSubtitles(null, "/x-subrip");
						}
					}

					if (pendingMuteToggle) {
						pendingMuteToggle = false;

						// Toggle mute state
						if (muted) {
							muteButton.setBackgroundResource(R.drawable.volume_icon);
							mp.setVolume(100, 100);
							muted = false;
						} else {
							mp.setVolume(0, 0);
							muteButton.setBackgroundResource(R.drawable.mute_blue_60);

							muted = true;
						}
					} else {
						if (muted) {
							mp.setVolume(0, 0);
							muteButton.setBackgroundResource(R.drawable.mute_blue_60);
						} else {
							muteButton.setBackgroundResource(R.drawable.volume_icon);
							mp.setVolume(100, 100);
						}
					}
				}
			});

		}

	}

	/**
	 * Opens the gallery over the popup. From Android M on it first needs the overlay permission,
	 * and without it shows the permission dialog instead.
	 */
	class OpenGalleryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				galleryIntent = new Intent(getApplicationContext(), GalleryActivityNew.class);
			} else {
				if (!Settings.canDrawOverlays(getApplicationContext())) {
					showPermissionDialog(serviceThree.this, "Permission needed", getString(R.string.System_permission_dialog_message));
					return;
				} else {
					galleryIntent = new Intent(getApplicationContext(), GalleryActivityNew.class);
				}
			}
			// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
			galleryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			galleryIntent.putExtra("flag", configManager.getFlag());
			galleryIntent.putExtra("inputType", configManager.getInputType());
			galleryIntent.putExtra("fullscreenmode", "popumode");
			startActivity(galleryIntent);

		}

	}

	/**
	 * Repeat all advances, skipping one flagged item and wrapping to 0; repeat one replays; no
	 * repeat just shows the play icon.
	 */
	class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (repeatMode == 2) {
				if (currentIndex < GalleryAdapter.galleryModelList.size() - 1) {
					Log.e("GridViewAds", "flag==" + GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged() + "and " + "position==" + currentIndex + "1");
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
				// Replaying goes through playVideo, so the seek bar and ticks reset as on a new
				// item.
				playVideo(currentIndex);
			} else {
				playButton.setBackgroundResource(R.drawable.play);
			}
		}

	}

	/**
	 * Maps the chosen row to a raw track index, records the player so onInfo keeps the choice, and
	 * selects the track.
	 */
	class TrackSelectListener implements DialogInterface.OnClickListener {
		@Override
		@SuppressLint("NewApi")
		public void onClick(DialogInterface dialog, int which) {
			// This is the inverse of the dialog mapping: row 1 with nonTextTrackCount 2 gives raw
			// index 2. Row 0 is the "Disable" entry that onInfo inserts first.
			selectedTrack = nonTextTrackCount - 1 + which;
			// Later onInfo calls on this same player keep the selection and the subtitle controls.
			pickedTrackPlayer = mediaPlayer;
			// Row 0 only hides the text view; the track already selected on the player is left as
			// it is.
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
	 * Shows each timed text cue. A null cue leaves the previous text, and a cue without text
	 * clears the view.
	 */
	class TimedTextListener implements MediaPlayer.OnTimedTextListener {
		@Override
		public void onTimedText(MediaPlayer mp, TimedText text) {
			if (text == null) {
				return;
			}
			subtitleTextView.setText(text.getText() != null ? text.getText() : "");
		}
	}

	/**
	 * Background counterpart of the video completion: repeat all moves on through startPlayer,
	 * skipping one flagged item, and repeat one replays. With no repeat nothing happens and the
	 * audio stays ended.
	 */
	class BackgroundCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (repeatMode == 2) {
				if (currentIndex < GalleryAdapter.galleryModelList.size() - 1) {
					Log.e("GridViewAds", "flag==" + GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged() + "and " + "position==" + currentIndex + "1");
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

	/**
	 * Home shrinks a fullscreen popup back to its base size unless it is minimized; recent-apps
	 * presses are ignored.
	 */
	class PopupResultCallback implements ResultCallback {
		@Override
		public void onRecentAppsPressed() {
		}

		@Override
		public void onHomePressed() {
			if (playerState != STATUS_RE_OPEN_POP_UP) {
				exitFullscreen();
			}
		}
	}
}
