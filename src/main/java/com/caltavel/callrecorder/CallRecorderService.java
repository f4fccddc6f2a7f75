package com.caltavel.callrecorder;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;

import app.callstore.CallLogDatabase;
import records.CallRecord;

import java.io.IOException;
import java.util.Date;

/**
 * Records one call: the "number" extra, and the "type" extra, 0 for outgoing and 1 for incoming.
 * Ignored numbers and directions switched off in Settings are not recorded. The call is saved
 * when recording stops.
 */
public class CallRecorderService extends Service implements MediaRecorder.OnErrorListener {

    @Override
    public void onCreate() {
        super.onCreate();
        errorHandler = new Handler(Looper.getMainLooper(), new RecorderErrorHandler(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecorderBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (recorder == null && intent != null) {
            number = intent.getStringExtra("number");
            callType = intent.getIntExtra("type", 0);
            String direction = callType == 0 ? "record_outgoing" : "record_incoming";
            if (new CallLogDatabase(this).isIgnored(number) || !Preferences.getBoolean(direction, true))
                stopSelf();
            else
                startRecording();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopRecording();
        super.onDestroy();
    }

    /**
     * The recorder's own error listener: error 5 through the handler.
     */
    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        errorHandler.sendEmptyMessage(5);
    }

    /**
     * Stops and releases the recorder, saves the call if it was recorded, and stops the service.
     * Once the recorder is gone this does nothing.
     */
    public void stopRecording() {
        if (recorder == null)
            return;
        if (startDate != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Nothing usable was recorded, so no call is saved.
                startDate = null;
                errorHandler.sendEmptyMessage(8);
            }
        }
        recorder.release();
        recorder = null;
        if (startDate != null) {
            CallRecord call = new CallRecord(findContactName(number), number);
            call.setDate(startDate);
            call.setFileName(fileName);
            call.setCallType(callType);
            call.setCallDuration((int) ((System.currentTimeMillis() - startDate.getTime()) / 1000));
            new CallLogDatabase(this).insert(call);
        }
        stopSelf();
    }

    private void startRecording() {
        fileName = System.currentTimeMillis() + ".m4a";
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(new AppUtils().getRecordingFilePath(this, fileName));
        recorder.setOnErrorListener(this);
        try {
            recorder.prepare();
            recorder.start();
            startDate = new Date();
        } catch (IOException e) {
            errorHandler.sendEmptyMessage(3);
        } catch (RuntimeException e) {
            errorHandler.sendEmptyMessage(4);
        }
    }

    /**
     * The name in the phone's contacts, else the number itself.
     */
    private String findContactName(String phoneNumber) {
        String name = phoneNumber;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                name = cursor.getString(0);
            cursor.close();
        }
        return name;
    }

    MediaRecorder recorder;
    private Handler errorHandler;
    private String number;
    private String fileName;
    private int callType;
    private Date startDate;
}
