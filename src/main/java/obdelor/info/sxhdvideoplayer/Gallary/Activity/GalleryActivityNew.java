/*
 * Lists the device's video folders from the media store, adds folders saved as JSON in the default
 * preferences, and shows them in a RecyclerView with a banner ad above. onCreate binds the views,
 * clears the static clip lists, fixes the pick mode and media type, wires the clip-grid listeners
 * and then calls loadBuckets. Clips picked for merging live in the static selectedClips list,
 * which the DynamicGridView shows and which drag, drop, removal and camera capture all change. A
 * recorded clip comes back through onActivityResult with request code 2, using outputUri, which is
 * kept across recreation by onSaveInstanceState and onCreate.
 */
package obdelor.info.sxhdvideoplayer.Gallary.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import obdelor.info.sxhdvideoplayer.AdConfig;
import obdelor.info.sxhdvideoplayer.Gallary.config.DynamicGridView;
import obdelor.info.sxhdvideoplayer.Gallary.config.GalleryItem;
import obdelor.info.sxhdvideoplayer.GalleryCallback;
import obdelor.info.sxhdvideoplayer.R;
import obdelor.info.sxhdvideoplayer.adapter.BucketGridAdapter;
import obdelor.info.sxhdvideoplayer.adapter.GalleryAdapter;
import obdelor.info.sxhdvideoplayer.model.FlaggedItem;
import obdelor.info.sxhdvideoplayer.model.LocatedItem;
import obdelor.info.sxhdvideoplayer.popupVideoModule.FirstScreenActivity;
import obdelor.info.sxhdvideoplayer.setting.SettingsPrefs;

/**
 * Most state is static and public, so it outlives a single instance and other classes can reach
 * it; onCreate stores the running activity in instance.
 */
public class GalleryActivityNew extends AppCompatActivity implements GalleryCallback{
    /**
     * The banner container; onCreate fills it with an ad view and onBackPressed makes it visible
     * again in single pick mode.
     */
    public static LinearLayout adContainer;
    public static ArrayList<String> videoPathList =new ArrayList<>();
    public static int columnCount,pageCount,selectedBucketId,sortOrder,mediaCount,lastMediaCount;
    public static GalleryAdapter videoAdapter;
    public static String selectedPath;
    /**
     * browseMode is reset to "folder" before each loadBuckets call, and listMode is set to "list"
     * by both loadBuckets and loadCursorVideos.
     */
    public static String browseMode ="folder",listMode = "konu";
    public static GalleryActivityNew instance;

    RelativeLayout bottomBar;
    public ImageView backButton;
    ImageView menuButton;
    String fullscreenMode;
    private LinearLayout.LayoutParams sizeParamsB,sizeParamsA;
    public RecyclerView recyclerView;
    public DynamicGridView dynamicGrid;
    List videoPaths;
    public static BucketGridAdapter folderAdapter;
    public static Date startDate;
    public TextView headerText;

    /**
     * Only autoPlay gets the initializer; fullscreenFlag and windowedFlag start false, as Java
     * defaults booleans.
     */
    public static boolean fullscreenFlag,windowedFlag,autoPlay = true;
    public static boolean hasRecorded,showAsGrid,hasImages,playerClosed;

    public String outputPath;
    public File captureDir;
    public int position=0;
    public List<String> titles = new ArrayList<>();
    /**
     * Backing list of the clip grid; because it is static it keeps its items between instances
     * until clearLists runs or back is pressed with galleryMode 1.
     */
    public static ArrayList<LocatedItem> selectedClips = new ArrayList<>();
    /**
     * onCreate sets this to 2, and onBackPressed leaves the screen only when it is 1.
     */
    public static int galleryMode = 2;
    Button viewSizeButton,doneButton;
    public static String selectedFolder ="";
    public String mediaType, pickMode;

    public GalleryGridAdapter gridAdapter;
    public String videoPath;
    public Cursor cursor;
    public RelativeLayout halfView;
    String lastPath;
    public TextView counterText;
    public Uri outputUri;
    /**
     * Sum in milliseconds of captured clips at least one second long, reduced again by removeClip
     * when the clip's duration can be read.
     */
    public long totalDuration = 0;
    ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * selectedIndex is the highlighted position in the clip grid; sizeToggled is 1 while halfView
     * is grown by 300 and 0 otherwise.
     */
    int selectedIndex=0,sizeToggled=0;
    public ArrayList<GalleryItem> buckets = new ArrayList<>();
    public ArrayList<GalleryItem> folderList = new ArrayList<>();
    public static SettingsPrefs settings;
    /**
     * Both lists are recreated in onCreate and may be replaced by lists read from the default
     * preferences.
     */
    public static ArrayList<String> newFilePaths,openedFilePaths;
    ArrayList<String> savedBuckets;

