/*
 * Builds the app's dialogs from numeric codes, each wrapped in the Theme_Dim style.
 * createProgressDialog returns a spinner for style 6 and a horizontal bar from 0 to 100 for style
 * 1. createDialog returns a theme picker, an about box, a rating prompt, a more-apps prompt or a
 * recording options menu for ids 2 to 6. Any other code yields null. Choices are written to
 * Preferences, and the theme picker calls back into a ThemeApplier supplied by the caller.
 */
package com.caltavel.callrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.Pair;
import android.view.ContextThemeWrapper;

import app.adapters.IconArrayAdapter;

class DialogFactory {

    /**
     * Both styles make the dialog non-cancelable. Callers that want back-button cancel, such as
     * the recording delete task, turn it back on after creation.
     */
    ProgressDialog createProgressDialog(Activity parent, int style, String title) {
        ProgressDialog progress = new ProgressDialog(new ContextThemeWrapper(parent, R.style.Theme_Dim));

        switch (style) {
            case 6:
                progress.setMessage(title);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                progress.setIndeterminate(false);
                break;
            case 1:
                progress.setMessage(title);
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setCancelable(false);
                progress.setIndeterminate(false);
                // The 100 maximum is a default, and the delete tasks replace it with their own
                // item count.
                progress.setMax(100);
                progress.setProgress(0);
                break;
            default:
                // Callers that call setProgress or setCancelable on the result, such as the delete
                // tasks, need style 1 or 6, since any other style gives null.
                return null;
        }
        return progress;
    }

