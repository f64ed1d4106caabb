package com.alridor.edlweb2;

import android.app.Application;

/**
 * Application class named in the manifest.
 */
public class EDLweb2Application extends Application {

    private boolean saveCardShown;

    /**
     * Whether the tenant, agent and owner screens recall that their changes must be saved: the
     * first time one of them opens in this run of the app.
     */
    public boolean shouldShowSaveCardInLocataireActivity() {
        boolean show = !saveCardShown;
        saveCardShown = true;
        return show;
    }
}
