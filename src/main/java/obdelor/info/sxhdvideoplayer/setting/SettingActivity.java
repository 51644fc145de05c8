/*
 * Shows a settings list whose rows are checkboxes bound to SettingsPrefs. Tapping a row flips its
 * preference, and a new adapter is then built so that every checkbox reads its state again. A
 * native ad is requested in onCreate; SettingAdListener checks the loaded ad against the nativeAd
 * field and passes it back through showNativeAd for rendering. onCreate also closes a running
 * textVideoSubtitileActivity and deletes the VideoPopup folder on external storage, which that
 * activity fills with its test clip.
 */
package obdelor.info.sxhdvideoplayer.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obdelor.info.sxhdvideoplayer.AdConfig;
import obdelor.info.sxhdvideoplayer.R;

public class SettingActivity extends Activity 
{
	/**
	 * Static and assigned in onCreate; the adapter and ItemClickListener read it, so it must be
	 * set before setupListView runs.
	 */
	public static SettingsPrefs prefs;
	
	private ImageView backButton;
	
	private LinearLayout adContainer;
	private LinearLayout nativeAdView;
	/**
	 * Package-visible so that SettingAdListener can compare the loaded ad with it by identity.
	 */
	NativeAd nativeAd;
	
	/**
	 * Both arrays are indexed by list position in getView and must hold at least getCount()
	 * entries.
	 */
	String[] optionTitles;
	String[] optionNotes;

	ListView optionList;
	SettingAdapter adapter = null;
	
	private void setupListView()
	{
		for(String s : optionTitles)
			Log.i("jj", "displayListView: "+s);
		// The context and layout arguments are not used by the adapter; getView always inflates
		// R.layout.state_info.
		adapter = new SettingAdapter(SettingActivity.this, SettingActivity.this, R.layout.state_info, optionTitles);
	    optionList = (ListView)findViewById(R.id.listView1);
	    optionList.setDivider(null);
	    optionList.setAdapter(adapter);
	    optionList.setOnItemClickListener(new ItemClickListener(SettingActivity.this));
	}

	private void renderNativeAd(NativeAd ad) 
	{
		// Unbinds the ad from any views it was registered with before, before it is bound to the
		// newly inflated layout.
		ad.unregisterView(); 
		adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
        // The view is inflated with attachToRoot false and added by hand after the container is
        // cleared, so only one ad view is ever present.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_1, adContainer, false);
        
        if (adContainer != null) 
        {
	        adContainer.removeAllViews();
        }
        
        adContainer.addView(nativeAdView);

        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(SettingActivity.this, ad, true);
        // Index 0 puts the ad choices badge ahead of any views already in its container.
        adChoicesContainer.addView(adChoicesView, 0);

        AdIconView nativeAdIcon = (AdIconView) nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE keeps the button's space in the layout; the text is still set in either case.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());
        
        // Only the title and the call-to-action react to taps; the media and icon views are passed
        // to the SDK separately.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        ad.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
	}

	/**
	 * Package-level entry point, so that SettingAdListener can reach the private renderNativeAd.
	 */
	static void showNativeAd(SettingActivity activity, NativeAd ad)
	{
		activity.renderNativeAd(ad);
	}
	
	private void loadNativeAd()
	{
		// Loading is asynchronous; the result arrives in SettingAdListener.onAdLoaded or onError.
		nativeAd = new NativeAd(SettingActivity.this, AdConfig.nativeAdPlacementId);
		nativeAd.setAdListener(new SettingAdListener(SettingActivity.this));
		nativeAd.loadAd();		
	}
	
	private class SettingAdapter extends BaseAdapter 
	{
        private class ViewHolder 
        {
            CheckBox checkBox;
            TextView titleView;
    		TextView modeView;
        }
        
        /**
         * Shared across getView calls and reassigned at the start of each call before it is used.
         */
        ViewHolder holder=null;
        
        private String[] labels;
        final SettingActivity owner;
          
        public SettingAdapter(SettingActivity owner, Context context,
				int listItemLayoutRes, String[] labels) 
        {
        	this.owner=owner;
			this.labels = labels;
		}

