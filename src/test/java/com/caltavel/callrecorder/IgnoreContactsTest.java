/*
 * Checks IgnoreContactsActivity over three ignored numbers: the list is sorted by name, typing in
 * the search box filters it by part of a name in any case, clicking checks rows and the delete
 * button removes the checked numbers from the ignore list. AsyncTasks run at once, but the filter
 * runs on its own looper, so every search or delete is followed by filterAndIdle before the list
 * is read.
 */
package com.caltavel.callrecorder;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.callstore.CallLogDatabase;
import records.CallRecord;

import static com.caltavel.callrecorder.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IgnoreContactsTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.useThisTestsDatabase();
        Fixtures.ignore("Ann", "111");
        Fixtures.ignore("Dan", "333");
        Fixtures.ignore("Bob", "222");
        // Runs each task's background work on the calling thread as soon as it is started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen = Robolectric.buildActivity(IgnoreContactsActivity.class).setup().get();
        list = screen.findViewById(R.id.list);
    }

    @Test
    public void removesACheckedNumberWhileFiltered() {
        // Inserted as Ann, Dan, Bob but shown sorted by name.
        assertEquals("Ann Bob Dan", names());
        search("an");
        assertEquals("Ann Dan", names());
        // In the filtered list row 0 is Ann and row 1 is Dan, so Dan's number 333 is checked and
        // removed.
        list.performItemClick(null, 1, 1);
        screen.findViewById(R.id.delete_button).performClick();
        filterAndIdle();
        // The filter is applied again after the delete, so only Ann shows until the search is
        // cleared and Bob returns.
        assertEquals("Ann", names());
        assertFalse(new CallLogDatabase(screen).isIgnored("333"));
        assertTrue(new CallLogDatabase(screen).isIgnored("111"));
        search("");
        assertEquals("Ann Bob", names());
    }

    @Test
    public void filterIgnoresCase() {
        search("AN");
        assertEquals("Ann Dan", names());
        search("x");
        assertEquals("", names());
    }

    @Test
    public void emptyListShowsItsText() throws Exception {
        View empty = screen.findViewById(R.id.empty);
        assertEquals(View.GONE, empty.getVisibility());
        // Checking all three rows and deleting them empties the list, which shows the empty text.
        for (int row = 0; row < 3; row++)
            list.performItemClick(null, row, row);
        screen.findViewById(R.id.delete_button).performClick();
        idle();
        assertEquals("", names());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // After a search the adapter is out of step with the list, and the text still follows it.
        setUp();
        empty = screen.findViewById(R.id.empty);
        search("an");
        list.performItemClick(null, 1, 1);
        screen.findViewById(R.id.delete_button).performClick();
        filterAndIdle();
        assertEquals(View.GONE, empty.getVisibility());
        search("");
        // With the search cleared the list holds Ann and Bob; checking both and deleting them
        // empties it.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        screen.findViewById(R.id.delete_button).performClick();
        filterAndIdle();
        assertEquals("", names());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    private void search(String phrase) {
        ((EditText) screen.findViewById(R.id.search)).setText(phrase);
        filterAndIdle();
    }

    /**
     * The filter runs on a looper of its own and hands its result to the main one.
     */
    private static void filterAndIdle() {
        // The main looper is idled first so the filter request is handed over, then every other
        // looper runs the filtering, then the main looper again takes in the result.
        idle();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper())
                shadowOf(looper).idle();
        }
        idle();
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        // Reads through the adapter rather than the child views, so the text covers every filtered
        // item, laid out or not.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.append(" ").append(((CallRecord) list.getAdapter().getItem(i)).getContactName());
        return names.toString().trim();
    }

    private IgnoreContactsActivity screen;
    private ListView list;
}
