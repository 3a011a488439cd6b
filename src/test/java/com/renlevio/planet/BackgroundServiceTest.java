/*
 * Tests BackgroundService through the binder from onBind, wrapped by asInterface as a client would
 * wrap it. Runs are driven by moving the main looper's clock one service period at a time with
 * Host.passAnHour. The tests check three things: a run catches the saved planet up and saves it
 * only while no screen is registered, the running flag stops and restarts runs, and
 * clearNotifications empties the notification manager.
 */
package com.renlevio.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BackgroundService's hourly run and its binder, as App binds it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    private BackgroundServiceInterface binder;

    @Before
    public void createService() {
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        // For a binder from the same process, asInterface returns the local stub, so calls go
        // straight into this service instance.
        binder = BackgroundServiceInterface.Stub.asInterface(service.onBind(new Intent()));
    }

    @Test
    public void hourlyRunCatchesThePlanetUpAndSavesItOnlyWhileNoScreenIsRegistered() throws Exception {
        long now = System.currentTimeMillis();
        ContentValues row = Host.newPlanet();
        // The age is a minute short of a day and the row was last saved two hours ago; a catch-up
        // over that time carries the age past a day.
        row.put("age", Const.MS_DAY - Const.MS_MINUTE);
        row.put("last_updated", now - 2 * Const.MS_HOUR);
        row.put("health", 70f);
        row.put("hapiness", 60f);
        Host.insertPlanet(row);

        // While a screen is registered, the run leaves the saved row exactly as inserted.
        binder.registerWithService();
        Host.passAnHour();
        assertEquals(row.getAsLong("age"), Host.savedPlanet().getAsLong("age"));

        binder.unregisterWithService();
        Host.passAnHour();
        ContentValues saved = Host.savedPlanet();
        // The catch-up counts from last_updated: (day − minute) + at least two hours is at least
        // day + hour.
        assertTrue(saved.getAsLong("age") >= Const.MS_DAY + Const.MS_HOUR);
        assertTrue(saved.getAsLong("last_updated") >= now);
        // Crossing the day mark during the run saves achievement 0 as achieved.
        assertTrue(Host.savedAchieved(0));
    }

    @Test
    public void binderTurnsTheRunsOffAndOnAndClearsNotifications() throws Exception {
        assertTrue(binder.isServiceRunning());
        binder.setServiceRunning(false);
        assertFalse(binder.isServiceRunning());
        Host.passAnHour();
        // No planet was inserted in this test, so null shows the switched-off service ran nothing.
        assertNull(Host.savedPlanet());

        binder.setServiceRunning(true);
        assertTrue(binder.isServiceRunning());
        Host.passAnHour();
        // With runs back on and no saved row, the run creates and saves a planet.
        assertNotNull(Host.savedPlanet());

        NotificationManager notifications =
                (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is posted so clearNotifications has something to remove.
        notifications.notify(1, new Notification.Builder(App.getInstance()).setSmallIcon(R.drawable.icon).build());
        binder.clearNotifications();
        assertEquals(0, shadowOf(notifications).size());
    }
}
