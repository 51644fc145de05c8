/*
 * Describes one gallery bucket. Equality and hash use bucketId alone, so two items from one bucket
 * with different names, paths or widths count as equal, and list contains checks keep one item per
 * bucket.
 */
package obdelor.info.sxhdvideoplayer.Gallary.config;

public class GalleryItem {
    public int bucketId;
    public String displayName;
    public String path;
    boolean wide;

    public GalleryItem(int bucketId, String displayName, String path, boolean wide) {
        this.bucketId = bucketId;
        this.displayName = displayName;
        this.path = path;
        this.wide = wide;
    }

    public boolean isWide() {
        return wide;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GalleryItem && ((GalleryItem) o).bucketId == bucketId;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }
}
