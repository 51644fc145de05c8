/*
 * Builds and posts an ongoing custom notification for playback and wires its buttons to
 * PlayAudioService. The constructor stores the context, builder and views in static fields, fills
 * a custom layout with the file name taken from MainActivity.videoPath, attaches the click intents
 * and posts the result. addActionIntents reads the static context, so it must not run before a
 * constructor has set it.
 */
package obdelor.info.sxhdvideoplayer.playerModule;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.io.File;

import obdelor.info.sxhdvideoplayer.R;

public class PlayerNotification {

    public static Context context;
    public static NotificationManager notificationManager;
    public static NotificationCompat.Builder notificationBuilder;
    public static RemoteViews views;
    public static String songName;

    public PlayerNotification(Context context) {

        PlayerNotification.context = context;
        notificationBuilder = new NotificationCompat.Builder(context);

        notificationBuilder.setContentTitle("Video Popup player");
        notificationBuilder.setSmallIcon(R.drawable.notification);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setAutoCancel(true);


        views = new RemoteViews(context.getPackageName(),
                R.layout.big_notification);

        try {
            // If videoPath is null, File's constructor throws, and the title text is left unset;
            // the catch lets the notification post anyway.
            songName= new File(MainActivity.videoPath).getName();
            views.setTextViewText(R.id.textSongName, songName);
        } catch (Exception e) {


        }

        addActionIntents(views);

        notificationBuilder.setContent(views);

        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed at 2, so building again replaces this notification instead of adding a
        // second one.
        notificationManager.notify(2, notificationBuilder.build());

    }

    public static void addActionIntents(RemoteViews views) {

        // Each action targets the same service with a different DO extra and a different request
        // code (0, 1, 2, 4). Intents that differ only in extras count as equal to PendingIntent,
        // so the distinct codes keep the system from reusing the first intent's extras for every
        // button.
        Intent playpause = new Intent(context, PlayAudioService.class);
        playpause.putExtra("DO","playpause");
        PendingIntent pendingIntentPlayPause = PendingIntent.getService(context, 0,
                playpause, 0);
        views.setOnClickPendingIntent(R.id.play, pendingIntentPlayPause);

        Intent stop = new Intent(context, PlayAudioService.class);
        stop.putExtra("DO","stop");
        PendingIntent pendingIntentStop = PendingIntent.getService(context, 1, stop, 0);
        views.setOnClickPendingIntent(R.id.cross, pendingIntentStop);

        Intent openVideo = new Intent(context, PlayAudioService.class);
        openVideo.putExtra("DO","openvideo");
        PendingIntent pendingIntentOpenVideo = PendingIntent.getService(context, 2,
                openVideo, 0);
        views.setOnClickPendingIntent(R.id.imageViewAlbumArt, pendingIntentOpenVideo);

        Intent next = new Intent(context, PlayAudioService.class);
        next.putExtra("DO","next");
        PendingIntent pendingIntentNext = PendingIntent.getService(context, 4,
                next, 0);
        views.setOnClickPendingIntent(R.id.next, pendingIntentNext);
    }

}
