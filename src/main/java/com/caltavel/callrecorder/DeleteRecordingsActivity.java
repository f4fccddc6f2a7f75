/*
 * Lets the user check recordings in one of three lists and delete the checked ones. All three
 * adapters share one CallLogDatabase. A row click flips a record's checked flag and then
 * re-derives the select-all box from whichever list is visible, and switching lists does the same.
 * The delete button hands the work to DeleteRecordingsTask, and reloadRecords refreshes all three
 * adapters and clears the box.
 */
package com.caltavel.callrecorder;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import app.adapters.DeleteByDateAdapter;
import app.adapters.DeleteByNameAdapter;
import app.adapters.DeleteCallAdapter;
import app.callstore.CallLogDatabase;
import records.CallRecord;

/**
 * Checks recordings in one of three lists (all, by date, by name) and deletes the checked ones
 * with DeleteRecordingsTask.
 */
public class DeleteRecordingsActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_recordings);
        callLogDatabase = new CallLogDatabase(this);
        LayoutInflater inflater = getLayoutInflater();
        Resources resources = getResources();
        Drawable incoming = resources.getDrawable(R.drawable.incoming);
        Drawable outgoing = resources.getDrawable(R.drawable.outgoing);
        Drawable expanded = resources.getDrawable(R.drawable.expanded);
        Drawable collapsed = resources.getDrawable(R.drawable.collapsed);
        // All three adapters get the same database and call icons, and the two expandable ones
        // also get the expand and collapse markers.
        firstAdapter = new DeleteCallAdapter(this, callLogDatabase, inflater, incoming, outgoing);
        secondAdapter = new DeleteByDateAdapter(this, callLogDatabase, inflater, incoming, outgoing, expanded, collapsed);
        thirdAdapter = new DeleteByNameAdapter(this, callLogDatabase, inflater, incoming, outgoing, expanded, collapsed);
        // Visibility is not set in this method; showList is what makes exactly one of the three
        // lists visible.
        firstListView = (ListView) findViewById(R.id.first_list);
        secondListView = (ExpandableListView) findViewById(R.id.second_list);
        thirdListView = (ExpandableListView) findViewById(R.id.third_list);
        firstListView.setAdapter(firstAdapter);
        secondListView.setAdapter(secondAdapter);
        thirdListView.setAdapter(thirdAdapter);
        firstListView.setOnItemClickListener(this);
        // Only the flat list uses item clicks, while the two expandable lists report clicks on
        // child rows, which hold the records.
        secondListView.setOnChildClickListener(this);
        thirdListView.setOnChildClickListener(this);
        selectAll = (CheckBox) findViewById(R.id.select_all);
        selectAll.setOnClickListener(this);
        findViewById(R.id.show_first).setOnClickListener(this);
        findViewById(R.id.show_second).setOnClickListener(this);
        findViewById(R.id.show_third).setOnClickListener(this);
        findViewById(R.id.delete_button).setOnClickListener(this);
        new ThemeApplier(this, AppUtils.showBarTitle(this, R.string.delete_recordings), getActionBar(), findViewById(R.id.root)).applyTheme(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_first:
                showList(firstListView);
                break;
            case R.id.show_second:
                showList(secondListView);
                break;
            case R.id.show_third:
                showList(thirdListView);
                break;
            // The box has already flipped when this runs, so isChecked gives the new state for the
            // expandable adapters. updateSelectAll then resets the box from what the shown adapter
            // actually holds.
            case R.id.select_all:
                if (firstListView.getVisibility() == View.VISIBLE)
                    firstAdapter.toggleSelectAll();
                else if (secondListView.getVisibility() == View.VISIBLE)
                    secondAdapter.setAllChecked(selectAll.isChecked());
                else
                    thirdAdapter.setAllChecked(selectAll.isChecked());
                updateSelectAll();
                break;
            case R.id.delete_button:
                // Deletion is handed to DeleteRecordingsTask along with this activity, and nothing
                // here waits for it.
                new DeleteRecordingsTask(this).execute();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's records list directly, so the flag flips on the
        // record that row shows, and notifyDataSetChanged redraws its box.
        toggle(firstAdapter.records.get(position));
        firstAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // The child comes from whichever expandable adapter sent the click, so one handler serves
        // both lists. The cast needs both adapters to extend BaseExpandableListAdapter.
        toggle((CallRecord) parent.getExpandableListAdapter().getChild(groupPosition, childPosition));
        ((BaseExpandableListAdapter) parent.getExpandableListAdapter()).notifyDataSetChanged();
        // Returning true marks the click as handled.
        return true;
    }

    public void setSelectAllChecked(boolean checked) {
        selectAll.setChecked(checked);
    }

    /**
     * Reloads the three lists from the database, which clears every check.
     */
    void reloadRecords() {
        firstAdapter.reload();
        firstAdapter.notifyDataSetChanged();
        secondAdapter.reload();
        secondAdapter.notifyDataSetChanged();
        thirdAdapter.reload();
        thirdAdapter.notifyDataSetChanged();
        // The box is set straight to false, since no record is checked after the reload.
        setSelectAllChecked(false);
    }

    private void toggle(CallRecord record) {
        // Flipping one record can complete or break the shown list's selection, so the box is
        // recomputed.
        record.setChecked(!record.isChecked());
        updateSelectAll();
    }

    private void showList(ListView shown) {
        // Lists are compared by identity: the one passed in becomes visible and the other two are
        // gone.
        firstListView.setVisibility(shown == firstListView ? View.VISIBLE : View.GONE);
        secondListView.setVisibility(shown == secondListView ? View.VISIBLE : View.GONE);
        thirdListView.setVisibility(shown == thirdListView ? View.VISIBLE : View.GONE);
        // The box must describe the newly shown list, not the one just hidden.
        updateSelectAll();
    }

    /**
     * The select-all box tells whether everything in the shown list is checked.
     */
    private void updateSelectAll() {
        // If neither of the first two lists is visible, the third is assumed. For the flat list, 5
        // rows with 3 selected gives 3 != 5 and clears the box, while all 5 selected checks it.
        if (firstListView.getVisibility() == View.VISIBLE)
            setSelectAllChecked(firstAdapter.getSelectedRecords().size() == firstAdapter.getCount());
        else if (secondListView.getVisibility() == View.VISIBLE)
            setSelectAllChecked(secondAdapter.allChecked());
        else
            setSelectAllChecked(thirdAdapter.allChecked());
    }

    ListView firstListView;
    ExpandableListView secondListView;
    ExpandableListView thirdListView;
    DeleteCallAdapter firstAdapter;
    DeleteByDateAdapter secondAdapter;
    DeleteByNameAdapter thirdAdapter;
    CallLogDatabase callLogDatabase;
    private CheckBox selectAll;
}
