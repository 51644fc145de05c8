/*
 * Lists media buckets in the activity's RecyclerView and, on a row tap, replaces itself with a
 * GalleryAdapter for that bucket's files. The constructor sets the layout manager and starts
 * allBuckets and filteredBuckets as one list; BucketFilter later swaps filteredBuckets, and
 * counting, binding and the click listeners all index into it. loadBucket queries the media store
 * for one bucket and passes the cursor, also kept on the activity, to loadVideosFromCursor, which
 * builds the file list and installs the new adapter.
 */
package obdelor.info.sxhdvideoplayer.adapter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;
import obdelor.info.sxhdvideoplayer.Gallary.config.GalleryItem;
import obdelor.info.sxhdvideoplayer.R;
import obdelor.info.sxhdvideoplayer.model.FlaggedItem;

public class BucketGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private int screenWidth;
    int       pendingCount;
    /**
     * Returned by getItemViewType for wide items, while normalViewType is returned for the rest.
     */
    private int wideViewType=2;
    private int normalViewType=1;
    public static BucketGridAdapter current = null;
    boolean showAsGrid;
    int selectedBucketId = 0;
    int checkedCount;
    public static int columnCount = 2;

    GalleryActivityNew activity;
    LayoutInflater inflater;
    private boolean hasDetails;
    List<Object> visibleItems = new ArrayList<>();
    ArrayList<GalleryItem> allBuckets;
    ArrayList<GalleryItem> filteredBuckets;


    public BucketGridAdapter(GalleryActivityNew galleryActivityNew, int resource, ArrayList<GalleryItem> buckets, boolean hasDetails, boolean showAsGrid) {
         this.checkedCount = 0;
         this.pendingCount = 0;
        GalleryActivityNew.galleryMode = 1;
        this.showAsGrid = showAsGrid;

        this.allBuckets = buckets;
        // Both fields start as the same list object, so a removal through one is visible through
        // the other until a filter result replaces filteredBuckets.
        this.filteredBuckets = buckets;
        this.activity = galleryActivityNew;
        if (activity instanceof GalleryActivityNew) {
            if (showAsGrid) {
                activity.recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            } else {
                activity.recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
            }
        }
        if(this.filteredBuckets.size()>=1)
        {
            columnCount=pickRandomColumns();
        }

        this.hasDetails = hasDetails;
        this.inflater = LayoutInflater.from(galleryActivityNew);
    }
    /**
     * Redraws until the count is no larger than the number of buckets, which is why the
     * constructor calls it only with at least one bucket; with two buckets a draw of 3 is
     * rejected, so the result is 1 or 2, and with three or more any draw is kept.
     */
    public int pickRandomColumns() {
        int columns;
        do {
            // nextInt(3) gives 0 to 2, so columns is 1 to 3.
            columns = (new Random()).nextInt((3 - 1) + 1) + 1;
        } while (filteredBuckets.size() < columns);
        return columns;
    }
    /**
     * Builds the bucket's file list from every cursor row and installs a new GalleryAdapter, given
     * this adapter plus the bucket name and id. A cursor with no rows changes nothing but the
     * hidden ad container.
     */
    private void loadVideosFromCursor(Cursor cur, final String bucketName, final int bucketId) {
        GalleryActivityNew.adContainer.setVisibility(View.GONE);

        if (cur.getCount() > 0) {

            final List<FlaggedItem> galleryModelList = new ArrayList<>();
            for (int j = 0; j < cur.getCount(); j++) {
                cur.moveToPosition(j);
                int columnIndex = cur.getColumnIndex(MediaStore.Video.Media.DATA);
                // Paths ending in .flv are left out; the test is case-sensitive, so .FLV files
                // stay. Every kept item starts with its flag false.
                if (!cur.getString(columnIndex).endsWith(".flv")) {

                    galleryModelList.add(new FlaggedItem(cur.getString(columnIndex), false));
                }


            }

            if (activity instanceof GalleryActivityNew) {
                GalleryActivityNew.videoAdapter = new GalleryAdapter(activity, 0, galleryModelList, false, this, bucketName, bucketId);
                activity.recyclerView.setAdapter(GalleryActivityNew.videoAdapter);
            }


        }
    }

    /**
     * Shows the files of one bucket. The layout uses 2 spans when showAsGrid is set and 1
     * otherwise.
     */
    public void loadBucket(String bucketName, int bucketId) {
        if (GalleryActivityNew.showAsGrid) {
            activity.recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        } else {
            activity.recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));

        }
        try {

            // Video files are queried when activity.mediaType is exactly "video"; any other value
            // queries images.
            Uri mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            if (activity.mediaType.equals("video")) {
                mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            } else {
                mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }

            // The display name is bound through selectionArgs while the integer id is joined into
            // the text; for bucket 42 named Camera the selection ends in BUCKET_ID = 42, with the
            // single argument Camera.
            final String selection =
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? And " +
                            MediaStore.Images.Media.BUCKET_ID + " = " + bucketId;
            String[] selectionArgs = new String[]{bucketName};
            String[] projection = new String[]{MediaStore.MediaColumns.DATA, MediaStore.Video.Media._ID};

            // Newest first by date taken. A null cursor or a failed query throws, and the catch
            // below only prints it, so the current adapter stays.
            activity.cursor = activity.getContentResolver().query(mediaUri, projection, selection, selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            loadVideosFromCursor(activity.cursor, bucketName, bucketId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return filteredBuckets.size();
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public int getItemViewType(int index) {
        return filteredBuckets.get(index).isWide() ? this.wideViewType : this.normalViewType;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(showAsGrid){
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.gride_create_to_list, parent, false);

            return new BucketViewHolder(this, view);
        }
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_list_bucket_adapter, parent, false);

        return new BucketViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int index) {





        // The thumbnail is a square a quarter of the screen width wide: on a 1080-pixel-wide
        // screen it is 270 by 270 pixels.
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        final BucketViewHolder bucket = (BucketViewHolder) holder;
        LinearLayout thumbnailParent = (LinearLayout) bucket.thumbnail.getParent();
        try {

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bucket.thumbnail.getLayoutParams();
            params.width = screenWidth / 4;
            params.height = screenWidth / 4;
            bucket.thumbnail.setLayoutParams(params);
            // Glide shows the gallery background while loading and on error; any exception here is
            // swallowed so the name and path still bind.
            RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap();
            request.load(filteredBuckets.get(index).path.toString());
            request.apply(new RequestOptions().placeholder(R.drawable.gallery_backgroundvideo).error(R.drawable.gallery_backgroundvideo));
            request.into(bucket.thumbnail);
            Log.println(Log.ASSERT, "BucketEntry", filteredBuckets.get(index).path);

        } catch (Exception e) {

        }

        // The index is fixed at bind time; a later notifyDataSetChanged rebinds the row and
        // replaces this listener.
        thumbnailParent.setOnClickListener(new BucketRowClickListener(this,bucket,index));

        bucket.nameView.setText(filteredBuckets.get(index).displayName);
        try {
            bucket.pathView.setText(new File(filteredBuckets.get(index).path).getParent());
            Log.println(Log.ASSERT, "length", "" + filteredBuckets.get(index).path.length());
        }catch (Exception ex){

        }
        // The menu button is set to GONE when the holder is built, so this listener is attached to
        // a hidden view.
        bucket.menuButton.setOnClickListener(new BucketMenuClickListener(this,bucket,index));
    }


    public class BucketViewHolder extends RecyclerView.ViewHolder {
        final BucketGridAdapter adapter;
        TextView nameView;
        TextView pathView;
        ImageView thumbnail;
        ImageView menuButton;

        public BucketViewHolder(BucketGridAdapter adapter, View bucketEntry) {
            super(bucketEntry);
            this.adapter=adapter;
            this.thumbnail = (ImageView) bucketEntry.findViewById(R.id.imageViewFromMediaChooserBucketRowView);
            this.nameView = (TextView) bucketEntry.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);
            this.pathView = (TextView) bucketEntry.findViewById(R.id.nameTextViewBucketPath);
            this.menuButton=(ImageView) bucketEntry.findViewById(R.id.imageview);
            menuButton.setVisibility(View.GONE);

        }
    }
    @Override
    public Filter getFilter() {

        return  new BucketFilter(this);

    }

}
