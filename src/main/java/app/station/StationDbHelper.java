package app.station;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

/**
 * Helper for a database bundled as a zipped asset: the station database, at schema version 6, or
 * another such as the line database of RosenSearchActivity. When the file is created or upgraded,
 * it is replaced by the zipped asset the next time getWritableDatabase is called.
 */
public final class StationDbHelper extends SQLiteOpenHelper {
    public static StationDbHelper instance;
    public boolean needsCopy = false;
    public final String assetName;
    public final Context appContext;
    public final File dbFile;

    public StationDbHelper(Context context) {
        this(context, "stdatafts4_4.db.zip", "stdatafts4_4", 6);
    }

    public StationDbHelper(Context context, String assetName, String name, int version) {
        super(context, name, null, version);
        this.assetName = assetName;
        this.appContext = context.getApplicationContext();
        this.dbFile = context.getDatabasePath(name);
    }

    public static synchronized StationDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StationDbHelper(context);
        }
        return instance;
    }

    // Replaces the database file with the zipped copy shipped in the assets.
    public final SQLiteDatabase restoreFromAssets(SQLiteDatabase sQLiteDatabase) throws IOException {
        // The handle is closed before the file is deleted and rewritten underneath it.
        sQLiteDatabase.close();
        try {
            File file = new File(sQLiteDatabase.getPath());
            if (file.exists()) {
                file.delete();
            }
            // Mode 2 is AssetManager.ACCESS_STREAMING. Only the first zip entry is copied into the
            // database file.
            ZipInputStream zipInputStream = new ZipInputStream(this.appContext.getResources().getAssets().open(this.assetName, 2));
            if (zipInputStream.getNextEntry() != null) {
                String absolutePath = this.dbFile.getAbsolutePath();
                FileOutputStream fileOutputStream = new FileOutputStream(absolutePath, false);
                byte[] bArr = new byte[1024];
                while (true) {
                    int read = zipInputStream.read(bArr, 0, 1024);
                    // read returns -1 at the end of the entry, which ends the copy.
                    if (read <= -1) {
                        break;
                    }
                    fileOutputStream.write(bArr, 0, read);
                }
                fileOutputStream.close();
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
        } catch (Exception e) {
            throw new IOException(e);
        }
        // Reopens the database through SQLiteOpenHelper, so the caller gets a handle to the new
        // file.
        return super.getWritableDatabase();
    }

    @Override
    public final synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase writableDatabase;
        writableDatabase = super.getWritableDatabase();
        // needsCopy is set by onCreate or onUpgrade during the super call above, so this check
        // must come after it. It stays true if the restore throws, so the next call tries again.
        if (this.needsCopy) {
            try {
                writableDatabase = restoreFromAssets(writableDatabase);
                this.needsCopy = false;
            } catch (IOException e) {
                // The restore closed the old handle; the one reopened here is copied into later.
                writableDatabase = super.getWritableDatabase();
            }
        }
        return writableDatabase;
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        // Only marks the database for replacement; the asset copy happens after the helper has
        // finished opening.
        onOpen(sQLiteDatabase);
        this.needsCopy = true;
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        // Any version change discards the old contents in favour of the asset copy.
        this.needsCopy = true;
    }
}
