/*
 * Checks that the settings screen's switch rows and theme choice are saved and applied. It reads
 * each row's state from the resource id its drawable was built from. A fresh SettingsActivity
 * shows the saved state. Main is paused and restarted so that it picks up a theme chosen in
 * between.
 */
package com.caltavel.callrecorder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.caltavel.callrecorder.Fixtures.idle;
import static com.caltavel.callrecorder.MainTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.useThisTestsDatabase();
    }

    @Test
    public void switchRowFlipsAndStaysFlipped() {
        ListView rows = openSettings().findViewById(R.id.list);
        // Rows 0 and 1 are on/off switches that both start on; row 2 is the theme chooser.
        assertEquals(3, rows.getChildCount());
        assertEquals(R.drawable.on, buttonOf(rows.getChildAt(0)));
        assertEquals(R.drawable.on, buttonOf(rows.getChildAt(1)));
        rows.performItemClick(null, 1, 1);
        idle();
        assertEquals(R.drawable.off, buttonOf(rows.getChildAt(1)));

        // A new activity must read the flipped value back from storage, and the untouched switch
        // must stay on.
        ListView reopened = openSettings().findViewById(R.id.list);
        assertEquals(R.drawable.off, buttonOf(reopened.getChildAt(1)));
        assertEquals(R.drawable.on, buttonOf(reopened.getChildAt(0)));
    }

    @Test
    public void pickedThemeRestylesSettingsAndMain() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        MainTest.pickMenuRow(main.get(), 2);
        // Main is stopped before settings opens so that its later restart, like returning from
        // settings, has to reapply the theme.
        main.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        idle();
        ListView rows = settings.findViewById(R.id.list);
        assertEquals("Theme : basic", text(rows.getChildAt(2), R.id.itemText));

        rows.performItemClick(null, 2, 2);
        // Index 2 of the theme dialog is expected to be the wood theme.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals("Theme : wood", text(rows.getChildAt(2), R.id.itemText));
        assertEquals(R.drawable.repeating_wood, backgroundOf(settings.findViewById(R.id.root)));

        main.restart().start().resume();
        assertEquals(R.drawable.repeating_wood, backgroundOf(main.get().findViewById(R.id.root)));
        assertEquals(R.drawable.transparent_gradient_wood, backgroundOf(main.get().findViewById(R.id.first_list)));
        // The second list keeps the black gradient whatever theme is chosen.
        assertEquals(R.drawable.transparent_gradient_black, backgroundOf(main.get().findViewById(R.id.second_list)));
    }

    private static SettingsActivity openSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return settings;
    }

    private static int buttonOf(View row) {
        // Robolectric records which resource each drawable was created from, so the switch state
        // can be compared as R.drawable.on or R.drawable.off.
        return shadowOf(((ImageView) row.findViewById(R.id.btn)).getDrawable()).getCreatedFromResId();
    }

    private static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
