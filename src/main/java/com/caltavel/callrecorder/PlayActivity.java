/*
 * Looks up a call by its date and shows its contact, number and date, and can also play its file.
 * The MediaPlayer made in onCreate lives until onDestroy releases it.
 */
package com.caltavel.callrecorder;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import app.callstore.CallLogDatabase;
import records.CallRecord;

import java.io.IOException;

/**
 * Shows the call whose date comes in the "dated" extra and, when "play" is true, plays its
 * recording until the screen closes.
 */
public class PlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        CallRecord record = new CallLogDatabase(this).findByDate(getIntent().getLongExtra("dated", 0));
        // When no call matches the date (the extra defaults to 0), the screen closes before any
        // view is filled.
        if (record == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.contact_name)).setText(record.getContactName());
        ((TextView) findViewById(R.id.phone_number)).setText(record.getPhoneNumber());
        ((TextView) findViewById(R.id.call_dated)).setText(AppUtils.formatDate(record.getDate()));
        if (getIntent().getBooleanExtra("play", false)) {
            player = new MediaPlayer();
            try {
                player.setDataSource(new AppUtils().getRecordingFilePath(this, record.getFileName()));
                player.prepare();
                player.start();
            } catch (IOException e) {
                // A playback failure only shows a toast; the player stays and is still released in
                // onDestroy.
                AppUtils.showToast(this, getString(R.string.play_error));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The player exists only when play was requested and the record was found.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    MediaPlayer player;
}
