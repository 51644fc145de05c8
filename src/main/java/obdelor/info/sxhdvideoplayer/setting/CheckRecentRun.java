/*
 * Starts on each alarm, runs all of its work in onCreate and then stops itself. While the enabled
 * preference is set, onCreate counts the days on which it runs, using the DAY_OF_WEEK stored in
 * SettingsPrefs. Once that count has reached 7, it posts a notification that opens
 * GalleryActivityNew and resets the count to 0. On every run it books a one-shot alarm for 16:00
 * the next day that targets this same service, so the alarm chain keeps itself going.
 */
package obdelor.info.sxhdvideoplayer.setting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.Calendar;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;
import obdelor.info.sxhdvideoplayer.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CheckRecentRun extends Service {

    private static Long dayMillis = 86400000L;
    private static Long minuteMillis = 60000L;

    /**
     * One minute times 1: 60000 * 1 = 60000 milliseconds.
     */
    private static long checkIntervalMillis = minuteMillis * 1L;

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showNotification() {
        // The notification id is fixed, so a second post replaces a notification that is still
        // showing instead of adding another.
        int NOTIFICATION_ID = 131315;

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, GalleryActivityNew.class);
        
        // A fixed request code with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every
        // call and refreshes its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 131314, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(this)
                .setAutoCancel(true)    //Dismisses the notification on click
                .setContentIntent(contentIntent)
                .setContentTitle("We Miss You!")
                .setContentText("Start doing Real MultiTasking! Tap to Enjoy Video Popup Player!")
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("Start doing Real MultiTasking! Tap to Enjoy Video Popup Player!")
                .setWhen(System.currentTimeMillis())
                .getNotification();

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void scheduleAlarm() 
    {
    	int ALARM_ID = 131313;

        Intent intent = new Intent(this, CheckRecentRun.class);
        // ALARM_ID and the intent must stay the same on every run, so that the cancel below
        // matches the alarm booked last time and at most one alarm is pending.
        PendingIntent pIntent = PendingIntent.getService(this, ALARM_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pIntent);

        Calendar calendar = Calendar.getInstance();
        // HOUR is the 12-hour field, so HOUR 4 with AM_PM set to PM gives 16:00 of the current
        // day. Milliseconds are not reset. For example, a run at 09:30:12.345 on the 10th gives
        // 16:00:00.345 on the 10th, and the add below moves it to the 11th.
        calendar.set(Calendar.HOUR, 4);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.PM);
        // Next day at 4 PM
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        
        // The alarm is one-shot and RTC_WAKEUP wakes the device, so each run must book the next
        // one or the chain ends.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) 
    {
        // No binder is returned, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() 
    {
        super.onCreate();
        SettingsPrefs prefs = SettingsPrefs.getInstance(this);
        if( prefs.isEnabled() )
        {
	        // The threshold is checked before the increment, so the notification comes on the
	        // first run after the count has reached 7. That run resets the count but leaves the
	        // stored weekday as it was.
	        if(prefs.getDayCount() >= 7)
	        {
	            showNotification();
	            prefs.setDayCount(0);
	        }
	        else
	        {
	        	// Several runs on the same weekday add only one. On the first run the stored
	        	// default is today minus 1, so the count goes from 0 to 1.
	        	if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != prefs.getWeekDay())
	        	{
	        		prefs.setDayCount(prefs.getDayCount()+1);
	        		prefs.setWeekDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
	        	}
	        }
        }
        // Rescheduling happens even when the feature is disabled, so the alarm keeps firing;
        // stopSelf then ends this instance until the next alarm creates it again.
        this.scheduleAlarm();
        this.stopSelf();
    }
}
