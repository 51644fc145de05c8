/*
 * Start screen that checks the storage and phone-state permissions, starts a background service
 * and a popup manager, and lets the user open the gallery in popup or fullscreen mode. On Android
 * 6 and later, onCreate requests both permissions, or shows a dialog pointing to app settings once
 * the PlaybackFlag singleton has been enabled by an earlier refusal without rationale.
 * onRequestPermissionsResult sets the static denial flags, and handlePermissionDenial then closes
 * the screen. Overlay and settings answers come back through onActivityResult. onDestroy stops the
 * popup manager and re-enables the settings flag that onCreate cleared.
 */
package obdelor.info.sxhdvideoplayer.popupVideoModule;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;
import obdelor.info.sxhdvideoplayer.Gallary.config.ConfigManager;
import obdelor.info.sxhdvideoplayer.R;
import obdelor.info.sxhdvideoplayer.setting.CheckRecentRun;
import obdelor.info.sxhdvideoplayer.setting.SettingsPrefs;

@SuppressLint("WrongConstant")
public class FirstScreenActivity extends AppCompatActivity {

    /**
     * Static references to the most recently created screen, set in onCreate and not cleared in
     * this class.
     */
    public static Context appContext;
    public static FirstScreenActivity instance;
    /**
     * Each is set when its permission was refused but can still be asked for again;
     * handlePermissionDenial reads both and then resets them.
     */
    public static boolean writeStorageDenied;
    public static boolean readPhoneStateDenied;
    public static boolean started;
    public static int galleryFlag;
    ConfigManager launchConfig;
    /**
     * Singleton flag; once it is enabled, onCreate shows the settings dialog instead of the system
     * permission request.
     */
    PlaybackFlag permissionState;
    PopupManager popupController;

    public static SettingsPrefs settings;
    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult; codes 124 and 3
     * are matched there too but are never issued from this class.
     */
    private int permissionRequestCode = 21;
    private int overlayRequestCode = 101;
    private int settingsRequestCode = 202;

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPhoneStatePermission() {


        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermissions() {

        // Both permissions go in one request, in this order. onRequestPermissionsResult reads
        // grantResults[0] as storage and grantResults[1] as phone state, so the two orders must
        // match.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, permissionRequestCode);
    }

    public void showPermissionDialog(Activity activity, String title, CharSequence message) {


        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MyAlertDialogStyle));
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        // The positive button is labelled Cancel and finishes the activity, while the negative one
        // opens this app's settings page; since the dialog is not cancelable, the user must pick
        // one of them.
        builder.setPositiveButton("Cancel", new ExitClickListener(this));
        builder.setNegativeButton("Open Settings", new SettingsClickListener(this));
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Shows a toast naming the refused permissions that can still be asked for, and finishes the
     * screen if there are any. It then clears both flags so a later result starts fresh. The Void
     * return type only ever yields null.
     */
    Void handlePermissionDenial() {


        if (writeStorageDenied && readPhoneStateDenied) {
            Toast.makeText(this, "Video Popup needs Read Phone State and  Write Storage Permissions to work.", Toast.LENGTH_SHORT).show();
            finish();
        } else if (readPhoneStateDenied) {
            Toast.makeText(this, "Video Popup needs Read Phone State Permission to work.", Toast.LENGTH_SHORT).show();
            finish();
        } else if (writeStorageDenied) {
            Toast.makeText(this, "Video Popup needs Write Storage Permission to work.", Toast.LENGTH_SHORT).show();
            finish();
        }
        writeStorageDenied = false;
        readPhoneStateDenied = false;
        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {



        // Back from the overlay permission page: the gallery opens in popup mode only if the grant
        // is now in place, with the same extras as openGallery("popumode").
        if (requestCode == overlayRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(this, GalleryActivityNew.class);
                intent.putExtra("flag", launchConfig.getFlag());
                intent.putExtra("inputType", launchConfig.getInputType());
                intent.putExtra("fullscreenmode", "popumode");
                startActivity(intent);
            } else {
                Toast.makeText(this, "Popup mode cannot be used without this Permission", Toast.LENGTH_SHORT).show();
            }
        }
        // Back from app settings: if either permission is still missing, the settings dialog is
        // shown again, so this repeats until both are granted or the user cancels.
        if (requestCode == settingsRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPhoneStatePermission() || !hasStoragePermission()) {


                showPermissionDialog(this, "Allow Permission", getString(R.string.permission_dialog_message));
            }
        }
        // Request code 3 with RESULT_OK also closes this screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 3:
                    finish();
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissionState = PlaybackFlag.getInstance();
        started = false;

