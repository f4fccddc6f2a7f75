/*
 * Deletes checked recordings on a background thread behind a cancellable progress dialog, removing
 * both the audio file and its call-log row, then reloads the activity's list. The record list
 * comes from whichever of the activity's three list views is visible in onPreExecute: all records
 * of the first adapter, or the checked recordings of the second or third. Whether the task
 * finishes or is cancelled, the activity's records are reloaded and the dialog is dismissed.
 */
package com.caltavel.callrecorder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import records.CallRecord;

import java.io.File;
import java.util.ArrayList;

class DeleteRecordingsTask extends AsyncTask<Void, Integer, String> {
    DeleteRecordingsTask(DeleteRecordingsActivity deleteActivity) {
        this.activity = deleteActivity;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new DialogFactory().createProgressDialog(activity, 1, activity.getResources().getString(R.string.cloud_please_wait));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog requests interruption of the task. The loop notices this
                // only after the current record.
                DeleteRecordingsTask.this.cancel(true);
            }
        });
        progressDialog.setCancelable(true);

        // For the first list every record is taken, and the isChecked test in doInBackground picks
        // the ones to delete.
        if (activity.firstListView.getVisibility() == View.VISIBLE) {
            items = activity.firstAdapter.records;
            progressDialog.setMax(items.size());
        } else if (activity.secondListView.getVisibility() == View.VISIBLE) {
            items = activity.secondAdapter.getCheckedRecordings();
            progressDialog.setMax(items.size());
        } else {
            items = activity.thirdAdapter.getCheckedRecordings();
            progressDialog.setMax(items.size());
        }

        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        if (items.size() >= 1) {
            // Walks from the last index to the first, and each item, checked or not, publishes one
            // progress step.
            for (int i = items.size() - 1; i >= 0; i--) {
                CallRecord record_ = items.get(i);
                File file = new File(new AppUtils().getRecordingFilePath(activity, record_.getFileName()));
                if (record_.isChecked()) {
                    if (file.exists())
                        file.delete();
                    activity.callLogDatabase.deleteByFileName(record_.getFileName());
                }
                publishProgress(i);
                if (isCancelled()) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (progressDialog != null) {
            // The published index is ignored and each update adds one, so the bar counts up even
            // though the loop runs downward. It reaches the maximum after the full walk.
            progressDialog.incrementProgressBy(1);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        activity.reloadRecords();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void onPostExecute(String msg) {
        onDeleteFinished(msg);
    }

    protected void onDeleteFinished(String message) {
        activity.reloadRecords();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private ArrayList<CallRecord> items;
    private DeleteRecordingsActivity activity;
    private ProgressDialog progressDialog;
}
