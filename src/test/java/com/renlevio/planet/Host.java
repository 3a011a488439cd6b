package com.renlevio.planet;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

/** Does the host's part that Robolectric leaves out: the bound service and the game surface. */
final class Host {
    static final int WIDTH = 480;
    static final int HEIGHT = 800;

    private Host() {
    }

    /** Creates BackgroundService and hands its binder to App's bindService, as Android would. */
    static BackgroundService service() {
        // The game loop logs a warning on every frame Robolectric gives no canvas for.
        ShadowLog.setCaptureLogsEnabled(false);
        App app = App.getInstance();
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundService.class), service.onBind(new Intent()));
        return service;
    }

    /** Starts PlanetActivity and its surface: created, then changed to a phone-sized one. */
    static ActivityController<PlanetActivity> game() {
        ActivityController<PlanetActivity> controller = Robolectric.buildActivity(PlanetActivity.class).setup();
        createSurface(controller.get());
        sizeSurface(controller.get());
        return controller;
    }

    /** Creates the surface, which starts the game loop before any size is known. */
    static void createSurface(PlanetActivity activity) {
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(activity);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Changes the surface to a phone-sized one. */
    static void sizeSurface(PlanetActivity activity) {
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(activity);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        }
    }

    /** Destroys the surface, which stops the game thread and saves the planet. */
    static void destroySurface(PlanetActivity activity) {
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(activity);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    static PlanetView view(PlanetActivity activity) {
        return (PlanetView) activity.findViewById(R.id.planet);
    }

    private static ShadowSurfaceView.FakeSurfaceHolder holder(PlanetActivity activity) {
        return shadowOf(view(activity)).getFakeSurfaceHolder();
    }

    /** A planet row as a new planet has it, saved now; tests put their own values over it. */
    static ContentValues newPlanet() {
        ContentValues row = new ContentValues();
        row.put("last_updated", System.currentTimeMillis());
        row.put("population", 100.0);
        row.put("health", 80f);
        row.put("hapiness", 80f);
        row.put("humidity", 50f);
        row.put("temperature", 50f);
        row.put("age", 0L);
        row.put("sun_out", 1);
        row.put("game_state", 0);
        row.put("last_nudge", 0L);
        return row;
    }

    static void insertPlanet(ContentValues row) {
        DatabaseAdapter dba = new DatabaseAdapter(App.getInstance()).open();
        dba.planet.insert(dba.getWritableDatabase(), row);
        dba.close();
    }

    /** The saved planet row, or null when none is saved. */
    static ContentValues savedPlanet() {
        return firstRow(false, -1);
    }

    static boolean savedAchieved(int id) {
        ContentValues row = firstRow(true, id);
        return row != null && row.getAsInteger("achieved") > 0;
    }

    private static ContentValues firstRow(boolean achievements, int id) {
        DatabaseAdapter dba = new DatabaseAdapter(App.getInstance()).open();
        DatabaseTable table = achievements ? dba.achievements : dba.planet;
        Cursor c = table.getAll(dba.getWritableDatabase());
        ContentValues row = null;
        while (row == null && c.moveToNext()) {
            if (id < 0 || c.getInt(0) == id) {
                row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
            }
        }
        c.close();
        dba.close();
        return row;
    }

    /** Ends the game loop so that a test steps the game itself. */
    static PlanetThread stopLoop(PlanetActivity activity) throws InterruptedException {
        PlanetThread thread = view(activity).getPlanetThread();
        thread.setThreadRunning(false);
        thread.join();
        return thread;
    }

    /** Moves the main looper's clock on by one of the background service's hourly periods. */
    static void passAnHour() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BackgroundService.RUN_FREQUENCY));
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }
}
