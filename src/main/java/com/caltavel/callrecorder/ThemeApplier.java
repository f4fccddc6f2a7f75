/*
 * Repaints an activity's action bar, title text and root view, and on page state 1 its list views,
 * to match the theme index saved in Preferences. applyTheme reads the index, and styleActionBar
 * adjusts the bar's display options and picks bar and root drawables per theme. applyTheme then
 * sets the list backgrounds. The four-argument constructor leaves listViews null, so list
 * backgrounds are skipped for objects built with it.
 */
package com.caltavel.callrecorder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class ThemeApplier {

    public ThemeApplier(Activity mActivity, TextView mMainTitleTextView, ActionBar mActionBar, View mParentView, List<ListView> listViews) {
        this.activity = mActivity;
        this.titleView = mMainTitleTextView;
        this.listViews = listViews;
        this.actionBar = mActionBar;
        this.rootView = mParentView;
    }

    public ThemeApplier(Activity mActivity, TextView mMainTitleTextView, ActionBar mActionBar, View mParentView) {
        this.activity = mActivity;
        this.titleView = mMainTitleTextView;
        this.actionBar = mActionBar;
        this.rootView = mParentView;
    }

    /**
     * Page state 1 is the only state that styles list views and the only one that leaves the
     * action bar's display options unchanged.
     */
    public void applyTheme(int mPageState) {
        int savedTheme_ = Preferences.getIntFromString("savedTheme", Preferences.defaultThemeValue);
        styleActionBar(savedTheme_, mPageState);

        switch (mPageState) {
            case 1:
                if (listViews != null) {
                    for (int i = 0; i < listViews.size(); i++) {
                        if (listViews.get(i) != null) {
                            // The first list view gets a wood gradient under theme 2 and a
                            // transparent background otherwise. Every later list view gets a black
                            // gradient whatever the theme. Null entries are skipped without
                            // shifting positions.
                            if (i == 0) {
                                if (savedTheme_ == 2)
                                    setViewBackground(listViews.get(i), R.drawable.transparent_gradient_wood);
                                else
                                    setViewBackground(listViews.get(i), android.R.color.transparent);
                            } else
                                setViewBackground(listViews.get(i), R.drawable.transparent_gradient_black);
                        }
                    }
                }
                break;
        }
    }

    private void styleActionBar(int savedTheme_, int pageState) {
        // On pages other than 1, the home icon and title are hidden and a custom view is shown
        // instead.
        if (pageState != 1) {
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
            }
        }
        applyBarStyle(savedTheme_);
    }

    private void applyBarStyle(int savedTheme_) {
        // titleView and rootView must be non-null, because only actionBar is checked.
        titleView.setTextColor(activity.getResources().getColor(R.color.white));
        // Themes 0 to 7 each map to their own bar and root drawables. Any other index, including
        // 8, falls through to blue grey for both.
        if (savedTheme_ == 0) {
            setActionBarBackground(activity.getResources().getDrawable(R.drawable.basic_bar_back));
            setRootBackground(R.drawable.basic_bar_back);
        } else if (1 == savedTheme_) {
            setActionBarBackground(activity.getResources().getDrawable(R.drawable.black_bar));
            setRootBackground(R.drawable.black_back);
        } else if (2 == savedTheme_) {
            setActionBarBackground(activity.getResources().getDrawable(R.drawable.wood_blue_bar));
            setRootBackground(R.drawable.repeating_wood);
        } else if (3 == savedTheme_) {
            setActionBarBackground(activity.getResources().getDrawable(R.drawable.grey_blue_bar));
            setRootBackground(R.drawable.grey_back);
        } else if (4 == savedTheme_) {
            setActionBarBackground(activity.getResources().getDrawable(R.drawable.action_purple));
            setRootBackground(R.drawable.purple_back);
        } else if (5 == savedTheme_) {
            setActionBarBackground(activity.getResources().getDrawable(R.drawable.red_blue_bar));
            setRootBackground(R.drawable.red_back);
        } else if (6 == savedTheme_) {
            setActionBarBackground(activity.getResources().getDrawable(R.drawable.green));
            setRootBackground(R.drawable.green_back);
        } else if (7 == savedTheme_) {
            setActionBarBackground(activity.getResources().getDrawable(R.drawable.blue_blue_bar));
            setRootBackground(R.drawable.back_blue);
        } else {
            setActionBarBackground(activity.getResources().getDrawable(R.drawable.back_blue_grey));
            setRootBackground(R.drawable.back_blue_grey);
        }
    }

    /**
     * Without an action bar, only the title colour and root background change.
     */
    private void setActionBarBackground(Drawable mDrawable) {
        if (actionBar != null)
            actionBar.setBackgroundDrawable(mDrawable);
    }

    @SuppressWarnings("deprecation")
    private void setRootBackground(int mDrawableId) {
        // Below Jelly Bean setBackground does not exist, so the deprecated setBackgroundDrawable
        // is used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            rootView.setBackgroundDrawable(activity.getResources().getDrawable(mDrawableId));
        else
            rootView.setBackground(activity.getResources().getDrawable(mDrawableId));
    }

    @SuppressWarnings("deprecation")
    private void setViewBackground(View targetView, int mDrawableId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            targetView.setBackgroundDrawable(activity.getResources().getDrawable(mDrawableId));
        else
            targetView.setBackground(activity.getResources().getDrawable(mDrawableId));
    }

    private Activity activity;
    private ActionBar actionBar;
    private TextView titleView;
    private View rootView;
    /**
     * This is null when the four-argument constructor is used.
     */
    private List<ListView> listViews;
}
