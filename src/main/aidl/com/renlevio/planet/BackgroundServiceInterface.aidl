package com.renlevio.planet;

/** The app's own bound-service interface, served by BackgroundService and used by App. */
interface BackgroundServiceInterface {
    void registerWithService();
    void unregisterWithService();
    void setServiceRunning(boolean run);
    boolean isServiceRunning();
    void clearNotifications();
}
