package com.alridor.edlweb2.common;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

/**
 * Small helpers for the screens.
 */
public final class Util {

    private Util() {
    }

    /**
     * Brings up the soft keyboard for a list dialog whose search field sits in its title: such a
     * dialog is otherwise kept from taking text input.
     */
    public static void showKeyboard(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
