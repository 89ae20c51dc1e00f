/*
 * A ProgressDialog whose message is set once, at construction.
 */
package com.hsmobile.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with the given message.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
