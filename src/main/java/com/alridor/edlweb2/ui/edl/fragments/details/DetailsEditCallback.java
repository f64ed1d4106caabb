package com.alridor.edlweb2.ui.edl.fragments.details;

/**
 * Tap on a suggestion row of DetailsEditFragment's pages.
 */
public interface DetailsEditCallback {

    /** STR: a list of texts (DetailsEditAdapter); CM: colours or brands (DetailsEditAdapterCM). */
    enum TypeAdapter { STR, CM }

    void callback(int position, TypeAdapter type);
}
