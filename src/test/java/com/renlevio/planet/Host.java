package com.renlevio.planet;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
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
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(controller.get());
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        }
        return controller;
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
}
