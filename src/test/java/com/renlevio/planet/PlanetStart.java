package com.renlevio.planet;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app with Robolectric as its host: App from the manifest, BackgroundService bound,
 * PlanetActivity and its surface; runs the game a few seconds and prints the screen's labels.
 * Run it by name (see README); plain test runs leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanetStart {
    @Test
    public void start() throws Exception {
        Host.service();
        ActivityController<PlanetActivity> game = Host.game();
        PlanetActivity activity = game.get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        TextView paused = (TextView) activity.findViewById(R.id.paused);
        System.out.println("population label: " + ((TextView) activity.findViewById(R.id.population)).getText());
        System.out.println("paused label: " + (paused.getVisibility() == View.VISIBLE ? paused.getText() : "(hidden)"));
        game.pause();
        Host.destroySurface(activity);
        game.stop().destroy();
    }
}
