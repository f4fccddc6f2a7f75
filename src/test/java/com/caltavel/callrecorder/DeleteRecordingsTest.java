/*
 * Drives DeleteRecordingsActivity over four calls, by Ann and Bob, on two days. Rows are checked
 * by list clicks, group boxes or select-all; the delete button queues an AsyncTask whose
 * background part is caught in pending until runTask runs it, so every delete click must be
 * followed by runTask before the database, the recording files or the adapters are checked.
 */
package com.caltavel.callrecorder;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.callstore.CallLogDatabase;
import records.CallRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.caltavel.callrecorder.Fixtures.addCall;
import static com.caltavel.callrecorder.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeleteRecordingsTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.useThisTestsDatabase();
        addCall("Ann", "111", "2026-12-01 09:00", 1);
        addCall("Bob", "222", "2026-12-01 10:00", 0);
        addCall("Ann", "111", "2026-12-02 09:00", 0);
        addCall("Bob", "222", "2026-12-02 10:00", 1);
        // Set before the activity is built so that every task it starts is caught here instead of
        // running.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        screen = Robolectric.buildActivity(DeleteRecordingsActivity.class).setup().get();
        idle();
        database = new CallLogDatabase(screen);
    }

    @Test
    public void deletesTheCheckedCalls() {
        // Nothing is checked yet, so the queued task removes no row.
        click(R.id.delete_button);
        runTask();
        assertEquals(4, database.queryCalls("dated", " DESC").size());

        ListView all = screen.firstListView;
        // Rows run newest first: 12-02 10:00, 12-02 09:00, 12-01 10:00, 12-01 09:00. Clicking rows
        // 0 and 2 checks both 10:00 calls and leaves the two 09:00 calls.
        CallRecord newest = screen.firstAdapter.records.get(0);
        all.performItemClick(null, 0, 0);
        all.performItemClick(null, 2, 2);
        click(R.id.delete_button);
        runTask();
        ArrayList<CallRecord> left = database.queryCalls("dated", " DESC");
        assertEquals("2026-12-02 09:00:00 2026-12-01 09:00:00", dates(left));
        // The deleted call's recording file is gone, while the file of a call that stayed is kept.
        assertFalse(new File(path(newest)).exists());
        assertTrue(new File(path(left.get(0))).exists());
        assertEquals(2, screen.firstAdapter.getCount());
        // The list reloads with the two calls left, and nothing stays checked.
        assertEquals(0, screen.firstAdapter.getSelectedRecords().size());
    }

    @Test
    public void groupBoxChecksItsCalls() {
        click(R.id.show_second);
        ExpandableListView byDate = screen.secondListView;
        // Group 0 is the newer day, so its box checks both 2026-12-02 calls; select-all stays off
        // with only two of four checked.
        byDate.getChildAt(0).findViewById(R.id.check_box).performClick();
        assertEquals(2, screen.secondAdapter.getCheckedInGroup(0).size());
        assertEquals(0, screen.secondAdapter.getCheckedInGroup(1).size());
        assertFalse(selectAll().isChecked());
        click(R.id.delete_button);
        runTask();
        assertEquals("2026-12-01 10:00:00 2026-12-01 09:00:00", dates(database.queryCalls("dated", " DESC")));
    }

    @Test
    public void selectAllFollowsTheChecksAndChecksTheShownList() {
        ListView all = screen.firstListView;
        for (int row = 0; row < 4; row++) {
            // Select-all is off after each of the first three clicks and on only once all four
            // rows are checked; unchecking row 1 turns it off again.
            assertFalse(selectAll().isChecked());
            all.performItemClick(null, row, row);
        }
        assertTrue(selectAll().isChecked());
        all.performItemClick(null, 1, 1);
        assertFalse(selectAll().isChecked());

        click(R.id.show_third);
        ExpandableListView byName = screen.thirdListView;
        byName.expandGroup(0);
        idle();
        // With group 0 expanded, flat position 1 is that group's first call, since position 0 is
        // its header.
        byName.performItemClick(null, 1, 0);
        assertTrue(((CallRecord) screen.thirdAdapter.getChild(0, 0)).isChecked());
        // Select-all checks every call in the shown grouped list, so the delete empties the
        // database.
        click(R.id.select_all);
        assertTrue(screen.thirdAdapter.allChecked());
        click(R.id.delete_button);
        runTask();
        assertEquals(0, database.queryCalls("dated", " DESC").size());
    }

    @Test
    public void cancelStopsAfterTheCurrentCall() {
        click(R.id.select_all);
        // Each delete first cancels the progress dialog; the call being deleted still goes, and no
        // call after it does, so only 2026-12-01 09:00 is removed.
        screen.callLogDatabase = new CallLogDatabase(screen) {
            @Override
            public boolean deleteByFileName(String fileName) {
                Dialog progress = ShadowDialog.getLatestDialog();
                shadowOf(progress).getOnCancelListener().onCancel(progress);
                return super.deleteByFileName(fileName);
            }
        };
        click(R.id.delete_button);
        runTask();
        assertEquals("2026-12-02 10:00:00 2026-12-02 09:00:00 2026-12-01 10:00:00", dates(database.queryCalls("dated", " DESC")));
        assertEquals(3, screen.firstAdapter.getCount());
        assertFalse(selectAll().isChecked());
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /**
     * Runs the task's background part on a thread of its own, then its end on the main thread.
     */
    private void runTask() {
        // The background part runs on a thread other than the main one; after the join, idle
        // delivers the task's end, which was posted to the main looper. If no task was queued,
        // remove(0) throws.
        Thread worker = new Thread(pending.remove(0));
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    private CheckBox selectAll() {
        return screen.findViewById(R.id.select_all);
    }

    private String path(CallRecord call) {
        // Resolved through AppUtils, the same way Fixtures.addCall wrote the file.
        return new AppUtils().getRecordingFilePath(screen, call.getFileName());
    }

    private static String dates(List<CallRecord> calls) {
        StringBuilder dates = new StringBuilder();
        for (CallRecord call : calls)
            dates.append(" ").append(AppUtils.formatDate(call.getDate()));
        return dates.toString().trim();
    }

    private final List<Runnable> pending = new ArrayList<Runnable>();
    private DeleteRecordingsActivity screen;
    private CallLogDatabase database;
}
