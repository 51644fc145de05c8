/*
 * Opens the tapped bucket: loadBucket swaps in the file adapter, then the static selection on
 * GalleryActivityNew, the header text and adapter.selectedBucketId are set. The name comes from
 * the row's nameView text, which onBindViewHolder filled from the display name, and the id from
 * filteredBuckets at the bind-time index.
 */
package obdelor.info.sxhdvideoplayer.adapter;

import android.util.Log;
import android.view.View;

import obdelor.info.sxhdvideoplayer.Gallary.Activity.GalleryActivityNew;

class BucketRowClickListener implements View.OnClickListener {
    final BucketGridAdapter.BucketViewHolder holder;
    final  int index;
    final BucketGridAdapter adapter;
    BucketRowClickListener(BucketGridAdapter adapter,BucketGridAdapter.BucketViewHolder holder,int index) {
        this.adapter=adapter;
        this.holder=holder;
        this.index=index;

    }

    @Override
    public void onClick(View v) {


        GalleryActivityNew.listMode="bucket";
        adapter.loadBucket(holder.nameView.getText().toString(),adapter.filteredBuckets.get(index).bucketId);
        GalleryActivityNew.selectedFolder=holder.nameView.getText().toString();
        GalleryActivityNew.selectedBucketId=adapter.filteredBuckets.get(index).bucketId;
        Log.println(Log.ASSERT,"initPhoneImages",holder.nameView.getText().toString());
        Log.println(Log.ASSERT,"initPhoneImages",""+adapter.filteredBuckets.get(index).bucketId);
        // Only a null activity fails this test, since the field's type is GalleryActivityNew.
        if(adapter.activity instanceof GalleryActivityNew)
        {
            adapter.activity.headerText.setText(holder.nameView.getText().toString());
        }
        adapter.selectedBucketId = adapter.filteredBuckets.get(index).bucketId;
    }
}
