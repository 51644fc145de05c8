/*
 * Declares no methods, so implementing it requires nothing.
 */
package obdelor.info.sxhdvideoplayer;

public interface GalleryCallback {
}
