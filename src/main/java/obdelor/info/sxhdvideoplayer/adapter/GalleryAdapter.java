/*
 * Backs a RecyclerView of media files from one folder, shown as a grid or as a list; in list mode
 * a banner ad row sits at every fifth position, so getItemCount, getItemViewType and
 * skipAdPositions must agree on that layout. onBindViewHolder fills each item row with name, size
 * and a Glide thumbnail, marks files modified after a saved time as new, and attaches click
 * listeners built with this adapter and the row's list index. handleItemClick reads the file's
 * duration, records a new file as opened, then either adds the path to the shared clip selection
 * or opens it in the player activity or a popup service. Much state lives in static fields of
 * GalleryActivityNew and of this class, so the most recently constructed adapter decides what
 * startPlayer reads.
 */
package obdelor.info.sxhdvideoplayer.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import obdelor.info.sxhdvideoplayer.AdConfig;
import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;
import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryGridAdapter;
import obdelor.info.sxhdvideoplayer.R;
import obdelor.info.sxhdvideoplayer.model.FileSizeFormatter;
import obdelor.info.sxhdvideoplayer.model.FlaggedItem;
import obdelor.info.sxhdvideoplayer.model.LocatedItem;
import obdelor.info.sxhdvideoplayer.playerModule.MainActivity;
import obdelor.info.sxhdvideoplayer.service.ApplicationOpenService;
import obdelor.info.sxhdvideoplayer.service.DefaultService;
import obdelor.info.sxhdvideoplayer.service.serviceThree;
import obdelor.info.sxhdvideoplayer.service.serviceTwo;

