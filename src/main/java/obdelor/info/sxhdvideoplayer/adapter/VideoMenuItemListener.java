/*
 * Carries out a video popup choice for one entry of the static GalleryAdapter.galleryModelList.
 * Rename opens an input dialog whose result goes to RenameInputListener with the original path;
 * Delete opens a confirmation wired to DeleteCancelListener and DeleteConfirmListener; Details
 * fills an info dialog with name, modified date, path, size, duration and extension. Because
 * VideoFilter replaces that list, the position indexes whatever list is shown.
 */
package obdelor.info.sxhdvideoplayer.adapter;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import obdelor.info.sxhdvideoplayer.R;
import obdelor.info.sxhdvideoplayer.model.FileSizeFormatter;

/**
 * Matches items by exact title ("Rename", "Delete", "Details"); every branch reads the item at
 * owner.position.
 */
class VideoMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final VideoMenuClickListener owner;
    VideoMenuItemListener(VideoMenuClickListener owner) {

        this.owner=owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String name;

        if (item.getTitle().equals("Rename")) {

            final String filePath =GalleryAdapter.galleryModelList.get(owner.position).path;
            int slashIndex = filePath.lastIndexOf('/');
            // The file name after the last slash prefills and hints the input:
            // /sdcard/Movies/Trip.mp4 gives Trip.mp4.
            name = filePath.substring(slashIndex + 1);

            MaterialDialog.Builder builder =
                    new MaterialDialog.Builder(owner.adapter.activity);
            builder.title("Rename file");
            builder.content("Please enter new file name.");
            builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            // Input must be 2 to 50 characters, and the false argument below refuses empty input.
            builder.inputRange(2, 50);
            builder.positiveText("SUBMIT");
            builder.input(name, name, false, new RenameInputListener(this,filePath));

            builder.show();
        }
        if (item.getTitle().equals("Delete")) {
            final Dialog alert = new Dialog(owner.adapter.activity);
            alert.setContentView(R.layout.deleted_file);
            alert.setTitle("Video Details");
            // Back presses and outside taps leave this dialog open.
            alert.setCancelable(false);

            final Button cancel = (Button) alert.findViewById(R.id.cancel);
            final Button okDelete = (Button) alert.findViewById(R.id.ok);

            cancel.setOnClickListener(new DeleteCancelListener(this,alert));
            okDelete.setOnClickListener(new DeleteConfirmListener(this,alert));

            alert.show();

        }
        if (item.getTitle().equals("Details")) {
            Dialog alert = new Dialog(owner.adapter.activity);
            alert.setContentView(R.layout.dialog);
            alert.setTitle("Video Details");

            TextView nameView = (TextView) alert.findViewById(R.id.name);
            TextView size = (TextView) alert.findViewById(R.id.size);
            TextView date = (TextView) alert.findViewById(R.id.date);
            TextView type = (TextView) alert.findViewById(R.id.type);
            TextView duration = (TextView) alert.findViewById(R.id.duration);
            TextView location = (TextView) alert.findViewById(R.id.location);

            final String filePath =GalleryAdapter.galleryModelList.get(owner.position).path;
            int slashIndex = filePath.lastIndexOf('/');
            // The extension is the text after the last dot of the whole path, so Trip.mp4 gives
            // mp4, and a path with no dot gives the whole path.
            int dotIndex = filePath.lastIndexOf('.');
            name = filePath.substring(slashIndex + 1);

            String extension = filePath.substring(dotIndex + 1);
            nameView.setText(name);
            File file = new File(filePath);
            // lastModified is 0 for a missing or unreadable file, which formats as the start of
            // the epoch.
            long lastModified = file.lastModified();
            Date d = new Date(lastModified);
            DateFormat sdf = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a");
            String newDate = null;
            // Formatting and parsing back drops the milliseconds, since the pattern has seconds as
            // its smallest field; parsedDate keeps the last value that parsed.
            try {
                newDate = sdf.format(d);
                parsedDate = sdf.parse(newDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            date.setText(sdf.format(parsedDate));
            location.setText(filePath);
            FileSizeFormatter fileSizeFormatter = new FileSizeFormatter();
            size.setText(fileSizeFormatter.formatSize(new File(GalleryAdapter.galleryModelList.get(owner.position).path).length()));


            // The dialog is shown before the duration is read; its TextView is filled afterwards,
            // on the same thread.
            alert.show();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            long timeInMillisec = 0;
            // A file that cannot be read or has no duration key shows a duration of 0.
            try {
                retriever.setDataSource(owner.adapter.activity, Uri.fromFile(file));
                timeInMillisec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // release runs whether or not reading the duration failed.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Whole minutes, then the remaining seconds: 125000 ms gives 2 min, 5 sec.
            String time = String.format("%d min, %d sec",
                    TimeUnit.MILLISECONDS.toMinutes(timeInMillisec),
                    TimeUnit.MILLISECONDS.toSeconds(timeInMillisec) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillisec))
            );
            duration.setText(time);
            type.setText(extension);
        }

        // True marks the item as handled, including titles that match no branch.
        return true;
    }
    /**
     * Held as a field, so a failed parse leaves the value from an earlier Details call, or null
     * before any.
     */
    private Date parsedDate;
}
