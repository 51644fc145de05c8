package obdelor.info.sxhdvideoplayer.playerModule;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import obdelor.info.sxhdvideoplayer.R;
import obdelor.info.sxhdvideoplayer.adapter.GalleryAdapter;

/**
 * The Service class, which runs the notification and the default mediaplayer
 */
public class PlayAudioService extends Service{

    /**
     * Set to 100 on every start command and to 40 just before the main activity is reopened.
     */
    public static int state =1;
    /**
     * Shared across the class. Null means nothing was started, and play/pause or next then only
     * clears the notification and stops the service.
     */
    public static MediaPlayer player;
    static PlayAudioService instance;
    public static String currentPath;
    Notification notification;
    NotificationManager notificationManager;
    RemoteViews remoteViews;
    private final String tag = "NotificationService";
    String action;
    /**
     * Position of the current track in GalleryAdapter.galleryModelList. playTrack and the skip
     * logic read and move it.
     */
    static int currentIndex;
    /** Tracks that failed to start one after another; playTrack resets it when one plays. */
    int failedTracks;
    NotificationCompat.Builder notificationBuilder;
    CallStateListener phoneStateListener;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      
        try{
       	 // A failure to register is ignored so the service still starts.
       	 phoneStateListener = new CallStateListener(this);
            TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if(mgr != null) {
            	mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
       }catch(Exception e){
       	
       }
    }
    @Override
    public void onDestroy() {
        instance = null;
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null && phoneStateListener != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) { 
        // Commands arrive as intent actions from API 16 on, or as a "DO" extra (below API 16, and
        // from PlayerNotification on any level): an intent without an action goes to handleAction.
        state = 100;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || intent.getAction() == null){ //version dependent method calling
            handleAction(intent);
        } else{
            handleIntent(intent);
        }
        // The service is not restarted after being killed, so the handlers never receive a null
        // intent.
        return START_NOT_STICKY;
    }
    
    /**
     * Pauses playback during calls and resumes it when the call ends.
     */
    class CallStateListener extends PhoneStateListener
	{
		final PlayAudioService service;
		boolean pausedByCall;
		CallStateListener(PlayAudioService s)
		{
			service = s;
		}
		/** Callback invoked when device call state changes. */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) 
		{

			try{
				// Ringing and off-hook pause a playing player, and idle starts again only the
				// player a call paused. Errors from a player in a bad state are dropped.
				if (state == TelephonyManager.CALL_STATE_RINGING) {

					if(player!=null)if(player.isPlaying()){
						player.pause();
						pausedByCall = true;

					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					if(player!=null && pausedByCall)

						player.start();
					pausedByCall = false;
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

					if(player!=null)if(player.isPlaying()){
						player.pause();
						pausedByCall = true;

					}
				}
			}catch(Exception e){
			}

			super.onCallStateChanged(state, incomingNumber); 
		}
	}


    /**
     * This method hadles the intents triggered by the notifications actions properly.
     *
     * @param intent Method being called upon a certain action e.g. 'playpause', stop', 'next'
     */
    private void handleAction(Intent intent) {
        // Expects a "DO" extra holding "Started", "playpause", "stop", "next" or "openvideo".
        // Other values do nothing.
        Bundle extras = intent.getExtras();
        action = (String) extras.get("DO");
        state = 100;
        if (action.equals("Started")) {
            currentIndex = intent.getIntExtra("currentSongIndex", 0);
            if (player != null) player.release();
            // playerActive selects an explicit setDataSource plus a synchronous prepare; otherwise
            // MediaPlayer.create prepares in one call. The flag is cleared so it applies only
            // once.
            if (MainActivity.playerActive) {
                MainActivity.playerActive = false;
                currentPath = MainActivity.videoPath;
                player = new MediaPlayer();
                try {
                    player.setDataSource(currentPath);
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    player.release();
                    player = null;
                }
            } else {
                currentPath = MainActivity.videoPath;
                player = MediaPlayer.create(this, Uri.parse(currentPath));
            }
            // Seek before start so the audio resumes where the video view had reached. A file that
            // could not be prepared, or that create could not open, leaves no player to start.
            if (player != null) {
                player.seekTo(MainActivity.videoView.getCurrentPosition());
                player.start();
            }

            // A player that is missing or not playing right after start is treated as an
            // unsupported audio track, and the service shuts down instead of showing controls.
            if (player != null && player.isPlaying()) {
                showNotification(this);
                setCompletionListener(player);
            } else {
                Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
                stopSelf();
            }
        } else if (action.equals("playpause")) {
            togglePlayPause();
        } else if (action.equals("stop")) {

            stopPlayback();
        } else if (action.equals("next")) {

            playNext();
        } else if (action.equals("openvideo")) {
            openVideoActivity();
        }

    }

    /**
     * This method handles the intent which is triggered by an action.
     * <p>
     * This is only called according to the API Level.
     *
     * @param intent The current passed intent, for example used to get extras from it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handleIntent(Intent intent) {
        // These action strings must match the ones set on the PendingIntents in
        // startForegroundNotification.
        if (intent.getAction().equals("com.com.appzcloud.customnotification.action.startforeground")) {
            currentIndex = intent.getIntExtra("currentSongIndex", 0);
            if (player != null) player.release();
            if (MainActivity.playerActive) {
                MainActivity.playerActive = false;
                currentPath = MainActivity.videoPath;
                player = new MediaPlayer();
                try {
                    player.setDataSource(currentPath);
                    player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    player.release();
                    player = null;
                }
            } else {
                currentPath = MainActivity.videoPath;
                player = MediaPlayer.create(this, Uri.parse(currentPath));
            }
            if (player != null) {
                player.seekTo(MainActivity.videoView.getCurrentPosition());
                player.start();
            }

            if (player != null && player.isPlaying()) {
                startForegroundNotification(this);
                setCompletionListener(player);
            } else {
                Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
                stopSelf();
            }
        } else if (intent.getAction().equals(
                "com.com.appzcloud.customnotification.action.open")) {
            openVideoActivity();
        } else if (intent.getAction().equals(
                "com.com.appzcloud.customnotification.action.play")) {
            togglePlayPause();
        } else if (intent.getAction().equals(
                "com.com.appzcloud.customnotification.action.next")) {
            playNext();
        } else if (intent.getAction().equals(
                "com.com.appzcloud.customnotification.action.stopforeground")) {
            // Leave the foreground state and remove its notification before the player stops.
            stopForeground(true);
           
            stopPlayback();
        }
    }

    /**
     * This method sets a completion listener for the media player
     *
     * @param player the default android MediaPlayer object
     */
    private void setCompletionListener(MediaPlayer player) {
        player.setOnCompletionListener(new CompletionHandler(this));
    }

    /**
     * This class handles the end of playback according to the repeat mode.
     * It implements the OnCompletionListener class.
     */
    class CompletionHandler implements MediaPlayer.OnCompletionListener {
        final PlayAudioService service;
        CompletionHandler(PlayAudioService service){
            this.service = service;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {

            int repeatMode = MainActivity.repeatMode;
            // Mode 2 advances, skipping at most one flagged entry and wrapping to 0. E.g. with
            // size 5, currentIndex 3 and entry 4 flagged, 3 < 3 fails, so track 0 plays.
            if(repeatMode == 2){ //If playing on to the next video is activated
       					
       					if(currentIndex < GalleryAdapter.galleryModelList.size() - 1){
       						Log.e("GridViewAds", "flag=="+GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged()+"and position=="+currentIndex+"1");
       						if(!GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged())
       							service.playTrack(currentIndex + 1);
       						else{
       							if(currentIndex < GalleryAdapter.galleryModelList.size() - 2)
       							service.playTrack(currentIndex + 2);
       							else
       								service.playTrack(0);
       								
       						}
       					}else
	                    service.playTrack(0);
                
            }else if(repeatMode == 1){ //If looping is activated
                // Mode 1 replays the same index.
                service.playTrack(currentIndex);
            }
            else{ //If none of the above is activated
                try {
                    // Any other mode stops after the track and only swaps the button to the play
                    // icon.
                    service.remoteViews.setImageViewResource(R.id.play, R.drawable.play_gray_60);
                    // Below API 16 the notification is rebuilt from the builder so the changed
                    // views are picked up. Later versions repost the stored one under the same id
                    // 101.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){ //Differ the notification update calling depending on the API-Level
                        service.notificationManager.notify(101, service.notificationBuilder.build());
                    }else{
                        service.notificationManager.notify(101, service.notification);
                    }
                } catch (Exception e) {
                }
            }

        }

    }
    /** Attaches the notification button actions to the given views.
     *
     * @param remoteViews the notification views
     * @param service the running service
     */
    public static void attachPendingIntents(RemoteViews remoteViews,  PlayAudioService service){
        // Request codes 0, 1, 2 and 4 keep these PendingIntents separate. The intents differ only
        // in extras, which intent matching ignores, so a shared code would make every button send
        // the same command.
        Intent iPlay = new Intent(service, PlayAudioService.class);
        iPlay.putExtra("DO", "playpause");

        PendingIntent piPlay = PendingIntent.getService(service, 0, iPlay, 0);
        remoteViews.setOnClickPendingIntent(R.id.play, piPlay);
        Intent iClose = new Intent(service, PlayAudioService.class);
        iClose.putExtra("DO", "stop");
        PendingIntent piClose = PendingIntent.getService(service, 1, iClose, 0);
        remoteViews.setOnClickPendingIntent(R.id.cross, piClose);
        Intent iOpen = new Intent(service, PlayAudioService.class);
        iOpen.putExtra("DO", "openvideo");
        PendingIntent piOpen = PendingIntent.getService(service, 2, iOpen, 0);
        remoteViews.setOnClickPendingIntent(R.id.imageViewAlbumArt, piOpen);
        Intent iNext = new Intent(service, PlayAudioService.class);
        iNext.putExtra("DO", "next");
        PendingIntent piNext = PendingIntent.getService(service, 4, iNext, 0);
        remoteViews.setOnClickPendingIntent(R.id.next, piNext);
    }

    /**
     * Builds and shows the notification on API levels below 16.
     *
     * @param s The current running PlayAudioService instance.
     */
    private void showNotification(PlayAudioService s) {
    	
        remoteViews = new RemoteViews(s.getPackageName(), R.layout.big_notification);
        try {
            remoteViews.setTextViewText(R.id.textSongName, new File(MainActivity.videoPath).getName());
            remoteViews.setImageViewResource(R.id.play, R.drawable.pause_white);
        } catch (Exception e) {
        }
        this.attachPendingIntents(remoteViews,s);
        notificationBuilder  = new NotificationCompat.Builder(s)
                .setContentTitle("Video Popup player")
                .setSmallIcon(R.drawable.notification)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContent(remoteViews);
        notificationManager = (NotificationManager) s.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(101, notificationBuilder.build());
    }

    /**
     * The method, which creates a notification in case the newer Android-Versions are installed on the device.
     *
     * @param s The current running PlayAudioService instance.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startForegroundNotification(PlayAudioService s) {

        remoteViews = new RemoteViews(s.getPackageName(),
                R.layout.big_notification);
        try {
            remoteViews.setTextViewText(R.id.textSongName, new File(MainActivity.videoPath).getName());
            remoteViews.setImageViewResource(R.id.play, R.drawable.pause_white);
        } catch (Exception e) {
        }
        Intent playIntent = new Intent(this, PlayAudioService.class);
        playIntent.setAction("com.com.appzcloud.customnotification.action.play");
        // All four use request code 0 but differ in action, which intent matching does compare, so
        // each button keeps its own PendingIntent.
        PendingIntent pPlayIntent = PendingIntent.getService(this, 0, playIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.play, pPlayIntent);


        Intent nextIntent = new Intent(this, PlayAudioService.class);
        nextIntent.setAction("com.com.appzcloud.customnotification.action.next");
        PendingIntent pNextIntent = PendingIntent.getService(this, 0, nextIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.next, pNextIntent);

        Intent stopIntent = new Intent(this, PlayAudioService.class);
        stopIntent.setAction("com.com.appzcloud.customnotification.action.stopforeground");
        PendingIntent pStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.cross, pStopIntent);

        Intent openIntent = new Intent(this, PlayAudioService.class);
        openIntent.setAction("com.com.appzcloud.customnotification.action.open");
        PendingIntent pOpenIntent = PendingIntent.getService(this, 0, openIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.imageViewAlbumArt, pOpenIntent);

        notification = new Notification.Builder(s).build();

        notification.contentView = remoteViews;
        // Ongoing keeps the notification from being swiped away while the service runs.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.notification;
        // Foreground state with id 101 makes the service less likely to be killed in the
        // background. Later notify calls reuse 101 to update this same notification.
        startForeground(101,
                notification);
        notificationManager = (NotificationManager) s.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(101, notification);
    }
    /**
     * This method controles the toggle of start or pause of the media player
     */
    void togglePlayPause() {
        //Depending on the API Level version you are using you need to call the notification update
        //differently
        if (PlayAudioService.player == null) {
            // Without a player there is nothing to toggle, so the controls are cleared and the
            // service ends.
            cancelNotification();
            stopSelf();
        } else {
            if (player.isPlaying()) {
                player.pause();
                try {
                    // The button shows what the next tap will do: the play icon while paused, the
                    // pause icon while playing.
                    remoteViews.setImageViewResource(R.id.play, R.drawable.play_gray_60);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        notificationManager.notify(101, notificationBuilder.build());
                    else notificationManager.notify(101, notification);
                } catch (Exception e) {
                }
            } else {
                player.start();
                try {
                    remoteViews.setImageViewResource(R.id.play, R.drawable.pause_white);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        notificationManager.notify(101, notificationBuilder.build());
                    else notificationManager.notify(101, notification);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * This method stops the currently playing audio and stops the service
     */
    void stopPlayback() {
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); //collapse notification bar

        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        cancelNotification();
        stopSelf();
    }

    /**
     * This method plays the next audio.
     * <p>
     * When the end of the list is reached, it shows a toast and starts again from the first video.
     */
    void playNext() {
        if (player == null) {
            cancelNotification();
            stopSelf();
        } else{
            // Same skip rule as the completion handler, plus a toast whenever playback wraps to
            // the first entry.
            if (currentIndex < GalleryAdapter.galleryModelList.size() - 1){
            	if(!GalleryAdapter.galleryModelList.get(currentIndex + 1).getFlagged())
                    playTrack(currentIndex + 1);
            	else{
            		if(currentIndex < GalleryAdapter.galleryModelList.size() - 2)
            			playTrack(currentIndex + 2);
            		else{
            			Toast.makeText(this, "First Video of Folder", Toast.LENGTH_SHORT).show();
            			playTrack(0);
            	}
            	}
            } else {
                Toast.makeText(this, "First Video of Folder", Toast.LENGTH_SHORT).show();
                playTrack(0);
            }
        }
    }

    /**
     * Open the main activity
     */
    void openVideoActivity() {
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); //collapse notification bar
        if (player != null) {
            // State 40 and the activity launch happen only when a player exists. The notification
            // is cleared and the service stops either way.
            PlayAudioService.state = 40;
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        }
        cancelNotification();
        stopSelf();
    }

    /**
     * This method cancels the playback notification.
     */
    public void cancelNotification() {
        // Id 101 is the service's own notification, id 2 the one PlayerNotification posts for it.
        notificationManager.cancel(101);
        notificationManager.cancel(2);
    }
    private void playTrack(int position) {
        try {
            // An invalid position is swallowed here, leaving currentPath and currentIndex
            // unchanged so the current file is loaded again.
            PlayAudioService.currentPath = GalleryAdapter.galleryModelList.get(position).path;
            currentIndex = position;
        } catch (Exception e1) {
        }
        try {
            // reset returns a used MediaPlayer to its idle state, which setDataSource requires.
            player.reset();
            player.setDataSource(currentPath);
            player.prepare();
            player.start();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        remoteViews.setTextViewText(R.id.textSongName, new File(currentPath).getName());
        try {
            remoteViews.setImageViewResource(R.id.play, R.drawable.pause_white);
           if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
           {
        	   notificationManager.notify(101, notificationBuilder.build());
           }
               
           else
        	   notificationManager.notify(101, notification);
        } catch (Exception e) {
        }
        // A track that fails to start is announced and skipped by moving on to the next entry.
        // Once as many tracks in a row as the list holds have failed, the player is released and
        // playNext, finding none, ends the service.
        if (!player.isPlaying()) {
            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            if (++failedTracks >= GalleryAdapter.galleryModelList.size()) {
                player.release();
                player = null;
            }
            playNext();
    } else failedTracks = 0;



}
}
