package com.caltavel.callrecorder;

import android.app.Application;

import app.callstore.CallLogDatabase;
import app.callstore.DatabaseManager;

/**
 * The app's start: settings first, since installing the database records its path there.
 */
public class CallRecorderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Preferences.initialize(this);
        DatabaseManager.initializeInstance(new CallLogDatabase(this));
    }
}
