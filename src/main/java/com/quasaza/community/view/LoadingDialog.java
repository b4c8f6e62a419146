/*
 * Keeps at most one progress dialog in a static field: showing a new one first dismisses the
 * previous one. The cancel listener is also static, so it carries over to every later dialog until
 * it is replaced.
 */
package com.quasaza.community.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * The one loading dialog of the app. A cancel listener set before the dialog shows is applied
 * when it shows.
 */
public class LoadingDialog {
    private static ProgressDialog dialog;
    /**
     * Stays set after a dialog closes and is applied to each new dialog.
     */
    private static DialogInterface.OnCancelListener cancelListener;

    public static void showDialogForLoading(Activity activity) {
        // The default dialog can be cancelled.
        showDialogForLoading(activity, "加载中...", true);
    }

    public static void showDialogForLoading(Activity activity, String msg, boolean cancelable) {
        // Dismissing first keeps a single dialog on screen, and the static field never loses track
        // of a dialog that is still showing.
        cancelDialogForLoading();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        // Touches outside the dialog never cancel it; the back key does when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

    public static void cancelDialogForLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void setCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        // Also applies to a dialog that is already showing, not only to later ones.
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }
}
