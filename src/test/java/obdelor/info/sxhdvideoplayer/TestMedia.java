/*
 * Fakes the phone's side for Robolectric tests: an in-memory SQLite table served as a content
 * provider under authority "media", video files written under external storage, and matching
 * duration entries for ShadowMediaPlayer. install must run before addVideo, because registering
 * the provider runs onCreate, which opens the static db that addVideo writes to. addVideo then
 * writes a file, gives the shadow player its length and inserts its row. query, insert, delete and
 * update all act on that one table whatever Uri they get, and Clip fixes the picture size a test
 * player reports.
 */
package obdelor.info.sxhdvideoplayer;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: the media store of a phone (a provider for authority "media" with the
 * columns the gallery reads), video files on external storage that Robolectric's media player can
 * play, and granted permissions.
 */
public class TestMedia extends ContentProvider {

    /**
     * Static so the static addVideo can reach the table; every install replaces it with a fresh,
     * empty database.
     */
    static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path opens an in-memory database, so no rows survive from one install to the
        // next.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER,"
                + " bucket_id INTEGER, bucket_display_name TEXT)");
        return true;
    }

    /** Registers the media store and grants the permissions the app asks for. */
    public static void install() {
        Robolectric.setupContentProvider(TestMedia.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Writes a video file of the given length into folder and lists it in the media store. */
    public static File addVideo(String folder, String name, int durationMs) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // The bytes are zeros; the length the player reports comes from the media info added
        // below, not from this content.
        out.write(new byte[2048]);
        out.close();
        // Keyed by this file's path, so a player given that path reports durationMs as its
        // duration; the 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        // Adding the current row count keeps datetaken rising even when two videos are added in
        // the same millisecond: with two rows already present, the third gets now + 2.
        values.put("datetaken", System.currentTimeMillis() + db.compileStatement("SELECT count(*) FROM video").simpleQueryForLong());
        // Hash of the lowercased folder path, so videos in one folder share a bucket; two folders
        // that differ only in case share one too.
        values.put("bucket_id", dir.getPath().toLowerCase().hashCode());
        values.put("bucket_display_name", folder);
        db.insert("video", null, values);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The Uri is ignored, and no grouping or having clause is applied.
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the given Uri; a failed insert gives -1, so the Uri ends
        // in "-1".
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("video", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("video", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("video", values, selection, selectionArgs);
    }

    /** A prepared 640 x 360 video: Robolectric's player has no picture size of its own. */
    public static class Clip extends MediaPlayer {
        @Override
        public int getVideoWidth() {
            return 640;
        }

        @Override
        public int getVideoHeight() {
            return 360;
        }
    }
}
