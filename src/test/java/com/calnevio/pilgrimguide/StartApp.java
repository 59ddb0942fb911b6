package com.calnevio.pilgrimguide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

/**
 * The host's part of the start (README): the stand-in server on a free local port, the app's server
 * setting pointed at it, the launcher activity launched in Robolectric and a picture of its window
 * saved as target/start-screen.png. Not a test: the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("pilgrimguide.server", "http://127.0.0.1:" + server.port());
        try {
            AfterSplashActivity activity = Robolectric.buildActivity(AfterSplashActivity.class).setup().get();
            View window = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            File file = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Pilgrim Guide started; server " + System.getProperty("pilgrimguide.server")
                    + "; screen saved to " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
