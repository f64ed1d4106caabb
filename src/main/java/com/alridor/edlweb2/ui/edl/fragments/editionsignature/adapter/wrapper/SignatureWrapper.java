/*
 * Bundles a signature with its label text, the who string, its TypeSignature and the owning
 * identity id, built only through create.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper;

import com.alridor.edlweb2.database.edl.common.Signature;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.TypeSignature;

public class SignatureWrapper {
    private String typeText;
    private String who;
    private Signature signature;
    private TypeSignature typeSignature;
    private long idIdentite;

    private SignatureWrapper() {

    }

    /**
     * idIdentite is boxed so callers can pass null. A null value is stored as -1, which
     * getIdIdentite then returns.
     */
    public static SignatureWrapper create(String typeText, String who, Signature signature, TypeSignature typeSignature, Long idIdentite) {
        SignatureWrapper signatureWrapper = new SignatureWrapper();

        signatureWrapper.typeText = typeText;
        signatureWrapper.who = who;
        signatureWrapper.signature = signature;
        signatureWrapper.typeSignature = typeSignature;
        signatureWrapper.idIdentite = idIdentite != null ? idIdentite : -1;

        return signatureWrapper;
    }

    public String getTypeText() {
        return typeText;
    }

    public String getWho() {
        return who;
    }

    public Signature getSignature() {
        return signature;
    }

    public TypeSignature getTypeSignature() {
        return typeSignature;
    }

    public long getIdIdentite() {
        return idIdentite;
    }
}
