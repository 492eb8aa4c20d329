package com.weltalor.nautilus.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Provides helper methods for showing dialogs.
 */
public class DialogHelper {

    /**
     * Creates and displays an alert dialog with the given title and message. Optionally, a
     * negative buttons' text can be provided. If not provided, no negative button will be
     * displayed.
     * @param title Title of the dialog.
     * @param message Message of the dialog.
     * @param context Context to use.
     * @param positiveButton Text of positive button.
     * @param negativeButton Text of negative button. May be null.
     * @param positiveListener Listener for the positive button.
     * @param negativeListener Listener for the negative button. May be null.
     */
    public static Dialog createDialog(CharSequence title, CharSequence message, Context context,
                                   CharSequence positiveButton, CharSequence negativeButton,
                                   DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener) {
        // Builds the dialog first so buttons, title and message can be set before it is shown.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Back and outside touches cannot dismiss it, so a button is the only way out.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        if (positiveListener != null && positiveButton != null) {
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButton, positiveListener);
        }

        if (negativeListener != null && negativeButton != null) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButton, negativeListener);
        }
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // Already visible when returned; callers may keep it to re-show or check isShowing().
        alertDialog.show();
        return alertDialog;
    }

}
