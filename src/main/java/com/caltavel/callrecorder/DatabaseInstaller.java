/*
 * Decides where the app's db.db database lives, makes sure a copy exists, and returns the path
 * stored in Preferences. resolveDatabasePath looks for an existing file first in an srsDatabases
 * folder on external storage, then in the app's private database directory. When neither exists it
 * copies the bundled asset, trying external storage first and falling back to the private
 * directory. Each branch writes its chosen path through Preferences.setDbCreatedPath before
 * resolveDatabasePath reads it back, so that setting is the state the steps share.
 */
package com.caltavel.callrecorder;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseInstaller {

    /**
     * A copy is made only when neither file exists. When both exist, the external file is tested
     * first and so wins over the private one.
     */
    public static String resolveDatabasePath(Context mContext) {
        if (!fileExists(getExternalDbDir(mContext) + File.separator + "db.db")
                && !databaseExists(mContext, "db.db")) {
            try {
                ensureDatabaseCopied(mContext);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (fileExists(getExternalDbDir(mContext) + File.separator + "db.db")) {
            Preferences.setDbCreatedPath(getExternalDbDir(mContext) + File.separator + "db.db");
        } else if (databaseExists(mContext, "db.db")) {
            Preferences.setDbCreatedPath(mContext.getDatabasePath("db.db").getPath());
        } else {
            fallbackCopy(mContext);
        }

        return Preferences.getDbCreatedPath(mContext);
    }

    /**
     * Copies to external storage unless a file is already there. An IOException from the asset
     * copy, or any other exception on this route, switches to fallbackCopy, which writes into the
     * app's private database directory.
     */
    private static void ensureDatabaseCopied(Context mContext) throws IOException {
        try {
            if (!fileExists(getExternalDbDir(mContext) + File.separator + "db.db")) {
                try {
                    copyFromAssets(mContext);
                    Preferences.setDbCreatedPath(getExternalDbDir(mContext) + File.separator + "db.db");
                } catch (IOException e) {
                    fallbackCopy(mContext);
                }
            } else
                Preferences.setDbCreatedPath(getExternalDbDir(mContext) + File.separator + "db.db");
        } catch (Exception e) {
            fallbackCopy(mContext);
        }
    }

    private static boolean fileExists(String filePath) {
        File f_ = new File(filePath);
        return f_.exists();
    }

    /**
     * A copy that fails partway is deleted, so no truncated db.db is found on the next launch.
     */
    private static void copyFromAssets(Context mContext) throws IOException {
        InputStream is_ = mContext.getAssets().open("db.db");
        String path_ = getExternalDbDir(mContext) + File.separator + "db.db";
        OutputStream os_ = null;
        try {
            os_ = new FileOutputStream(path_);

            byte[] buffer_ = new byte[1024];
            int len_;

            // read returns -1 at end of stream, and the > 0 test stops the loop there. Each chunk
            // of up to 1024 bytes is written as it is read.
            while ((len_ = is_.read(buffer_)) > 0)
                os_.write(buffer_, 0, len_);

            os_.flush();
            os_.close();
        } catch (IOException e) {
            new File(path_).delete();
            throw e;
        } finally {
            if (os_ != null)
                os_.close();
            is_.close();
        }
    }

    /**
     * The stored path is cleared first, so a failed copy leaves null rather than an old path, and
     * its partial file is deleted. An IOException is rethrown as an Error, which catch (Exception)
     * blocks do not intercept.
     */
    private static void fallbackCopy(Context mContext) {
        try {
            Preferences.setDbCreatedPath(null);

            String dbfolder_ = mContext.getDatabasePath("db.db").getParent();
            String outFileName_ = mContext.getDatabasePath("db.db").getPath();
            File file_ = new File(dbfolder_);

            // An existing private file is kept and only its path is stored. Otherwise the
            // directory is created and the asset is streamed into it.
            if (!databaseExists(mContext, "db.db")) {
                file_.mkdirs();
                file_.createNewFile();
                // copyStream closes both streams even when the copy throws.
                copyStream(mContext.getAssets().open("db.db"), new FileOutputStream(outFileName_));
                Preferences.setDbCreatedPath(mContext.getDatabasePath("db.db").getPath());
            } else
                Preferences.setDbCreatedPath(mContext.getDatabasePath("db.db").getPath());
        } catch (IOException e_) {
            Preferences.setDbCreatedPath(null);
            mContext.getDatabasePath("db.db").delete();
            e_.printStackTrace();
            throw new Error("ErrorCopyingDataBase");
        }
    }

    private static boolean databaseExists(Context mContext, String dbName) {
        File dbFile = mContext.getDatabasePath(dbName);
        return dbFile.exists();
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or less. Both streams are closed in finally
     * whether or not the copy throws, so callers need not close them.
     */
    static void copyStream(InputStream mInputStream, OutputStream mOutputStream) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = mInputStream.read(buffer)) > 0) {
                mOutputStream.write(buffer, 0, length);
            }
        } finally {
            mInputStream.close();
            mOutputStream.close();
        }
    }

    /**
     * Returns the absolute path of the srsDatabases folder under the external storage root,
     * creating the folder when it is absent. It returns null when storage is not mounted or any
     * exception occurs. A failed mkdirs only shows a toast, and the path is still returned.
     */
    private static String getExternalDbDir(Context mContext) {
        try {
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                return null;
            }
            String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/srsDatabases/";
            File file = new File(dirPath);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    AppUtils.showToast(mContext, "create dir error");
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
