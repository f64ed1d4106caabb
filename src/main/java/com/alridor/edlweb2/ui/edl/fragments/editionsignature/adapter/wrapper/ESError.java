/*
 * Builds validation results for a contact email, a phone number and an address. Each result
 * carries a type, whether the value is acceptable (fixed), a message string resource and a fatal
 * flag. The public factories inspect the raw value and pick one of the two private create
 * overloads. The three-argument overload always sets fatal to false. Instances have no setters, so
 * a result stays as it was created.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.EditTextUtils;
import com.alridor.edlweb2.database.edl.common.Adresse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ESError {
    public static final int ADRESS = 1;
    public static final int EMAIL = 2;
    public static final int PHONE = 3;

    @IntDef({ADRESS, EMAIL, PHONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorType {
    }

    /**
     * True when the checked value passed its check. Every empty-value factory sets it to false.
     */
    private boolean fixed;
    @ErrorType
    private int errorType;
    private @StringRes
    int strResId;
    /**
     * Set only by an invalid email and by createEmptyEmailFatal. Every other factory goes through
     * the overload that forces false.
     */
    private boolean fatalError;

    private ESError() {

    }


    public static ESError createEmailType(@Nullable String email) {
        if (TextUtils.isEmpty(email)) {
            return createEmptyEmail();
        }

        Pattern emailPattern = EditTextUtils.EMAIL_PATTERN;
        Matcher emailMatcher = emailPattern.matcher(email);

        // find accepts the value if any part of it matches EMAIL_PATTERN, not only the whole
        // string. A mismatch yields a fatal, unfixed error.
        if (emailMatcher.find()) {
            return ESError.create(true, ESError.EMAIL, R.string.email_entered);
        } else {
            return ESError.create(false, ESError.EMAIL, R.string.email_adress_probably_invalid, true);
        }
    }


    public static ESError createPhoneType(@Nullable String phone) {
        if (TextUtils.isEmpty(phone)) {
            return createEmptyPhone();
        }

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // With a null region, libphonenumber only parses numbers written in international form
        // with a leading plus. A national form, such as one starting with 0, throws
        // NumberParseException and lands in the catch with the format message.
        String regionCodes = null;

        try {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, regionCodes);
            // A number can parse and still fail isValidNumber. That case gives the separate
            // invalid-number message rather than the format message.
            boolean isValid = phoneNumber != null && phoneUtil.isValidNumber(phoneNumber);
            if (isValid) {
                return ESError.create(true, ESError.PHONE, R.string.phone_number_is_valid);
            } else {
                return ESError.create(false, ESError.PHONE, R.string.phone_number_invalid);
            }
        } catch (NumberParseException e) {
            return ESError.create(false, ESError.PHONE, R.string.phone_numer_not_intl_format);
        }
    }

    public static ESError createAdressType(Adresse adresse) {
        if (adresse == null) {
            return createEmptyAdress();
        } else {
            // The address counts as fixed only when adr1, cp and ville are all non-null and
            // non-zero-length. Any one missing field makes it incomplete.
            boolean fixed = !TextUtils.isEmpty(adresse.getAdr1()) && !TextUtils.isEmpty(adresse.getCp()) && !TextUtils.isEmpty(adresse.getVille());
            if (fixed) {
                return ESError.create(true, ESError.ADRESS, R.string.nouvelle_adresse_renseignee);
            } else {
                return ESError.create(false, ESError.ADRESS, R.string.nouvelle_adresse_incomplete);
            }
        }
    }


    /**
     * The empty-value variants all have fixed set to false. createEmptyEmailFatal differs from
     * createEmptyEmail only by the fatal flag.
     */
    public static ESError createEmptyEmail() {
        return ESError.create(false, ESError.EMAIL, R.string.no_email_entered);
    }

    public static ESError createEmptyEmailFatal() {
        return ESError.create(false, ESError.EMAIL, R.string.no_email_entered, true);
    }

    public static ESError createEmptyPhone() {
        return ESError.create(false, ESError.PHONE, R.string.no_phone_entered);
    }

    public static ESError createEmptyAdress() {
        return ESError.create(false, ESError.ADRESS, R.string.nouvelle_adresse_locataire_non_renseignee);
    }

    private static ESError create(boolean fixed, @ErrorType int errorType, @StringRes int strResId) {
        ESError esError = new ESError();
        esError.fixed = fixed;
        esError.errorType = errorType;
        esError.strResId = strResId;
        esError.fatalError = false;
        return esError;
    }

    private static ESError create(boolean fixed, @ErrorType int errorType, @StringRes int strResId, boolean fatal) {
        ESError esError = new ESError();
        esError.fixed = fixed;
        esError.errorType = errorType;
        esError.strResId = strResId;
        esError.fatalError = fatal;
        return esError;
    }

    public boolean isFixed() {
        return fixed;
    }

    public @ErrorType
    int getErrorType() {
        return errorType;
    }

    public @StringRes
    int getStrResId() {
        return strResId;
    }

    public boolean isFatalError() {
        return fatalError;
    }
}
