/*
 * Keeps at most one non-cancelable progress dialog on screen, held in a static field between show
 * and hideLoading.
 */
package com.rentetor.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One modal progress dialog while a server is asked.
 */
public class LoadingDialog {
    private static ProgressDialog dialog;

    public static void show(Activity activity) {
        // Dismissing first keeps a second call from leaving an earlier dialog unreachable.
        hideLoading();
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hideLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
