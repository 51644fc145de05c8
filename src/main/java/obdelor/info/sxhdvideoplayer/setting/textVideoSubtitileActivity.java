/*
 * Copies a bundled clip from raw resources into the VideoPopup folder on external storage and
 * plays it, so that the player reports its tracks. On an info event it stores whether any timed
 * text track exists as ShowInternalSubtitleInDevice, clears CheckInternalSubtitle, and opens
 * SettingActivity the first time only. The static current field lets SettingActivity finish this
 * activity before it deletes the folder. Tapping the main layout also closes it.
 */
package obdelor.info.sxhdvideoplayer.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import obdelor.info.sxhdvideoplayer.R;
import obdelor.info.sxhdvideoplayer.playerModule.VodView;

public class textVideoSubtitileActivity extends Activity implements MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, View.OnClickListener
{
	LinearLayout mainLayout;
	VodView videoView;
	String videoPath;
	boolean showSettingsOnInfo;
	
	SettingsPrefs prefs;

	/**
	 * Set in onCreate, and read and cleared by SettingActivity.
	 */
	public static textVideoSubtitileActivity current;
	 private void copyRawResource(int rId, String fileName)
	 {    
		InputStream in = getResources().openRawResource(rId);
		FileOutputStream out = null;
		try 
		{
			out = new FileOutputStream(fileName);
		} 
		catch (FileNotFoundException e1) 
		{
			e1.printStackTrace();
		}    

		// Copies in steps of up to 1024 bytes. For example, a 2500-byte resource takes reads of
		// 1024, 1024 and 452 bytes.
		byte[] buff = new byte[1024];
		int read = 0;

		try 
		{
		    // Copies in 1 KB chunks until read() returns -1; nothing when the file could not be opened.
		    while (out != null && (read = in.read(buff)) > 0) 
		    {   
		        out.write(buff, 0, read);
		    }       
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			// A partial copy would be taken as the clip on later runs.
			new File(fileName).delete();
		}
		finally
		{
		    try 
		    {
		        // Both streams are closed in finally, whether or not the copy loop failed; out is
		        // null-checked because opening it may have failed.
		        in.close();        
		    } 
		    catch (IOException e) 
		    {
		        e.printStackTrace();
		    }

		       try 
		        {
		            if (out != null) out.close();
		        } 
		        catch (IOException e) 
		        {
		            e.printStackTrace();
		        }

		    }
		}
	
	 private void extractTempVideo()
		{
			// Each resource is written under the fixed name tempvideo1.mp4.
			final int[] rawFiles = {R.raw.tempvideo1};
			
		    for(int i=0;i<rawFiles.length;i++)
		    {       
		        String path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/VideoPopup";
		        File folder=new File(path);

			    if(!folder.exists()){ 
			        folder.mkdirs();
			    }

			    // mkdirs returns false once the folder exists, so isDirectory lets an existing
			    // folder through; the copy is skipped only when the folder could not be created.
			    if(folder.mkdirs() || folder.isDirectory())
			    {
			        // An existing file is reused as is, so the copy runs only once until
			        // SettingActivity deletes the folder.
			        if(!new File(path+"/tempvideo1.mp4").exists())
			        {
			            Log.i("jj","FromRawTofolder: "+path + File.separator+"tempvideo1.mp4");
			            copyRawResource(rawFiles[i], path + File.separator+"tempvideo1.mp4");
			        }       			            
			    }
		    }
		}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Set first, so that SettingActivity can finish this activity as soon as it opens.
		current = this;
		setContentView(R.layout.activity_textvideosubtitles);
		prefs = SettingsPrefs.getInstance(textVideoSubtitileActivity.this); 
		// Starts true so that only the first info event opens the settings screen.
		showSettingsOnInfo = true;
		// Must run before setVideoPath, because the path below points at the file this creates.
		extractTempVideo();
		videoPath = Environment.getExternalStorageDirectory()+"/VideoPopup/tempvideo1.mp4";
		Log.i("jj", "onCreate: "+videoPath);
		mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
		 videoView = (VodView)findViewById(R.id.videoview);
		 videoView.setVideoPath(videoPath);
		 videoView.setOnPreparedListener(textVideoSubtitileActivity.this);
		 videoView.setOnInfoListener(textVideoSubtitileActivity.this);
		 mainLayout.setOnClickListener(textVideoSubtitileActivity.this);
		  videoView.start();

		
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onInfo(MediaPlayer mediaPlayer, int status, int extra) 
	{
		Log.i("jj", "onInfo:on");
        MediaPlayer.TrackInfo[] trackInfos = new MediaPlayer.TrackInfo[0];
        try 
        {
            // getTrackInfo throws IllegalStateException in an invalid player state; the array then
            // stays empty and the stored result becomes false.
            trackInfos = mediaPlayer.getTrackInfo();
        } 
        catch (IllegalStateException e) 
        {
        }

        // Index of the last timed text track, -1 when none is found
        int selectedTrackIndex = -1;
        for(int i=0;i<trackInfos.length;i++) 
        {
        	if(trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) 
        	{
        		selectedTrackIndex = i;
        	}
        }
        
        Intent intent = new Intent(this, SettingActivity.class);
        
        // Index -1 is read as "none", so a text track in any slot counts. For example, tracks
        // [video, audio, text] give 2, which stores true.
        if( selectedTrackIndex == -1 ) 
        {
        	Log.i("jj", "onInfo: sel");
        	prefs.setShowInternalSubtitleInDevice(false);
        }
        else 
        {
        	Log.i("jj", "onInfo: else");
        	prefs.setShowInternalSubtitleInDevice(true);
        }
        
        // Cleared on every info event, whatever the probe found.
        prefs.setCheckInternalSubtitle(false);
        
        Log.i("jj", "onInfo:e "+showSettingsOnInfo);
        // onInfo can run for many events; the flag limits the launch of SettingActivity to one,
        // while the stored results are still rewritten each time.
        if( showSettingsOnInfo == true )
        {
	        Log.i("jj", "onInfo: "+showSettingsOnInfo);
	        
	        startActivity(intent);
	        showSettingsOnInfo = false;
        }
        // Returning true marks the info event as handled.
        return true;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) 
	{
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	@Override
	public void onClick(View v) 
	{
		// Only mainLayout has this activity as its click listener, so tapping anywhere on it
		// closes the player.
		switch (v.getId()) 
		{
		case R.id.mainLayout:
			finish();
			break;
		}
		
	}
}
