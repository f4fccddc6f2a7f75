/*
 * Checks Main's three lists, all calls and calls grouped by contact and by day, which its show
 * buttons switch between, and the menu dialog's rows that open the other screens and dialogs. The
 * helpers rowTexts and text read the shown rows and are also used by CallRecorderTest.
 */
package com.caltavel.callrecorder;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.caltavel.callrecorder.Fixtures.addCall;
import static com.caltavel.callrecorder.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.useThisTestsDatabase();
    }

    @Test
    public void browsesAllCallsByContactAndByDate() throws Exception {
        addCall("Ann", "111", "2026-12-01 09:00", 1);
        addCall("Bob", "222", "2026-12-02 10:00", 0);
        addCall("Ann", "111", "2026-12-02 11:00", 0);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();

        ListView all = main.findViewById(R.id.first_list);
        // Newest first: Ann at 12-02 11:00, Bob, then Ann at 12-01 09:00. Row 0 is outgoing (type
        // 0) and row 2 incoming (type 1), and a new call shows the unread icon.
        assertEquals("Ann Bob Ann", rowTexts(all, R.id.contactName));
        assertEquals("2026-12-01 09:00:00", text(all.getChildAt(2), R.id.call_dated));
        assertEquals(R.drawable.outgoing, iconOf(all.getChildAt(0)));
        assertEquals(R.drawable.incoming, iconOf(all.getChildAt(2)));
        assertEquals(R.drawable.unread, shadowOf(((ImageView) all.getChildAt(0).findViewById(R.id.readed)).getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.show_second).performClick();
        ExpandableListView byContact = main.findViewById(R.id.second_list);
        // Each show button hides the list that was shown and shows its own.
        assertEquals(View.GONE, all.getVisibility());
        assertEquals(View.VISIBLE, byContact.getVisibility());
        // Expanding Ann's group lays out her two calls newest first, under headers that give the
        // name and the count.
        byContact.expandGroup(0);
        idle();
        assertEquals("Ann ( 2 ) Bob ( 1 )", rowTexts(byContact, R.id.lblListHeader));
        // Headers only have lblListHeader and calls only have call_dated, so each line reads one
        // kind of row.
        assertEquals("2026-12-02 11:00:00 2026-12-01 09:00:00", rowTexts(byContact, R.id.call_dated));

        main.findViewById(R.id.show_third).performClick();
        ExpandableListView byDate = main.findViewById(R.id.third_list);
        // Days come newest first, so group 1 is 2026-12-01, which holds only Ann's call.
        byDate.expandGroup(1);
        idle();
        assertEquals("2026-12-02 ( 2 ) 2026-12-01 ( 1 )", rowTexts(byDate, R.id.lblListHeader));
        assertEquals("Ann", rowTexts(byDate, R.id.contactName));
    }

    @Test
    public void menuOpensEachScreenAndDialog() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // With no calls the list is empty, and the menu still works.
        assertEquals(0, ((ListView) main.findViewById(R.id.first_list)).getAdapter().getCount());

        Class<?>[] screens = {DeleteRecordingsActivity.class, IgnoreContactsActivity.class, SettingsActivity.class};
        // Menu rows 0, 1 and 2 start the delete, ignore and settings screens in that order.
        for (int row = 0; row < 3; row++) {
            pickMenuRow(main, row);
            assertEquals(screens[row].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        pickMenuRow(main, 5);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Call Recorder\nVersion 1.0\nContact: contact@mail.example", shadowOf(about).getMessage().toString());

        pickMenuRow(main, 3);
        // The rate dialog's neutral button opens a view intent whose data names the app's package
        // id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().contains("id=com.caltavel.callrecorder"));

        pickMenuRow(main, 4);
        AlertDialog moreApps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Find more apps from us.", shadowOf(moreApps).getMessage().toString());
        moreApps.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://search"));
    }

    static void pickMenuRow(Main main, int row) {
        main.findViewById(R.id.menu_button).performClick();
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        menu.performItemClick(null, row, row);
        // Idled after the click so the dialog is shown or the next activity's intent is recorded
        // before the caller looks.
        idle();
    }

    /**
     * The texts of one view in the shown rows of a list that have it, joined by spaces.
     */
    static String rowTexts(ListView list, int id) {
        StringBuilder texts = new StringBuilder();
        // Only rows laid out as children count, so collapsed or unshown rows add nothing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null)
                texts.append(" ").append(((TextView) view).getText());
        }
        return texts.toString().trim();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int iconOf(View row) {
        // The direction icon is the left compound drawable of the number's text, index 0 of left,
        // top, right, bottom; getCreatedFromResId returns the resource it was loaded from.
        Drawable icon = ((TextView) row.findViewById(R.id.phone_number)).getCompoundDrawables()[0];
        return shadowOf(icon).getCreatedFromResId();
    }
}
