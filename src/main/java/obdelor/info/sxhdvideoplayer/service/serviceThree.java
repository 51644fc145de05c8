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
	private static final int STATUS_RE_OPEN_POP_UP = 500;
	// Playback state: playing audio only in background
	private static final int STATUS_AUDIO_ONLY_PLAY = 600;

	/**
	 * These statics keep state between service instances. Each stopSelf in this class clears
	 * serviceInstance alongside it.
	 */
	public static Context serviceInstance;
	static int savedIndex;
	static int repeatMode;
	static boolean savedSubtitleEnabled;
	static boolean savedSubtitleActive;
	public static String currentPath;
	public static SettingsPrefs setting;
	public static int playbackMode;
	static Boolean audioFallback = false;
	public static int savedPosition = 0;
	public static String path = "";

	ImageView popupButton;
	ImageView subtitleButton;
	TextView subtitleText;
	SubtitleView subtitleView;
	TextView mt;
	RelativeLayout upLayout;
	String streamUrl;
	PlaybackTimeUtils timeFormatter;
	VodView vodView;
	int videoHeight;
	float ratio;
	int videoWidth;
	ImageView appButton;
	Thread waitThread;
	ImageView rewindbtn;
	LinearLayout bottomLayout;
	ImageView closeButton;
	TextView ct;
	ImageView forwordbtn;
	ImageView fullscreenButton;
	MediaPlayer audioPlayer;
	PopupManager sM;
	Runnable hideControlsTask;
	public boolean muted;
	private Intent launchIntent;
	RelativeLayout videoFrame;
	ConfigManager configManager;
	GestureDetector mDetector;
	MediaPlayer mediaPlayer;
	ImageView minimizeButton;
	ScaleGestureDetector mScaleDetector;
	Notification notification;
	View pop_xml;
	ImageView playButton;
	WindowManager.LayoutParams popUplayoutParams;
	ImageView shuffleButton;
	OverlayController playerController;
	int screenHeight;
	WindowManager windowManager;
	int screenWidth;
	SeekBar seekbar;
	private int currentIndex = 0;
	int defaultRepeat = 1;
	int selectedTrack = 0;
	boolean subtitleEnabled = false;
	boolean subtitleActive = false;
	boolean resumeAfterPrepare = false;
	// True while playback stays paused because a call paused it; call end resumes only then.
	boolean pausedByCall = false;
	// The player on which the user picked a subtitle track or "Disable" in the track dialog.
	MediaPlayer trackPickedPlayer;
	PhoneStateListener phoneStateListener;
	int trackOffset = 0;
	String mode = "";
	ArrayList<String> subtitleTracks = new ArrayList<>();
	Boolean waiting = true;
	boolean fromNotification = false;
	protected boolean active = false;
	int pendingSkip = 1;
	boolean fullscreen = false;
	protected boolean activeSubs = false;
	protected int NOTIFICATION_ID = 3;
	private boolean reference = false;
	private Handler mainHandler = new Handler();
	Handler popupHandler = new Handler();
	private Runnable progressTask = new ProgressTask(this);
	private String currentUrl = "";

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service runs only when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.timeFormatter = new PlaybackTimeUtils();
		serviceInstance = this;
		setting = SettingsPrefs.getInstance(this);
		configManager = ConfigManager.getInstance(this);

		// Setting up the Window
		windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

		// After this swap, screenWidth holds the display's short edge and screenHeight its long
		// edge in either orientation, provided portrait width is smaller than height. The
		// fullscreen and pinch sizing rely on this.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenHeight = windowManager.getDefaultDisplay().getWidth();
			screenWidth = windowManager.getDefaultDisplay().getHeight();
		} else {
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
		}

		this.playerController = new OverlayController(this);

		// A non-focusable overlay lets key input reach the app behind it. FLAG_LAYOUT_NO_LIMITS
		// lets the window extend past the screen edges.
		popUplayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);

		popUplayoutParams.gravity = Gravity.CENTER;

		windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

		buildPopupView();
		showPopupWindow();

		mDetector = new GestureDetector(this, new GestureListener());

		// From API 26 a service has to run in the foreground to keep going while the app is in the
		// background, so a notification is attached right away.
		if (android.os.Build.VERSION.SDK_INT >= 26) {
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
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	@Override
	public void onDestroy() {
		if (this.sM != null) {
			this.sM.stop();
		}
		mainHandler.removeCallbacks(progressTask);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (subtitleEnabled) {
			// Once the user picked a track or "Disable" on this player, the list is still rebuilt
			// but the pick and the subtitle controls stay as the user left them.
			boolean picked = mp == trackPickedPlayer;
			boolean swag = !picked;
			mediaPlayer = mp;

			final TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
			if (!subtitleTracks.isEmpty()) {
				subtitleTracks.clear();
			}
			if (!picked) {
				selectedTrack = 0;
			}
			// Position 0 is reserved for "Disable", so real tracks start at position 1.
			subtitleTracks.add(0, "Disable");

			// Counts the audio and video tracks that precede the timed text tracks
			trackOffset = 0;

			// trackOffset ends as the total number of audio and video tracks. The dialog and the
			// track picker map rows back to raw indices with that final total, so they match the
			// rows built here when every audio and video track precedes the timed text tracks.
			for (int i = 0; i < trackInfo.length; i++) {

				if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
					trackOffset++;
				}

				trackInfo[i].getTrackType();
				trackInfo[i].getTrackType();
				if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
					// The list position is the raw track index minus (trackOffset - 1), counting
					// only the audio and video tracks met so far. With tracks [video, audio, timed
					// text], index 2 sees trackOffset 2 and lands at position 1 as "Track 1". Each
					// add stays in range only while the new position is at most the current list
					// size.
					subtitleTracks.add(i - (trackOffset - 1), "Track " + (i - (trackOffset - 1)) + " - [" + trackInfo[i].getLanguage() + "]");
					if (swag) {
						// Only the first timed text track found is selected automatically.
						mediaPlayer.selectTrack(i);
						selectedTrack = i;
						swag = false;
					}
				}
				trackInfo[i].getTrackType();
				if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
					trackOffset++;
				}
			}

			// selectedTrack stays 0 when no timed text track was found, and that hides both
			// subtitle controls.
			if (picked) {
				// Left as the track dialog set them
			} else if (selectedTrack != 0) {
				subtitleText.setVisibility(View.VISIBLE);
				subtitleButton.setVisibility(View.VISIBLE);
			} else {
				subtitleText.setVisibility(View.GONE);
				subtitleButton.setVisibility(View.GONE);
			}
		}
		return true;
	}

	private void startPlayer(int currentIndex2) {
		currentUrl = GalleryAdapter.galleryModelList.get(currentIndex2).path;
		currentIndex = currentIndex2;
		currentPath = currentUrl;
		boolean prepared = false;
		try {
			// Prepare errors are only logged; the player is then not started, so the isPlaying
			// check below routes to the fallback branch.
			audioPlayer.reset();
			audioPlayer.setDataSource(currentPath);
			audioPlayer.prepare();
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
			audioPlayer.start();
		}
		if (audioPlayer.isPlaying()) {
			// Setup the current state of audio controller
			try {
				if (muted) {
					audioPlayer.setVolume(0, 0);
				}
			} catch (Exception e) {

			}
			startForegroundNotification(33);
		} else {
			audioFallback = true;
			audioPlayer.release();
			showAudioNotification(1);
			Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();

			serviceInstance = null;
			stopSelf();
		}
	}

	private void playVideoAt(int index) {
		currentUrl = GalleryAdapter.galleryModelList.get(index).path;
		currentIndex = index;
		currentPath = currentUrl;
		this.vodView.setVideoURI(Uri.parse(currentPath));
		this.seekbar.setProgress(0);
		this.seekbar.setMax(100);
		this.vodView.start();
		scheduleProgressUpdate();
		this.playButton.setBackgroundResource(R.drawable.pause_1);
	}

	private void cycleRepeatMode() {
		// Cycles 0 -> 1 -> 2 -> 0; any other value is left unchanged.
		if (repeatMode == 0) {
			repeatMode = 1;
		} else if (repeatMode == 1) {
			repeatMode = 2;
		} else if (repeatMode == 2) {
			repeatMode = 0;
		}
		Log.e("DefaultServ", "repeatCounter==" + repeatMode);
	}

	private void showPopupWindow() {
		this.sM = new PopupManager(this);
		this.sM.setCallback(new PopupCallbacks());
		this.sM.start();
	}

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

	public int dpToPixels(int i) {
		float scale = this.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 is 4.5, which becomes 5.
		int dpAsPixels = (int) (i * scale + 0.5f);
		return dpAsPixels;
	}

	protected String subtitlePathFor(String path) {
		// Swaps the extension for .srt, so "/v/clip.mp4" gives "/v/clip.srt". A path with no dot
		// makes lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
		return path.substring(0, path.lastIndexOf(".")) + ".srt";
	}

	@SuppressLint("InflateParams")
	public void buildPopupView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		pop_xml = inflater.inflate(R.layout.pop_xml, null);

		mScaleDetector = new ScaleGestureDetector(this, new ScaleListener(this));
		vodView = (VodView) pop_xml.findViewById(R.id.videoView);
		seekbar = (SeekBar) pop_xml.findViewById(R.id.mplayer_seekbar);
		ct = (TextView) pop_xml.findViewById(R.id.mplayer_curpos);
		mt = (TextView) pop_xml.findViewById(R.id.mplayer_maxpos);
		shuffleButton = (ImageView) pop_xml.findViewById(R.id.suffle_btn);
		popupButton = (ImageView) pop_xml.findViewById(R.id.popup_btn);
		playButton = (ImageView) pop_xml.findViewById(R.id.play_btn);
		bottomLayout = (LinearLayout) pop_xml.findViewById(R.id.bottom_layout);
		upLayout = (RelativeLayout) pop_xml.findViewById(R.id.up_layout);
		forwordbtn = (ImageView) pop_xml.findViewById(R.id.forword_btn);
		rewindbtn = (ImageView) pop_xml.findViewById(R.id.backword_btn);
		videoFrame = (RelativeLayout) pop_xml.findViewById(R.id.video_frame);
		fullscreenButton = (ImageView) pop_xml.findViewById(R.id.fullscreenplayer);
		subtitleView = (SubtitleView) pop_xml.findViewById(R.id.subs_box);
		subtitleText = (TextView) pop_xml.findViewById(R.id.SubtitleTextView);
		subtitleButton = (ImageView) pop_xml.findViewById(R.id.subtitle_btn);

		seekbar.setOnSeekBarChangeListener(this);
		seekbar.setProgress(0);
		seekbar.setMax(100);

		appButton = (ImageView) pop_xml.findViewById(R.id.app);
		long finalTime = vodView.getDuration();

		ct.setText("" + timeFormatter.formatTime(vodView.getCurrentPosition()));
		mt.setText("" + timeFormatter.formatTime(finalTime));

		this.hideControlsTask = new ControlsHideTask(this);

		// In audio-only state, the index and subtitle flags come from the statics saved on
		// minimize. Otherwise they come from the gallery selection and the settings.
		if (playbackMode == STATUS_AUDIO_ONLY_PLAY) {
			this.currentIndex = savedIndex;
			this.subtitleActive = savedSubtitleActive;
			this.subtitleEnabled = savedSubtitleEnabled;
		} else {

			this.fromNotification = setting.isBackgroundPlayingPopup();
			this.subtitleActive = setting.isSubtitle();

			this.currentIndex = GalleryAdapter.selectedPosition;
			this.subtitleEnabled = setting.isInternalSubtitle();
		}

		if (subtitleActive) {
			subtitleView.setVisibility(View.VISIBLE);
		}

		fullscreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if (fullscreen) {
					// code for switching to small screen
					toggleFullscreen();
				} else {
					LauncherUtils.launchFirstScreenIfBackground(serviceInstance);
					Toast.makeText(getApplicationContext(), getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG).show();
					// While the app is brought forward, the controls are disabled and dimmed to
					// half alpha. Either the posted fullscreen step or toggleFullscreen restores
					// them.
					fullscreenButton.setClickable(false);
					appButton.setClickable(false);
					minimizeButton.setClickable(false);
					rewindbtn.setClickable(false);
					forwordbtn.setClickable(false);
					playButton.setClickable(false);
					shuffleButton.setClickable(false);
					popupButton.setClickable(false);
					closeButton.setClickable(false);

					fullscreenButton.setAlpha(.5f);
					appButton.setAlpha(.5f);
					minimizeButton.setAlpha(.5f);
					rewindbtn.setAlpha(.5f);
					forwordbtn.setAlpha(.5f);
					playButton.setAlpha(.5f);
					shuffleButton.setAlpha(.5f);
					popupButton.setAlpha(.5f);
					closeButton.setAlpha(.5f);

					waiting = true;
					// Poll until the app leaves the background, then enter fullscreen on the main thread
					waitThread = new Thread(new Runnable() {

						@Override
						public void run() {

							while (waiting) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								if (LauncherUtils.isAppInBackground(getApplicationContext())) {
									// Do Nothing
								} else {

									Handler h = new Handler(Looper.getMainLooper());
									h.post(new Runnable() {
										@Override
										public void run() {
											// Enter fullscreen (Landscape)
											fullscreen = true;
											playerController.show();

											// Root View background > Transparent
											videoFrame.setBackgroundResource(R.color.popup_background_transparent);

											// Position the player window
											popUplayoutParams.x = 0;
											popUplayoutParams.y = 0;

											// Center the Player
											popUplayoutParams.gravity = Gravity.CENTER;

											// Scale the PopUpPlayer
											popUplayoutParams.height = screenWidth;
											// Fullscreen fills the short edge first, then narrows
											// the window if its width passes the long edge. On
											// 1080 x 1920 with ratio 2.0 the width would be 2160,
											// so the window becomes 1920 x 960. With ratio 1.5 it
											// stays 1620 x 1080.
											popUplayoutParams.width = (int) (popUplayoutParams.height * ratio);
											if (popUplayoutParams.width > screenHeight) {
												popUplayoutParams.width = screenHeight;
												popUplayoutParams.height = (int) (popUplayoutParams.width / ratio);
											}

											// Button Manipulations
											fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);

											// Manipulate the Layout
											windowManager.updateViewLayout(pop_xml, popUplayoutParams);

											vodView.setVideoSize(popUplayoutParams.width, popUplayoutParams.height);

											fullscreenButton.setClickable(true);
											appButton.setClickable(true);
											minimizeButton.setClickable(true);
											rewindbtn.setClickable(true);
											forwordbtn.setClickable(true);
											playButton.setClickable(true);
											shuffleButton.setClickable(true);
											popupButton.setClickable(true);
											closeButton.setClickable(true);

											fullscreenButton.setAlpha(1f);
											appButton.setAlpha(1f);
											minimizeButton.setAlpha(1f);
											rewindbtn.setAlpha(1f);
											forwordbtn.setAlpha(1f);
											playButton.setAlpha(1f);
											shuffleButton.setAlpha(1f);
											popupButton.setAlpha(1f);
											closeButton.setAlpha(1f);
										}
									});
									waiting = false;
									break;
								}
							}
						}
					});
					waitThread.start();
				}
			}
		});

		forwordbtn.setOnClickListener(new NextClickListener(this));
		rewindbtn.setOnClickListener(new PreviousClickListener(this));
		shuffleButton.setOnClickListener(new RepeatClickListener(this));

		vodView.setOnErrorListener(new PlaybackErrorListener(this));

		subtitleButton.setOnClickListener(new SubtitleClickListener(this));

		vodView.setOnCompletionListener(new VideoCompletionListener());

		appButton.setOnClickListener(new PopupOpenClickListener());

		popupButton.setOnClickListener(new muteClickListener());
		playButton.setOnClickListener(new PlayPauseClickListener());

		minimizeButton = (ImageView) pop_xml.findViewById(R.id.minimize);
		closeButton = (ImageView) pop_xml.findViewById(R.id.cross);

		minimizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupHandler.removeCallbacks(hideControlsTask);
				try {
					if (fullscreen) {
						playerController.hide();
					}

					// Position, index and subtitle flags go into static fields so they outlive
					// this service instance, which stopSelf below may end.
					savedPosition = vodView.getCurrentPosition();
					playbackMode = STATUS_RE_OPEN_POP_UP;

					savedIndex = currentIndex;
					savedSubtitleActive = subtitleActive;
					savedSubtitleEnabled = subtitleEnabled;

					if (subtitleView != null) {
						subtitleView.setPlayer(null);
					}
					// With background audio enabled, the service stays alive and continues the
					// sound in a separate MediaPlayer from the saved position. Otherwise only a
					// notification remains and the service stops.
					if (fromNotification) {
						windowManager.removeView(pop_xml);
						startAudioOnly();
						return;
					}
					Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
					showAudioNotification(1);
					windowManager.removeView(pop_xml);
					serviceInstance = null;
					stopSelf();

				} catch (Exception e) {
				}

			}
		});

		closeButton.setOnClickListener(new ServiceThreeCloseClickListener(this));

		GalleryActivityNew.autoPlay = false;
		GalleryActivityNew.hasRecorded = false;
		GalleryActivityNew.hasImages = false;
		pop_xml.setOnTouchListener(new FloatingTouchListenerThree(serviceThree.this));

		// A failure to add the window is ignored here. onStartCommand re-adds the window only on
		// return from the notification.
		try {
			windowManager.addView(pop_xml, popUplayoutParams);
		} catch (Exception e) {
		}
	}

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

	@SuppressLint("NewApi")
	protected void setTimedTextListener(MediaPlayer mp) {
		mp.setOnTimedTextListener(new TimedTextListener());
	}

	protected Notification showAudioNotification(int id) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentTitle("Video Popup Player");
		builder.setContentText(new File(currentPath).getName());
		builder.setTicker("Notification!");
		builder.setWhen(System.currentTimeMillis());

		Intent notificationIntent = new Intent(this, StartService3.class);

		// Using NOTIFICATION_ID as the request code with FLAG_UPDATE_CURRENT refreshes the extras
		// of an existing matching PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		builder.setOngoing(true);
		builder.setAutoCancel(false);
		builder.setSmallIcon(R.drawable.notification);

		notification = builder.build();
		// The ongoing flag keeps the notification from being swiped or cleared; auto-cancel
		// removes it when tapped.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, notification);

		return notification;
	}

	protected void startAudioOnly() {
		audioPlayer = new MediaPlayer();
		boolean prepared = false;
		try {
			audioPlayer.setDataSource(currentPath);
			audioPlayer.prepare();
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
			audioPlayer.seekTo(savedPosition);
			audioPlayer.start();
		}

		// Setup Audio Playback and show notification if audio playback fails
		if (audioPlayer.isPlaying()) {

			// Setup the current state of audio controller
			try {
				if (muted) {
					audioPlayer.setVolume(0, 0);
				}
				if (!vodView.isPlaying()) {
					audioPlayer.pause();
				}
			} catch (Exception e) {

			}

			startForegroundNotification(33);

			Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
			audioPlayer.setOnCompletionListener(new AudioCompletionListener());
		} else {
			// audioFallback makes the next start in audio-only state re-read the background audio
			// setting. It also keeps the call listener away from audioPlayer.
			audioFallback = true;
			audioPlayer.release();
			showAudioNotification(1);
			Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();

			serviceInstance = null;
			stopSelf();
		}
	}

	protected Notification startForegroundNotification(int id) {
		Intent notificationIntent = new Intent(this, StartService3.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentTitle("Video Popup Player");
		builder.setContentText(new File(currentPath).getName());
		builder.setTicker("Notification!");
		builder.setWhen(System.currentTimeMillis());
		// Request code 5 keeps this PendingIntent separate from the one built in
		// showAudioNotification.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 5, notificationIntent, 0);
		builder.setContentIntent(pendingIntent);
		builder.setOngoing(true);
		builder.setAutoCancel(false);
		builder.setSmallIcon(R.drawable.notification);

		notification = builder.build();
		startForeground(id, notification);
		return notification;
	}

	@SuppressLint("InlinedApi")
	protected void showSubtitleTrackDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		builder.setTitle("Subtitle track");
		String[] subtitleNames = new String[subtitleTracks.size()];
		subtitleTracks.toArray(subtitleNames);
		// Turns the raw track index back into a dialog row. With selectedTrack 2 and trackOffset 2
		// the checked row is 1. With selectedTrack 0 and a single video track it is row 0,
		// "Disable".
		int checked = selectedTrack - (trackOffset - 1);
		builder.setSingleChoiceItems(subtitleNames, checked, new TrackSelectListener());
		AlertDialog dialog = builder.create();
		// The service has no activity window, so the dialog needs a system window type to appear
		// over other apps.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@SuppressLint("NewApi")
	public void toggleFullscreen() {
		if (fullscreen) {
			fullscreen = false;
			playerController.hide();

			// Root View background > Halfscreen
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);

			// Position the player window

			if (this.videoHeight > this.videoWidth) {
				popUplayoutParams.x = 0;
				popUplayoutParams.y = 0;

				popUplayoutParams.gravity = Gravity.CENTER;

				// Scale the PopUpPlayer
				popUplayoutParams.width = dpToPixels(LauncherUtils.largeWidth);
				// Height follows the aspect ratio: 300 px wide at ratio 1.5 gives 200 px high.
				popUplayoutParams.height = (int) (popUplayoutParams.width / ratio);
				vodView.setVideoSize(popUplayoutParams.width, popUplayoutParams.height);

				try {
					windowManager.updateViewLayout(pop_xml, popUplayoutParams);
				} catch (IllegalArgumentException e) {
				}
			} else {
				popUplayoutParams.x = 0;
				popUplayoutParams.y = 0;

				popUplayoutParams.gravity = Gravity.CENTER;

				// Scale the PopUpPlayer
				popUplayoutParams.width = dpToPixels(LauncherUtils.smallWidth);
				popUplayoutParams.height = (int) (popUplayoutParams.width / ratio);
				vodView.setVideoSize(popUplayoutParams.width, popUplayoutParams.height);

				try {

					windowManager.updateViewLayout(pop_xml, popUplayoutParams);
				} catch (IllegalArgumentException e) {
				}
			}

		} else {

			fullscreenButton.setClickable(true);
			appButton.setClickable(true);
			minimizeButton.setClickable(true);
			rewindbtn.setClickable(true);
			forwordbtn.setClickable(true);
			playButton.setClickable(true);
			shuffleButton.setClickable(true);
			popupButton.setClickable(true);
			closeButton.setClickable(true);

			fullscreenButton.setAlpha(1f);
			appButton.setAlpha(1f);
			minimizeButton.setAlpha(1f);
			rewindbtn.setAlpha(1f);
			forwordbtn.setAlpha(1f);
			playButton.setAlpha(1f);
			shuffleButton.setAlpha(1f);
			popupButton.setAlpha(1f);
			closeButton.setAlpha(1f);

			if (waitThread != null && waitThread.isAlive()) {
				waiting = false;
			}

		}

	}

	public void onPopupHidden() {
	}

	/* Toggle Player Controls */
	public void toggleControls() {
		if (upLayout.isShown() && bottomLayout.isShown()) {
			upLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			upLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			upLayout.invalidate();
			bottomLayout.invalidate();
		}
	}

	public void scheduleProgressUpdate() {

		mainHandler.postDelayed(progressTask, 100);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (subtitleView != null) {
			subtitleView.setText("");
			subtitleView.setVisibility(View.GONE);
			subtitleView.setPlayer(null);
		}

		// Without a "mode" extra, mode is null. The equals calls below then throw inside try
		// blocks that swallow the exception.
		mode = intent.getStringExtra("mode");

		try {
			// The controls hide after 20 s unless a single tap restarts the timer.
			this.popupHandler.postDelayed(this.hideControlsTask, 20000L);
		} catch (Exception ex) {
		}

		// Setup PopUpPlayer Functionality
		try {
			if (playbackMode == STATUS_AUDIO_ONLY_PLAY) {
				if (fromNotification) {
					try {
						// On return from the notification, the window is re-added and the audio
						// position is read before the audio player is stopped and released. The
						// video then continues where the sound left off.
						windowManager.addView(pop_xml, popUplayoutParams);
					} catch (WindowManager.BadTokenException e) {
					}
					savedPosition = audioPlayer.getCurrentPosition();
					audioPlayer.stop();
					audioPlayer.release();

					// The reloaded video plays at normal volume, so the mute flag and icon are
					// reset to match.
					if (muted) {
						popupButton.setBackgroundResource(R.drawable.volume_icon);
						muted = false;
					}

					if (fullscreen) {
						toggleFullscreen();
					}
				}
				// resume
				this.vodView.setVideoURI(Uri.parse(currentPath));
				this.vodView.seekTo(savedPosition);
				playButton.setBackgroundResource(R.drawable.pause_1);
				vodView.start();
				scheduleProgressUpdate();
			} else {
				if (mode.equals("popup")) {
					streamUrl = GalleryActivityNew.selectedPath;
					currentPath = streamUrl;
					path = streamUrl;
					vodView.setVideoURI(Uri.parse(streamUrl));
				} else {
					streamUrl = MainActivity.videoPath;
					currentPath = streamUrl;
					path = streamUrl;
					// A missing "repeatCounter" extra means repeat mode 0, no repeat.
					repeatMode = intent.getIntExtra("repeatCounter", 0);
					vodView.setVideoURI(Uri.parse(streamUrl));
				}
			}
		} catch (Exception ex) {
		}
		try {
			if (playbackMode == STATUS_AUDIO_ONLY_PLAY) {
				if (audioFallback != null && audioFallback == true) {
					fromNotification = setting.isBackgroundPlayingPopup();
					audioFallback = false;
				}
				// Any value other than STATUS_AUDIO_ONLY_PLAY sends the next start through the
				// normal path.
				playbackMode = 3;
			} else {

				if (mode.equals("popup")) {
					this.vodView.start();

					this.seekbar.setProgress(0);
					this.seekbar.setMax(100);
				} else {
					// The popup continues from the main player's current position.
					this.vodView.seekTo(MainActivity.videoView.getCurrentPosition());
					this.vodView.start();
					this.seekbar.setProgress(0);
					this.seekbar.setMax(100);
				}
				scheduleProgressUpdate();
			}
		} catch (Exception ex) {
		}

		if (android.os.Build.VERSION.SDK_INT >= 17) {
			vodView.setOnInfoListener(this);
		}

		vodView.setOnPreparedListener(new PreparedListenerThree(this));

		updateRepeatIcon();
		// The system does not recreate this service after killing it unless new start intents are
		// pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Progress updates stop while dragging, so the 100 ms task does not move the thumb under
		// the finger.
		mainHandler.removeCallbacks(progressTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mainHandler.removeCallbacks(progressTask);
		// The seek bar's max is 100, so its progress is a percentage of the duration.
		vodView.seekTo(timeFormatter.scaleByPercent(seekBar.getProgress(), vodView.getDuration()));
		scheduleProgressUpdate();
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);

		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {
			// A single tap restarts the 20 s hide timer and toggles the controls.
			popupHandler.removeCallbacks(hideControlsTask);
			popupHandler.postDelayed(hideControlsTask, 20000L);
			toggleControls();
			return true;
		}
	}

	private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

		private int startHeight;
		private int startWidth;

		private ScaleListener(serviceThree service) {
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Compound assignment truncates to int on each event, so 400 px times 1.05 becomes
			// 420. Each factor is relative to the previous event, so the size builds up over the
			// gesture.
			startWidth *= detector.getScaleFactor();
			startHeight *= detector.getScaleFactor();

			bottomLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.GONE);

			if (videoHeight > videoWidth) {

				// Resizing is skipped below this orientation's base width, and once the height
				// reaches the long screen edge. The start sizes have already been scaled by then,
				// so the window follows again only after the gesture comes back inside those
				// bounds.
				if (startWidth <= dpToPixels(LauncherUtils.largeWidth)) {
					return true;
				} else if (startHeight >= screenHeight) {
					return true;
				} else {
					popUplayoutParams.width = startWidth;
					popUplayoutParams.height = startHeight;
					vodView.setVideoSize(popUplayoutParams.width, popUplayoutParams.height);
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(popUplayoutParams.width, popUplayoutParams.height));
				}
			} else {
				if (startWidth <= dpToPixels(LauncherUtils.smallWidth)) {
					return true;
				} else if (startHeight >= screenHeight) {
					return true;
				} else {
					popUplayoutParams.width = startWidth;
					popUplayoutParams.height = startHeight;
					vodView.setVideoSize(popUplayoutParams.width, popUplayoutParams.height);
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(popUplayoutParams.width, popUplayoutParams.height));
				}
			}
			videoFrame.requestLayout();
			videoFrame.invalidate();

			windowManager.updateViewLayout(pop_xml, popUplayoutParams);
			// Returning true tells the detector this factor was used, so the next factor is
			// measured from this event.
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			videoFrame.setBackgroundResource(R.color.popup_background_transparent);
			bottomLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.GONE);

			// The gesture starts from the video view's current pixel size, not from the window
			// params.
			startWidth = vodView.getWidth();
			startHeight = vodView.getHeight();

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

		}
	}

	class SubtitleClickListener implements View.OnClickListener {
		SubtitleClickListener(serviceThree service) {
		}

		@Override
		public void onClick(View v) {
			showSubtitleTrackDialog();
		}

	}

	class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
		PlaybackErrorListener(serviceThree service) {
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// After an error, pendingSkip 2 makes the next Previous press lower currentIndex by one
			// before it picks the previous item.
			pendingSkip = 2;
			// A 1080-high video is reloaded from the same item. Any other height moves on to the
			// next item, and on the last item the popup closes.
			if (videoHeight == 1080) {
				try {
					currentUrl = GalleryAdapter.galleryModelList.get(currentIndex).path;
					Uri uri = Uri.parse(currentUrl);
					currentPath = currentUrl;
					vodView.setVideoURI(uri);
					seekbar.setProgress(0);
					seekbar.setMax(100);
					vodView.start();
				} catch (Exception e) {
					return true;
				}
			} else {
				if (currentIndex >= GalleryAdapter.galleryModelList.size() - 1) {
					currentPath = null;
					stopSelf();
					serviceInstance = null;
					windowManager.removeView(pop_xml);
					return true;
				}
				try {
					currentUrl = GalleryAdapter.galleryModelList.get(currentIndex + 1).path;
					currentIndex = currentIndex + 1;
					Uri uri = Uri.parse(currentUrl);
					currentPath = currentUrl;
					vodView.setVideoURI(uri);
					seekbar.setProgress(0);
					seekbar.setMax(100);
					vodView.start();
				} catch (Exception e) {
					return true;
				}
			}
			try {
				scheduleProgressUpdate();
			} catch (Exception e) {
			}
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}
	}

	class RepeatClickListener implements View.OnClickListener {
		RepeatClickListener(serviceThree service) {
		}

		@Override
		public void onClick(View v) {
			cycleRepeatMode();
			updateRepeatIcon();
		}

	}

	class PreviousClickListener implements View.OnClickListener {
		PreviousClickListener(serviceThree service) {
		}

		@Override
		public void onClick(View v) {
			bottomLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.GONE);
			if (subtitleView != null) {
				subtitleView.setText("");
				subtitleView.setVisibility(View.GONE);
				subtitleView.setPlayer(null);
			}

			if (pendingSkip == 2) {
				currentIndex = currentIndex - 1;
				pendingSkip = 1;
			}

			// Flagged entries are skipped
			if (currentIndex > 0) {
				// At most one flagged neighbour is skipped per press. From index 0, playback wraps
				// to the last item, or to the one before it when the last item is flagged.
				if (!GalleryAdapter.galleryModelList.get(currentIndex - 1).getFlagged()) {
					playVideoAt(currentIndex - 1);
				} else {
					if (currentIndex > 1) {
						playVideoAt(currentIndex - 2);
					} else {
						Toast.makeText(getApplicationContext(), "Last Video of Folder", Toast.LENGTH_LONG).show();
						playVideoAt(GalleryAdapter.galleryModelList.size() - 1);
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "Last Video of Folder", Toast.LENGTH_LONG).show();
				if (GalleryAdapter.galleryModelList.get(GalleryAdapter.galleryModelList.size() - 1).getFlagged()) {
					playVideoAt(GalleryAdapter.galleryModelList.size() - 2);
				} else {
					playVideoAt(GalleryAdapter.galleryModelList.size() - 1);
				}
			}
		}

	}

	class NextClickListener implements View.OnClickListener {
		NextClickListener(serviceThree service) {
		}

		@Override
		public void onClick(View v) {
			bottomLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.GONE);
			if (subtitleView != null) {
				subtitleView.setText("");
				subtitleView.setVisibility(View.GONE);
				subtitleView.setPlayer(null);
			}
			if (currentIndex < GalleryAdapter.galleryModelList.size() - 1) {

				Log.e("GridViewAds", "flag==" + GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged() + "and " + "position==" + currentIndex + "1");
				// The same rule applies going forward: one flagged item can be skipped, and
				// passing the end wraps to index 0.
				if (!GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged()) {
					playVideoAt(currentIndex + 1);
				} else {
					if (currentIndex < GalleryAdapter.galleryModelList.size() - 2) {
						playVideoAt(currentIndex + 2);

					} else {
						Toast.makeText(getApplicationContext(), "First Video of Folder", Toast.LENGTH_LONG).show();
						playVideoAt(0);
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "First Video of Folder", Toast.LENGTH_LONG).show();
				playVideoAt(0);
			}
		}

	}

	class ControlsHideTask implements Runnable {
		ControlsHideTask(serviceThree service) {
		}

		@Override
		public void run() {
			// Hides the controls only when both bars are shown, so it never reveals hidden
			// controls.
			if (upLayout.isShown() && bottomLayout.isShown()) {
				toggleControls();
			}
		}
	}

	class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing and off-hook pause playback; returning to idle resumes it if they paused it.
			if (state == TelephonyManager.CALL_STATE_RINGING) {

				// While minimized, call events drive the background audio player, and only when
				// audioFallback is false, meaning audio did start. Otherwise they drive the popup
				// video.
				if (playbackMode != STATUS_RE_OPEN_POP_UP) {
					if (vodView != null && vodView.isPlaying()) {
						pausedByCall = true;
						vodView.pause();
						playButton.setBackgroundResource(R.drawable.play);
					}
				} else {
					if (audioFallback != null && audioFallback == false) {
						if (audioPlayer != null && audioPlayer.isPlaying()) {
							pausedByCall = true;
							audioPlayer.pause();
						}
					}
				}
			} else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
				pausedByCall = false;
				if (playbackMode != STATUS_RE_OPEN_POP_UP) {
					vodView.start();
					playButton.setBackgroundResource(R.drawable.pause_1);
				} else {
					if (audioFallback != null && audioFallback == false) {
						if (audioPlayer != null) {
							audioPlayer.start();
						}
					}
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (playbackMode != STATUS_RE_OPEN_POP_UP) {
					if (vodView != null && vodView.isPlaying()) {
						pausedByCall = true;
						playButton.setBackgroundResource(R.drawable.play);
						vodView.pause();
					}
				} else {
					if (audioFallback != null && audioFallback == false) {
						if (audioPlayer != null && audioPlayer.isPlaying()) {
							pausedByCall = true;
							audioPlayer.pause();
						}
					}
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	class ProgressTask implements Runnable {
		ProgressTask(serviceThree service) {
		}

		@Override
		public void run() {
			// get total time
			long finalTime = vodView.getDuration();
			// get current time
			long startTime = vodView.getCurrentPosition();
			// set maximus time
			mt.setText("" + timeFormatter.formatTime(finalTime));
			// set current time
			ct.setText("" + timeFormatter.formatTime(startTime));

			seekbar.setProgress(timeFormatter.percentage(startTime, finalTime));
			// Reposts itself every 100 ms until removed from mainHandler.
			mainHandler.postDelayed(this, 100);
		}
	}

	class PlayPauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (vodView.isPlaying()) {
				playButton.setBackgroundResource(R.drawable.play);
				vodView.pause();
			} else {
				playButton.setBackgroundResource(R.drawable.pause_1);
				vodView.start();
			}
		}

	}

	class muteClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Mute works by reloading the current URI and setting the volume in onPrepared, where
			// the MediaPlayer is handed over. resumeAfterPrepare marks this prepare as caused by
			// the tap, so later prepares only reapply the existing mute state.
			resumeAfterPrepare = true;

			try {
				int position = vodView.getCurrentPosition();
				Uri uri = Uri.parse(currentPath);
				if (subtitleView != null) {
					subtitleView.setPlayer(null);
				}
				vodView.setVideoURI(uri);
				vodView.seekTo(position);
				playButton.setBackgroundResource(R.drawable.pause_1);
				vodView.start();
			} catch (Exception ex) {
			}

			// This listener replaces the one set in onStartCommand.
			vodView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (subtitleActive && currentPath != null) {
						// The subtitle file is looked up next to the video, with the same name and
						// an .srt extension.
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

					if (resumeAfterPrepare) {
						resumeAfterPrepare = false;

						// Toggle mute state
						if (muted) {
							popupButton.setBackgroundResource(R.drawable.volume_icon);
							mp.setVolume(100, 100);
							muted = false;
						} else {
							mp.setVolume(0, 0);
							popupButton.setBackgroundResource(R.drawable.mute_blue_60);

							muted = true;
						}
					} else {
						if (muted) {
							mp.setVolume(0, 0);
							popupButton.setBackgroundResource(R.drawable.mute_blue_60);
						} else {
							popupButton.setBackgroundResource(R.drawable.volume_icon);
							mp.setVolume(100, 100);
						}
					}
				}
			});

		}

	}

	class PopupOpenClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (Build.VERSION.SDK_INT < 23) {
				launchIntent = new Intent(getApplicationContext(), GalleryActivityNew.class);
			} else {
				// From API 23, drawing over other apps needs a runtime grant. Below 23 it is
				// granted at install, so the gallery opens directly.
				if (!Settings.canDrawOverlays(getApplicationContext())) {
					showPermissionDialog(serviceThree.this, "Permission needed", getString(R.string.System_permission_dialog_message));
					return;
				} else {
					launchIntent = new Intent(getApplicationContext(), GalleryActivityNew.class);
				}
			}
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.putExtra("flag", configManager.getFlag());
			launchIntent.putExtra("inputType", configManager.getInputType());
			launchIntent.putExtra("fullscreenmode", "popumode");
			startActivity(launchIntent);

		}

	}

	class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Mode 2 advances with the same flagged-skip and wrap rules as Next, mode 1 replays
			// the current item, and mode 0 stops and shows the play icon.
			if (repeatMode == 2) {
				if (currentIndex < GalleryAdapter.galleryModelList.size() - 1) {
					Log.e("GridViewAds", "flag==" + GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged() + "and " + "position==" + currentIndex + "1");
					if (!GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged()) {
						playVideoAt(currentIndex + 1);
					} else {
						if (currentIndex < GalleryAdapter.galleryModelList.size() - 2) {
							playVideoAt(currentIndex + 2);
						} else {
							playVideoAt(0);
						}
					}
				} else {
					playVideoAt(0);
				}
			} else if (repeatMode == 1) {
				playVideoAt(currentIndex);
			} else {
				playButton.setBackgroundResource(R.drawable.play);
			}
		}

	}

	class TrackSelectListener implements DialogInterface.OnClickListener {
		@Override
		@SuppressLint("NewApi")
		public void onClick(DialogInterface dialog, int which) {
			// This is the inverse of the dialog mapping: row 1 with trackOffset 2 gives raw index
			// 2. Row 0 is the "Disable" entry that onInfo inserts first.
			selectedTrack = trackOffset - 1 + which;
			trackPickedPlayer = mediaPlayer;
			if (which == 0) {
				subtitleText.setVisibility(View.GONE);
			} else {
				subtitleText.setVisibility(View.VISIBLE);
				mediaPlayer.selectTrack(trackOffset - 1 + which);
			}
			dialog.dismiss();
		}
	}

	class TimedTextListener implements MediaPlayer.OnTimedTextListener {
		@Override
		public void onTimedText(MediaPlayer mp, TimedText text) {
			// A null TimedText leaves the last shown line in place.
			if (text == null) {
				return;
			}
			subtitleText.setText(text.getText() != null ? text.getText() : "");
		}
	}

	class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
		final serviceThree b = serviceThree.this;

		@Override
		public void onCompletion(MediaPlayer p) {
			// These are the same repeat rules applied to the background audio player; in mode 0
			// the audio stays stopped.
			if (repeatMode == 2) {
				if (b.currentIndex < GalleryAdapter.galleryModelList.size() - 1) {
					Log.e("GridViewAds", "flag==" + GalleryAdapter.galleryModelList.get(b.currentIndex + 1).getFlagged() + "and " + "position==" + b.currentIndex + "1");
					if (!GalleryAdapter.galleryModelList.get(b.currentIndex + 1).getFlagged()) {
						b.startPlayer(b.currentIndex + 1);
					} else {
						if (b.currentIndex < GalleryAdapter.galleryModelList.size() - 2) {
							b.startPlayer(b.currentIndex + 2);
						} else {
							b.startPlayer(0);
						}
					}
				} else {
					b.startPlayer(0);
				}
			} else if (repeatMode == 1) {
				b.startPlayer(b.currentIndex);
			}
		}

	}

	class PopupCallbacks implements ResultCallback {
		@Override
		public void onLoaded() {
		}

		@Override
		public void onError2() {
			if (playbackMode != STATUS_RE_OPEN_POP_UP) {
				toggleFullscreen();
			}
		}
	}
}
