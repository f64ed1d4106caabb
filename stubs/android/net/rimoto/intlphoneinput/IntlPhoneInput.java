package net.rimoto.intlphoneinput;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Stand-in for the international phone number field of the "IntlPhoneInput" library, which no
 * registry serves. A phone field whose number is read through libphonenumber: a national number is
 * taken as French, and getNumber gives the number in E.164 form, or null while it is not valid.
 */
public class IntlPhoneInput extends LinearLayout {

    /** Told whether the typed number is valid, at each change. */
    public interface IntlPhoneInputListener {
        void done(View view, boolean isValid);
    }

    private static final String DEFAULT_REGION = "FR";
    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private final EditText editText;

    public IntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setNumber(String number) {
        editText.setText(number);
    }

    private Phonenumber.PhoneNumber parse() {
        try {
            Phonenumber.PhoneNumber number = util.parse(editText.getText().toString(), DEFAULT_REGION);
            return util.isValidNumber(number) ? number : null;
        } catch (NumberParseException e) {
            return null;
        }
    }

    public String getNumber() {
        Phonenumber.PhoneNumber number = parse();
        return number == null ? null : util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public void setOnValidityChange(IntlPhoneInputListener listener) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.done(IntlPhoneInput.this, parse() != null);
            }
        });
    }
}
