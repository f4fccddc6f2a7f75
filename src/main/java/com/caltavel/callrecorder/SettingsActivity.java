/*
 * Shows three settings rows and changes them on tap. The row list is a single object handed to the
 * adapter. loadRows clears and refills it from Preferences and notifies the adapter after each
 * change.
 */
package com.caltavel.callrecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapters.SettingsListAdapter;

import java.util.ArrayList;

/**
 * Row 0 and row 1 switch the recording of outgoing and incoming calls; row 2 opens the theme
 * picker.
 */
public class SettingsActivity extends Activity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        themeApplier = new ThemeApplier(this, AppUtils.showBarTitle(this, R.string.settings), getActionBar(), findViewById(R.id.root));
        themeApplier.applyTheme(0);
        adapter = new SettingsListAdapter(this, rows);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        loadRows();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 2 is the theme row, and any other position is taken as a switch row.
        if (position == 2) {
            Dialog dialog = new DialogFactory().createDialog(this, 2, getString(R.string.theme),
                    new Pair<ThemeApplier, Integer>(themeApplier, 0));
            // Rows are reloaded on dismiss so the theme row's subtitle reflects whatever
            // savedTheme holds after the dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadRows();
                }
            });
            dialog.show();
        } else {
            // The default true matches CallRecorderService's check. An unset key reads true and is
            // stored as false, and calls in that direction then stop the service instead of
            // recording.
            String key = position == 0 ? "record_outgoing" : "record_incoming";
            Preferences.setBoolean(key, !Preferences.getBoolean(key, true));
            loadRows();
        }
    }

    private void loadRows() {
        String[] themeNames = getResources().getStringArray(R.array.savedTheme);
        rows.clear();
        rows.add(new Recording(getString(R.string.record_outgoing), null, Preferences.getBoolean("record_outgoing", true), null, null));
        rows.add(new Recording(getString(R.string.record_incoming), null, Preferences.getBoolean("record_incoming", true), null, null));
        // The stored theme index picks the subtitle from the savedTheme array, and with nothing
        // stored, index 0 gives its first name.
        rows.add(new Recording(getString(R.string.theme), themeNames[Preferences.getIntFromString("savedTheme", Preferences.defaultThemeValue)],
                true, getResources().getDrawable(R.drawable.skin_2), null));
        adapter.notifyDataSetChanged();
    }

    private final ArrayList<Recording> rows = new ArrayList<Recording>();
    private SettingsListAdapter adapter;
    private ThemeApplier themeApplier;
}
