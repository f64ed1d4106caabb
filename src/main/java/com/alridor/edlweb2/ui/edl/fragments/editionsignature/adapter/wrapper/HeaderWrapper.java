/*
 * Immutable title and optional subtitle, built only through the two create factories. The
 * one-argument form stores a null subtitle, so callers of getSubtitle must handle null.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper;

/**
 * Section title of the signatures screen, with an optional subtitle.
 */
public class HeaderWrapper {

    private String title;
    private String subtitle;

    /**
     * Private so every instance comes from create.
     */
    private HeaderWrapper() {

    }

    public static HeaderWrapper create(String title) {
        return create(title, null);
    }

    public static HeaderWrapper create(String title, String subtitle) {
        HeaderWrapper headerWrapper = new HeaderWrapper();

        headerWrapper.title = title;
        headerWrapper.subtitle = subtitle;

        return headerWrapper;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
