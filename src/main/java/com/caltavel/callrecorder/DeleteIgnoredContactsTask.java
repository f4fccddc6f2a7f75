/*
 * Removes the chosen contacts from the ignore_list table on a background thread while a horizontal
 * progress dialog counts them, then drops them from the list the adapter displays. onPreExecute
 * sizes and shows the dialog, and doInBackground deletes one row per selected record by phone
 * number and publishes the running count. onPostExecute updates the in-memory list, refreshes the
 * adapter and tells the activity whether the full contact list is shown.
 */
package com.caltavel.callrecorder;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.adapters.ContactSearchAdapter;
import app.callstore.DatabaseManager;
import records.CallRecord;

import java.util.ArrayList;

class DeleteIgnoredContactsTask extends AsyncTask<Void, Integer, String> {

    DeleteIgnoredContactsTask(IgnoreContactsActivity activity, ContactSearchAdapter adapter, ArrayList<CallRecord> totalItems, ArrayList<CallRecord> selectedItems) {
        this.activity = activity;
        this.adapter = adapter;
        this.displayedItems = totalItems;
        this.selectedItems = selectedItems;
    }

    protected void onPreExecute() {
        progressDialog = new DialogFactory().createProgressDialog(activity, 1, activity.getResources().getString(R.string.cloud_please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setMax(selectedItems.size());
        progressDialog.show();
    }

    protected String doInBackground(Void... params) {

        // An empty selection never opens the database, so no matching closeDatabase call is
        // needed.
        if (selectedItems.size() > 0) {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            int i = 0;
            for (CallRecord item : selectedItems) {

                try {
                    // A failing delete is swallowed and does not advance the count, so the bar can
                    // stop short of its maximum. For example, three selected records with one
                    // failure end at 2 of 3.
                    db.delete("ignore_list", "phone_number=?", new String[]{item.getPhoneNumber()});
                    publishProgress(i + 1);
                    i = i + 1;

                } catch (Exception mex) {

                }
                // Cancellation is checked only after each record, so the row in progress is still
                // deleted before the loop stops.
                if (isCancelled()) {
                    DatabaseManager.getInstance().closeDatabase();
                    break;
                }
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (progressDialog != null) {
            progressDialog.setProgress(values[0]);
        }
    }

    protected void onPostExecute(String msg) {
        onRemoveFinished(msg);
    }

    protected void onRemoveFinished(String message) {

        // This is captured before any items are removed, because removal changes the adapter's
        // count.
        boolean wholeListShown = activity.getContactList().size() == adapter.getCount();
        for (int i = 0; i < selectedItems.size(); i++) {
            // remove(Object) drops only the first equal entry for each selected record.
            displayedItems.remove(selectedItems.get(i));
        }

        adapter.notifyDataSetChanged();
        // The state is true when the adapter showed as many entries as the full contact list before
        // the removal and still does after it, that is when it shows that very list.
        if (wholeListShown && activity.getContactList().size() == adapter.getCount()) {
            activity.updateListState(true);
        } else {
            activity.updateListState(false);
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }


    private IgnoreContactsActivity activity;
    private ProgressDialog progressDialog;
    private ContactSearchAdapter adapter;
    private ArrayList<CallRecord> selectedItems;
    private ArrayList<CallRecord> displayedItems;
}
