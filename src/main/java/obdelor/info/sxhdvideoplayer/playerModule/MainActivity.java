/*
 * Plays one video from the gallery, or one handed back from the background audio service, in a
 * full-screen VodView with its own controls. onCreate binds the views, listeners, call-state
 * listener and native ad request; onStart then chooses the source, starts playback and starts the
 * 100 ms progress loop. onPause records the position, may hand playback to PlayAudioService, and
 * pauses. Edge drags change volume or brightness, and subtitles come from a sibling .srt file or
 * from embedded timed-text tracks. Much of the state is shared through statics here, in
 * GalleryActivityNew, GalleryAdapter and PlayAudioService, so the order of the lifecycle callbacks
 * matters.
 */
package obdelor.info.sxhdvideoplayer.playerModule;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

import obdelor.info.sxhdvideoplayer.AdConfig;
import obdelor.info.sxhdvideoplayer.GestureController;
import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;
import obdelor.info.sxhdvideoplayer.R;
import obdelor.info.sxhdvideoplayer.adapter.GalleryAdapter;
import obdelor.info.sxhdvideoplayer.popupVideoModule.SubtitleView;
import obdelor.info.sxhdvideoplayer.service.PlaybackTimeUtils;
import obdelor.info.sxhdvideoplayer.setting.SettingsPrefs;

