package com.caltavel.callrecorder;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.callstore.CallLogDatabase;
import app.callstore.DatabaseManager;
import records.CallRecord;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' shared set-up: this test's database, calls saved as the recorder saves them, and
 * ignored numbers.
 */
final class Fixtures {

    /**
     * Robolectric starts a new application, with new files, for each test, while DatabaseManager
     * keeps the first helper of the JVM: it is pointed at this test's database.
     */
    static void useThisTestsDatabase() throws Exception {
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DatabaseManager.initializeInstance(new CallLogDatabase(RuntimeEnvironment.getApplication()));
    }

    /**
     * Saves a call made at "yyyy-MM-dd HH:mm" (type 0 outgoing, 1 incoming) with a recording file.
     */
    static CallRecord addCall(String name, String number, String date, int type) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CallRecord call = new CallRecord(name, number);
        call.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date));
        call.setFileName(call.getDate().getTime() + ".m4a");
        call.setCallType(type);
        FileOutputStream file = new FileOutputStream(new AppUtils().getRecordingFilePath(app, call.getFileName()));
        file.write(name.getBytes());
        file.close();
        new CallLogDatabase(app).insert(call);
        return call;
    }

    static void ignore(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("contact_name", name);
        values.put("phone_number", number);
        DatabaseManager.getInstance().openDatabase().insert("ignore_list", null, values);
        DatabaseManager.getInstance().closeDatabase();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
