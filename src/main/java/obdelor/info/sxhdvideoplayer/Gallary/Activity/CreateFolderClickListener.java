/*
 * Handles the create button of the new-folder dialog built by MainMenuItemClickListener. It
 * reaches the activity through two hops, menuListener and then its menuListener. It uses the typed
 * name three ways: as a folder under external storage, as the activity's lastPath, and as a new
 * entry in the saved bucket list, which is written to default shared preferences before the
 * buckets reload.
 */
package obdelor.info.sxhdvideoplayer.Gallary.Activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

class CreateFolderClickListener implements View.OnClickListener {
    final Dialog dialog;
    final EditText nameInput;
    final MainMenuItemClickListener menuListener;
    CreateFolderClickListener(MainMenuItemClickListener listener, EditText text, Dialog dialog) {
        this.menuListener = listener;
        this.nameInput = text;
        this.dialog = dialog;
    }
    /**
     * Makes the named folder under external storage, adds it to the saved buckets, reloads
     * buckets, then closes the dialog.
     */
    public void onClick(View v) {
        // The name is wrapped in slashes, so "Clips" becomes "/Clips/" after the storage root; an
        // empty name yields "//", which points at the root itself.
        String relativePath = "/" + nameInput.getText().toString() + "/";
        menuListener.menuListener.activity.lastPath = nameInput.getText().toString();
        Log.println(Log.ASSERT, "name1", relativePath);
        (new File(Environment.getExternalStorageDirectory().getPath() + relativePath)).mkdirs();
        // The name joins the folders saved before, so the JSON under "MyObject" keeps them all.
        if (menuListener.menuListener.activity.savedBuckets == null)
            menuListener.menuListener.activity.savedBuckets = new ArrayList<String>();
        menuListener.menuListener.activity.savedBuckets.add(nameInput.getText().toString());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(menuListener.menuListener.activity.getApplicationContext()).edit();
        editor.putString("MyObject", (new Gson()).toJson(menuListener.menuListener.activity.savedBuckets));
        // commit blocks until the preferences are written, so the write is done before loadBuckets
        // is called.
        editor.commit();
        menuListener.menuListener.activity.loadBuckets();

        this.dialog.dismiss();
    }
}
