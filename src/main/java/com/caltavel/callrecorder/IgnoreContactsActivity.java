/*
 * Shows the ignored numbers, lets the user check some, and removes the checked ones. The list is
 * read once from the database, and the adapter shows and filters that same list. The delete task
 * is given the activity, adapter, list and checked records. updateListState brings the empty text,
 * and if needed a fresh adapter, in line with the list.
 */
package com.caltavel.callrecorder;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import app.adapters.ContactSearchAdapter;
import app.callstore.CallLogDatabase;
import records.CallRecord;

import java.util.ArrayList;

/**
 * The ignored numbers, filtered by name as the user types; the checked ones are removed with
 * DeleteIgnoredContactsTask.
 */
public class IgnoreContactsActivity extends Activity implements TextWatcher,
        AdapterView.OnItemClickListener, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_contacts);
        contactList = new CallLogDatabase(this).getIgnoreList();
        listView = (ListView) findViewById(R.id.list);
        searchField = (EditText) findViewById(R.id.search);
        emptyView = findViewById(R.id.empty);
        adapter = new ContactSearchAdapter(contactList, getLayoutInflater());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        searchField.addTextChangedListener(this);
        findViewById(R.id.delete_button).setOnClickListener(this);
        new ThemeApplier(this, AppUtils.showBarTitle(this, R.string.ignore_list), getActionBar(), findViewById(R.id.root)).applyTheme(0);
        // True here, since the new adapter already shows the whole list and only the empty text
        // needs setting.
        updateListState(true);
    }

    ArrayList<CallRecord> getContactList() {
        return contactList;
    }

    /**
     * The empty text follows the list. True: the adapter shows the whole list. False: a filter left
     * the adapter out of step with the list, so a fresh one is filtered again with the search text.
     */
    void updateListState(boolean inStep) {
        emptyView.setVisibility(contactList.isEmpty() ? View.VISIBLE : View.GONE);
        if (!inStep) {
            adapter = new ContactSearchAdapter(contactList, getLayoutInflater());
            listView.setAdapter(adapter);
            // Re-applying the current search text keeps the fresh adapter showing what the user
            // was filtering for.
            adapter.getFilter().filter(searchField.getText());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts rows after filtering, so the record is fetched from the adapter, not
        // from contactList.
        CallRecord record = (CallRecord) adapter.getItem(position);
        record.setChecked(!record.isChecked());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        ArrayList<CallRecord> checked = new ArrayList<CallRecord>();
        // Checked records are gathered from the whole list, so ones hidden by the current filter
        // are included too.
        for (CallRecord record : contactList) {
            if (record.isChecked())
                checked.add(record);
        }
        new DeleteIgnoredContactsTask(this, adapter, contactList, checked).execute();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Each keystroke filters again with the field's full text.
        adapter.getFilter().filter(text);
    }

    /**
     * TextWatcher requires this method and afterTextChanged; only onTextChanged is used.
     */
    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable text) {
    }

    private ArrayList<CallRecord> contactList;
    private ContactSearchAdapter adapter;
    private ListView listView;
    private EditText searchField;
    private View emptyView;
}