		@Override
		public int getCount() 
		{
	       // Fixed at three rows, matching the three entries that onCreate puts into optionTitles
	       // and optionNotes.
	       return 3;
        }

		@Override
        public Object getItem(int position) 
        {
	        return null;
        }

		@Override
        public long getItemId(int position) 
        {
	        return position;
        }

		@Override
        @SuppressLint("WrongConstant")
		public View getView(final int position, View convertView, final ViewGroup parent)
        {
	        // The title and note texts are set only when a row is first inflated; a reused row
	        // keeps its tag's holder and the text it was built with.
	        View rowView = convertView;
	        if (convertView == null) 
	        {
		        try 
		        {
			        LayoutInflater inflater = (LayoutInflater)owner.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			        rowView = inflater.inflate(R.layout.state_info, null);
			        holder = new ViewHolder();
			        holder.checkBox = (CheckBox)rowView.findViewById(R.id.checkBox1);          
			        holder.titleView = (TextView) rowView.findViewById(R.id.code);
		            holder.titleView.setText(owner.optionTitles[position]);
		            holder.modeView = (TextView) rowView.findViewById(R.id.mode);
		            holder.modeView.setText(owner.optionNotes[position]);
		            rowView.setTag(holder);
		        } 
		        catch (Exception e) {}
	        }
	        else
	        	holder = (ViewHolder) convertView.getTag();
	        holder.checkBox.setTag(position);

	        // Each checkbox only mirrors a preference. Rows 0 to 2 default to checked because
	        // SettingsPrefs returns true for those keys when they are unset.
	        if( position==0 )
	        {
	        	if(prefs.isMultipleView())
	        	{
	        		holder.checkBox.setChecked(true);
	        	}
	        	else
	        		holder.checkBox.setChecked(false);
	        }
	        else if( position==1 )
	        {
	        	if(prefs.isBackgroundPlaying())
	        	{
	        		holder.checkBox.setChecked(true);
	        	}
	        	else
	        		holder.checkBox.setChecked(false);
	        }
	        else if( position==2 )
	        {
	        	if(prefs.isBackgroundPlayingPopup())
	        	{
	        		holder.checkBox.setChecked(true);
	        	}
	        	else
	        		holder.checkBox.setChecked(false);
	        }
	        else if( position==3 )
	        {
	        	if(prefs.isSubtitle())
	        	{
	        		holder.checkBox.setChecked(true);
	        	}
	        	else
	        		holder.checkBox.setChecked(false);
	        }
	        else if( position==4 )
	        {
	        	if(prefs.isInternalSubtitle())
	        	{
	        		holder.checkBox.setChecked(true);
	        	}
	        	else
	        		holder.checkBox.setChecked(false);
	        }

	        return rowView;
        }
	}
	
	void deleteRecursively(File file)
	{
		// Children are deleted first because File.delete fails on a directory that is not empty.
		// listFiles returns null on an I/O error, in which case only the delete of the entry
		// itself is tried.
		if(file.isDirectory() && file.listFiles() != null)
		{
			for(File child : file.listFiles())
			{
				deleteRecursively(child);
			}
		}

		// The result of delete is not checked, so a failed delete passes silently.
		file.delete();
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// Runs after super has finished the activity, so the slide animation applies to the
		// closing transition.
		overridePendingTransition(R.anim.slide_in_right,R.anim. slide_out_left);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
	    super.onCreate(savedInstanceState);
	    // Must come before setupListView, because the adapter reads the static prefs field.
	    prefs = SettingsPrefs.getInstance(SettingActivity.this);
	    setContentView(R.layout.settings);
	    
	    loadNativeAd();
	    
		File directory = new File(Environment.getExternalStorageDirectory()+"/VideoPopup");
	    	    
	    // Both branches assign the same three titles and notes, so the row texts do not depend on
	    // the SDK level.
	    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH )
	    {
	    	optionTitles = new String[]{"Enable Multiple Video Popups ","Enable Audio in BackGround ","Enable Audio Only Player in Notification "};
			optionNotes = new String[]{"(For Video Popup Mode only)","(For Full Screen Mode only)","(For Video Popup Mode only)"};
	    }
	    else
	    {
	    	optionTitles = new String[]{"Enable Multiple Video Popups ","Enable Audio in BackGround ","Enable Audio Only Player in Notification "};
		    optionNotes = new String[]{"(For Video Popup Mode only)","(For Full Screen Mode only)","(For Video Popup Mode only)"};
	    }
	    
	    
	    // Finishes the test-clip player and clears the static reference so that it no longer holds
	    // that activity; the folder holding its clip is deleted below.
	    if(textVideoSubtitileActivity.current != null)
	    {
	    	textVideoSubtitileActivity.current.finish();
	    	textVideoSubtitileActivity.current = null;
	    }
	    
