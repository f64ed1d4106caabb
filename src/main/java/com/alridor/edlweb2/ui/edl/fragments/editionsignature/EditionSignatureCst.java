/*
 * Holds the two integer codes that tell the signature screens whether they work on a tenant or a
 * co-tenant, plus a source-only IntDef so lint can check int values against them.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EditionSignatureCst {

    public static final int LOCATAIRE = 0x01;
    public static final int COLOCATAIRE = 0x02;

    @IntDef({LOCATAIRE, COLOCATAIRE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeIdentite {}
}
