/*
 * Robolectric tests that drive the launcher screen and GalleryActivityNew end to end through
 * clicks, menus and dialogs, then check the started intents and services, toasts, dialogs and the
 * media store. setUp installs TestMedia and resets static fields on GalleryActivityNew,
 * PlaybackFlag and DefaultService. These fields outlive each activity and would otherwise carry
 * one test's mode, adapters or service instance into the next. The private helpers at the end open
 * the gallery in full-screen mode, add videos with known durations, lay out every list row on a
 * very tall page, and find menu entries by their titles, so each test reads as a sequence of user
 * steps.
 */
package obdelor.info.sxhdvideoplayer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;
import obdelor.info.sxhdvideoplayer.adapter.BucketGridAdapter;
import obdelor.info.sxhdvideoplayer.playerModule.MainActivity;
import obdelor.info.sxhdvideoplayer.popupVideoModule.FirstScreenActivity;
import obdelor.info.sxhdvideoplayer.popupVideoModule.PlaybackFlag;
import obdelor.info.sxhdvideoplayer.service.DefaultService;
import obdelor.info.sxhdvideoplayer.setting.SettingActivity;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 5: the start, the gallery's folders and videos, the video row menu and the top menu. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestMedia.install();
        // Each static is set to the value a fresh launch expects: playback flag off, list view
        // instead of grid, not windowed, no adapters and no running service instance.
        PlaybackFlag.getInstance().setEnabled(false);
        GalleryActivityNew.showAsGrid = false;
        GalleryActivityNew.windowedFlag = false;
        GalleryActivityNew.folderAdapter = null;
        GalleryActivityNew.videoAdapter = null;
        DefaultService.instance = null;
    }

    @Test
    public void permissionOutcomes() {
        // With every permission granted, the launcher requests none and shows no dialog.
        assertNull(shadowOf(start()).getLastRequestedPermission());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // With both permissions denied and a rationale allowed, the launcher requests them.
        // Request code 21 with two denials then gives the toast and finishes the activity.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        FirstScreenActivity asked = start();
        String[] perms = shadowOf(asked).getLastRequestedPermission().requestedPermissions;
        asked.onRequestPermissionsResult(21, perms, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals("Video Popup needs Read Phone State and  Write Storage Permissions to work.", ShadowToast.getTextOfLatestToast());
        assertTrue(asked.isFinishing());

        // With no rationale allowed, the same two denials show the Allow Permission dialog
        // instead, and its positive button finishes the activity.
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        FirstScreenActivity refused = start();
        refused.onRequestPermissionsResult(21, perms, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Allow Permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refused.isFinishing());

        FirstScreenActivity again = start();
        // The negative button of the latest Allow Permission dialog opens the application details
        // settings, with a package: URI for this app, started from the new launcher.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(again).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void modeChoiceOpensTheGalleryInThatMode() {
        FirstScreenActivity first = start();
        // Full-screen mode needs no overlay permission; the gallery intent carries fullscreenmode
        // set to fullscreen.
        first.findViewById(R.id.fullscreenmode).performClick();
        assertGallery("fullscreen", shadowOf(first).getNextStartedActivity());

        // With overlay permission granted, the popup button opens the gallery with fullscreenmode
        // set to popumode.
        ShadowSettings.setCanDrawOverlays(true);
        first.findViewById(R.id.popupmode).performClick();
        assertGallery("popumode", shadowOf(first).getNextStartedActivity());

        // Without overlay permission, the popup button asks for it with request code 101. The
        // gallery opens when the result arrives and canDrawOverlays is true, even with
        // RESULT_CANCELED, so the permission is what matters, not the result code.
        ShadowSettings.setCanDrawOverlays(false);
        first.findViewById(R.id.popupmode).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(101, ask.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(first).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertGallery("popumode", shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void eachGalleryTapPlaysInTheModeItsGalleryWasOpenedWith() throws Exception {
        video("Movies", "clip.mp4", 10000);
        ShadowSettings.setCanDrawOverlays(true);
        FirstScreenActivity first = start();
        shadowOf(app).clearStartedServices(); // the launch's reminder service
        // Each gallery is left open, as Home leaves it, when the next one is opened.
        tapFirstVideo(first, R.id.popupmode);
        // A popup-mode gallery plays a tapped video by starting DefaultService. A full-screen
        // gallery starts MainActivity and no service. Reopening popup mode goes back to the
        // service, so each gallery keeps its own mode while the others stay open.
        assertEquals(DefaultService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        tapFirstVideo(first, R.id.fullscreenmode);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tapFirstVideo(first, R.id.popupmode);
        assertEquals(DefaultService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void galleryListsFoldersTogglesSearchesAndCloses() throws Exception {
        video("Clips", "a.mp4", 5000);
        video("Clips", "b.mp4", 5000);
        video("Movies", "c.mp4", 5000);
        GalleryActivityNew gallery = gallery();
        // Two videos in Clips and one in Movies give two folder rows, Movies first, each showing
        // the folder name and then its full directory path.
        List<View> rows = rows(gallery);
        assertEquals(2, rows.size());
        assertEquals("[Movies, " + dir("Movies") + "]", texts(rows.get(0)).toString());
        assertEquals("[Clips, " + dir("Clips") + "]", texts(rows.get(1)).toString());
        assertTrue(((ImageView) rows.get(1).findViewById(R.id.imageViewFromMediaChooserBucketRowView)).getDrawable() != null);

        // The view toggle switches the GridLayoutManager from 1 span to 2 and back.
        gallery.findViewById(R.id.viewbanava).performClick();
        assertEquals(2, ((GridLayoutManager) gallery.recyclerView.getLayoutManager()).getSpanCount());
        gallery.findViewById(R.id.viewbanava).performClick();
        assertEquals(1, ((GridLayoutManager) gallery.recyclerView.getLayoutManager()).getSpanCount());

        ((SearchView) gallery.findViewById(R.id.searxch)).setQuery("cLI", false);
        // Filtering happens off the main thread, so the loop polls for up to about 5 seconds until
        // one row is left. The match ignores case: cLI finds Clips.
        for (int i = 0; i < 500 && rows(gallery).size() != 1; i++) Thread.sleep(10);
        assertEquals("Clips", texts(rows(gallery).get(0)).get(0));

        // At the folder list, back finishes the activity.
        gallery.backButton.performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void folderListShowsEveryVideoAmongAdRowsAndOpensThePlayer() throws Exception {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < 14; i++) files.add(video("Trip", "v" + i + ".mp4", 5000));
        GalleryActivityNew gallery = gallery();
        // Gives v0 a modification time one minute ahead of now, after the gallery has opened and
        // before the folder is entered. Only v0's row then shows the newkarva view.
        files.get(0).setLastModified(System.currentTimeMillis() + 60000);
        rows(gallery).get(0).performClick();
        assertEquals("Trip", gallery.headerText.getText().toString());

        List<View> rows = rows(gallery);
        // Fourteen videos, plus ad rows at positions 5, 10 and 15, give 17 rows. Ad rows are the
        // ones with no name view, and every other row shows a size of 2.00 KB.
        assertEquals(17, rows.size());
        List<String> shown = new ArrayList<>();
        for (int p = 0; p < rows.size(); p++) {
            assertEquals(p > 0 && p % 5 == 0, rows.get(p).findViewById(R.id.name) == null);
            if (p > 0 && p % 5 == 0) continue;
            shown.add(texts(rows.get(p)).get(0));
            assertEquals("2.00 KB", texts(rows.get(p)).get(1));
            assertEquals(shown.get(shown.size() - 1).equals("v0.mp4"),
                    rows.get(p).findViewById(R.id.newkarva).getVisibility() == View.VISIBLE);
        }
        for (int i = 0; i < 14; i++) assertTrue(shown.contains("v" + i + ".mp4"));
        assertTrue(((ImageView) rows.get(16).findViewById(R.id.imageViewFromMediaChooserGridItemRowView)).getDrawable() != null);
        // Rebinding row 16's holder to position 1 must leave newkarva hidden, so binding resets
        // that view instead of keeping the state from the row the holder showed before.
        RecyclerView.ViewHolder reused = gallery.recyclerView.getChildViewHolder(rows.get(16));
        gallery.recyclerView.getAdapter().bindViewHolder(reused, 1);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.newkarva).getVisibility());

        // The open button on a row starts MainActivity with the video's full path in the id extra.
        rows.get(7).findViewById(R.id.btnopen).performClick();
        Intent player = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(new File(dir("Trip"), texts(rows.get(7)).get(0)).getPath(), player.getStringExtra("id"));

        // Back from inside a folder returns to the folder adapter instead of finishing the
        // activity.
        gallery.backButton.performClick();
        assertFalse(gallery.isFinishing());
        assertTrue(gallery.recyclerView.getAdapter() instanceof BucketGridAdapter);
    }

    @Test
    public void videoRowMenuActsOnItsOwnRow() throws Exception {
        // a runs 125000 ms, which the details dialog must show as 2 min, 5 sec.
        File a = video("Clips", "a.mp4", 125000);
        File b = video("Clips", "b.mp4", 5000);
        GalleryActivityNew gallery = gallery();
        rows(gallery).get(0).performClick();

        rowMenu(gallery, 1, "Details");
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("a.mp4", text(details, R.id.name));
        assertEquals("2.00 KB", text(details, R.id.size));
        // The date uses the pattern MMM dd, yyyy h:mm:ss a, applied to the file's modification
        // time.
        assertEquals(new java.text.SimpleDateFormat("MMM dd, yyyy h:mm:ss a").format(a.lastModified()), text(details, R.id.date));
        assertEquals("mp4", text(details, R.id.type));
        assertEquals("2 min, 5 sec", text(details, R.id.duration));
        assertEquals(a.getPath(), text(details, R.id.location));

        // Row 0 holds b.mp4. Renaming it to trip keeps the mp4 extension, moves the file on disk
        // and updates the media store path. The store lists by datetaken descending, so trip.mp4
        // comes first.
        rowMenu(gallery, 0, "Rename");
        rename("trip");
        File renamed = new File(dir("Clips"), "trip.mp4");
        assertTrue(renamed.exists() && !b.exists());
        assertEquals("[" + renamed.getPath() + ", " + a.getPath() + "]", store().toString());
        assertEquals("trip.mp4", texts(rows(gallery).get(0)).get(0));

        // Confirming delete on row 1 removes a.mp4 from the media store and from the list.
        rowMenu(gallery, 1, "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("[" + renamed.getPath() + "]", store().toString());
        assertEquals(1, rows(gallery).size());

        // c.mp4 is added while a folder is open, and going back lists its Movies folder too.
        File c = video("Movies", "c.mp4", 5000);
        gallery.backButton.performClick();
        rows(gallery).get(0).findViewById(R.id.imageview).performClick(); // the Clips folder's own menu
        PopupMenu folderMenu = ShadowPopupMenu.getLatestPopupMenu();
        // The folder menu's second item removes every video in that folder from the media store,
        // leaving only c.mp4 and the Movies row.
        shadowOf(folderMenu).getOnMenuItemClickListener().onMenuItemClick(folderMenu.getMenu().getItem(1));
        assertEquals("[" + c.getPath() + "]", store().toString());
        assertEquals("Movies", texts(rows(gallery).get(0)).get(0));
        assertEquals(1, rows(gallery).size());
    }

    @Test
    public void topMenuSendsItsIntentsAndSwitchesLists() throws Exception {
        video("Clips", "a.mp4", 5000);
        video("Movies", "c.mp4", 5000);
        GalleryActivityNew gallery = gallery();
        menu(gallery, "Share");
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share chooser wraps a text intent whose text ends with ?id= and this app's package
        // name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + app.getPackageName()));
        menu(gallery, "More apps");
        assertEquals(Intent.ACTION_VIEW, shadowOf(gallery).getNextStartedActivity().getAction());
        menu(gallery, "Privacy policy");
        assertEquals("https://privacy-policy.example/", shadowOf(gallery).getNextStartedActivity().getDataString());
        menu(gallery, "Settings");
        assertEquals(SettingActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        // checkActivities(true) makes starting an activity with no handler throw, so Rate us falls
        // back to its toast.
        shadowOf(app).checkActivities(true);
        menu(gallery, "Rate us");
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        newFolder(gallery, "Trips");
        newFolder(gallery, "Walks");
        assertTrue(new File(dir("Trips")).isDirectory());
        // The activity is rebuilt from its own intent to reload the folders. The two new, empty
        // folders now follow Movies and Clips in the order they were created.
        gallery = Robolectric.buildActivity(GalleryActivityNew.class, gallery.getIntent()).setup().get();
        List<View> rows = rows(gallery);
        assertEquals("[Movies, Clips, Trips, Walks]", "[" + texts(rows.get(0)).get(0) + ", " + texts(rows.get(1)).get(0)
                + ", " + texts(rows.get(2)).get(0) + ", " + texts(rows.get(3)).get(0) + "]");

        // Videos mode lists every video in one flat list: two rows, with c.mp4 first.
        menu(gallery, "Videos");
        assertEquals("Videos", gallery.headerText.getText().toString());
        assertEquals("[c.mp4, 2.00 KB]", texts(rows(gallery).get(0)).toString());
        assertEquals(2, rows(gallery).size());
        menu(gallery, "Folders");
        assertTrue(gallery.recyclerView.getAdapter() instanceof BucketGridAdapter);
        assertEquals(4, rows(gallery).size());
        menu(gallery, "Videos");
        // Back from the flat video list returns to folders, and toggling the view afterwards keeps
        // the folder adapter.
        gallery.backButton.performClick();
        gallery.findViewById(R.id.viewbanava).performClick();
        assertTrue(gallery.recyclerView.getAdapter() instanceof BucketGridAdapter);
    }

    @Test
    public void errorPaths() throws Exception {
        GalleryActivityNew gallery = gallery();
        menu(gallery, "Videos");
        // An empty media store gives the No videos found toast when the flat list is asked for.
        assertEquals("No videos found", ShadowToast.getTextOfLatestToast());

        File clip = video("Clips", "short.mp4", 500);
        menu(gallery, "Folders");
        // An empty name and the name of the existing Clips folder both create nothing, so one
        // folder row remains.
        newFolder(gallery, "");
        newFolder(gallery, "Clips");
        assertEquals(1, rows(gallery).size());

        rows(gallery).get(0).performClick();
        // A 500 ms clip is refused with the under-one-second alert, and no player activity is
        // started.
        rows(gallery).get(0).findViewById(R.id.btnopen).performClick();
        assertEquals("Video should be more than 1 second.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        rowMenu(gallery, 0, "Rename");
        // A name containing a slash fails the rename: the file, the store entry and the row all
        // keep short.mp4.
        rename("no/such");
        assertTrue(clip.exists());
        assertEquals("[" + clip.getPath() + "]", store().toString());
        assertEquals("short.mp4", texts(rows(gallery).get(0)).get(0));

        ShadowMediaMetadataRetriever.reset(); // no duration known
        rowMenu(gallery, 0, "Details");
        // With no duration metadata, the details dialog shows 0 min, 0 sec.
        assertEquals("0 min, 0 sec", text(ShadowDialog.getLatestDialog(), R.id.duration));

        ActivityController<GalleryActivityNew> camera = Robolectric.buildActivity(GalleryActivityNew.class, gallery.getIntent()).setup();
        camera.get().outputUri = Uri.fromFile(new File(dir("Videditor_CamCapture"), "Vid_Cam1.mp4")); // as its Yes sets it
        ShadowMediaMetadataRetriever.addMetadata(camera.get().outputUri.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        camera.recreate(); // turned while the camera records
        shadowOf(camera.get()).callOnActivityResult(2, Activity.RESULT_OK, null);
        // totalDuration reads 1500 after the recreate and a result with request code 2, so
        // outputUri must survive the activity being recreated.
        assertEquals(1500, camera.get().totalDuration);
    }

    private FirstScreenActivity start() {
        // Builds a new launcher, taken through create, start and resume, on every call.
        return Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
    }

    private GalleryActivityNew gallery() {
        FirstScreenActivity first = start();
        first.findViewById(R.id.fullscreenmode).performClick();
        // Opens the gallery as the full-screen button would, using the intent the launcher
        // actually started.
        return Robolectric.buildActivity(GalleryActivityNew.class, shadowOf(first).getNextStartedActivity()).setup().get();
    }

    /** Opens the gallery with one of the launcher's mode buttons, then its first folder, and taps the first video. */
    private void tapFirstVideo(FirstScreenActivity first, int button) {
        first.findViewById(button).performClick();
        GalleryActivityNew gallery = Robolectric.buildActivity(GalleryActivityNew.class, shadowOf(first).getNextStartedActivity()).setup().get();
        ((View) rows(gallery).get(0).findViewById(R.id.imageViewFromMediaChooserBucketRowView).getParent()).performClick();
        // The folder is entered by clicking the parent of its thumbnail, and the first video is
        // then played by clicking its own thumbnail.
        rows(gallery).get(0).findViewById(R.id.imageViewFromMediaChooserGridItemRowView).performClick();
    }

    private static void assertGallery(String mode, Intent intent) {
        assertEquals(GalleryActivityNew.class.getName(), intent.getComponent().getClassName());
        assertEquals(mode, intent.getStringExtra("fullscreenmode"));
    }

    /** A test video whose duration the metadata retriever also reports. */
    private File video(String folder, String name, int ms) throws Exception {
        File file = TestMedia.addVideo(folder, name, ms);
        // The duration is registered under both the plain path and the file URI data source, so
        // the retriever reports it whichever form the code hands it.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        return file;
    }

    private static String dir(String folder) {
        return new File(Environment.getExternalStorageDirectory(), folder).getPath();
    }

    private List<String> store() {
        List<String> paths = new ArrayList<>();
        // Lists the media store's video paths, newest datetaken first, as the assertions expect
        // them.
        Cursor cursor = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, null, null, "datetaken DESC");
        while (cursor.moveToNext()) paths.add(cursor.getString(0));
        cursor.close();
        return paths;
    }

    /** Every row of the gallery's list, laid out on a page tall enough to hold them all. */
    private static List<View> rows(GalleryActivityNew gallery) {
        // Idling first lets posted list updates land. The 40000 px tall layout then makes every
        // adapter position a child, not just the rows that would fit on a screen.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = gallery.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects text depth first, in child order, so index 0 is the row's first TextView, such
        // as the folder or file name.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void menu(GalleryActivityNew gallery, String title) {
        // Opens the top menu, finds the entry with this title in the popup's ListView and clicks
        // it, then idles. The test fails if no entry matches.
        gallery.findViewById(R.id.setting).performClick();
        ListView list = listIn(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                list.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(title);
    }

    private static ListView listIn(View view) {
        // Depth-first search that returns the first ListView inside the view, or null if there is
        // none.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    private static void rowMenu(GalleryActivityNew gallery, int row, String title) {
        // Opens the row's own menu and clicks every item whose title matches, not only the first,
        // then idles so the resulting dialogs and list updates land.
        rows(gallery).get(row).findViewById(R.id.list).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (title.equals(popup.getMenu().getItem(i).getTitle().toString())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void rename(String name) {
        // Types the name into the MaterialDialog's input and presses its positive action, then
        // idles so the rename finishes before the caller asserts.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void newFolder(GalleryActivityNew gallery, String name) {
        menu(gallery, "New folder");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        // Fills the name field of the New folder dialog and presses create, then idles so the
        // folder list updates before the caller asserts.
        dialog.findViewById(R.id.create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