	    backButton = (ImageView)findViewById(R.id.btn);
	   	backButton.setOnClickListener(new CloseClickListener(SettingActivity.this));

	    // Removes the whole VideoPopup folder, including the clip that textVideoSubtitileActivity
	    // extracted; that activity copies it again the next time it runs.
	    if(directory.exists())
	    	
	    {
	    	deleteRecursively(directory);	    	
	    }
	    
	    setupListView();
	    
	    
    }

	@Override
    protected void onDestroy() 
    {
        // nativeAd is always assigned in onCreate through loadNativeAd, so destroy releases the ad
        // before the activity is torn down.
        nativeAd.destroy();
        super.onDestroy();
    }

	@Override
    protected void onPause() 
    {
        super.onPause();
    }

	@Override
    protected void onStart() 
    {
        super.onStart();
    }

	@Override
    protected void onResume() 
    {
        super.onResume();
    }
    
	class CloseClickListener implements View.OnClickListener 
    {
    	final SettingActivity owner;
    	
    	CloseClickListener(SettingActivity owner)
    	{
    		this.owner = owner;
    	}

		@Override
        public void onClick(View v) 
        {
			// Unlike the back key, closing with this button applies no slide transition.
			owner.finish();
        }
    }
	
	class ItemClickListener implements AdapterView.OnItemClickListener
	{
			final SettingActivity owner;
			
			ItemClickListener(SettingActivity owner)
	    	{
	    		this.owner = owner;
	    	}
			
    	@Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) 
        {
    			// The position matches the row order used in getView. Each branch reads the
    			// current value and stores its opposite.
    			if( position==0 )
    			{
    				if(owner.prefs.isMultipleView())
    				{
    					owner.prefs.setMultipleView(false);
    				}
    					
    				else
    				{
    					owner.prefs.setMultipleView(true);
    				}
    			}
    			else if( position==1 )
    			{
    				if(owner.prefs.isBackgroundPlaying())
    				{
    					owner.prefs.setBackgroundPlaying(false);
    				}
    					
    				else
    				{
    					owner.prefs.setBackgroundPlaying(true);
    				}
    			}
    			else if( position==2 )
    			{
    				if(owner.prefs.isBackgroundPlayingPopup())
    				{
    					owner.prefs.setBackgroundPlayingPopup(false);
    				}
    					
    				else
    				{
    					owner.prefs.setBackgroundPlayingPopup(true);
    				}

    			}
    			else if( position==3 )
    			{
    				if(owner.prefs.isSubtitle())
    				{
    					owner.prefs.setSubtitle(false);
    				}
    					
    				else
    				{
    					// Turning the subtitle flag on clears the internal-subtitle flag, and row
    					// 4 does the reverse, so the two are never both on; turning either one off
    					// leaves the other as it is.
    					owner.prefs.setSubtitle(true);
    					if(owner.prefs.isInternalSubtitle())
    						owner.prefs.setInternalSubtitle(false);
    				}
    			}
    			else if( position==4 )
    			{
    				if(owner.prefs.isInternalSubtitle() == false)
    					{
	    					owner.prefs.setInternalSubtitle(true);
	    					if(owner.prefs.isSubtitle())
	    						owner.prefs.setSubtitle(false);
    					}
    				else
    				{
    					owner.prefs.setInternalSubtitle(false);
    				}
    			}

    			// The checkboxes are never toggled directly, so a fresh adapter is set to make
    			// getView read every preference again and redraw the rows.
    			owner.adapter = new SettingAdapter(owner, owner, R.layout.state_info, owner.optionTitles);
    		    owner.optionList.setAdapter(owner.adapter);

        }
    }

}
