/*
 * Stores and reads call recordings' metadata in the `call_info` table and phone numbers in the
 * `ignore_list` table, through one SQLite database shared by reference count. `CallLogDatabase` is
 * the open helper for that file, but most of its methods get the connection from the
 * `DatabaseManager` singleton, not from the helper itself. Each such method pairs one
 * `openDatabase` with one `closeDatabase`, so the manager must be initialized before any of them
 * runs. Rows are mapped to `CallRecord` objects, and per-day or per-contact counts come back as
 * `Pair` objects. `executeRawQuery` instead opens the helper's own writable database and runs any
 * SQL text.
 */
package app.callstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import records.CallRecord;
import com.caltavel.callrecorder.DatabaseInstaller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogDatabase extends SQLiteOpenHelper {
    private Context context;

    public CallLogDatabase(Context context) {
        // The database file is named by `DatabaseInstaller.resolveDatabasePath`, with the default
        // cursor factory and schema version 1.
        super(context, DatabaseInstaller.resolveDatabasePath(context), null, 1);
        this.context = context;
    }

    /**
     * No tables are created here, so `call_info` and `ignore_list` must already exist in the
     * database file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade path only calls `onCreate`, which does nothing, so a version change leaves
        // the schema as it is.
        if (newVersion > oldVersion) {
            onCreate(db);
        }
    }

    /**
     * Returns the row id from `SQLiteDatabase.insert`, which is -1 when the insert fails; the
     * connection is released either way before returning.
     */
    public long insert(CallRecord call) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        // `dated` holds epoch milliseconds and is the key that `updateReadStatus` and `findByDate`
        // match on.
        values.put("dated", call.getDate().getTime());
        // The day key is a four-digit year, month and day joined by hyphens, in the default time
        // zone, so sorting it as text gives date order and the per-day counts group on it.
        values.put("only_date", new SimpleDateFormat("yyyy-MM-dd").format(call.getDate()));
        values.put("file_name", call.getFileName());
        values.put("phone_number", call.getPhoneNumber());
        values.put("contact_name", call.getContactName());
        values.put("call_type", call.getCallType());
        values.put("call_duration", call.getCallDuration());
        // The read flag is stored as 1 or 0, and readers treat only 1 as read.
        values.put("readed", call.isRead() ? 1 : 0);
        long newRowId = db.insert("call_info", null, values);
        DatabaseManager.getInstance().closeDatabase();
        return newRowId;
    }

    public boolean deleteByFileName(String fileName) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Every row with that file name is removed, and the result is true when at least one row
        // went.
        boolean isDeleted = db.delete("call_info", "file_name=?", new String[]{String.valueOf(fileName)}) > 0;
        DatabaseManager.getInstance().closeDatabase();
        return isDeleted;
    }

    public boolean updateReadStatus(Long dated, boolean read) {
        ContentValues values = new ContentValues();
        values.put("readed", read ? 1 : 0);
        // Every row whose `dated` equals the given milliseconds gets the new flag, and the result
        // is true if any row changed.
        int isUpdated = DatabaseManager.getInstance().openDatabase().update("call_info", values, "dated=" + dated, null);

        DatabaseManager.getInstance().closeDatabase();
        return isUpdated > 0;
    }

    /**
     * Returns every call row in the given order. The two strings are joined with no separator, so
     * `order_dtype` must bring its own leading space; for example, "dated" and " DESC" give "dated
     * DESC".
     */
    public ArrayList<CallRecord> queryCalls(String order, String order_dtype) {
        ArrayList<CallRecord> result = new ArrayList();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("call_info", null, null, null, null, null, order + order_dtype);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each row is read in its own try, so a row that fails to convert is skipped and
                // the loop goes on to the next one.
                try {
                    // `dated` is read as text and parsed back into a long before it becomes the
                    // record's `Date`.
                    Long _dated = Long.valueOf(cursor.getString(cursor.getColumnIndex("dated")));
                    String _only_date = cursor.getString(cursor.getColumnIndex("only_date"));
                    String _file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                    String _phone_number = cursor.getString(cursor.getColumnIndex("phone_number"));
                    String _contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
                    int _call_type = cursor.getInt(cursor.getColumnIndex("call_type"));
                    int _call_duration = cursor.getInt(cursor.getColumnIndex("call_duration"));
                    int _readed = cursor.getInt(cursor.getColumnIndex("readed"));
                    CallRecord rec = new CallRecord();
                    rec.setDate(new Date(_dated.longValue()));
                    rec.setOnlyDate(_only_date);
                    rec.setFileName(_file_name);
                    rec.setPhoneNumber(_phone_number);
                    rec.setContactName(_contact_name);
                    rec.setCallType(_call_type);
                    rec.setCallDuration(_call_duration);
                    rec.setRead(_readed == 1);
                    result.add(rec);
                } catch (Exception e) {
                }
            }
        }
        // The cursor is closed before the shared connection is released, because the cursor
        // depends on that connection.
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * Counts calls per day and returns one `Pair` of the day string and an `Integer` count for
     * each distinct `only_date`, in the given order.
     */
    public List countByDate(String order, String order_dtype) {
        List<Pair> result = new ArrayList();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Grouping on `only_date` produces one row per day, with `count(*)` aliased to `count` so
        // it can be looked up by name.
        Cursor cursor = db.query(true, "call_info", new String[]{"count(*) as count", "only_date"}, null, null, "only_date", null, order + order_dtype, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    String _only_date = cursor.getString(cursor.getColumnIndex("only_date"));
                    int _count = cursor.getInt(cursor.getColumnIndex("count"));
                    result.add(new Pair(_only_date, Integer.valueOf(_count)));
                } catch (Exception e) {
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * Runs the same per-day count, but wraps each day string in a `CallRecord` built from it, so
     * each `Pair` holds a record and an `Integer`.
     */
    public List countRecordsByDate(String order, String order_dtype) {
        List<Pair> result = new ArrayList();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query(true, "call_info", new String[]{"count(*) as count", "only_date"}, null, null, "only_date", null, order + order_dtype, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    String _only_date = cursor.getString(cursor.getColumnIndex("only_date"));
                    int _count = cursor.getInt(cursor.getColumnIndex("count"));
                    result.add(new Pair(new CallRecord(_only_date), Integer.valueOf(_count)));
                } catch (Exception e) {
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * Counts calls per contact name. The phone number in each pair comes from one row of that
     * group, as SQLite picks it, so contacts with several numbers show only one.
     */
    public List countByContact(String order, String order_dtype) {
        List<Pair> result = new ArrayList();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query(true, "call_info", new String[]{"count(*) as count", "contact_name", "phone_number"}, null, null, "contact_name", null, order + order_dtype, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    int _count = cursor.getInt(cursor.getColumnIndex("count"));
                    String _contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
                    String _phone_number = cursor.getString(cursor.getColumnIndex("phone_number"));
                    CallRecord rec = new CallRecord();
                    rec.setContactName(_contact_name);
                    rec.setPhoneNumber(_phone_number);
                    result.add(new Pair(rec, Integer.valueOf(_count)));
                } catch (Exception e) {
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * Looks up the call whose `dated` equals the given milliseconds. It returns null when no row
     * matches, and it uses only the first row when several match.
     */
    public CallRecord findByDate(Long id) {
        CallRecord result = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query(true, "call_info", null, "dated=" + id, null, null, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            String _only_date = cursor.getString(cursor.getColumnIndex("only_date"));
            String _file_name = cursor.getString(cursor.getColumnIndex("file_name"));
            String _phone_number = cursor.getString(cursor.getColumnIndex("phone_number"));
            String _contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
            int _call_type = cursor.getInt(cursor.getColumnIndex("call_type"));
            int _call_duration = cursor.getInt(cursor.getColumnIndex("call_duration"));
            int _readed = cursor.getInt(cursor.getColumnIndex("readed"));
            result = new CallRecord();
            // The date is built from the argument rather than read back from the row, since the
            // row matched on that value.
            result.setDate(new Date(id.longValue()));
            result.setOnlyDate(_only_date);
            result.setFileName(_file_name);
            result.setPhoneNumber(_phone_number);
            result.setContactName(_contact_name);
            result.setCallType(_call_type);
            result.setCallDuration(_call_duration);
            result.setRead(_readed == 1);
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * Returns the calls whose column `colname` equals `colvalue`. `colname` must be an actual
     * column name of `call_info`; ordering works as in `queryCalls`.
     */
    public ArrayList<CallRecord> queryByColumn(String colname, String colvalue, String order, String order_dtype) {
        ArrayList<CallRecord> result = new ArrayList();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The column name is written into the WHERE text, while the value is passed as a bound
        // argument.
        Cursor cursor = db.query(true, "call_info", null, colname + "=?", new String[]{String.valueOf(colvalue)}, null, null, order + order_dtype, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    Long _dated = Long.valueOf(cursor.getString(cursor.getColumnIndex("dated")));
                    String _only_date = cursor.getString(cursor.getColumnIndex("only_date"));
                    String _file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                    String _phone_number = cursor.getString(cursor.getColumnIndex("phone_number"));
                    String _contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
                    int _call_type = cursor.getInt(cursor.getColumnIndex("call_type"));
                    int _call_duration = cursor.getInt(cursor.getColumnIndex("call_duration"));
                    int _readed = cursor.getInt(cursor.getColumnIndex("readed"));
                    CallRecord rec = new CallRecord();
                    rec.setDate(new Date(_dated.longValue()));
                    rec.setOnlyDate(_only_date);
                    rec.setFileName(_file_name);
                    rec.setPhoneNumber(_phone_number);
                    rec.setContactName(_contact_name);
                    rec.setCallType(_call_type);
                    rec.setCallDuration(_call_duration);
                    rec.setRead(_readed == 1);
                    result.add(rec);
                } catch (Exception e) {
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    public ArrayList<CallRecord> queryByContact(String contactName, String order1, String order2, String order_dtype1, String order_dtype2) {
        ArrayList<CallRecord> result = new ArrayList();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The two keys become one ORDER BY list; for example, "only_date", " DESC", "dated" and "
        // ASC" give "only_date DESC,dated ASC".
        String order = order1 + order_dtype1 + "," + order2 + order_dtype2;
        Cursor cursor = db.query(true, "call_info", null, "contact_name=?", new String[]{String.valueOf(contactName)}, null, null, order, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    Long _dated = Long.valueOf(cursor.getString(cursor.getColumnIndex("dated")));
                    String _only_date = cursor.getString(cursor.getColumnIndex("only_date"));
                    String _file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                    String _phone_number = cursor.getString(cursor.getColumnIndex("phone_number"));
                    int _call_type = cursor.getInt(cursor.getColumnIndex("call_type"));
                    int _call_duration = cursor.getInt(cursor.getColumnIndex("call_duration"));
                    int _readed = cursor.getInt(cursor.getColumnIndex("readed"));
                    CallRecord rec = new CallRecord();
                    rec.setDate(new Date(_dated.longValue()));
                    rec.setOnlyDate(_only_date);
                    rec.setFileName(_file_name);
                    rec.setPhoneNumber(_phone_number);
                    // The contact name is taken from the argument, because every matched row has
                    // that name.
                    rec.setContactName(contactName);
                    rec.setCallType(_call_type);
                    rec.setCallDuration(_call_duration);
                    rec.setRead(_readed == 1);
                    result.add(rec);
                } catch (Exception e) {
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * Returns true when `ignore_list` holds at least one row with this phone number. Any
     * exception, including one from `openDatabase`, yields false.
     */
    public boolean isIgnored(String phoneNumber) {
        boolean result = false;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            int _count = 0;
            try {
                Cursor cursor = db.query(true, "ignore_list", new String[]{"count(*) as count"}, "phone_number=?", new String[]{String.valueOf(phoneNumber)}, null, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    _count = cursor.getInt(cursor.getColumnIndex("count"));
                    cursor.close();
                }
            } finally {
                // Releasing the connection in `finally` keeps the manager's open count balanced
                // even when the query throws.
                DatabaseManager.getInstance().closeDatabase();
            }
            if (_count > 0) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns every ignore-list entry as a `CallRecord` built from its contact name and phone
     * number, sorted by contact name A to Z.
     */
    public ArrayList<CallRecord> getIgnoreList() {
        ArrayList<CallRecord> result = new ArrayList();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("ignore_list", null, null, null, null, null, "contact_name ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String _phone_number = cursor.getString(cursor.getColumnIndex("phone_number"));
                String _contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
                result.add(new CallRecord(_contact_name, _phone_number));
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    // Runs an arbitrary statement; index 0 holds the result rows (if any), index 1 a status message.
    public ArrayList<Cursor> executeRawQuery(String query) {
        // This method takes the helper's writable database directly, so it does not change
        // `DatabaseManager`'s open count and does not close the database.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        String[] columns = new String[]{"mesage"};
        ArrayList<Cursor> alc = new ArrayList(2);
        MatrixCursor statusCursor = new MatrixCursor(columns);
        // Both slots are filled with null first, so index 0 stays null when the statement returns
        // no rows or fails.
        alc.add(null);
        alc.add(null);
        try {
            cursor = db.rawQuery(query, null);
            statusCursor.addRow(new Object[]{"Success"});
            alc.set(1, statusCursor);
            // A non-empty result is stored at index 0, positioned on its first row and left open,
            // so the caller must close it.
            if (cursor != null && cursor.getCount() > 0) {
                alc.set(0, cursor);
                cursor.moveToFirst();
            } else if (cursor != null) {
                // An empty result is closed here, and index 0 stays null.
                cursor.close();
            }
            return alc;
        } catch (SQLException sqlEx) {
            Log.d("printing exception", sqlEx.getMessage());
            // On failure, the status cursor's single row holds the exception message instead of
            // "Success".
            statusCursor.addRow(new Object[]{"" + sqlEx.getMessage()});
            alc.set(1, statusCursor);
            return alc;
        } catch (Exception ex) {
            Log.d("printing exception", ex.getMessage());
            statusCursor.addRow(new Object[]{"" + ex.getMessage()});
            alc.set(1, statusCursor);
            return alc;
        }
    }
}
