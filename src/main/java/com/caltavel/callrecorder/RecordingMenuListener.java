/*
 * Carries out the action picked from a recording's options menu on Main, working on Main's
 * selectedRecord. onClick maps row indexes 0 to 5 to listen, delete, SMS, call, share and save,
 * and any other index does nothing. Listening marks the record read and opens PlayActivity, and
 * deleting asks for confirmation through ConfirmDeleteListener. Save and share both name a copy
 * after the contact and the call time under a CallRecords folder on external storage.
 */
package com.caltavel.callrecorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import app.callstore.CallLogDatabase;

import java.io.File;
import java.text.SimpleDateFormat;

class RecordingMenuListener implements DialogInterface.OnClickListener {

    /**
     * The AppUtils instance is kept for the share copy.
     */
    RecordingMenuListener(final Main mainActivity) {
        this.activity = mainActivity;
        fileUtils = new AppUtils();
    }

    public void onClick(final DialogInterface dialog, final int which) {

        switch (which) {
            case 0://Listen
                play();
                break;
            case 1://Delete
                delete();
                break;
            case 2://SMS
                sms();
                break;
            case 3://Call
                call();
                break;
            case 4://Share
                shareRecord();
                break;

            case 5://Save in
                saveRecord();
                break;
        }
    }

    private void play() {

        // The read flag is updated in the database, with the record's date in milliseconds
        // identifying the row, and the adapter is refreshed so the list redraws.
        if (activity.selectedRecord.isRead() == false) {
            new CallLogDatabase(activity).updateReadStatus(activity.selectedRecord.getDate().getTime(), true);
            activity.recordsAdapter.notifyDataSetChanged();
        }

        Bundle bundle = new Bundle();
        // PlayActivity receives the record's timestamp under dated, together with a play flag.
        bundle.putLong("dated", activity.selectedRecord.getDate().getTime());
        bundle.putBoolean("play", true);
        final Intent intent = new Intent(activity, PlayActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private void delete() {
        // Both buttons share one listener type, but only its positive branch deletes, so No just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Dim));
        builder.setTitle(activity.getResources().getString(R.string.delete_records))
                .setMessage(activity.getResources().getString(R.string.delete_confirm))
                .setPositiveButton(activity.getResources().getString(android.R.string.yes), new ConfirmDeleteListener(activity))
                .setNegativeButton(activity.getResources().getString(android.R.string.no), new ConfirmDeleteListener(activity));

        AlertDialog alert = builder.create();

        if (alert.getWindow() != null)
            alert.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        alert.show();
    }

    private void sms() {
        String number = activity.selectedRecord.getPhoneNumber();

        // A null or empty number starts no intent.
        if (null != number && number.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
            activity.startActivity(intent);
        }
    }

    private void call() {
        String number = activity.selectedRecord.getPhoneNumber();
        if (null != number && number.length() > 0) {
            // ACTION_CALL places the call directly and needs the call permission granted to the
            // app.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            activity.startActivity(intent);
        }
    }

    private void saveRecord() {

        // Without mounted external storage, only the no_sdcard toast is shown.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            String contactName = activity.selectedRecord.getContactName();
            // The pattern uses only dashes and underscores as separators, so the timestamp has no
            // colons or spaces. The default name is the contact name, an underscore, the timestamp
            // and .mp3.
            SimpleDateFormat formatDate_ = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String dated_ = formatDate_.format(activity.selectedRecord.getDate());
            String filePath_ = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/CallRecords/";
            Intent intent_ = new Intent(activity, FolderChooser.class);

            intent_.putExtra("result_class_name", PlayActivity.class.getName());
            intent_.putExtra("default_folder", filePath_);
            intent_.putExtra("default_name", contactName + "_" + dated_ + ".mp3");

            // Request code 1 identifies the FolderChooser result when it returns to Main. No file
            // is copied in this method.
            activity.startActivityForResult(intent_, 1);
        } else {
            Toast.makeText(activity, R.string.no_sdcard, Toast.LENGTH_LONG).show();
        }
    }

    private void shareRecord() {
        String saved_file = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            String contactName = activity.selectedRecord.getContactName();

            SimpleDateFormat formatDate_ = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String dated_ = formatDate_.format(activity.selectedRecord.getDate());
            String filePath_ = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CallRecords/";

            // Unlike saveRecord, no folder is chosen: the copy goes straight to the CallRecords
            // folder under the same contact-and-timestamp name.
            saved_file = filePath_ + contactName + "_" + dated_ + ".mp3";


            // A copy that fails shares nothing. Any exception in the copy or the share, including
            // no app handling ACTION_SEND, ends in the same toast.
            try {
                File from_ = new File(fileUtils.getRecordingFilePath(activity, activity.selectedRecord.getFileName()));

                File to_ = new File(saved_file);

                if (fileUtils.copyFile(activity, from_, to_))
                    Toast.makeText(activity, activity.getResources().getString(R.string.file_saved, saved_file), Toast.LENGTH_SHORT).show();
                else {
                    Toast.makeText(activity, "The recording could not be copied", Toast.LENGTH_LONG).show();
                    return;
                }


                File f_ = new File(saved_file);

                // A file Uri for the copy is passed as EXTRA_STREAM with a generic audio type.
                Uri uri_ = Uri.fromFile(f_);
                Intent shareIntent_ = new Intent(Intent.ACTION_SEND);
                shareIntent_.putExtra(Intent.EXTRA_STREAM, uri_);
                shareIntent_.setType("audio/*");

                activity.startActivity(shareIntent_);

            } catch (Exception ce) {
                Toast.makeText(activity, "No apps installed can send this audio", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(activity, R.string.no_sdcard, Toast.LENGTH_LONG).show();
        }
    }

    private final Main activity;
    private AppUtils fileUtils;

}
