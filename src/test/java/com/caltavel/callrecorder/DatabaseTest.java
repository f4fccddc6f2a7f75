/*
 * Runs CallLogDatabase against this test's fresh database: calls saved through Fixtures.addCall
 * are read back through every query shape, the ignore list and raw queries are checked, the file's
 * location is checked with external storage off and on, and DatabaseManager's shared handle is
 * opened and closed in pairs.
 */
package com.caltavel.callrecorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.callstore.CallLogDatabase;
import app.callstore.DatabaseManager;
import records.CallRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.caltavel.callrecorder.Fixtures.addCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.useThisTestsDatabase();
        context = RuntimeEnvironment.getApplication();
        database = new CallLogDatabase(context);
    }

    @Test
    public void savedCallsComeBackThroughEveryQuery() throws Exception {
        // Three calls, two of them on 2026-12-02 and two by Ann, which fixes every count and order
        // checked below.
        CallRecord first = addCall("Ann", "111", "2026-12-01 09:00", 1);
        addCall("Bob", "222", "2026-12-02 10:00", 0);
        CallRecord last = addCall("Ann", "111", "2026-12-02 11:00", 0);

        // Sort directions are passed with their own leading space, as every call in these tests
        // does.
        ArrayList<CallRecord> calls = database.queryCalls("dated", " DESC");
        assertEquals(3, calls.size());
        assertEquals(last.getDate(), calls.get(0).getDate());
        assertEquals("2026-12-02", calls.get(0).getOnlyDate());
        assertEquals(last.getFileName(), calls.get(0).getFileName());
        // A freshly inserted call comes back unread.
        assertFalse(calls.get(0).isRead());

        // Looked up by the millisecond timestamp; 1L matches no row, so the result is null.
        CallRecord found = database.findByDate(first.getDate().getTime());
        assertEquals("Ann", found.getContactName());
        assertEquals("111", found.getPhoneNumber());
        assertEquals(1, found.getCallType());
        assertNull(database.findByDate(1L));

        assertEquals(2, database.queryByColumn("only_date", "2026-12-02", "dated", " DESC").size());
        // With both directions given, Ann's calls come back newest first: 11:00 before 09:00.
        ArrayList<CallRecord> anns = database.queryByContact("Ann", "contact_name", "dated", " ASC", " DESC");
        assertEquals(last.getDate(), anns.get(0).getDate());
        assertEquals(first.getDate(), anns.get(1).getDate());

        // Each element pairs a day string with its count, newest day first: 2026-12-02 with 2,
        // then 2026-12-01 with 1; Pair.equals compares both halves, so boxed ints match.
        List days = database.countByDate("only_date", " DESC");
        assertEquals(new Pair<Object, Object>("2026-12-02", 2), days.get(0));
        assertEquals(new Pair<Object, Object>("2026-12-01", 1), days.get(1));
        // The same counts, but with the day wrapped in a CallRecord for the grouped lists;
        // ascending puts 2026-12-01 first.
        Pair day = (Pair) database.countRecordsByDate("only_date", " ASC").get(0);
        assertEquals("2026-12-01", ((CallRecord) day.first).getOnlyDate());
        assertEquals(1, day.second);
        Pair contact = (Pair) database.countByContact("contact_name", " ASC").get(0);
        assertEquals("Ann", ((CallRecord) contact.first).getContactName());
        assertEquals(2, contact.second);

        // Both return true only when a row changed, so a second delete of the same file gives
        // false.
        assertTrue(database.updateReadStatus(first.getDate().getTime(), true));
        assertTrue(database.findByDate(first.getDate().getTime()).isRead());
        assertTrue(database.deleteByFileName(first.getFileName()));
        assertFalse(database.deleteByFileName(first.getFileName()));
        assertEquals(2, database.queryCalls("dated", " DESC").size());
    }

    @Test
    public void ignoreListAndRawQueries() {
        Fixtures.ignore("Dan", "333");
        assertTrue(database.isIgnored("333"));
        assertFalse(database.isIgnored("444"));
        assertEquals("Dan", database.getIgnoreList().get(0).getContactName());

        // Returns the result cursor, already on its first row, and a status cursor whose first row
        // reads Success.
        ArrayList<Cursor> good = database.executeRawQuery("SELECT phone_number FROM ignore_list");
        assertEquals("333", good.get(0).getString(0));
        good.get(1).moveToFirst();
        assertEquals("Success", good.get(1).getString(0));
        good.get(0).close();

        // On failure the result cursor is null and the status row carries the database's error
        // message, which names the missing table.
        ArrayList<Cursor> bad = database.executeRawQuery("SELECT * FROM no_such_table");
        assertNull(bad.get(0));
        bad.get(1).moveToFirst();
        assertTrue(bad.get(1).getString(0).contains("no_such_table"));
    }

    @Test
    public void installerPrefersExternalStorageWhenMounted() {
        // With external storage not mounted, the database sits at the app's own database path.
        assertEquals(context.getDatabasePath("db.db").getPath(), Preferences.getDbCreatedPath(context));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Once storage is mounted, a new CallLogDatabase creates its file under srsDatabases on
        // external storage; the internal file is deleted first so no database exists at the old
        // path.
        String external = Environment.getExternalStorageDirectory().getAbsolutePath() + "/srsDatabases/db.db";
        assertFalse(new File(external).exists());
        context.getDatabasePath("db.db").delete();
        assertEquals(external, new CallLogDatabase(context).getDatabaseName());
        assertTrue(new File(external).exists());
    }

    @Test
    public void rowWithUnreadableDateIsLeftOutAndTheHandleStaysShared() throws Exception {
        addCall("Ann", "111", "2026-12-01 09:00", 1);
        ContentValues row = new ContentValues();
        row.putNull("dated");
        row.put("contact_name", "Bob");
        // The row with a null date is written straight through the shared handle, with one close
        // for its one open.
        DatabaseManager.getInstance().openDatabase().insert("call_info", null, row);
        DatabaseManager.getInstance().closeDatabase();
        // The unreadable row is left out rather than failing the query; the repeated query shows
        // the shared handle was still usable after the first.
        assertEquals(1, database.queryCalls("dated", " DESC").size());
        assertEquals(1, database.queryCalls("dated", " DESC").size());
    }

    @Test
    public void sharedHandleStaysOpenUntilLastClose() {
        // Both opens return one object; it stays open until the closes match the opens, here two
        // and two.
        SQLiteDatabase first = DatabaseManager.getInstance().openDatabase();
        SQLiteDatabase second = DatabaseManager.getInstance().openDatabase();
        assertTrue(first == second);
        DatabaseManager.getInstance().closeDatabase();
        assertTrue(first.isOpen());
        DatabaseManager.getInstance().closeDatabase();
        assertFalse(first.isOpen());
    }

    private Context context;
    private CallLogDatabase database;
}
