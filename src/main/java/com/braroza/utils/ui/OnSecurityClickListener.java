/*
 * Callbacks for the code dialog's confirm action and its cancellation.
 */
package com.braroza.utils.ui;

import android.content.DialogInterface;

public interface OnSecurityClickListener {
    void onSecurityClick(DialogInterface v, int taskId, String code);

    void onCancel(DialogInterface v, int taskId);
}