/**
 * Filtering is handed to a VideoFilter that is given this adapter.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Set by the constructor to a random value from 1 to 3 that does not exceed the list size;
     * left unchanged when the list is empty.
     */
    public static int randomCount = 2;
    /**
     * Index into galleryModelList of the item last opened by startPlayer or as a popup.
     */
    public static int selectedPosition = 0;
    public static List<FlaggedItem> galleryModelList;
    /**
     * View type codes: 1 marks a banner row and 0 a media item; onCreateViewHolder,
     * onBindViewHolder and ItemViewHolder all switch on them.
     */
    private int adViewType = 1;
    private int itemViewType = 0;
    public View clickedView;
    SharedPreferences prefs;
    List<FlaggedItem> allVideos;
    GalleryActivityNew activity;
    BucketGridAdapter bucketAdapter;
    SharedPreferences.Editor prefsEditor;
    int pendingCount = 0;
    /**
     * Gates handleItemClick; addClip sets it false while deciding and back to true in both of its
     * branches.
     */
    boolean canAdd = true;
    int itemOffset = 0;
    int adMode = 0;
    int spacing = 0;
    int extraSpacing = 0;
    List<Object> extraItems = new ArrayList<Object>();
    /**
     * Overwritten on each bind with the list index of the row being bound, which the new listeners
     * capture.
     */
    int position;
    private int bucketId;
    int clickedPosition;
    private String bucketName;
    /**
     * These three dates are reused across binds for the new-file badge comparison.
     */
    private Date currentDate;
    private Date savedDate;
    private Date lastModifiedDate;
    LayoutInflater inflater;

    private boolean enableOverlay;

    /**
     * Keeps a reference to medias rather than a copy, so later changes to that list change what
     * this adapter shows; it also sets GalleryActivityNew.galleryMode to 2.
     */
    public GalleryAdapter(GalleryActivityNew activity, int adMode, List<FlaggedItem> medias,
                          boolean isImage, BucketGridAdapter bucketAdapter, String bucketName, int bucketId) {
        GalleryActivityNew.galleryMode = 2;
        // The list is static, so the latest adapter's list is the one startPlayer reads.
        // allVideos refers to the same list.
        this.galleryModelList = medias;
        this.allVideos = medias;
        this.activity = activity;
        this.enableOverlay = isImage;
        this.bucketAdapter = bucketAdapter;
        this.bucketName = bucketName;
        this.bucketId = bucketId;
        inflater = LayoutInflater.from(activity);

        // pickRandomCount would loop forever on an empty list, since no draw from 1 to 3 fits, so
        // it is called only when there is at least one item.
        if (galleryModelList.size() >= 1) {
            randomCount = pickRandomCount();
        }
    }

    /**
     * Path of the item most recently bound, set while filling the text and read later in the same
     * bind for the file's modification time.
     */
    private String currentPath;

    /**
     * The item's path is the file path. If it is in the new-files list, it is recorded and
     * persisted as opened, which later hides its badge. Only the first match is stored.
     */
    void handleItemClick(View view, int position) {

        if (canAdd) {
            long duration = 0;
            // position indexes galleryModelList directly, so it must be a list index, not an
            // adapter position that counts ad rows.
            String filePath = galleryModelList.get(position).path;
            ArrayList<String> paths = GalleryActivityNew.newFilePaths;
            if (paths != null) {
                for (String path : paths
                ) {
                    if (path.equals(filePath)) {
                        GalleryActivityNew.openedFilePaths.add(path);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor editor = prefs.edit();
                        String json = new Gson().toJson(GalleryActivityNew.openedFilePaths);
                        editor.putString("newnewlist", json);
                        editor.putInt("navolavava1", 1);
                        editor.commit();
                        break;
                    }
                }
            }
            // Any metadata failure leaves the duration at 0, which a video then fails as too
            // short. Only a duration of at least one second is added to totalDuration.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(filePath);
                // The duration string is in milliseconds, so 1000 is one second; a 2500 ms clip
                // adds 2500 to totalDuration, while a missing value makes parseLong throw and
                // leaves duration at 0.
                duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                if (duration >= 1000) activity.totalDuration += duration;
            } catch (Exception ignored) {
            }
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
            // Images skip the duration check, so their 0 duration does not block them; any other
            // mediaType selects nothing but still refreshes the list.
            if (activity.mediaType.equals("video")) {
                if (duration < 1000) {
                    showShortVideoAlert();
                } else {
                    dispatchSelection(filePath, position);
                }
            } else if (activity.mediaType.equals("image")) {
                dispatchSelection(filePath, position);
            }
            // Redrawing every row lets the badge check in onBindViewHolder see the opened list
            // just saved.
            notifyDataSetChanged();
        }
    }


    /**
     * pickMode "multy" adds the path to the clip selection, "single" opens the item, and any other
     * value does nothing.
     */
    private void dispatchSelection(String filePath, int position) {
        if (activity.pickMode.equals("multy")) {
            addClip(filePath);
        } else if (activity.pickMode.equals("single")) {
            openSingle(position);
        }
    }

    @SuppressLint("WrongConstant")
    static void startPlayer(int position) {
        GalleryActivityNew.selectedPath = galleryModelList.get(position).path;
        selectedPosition = position;
        Intent intent = new Intent(GalleryActivityNew.instance, MainActivity.class);
        intent.putExtra("id", GalleryActivityNew.selectedPath);
        GalleryActivityNew.instance.startActivity(intent);
        GalleryActivityNew.instance.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    // Maps an adapter position to a list index by skipping every fifth (ad) slot
    private int skipAdPositions(int position) {
        // Example: adapter positions 6 and 11 map to list indices 5 and 9; an ad position such as
        // 5 also maps (to 4), but such rows are bound as ads and never read the list.
        return position - (position / 5);
    }

    private void openSingle(int position) {
        if (GalleryActivityNew.windowedFlag) {
            GalleryActivityNew.selectedPath = galleryModelList.get(position).path;
            selectedPosition = position;
            // DefaultService, or with multiple popups on the first popup service not yet running
            Class<?> service = DefaultService.class;
            // Tries serviceTwo, serviceThree, then ApplicationOpenService, taking the first whose
            // instance is null; if all are running, DefaultService is started again.
            if (GalleryActivityNew.settings.isMultipleView() && DefaultService.instance != null) {
                if (serviceTwo.instance == null) service = serviceTwo.class;
                else if (serviceThree.instance == null) service = serviceThree.class;
                else if (ApplicationOpenService.instance == null) service = ApplicationOpenService.class;
            }
            Intent intent = new Intent(activity, service);
            intent.putExtra("mode", "popup");
            activity.startService(intent);
        } else {
            startPlayer(position);
        }
    }

    @Override
    public int getItemCount() {
        // In grid mode there are no ad rows, so the count, the view type and the bind index all
        // use the list unchanged.
        if (GalleryActivityNew.showAsGrid) {
            return galleryModelList.size();
        }
        int count = 0;
        if (galleryModelList != null) {
            if (galleryModelList.size() > 0 && galleryModelList.size() > 5) {
                // Ad rows are added only for lists longer than 5: 5 items, then one ad before
                // every 4 more. With 12 items, (12 - 2) / 4 = 2 ads, giving 14 rows and ads at
                // positions 5 and 10. This must agree with getItemViewType and skipAdPositions.
                count = (galleryModelList.size() - 2) / 4;
            }
            return count + galleryModelList.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 after a successful rename and MediaStore update, and -1 for an empty name or a
     * failed rename. A regular file keeps its extension, so renaming /a/b/clip.mp4 to "x" gives
     * /a/b/x.mp4; a directory gets no extension added. The position argument is not read.
     */
    public int renameFile(String oldPath, String newName, int position) {
        String extension = "";
        Log.println(Log.ASSERT, "filePath", "" + oldPath);
        Log.println(Log.ASSERT, "newName", "" + newName);

        File from = new File(oldPath);
        if (from.isFile())
            extension = oldPath.substring(oldPath.lastIndexOf("."), oldPath.length());
        if (newName.length() < 1)
            return -1;
        File to = new File(oldPath.substring(0, oldPath.lastIndexOf("/")) + "/" + newName + extension);
        if (from.renameTo(to)) {
            ContentResolver contentResolver = activity.getContentResolver();
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.MediaColumns.DATA, oldPath.substring(0, oldPath.lastIndexOf("/")) + "/" + newName + extension);
            // Only the video table is updated, matching the row whose DATA column equals the old
            // path.
            contentResolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns.DATA + "=?", new String[]{from.getPath()});
            // Reloads the selected bucket so the list holds the new name before the rows are
            // redrawn.
            GalleryActivityNew.folderAdapter.loadBucket(GalleryActivityNew.selectedFolder, GalleryActivityNew.selectedBucketId);
            GalleryAdapter.this.notifyDataSetChanged();
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @SuppressLint("WrongConstant")
    void addClip(String clip) {
        canAdd = false;
        if (GalleryActivityNew.selectedClips.size() < 10) {
            canAdd = true;
            GalleryActivityNew.selectedClips.add(new LocatedItem(clip, (int) System.currentTimeMillis()));

            // Clearing gridAdapter first means the else branch runs, so the selection grid gets a
            // new GalleryGridAdapter over the shared selectedClips list on every add.
            activity.gridAdapter = null;
            if (activity.gridAdapter != null) {
                activity.dynamicGrid.setAdapter(activity.gridAdapter);
            } else {
                activity.gridAdapter = new GalleryGridAdapter(activity, GalleryActivityNew.selectedClips, activity.getResources().getInteger(R.integer.column_count));
                activity.dynamicGrid.setAdapter(activity.gridAdapter);
                activity.gridAdapter.notifyDataSetChanged();
            }
            activity.counterText.setText(" " + GalleryActivityNew.selectedClips.size() + " Clip");
            activity.gridAdapter.notifyDataSetChanged();
        } else {
            canAdd = true;


            Toast.makeText(activity, activity.getResources().getString(R.string.merge_max_video_alert), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (GalleryActivityNew.showAsGrid) {
            return this.itemViewType;
        }
        // Position 0 is excluded so the list starts with an item; positions 5, 10, 15 and so on
        // are ads.
        if (position > 0 && position % 5 == 0) {
            return adViewType;
        }
        return this.itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout depends on whether the grid mode is on; all other view types get the
        // banner layout.
        if (viewType == this.itemViewType) {
            if (GalleryActivityNew.showAsGrid) {
                return new ItemViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.create_video_list, parent, false), viewType);
            }
            return new ItemViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item_adaptor, parent, false), viewType);
        }
        // Ad holders get the banner layout, which holds the container that onBindViewHolder fills.
        return new ItemViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.bannerad, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int adapterPosition) {
        position = adapterPosition;
        if (!GalleryActivityNew.showAsGrid) {
            position = skipAdPositions(adapterPosition);
        }
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // adType is set only for ad holders; item holders keep the default 0, which equals
        // itemViewType.
        if (itemViewHolder.adType == adViewType) {
            if (GalleryActivityNew.showAsGrid) {
                itemViewHolder.adContainer.setVisibility(View.GONE);
            } else {
                itemViewHolder.adContainer.setVisibility(View.VISIBLE);

            }

            // Each bind of an ad row builds and loads a new AdView for the recycled container.
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AdConfig.bannerAdUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            if (itemViewHolder.adContainer != null) {
                // clear previous ad before add another instance
                itemViewHolder.adContainer.removeAllViews();
            }
            itemViewHolder.adContainer.addView(adView);


        } else {
            try {
                try {
                    // File.length() is 0 for a missing file, so such a file shows the formatter's
                    // text for 0; the fallback text appears only when something here throws.
                    itemViewHolder.sizeText.setText(new FileSizeFormatter().formatSize(new File(galleryModelList.get(position).path).length()));
                    Log.println(Log.ASSERT, " mGalleryModelList", galleryModelList.get(position).path);

                    currentPath = galleryModelList.get(position).path;
                    // The name is everything after the last slash, so /a/b/clip.mp4 shows as
                    // clip.mp4.
                    String filename = currentPath.substring(currentPath.lastIndexOf("/") + 1);
                    Log.println(Log.ASSERT, " filename", filename);

                    itemViewHolder.nameText.setText(filename);

                } catch (Exception e) {
                    itemViewHolder.sizeText.setText("0 byte");
                }

                // A failure in the text or thumbnail steps is swallowed, so the row still gets its
                // listeners below.
                RequestBuilder<Drawable> load = Glide.with(activity).load(galleryModelList.get(position).path.toString());
                load.apply(new RequestOptions().placeholder(R.drawable.gallery_backgroundvideo).error(R.drawable.gallery_backgroundvideo));
                load.into(itemViewHolder.thumbnail);

            } catch (Exception e) {

            }


            // Both listeners capture the list index, not the adapter position.
            itemViewHolder.thumbnail.setOnClickListener(new VideoItemClickListener(this, position));
            itemViewHolder.openButton.setOnClickListener(new VideoItemTapListener(this, position));

            File file = new File(currentPath);
            // lastModified() is 0 for a missing file, which makes it the oldest possible date and
            // never new.
            Date lastModDate = new Date(file.lastModified());
            SimpleDateFormat lastModifiedformatter = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a");
            try {
                // Formatting and parsing with the same pattern drops the milliseconds, so the
                // comparison with the saved time is at one-second precision.
                lastModifiedDate = lastModifiedformatter.parse(lastModifiedformatter.format(lastModDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }


            SimpleDateFormat currentformatter = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a");
            currentDate = new Date();
            String setCurrentDate = currentformatter.format(currentDate);
            prefs = activity.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();

            try {
                // When "time" was never saved, the current time stands in, so only files modified
                // after this moment would count as new.
                savedDate = lastModifiedformatter.parse(prefs.getString("time", setCurrentDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (savedDate.after(lastModifiedDate)) {
                Log.println(Log.ASSERT, "Date1 is after Date2", "Date1 is after Date2");
            }

            // Files modified after the saved time are marked as new unless already opened
            itemViewHolder.newBadge.setVisibility(View.GONE);
            // A file whose time equals the saved time to the second is not marked new.
            if (savedDate.before(lastModifiedDate)) {
                String filepath = galleryModelList.get(position).path.toString();
                itemViewHolder.newBadge.setVisibility(View.VISIBLE);
                Log.println(Log.ASSERT, "nulllll", "" + GalleryActivityNew.newFilePaths);

                Log.println(Log.ASSERT, "nulllllonlyuri", filepath);
                // The path is appended on every bind of a new file, not only the first, and the
                // whole list is stored as JSON under "newlist".
                GalleryActivityNew.newFilePaths.add(filepath);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = prefs.edit();
                String json = new Gson().toJson(GalleryActivityNew.newFilePaths);
                editor.putString("newlist", json);
                editor.putInt("navolavava", 1);
                editor.commit();

                // A path in openedFilePaths, saved by handleItemClick, hides the badge again after
                // it was shown.
                ArrayList<String> paths = GalleryActivityNew.openedFilePaths;

                if (paths != null) {
                    for (String path : paths
                    ) {
                        if (path.equals(filepath)) {
                            itemViewHolder.newBadge.setVisibility(View.GONE);

                            break;
                        }
                    }
                }

            }

            if (savedDate.equals(lastModifiedDate)) {


            }


            // The menu button gets its own listener with the same list index as the other two.
            itemViewHolder.listButton.setOnClickListener(new VideoMenuClickListener(this, position));
        }
    }


    /**
     * setCancelable(false) blocks back and outside taps, so only Ok, through CancelClickListener,
     * closes the dialog.
     */
    public void showShortVideoAlert() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle("Info");
        builder.setMessage("Video should be more than 1 second.");
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new CancelClickListener());
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * nextInt(3) gives 0 to 2, so each draw is 1 to 3; draws above the list size are retried, so
     * with 2 items a 3 is drawn again, and an empty list never returns.
     */
    public int pickRandomCount() {
        int highest = 3, lowest = 1;
        for (; ; ) {
            int i = new Random().nextInt(highest) + lowest;
            if (galleryModelList.size() < i) {
                continue;
            } else {
                return i;
            }
        }
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new VideoFilter bound to this adapter.
        return new VideoFilter(this);
    }

    /**
     * Looks up views by view type: ad holders fill only adContainer and item holders only the item
     * views, so the other set stays null and binding must check adType first.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer;
        int adType;
        ImageView thumbnail;

        TextView sizeText;
        LinearLayout openButton;
        ImageView newBadge;
        TextView nameText;
        ImageView listButton;

        public ItemViewHolder(GalleryAdapter adapter, View itemView, int viewType) {
            super(itemView);

            if (viewType == adViewType) {
                adContainer = itemView.findViewById(R.id.ll_ad_container);
                adType = adViewType;
            } else {
                thumbnail = itemView.findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
                sizeText = itemView.findViewById(R.id.size);
                openButton = itemView.findViewById(R.id.btnopen);
                newBadge = itemView.findViewById(R.id.newkarva);
                nameText = itemView.findViewById(R.id.name);
                listButton = itemView.findViewById(R.id.list);

            }
        }
    }

    /**
     * Closes the short-video alert by cancelling the dialog.
     */
    class CancelClickListener implements DialogInterface.OnClickListener {


        CancelClickListener() {

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }
}
