package com.alridor.edlweb2;

import android.app.Application;

/**
 * Application class named in the manifest. The screens cast getApplication() to it; their members
 * come with those screens.
 */
public class EDLweb2Application extends Application {
}
