/*
 * Process-wide singleton over the "videosettings" SharedPreferences file, with a typed getter and
 * setter for each stored flag or counter. Every setter writes through one shared editor and
 * commits at once, so a later getter sees the new value. Getters return fixed defaults when a key
 * is unset, and the defaults differ from key to key.
 */
package obdelor.info.sxhdvideoplayer.setting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class SettingsPrefs
{
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static SettingsPrefs instance;
	private String prefsName;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	
	/**
	 * The key strings are the names under which values are already saved; changing any of them,
	 * including its spelling, loses the stored value.
	 */
	private String backgroundPlayingKey;
	private String backgroundPlayingPopupKey;
	private String lockscreenActivityKey;
	private String enableKey;
	private String multipleViewKey;
	private String dayCountKey;
	private String weekDayKey;
	private String navigationNativeAdKey;
	private String showInternalSubtitleInDeviceKey;
	private String checkInternalSubtitleKey;
	
	private String audioCountKey;
	private String neverFlagKey;
	private String ratingFlagKey;
	private String purchaseFlagKey;
	private String popupCountKey;
	private String userVersionKey;
	private String logFlagKey;
	private String subtitleKey;
	private String internalSubtitleKey;
	
	private String inAppCountKey;
	
	public SettingsPrefs(Context context)
	{
		prefsName = "videosettings";
		audioCountKey = "audioCount";
		subtitleKey = "Subtitle";
		internalSubtitleKey = "InternalSubtitle";
		backgroundPlayingKey = "backgroundplaying";
		backgroundPlayingPopupKey = "backgroundplayingPopop";
		enableKey = "enable";
		multipleViewKey = "multipleview";
		logFlagKey = "log_flag";
		lockscreenActivityKey = "LockscreenActivity";
		dayCountKey = "dayCount";
		weekDayKey = "weekDay";
		navigationNativeAdKey = "navigation_activity_native_ads_1";
		neverFlagKey = "neverFlag";
		ratingFlagKey = "ratingFlag";
		popupCountKey = "popupcount";
		inAppCountKey = "inappcount";
		purchaseFlagKey = "purchaseFlag";
		userVersionKey = "userVersion";
		showInternalSubtitleInDeviceKey = "ShowInternalSubtitleInDevice";
		checkInternalSubtitleKey = "CheckInternalSubtitle";
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // One editor is kept and reused for every write.
        editor = prefs.edit();
	}
	
	public static SettingsPrefs getInstance(Context c)
	{
		// The SharedPreferences come from the first context passed in; contexts passed on later
		// calls are ignored. The check is not synchronized.
		if( instance == null )
		{
			instance=new SettingsPrefs(c);
		}
		return instance;
	}
	
	public int getDayCount()
	{
		return prefs.getInt(dayCountKey, 0);
	}
	
	public void setDayCount(int dayCount)
	{
		// commit writes to disk synchronously on the calling thread, and its boolean result is
		// ignored.
		editor.putInt(dayCountKey, dayCount).commit();
	}
	
	public void setCheckInternalSubtitle(boolean b)
	{
		editor.putBoolean(checkInternalSubtitleKey, b).commit();
	}
	
	
	public void setWeekDay(int weekDay)
	{
		editor.putInt(weekDayKey, weekDay).commit();
	}
	
	public void setEnabled(boolean b)
	{
		editor.putBoolean(enableKey, b).commit();
	}
	
	public boolean isEnabled()
	{
		// Defaults to false, so the weekly count in CheckRecentRun does nothing until this is set.
		return prefs.getBoolean(enableKey, false);
	}
	public void setInternalSubtitle(boolean b)
	{
		editor.putBoolean(internalSubtitleKey, b).commit();
	}
	

	public boolean isInternalSubtitle()
	{
		return prefs.getBoolean(internalSubtitleKey, false);
	}
	
	public void setMultipleView(boolean b)
	{
		editor.putBoolean(multipleViewKey, b).commit();
	}
	
	public boolean isLogFlag()
	{
		return prefs.getBoolean(logFlagKey, false);
	}
	
	public void setShowInternalSubtitleInDevice(boolean b)
	{
		editor.putBoolean(showInternalSubtitleInDeviceKey, b).commit();
	}
	
	public boolean isMultipleView()
	{
		// Defaults to true, so a fresh install shows the multiple-popups row as checked.
		return prefs.getBoolean(multipleViewKey, true);
	}
	
	
	public void setSubtitle(boolean b)
	{
		editor.putBoolean(subtitleKey, b).commit();
	}
	
	public boolean isSubtitle()
	{
		return prefs.getBoolean(subtitleKey, false);
	}

	
	public int getWeekDay()
	{
		// The default is today's DAY_OF_WEEK minus 1, so an unset value never equals today. For
		// example, Wednesday (4) gives 3, and Sunday (1) gives 0, which lies outside 1 to 7.
		return prefs.getInt(weekDayKey, Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1);
	}
	
	public void setBackgroundPlaying(boolean b)
	{
		editor.putBoolean(backgroundPlayingKey, b).commit();
	}
	
	public void setBackgroundPlayingPopup(boolean b)
	{
		editor.putBoolean(backgroundPlayingPopupKey, b).commit();
	}
	
	public boolean isBackgroundPlaying()
	{
		// Defaults to true, as do the popup and lockscreen flags below.
		return prefs.getBoolean(backgroundPlayingKey, true);
	}
	
	public void setLockscreenActivity(boolean b)
	{
		editor.putBoolean(lockscreenActivityKey, b).commit();
	}
	
	public boolean isBackgroundPlayingPopup()
	{
		return prefs.getBoolean(backgroundPlayingPopupKey, true);
	}
	
	public boolean isLockscreenActivity()
	{
		return prefs.getBoolean(lockscreenActivityKey, true);
	}
}
