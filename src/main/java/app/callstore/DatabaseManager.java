/*
 * Shares one writable SQLite connection among callers by counting opens and closes. The first
 * `openDatabase` gets the connection from the helper set in `initializeInstance`, and the
 * `closeDatabase` that brings the count back to zero closes it. `initializeInstance` must run
 * before `getInstance`.
 */
package app.callstore;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    private static DatabaseManager instance;
    private static SQLiteOpenHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    // Number of callers currently holding the shared database open.
    private AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * Only the first call stores a helper; later calls leave the existing instance and helper
     * unchanged.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Only the open that moves the count from 0 to 1 gets a new connection; later opens return
        // the same one.
        if (this.mOpenCounter.incrementAndGet() == 1) {
            this.mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return this.mDatabase;
    }

    public synchronized void closeDatabase() {
        // Only the close that returns the count to 0 closes the connection, so every open must be
        // paired with exactly one close.
        if (this.mOpenCounter.decrementAndGet() == 0) {
            this.mDatabase.close();
        }
    }
}
