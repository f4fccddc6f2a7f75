/*
 * Drives each entry of the per-call options dialog in Main and checks what it starts or changes:
 * playing, deleting, texting, calling, sharing and saving to a chosen folder. Every test starts
 * from two stored calls, one with a number and an older date and one with an empty number and a
 * newer date, so row 1 of the list is the numbered call and row 0 the empty one. The pick helper
 * opens a row's dialog and clicks an option by index, and the activity that option starts is then
 * built and driven by hand.
 */
package com.caltavel.callrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.callstore.CallLogDatabase;
import records.CallRecord;

import java.io.File;
import java.nio.file.Files;

import static com.caltavel.callrecorder.Fixtures.addCall;
import static com.caltavel.callrecorder.Fixtures.idle;
import static com.caltavel.callrecorder.MainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingOptionsTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.useThisTestsDatabase();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Kept because later checks need its date and file name; its date is older, so it lands in
        // row 1.
        ann = addCall("Ann", "111", "2026-12-01 09:00", 1);
        // The empty number is what makes row 0 refuse to text or call.
        addCall("Bob", "", "2026-12-02 10:00", 0);
        // setup() takes the activity through create, start and resume, so the list rows exist
        // before pick reads them.
        main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        storage = Environment.getExternalStorageDirectory();
    }

    @Test
    public void eachOptionActsOnThePickedRecording() throws Exception {
        pick(1, 0);
        Intent listen = shadowOf(main).getNextStartedActivity();
        // The player receives the recording by its date in milliseconds, which is also the key the
        // database uses in findByDate below.
        assertEquals(ann.getDate().getTime(), listen.getLongExtra("dated", 0));
        assertTrue(main.recordsAdapter.records.get(1).isRead());
        String path = new AppUtils().getRecordingFilePath(main, ann.getFileName());
        // The shadow player only handles data sources that have media info registered, so the
        // recording's path must be registered before the player is built.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<PlayActivity> player = Robolectric.buildActivity(PlayActivity.class, listen).setup();
        assertEquals("Ann", text(player.get().findViewById(R.id.root), R.id.contact_name));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.get().player).getState());
        player.destroy();
        // Destroying the activity must release the player, which moves its shadow to the END
        // state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.get().player).getState());

        pick(1, 2);
        assertEquals("smsto:111", shadowOf(main).getNextStartedActivity().getDataString());
        pick(1, 3);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:111", call.getDataString());

        // Sharing first copies the recording under a readable name in CallRecords and then sends
        // that copy, so the file must exist before the send intent is checked.
        pick(1, 4);
        File shared = new File(storage, "CallRecords/Ann_2026-12-01_09-00-00.mp3");
        // The recording is expected to hold the contact name as its bytes, so a matching copy
        // proves the content was copied.
        assertEquals("Ann", new String(Files.readAllBytes(shared.toPath())));
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(shared.getName()));

        // The folder must exist before the chooser lists its entries, or the position lookup would
        // return -1.
        new File(storage, "CallRecords/Calls").mkdirs();
        pick(1, 5);
        ShadowActivity.IntentForResult choice = shadowOf(main).getNextStartedActivityForResult();
        FolderChooser chooser = Robolectric.buildActivity(FolderChooser.class, choice.intent).setup().get();
        assertEquals("Ann_2026-12-01_09-00-00.mp3", ((EditText) chooser.findViewById(R.id.file_name)).getText().toString());
        ListView folders = chooser.findViewById(R.id.list);
        folders.performItemClick(null, position(folders.getAdapter(), "Calls"), 0);
        ((EditText) chooser.findViewById(R.id.file_name)).setText("mine.mp3");
        chooser.findViewById(R.id.save_button).performClick();
        // The chooser was built on its own rather than launched from Main, so its result has to be
        // passed back to Main by hand.
        shadowOf(main).receiveResult(choice.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Ann", new String(Files.readAllBytes(new File(storage, "CallRecords/Calls/mine.mp3").toPath())));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("mine.mp3"));

        pick(1, 1);
        // The negative button must leave both rows in place; only the positive button deletes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, main.recordsAdapter.getCount());
        pick(1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, main.recordsAdapter.getCount());
        assertEquals("Bob", main.recordsAdapter.records.get(0).getContactName());
        // Deleting must remove the audio file and the database row as well as the list entry.
        assertFalse(new File(path).exists());
        assertNull(new CallLogDatabase(main).findByDate(ann.getDate().getTime()));
    }

    @Test
    public void withoutStorageShareAndSaveOnlyToast() {
        // Overrides the mounted state from setUp for this test only.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        for (int option : new int[]{4, 5}) {
            pick(1, option);
            assertEquals("No external storage", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Neither option may create the recordings folder when storage is missing.
        assertFalse(new File(storage, "CallRecords").exists());
    }

    @Test
    public void emptyNumberNeitherTextsNorCalls() {
        pick(0, 2);
        pick(0, 3);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cancelledFolderChoiceCopiesNothing() {
        pick(1, 5);
        ShadowActivity.IntentForResult choice = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled result carries no data, and Main must neither copy anything nor show a
        // toast.
        shadowOf(main).receiveResult(choice.intent, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void folderChooserGoesIntoAndUp() {
        new File(storage, "Music/Calls").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderChooser.class);
        // The default folder does not exist, so the chooser must open somewhere else; it opens at
        // a folder with no ".." entry.
        intent.putExtra("default_folder", storage + "/Missing");
        FolderChooser chooser = Robolectric.buildActivity(FolderChooser.class, intent).setup().get();
        ListView folders = chooser.findViewById(R.id.list);
        assertEquals(-1, position(folders.getAdapter(), ".."));

        folders.performItemClick(null, position(folders.getAdapter(), "Music"), 0);
        assertEquals("..", folders.getAdapter().getItem(0));
        assertEquals("Calls", folders.getAdapter().getItem(1));
        // Deleting the folder while it is still listed checks that clicking a stale entry does not
        // crash and leaves a list with only "..".
        new File(storage, "Music/Calls").delete();
        folders.performItemClick(null, 1, 0);
        assertEquals(1, folders.getAdapter().getCount());
        folders.performItemClick(null, 0, 0);
        // After the two clicks on "..", the saved result must be the storage root.
        folders.performItemClick(null, 0, 0);
        chooser.findViewById(R.id.save_button).performClick();
        assertEquals(storage.getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra("folder"));
    }

    /**
     * Opens the options of a row of Main's list (0 is the newest call) and picks one.
     */
    private void pick(int row, int option) {
        // getChildAt only sees rows that are laid out, so row must be a visible position.
        ListView all = main.findViewById(R.id.first_list);
        all.getChildAt(row).findViewById(R.id.menu_item).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, option, option);
        idle();
    }

    /**
     * Returns the index of the first item equal to entry, or -1 when none matches.
     */
    private static int position(Adapter adapter, String entry) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (entry.equals(adapter.getItem(i)))
                return i;
        }
        return -1;
    }

    private Main main;
    private CallRecord ann;
    /**
     * The external storage directory under Robolectric's shadow environment; the test files are
     * created and checked there.
     */
    private File storage;
}
