/*
 * Static helpers for native toasts, alert dialogs and one shared loading dialog. They show UI, so
 * they must be called on the main thread.
 */
package com.dranonex.framework.manager.impl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 原生的提示、对话框和加载框（主线程调用）
 */
public class ModalManager {
    public static class BmToast {
        public static void toast(Context context, String message, int duration) {
            // Android toasts have only two lengths, so durations over 2000 ms give LENGTH_LONG and
            // anything else, including 0, gives LENGTH_SHORT.
            Toast.makeText(context, message, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public static class BmAlert {
        /**
         * cancelTitle为null时只有确定按钮
         */
        public static void showAlert(Context context, String title, String message, String okTitle,
                                     DialogInterface.OnClickListener okListener, String cancelTitle,
                                     DialogInterface.OnClickListener cancelListener) {
            // Not cancelable, so the back key or an outside tap cannot close it; the user must
            // press a button, which runs that button's listener. A null cancelListener just closes
            // the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                    .setCancelable(false).setPositiveButton(okTitle, okListener);
            if (cancelTitle != null) {
                builder.setNegativeButton(cancelTitle, cancelListener);
            }
            builder.show();
        }
    }

    public static class BmLoading {
        /**
         * One static dialog for the whole process, so at most one loading dialog is tracked at a
         * time.
         */
        private static ProgressDialog sLoading;

        public static void showLoading(Context context, String message) {
            // Closing the previous dialog first keeps it from staying on screen with no reference
            // left.
            dismissLoading();
            sLoading = ProgressDialog.show(context, null, message);
        }

        public static void dismissLoading() {
            if (sLoading != null) {
                sLoading.dismiss();
                // Clearing the field makes a second dismissLoading do nothing.
                sLoading = null;
            }
        }
    }
}
