package com.lordelor.mainmatka;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class Helper {

    /**
     * Shows a dialog with the given title and message and an OK button that closes it.
     */
    public static void makeDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
