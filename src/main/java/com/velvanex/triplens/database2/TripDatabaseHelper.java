/*
 * Opens the app's SQLite database at version 4 under the name in R.string.db_name, and can fill
 * that file by decrypting a bundled raw resource. onCreate and onUpgrade build no schema. They
 * only set the public created and upgraded flags, which can be read once getReadableDatabase or
 * getWritableDatabase returns, and onUpgrade first loads the existing trips into trips.
 * setSetupLocked stores a setup-lock flag in default shared preferences.
 */
package com.velvanex.triplens.database2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.velvanex.triplens.R;
import com.velvanex.triplens.database.TripDatabase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public final class TripDatabaseHelper extends SQLiteOpenHelper {

    public final String tag = this.getClass().getSimpleName();

    public Context context;
    private String databasePath;
    public String databaseName = "tl.db";
    /**
     * A file stored at a lower version makes the next open call onUpgrade, and a new file calls
     * onCreate.
     */
    private static final int databaseVersion = 4;
    public boolean created = false;
    public boolean upgraded = false;
    public DatabaseCallback callback;

    public List trips;
    public TripDatabase tripDao;

    public TripDatabaseHelper(Context context) {
        super(context, context.getString(R.string.db_name), null, databaseVersion);
        this.context = context;
        // The folder SQLiteOpenHelper opens the database in; no separator is added later, so it
        // ends with one before databaseName is appended.
        databasePath = context.getDatabasePath(context.getString(R.string.db_name)).getParent() + "/";
        databaseName = context.getString(R.string.db_name);
        tripDao = new TripDatabase(context);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // When this returns, SQLiteOpenHelper stamps the new file with version 4, so onCreate is
        // not called for that file again.
        created = true;
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        trips = TripDatabase.loadTrips(db);

        upgraded = true;
    }

    public final void copyDatabase() throws IOException {
        // For example, "/data/data/com.velvanex.triplens/databases/" followed by "tl.db".
        String outputFile = databasePath + databaseName;
        // This creates the file or truncates an existing one, so its old contents are lost before
        // decryption starts.
        OutputStream output = new FileOutputStream(outputFile);
        // Opened once the output exists, so a failure to create that leaves nothing open.
        InputStream input = context.getResources().openRawResource(R.raw.tl_en);
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // ECB mode takes no IV. init needs a key of 16, 24 or 32 bytes, or it throws
            // InvalidKeyException, which is rethrown below.
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec("REPLACE_WITH_KEY".getBytes(),"AES"));
            int read;
            // Each chunk is decrypted on its own
            byte[] buffer = new byte[1040], outputBuffer = new byte[1060];
            // doFinal returns the length left after padding is removed. For example, a 1040-byte
            // chunk that ends in 16 padding bytes writes 1024 bytes. A chunk whose length is not a
            // multiple of 16 throws IllegalBlockSizeException.
            while ((read = input.read(buffer)) > 0)
                output.write(outputBuffer, 0, cipher.doFinal(buffer, 0, read, outputBuffer));
        } catch (NoSuchAlgorithmException e) {
            // Checked crypto failures become RuntimeException, so IOException is the only checked
            // exception copyDatabase declares.
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        } catch (ShortBufferException e) {
            throw new RuntimeException(e);
        } catch (IllegalBlockSizeException e) {
            throw new RuntimeException(e);
        } catch (BadPaddingException e) {
            throw new RuntimeException(e);
        } finally {
            output.flush();
            output.close();
            input.close();
        }
    }

    public final void setSetupLocked(boolean setupLocked) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.db_setup_lock_on);
        // commit writes synchronously before returning, and its success result is ignored.
        preferences.edit().putBoolean(key, setupLocked).commit();
    }
}
