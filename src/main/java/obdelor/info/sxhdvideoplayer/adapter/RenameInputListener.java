package obdelor.info.sxhdvideoplayer.adapter;

/**
 * Passes the entered name, the original path and the adapter's current position to renameFile.
 */
class RenameInputListener implements b.a.a.l.d {
    final String filePath;

    final VideoMenuItemListener menuListener;
    RenameInputListener(VideoMenuItemListener menuListener,String filePath)
    {


        this.menuListener=menuListener;
        this.filePath=filePath;
    }
    @Override
    public void a(b.a.a.l dialog, CharSequence input) {
        menuListener.owner.adapter.renameFile(filePath, input.toString(),menuListener.owner.adapter.position);
    }
}