@SuppressLint("WrongConstant")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends Activity
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener,
		GestureController.GestureCallback {

	/**
	 * Set in PreparedListener.onPrepared from the prepared player's video size; they are static,
	 * so they keep the size of the last video prepared by any instance.
	 */
	public static int videoWidth,videoHeight;

	int videoViewHeight;
	int videoViewWidth;

	TextView subtitleTextView;


	public static VodView videoView;
	SeekBar progressBar;

	SubtitleView subtitleView;
	TextView subtitleText;

	/**
	 * Audio plus video tracks counted by onInfo. onInfo and the track dialog turn a track index
	 * into a dialog row with index - (nonTextTrackCount - 1) and turn a row back with the reverse.
	 */
	int nonTextTrackCount = 0;

	public static SettingsPrefs settings;

	ArrayList<String> subtitleTrackLabels = new ArrayList<String>();


	/**
	 * Player track index of the chosen timed-text track, or 0 when none is chosen; onInfo uses it
	 * to decide whether the subtitle views are shown.
	 */
	int selectedTrack = 0;
	/** The player for which the user picked a row in the track dialog. */
	MediaPlayer trackPickedFor;

	private PlaybackTimeUtils timeFormatter;
	private TextView titleText;

	Runnable hideControlsTask;

	boolean internalSubtitlesEnabled = false;
	GestureDetector scrollDetector;
	MediaPlayer mediaPlayer;

	TextView currentTimeText;

	LinearLayout actionBar;


	TextView durationText;
	public static String videoPath;
	public static String currentUrl;

	/**
	 * Grows by 10000 at each seek-bar touch start.
	 */
	int trackingOffsetMs = 10000;

	GestureDetector gestureDetector;


	ScaleGestureDetector scaleDetector;
	GestureController gestureController;


	private ImageView closeButton;

	public static boolean playerActive;

	private ImageView overlayBackground;
	private ImageView overlayPercent;

	LinearLayout playerLayout;
	int activeMode = 1;
	RelativeLayout rootLayout;

	RelativeLayout firstTimeLayout;
	boolean startVisible = true;
	boolean landscapeLocked = false;


	private View overlayView;

	FrameLayout frameLayout;
	boolean pendingLoad = false;


	ImageView playButton;



	ImageView muteButton;
	int initialRewindMs = 5000;

	AudioManager audioManager;
	ImageView forwardButton;
	ImageView rewindButton;
	ImageView subtitleButton;
	int initialForwardMs = 5000;
	private int maxVolume;
	ImageView repeatButton;

	/**
	 * Position saved in onPause while a call has paused playback (pausedByCall == 1); onResume
	 * seeks back to it.
	 */
	int pausedPosition;
	int seekTarget;
	/**
	 * 0 means no call has paused playback, 1 means CallStateListener paused it, and 2 means
	 * onResume has already resumed it. That last value keeps the idle callback from starting
	 * playback a second time.
	 */
	int pausedByCall = 0;
	PhoneStateListener callStateListener;
	boolean scaleEnabled = false;
	int lastSeekAction;

	int zoomLevel = 1;

	private Handler idleHandler = new Handler();

	private MainActivity host;

	/**
	 * Static, so the repeat choice carries over to later instances of this screen; it cycles 0 ->
	 * 1 -> 2 -> 0, and updateRepeatIcon and RepeatTouchListener pick the icon from it.
	 */
	static int repeatMode;
	int seekState;
	boolean skipOnError = false;

	private SeekBar volumeSeekBar;

	private ViewGroup.LayoutParams videoLayoutParams;
	/**
	 * -1 means no brightness drag is in progress; the first adjustBrightness call of a drag
	 * replaces it with the window's brightness, and resetOverlay sets it back.
	 */
	private float initialBrightness = -1.0f;
	int displayWidth;
	int screenWidth;
	int screenHeight;
	/**
	 * Runs progressTask, which reposts itself every 100 ms until onDestroy removes it.
	 */
	private Handler progressHandler = new Handler();
	/**
	 * Runs hideControlsTask 5 s after onStart or after a single tap.
	 */
	private Handler hideHandler = new Handler();

	/**
	 * -1 means no volume drag is in progress; adjustVolume reads the stream volume once per drag
	 * into it.
	 */
	private int initialVolume = -1;



	public int playbackState = 0;
	public boolean subtitlesEnabled = false;

	/**
	 * Playback position taken in onPause or restored from the saved state; onStart seeks to it on
	 * every start after the first.
	 */
	private int restoredPosition = 0;
	int stretchState = 0;

	int lockState = 0;

	int currentIndex = 0;



	/**
	 * Last level put on volumeSeekBar by a brightness drag; 0 means none yet, so the first call
	 * uses its own level.
	 */
	int lastBrightnessLevel = 0;
	int lastVolumeLevel = 0;
	int muteState = 0;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	OverlayController overlayController;

	private boolean pendingFlag = false;
    ImageView adCloseButton;
    /**
     * Request code that onActivityResult matches before it checks the overlay permission.
     */
    private int overlayRequestCode = 101;
    long lastTime;

    /**
     * Step in milliseconds for the rewind and forward buttons.
     */
    private int rewindStepMs = 5000;
    private int forwardStepMs = 5000;

    /**
     * Changes the brightness of this window only, not the system setting. The first call of a drag
     * takes the window's brightness as its base and shows the overlay; each call then sets base +
     * deltaRatio, limited to 0.01..1. For example, a base of 0.5 and a deltaRatio of 0.3 give 0.8.
     */
    @SuppressLint("WrongViewCast")
	private void adjustBrightness(float deltaRatio) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) overlayView.getLayoutParams();
		layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		if (initialBrightness < 0.0f) {
			initialBrightness = getWindow().getAttributes().screenBrightness;
			// The window brightness is negative while it follows the system setting, so 0.5 is
			// used as the base instead.
			if (initialBrightness <= 0.0f) {
				initialBrightness = 0.5f;
			}
			if (initialBrightness < 0.01f) {
				initialBrightness = 0.01f;
			}
			overlayBackground.setImageResource(R.drawable.video_brightness_bg);
			overlayView.setVisibility(View.VISIBLE);
		}
		WindowManager.LayoutParams windowAttrs = getWindow().getAttributes();
		windowAttrs.screenBrightness = initialBrightness + deltaRatio;
		if (windowAttrs.screenBrightness > 1.0f) {
			windowAttrs.screenBrightness = 1.0f;
		} else if (windowAttrs.screenBrightness < 0.01f) {
			windowAttrs.screenBrightness = 0.01f;
		}
		// The seek-bar level maps the drag onto 0..20: a deltaRatio of 0.3 gives 13, and -0.5
		// gives 5.
		int level = (int) (deltaRatio * 10) + 10;

		if (lastBrightnessLevel == 0) {
			lastBrightnessLevel = level;
		}
		volumeSeekBar.setProgress(lastBrightnessLevel);


		volumeSeekBar.setProgress(level);
		lastBrightnessLevel = level;
		Log.println(Log.ASSERT, "vol", "" + level);
		// The new brightness takes effect only once the changed attributes are set back on the
		// window.
		getWindow().setAttributes(windowAttrs);
		ViewGroup.LayoutParams overlayLayoutParams = overlayPercent.getLayoutParams();
		// The filled bar scales with brightness; at 0.8 and a full bar 200 px wide, the bar
		// becomes 160 px.
		overlayLayoutParams.width = (int) (windowAttrs.screenBrightness * findViewById(R.id.operation_full).getLayoutParams().width);
		overlayPercent.setLayoutParams(overlayLayoutParams);
	}

	/**
	 * The touch listeners bound here return false, so the click listeners set on the same buttons
	 * in onCreate still receive the click.
	 */
	private void bindForwardTouch(View targetView) {
		targetView.setOnTouchListener(new ForwardTouchListener());
	}

	private void bindRewindTouch(View targetView) {
		targetView.setOnTouchListener(new RewindTouchListener());
	}

	private void bindFullscreenTouch(View targetView) {
		targetView.setOnTouchListener(new FullscreenTouchListener());
	}

	// Lets other classes of this package start the gallery item at the given position.
	static void playVideoAt(MainActivity activity, int index) {
		activity.playVideo(index);
	}

	/**
	 * Values outside 0..2 are left as they are; updateRepeatIcon must be called afterwards to show
	 * the change.
	 */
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

	/**
	 * Restores both sentinels so the next volume or brightness drag reads a fresh base, and hides
	 * the overlay.
	 */
	final void resetOverlay() {
		initialVolume = -1;
		initialBrightness = -1.0F;
		this.overlayView.setVisibility(View.GONE);
	}

    UnifiedNativeAd nativeAd;

    /**
     * Makes one native ad request with the unit id from AdConfig, with default video options.
     * NativeAdLoadedListener receives the loaded ad and NativeAdFailureListener receives failures.
     */
    private void loadAds()
    {

        AdLoader.Builder builder = new AdLoader.Builder(this, AdConfig.adUnitId);
        builder.forUnifiedNativeAd(new NativeAdLoadedListener(this));
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        builder.withNativeAdOptions(adOptionsBuilder.build());
        builder.withAdListener(new NativeAdFailureListener(this));
        builder.build().loadAd(new AdRequest.Builder().build());


    }

    /**
     * Binds the asset views by their layout ids and then fills them from the ad. A missing body or
     * call-to-action becomes INVISIBLE and keeps its space; a missing icon becomes GONE and gives
     * up its space.
     */
    final void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));


        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));



        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());


        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }



        // The ad is registered with its view only after every asset view has been assigned and
        // filled.
        adView.setNativeAd(nativeAd);



        VideoController videoController = nativeAd.getVideoController();


        // Lifecycle callbacks are attached only when the ad carries video.
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new AdLifecycleCallback(this));
        }
    }

    /**
     * Releases the loaded native ad, if any, stops the progress updates and the call listening
     * before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // progressTask reposts itself, so it keeps running against this activity until its
        // callbacks are removed.
        progressHandler.removeCallbacks(progressTask);
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && callStateListener != null) {
            // LISTEN_NONE unregisters the listener that onCreate registered.
            telephony.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    /**
     * Looks up the views, registers the touch, click, player and phone-state listeners, and sets
     * the first source from the gallery selection. Playback itself is started by onStart, which
     * runs after this method.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint({ "NewApi", "WrongViewCast" })
	@SuppressWarnings("deprecation")

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_activity);

        gestureController = new GestureController(this, this);

        frameLayout = findViewById(R.id.fl_adplaceholder);


        preferences = this.getApplicationContext().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);

        preferencesEditor = preferences.edit();



		adCloseButton = findViewById(R.id.adclose);


		volumeSeekBar=findViewById(R.id.seekvol);


		// A stored value of 1 under this key hides the first-time layout; any other value,
		// including a missing key, leaves it visible.
		int checkit=preferences.getInt("checkit",0);
		Log.println(Log.ASSERT,"prafe",""+checkit);


		firstTimeLayout=findViewById(R.id.firsttime);

		if(checkit==1)
		{
			firstTimeLayout.setVisibility(View.GONE);
		}

		firstTimeLayout.setOnClickListener(new DismissFirstTimeClickListener(this));

		loadAds();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow();
		}


		titleText = (TextView) this.findViewById(R.id.txt1);


		overlayController = new OverlayController(this);
		settings = SettingsPrefs.getInstance(this);

		// Layout params of the root view; ScaleGestureListener writes new width and height into
		// this object during a pinch.
		videoLayoutParams = this.findViewById(R.id.root_view).getLayoutParams();
		playerLayout = (LinearLayout) this.findViewById(R.id.player);



		rootLayout = (RelativeLayout) this.findViewById(R.id.root_view);

		videoView = (VodView) this.findViewById(R.id.vodView1);


		muteButton = (ImageView) findViewById(R.id.mute);


		actionBar = (LinearLayout) findViewById(R.id.actiobar);

		playButton = (ImageView) this.findViewById(R.id.play_btn);


		closeButton = (ImageView) findViewById(R.id.btn);

		closeButton.setOnClickListener(new CloseClickListener(this));

		progressBar = (SeekBar) this.findViewById(R.id.mplayer_seekbar);
		fullscreenButton = (ImageView) this.findViewById(R.id.fullscreenbtn);

		forwardButton = (ImageView) this.findViewById(R.id.forword_btn);
		rewindButton = (ImageView) this.findViewById(R.id.backword_btn);
		currentTimeText = (TextView) this.findViewById(R.id.mplayer_curpos);
		durationText = (TextView) this.findViewById(R.id.mplayer_maxpos);
		timeFormatter = new PlaybackTimeUtils();
		progressBar.setOnSeekBarChangeListener(this);
		playerLayout = (LinearLayout) findViewById(R.id.player);
		ImageView settingsBtn=(ImageView) findViewById(R.id.setting);




		overlayView = findViewById(R.id.operation_volume_brightness);


		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		overlayBackground = (ImageView) findViewById(R.id.operation_bg);

		overlayPercent = (ImageView) findViewById(R.id.operation_percent);
		scrollDetector = new GestureDetector(this, new ScrollGestureListener(this));

		repeatButton = (ImageView) findViewById(R.id.suffle_btn);




		subtitleView = (SubtitleView) this.findViewById(R.id.subs_box);
		subtitleButton = (ImageView) findViewById(R.id.subtitle_btn);
		subtitleTextView = (TextView) this.findViewById(R.id.SubtitleTextView);

		subtitleText = (TextView) this.findViewById(R.id.subtitle_text);


		// These bind the pressed-state visuals only; the seeking is done by the click listeners
		// set further down.
		bindForwardTouch(forwardButton);
		bindRewindTouch(rewindButton);
		bindFullscreenTouch(fullscreenButton);
        buttonEffectRepeat(repeatButton);
		long position = videoView.getCurrentPosition();
		durationText.setText(timeFormatter.formatTime(videoView.getDuration()));
		currentTimeText.setText(timeFormatter.formatTime(position));
		hideControlsTask = new HideControlsTask(this);


		// Screen size is read once here; onConfigurationChanged does not refresh it, so later
		// rotations keep these values.
		Display display = getWindowManager().getDefaultDisplay();
		int screenW = display.getWidth();
		int screenH = display.getHeight();
		displayWidth = screenW;
		screenWidth = screenW;
		screenHeight = screenH;
		videoViewWidth = videoView.getWidth();
		videoViewHeight = videoView.getHeight();
		subtitlesEnabled = settings.isSubtitle();
		internalSubtitlesEnabled = settings.isInternalSubtitle();



		// Only the external .srt view is shown here; the embedded-track views are shown or hidden
		// by onInfo once track info arrives.
		if (subtitlesEnabled) {
			subtitleView.setVisibility(View.VISIBLE);
		} else if (internalSubtitlesEnabled) {

		}

		// Any exception while registering for call state is ignored, so the player still opens
		// without call handling.
		try {
			callStateListener = new CallStateListener(this);
			TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	        if (telephony != null) {
	        	telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	        }
		} catch (Exception ignored) {

		}
		subtitleButton.setOnClickListener(new SubtitleClickListener(this));

		forwardButton.setOnClickListener(new ForwardClickListener(this));





		rewindButton.setOnClickListener(new RewindClickListener(this));
		playButton.setOnClickListener(new PlayPauseClickListener(this));
        lockButton=(ImageView) findViewById(R.id.lock );
        lockButton.setOnClickListener(new LockClickListener(this));

        ratioButton=(ImageView) findViewById(R.id.ratio);
        ratioButton.setOnClickListener(new ScaleClickListener(this));

        fullscreenButton.setOnClickListener(new OrientationClickListener(this));

		try {
			// Reads the gallery's static selection. A null path throws at contains() and lands in
			// the empty catch, leaving no source set here.
			videoPath = GalleryActivityNew.selectedPath;


			currentIndex = GalleryAdapter.selectedPosition;
			if(videoPath.contains(".mpeg")){
				Toast.makeText(getApplicationContext(), "Unsupported Video Format. Pl. Select another Video",
						Toast.LENGTH_LONG).show();
				// finish() only schedules the close, so the lines below still set the URI on this
				// screen.
				this.finish();
			}
				Uri uri = Uri.parse(videoPath);
				videoView.setVideoURI(uri);
				progressBar.setProgress(0);
				// This early duration is replaced, because the progress task sets the maximum
				// again on every tick.
				progressBar.setMax(videoView.getDuration());


		} catch (Exception ignored) {
		}



		// VideoView's info listener requires API 17, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

			videoView.setOnInfoListener(this);
		}



		videoView.setOnPreparedListener(new PreparedListener());

        repeatButton.setOnClickListener(new RepeatClickListener());

		videoView.setOnErrorListener(new VideoErrorListener(this));

		videoView.setOnCompletionListener(new PlaybackCompletionListener(this));
		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureListener());
		gestureDetector = new GestureDetector(this, new TapGestureListener());




		rootLayout.setOnTouchListener(new PlayerTouchListener(this));


		// Registered after PreparedListener, with the progress-tracking listener.
		videoView.setOnPreparedListener(new ProgressPreparedListener(this));


		muteButton.setOnClickListener(new VolumeToggleListener(this));

	}



	/**
	 * On prepare, wires the chosen subtitle source to the player and records the video size in the
	 * static fields.
	 */
	public class PreparedListener implements MediaPlayer.OnPreparedListener {


		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {



			if (internalSubtitlesEnabled) {
				// The timed-text listener requires API 16; on older versions embedded subtitles
				// get no text callback.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mediaPlayer.setOnTimedTextListener(new TimedTextListener(this));
				}



			}
			if (subtitlesEnabled && videoPath!=null ) {

				subtitleView.setPlayer(mediaPlayer);
				// The external subtitle file is looked for next to the video, with the same base
				// name and a .srt extension.
				subtitleView.setSubtitles(subtitlePathFor(videoPath), "/x-subrip");

			}







			videoWidth = mediaPlayer.getVideoWidth();




			videoHeight = mediaPlayer.getVideoHeight();





		}

		/**
		 * Writes each embedded subtitle cue into subtitleTextView. A null cue is skipped and
		 * leaves the last line showing; a cue with null text clears the view.
		 */
		public class TimedTextListener implements MediaPlayer.OnTimedTextListener {
			MediaPlayer.OnPreparedListener preparedListener;

			public TimedTextListener(MediaPlayer.OnPreparedListener preparedListener) {
				this.preparedListener = preparedListener;
			}

			@Override
			public void onTimedText(MediaPlayer mediaPlayer, TimedText timedText) {
				if (timedText == null) {
					return;
				}
				if (timedText.getText() != null) {
					subtitleTextView.setText(timedText.getText());
				} else {
					subtitleTextView.setText("");
				}
			}
		}
	}



	/**
	 * Replaces everything from the last dot with .srt, so "/sdcard/a/movie.mp4" becomes
	 * "/sdcard/a/movie.srt". A path with no dot gives lastIndexOf -1, and substring then throws
	 * StringIndexOutOfBoundsException.
	 */
	protected String subtitlePathFor(String videoFile) {
		return videoFile.substring(0, videoFile.lastIndexOf(".")) + ".srt";
	}

	/**
	 * Lists "Disable" followed by the labels built by onInfo. The checked row is selectedTrack -
	 * (nonTextTrackCount - 1): track 2 with two non-text tracks checks row 1. With selectedTrack 0
	 * and two non-text tracks the row is -1, so no row is checked.
	 */
	@SuppressLint("InlinedApi")
	protected void showSubtitleTrackDialog() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		alertBuilder.setTitle("Subtitle track");
		String[] entries = new String[subtitleTrackLabels.size()];
		subtitleTrackLabels.toArray(entries);
		alertBuilder.setSingleChoiceItems(entries, selectedTrack - (nonTextTrackCount - 1), new TrackSelectListener());
		AlertDialog dialog = alertBuilder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Rebuilds the subtitle track list on every info event and auto-selects the first timed-text
	 * track unless the user has picked one for this player. Returns true whether or not subtitle
	 * tracks are enabled.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {


		if (internalSubtitlesEnabled) {
			// Kept so TrackSelectListener can call selectTrack on the same player the dialog rows
			// were built from.
			this.mediaPlayer = mediaPlayer;

			MediaPlayer.TrackInfo trackInfo[] = mediaPlayer.getTrackInfo();

			if (!subtitleTrackLabels.isEmpty()) {
				subtitleTrackLabels.clear();
			}

			// Once the user has picked a row for this player, its choice stands.
			if (trackPickedFor != mediaPlayer) selectedTrack = 0;

			subtitleTrackLabels.add(0, "Disable");

			nonTextTrackCount = 0;
			boolean autoSelectSubtitle = trackPickedFor != mediaPlayer;

			// For tracks [video, audio, text], the video and audio tracks raise the count to 2.
			// The text track at index 2 then goes to row 2 - 1 = 1 as "Track 1", right after
			// "Disable" at row 0.
			for (int i = 0; i < trackInfo.length; i++) {


				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
					nonTextTrackCount++;
				}
				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
				}



				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
					subtitleTrackLabels.add((i - (nonTextTrackCount - 1)), "Track " + (i - (nonTextTrackCount - 1))
							+ " - [" + trackInfo[i].getLanguage() + "]");
					// Only the first timed-text track is auto-selected, and only when the user has
					// not picked a row for this player.
					if (autoSelectSubtitle) {
						mediaPlayer.selectTrack(i);
						selectedTrack = i;
						autoSelectSubtitle = false;
					}
				}
				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
					nonTextTrackCount++;
				}
			}

			// The subtitle text, its button and its label are shown together only when a track is
			// selected, and are hidden together otherwise.
			if (selectedTrack != 0) {
				subtitleTextView.setVisibility(View.VISIBLE);
				subtitleButton.setVisibility(View.VISIBLE);
				subtitleText.setVisibility(View.VISIBLE);

			} else {

				subtitleTextView.setVisibility(View.GONE);
				subtitleButton.setVisibility(View.GONE);
				subtitleText.setVisibility(View.GONE);
			}
		}
		// Returns true in both branches.
		return true;
	}

	/**
	 * videoView reports completion to the PlaybackCompletionListener set in onCreate, not to this
	 * method.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

	}
	@Override
	@SuppressLint("NewApi") public void onConfigurationChanged(Configuration newConf) {
		super.onConfigurationChanged(newConf);
		int newOrientation = newConf.orientation;
		if (newOrientation == Configuration.ORIENTATION_LANDSCAPE || newOrientation == Configuration.ORIENTATION_PORTRAIT) {
			try {
				actionBar.invalidate();
			} catch (Exception ignored) { }
		}
	}




	// 3 skips ten seconds forward, 4 skips ten seconds back.
	@Override
	public void onSeekRequested(int seekAction) {
		switch (seekAction) {
			case 3:

				this.seekTarget = videoView.getCurrentPosition();
				// The target is not clamped, so within ten seconds of the start it is negative,
				// and near the end it is past the duration.
				this.seekTarget = videoView.getCurrentPosition() + 10000;
				videoView.seekTo(this.seekTarget);
				videoView.start();

				break;
			case 4:
				this.seekTarget = videoView.getCurrentPosition();
				this.seekTarget = videoView.getCurrentPosition() - 10000;


				videoView.seekTo(this.seekTarget);
				videoView.start();


				break;
		}
	}

	/**
	 * With enable, the screen keeps its current orientation but may still turn 180 degrees: in
	 * landscape it gets SENSOR_LANDSCAPE. Without enable, it clears FLAG_NOT_TOUCHABLE and lets
	 * the user or sensor rotate freely, using FULL_USER on API 18 and up.
	 */
	public void setLandscape(boolean enable) {
		int targetOrientation;
		if (enable) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				targetOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			} else {
				targetOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			}

		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				targetOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
			} else {
				targetOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
			}
		}

		setRequestedOrientation(targetOrientation);
	}
	/**
	 * Only while lockState is 0, flips the controls, the lock button and the action bar together.
	 * Showing them leaves fullscreen and hiding them enters it. isShown is false whenever any
	 * ancestor is hidden, so hidden ancestors also count as hidden controls.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("WrongConstant")
	public void toggleControls() {
		if (lockState == 0) {
			if (!playerLayout.isShown()) {
                lockButton.setVisibility(View.VISIBLE);
				playerLayout.setVisibility(View.VISIBLE);

				actionBar.setVisibility(View.VISIBLE);
				playerLayout.invalidate();
                actionBar.invalidate();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
                lockButton.setVisibility(View.GONE);
				playerLayout.setVisibility(View.GONE);
				actionBar.setVisibility(View.GONE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}


    /**
     * Pausing shows the ad placeholder and its close button; resuming hides both before start() is
     * called. Any exception on resume is ignored. Each click also posts another progress update.
     */
    class PlayPauseClickListener implements View.OnClickListener {
		final MainActivity owner;

		PlayPauseClickListener(MainActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
            scheduleProgressUpdate();
			if (videoView.isPlaying()) {
				playButton.setBackgroundResource(R.drawable.tab_play);
				videoView.pause();

                frameLayout.setVisibility(View.VISIBLE);
				adCloseButton.setVisibility(View.VISIBLE);

			} else {
			    try
				{
                    frameLayout.setVisibility(View.GONE);
					adCloseButton.setVisibility(View.GONE);

					playButton.setBackgroundResource(R.drawable.tab_pos);

					videoView.start();

				}
				catch (Exception e)
				{

				}
			}
		}
	}


	/**
	 * Redraws the repeat icon for the current mode on press and on release. Values outside 0..2
	 * get the repeat-one icon. It returns false so RepeatClickListener still cycles the mode.
	 */
	class RepeatTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
            int motionAction=e.getAction();
            if(motionAction==MotionEvent.ACTION_DOWN|| motionAction==MotionEvent.ACTION_UP)
            {
                if (repeatMode == 0) {
                    repeatButton.setBackgroundResource(R.drawable.pause_one_white);
                } else if (repeatMode == 1) {
                    repeatButton.setBackgroundResource(R.drawable.reapeat_one_white);
                } else if (repeatMode == 2) {
                    repeatButton.setBackgroundResource(R.drawable.reapeat_list_white);
                }
                else
                {
                    repeatButton.setBackgroundResource(R.drawable.reapeat_one_white);

                }

            }

			return false;
		}
	}



    public void buttonEffectRepeat(View button){

        button.setOnTouchListener(new RepeatTouchListener());

    }

	/**
	 * Records seekState 5 on press. Actions other than press and release return at once without a
	 * redraw.
	 */
	class FullscreenTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    seekState = 5;
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    return false;
            }

			v.invalidate();
			return false;
		}
	}
    /**
     * The first update runs 100 ms from now; after that, ProgressUpdateTask reposts itself.
     */
    public void scheduleProgressUpdate() {
        progressHandler.postDelayed(progressTask, 100);
    }

	/**
	 * Every 100 ms, sets the seek bar's maximum to the duration and its progress to the position,
	 * both in milliseconds, and refreshes the two time labels.
	 */
	class ProgressUpdateTask implements Runnable {
		final MainActivity owner;

		ProgressUpdateTask(MainActivity owner) {
			this.owner = owner;
		}

		@Override
		public void run() {



			progressBar.setMax(videoView.getDuration());

			// A change made in code arrives in onProgressChanged with fromUser false, so these
			// updates never cause a seek.
			progressBar.setProgress(videoView.getCurrentPosition());

			long position = videoView.getCurrentPosition();
			durationText.setText(timeFormatter.formatTime(videoView.getDuration()));
			currentTimeText.setText(timeFormatter.formatTime(position));
			progressHandler.postDelayed(this, 100);

		}
	}
    Runnable progressTask = new ProgressUpdateTask(this);

  ImageView fullscreenButton;
    /**
     * Swaps the rewind icon on press and release and records seekState 5 on press; returning false
     * lets RewindClickListener run.
     */
    class RewindTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundResource(R.drawable.tab_bck_blue);
                MainActivity.this.seekState = 5;
                break;

            case MotionEvent.ACTION_UP:
                v.setBackgroundResource(R.drawable.tab_bckd);
                break;
            default:
                return false;
			}

			v.invalidate();
			return false;
		}
	}

	class SubtitleClickListener implements View.OnClickListener {
		final MainActivity owner;

		SubtitleClickListener(MainActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			owner.showSubtitleTrackDialog();
		}
	}

	class CloseClickListener implements View.OnClickListener {
		final MainActivity owner;

		CloseClickListener(MainActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			owner.finish();
		}
	}

	class ForwardClickListener implements View.OnClickListener {
		final MainActivity owner;

		ForwardClickListener(MainActivity owner) {
			this.owner = owner;
		}

		/**
		 * Skips forward by forwardStepMs, but never past the end: at 58000 of 60000 ms, 58000 +
		 * 5000 = 63000 is too far, so it seeks to 60000. seekState becomes 2 only on a full step.
		 */
		@Override
		public void onClick(View v) {
			int position = videoView.getCurrentPosition();
			if (position + forwardStepMs <= videoView.getDuration()) {
                this.owner.seekState = 2;
				videoView.seekTo(position + forwardStepMs);

			} else {
				videoView.seekTo(videoView.getDuration());
			}
		}
	}

    class RewindClickListener implements View.OnClickListener {
		RewindClickListener(MainActivity owner) {
		}

		@Override
		public void onClick(View v) {
			// Skips back by rewindStepMs, but not below 0: at 3000 ms, 3000 - 5000 is negative, so
			// it seeks to 0. lastSeekAction becomes 3 only on a full step.
			int position = videoView.getCurrentPosition();

			if (position - rewindStepMs >= 0) {
                videoView.seekTo(position - rewindStepMs);
                MainActivity.this.lastSeekAction = 3;


			} else {
                videoView.seekTo(0); }
		}
	}

	/**
	 * Swaps the forward icon on press and release and records seekState 5 on press; returning
	 * false lets ForwardClickListener run.
	 */
	class ForwardTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundResource(R.drawable.tab_frwd_blue);
                    MainActivity.this.seekState = 5;
                    break;

                case MotionEvent.ACTION_UP:
                    v.setBackgroundResource(R.drawable.tab_frd);
                    break;

                default:
                    return false;
			}

			v.invalidate();
			return false;
		}
	}

	/**
	 * Loads the gallery item at index into the view, updating both static path fields and
	 * currentIndex, and starts playback at once. An index outside galleryModelList throws
	 * IndexOutOfBoundsException before any state changes.
	 */
	private void playVideo(int index) {
        videoPath = MainActivity.currentUrl = GalleryAdapter.galleryModelList.get(index).path;
		currentIndex = index;
		videoView.setVideoURI(Uri.parse(videoPath));

		progressBar.setProgress(0);
		progressBar.setMax(videoView.getDuration());
		videoView.start();
		scheduleProgressUpdate();
		playButton.setBackgroundResource(R.drawable.tab_pos_blue);

	}

	/**
	 * Hides the controls only when they are showing; toggleControls ignores the call while the
	 * screen is locked.
	 */
	class HideControlsTask implements Runnable {
		final MainActivity owner;

		HideControlsTask(MainActivity owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			if (owner.playerLayout.isShown()) {
				owner.toggleControls();
			}
		}
	}

    int playRepeatlyId = 0;


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user seek. Progress is in milliseconds because the maximum is reset to
		// the duration just before the seek.
		if (fromUser) {
			seekBar.setMax(videoView.getDuration());

			videoView.seekTo(seekBar.getProgress());
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

		trackingOffsetMs += 10000;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code is handled; on API 23 and up it warns when overlay drawing is
		// still not allowed, and other results are ignored.
		if (requestCode == overlayRequestCode) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(this)) {
					Toast.makeText(this, "Popup mode cannot be used without this Permission", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Cancels the pending auto-hide first. The subtitle view is detached from the player before
	 * finishing.
	 */
	@Override
	public void onBackPressed() {

		try {
			hideHandler.removeCallbacks(hideControlsTask);
		} catch (Exception ignored) {

		}

		try {
				if (subtitleView != null) {
					subtitleView.setPlayer(null);
				}
				// Cleared before finishing so static readers of playerActive see the player as
				// closed.
				playerActive = false;
				finish();
				// The slide animation applies because it is set right after finish().
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				return;
		} catch (Exception ignored) {
			return;
		}
	}

	private boolean pendingBack = false;



	/**
	 * pausedByCall 1 means a call paused playback, so the position is kept for onResume. The
	 * position is also kept for onStart when the user comes back.
	 */
	@Override
	protected void onPause() {
		if (subtitlesEnabled) {
			if (subtitleView != null) {
				subtitleView.setPlayer(null);
			}
		}

		super.onPause();
		// Read after super.onPause; onStart seeks here when the screen comes back.
		restoredPosition = videoView.getCurrentPosition();
		if (pausedByCall == 1) {
			pausedPosition = videoView.getCurrentPosition();
		}




		// When any of these gallery counters holds one of the listed values, the screen finishes
		// and background play is not offered.
		if (GalleryActivityNew.columnCount == 100 || GalleryActivityNew.pageCount == 250
				|| GalleryActivityNew.mediaCount == 300 || GalleryActivityNew.mediaCount == 400) {

			finish();
		}

		else {

			// Background play starts only when the video is still playing, the screen is not
			// closing, and the setting allows it. The index sent in the extra lets the service
			// find the item. This check must come before the pause below, which would make
			// isPlaying false.
			if (videoView.isPlaying() && !isFinishing() && settings.isBackgroundPlaying()) {
				startService(new Intent(this, PlayAudioService.class).setAction("com.com.appzcloud.customnotification.action.startforeground")
						.putExtra("currentSongIndex", currentIndex));
			}


		}
		if (videoView.isPlaying()) {
			videoView.pause();

			playButton.setBackgroundResource(R.drawable.tab_play);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The position is saved under "Position", which onRestoreInstanceState reads back.
		outState.putInt("Position", videoView.getCurrentPosition());

		// When the service state is 40, playback restarts here and the state moves to 50.
		if (PlayAudioService.state == 40) {

			videoView.start();

			PlayAudioService.state = 50;

		}


	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		try {
			// A missing key gives 0, and any exception is ignored.
			this.restoredPosition = savedInstanceState.getInt("Position");
			videoView.seekTo(this.restoredPosition);
			videoView.start();
		} catch (Exception ignored) { }


	}
	/**
	 * Still true during the first onStart, because onStart runs before onResume clears it. Later
	 * starts see false, keep this screen's path and seek to restoredPosition.
	 */
	private boolean firstResume = true;

	@Override
	protected void onResume() {

		firstResume = false;
		// Resumes a call-paused video at the position saved in onPause. Setting the value to 2
		// stops CallStateListener's idle branch from starting playback again.
		if (pausedByCall == 1) {
			pausedByCall = 2;

			videoView.seekTo(pausedPosition);

			videoView.start();
			playButton.setBackgroundResource(R.drawable.tab_pos_blue);
		}
		super.onResume();
	}

	/**
	 * On ringing, pauses and shows the play icon; off-hook pauses without changing the icon. Each
	 * pause sets pausedByCall to 1 only when the video was playing. On idle, playback restarts
	 * only if pausedByCall is still 1.
	 */
	class CallStateListener extends PhoneStateListener {
		final MainActivity owner;

		CallStateListener(MainActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (videoView != null && videoView.isPlaying()) {
					this.owner.pausedByCall = 1;
					videoView.pause();
					this.owner.playButton.setBackgroundResource(R.drawable.tab_play);
				}
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (this.owner.pausedByCall == 1) {
					videoView.start();
					this.owner.playButton.setBackgroundResource(R.drawable.tab_pos_blue);
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (videoView != null && videoView.isPlaying()) {
					this.owner.pausedByCall = 1;
					videoView.pause();
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}



	@Override
	protected void onStart() {
		super.onStart();

		try {
			// Hides the controls 5 s after each start unless a tap restarts the timer.
			hideHandler.postDelayed(hideControlsTask, 5000);
		} catch (Exception ignored) { }

		Log.e("on appopen", "on appopen "+"PlayAudioService.flag_open_video="+PlayAudioService.state);


		// State 40: takes the index, path and current position from the service's static player
		// and continues playback here. It then stops and releases that player and stops the
		// service. The position is read before the release, which sets the player to null.
		if (PlayAudioService.state == 40) {

			try {
				PlayAudioService.state = 50;
				currentIndex = PlayAudioService.currentIndex;
				int position = PlayAudioService.player.getCurrentPosition();
				videoPath = PlayAudioService.currentPath;
				videoView.setVideoPath(Uri.parse(videoPath).toString());
				videoView.seekTo(position);
				videoView.start();
				playButton.setBackgroundResource(R.drawable.tab_pos_blue);
				scheduleProgressUpdate();
				PlayAudioService.player.pause();
				PlayAudioService.player.stop();
				PlayAudioService.player.release();
				PlayAudioService.player = null;
				stopService(new Intent(this, PlayAudioService.class));
			} catch (Exception ignored) { }

		} else {

			Log.e("MainActivity", " mVodView.start() else else");

			try {
				// State 100: the service's player is stopped and released and its notification
				// cancelled before the service stops, so two players never play at once.
				if (PlayAudioService.state == 100) {
					if (PlayAudioService.player != null) {
						if (PlayAudioService.player.isPlaying()) {
							PlayAudioService.player.pause();
						}
						PlayAudioService.player.stop();
						PlayAudioService.player.release();
						PlayAudioService.player = null;
						if (PlayAudioService.instance != null && PlayAudioService.instance.notificationManager != null) {
							PlayAudioService.instance.cancelNotification();
						}
					}
					stopService(new Intent(this, PlayAudioService.class));
				}
				PlayAudioService.state = 50;
				// Only the first start takes the gallery's video; a return keeps this screen's own
				// video and goes on from where onPause left it.
				if (firstResume) {
					currentIndex=GalleryAdapter.selectedPosition;
					videoPath=GalleryActivityNew.selectedPath;
				}
				videoView.setVideoURI(Uri.parse(videoPath));
				if (!firstResume) videoView.seekTo(restoredPosition);
				// The title is the part after the last "/": "/storage/x/clip.mp4" gives
				// "clip.mp4".
				titleText.setText(videoPath.substring( videoPath.lastIndexOf("/")+1));
				videoView.start();
				playButton.setBackgroundResource(R.drawable.tab_pos_blue);
				scheduleProgressUpdate();
			} catch (Exception ignored) { }

		}

		// repeatMode is static and may have changed on another instance, so the icon is refreshed
		// on each start.
		updateRepeatIcon();
	}

	/**
	 * Values outside 0..2 leave the icon unchanged.
	 */
	private void updateRepeatIcon() {
		if (repeatMode == 0) {
			repeatButton.setBackgroundResource(R.drawable.pause_one_white);
		} else if (repeatMode == 1) {
			repeatButton.setBackgroundResource(R.drawable.reapeat_one_white);
		} else if (repeatMode == 2) {
			repeatButton.setBackgroundResource(R.drawable.reapeat_list_white);
		}
	}

	/**
	 * Cycles the mode first and then redraws, so the icon shows the new mode.
	 */
	class RepeatClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			cycleRepeatMode();

			updateRepeatIcon();
		}
	}

	/**
	 * Sends every touch to the gesture controller before normal dispatch, even touches a child
	 * view then consumes; the result of normal dispatch is returned unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {

        gestureController.handleTouch(e);
		return super.dispatchTouchEvent(e);
	}

	/**
	 * Drags that start in the right fifth of the screen change volume, and drags in the left fifth
	 * change brightness; the middle does nothing. The ratio is (start y - current raw y) / screen
	 * height, so dragging up is positive: 300 px up on a 1000 px screen gives 0.3.
	 */
	private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		private ScrollGestureListener(MainActivity mainActivity) {
		}

		@Override
		public boolean onScroll(MotionEvent firstMotionEvent, MotionEvent secondMotionEvent, float distanceX, float distanceY) {
			float startY = firstMotionEvent.getY();
			float startX = firstMotionEvent.getX();
			int currentY = (int) secondMotionEvent.getRawY();
			Display display = getWindowManager().getDefaultDisplay();
			int w = display.getWidth();
			int h = display.getHeight();

			if (startX > (w * 4.0) / 5.0)
			{

                adjustVolume((startY - currentY) / h);

			}


			else if (startX < (w / 5.0))
			{
                adjustBrightness((startY - currentY) / h);
			}
			return super.onScroll(firstMotionEvent, secondMotionEvent, distanceX, distanceY);
		}
	}

	/**
	 * Maps dialog row `which` to track index (nonTextTrackCount - 1) + which; with two non-text
	 * tracks, row 1 selects track 2. Marking trackPickedFor stops onInfo from overriding the
	 * choice for this player. Row 0 only hides the text view and does not change the player's
	 * selected track.
	 */
	class TrackSelectListener implements DialogInterface.OnClickListener {
		final MainActivity host = MainActivity.this;

		public TrackSelectListener() {
		}

		@Override
		@SuppressLint({"NewApi", "WrongConstant"})
		public void onClick(DialogInterface dialog, int which) {

			host.selectedTrack = (host.nonTextTrackCount - 1) + which;
			host.trackPickedFor = host.mediaPlayer;

			if (which == 0) {
				host.subtitleTextView.setVisibility(View.GONE);

			} else {
				host.subtitleTextView.setVisibility(View.VISIBLE);

				host.mediaPlayer.selectTrack((host.nonTextTrackCount - 1) + which);
			}
			dialog.dismiss();

		}

	}
	/**
	 * onScaleBegin seeds the size from the video view, and each onScale multiplies it by the step
	 * factor. The new size is written into videoLayoutParams only when it is wider than the
	 * display and shorter than the screen. For example, 1080x608 scaled by 1.1 gives 1188x668,
	 * which is applied on a 1080-wide display.
	 */
	private class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
		private int scaledHeight;
		private int scaledWidth;

		@Override
		public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
			this.scaledWidth = (int) (this.scaledWidth * scaleGestureDetector.getScaleFactor());
			Log.println(Log.ASSERT, "mW", "" + this.scaledWidth);
			this.scaledHeight = (int) (this.scaledHeight * scaleGestureDetector.getScaleFactor());
			Log.println(Log.ASSERT, "mH", "" + this.scaledHeight);
			if (this.scaledWidth > MainActivity.this.displayWidth && this.scaledHeight < MainActivity.this.screenHeight) {
				videoLayoutParams.width = this.scaledWidth;
				videoLayoutParams.height = this.scaledHeight;
			} else if (scaleEnabled && this.scaledWidth > MainActivity.this.displayWidth && this.scaledHeight < MainActivity.this.screenHeight) {
				videoLayoutParams.width = this.scaledWidth;
				videoLayoutParams.height = this.scaledHeight;
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
			this.scaledWidth = videoView.getWidth();
			this.scaledHeight = videoView.getHeight();
			return true;
		}
		@Override
		public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) { }
	}

	/**
	 * A confirmed single tap restarts the 5 s hide timer and then toggles the controls.
	 */
	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
			hideHandler.removeCallbacks(hideControlsTask);
			hideHandler.postDelayed(hideControlsTask, 5000);
			toggleControls();
			return true;
		}
	}


	/**
	 * Switches between fixed portrait and fixed landscape; landscapeLocked starts false, so the
	 * first tap goes to landscape.
	 */
	class OrientationClickListener implements View.OnClickListener {
        OrientationClickListener(MainActivity owner){

        }
		@Override
		public void onClick(View v) {
			if (landscapeLocked) {
				landscapeLocked = false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				landscapeLocked = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
	/**
	 * Sets the music stream volume. As with brightness, the level at the first call of a gesture
	 * is the base for the whole drag.
	 */
	@SuppressLint("WrongViewCast")
	private void adjustVolume(float deltaRatio) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) overlayView.getLayoutParams();
		layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		if (initialVolume == -1) {
			initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (initialVolume < 0) {
				initialVolume = 0;
			}
			overlayBackground.setImageResource(R.drawable.video_volumn_bg);
			overlayView.setVisibility(View.VISIBLE);
		}
		// Scales the drag to the stream range: with a maximum of 15, a ratio of 0.3 adds 4 to a
		// base of 7, giving 11.
		int level = (int) (this.maxVolume * deltaRatio) + initialVolume;
		if (lastVolumeLevel == 0) {
			lastVolumeLevel = level;
		}
		volumeSeekBar.setProgress(lastVolumeLevel);
		volumeSeekBar.setProgress(level);
		lastVolumeLevel = level;
		Log.println(Log.ASSERT, "bri", "" + level);
		// The level is clamped to 0..max only after it has gone to volumeSeekBar, so the seek bar
		// can get values outside that range.
		if (level > this.maxVolume) {
			level = this.maxVolume;
		} else if (level < 0) {
			level = 0;
		}
		// Flag 0 changes the volume without showing the system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
		ViewGroup.LayoutParams overlayLayoutParams = overlayPercent.getLayoutParams();
		// Integer arithmetic: a full bar of 200 px at level 11 of 15 gives 146 px.
		overlayLayoutParams.width = (findViewById(R.id.operation_full).getLayoutParams().width * level) / this.maxVolume;
		overlayPercent.setLayoutParams(overlayLayoutParams);
	}

	ImageView lockButton;

    ImageView ratioButton;
}
