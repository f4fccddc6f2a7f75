/*
 * Shows the recordings in three lists, one visible at a time, and opens the other screens and
 * dialogs from a menu. The three adapters share one CallLogDatabase and the call icons, and the
 * lists are kept in a fixed order that showList indexes. showRecordingOptions remembers the record
 * a dialog is about, and onActivityResult later copies that record's file to the folder the user
 * picked.
 */
package com.caltavel.callrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapters.CallListAdapter;
import app.adapters.ContactsExpandableAdapter;
import app.adapters.MenuAdapter;
import app.adapters.RecordingsByDateAdapter;
import app.callstore.CallLogDatabase;
import records.CallRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher screen: the recordings, all of them, by contact or by date, one list at a time,
 * and the menu that opens the other screens and the app's dialogs.
 */
public class Main extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CallLogDatabase database = new CallLogDatabase(this);
        LayoutInflater inflater = getLayoutInflater();
        Resources resources = getResources();
        Drawable incoming = resources.getDrawable(R.drawable.incoming);
        Drawable outgoing = resources.getDrawable(R.drawable.outgoing);
        Drawable expanded = resources.getDrawable(R.drawable.expanded);
        Drawable collapsed = resources.getDrawable(R.drawable.collapsed);
        // The flat list's adapter also gets the read and unread icons.
        recordsAdapter = new CallListAdapter(this, database, inflater, incoming, outgoing,
                resources.getDrawable(R.drawable.read), resources.getDrawable(R.drawable.unread));
        contactsAdapter = new ContactsExpandableAdapter(this, database, inflater, incoming, outgoing, expanded, collapsed);
        datesAdapter = new RecordingsByDateAdapter(this, database, inflater, incoming, outgoing, expanded, collapsed);
        ExpandableListView contactsList = (ExpandableListView) findViewById(R.id.second_list);
        ExpandableListView datesList = (ExpandableListView) findViewById(R.id.third_list);
        ListView recordsList = (ListView) findViewById(R.id.first_list);
        recordsList.setAdapter(recordsAdapter);
        contactsList.setAdapter(contactsAdapter);
        datesList.setAdapter(datesAdapter);
        // This order fixes the indexes used by showList and the show buttons: 0 is first_list, 1
        // is second_list and 2 is third_list.
        lists = Arrays.asList(recordsList, contactsList, datesList);
        findViewById(R.id.show_first).setOnClickListener(this);
        findViewById(R.id.show_second).setOnClickListener(this);
        findViewById(R.id.show_third).setOnClickListener(this);
        findViewById(R.id.menu_button).setOnClickListener(this);
        // Main uses its own title view from the layout, and among these screens it is the only one
        // whose ThemeApplier also gets the lists. The theme is applied in onResume, not here.
        themeApplier = new ThemeApplier(this, (TextView) findViewById(R.id.title), getActionBar(), findViewById(R.id.root), lists);
    }

    /**
     * Restyles on every return, so a theme picked in Settings shows here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        themeApplier.applyTheme(1);
    }

    /**
     * Calls recorded while another app or screen was in front show on return.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        reloadRecords();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_first:
                showList(0);
                break;
            case R.id.show_second:
                showList(1);
                break;
            case R.id.show_third:
                showList(2);
                break;
            case R.id.menu_button:
                showMenu();
                break;
        }
    }

    /**
     * A pick in the menu: the three screens, then the rate, more-apps and about dialogs.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                startActivity(new Intent(this, DeleteRecordingsActivity.class));
                break;
            case 1:
                startActivity(new Intent(this, IgnoreContactsActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                // Rows 3 and up map to MENU_DIALOGS at which - 3, so row 3 gives dialog 4 and row
                // 5 gives dialog 3. These dialogs get no title or extra.
                new DialogFactory().createDialog(this, MENU_DIALOGS[which - 3], null, null).show();
        }
    }

    public void showRecordingOptions(CallRecord record) {
        // Kept so that onActivityResult knows which recording to copy when the folder chooser
        // returns.
        selectedRecord = record;
        new DialogFactory().createDialog(this, 6, record.getContactName(), null).show();
    }

    /**
     * Each adapter is told its data changed so its list redraws, and onRestart relies on this.
     */
    void reloadRecords() {
        recordsAdapter.notifyDataSetChanged();
        contactsAdapter.notifyDataSetChanged();
        datesAdapter.notifyDataSetChanged();
    }

    /**
     * Request code 1 is the folder chosen for Save in: the selected recording is copied there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled result is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            AppUtils fileUtils = new AppUtils();
            // The source path is rebuilt from the record's file name the same way the recorder
            // built it, so selectedRecord must still hold what showRecordingOptions set.
            File from = new File(fileUtils.getRecordingFilePath(this, selectedRecord.getFileName()));
            File to = new File(data.getStringExtra("folder"), data.getStringExtra("name"));
            // A failed copy shows nothing; only success shows a toast with the target path.
            if (fileUtils.copyFile(this, from, to))
                AppUtils.showToast(this, getString(R.string.file_saved, to.getPath()));
        }
    }

    private void showList(int shown) {
        for (int i = 0; i < lists.size(); i++) {
            // Only the list at the given index is shown, so with index 1, lists 0 and 2 are gone.
            lists.get(i).setVisibility(i == shown ? View.VISIBLE : View.GONE);
        }
    }

    private void showMenu() {
        ArrayList<MenuItem> items = new ArrayList<MenuItem>();
        // Rows come from the menu string array in order, each without an icon, and that order must
        // match the cases in onClick(dialog, which).
        for (String label : getResources().getStringArray(R.array.menu)) {
            items.add(new MenuItem(null, label));
        }
        new AlertDialog.Builder(this).setAdapter(new MenuAdapter(this, items), this).show();
    }

    /**
     * DialogFactory ids of the menu's last three rows: rate us, more apps, about.
     */
    private static final int[] MENU_DIALOGS = {4, 5, 3};

    CallRecord selectedRecord;
    CallListAdapter recordsAdapter;
    private ContactsExpandableAdapter contactsAdapter;
    private RecordingsByDateAdapter datesAdapter;
    private List<ListView> lists;
    private ThemeApplier themeApplier;
}
