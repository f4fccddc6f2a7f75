package com.caltavel.callrecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File, toast and date helpers shared by the screens, the adapters and the recorder.
 */
public class AppUtils {

    /**
     * Recordings live in srsRecordings on external storage, beside DatabaseInstaller's
     * srsDatabases. The folder is made on first use.
     */
    public String getRecordingFilePath(Context context, String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), "srsRecordings");
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator + fileName;
    }

    /**
     * Makes the target's folder if needed. Returns false when the copy fails.
     */
    public boolean copyFile(Context context, File from, File to) {
        to.getParentFile().mkdirs();
        try {
            DatabaseInstaller.copyStream(new FileInputStream(from), new FileOutputStream(to));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Puts a screen's title in its action bar as the custom view, which ThemeApplier shows on every
     * screen but Main, and returns it for ThemeApplier to colour.
     */
    static TextView showBarTitle(Activity activity, int title) {
        ActionBar actionBar = activity.getActionBar();
        actionBar.setCustomView(R.layout.action_bar_title);
        TextView titleView = (TextView) actionBar.getCustomView();
        titleView.setText(title);
        return titleView;
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
