/*
 * Opens the bucket row's popup menu anchored to the holder's menu button, and passes itself to
 * BucketMenuItemListener, which reads the adapter and the bind-time position through it.
 */
package obdelor.info.sxhdvideoplayer.adapter;

import android.view.View;
import android.widget.PopupMenu;

import obdelor.info.sxhdvideoplayer.R;

class BucketMenuClickListener implements View.OnClickListener {
    final  BucketGridAdapter.BucketViewHolder holder;
    final  int position;
    final BucketGridAdapter adapter;
    BucketMenuClickListener(BucketGridAdapter adapter, BucketGridAdapter.BucketViewHolder bucket, int index) {
        this.adapter=adapter;
        holder=bucket;
        position=index;

    }

    @Override
    public void onClick(View v) {

        PopupMenu popup = new PopupMenu(adapter.activity, holder.menuButton);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(new BucketMenuItemListener(this));
        //displaying the popup
        popup.show();

    }
}
