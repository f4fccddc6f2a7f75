/*
 * Acts on the buttons of the delete-confirmation dialog for Main's selected record, and only the
 * positive button does anything. It removes the recording file, deletes the call-log row with the
 * same file name, and reloads Main's list only when that row delete reports success.
 */
package com.caltavel.callrecorder;

import android.content.DialogInterface;

import app.callstore.CallLogDatabase;

import java.io.File;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    ConfirmDeleteListener(Main mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The record is read at click time, so Main's selection must not change while the
                // dialog is open.
                String filePath = new AppUtils().getRecordingFilePath(activity, activity.selectedRecord.getFileName());
                File file = new File(filePath);
                file.delete();
                CallLogDatabase databaseHelper = new CallLogDatabase(activity);
                if (databaseHelper.deleteByFileName(activity.selectedRecord.getFileName()))
                    activity.reloadRecords();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }

    private final Main activity;
}
