package com.evvero.shat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app in its host (Robolectric) as a phone does: the launcher intent, then each activity that it
 * starts in turn. Prints the activity in front and its texts, and saves its screenshot to target/start.png.
 * Not a test: the README's start command runs it, `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity front = AppHost.launch();
        System.out.println("In front: " + front.getClass().getName());
        View root = front.getWindow().getDecorView();
        for (String text : AppHost.texts(root)) {
            System.out.println("  " + text);
        }

        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