        launchConfig = ConfigManager.getInstance(this);
        setContentView(R.layout.first_screen);
        appContext = this;
        settings = SettingsPrefs.getInstance(FirstScreenActivity.this);
        instance = this;

        if (settings.isLockscreenActivity()) {

            settings.setLockscreenActivity(false);
        }

        // Below Android 6 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPhoneStatePermission() || !hasStoragePermission()) {
                if (permissionState.isEnabled()) {
                    showPermissionDialog(this, "Allow Permission", getString(R.string.permission_dialog_message));
                } else {
                    requestStoragePermissions();
                }
            }
        }

        // The settings enabled flag stays false while this screen lives, and onDestroy sets it
        // back to true; the day count restarts at 0 on every launch.
        settings.setEnabled(false);
        settings.setDayCount(0);
        startService(new Intent(this, CheckRecentRun.class));


        popupController = new PopupManager(this);
        popupController.setCallback(new PopupCallback(this));
        // The callback's home and recent-apps methods are empty, so those events cause nothing
        // here.
        popupController.start();

        findViewById(R.id.popupmode).setOnClickListener(new PopupModeClickListener(this));
        findViewById(R.id.fullscreenmode).setOnClickListener(new FullScreenClickListener(this));


    }

    @Override
    protected void onDestroy() {

        // Stops the manager started in onCreate and drops the reference before the activity goes
        // away.
        if (popupController != null) {
            popupController.stop();
            popupController = null;
        }
        settings.setEnabled(true);
        super.onDestroy();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == permissionRequestCode) {
            // Index 0 is storage. A refusal that still allows a rationale marks
            // writeStorageDenied. A refusal without one, or an empty result array, enables the
            // flag and shows the settings dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    writeStorageDenied = true;
                } else {
                    permissionState.setEnabled(true);
                    showPermissionDialog(this, "Allow Permission", getString(R.string.permission_dialog_message));
                }
            }

            // Index 1 is phone state. The isEnabled check keeps the settings dialog from showing a
            // second time when the storage branch already showed it.
            if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

            } else {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    readPhoneStateDenied = true;
                } else if (!permissionState.isEnabled()) {
                    permissionState.setEnabled(true);
                    showPermissionDialog(this, "Allow Permission", getString(R.string.permission_dialog_message));
                }
            }
            // Runs after both checks, so one toast can report either refusal or both.
            handlePermissionDenial();
        }
        // Any permission missing from the result keeps its granted default, so only the
        // permissions actually reported can fail the three-way check.
        if (requestCode == 124) {
            Map<String, Integer> perms = new HashMap<>();
            // Start with all three permissions marked as granted
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // Fill with actual results from user
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);
            // Check all three permissions
            if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.d("ABSOLUTE", "d");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

        } else if (requestCode == 1001) {
            // Each refusal sends the same read-storage request again under 1001, so this branch
            // runs again for as long as it is refused.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onStart() {

        super.onStart();

    }



    class SettingsClickListener implements DialogInterface.OnClickListener {
        final FirstScreenActivity activity;

        SettingsClickListener(FirstScreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // Opens this app's system details page; the result returns to onActivityResult under
            // settingsRequestCode, where both permissions are checked again.
            activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)), activity.settingsRequestCode);

        }
    }

    class ExitClickListener implements DialogInterface.OnClickListener {
        final FirstScreenActivity activity;

        ExitClickListener(FirstScreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            activity.finish();
        }
    }

    class PopupModeClickListener implements View.OnClickListener {
        final FirstScreenActivity activity;

        PopupModeClickListener(FirstScreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Below API 23 drawing over other apps needs no runtime grant
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
                activity.openGallery("popumode");
            } else {
                // Sends the user to the overlay permission page for this package; the answer
                // arrives in onActivityResult under overlayRequestCode.
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())), activity.overlayRequestCode);
            }
        }
    }

    class FullScreenClickListener implements View.OnClickListener {
        final FirstScreenActivity activity;

        FullScreenClickListener(FirstScreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.openGallery("fullscreen");
        }
    }

    /**
     * Starts the gallery with the launch config's flag and input type and puts the mode string
     * under fullscreenmode; callers pass "popumode" or "fullscreen".
     */
    void openGallery(String mode) {
        Intent intent = new Intent(this, GalleryActivityNew.class);
        intent.putExtra("flag", launchConfig.getFlag());
        intent.putExtra("inputType", launchConfig.getInputType());
        intent.putExtra("fullscreenmode", mode);
        startActivity(intent);
    }

    class PopupCallback implements ResultCallback {
        final FirstScreenActivity activity;

        PopupCallback(FirstScreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRecentAppsPressed() {


        }

        @Override
        public void onHomePressed() {


        }
    }
}
