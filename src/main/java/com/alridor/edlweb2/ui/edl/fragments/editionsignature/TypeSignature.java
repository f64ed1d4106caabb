/*
 * Signature kinds; they set the dialog's title and shown options.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature;

public enum TypeSignature {
    LOCATAIRE, COLOCATAIRE, MANDATAIRE, PARAPHE, LOCATAIRE_VIRTUEL
}
