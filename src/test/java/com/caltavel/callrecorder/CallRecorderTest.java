/*
 * Sends the phone's call broadcasts to the app and then plays the host: each start request the
 * receiver leaves is turned into a real service with buildService, and each stop request is
 * checked and followed by destroy. An outgoing call starts the service on its own broadcast, while
 * an incoming one needs RINGING and then OFFHOOK. The Contacts provider stands in for the phone's
 * contacts, so name lookups resolve one number and miss the rest.
 */
package com.caltavel.callrecorder;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import app.callstore.CallLogDatabase;
import records.CallRecord;

import java.util.ArrayList;

import static com.caltavel.callrecorder.Fixtures.idle;
import static com.caltavel.callrecorder.MainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallRecorderTest {

    @Before
    public void setUp() throws Exception {
        // Comes first so every database use in the test, including the app's own, reaches this
        // test's file.
        Fixtures.useThisTestsDatabase();
        app = RuntimeEnvironment.getApplication();
        // Registered under the real contacts authority, so the app's lookups of a caller's name
        // reach the provider below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void callsAreRecordedFromTheirStartToIdle() {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234"));
        ServiceController<CallRecorderService> outgoing = startedService();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(outgoing.get().recorder).getState());
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        endCall(outgoing);

        // Ringing only hands over the number; the next line checks that no service has been asked
        // for until the call is answered.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        assertNull(shadowOf(app).getNextStartedService());
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        endCall(startedService());

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        ListView all = main.findViewById(R.id.first_list);
        // The incoming call is newest and comes first; its number matched Carol, so the name and
        // number show apart, while the outgoing number has no contact and appears in the name
        // field.
        assertEquals("Carol", text(all.getChildAt(0), R.id.contactName));
        assertEquals("5550001", text(all.getChildAt(0), R.id.phone_number));
        assertEquals("5551234", text(all.getChildAt(1), R.id.contactName));
        // Oldest first, so index 0 is the outgoing call (type 0) and index 1 the incoming one
        // (type 1).
        ArrayList<CallRecord> calls = new CallLogDatabase(app).queryCalls("dated", " ASC");
        assertEquals(0, calls.get(0).getCallType());
        assertEquals(1, calls.get(1).getCallType());
        assertTrue(calls.get(0).getFileName().endsWith(".m4a"));
    }

    @Test
    public void ignoredNumbersAndSwitchedOffDirectionsAreNotRecorded() {
        Fixtures.ignore("Dan", "333");
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "333"));
        ServiceController<CallRecorderService> ignored = startedService();
        // For an ignored number the service is still created but never makes a recorder and stops
        // itself; endCall is still needed because the idle broadcast still asks for a stop.
        assertNull(ignored.get().recorder);
        assertTrue(shadowOf(ignored.get()).isStoppedBySelf());
        endCall(ignored);

        // With this preference off, the answered incoming call gets no recorder either, so neither
        // call leaves a row.
        Preferences.setBoolean("record_incoming", false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        ServiceController<CallRecorderService> switchedOff = startedService();
        assertNull(switchedOff.get().recorder);
        endCall(switchedOff);
        assertEquals(0, new CallLogDatabase(app).queryCalls("dated", " ASC").size());
    }

    @Test
    public void recorderErrorToastsAndStopsRecording() {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234"));
        CallRecorderService service = startedService().get();
        // Fires the error listener the service set on its recorder, as the recorder would on an
        // error with what 1 and extra 0.
        shadowOf(service.recorder).getErrorListener().onError(service.recorder, 1, 0);
        // The toast only appears once the main looper is drained.
        idle();
        assertEquals("MSG_ERROR_AUDIO_RECORD", ShadowToast.getTextOfLatestToast());
        assertNull(service.recorder);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle();
    }

    /**
     * The host starts the service that the receiver asked for.
     */
    private ServiceController<CallRecorderService> startedService() {
        // Drains the looper first so the receiver's queued work has made its start request;
        // startCommand then passes flags 0 and start id 1 to onStartCommand.
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(CallRecorderService.class, start).create().startCommand(0, 1);
    }

    /**
     * The phone goes idle: the receiver asks the host to stop the service, which the host does.
     */
    private void endCall(ServiceController<CallRecorderService> call) {
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The stop request must name this service class; destroy then runs the service's
        // onDestroy, as the host would.
        assertEquals(CallRecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        call.destroy();
    }

    /**
     * The phone's contacts: one, Carol, at 5550001.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One-column cursor keyed on the last path segment of the lookup, so any number but
            // 5550001 gets an empty cursor and no name.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            if ("5550001".equals(uri.getLastPathSegment()))
                cursor.addRow(new Object[]{"Carol"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Application app;
}
