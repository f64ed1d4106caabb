/*
 * Static helpers for form fields: show or clear an error on a TextInputLayout, let EditTexts wrap
 * onto up to five lines, and move focus to a field left empty. EMAIL_PATTERN checks only the rough
 * shape of an address.
 */
package com.alridor.edlweb2.common;

import android.text.TextUtils;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

public class EditTextUtils {

    public static final String EMAIL_REGEX = "^.+@.+\\..+$";
    public static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);

    public static void setTextInputLayoutError(TextInputLayout til, String textError) {
        til.setErrorEnabled(true);
        til.setError(textError);
    }

    public static void resetTextInputLayoutError(TextInputLayout til) {
        til.setErrorEnabled(false);
        til.setError(null);
    }

    public static void setAutoWrapNoBreak(EditText... editTexts) {
        for (EditText editText : editTexts) {
            editText.setMaxLines(5);
            editText.setHorizontallyScrolling(false);
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a field holding only spaces counts as filled
     * and returns false.
     */
    public static boolean focusIfEmpty(EditText etxt) {
        if (TextUtils.isEmpty(etxt.getText())) {
            etxt.requestFocus();
            return true;
        }
        return false;
    }

}
