package com.alridor.edlweb2;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.alridor.edlweb2.ui.home.MainActivity;
import com.alridor.edlweb2.webservice.v2.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start of the app: MainActivity as the launcher creates it, with the app's own Application
 * and manifest, against the stand-in web service of stubs/; a first sync fills the list, then the
 * screen is saved to a PNG.
 * Run with: mvn -B test -Dtest=StartApp (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestData.freshDb();
        // The stand-in web service, unless -Dedlweb2.ws.baseurl points at one already running.
        StubServer server = System.getProperty(WebService.WS_BASEURL_PROPERTY) == null ? new StubServer() : null;
        System.out.println("Web service: " + System.getProperty(WebService.WS_BASEURL_PROPERTY));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A first sync fills the list from the agency's web service, as a user would start.
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        if (ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog) {
            android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            System.out.println("Sync ended with: " + message.getText());
        }
        if (server != null) server.close();

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File(System.getProperty("start.screenshot", "target/start/home.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to " + png);
    }
}
