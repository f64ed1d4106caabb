/*
 * Keeps the app's settings in one shared instance backed by the "Settings" SharedPreferences file.
 * On creation it loads the agency credentials, stored MD5 strings, photo quality, e-sign value and
 * migration flag, or seeds the demo credentials when no agency reference is stored. Setters change
 * only memory and raise hasChanges. updatePrefs then writes them and takes a new snapshot of the
 * three agency values, while restorePrefs rolls those three back to the snapshot. setMigrated and
 * the generic boolean accessors write straight to storage instead.
 */
package com.alridor.edlweb2.common;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    private static Prefs instance;
    // Valeurs précédentes, restaurées par restorePrefs()
    private String oldRefAgency = "";
    private String oldPwdAgency = "";
    private String oldUserAgency = "";
    public final static String NAME = "Settings";
    public final static String PREF_REF_AGENCY = "ref_agency";
    public final static String PREF_PWD_AGENCY = "pwd_agency";
    public final static String PREF_USER_AGENCY = "user_agency";

    // Identifiants de la version démo de l'API
    public final static String DEMO_REF_AGENCY = "54X99998";
    public final static String DEMO_PWD_AGENCY = "99999";
    public final static String DEMO_USER_AGENCY = "Demo";

    public final static String PREF_MD5_DICO_COMPO = "md5_dico_compo";
    public final static String PREF_MD5_DICO_COMMENTAIRE = "md5_dico_commentaire";
    public final static String PREF_MD5_LOGO = "md5_logo";
    public final static String PREF_MD5_RAPPORT = "md5_rapport";
    public final static String PREF_QUALITY_PHOTO = "quality_photo";
    public final static String PREF_ESIGN = "show_esign";
    public final static String PREF_MIGRATED = "migrated";
    private String refAgency = "";
    private String pwdAgency = "";
    private String userAgency = "";
    private String md5DicoCompo = "";
    private String md5DicoCommentaire = "";
    private String md5Logo = "";
    private String md5Rapport = "";
    /**
     * This default is used both before loading and when the stored key is missing. Because its
     * setter ignores case, setting "normale" counts as no change.
     */
    private String qualityPhoto = "Normale";
    private boolean migrated = false;
    /**
     * Raised by any setter that really changes a value. updatePrefs writes nothing while it is
     * false, and both updatePrefs and restorePrefs clear it.
     */
    private boolean hasChanges = false;
    private int eSign = 0;

    public static final String IS_PHOTO_TIMESTAMP_BY_DEFAULT = "IS_PHOTO_TIMESTAMP_BY_DEFAULT";
    public static final String IS_PHOTO_LOCK_BY_DEFAULT = "IS_PHOTO_LOCK_BY_DEFAULT";

    private SharedPreferences sharedPreferences;

    private Prefs(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        init();
    }

    /**
     * Lazily creates the instance on the first call. Later calls return it and ignore their
     * context, so the file is opened once, with mode 0 (private).
     */
    public static Prefs getInstance(Context context) {
        if (instance == null) {
            instance = new Prefs(context.getSharedPreferences(NAME, 0));
        }

        return instance;
    }

    private void init() {
        // An empty or missing agency reference marks a first run. The other keys are only read
        // when it is non-empty.
        if (sharedPreferences.getString(PREF_REF_AGENCY, "").length() > 0) {
            // La préférence existe déjà. Lire les préférences
            refAgency = sharedPreferences.getString(PREF_REF_AGENCY, "");
            pwdAgency = sharedPreferences.getString(PREF_PWD_AGENCY, "");
            userAgency = sharedPreferences.getString(PREF_USER_AGENCY, "");
            md5DicoCommentaire = sharedPreferences.getString(PREF_MD5_DICO_COMMENTAIRE, "");
            md5DicoCompo = sharedPreferences.getString(PREF_MD5_DICO_COMPO, "");
            md5Logo = sharedPreferences.getString(PREF_MD5_LOGO, "");
            md5Rapport = sharedPreferences.getString(PREF_MD5_RAPPORT, "");
            // Here a missing key keeps the "Normale" field default.
            qualityPhoto = sharedPreferences.getString(PREF_QUALITY_PHOTO, qualityPhoto);
            eSign = sharedPreferences.getInt(PREF_ESIGN, 0);
            migrated = sharedPreferences.getBoolean(PREF_MIGRATED, false);
        } else { // Sinon Initialiser Préférences et valeurs par défaut
            // On a first run only the three credentials and the migration flag are stored. The MD5
            // strings stay empty and quality stays "Normale" in memory until a later updatePrefs
            // writes them.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREF_REF_AGENCY, DEMO_REF_AGENCY);
            editor.putString(PREF_PWD_AGENCY, DEMO_PWD_AGENCY);
            editor.putString(PREF_USER_AGENCY, DEMO_USER_AGENCY);
            editor.putBoolean(PREF_MIGRATED, false);
            editor.apply();
            this.refAgency = DEMO_REF_AGENCY;
            this.pwdAgency = DEMO_PWD_AGENCY;
            this.userAgency = DEMO_USER_AGENCY;
        }
        // Snapshot of the loaded or seeded credentials, so calling restorePrefs right after start
        // brings back these values.
        oldRefAgency = refAgency;
        oldPwdAgency = pwdAgency;
        oldUserAgency = userAgency;
    }

    /**
     * Writes every field except migrated in one apply, which updates memory at once and saves to
     * disk asynchronously. Example: setPwdAgency("1") then updatePrefs stores "1" and makes it the
     * value restorePrefs returns to.
     */
    public void updatePrefs() {
        if (hasChanges) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREF_REF_AGENCY, refAgency);
            editor.putString(PREF_PWD_AGENCY, pwdAgency);
            editor.putString(PREF_USER_AGENCY, userAgency);
            editor.putString(PREF_MD5_DICO_COMMENTAIRE, md5DicoCommentaire);
            editor.putString(PREF_MD5_DICO_COMPO, md5DicoCompo);
            editor.putString(PREF_MD5_LOGO, md5Logo);
            editor.putString(PREF_MD5_RAPPORT, md5Rapport);
            editor.putString(PREF_QUALITY_PHOTO, qualityPhoto);
            editor.putInt(PREF_ESIGN, eSign);
            editor.apply();
            // Initialiser les anciennes valeurs
            oldRefAgency = refAgency;
            oldPwdAgency = pwdAgency;
            oldUserAgency = userAgency;
            hasChanges = false;
        }
    }

    // Annuler les modifications faites sur les préférences
    public void restorePrefs() {
        // Only the three agency values roll back. The MD5 strings, quality and e-sign keep their
        // unsaved values while hasChanges is cleared, so a following updatePrefs writes nothing
        // until another setter changes a value.
        refAgency = oldRefAgency;
        pwdAgency = oldPwdAgency;
        userAgency = oldUserAgency;
        hasChanges = false;
    }

    public String getRefAgency() {
        return refAgency;
    }

    public void setRefAgency(String refAgency) {
        // A change of case only is ignored, and neither the value nor hasChanges moves. The old
        // value stays the saved one, so a restore always gives back what was last saved.
        if (!this.refAgency.equalsIgnoreCase(refAgency)) {
            hasChanges = true;
            this.refAgency = refAgency;
        }
    }

    public String getPwdAgency() {
        return pwdAgency;
    }

    /**
     * Compared case-sensitively, unlike the reference and user name: "ABC" after "abc" counts as a
     * change here.
     */
    public void setPwdAgency(String pwdAgency) {
        if (!this.pwdAgency.equals(pwdAgency)) {
            hasChanges = true;
            this.pwdAgency = pwdAgency;
        }
    }

    public String getQualityPhoto() {
        return qualityPhoto;
    }

    public void setQualityPhoto(String qualityPhoto) {
        if (!this.qualityPhoto.equalsIgnoreCase(qualityPhoto)) {
            hasChanges = true;
            this.qualityPhoto = qualityPhoto;
        }
    }

    public String getUserAgency() {
        return userAgency;
    }

    public void setUserAgency(String userAgency) {
        if (!this.userAgency.equalsIgnoreCase(userAgency)) {
            hasChanges = true;
            this.userAgency = userAgency;
        }
    }

    public String getMd5DicoCompo() {
        return md5DicoCompo;
    }

    public void setMd5DicoCompo(String md5DicoCompo) {
        // MD5 strings compare exactly, so any difference, including case, marks a change.
        if (!this.md5DicoCompo.equals(md5DicoCompo)) {
            hasChanges = true;
            this.md5DicoCompo = md5DicoCompo;
        }
    }

    public String getMd5DicoCommentaire() {
        return md5DicoCommentaire;
    }

    public void setMd5DicoCommentaire(String md5DicoCommentaire) {
        if (!this.md5DicoCommentaire.equals(md5DicoCommentaire)) {
            hasChanges = true;
            this.md5DicoCommentaire = md5DicoCommentaire;
        }
    }

    public int getEsign() {
        return eSign;
    }

    public void setEsign(int eSign) {
        // Any different int marks a change, with no range check.
        if (this.eSign != eSign) {
            hasChanges = true;
            this.eSign = eSign;
        }
    }

    public String getMd5Logo() {
        return md5Logo;
    }

    public void setMd5Logo(String md5Logo) {
        if (!this.md5Logo.equals(md5Logo)) {
            hasChanges = true;
            this.md5Logo = md5Logo;
        }
    }

    public String getMd5Rapport() {
        return md5Rapport;
    }

    public void setMd5Rapport(String md5Rapport) {
        if (!this.md5Rapport.equals(md5Rapport)) {
            hasChanges = true;
            this.md5Rapport = md5Rapport;
        }
    }

    /**
     * True only when all three credentials equal the demo ones, ignoring case. For example, user
     * "demo" still counts as demo, but a changed password does not.
     */
    public boolean isDemo() {
        return refAgency.equalsIgnoreCase(DEMO_REF_AGENCY) &&
                pwdAgency.equalsIgnoreCase(DEMO_PWD_AGENCY) &&
                userAgency.equalsIgnoreCase(DEMO_USER_AGENCY);
    }

    public boolean hasChanges() {
        return hasChanges;
    }

    public boolean isMigrated() {
        return migrated;
    }

    /**
     * Saved at once and outside hasChanges, because updatePrefs never writes this flag.
     */
    public void setMigrated() {
        migrated = true;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_MIGRATED, migrated);
        editor.apply();
    }

    /**
     * Writes any boolean key immediately, bypassing hasChanges and the in-memory fields. Using
     * PREF_MIGRATED here would not update the cached migrated value.
     */
    public void setBooleanValue(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Returns false when the key has never been written.
     */
    public boolean getBooleanValue(String key) {
        return sharedPreferences.getBoolean(key, false);
    }
}
