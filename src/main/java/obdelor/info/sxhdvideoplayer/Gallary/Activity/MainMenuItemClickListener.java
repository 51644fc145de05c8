/*
 * Dispatches the activity's popup-menu choices by item id: sharing a store link, opening store,
 * developer and privacy pages, starting settings, showing the new-folder dialog, and switching
 * between video and folder browsing. Each id is tested in turn with its own if, and the activity
 * is reached through the wrapping MenuClickListener. Switching modes writes static state on
 * GalleryActivityNew, namely browseMode and the ad container's visibility, and
 * ViewModeToggleListener later reads browseMode.
 */
package obdelor.info.sxhdvideoplayer.Gallary.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import obdelor.info.sxhdvideoplayer.R;
import obdelor.info.sxhdvideoplayer.setting.SettingActivity;

class MainMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final GalleryActivityNew.MenuClickListener menuListener;
    MainMenuItemClickListener(GalleryActivityNew.MenuClickListener menuListener) { this.menuListener = menuListener; }
    public boolean onMenuItemClick(MenuItem item) {
        // Share returns at once; every other branch falls through to the final return true, so any
        // item counts as handled.
        if (item.getItemId()== R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "APP NAME (Open it in Google Play Store to Download the Application)");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + menuListener.activity.getPackageName());
            menuListener.activity.startActivity(Intent.createChooser(intent, "Share via"));
            return true;
        }
        // The market-scheme link goes through the activity's openUri rather than through an intent
        // built here.
        if (item.getItemId()== R.id.action_rate)
            menuListener.activity.openUri("market://details?id=" + menuListener.activity.getPackageName());
        if (item.getItemId()== R.id.action_more) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
            menuListener.activity.startActivity(intent);
        }
        if (item.getItemId()==R.id.privcy) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://privacy-policy.example/"));
            menuListener.activity.startActivity(intent);
        }
        if (item.getItemId()== R.id.action_setting) {
            Activity activity = menuListener.activity;
            activity.startActivity(new Intent(activity, SettingActivity.class));
        }

        if (item.getItemId()== R.id.createnew) {
            Dialog dialog = new Dialog(menuListener.activity);
            LayoutInflater inflater = menuListener.activity.getLayoutInflater();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = inflater.inflate(R.layout.new_folder_create_dialog, null);
            dialog.setContentView(view);
            // Back presses and outside taps cannot close the dialog, so only the create and cancel
            // buttons dismiss it.
            dialog.setCancelable(false);
            EditText editText = (EditText)view.findViewById(R.id.name);
            ((Button)view.findViewById(R.id.create)).setOnClickListener(new CreateFolderClickListener(this, editText, dialog));
            ((Button)view.findViewById(R.id.cancel)).setOnClickListener(new CancelDialogClickListener(this, dialog));
            dialog.show();
        }


        // Video mode hides the ad container and lists videos through queryVideos with an empty
        // string and zero.
        if (item.getItemId() == R.id.video) {
            GalleryActivityNew.adContainer.setVisibility(View.GONE);
            GalleryActivityNew.browseMode = "Video";
            menuListener.activity.headerText.setText("Videos");
            menuListener.activity.queryVideos("", 0);
        }
        // Folder mode shows the ad container again and reloads the buckets. It picks the header
        // text from pickMode, and "multy" gets the upper-cased merge string.
        if (item.getItemId()== R.id.folder) {
            GalleryActivityNew.browseMode = "folder";
            GalleryActivityNew.adContainer.setVisibility(View.VISIBLE);
            menuListener.activity.loadBuckets();
            if(menuListener.activity.pickMode.equals("multy")){
                menuListener.activity.headerText.setText(menuListener.activity.getResources().getString(R.string.GalleryTextMerge).toUpperCase());
            }
            else{

                menuListener.activity.headerText.setText(menuListener.activity.getResources().getString(R.string.GalleryText));
            }


        }

        return true;
    }
}
