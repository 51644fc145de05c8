/*
 * Binds each video clip to a grid cell. It inflates a fresh cell layout and gives the activity's
 * selectedIndex a different background. It sizes the thumbnail square from the screen width, wires
 * a DeleteClickListener to the cell's delete icon and passes the clip's path to Glide for a bitmap
 * thumbnail. GridAdapter receives the same items and column count through super.
 */
package obdelor.info.sxhdvideoplayer.Gallary.Activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import obdelor.info.sxhdvideoplayer.R;
import obdelor.info.sxhdvideoplayer.adapter.GridAdapter;
import obdelor.info.sxhdvideoplayer.model.LocatedItem;

public class GalleryGridAdapter extends GridAdapter{
    /**
     * Static, so every instance reads, in getView, the list from the most recently constructed
     * adapter.
     */
    public static List<LocatedItem> clips;
    GalleryActivityNew activity;
    int columns = 2;

    public GalleryGridAdapter(GalleryActivityNew activity, List<LocatedItem> items, int columns) {
        super(activity, items, columns);

        this.clips=items;
        this.activity=activity;
        this.columns=columns;
    }
    private ImageView currentImage;
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // The recycled view argument is not reused; a new cell is inflated on every call.
        View cellView = LayoutInflater.from(getContext()).inflate(R.layout.grid_segment_adaptor,null);

    if(position==this.activity.selectedIndex)
            cellView.findViewById(R.id.gridLayout).setBackgroundColor(Color.parseColor("#4fa2f2"));
           else
        cellView.findViewById(R.id.gridLayout).setBackgroundColor(Color.parseColor("#cccccc"));

       this.currentImage = (ImageView) cellView.findViewById(R.id.item_img);

        DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        LinearLayout.LayoutParams currentImageParams = (LinearLayout.LayoutParams) this.currentImage.getLayoutParams();
        // The side is the screen width divided by columns plus one; for example, 1080 px wide with
        // 2 columns gives 360 px for both width and height.
        currentImageParams.width =(int) ((double) width / (columns + 1));
        currentImageParams.height =(int) ((double) width / (columns + 1));
        this.currentImage.setLayoutParams(currentImageParams);
        ImageView deleteView = (ImageView) cellView.findViewById(R.id.imDeleteSeg);

        // The tag holds the position as a string, and the listener captures the same position.
        deleteView.setTag(""+position);
        deleteView.setOnClickListener(new DeleteClickListener(this,position));
        RequestBuilder<Bitmap> builder = Glide.with(getContext()).asBitmap();
        builder.load(clips.get(position).getPath());
        builder.apply(new RequestOptions().placeholder(R.drawable.gallery_backgroundvideo).error(R.mipmap.ic_launcher));
        builder.into(this.currentImage);

        return cellView;
    }
    }