    /**
     * itemsOptionArgs is read only by the theme picker: first is the ThemeApplier to call after a
     * choice, and second is the page state passed to applyTheme. The first create result is
     * replaced in each of the five handled ids.
     */
    Dialog createDialog(final Activity ctx, int dialogId, String dialogTitle, final Pair<ThemeApplier, Integer> itemsOptionArgs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.Theme_Dim));
        AlertDialog alert = builder.create();

        switch (dialogId) {
            case 2:
                // The saved theme index is used as the initially checked row of the savedTheme
                // string array.
                int savedTheme = Preferences.getIntFromString("savedTheme", Preferences.defaultThemeValue);
                String[] themeNames = ctx.getResources().getStringArray(R.array.savedTheme);
                builder.setTitle(dialogTitle)
                        .setIcon(ctx.getResources().getDrawable(R.drawable.skin_2));

                builder.setSingleChoiceItems(themeNames, savedTheme, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface which, int idx) {
                        // Indexes 0 to 8 are stored as their decimal string. A row beyond 8 is not
                        // saved, yet the dialog is still dismissed and the theme reapplied.
                        switch (idx) {
                            case 0:
                                Preferences.setString("savedTheme", String.valueOf(0));
                                break;
                            case 1:
                                Preferences.setString("savedTheme", String.valueOf(1));
                                break;
                            case 2:
                                Preferences.setString("savedTheme", String.valueOf(2));
                                break;
                            case 3:
                                Preferences.setString("savedTheme", String.valueOf(3));
                                break;
                            case 4:
                                Preferences.setString("savedTheme", String.valueOf(4));
                                break;
                            case 5:
                                Preferences.setString("savedTheme", String.valueOf(5));
                                break;
                            case 6:
                                Preferences.setString("savedTheme", String.valueOf(6));
                                break;
                            case 7:
                                Preferences.setString("savedTheme", String.valueOf(7));
                                break;
                            case 8:
                                Preferences.setString("savedTheme", String.valueOf(8));
                                break;
                        }
                        which.dismiss();
                        // The Pair itself must be non-null when the theme picker is used, while a
                        // null ThemeApplier simply skips reapplying.
                        if (itemsOptionArgs.first != null)
                            itemsOptionArgs.first.applyTheme(itemsOptionArgs.second);
                    }

                });
                alert = builder.create();
                break;
            case 3:
                // If the package lookup fails, the about text is formatted with an empty version.
                PackageInfo pInfo = null;
                try {
                    pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String version = "";
                if (pInfo != null)
                    version = pInfo.versionName;
                String msg;
                // A null or empty versionName counts as missing and leaves the version slot blank.
                if (version != null && !version.equalsIgnoreCase(""))
                    msg = String.format(ctx.getResources().getString(R.string.common_about_content_fmt), ctx.getResources().getString(R.string.call_recorder_app_name), version, "contact@mail.example");
                else
                    msg = String.format(ctx.getResources().getString(R.string.common_about_content_fmt), ctx.getResources().getString(R.string.call_recorder_app_name), "", "contact@mail.example");
                builder.setTitle(ctx.getResources().getString(R.string.common_about))
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage(msg)
                        .setNeutralButton(ctx.getResources().getString(android.R.string.ok), null);
                alert = builder.create();
                break;

            case 4:
                // The positive button is labelled Cancel and only closes the dialog. The negative
                // button is labelled Never and stores app_rated. The neutral button clears
                // isRateMeDialogStyle and opens the app's store page.
                DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.cancel();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                Preferences.setBoolean("app_rated", true);
                                dialog.cancel();
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                Preferences.setBoolean("isRateMeDialogStyle", false);
                                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.caltavel.callrecorder")));
                                dialog.cancel();
                                break;
                            default:
                                break;
                        }
                    }
                };
                builder.setTitle(ctx.getString(R.string.common_dialog_rate_us))
                        .setMessage(ctx.getString(R.string.common_give_5_start_prompt))
                        .setPositiveButton(ctx.getString(android.R.string.cancel), onOk)
                        .setNeutralButton(ctx.getString(R.string.common_dialog_rate_us), onOk)
                        .setNegativeButton(ctx.getString(R.string.common_dialog_never), onOk);
                alert = builder.create();
                break;
            case 5:
                // Uses the same button layout as the rating prompt: Cancel closes and Never sets
                // app_rated. The neutral button opens a market search and changes no preference.
                DialogInterface.OnClickListener onOkBtnListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.cancel();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                Preferences.setBoolean("app_rated", true);
                                dialog.cancel();
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:%22Example Publisher%22")));
                                dialog.cancel();
                                break;
                            default:
                                break;
                        }
                    }
                };
                builder.setTitle(ctx.getString(R.string.common_more_apps))
                        .setMessage(ctx.getString(R.string.app_wall_talk_1))
                        .setPositiveButton(ctx.getString(android.R.string.cancel), onOkBtnListener)
                        .setNeutralButton(ctx.getString(R.string.common_more_apps), onOkBtnListener)
                        .setNegativeButton(ctx.getString(R.string.common_dialog_never), onOkBtnListener);
                alert = builder.create();
                break;
            case 6:
                // Resource ids are read before the typed array is recycled, and an entry that is
                // not a resource yields 0.
                TypedArray ta = ctx.getResources().obtainTypedArray(R.array.options_images);
                int n = ta.length();
                Integer[] drawableIds = new Integer[n];
                for (int i = 0; i < n; ++i) {
                    int id = ta.getResourceId(i, 0);
                    drawableIds[i] = id;
                }
                ta.recycle();
                String[] options = ctx.getResources().getStringArray(R.array.options);
                IconArrayAdapter adapter = new IconArrayAdapter(ctx, options, drawableIds);
                builder.setTitle(dialogTitle)
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // ctx must be a Main here because the menu listener works on
                                // Main's selected record, so any other Activity fails the cast.
                                // The tapped row index chooses the action.
                                new RecordingMenuListener((Main) ctx).onClick(dialog, which);
                            }
                        });
                alert = builder.create();
                break;
            default:
                return null;
        }
        // The animation is set only when the created dialog has a window, and a null window keeps
        // the default animation.
        if (alert.getWindow() != null)
            alert.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        return alert;
    }
}
