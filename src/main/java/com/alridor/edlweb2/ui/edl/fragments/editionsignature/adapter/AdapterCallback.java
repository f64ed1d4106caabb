/*
 * Declares what an adapter reports back to its host: text edits with field, view type and who,
 * clicks on fields, error rows, identities and signatures, send-by-email toggles, and a request to
 * scroll to the compte rendu position.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter;

public interface AdapterCallback {
    void afterEditTextChanged(int fieldType, int viewType, String who);

    void onClick(int fieldType);

    void onErrorLocataireClicked(int fieldType, int errorType);

    void onLocataireClicked(int type);

    void onProprietaireClicked(int type);

    void onMandataireClicked(int type);

    void onSignatureClicked(int fieldType);

    void onSendByEmailCheckChanged(int fieldType, boolean isSendByEmail, int viewType);

    void scrollOnCompteRenduPosition();
}
