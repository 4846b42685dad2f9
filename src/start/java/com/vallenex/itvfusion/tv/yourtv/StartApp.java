package com.vallenex.itvfusion.tv.yourtv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start in its host (not a test: it asserts nothing): the stand-in back office,
 * AndroidTvApp, SingleActivity from its launcher intent; prints what the screen shows and saves a
 * screenshot to target/start.png. Run with: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        try {
            app.launch();
            System.out.println("Back office: " + app.backOffice.getAddress());
            System.out.println("Application: " + app.activity.getApplication().getClass().getName());
            for (Fragment f : app.activity.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    System.out.println("Fragment: " + f.getClass().getSimpleName());
                }
            }
            System.out.println("Screen texts: " + app.screenTexts());
            View root = app.activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            app.close();
        }
    }
}