    /**
     * Builds a FlaggedItem (flag false) for each row's _data path, skipping .flv files, and hands
     * the list to a new GalleryAdapter on the RecyclerView. An empty cursor only shows a toast and
     * leaves the current adapter in place.
     */
    private void loadCursorVideos(Cursor cursor, String folder, int bucketId) {
        // A fresh list on each call, so entries from an earlier folder do not carry over.
        videoPaths = new ArrayList();
        listMode = "list";
        if (mediaType.equals("video")) {
        }
        if (cursor.getCount() > 0) {
            for (int index = 0; index < cursor.getCount(); ++index) {
                cursor.moveToPosition(index);
                int pathIndex = cursor.getColumnIndex("_data");
                Log.i("jj", "setAdapter: " + cursor.getString(pathIndex));
                // The check is case-sensitive: "clip.flv" is skipped, but "clip.FLV" and
                // "clip.mp4" are kept.
                if (!cursor.getString(pathIndex).endsWith(".flv")) {
                    Log.println(Log.ASSERT, "arrayList", "" + new FlaggedItem(cursor.getString(pathIndex), false));
                     videoPaths.add(new FlaggedItem(cursor.getString(pathIndex), false));
                }
            }

            // The query behind this cursor has no selection, so it holds every row of the chosen
            // store; folder and bucketId are only passed through to the adapter.
            videoAdapter = new GalleryAdapter(this, 0, videoPaths, false, BucketGridAdapter.current, folder, bucketId);
            recyclerView.setAdapter(videoAdapter);
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.gallery_no_video_toast), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks the video or image store from mediaType and asks for rows newest first by datetaken.
     * Any exception, including a null cursor reaching getCount or a null mediaType, is printed and
     * leaves the list unchanged.
     */
    void queryVideos(String folder, int bucketId) {
        try {
            Uri mediaUri = mediaType.equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            ContentResolver contentResolver = this.getContentResolver();
            // The cursor is stored in the field and is not closed on this path.
            cursor = contentResolver.query(mediaUri, new String[]{"_data", "_id"}
                    , null, null, "datetaken" + " DESC"
            );
            loadCursorVideos(cursor, folder, bucketId);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sets pickMode to "single" and mediaType to "video", so the merge panel halfView is hidden
     * and the bottom bar's margins are zeroed. Two tab titles are appended to titles on each call.
     */
    @SuppressLint("WrongConstant")
    private void setupModeUi() {
        pickMode = "single";
        mediaType = "video";
        if (pickMode.equals("multy")) {
            halfView.setVisibility(View.VISIBLE);
        } else {
            halfView.setVisibility(View.GONE);
            // The cast needs bottomBar's parent to be a LinearLayout; any other parent throws
            // ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
            params.bottomMargin = 0;
            params.setMargins(0, 0, 0, 0);
            bottomBar.setLayoutParams(params);
        }
        titles.add(mediaType.equals("video") ? getResources().getString(R.string.VideogalleryString) : getResources().getString(R.string.ImagegalleryString));
        titles.add(getResources().getString(R.string.FolderString));
    }

    /**
     * Empties the static lists so a new instance does not show clips picked in an earlier one.
     */
    private void clearLists() {
        videoPathList.clear();
        selectedClips.clear();
    }

    /**
     * onCreate calls this right after markFullscreen, so FirstScreenActivity.galleryFlag ends at 0
     * once onCreate has run.
     */
    private void setupGridListeners() {
        FirstScreenActivity.galleryFlag =0;
        gridAdapter = new GalleryGridAdapter(this, selectedClips,
                getResources().getInteger(R.integer.column_count));
        dynamicGrid.setAdapter(gridAdapter);
        // Long press starts edit mode, drag reorders selectedClips, drop ends edit mode and
        // redraws, and a plain click moves the highlight.
        dynamicGrid.setOnDropListener(new DropListener(this));
        dynamicGrid.setOnDragListener(new DragListener());
        dynamicGrid.setOnItemLongClickListener(new ItemLongClickListener());
        dynamicGrid.setOnItemClickListener(new ItemClickListener());
    }

     /**
      * Fills buckets from the video store and from the saved folder names, then shows them through
      * a new BucketGridAdapter. The buckets field is never cleared, so repeated calls, such as
      * from onBackPressed, depend on contains, and so on GalleryItem.equals, to avoid duplicates.
      * If the query returns null, nothing changes on screen.
      */
     final void loadBuckets() {
        listMode = "list";
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With no saved value, Gson parses the empty string to null, which the null check before
        // the merge handles.
        savedBuckets = new Gson().fromJson(sharedPrefs.getString("MyObject", ""), new PathListTypeToken(this).getType());
        // The projection order matters: index 0 is read as the bucket id, 1 as the display name
        // and 2 as the file path.
        cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"bucket_id", "bucket_display_name", "_data"}, null, null, "datetaken DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                GalleryItem bucket = new GalleryItem(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2), false
                );
                if (!buckets.contains(bucket)) {
                    buckets.add(bucket);
                }
            }
            // Saved folders that the media store did not report are added as extra entries
            if (savedBuckets != null) {
                for (int i = 0; i < savedBuckets.size(); i++) {
                    boolean found = false;
                    Iterator<GalleryItem> iterator = buckets.iterator();
                    while (iterator.hasNext()) {
                        GalleryItem album = iterator.next();
                        // This is a substring test, so a saved "Clips" also matches
                        // ".../MyClips/a.mp4". An entry added by an earlier call has a path ending
                        // in that name, so a later call finds it and does not add it again.
                        if (album.path.contains(savedBuckets.get(i))) {
                            found = true;
                        }
                    }
                    if (found == true) {
                    } else {
                        // The saved folder name is joined to the external storage root, so
                        // "Clips" forms "<root>/Clips".
                        String folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + savedBuckets.get(i);
                        // Ids come from 111111 plus the saved index, so the third saved folder (i
                        // = 2) gets 111113, and ids stay distinct among saved entries.
                        GalleryItem bucket = new GalleryItem(
                                111111 + i,
                                savedBuckets.get(i),
                                folderPath, false
                        );
                        buckets.add(bucket);
                    }
                }
            }
            // Closed only after every row and every saved name has been handled; the adapter works
            // from the buckets list, not from the cursor.
            cursor.close();
            Log.e("count", " " + buckets.size());
            folderAdapter = new BucketGridAdapter(this, 0, buckets, true, showAsGrid);

            recyclerView.setAdapter(folderAdapter);
        }

    }

    /**
     * Adds the clip at videoPath to selectedClips unless it already holds 10, then rebuilds the
     * grid adapter and updates the counter, for example " 3 Clip". Both branches end in the same
     * state; the first only drops the old adapter reference first.
     */
    private void addClipForMerge() {
        if (selectedClips.size() >= 10) {
            Toast.makeText(this, getResources().getString(R.string.merge_max_video_alert), Toast.LENGTH_LONG).show();
        } else {
            if (this.gridAdapter != null) {
                this.gridAdapter = null;
                // The id is the current time cast to int, which keeps only the low 32 bits, so it
                // can be negative.
                this.selectedClips.add(new LocatedItem(this.videoPath, (int) System.currentTimeMillis()));
                this.gridAdapter = new GalleryGridAdapter(this, this.selectedClips, this.getResources().getInteger(R.integer.column_count));
                this.dynamicGrid.setAdapter(this.gridAdapter);
                this.counterText.setText(" " + this.selectedClips.size() + " Clip");
                this.gridAdapter.notifyDataSetChanged();
            } else {
                selectedClips.add(new LocatedItem(videoPath, (int) System.currentTimeMillis()));
                gridAdapter = new GalleryGridAdapter(this, this.selectedClips, this.getResources().getInteger(R.integer.column_count));
                dynamicGrid.setAdapter(this.gridAdapter);
                counterText.setText(" " + this.selectedClips.size() + " Clip");
                this.gridAdapter.notifyDataSetChanged();
            }

        }
    }

     private void onSingleMode() {
    }

    /**
     * Routes a finished capture by pickMode: "multy" queues the clip for merging, while "single"
     * calls onSingleMode, which has no body. A null pickMode throws NullPointerException.
     */
    private void dispatchAction() {
        if (pickMode.equals("single")) {
            onSingleMode();
        } else if (pickMode.equals("multy")) {
            addClipForMerge();
        } else if (pickMode.equals("")) {
        }
    }

    /**
     * Must run after setContentView and before any method that touches these fields. Search
     * listeners, the view-mode toggle and all the widgets are bound here, and the RecyclerView
     * starts with a one-column grid.
     */
    private void bindViews() {
        ImageView viewMode = (ImageView) findViewById(R.id.viewbanava);
        SearchView searchView = (SearchView) findViewById(R.id.searxch);
        // The SearchView's inner text field is looked up by id so its text color can be set to
        // white.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchView.setOnCloseListener(new SearchCloseListener(this));
        searchView.setOnSearchClickListener(new HideViewClickListener(this));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        viewMode.setOnClickListener(new ViewModeToggleListener(this, viewMode));
        halfView = (RelativeLayout) findViewById(R.id.halfview);

        counterText = (TextView) findViewById(R.id.tv_videoCounter);
        doneButton = (Button) findViewById(R.id.doneBtn);
        bottomBar = (RelativeLayout) findViewById(R.id.relative1);
        viewSizeButton = (Button) findViewById(R.id.btnViewSizeChange);

        recyclerView = (RecyclerView) findViewById(R.id.gridview12);
        dynamicGrid = (DynamicGridView) findViewById(R.id.dynamic_grid);
        menuButton = (ImageView) findViewById(R.id.setting);
        headerText = (TextView) findViewById(R.id.txt);
        backButton = (ImageView) findViewById(R.id.btn);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        recyclerView.setHasFixedSize(true);
    }
    /**
     * Opens the given URI with ACTION_VIEW; when no app can handle it, ActivityNotFoundException
     * is caught and a toast is shown.
     */
    public void openUri(String uri) {
        Uri parsed = Uri.parse(uri);
        Intent intent = new Intent( Intent.ACTION_VIEW, parsed);
        try {
            this.startActivity(intent);
        }catch (ActivityNotFoundException exception) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes the clip at index, throwing IndexOutOfBoundsException before anything else if the
     * index is out of range. It subtracts the clip's duration when metadata can be read, rebuilds
     * the grid, and moves selectedIndex so it still points into the list.
     */
    public void removeClip(int index) {
        LocatedItem clip = selectedClips.remove(index);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(clip.getPath());
            totalDuration -= Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception exception) {
        }
        try {
            retriever.release();
        } catch (Exception exception) {
        }
        gridAdapter = null;
        gridAdapter = new GalleryGridAdapter(this, this.selectedClips,
                getResources().getInteger(R.integer.column_count));
        dynamicGrid.setAdapter(gridAdapter);
        counterText.setText(" " + selectedClips.size() + " Clip");
        gridAdapter.notifyDataSetChanged();
        // Trace on [A,B,C,D] with selectedIndex 2: removing index 0 gives 1, removing index 2
        // gives 0, and removing index 3 keeps 2, which is still below the new size of 3.
        if (selectedIndex <= selectedClips.size()) {
            if (index < selectedIndex) {
                selectedIndex--;
            } else if (index == selectedIndex) {
                selectedIndex = 0;
            }
            if (selectedIndex <= 0) {
                selectedIndex = 0;
            }
        } else {
            selectedIndex = 0;
        }
        // Final guard: an index at or past the end, including any index once the list is empty,
        // falls back to 0.
        if (selectedIndex >= selectedClips.size()) {
            selectedIndex = 0;
        }
        if (selectedClips.size() != 0) {

        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; "Yes" starts a new capture through
     * CaptureDialogListener and "No" closes it.
     */
    public void showShortClipDialog() {
        AlertDialog alert;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Info");
        builder.setMessage("Pl.Record another video. Video should be more than 1 second.");
        builder.setCancelable(false);
        builder.setPositiveButton(
                "Yes", new CaptureDialogListener());
        builder.setNegativeButton("No", new CancelDialogListener());
        alert = builder.create();
        alert.setIcon(R.drawable.info);
        alert.show();
    }

    /**
     * Sets the shared galleryFlag to 1; setupGridListeners sets it back to 0.
     */
    public void markFullscreen() {
        FirstScreenActivity.galleryFlag = 1;
    }

    /**
     * Only request code 2, the camera capture, does anything. On success it reads the file path
     * from outputUri, which must have been set by CaptureDialogListener or restored in onCreate,
     * and then measures the clip.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    String uriPath = outputUri.getPath();
                    videoPath = uriPath.trim();
                    Log.e("GalleryActivity", "u=" + uriPath);
                    Log.e("GalleryActivity", "videoPath=" + videoPath);
                    long timeInmillisec;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(videoPath);
                        // Duration in milliseconds; a file whose metadata cannot be read jumps to
                        // the outer catch.
                        timeInmillisec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        try {
                            Log.e("GalleryActivity", "timeInmillisec=" + timeInmillisec);
                            // A clip under one second is refused below, so it adds nothing.
                            if (timeInmillisec >= 1000) totalDuration += timeInmillisec;
                        } catch (Exception exception) {
                            Log.e("GalleryActivity", "exception e1=" + exception);
                            if (mediaType.equals("video")) {
                                if (timeInmillisec < 1000) {
                                    showShortClipDialog();
                                } else {
                                    dispatchAction();
                                }
                            } else if (mediaType.equals("image")) {

                            } else {
                                dispatchAction();
                            }
                        }
                    } catch (Exception exception) {
                        // A zero duration sends a video down the short-clip branch below, so an
                        // unreadable recording asks for a new capture.
                        timeInmillisec = 0;
                        Log.e("GalleryActivity", "exception e1=" + exception);
                        if (!mediaType.equals("video") && !mediaType.equals("image")) {
                            dispatchAction();
                        }
                    }
                    try {
                        retriever.release();
                    } catch (Exception exception) {
                    }
                    // Example: 750 ms shows the short-clip dialog and adds nothing; 4200 ms is
                    // added to totalDuration and dispatchAction runs, which in "multy" mode queues
                    // the clip.
                    if (mediaType.equals("video")) {
                        if (timeInmillisec < 1000) {
                            showShortClipDialog();
                        } else {
                            dispatchAction();
                        }
                    } else if (mediaType.equals("image")) {
                    } else {
                        dispatchAction();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, this.getResources().getString(R.string.gallery_recording_cancle), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.gallery_recording_failed), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    /**
     * With galleryMode 1, back clears the flags and selected clips and closes the screen. With
     * galleryMode 2, which onCreate sets, it reloads the folder list and resets the header
     * instead.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        Log.println(Log.ASSERT, "isBucketload", "isBucketload");
        if (galleryMode == 1) {
            windowedFlag = false;
            fullscreenFlag = false;
            selectedClips.clear();
            finish();
        } else {
            browseMode = "folder";
            // buckets keeps its earlier entries, and loadBuckets adds only items that contains
            // does not find.
            loadBuckets();
            if (pickMode.equals("multy")) {
                headerText.setText(getResources().getString(R.string.GalleryTextMerge).toUpperCase());
            } else {
                headerText.setText(getResources().getString(R.string.GalleryText));
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Ends edit mode and reattaches the adapter, creating one if needed, so the grid redraws from
     * selectedClips after DragListener has reordered it. The constructor argument is ignored.
     */
    class DropListener implements DynamicGridView.OnDropListener {
        DropListener(GalleryActivityNew galleryActivityNew) {
        }

        @Override
        public void onDrop() {
            dynamicGrid.stopEditMode();
            if (gridAdapter != null) {
                dynamicGrid.setAdapter(gridAdapter);
            } else {
                gridAdapter = new GalleryGridAdapter(GalleryActivityNew.this, selectedClips,
                        getResources().getInteger(R.integer.column_count));
                dynamicGrid.setAdapter(gridAdapter);
            }
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lets the on-screen back button behave exactly like the system back key.
     */
    class BackClickListener implements View.OnClickListener {
        BackClickListener(GalleryActivityNew galleryActivityNew) {
        }

        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

    /**
     * Inflates menu_main in a popup anchored to the menu button and hands item clicks to
     * MainMenuItemClickListener.
     */
    class MenuClickListener implements View.OnClickListener {
        final GalleryActivityNew activity;
        MenuClickListener(GalleryActivityNew galleryActivityNew) {
            this.activity = galleryActivityNew;
        }

        @Override
        public void onClick(View view) {
            PopupMenu popupMenu = new PopupMenu(GalleryActivityNew.this, GalleryActivityNew.this.menuButton);
            popupMenu.getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());
            // Force the popup to show the menu item icons
            try {
                // Looks for a field named mPopup among PopupMenu's own declared fields and calls
                // setForceShowIcon(true) on its value. If the field is missing the loop just ends,
                // and any reflection error is printed, so the menu still opens.
                for (Field field : popupMenu.getClass().getDeclaredFields()) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popupMenu);
                        Class.forName(menuPopupHelper.getClass().getName()).getMethod("setForceShowIcon", new Class[]{Boolean.TYPE}).invoke(menuPopupHelper, new Object[]{true});
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            popupMenu.setOnMenuItemClickListener(new MainMenuItemClickListener(this));
            popupMenu.show();
        }
    }

    /**
     * With at least two selected clips, sets the merge header and joins the clip paths, each
     * followed by "###". Fewer than two clips only shows a toast.
     */
    class MergeClickListener implements View.OnClickListener {
        MergeClickListener(GalleryActivityNew galleryActivityNew) {
        }

        @Override
        public void onClick(View view) {
            if (selectedClips.size() >= 2) {
                headerText.setText(getResources().getString(R.string.MergeVideo).toUpperCase());
                String joinedPaths = "";
                int i = 0;
                // i is raised before use, so get(i - 1) visits indices 0 to size - 1; two clips
                // "/a.mp4" and "/b.mp4" give "/a.mp4###/b.mp4###".
                while (i < selectedClips.size()) {
                    i++;
                    joinedPaths = joinedPaths + selectedClips.get(i - 1).getPath() + "###";
                }
                return;
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.gallery_merge_video_toast), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles halfView between its normal height and 300 taller, swapping the button background to
     * match. The cast requires halfView's parent to be a LinearLayout.
     */
    class ViewSizeClickListener implements View.OnClickListener {
        ViewSizeClickListener(GalleryActivityNew galleryActivityNew) {
        }

        @Override
        public void onClick(View view) {
            if (sizeToggled == 0) {
                sizeToggled = 1;
                viewSizeButton.setBackgroundResource(R.drawable.thumb_output_segment_bg_doun);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) halfView.getLayoutParams();
                layoutParams.height += 300;
                halfView.setLayoutParams(layoutParams);
                return;
            }
            sizeToggled = 0;
            viewSizeButton.setBackgroundResource(R.drawable.thumb_output_segment_bg_up);
            // sizeParamsA and sizeParamsB point to the same params object, so the subtraction
            // applied through A is what gets set back through B.
            sizeParamsB = (LinearLayout.LayoutParams) halfView.getLayoutParams();
            sizeParamsA = sizeParamsB;
            sizeParamsA.height -= 300;
            halfView.setLayoutParams(sizeParamsB);
        }
    }

    class CancelDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            dialog.cancel();
        }
    }

    /**
     * Creates the Videditor_CamCapture folder under the external storage root if needed and names
     * a new file after the current time, for example "Vid_Cam12345.mp4". It then starts the camera
     * with request code 2, which onActivityResult handles. The mkdirs result is not checked.
     */
    class CaptureDialogListener implements DialogInterface.OnClickListener {
        CaptureDialogListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String captureDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Videditor_CamCapture";
            captureDir = new File(captureDirPath);
            if (!captureDir.exists()) {
                captureDir.mkdirs();
            }

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(captureDir.getAbsolutePath());
            stringBuilder.append("/Vid_Cam");
            stringBuilder.append(System.currentTimeMillis());
            stringBuilder.append(".mp4");
            outputPath = stringBuilder.toString();
            File file = new File(outputPath);
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Kept in a field and saved in onSaveInstanceState so the result can still be found
            // after the activity is recreated.
            outputUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            startActivityForResult(intent, 2);
            dialog.cancel();
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        ItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Highlights the tapped clip; notifyDataSetChanged makes the grid redraw.
            selectedIndex = position;
            gridAdapter.notifyDataSetChanged();
        }
    }

    class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        ItemLongClickListener() {
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            dynamicGrid.startEditMode(position);
            return true;
        }
    }

    class DragListener implements DynamicGridView.OnDragListener {

        @Override
        public void onDragStarted(int position) {

        }

        /**
         * Moves the dragged clip one step at a time through adjacent swaps. Trace on [A,B,C,D]
         * from 1 to 3: swap(1,2) gives A,C,B,D, then swap(2,3) gives A,C,D,B. B lands at 3 and the
         * clips it passed shift back one place.
         */
        @Override
        public void onDragMoved(int startItem, int endItem) {
            if (startItem != endItem) {
                if (startItem < endItem) {
                    for (; startItem < endItem; ++startItem) {
                        Collections.swap(selectedClips, startItem, startItem + 1);
                    }
                } else {
                    for (; startItem > endItem; --startItem) {
                        Collections.swap(selectedClips, startItem, startItem - 1);
                    }
                }
            }
            // The highlight follows the dragged clip to its new position.
            selectedIndex = endItem;
        }
    }

    /**
     * Restores outputUri, adds the banner ad and loads the stored path lists, then binds views,
     * resets shared state and wires listeners in that order. It finishes by loading the folder
     * list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Restored before anything else so that a capture result arriving at a recreated activity
        // still has its output location.
        if (savedInstanceState != null) outputUri = savedInstanceState.getParcelable("outputUri");
        settings = SettingsPrefs.getInstance(this);
        setContentView(R.layout.activity_gallery_new);

        AdView adView = new AdView(getApplicationContext(), AdConfig.bannerPlacementId, AdSize.BANNER_HEIGHT_50);
        adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a");
        startDate = new Date();
        String formattedDate = dateFormat.format(startDate);
        SharedPreferences prefs = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        newFilePaths = new ArrayList<>();
        openedFilePaths = new ArrayList<>();
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Only when "navolavava" is 1 is "newlist" parsed; "newnewlist" is read only when
        // "navolavava1" is also 1. An empty stored string parses to null and replaces the empty
        // list.
        if (defaultPrefs.getInt("navolavava", 0) == 1) {
            Gson gson = new Gson();
            newFilePaths = gson.fromJson(defaultPrefs.getString("newlist", ""), new FileListTypeToken(this).getType());
            if (defaultPrefs.getInt("navolavava1", 0) == 1){
                openedFilePaths = gson.fromJson(defaultPrefs.getString("newnewlist", ""), new NameListTypeToken(this).getType());
            }
        }
        int val = prefs.getInt("val", 0);
        Log.println(Log.ASSERT, "newlist", "" +  newFilePaths);

        // The first launch stores its start time under "time" and sets "val" to 1, so later
        // launches keep that first time.
        if (val == 0) {
            editor.putInt("val", 1);
            editor.putString("time", formattedDate);
            editor.apply();
        }
        Log.println(Log.ASSERT, "val1111", "" + val);
        Log.println(Log.ASSERT, "d1ate1", prefs.getString("time", "0000"));
        bindViews();
        clearLists();
        setupModeUi();
        galleryMode = 2;
        markFullscreen();
        setupGridListeners();
        try {
            // When the extra is absent, getStringExtra returns null, equals throws, and the catch
            // leaves both flags as they were.
            fullscreenMode = getIntent().getStringExtra("fullscreenmode");
            if (fullscreenMode.equals("fullscreen")) {
                fullscreenFlag = true;
                windowedFlag = false;
            } else {
                windowedFlag = true;
                fullscreenFlag = false;
            }
        } catch (Exception exception) {
        }
        settings = SettingsPrefs.getInstance(this);
        viewSizeButton.setOnClickListener(new ViewSizeClickListener(this));
        doneButton.setOnClickListener(new MergeClickListener(this));
        menuButton.setOnClickListener(new MenuClickListener(this));

        backButton.setOnClickListener(new BackClickListener(this));

        // The screen always opens in folder mode, with loadBuckets filling the RecyclerView before
        // the header text is set.
        browseMode = "folder";

        loadBuckets();
        if (pickMode.equals("multy")) {
            headerText.setText(getResources().getString(R.string.GalleryTextMerge).toUpperCase());
        } else {
            headerText.setText(getResources().getString(R.string.GalleryText));
        }
    }

    /**
     * Saves outputUri so a capture result that arrives at a recreated instance can still be read.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera's result may come back to a recreated screen.
        outState.putParcelable("outputUri", outputUri);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



}
