/*
 * Drives PlanetActivity end to end under Robolectric. Each test binds the background service
 * through Host and may insert a saved planet row. It then starts the activity with a created and
 * sized surface. Most tests stop the game loop so they can step PlanetThread.update and draw
 * frames themselves, calling the private onDraw by reflection. Menus run through a shared
 * RoboMenu, touches are MotionEvents fed to the activity's gesture listener, and dialogs and
 * toasts are read from Robolectric shadows. After each test the surface is destroyed, which stops
 * the game thread and saves the planet.
 */
package com.renlevio.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The game screen's jobs, run through PlanetActivity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class PlanetActivityTest {
    /**
     * Item ids looked up in the RoboMenu once onPrepareOptionsMenu has filled it.
     */
    private static final int MENU_SUN = 0;
    private static final int MENU_RAIN = 1;
    private static final int MENU_STATS = 2;
    private static final int MENU_PAUSE = 3;
    private static final int MENU_ACHIEVEMENTS = 4;
    private static final int MENU_RESTART = 5;
    private static final int MENU_ABOUT = 6;

    private ActivityController<PlanetActivity> game;
    private PlanetActivity activity;
    /**
     * One menu is kept across calls; each lookup prepares it again, so titles follow the current
     * sun and pause state.
     */
    private final RoboMenu menu = new RoboMenu();
    /**
     * Base for synthetic event times; each tap moves it on by a second, so successive taps stay a
     * second apart.
     */
    private long eventTime = SystemClock.uptimeMillis();

    @Before
    public void bindService() {
        // The binding must exist before the activity starts, because App's bindService is handed
        // this service's binder.
        Host.service();
    }

    @After
    public void stopGame() {
        // Skipped when a test never got a game thread; destroying the surface stops the thread and
        // saves the planet.
        if (activity != null && Host.view(activity).getPlanetThread() != null) {
            Host.destroySurface(activity);
        }
    }

    private PlanetActivity start(ContentValues row) {
        // A null row leaves nothing saved, so the activity starts a new planet.
        if (row != null) {
            Host.insertPlanet(row);
        }
        game = Host.game();
        activity = game.get();
        return activity;
    }

    private PlanetThread thread() {
        return Host.view(activity).getPlanetThread();
    }

    private String title(int id) {
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(id).getTitle().toString();
    }

    private void select(int id) {
        activity.onPrepareOptionsMenu(menu);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(id)));
        // Idling runs posted work such as dialogs and toasts before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String string(int id) {
        return App.getRecString(id);
    }

    private static String announcement(String name) {
        return string(R.string.dialog_achievement_1) + " " + name + " " + string(R.string.dialog_achievement_2);
    }

    private void touch(int action, float x, float y, long downTime, long time) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        // The listener is called directly with the game view, bypassing normal touch dispatch.
        activity.mGestureListener.onTouch(Host.view(activity), event);
        event.recycle();
    }

    private void tap(int x, int y) {
        eventTime += 1000;
        // Down and up at the same point, 50 ms apart.
        touch(MotionEvent.ACTION_DOWN, x, y, eventTime, eventTime);
        touch(MotionEvent.ACTION_UP, x, y, eventTime, eventTime + 50);
        ShadowLooper.idleMainLooper();
    }

    /** Draws the game as the game loop does, into a bitmap of the game area. */
    private Bitmap draw() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(thread().getCanvasWidth(), thread().getCanvasHeight(), Bitmap.Config.ARGB_8888);
        // onDraw is private; calling it by reflection draws one frame with the game's own logic
        // into a bitmap the size of the game area.
        Method onDraw = PlanetThread.class.getDeclaredMethod("onDraw", Canvas.class);
        onDraw.setAccessible(true);
        onDraw.invoke(thread(), new Canvas(bitmap));
        return bitmap;
    }

    /** The first pixel of the placeholder sky's star (red above 200) in the box, or null. */
    private static Point star(Bitmap bitmap, int left, int top, int right, int bottom) {
        // The scan goes column by column, so it returns the leftmost star pixel, then the topmost
        // within that column.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (Color.red(bitmap.getPixel(x, y)) > 200) {
                    return new Point(x, y);
                }
            }
        }
        return null;
    }

    /** The population layer drawn at the planet's centre; pop N is coloured rgb(255, 250 - 8N, 80). */
    private int drawnPopulationLevel() throws Exception {
        int centre = draw().getPixel(thread().getCanvasWidth() / 2, thread().getCanvasHeight() / 2);
        // Red 255 and blue 80 confirm the centre pixel belongs to the population layer before
        // green is decoded.
        assertEquals(255, Color.red(centre));
        assertEquals(80, Color.blue(centre));
        // For example, green 234 gives (250 − 234) / 8 = 2, and green 242 gives level 1.
        return (250 - Color.green(centre)) / 8;
    }

    @Test
    public void startRestoresANewPlanetAndKeepsTheLabelUpdated() throws Exception {
        start(null);
        // A new planet has population 100; waitFor idles the looper until the label shows it.
        assertTrue(Host.waitFor(() -> "Population: 100".equals(text(R.id.population))));
        assertTrue(thread().isAlive());
        assertTrue(App.getInstance().getServiceInterface().isServiceRunning());
        ((TextView) activity.findViewById(R.id.population)).setText("");
        assertTrue(Host.waitFor(() -> "Population: 100".equals(text(R.id.population))));
        // A new game starts unpaused, so the paused overlay stays hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.paused).getVisibility());
    }

    @Test
    public void sunMenuHidesAndShowsTheSun() throws Exception {
        start(null);
        // With the loop stopped, only the menu changes the planet during the checks.
        Planet planet = Host.stopLoop(activity).getPlanet();
        // The title names the next action: "hide" while the sun is out.
        assertEquals(string(R.string.menu_hide_sun), title(MENU_SUN));
        select(MENU_SUN);
        assertFalse(planet.isSunOut());
        assertEquals(string(R.string.menu_show_sun), title(MENU_SUN));
        select(MENU_SUN);
        assertTrue(planet.isSunOut());
        assertEquals(string(R.string.menu_hide_sun), title(MENU_SUN));
    }

    @Test
    public void rainMenuRaisesHumidityAndPlaysTheCloud() throws Exception {
        start(null);
        PlanetThread thread = Host.stopLoop(activity);
        Planet planet = thread.getPlanet();
        Rect cloud = planet.getCloud().getTouchArea();
        // Under the cloud, where frames 1 to 4 show rain and frame 0 shows nothing.
        int x = cloud.centerX();
        int y = cloud.top + cloud.width() * 87 / 150;
        int rain = Color.rgb(0x3c, 0x8c, 0xff);
        float humidity = planet.getHumidity();
        // Before rain, the point under the cloud is not the rain colour.
        assertNotEquals(rain, draw().getPixel(x, y));
        select(MENU_RAIN);
        // Rain adds 15 humidity and shows a toast.
        assertEquals(humidity + 15, planet.getHumidity(), 0.001);
        assertEquals(string(R.string.toast_rain), ShadowToast.getTextOfLatestToast());
        // One 100 ms step moves the cloud's animation onto a rain frame.
        thread.update(100, false);
        assertEquals(rain, draw().getPixel(x, y));
    }

    @Test
    public void statsMenuShowsThePlanet() throws Exception {
        ContentValues row = Host.newPlanet();
        row.put("population", 250.5);
        row.put("health", 70.5f);
        row.put("hapiness", 60.5f);
        row.put("humidity", 40.5f);
        row.put("temperature", 55.5f);
        // With an age of 3 days and 1 hour, only whole days are shown: "3 days".
        row.put("age", 3 * Const.MS_DAY + Const.MS_HOUR);
        start(row);
        Host.stopLoop(activity);
        select(MENU_STATS);
        Dialog stats = ShadowDialog.getLatestDialog();
        assertTrue(stats.isShowing());
        // The fractional values are cut off in the dialog: 250.5 shows as 250 and 70.5 as 70.
        assertEquals("Population: 250", text(stats, R.id.population_value));
        assertEquals("70 / 100", text(stats, R.id.health_value));
        assertEquals("60 / 100", text(stats, R.id.hapiness_value));
        assertEquals("3 days", text(stats, R.id.age_value));
        // Light shows the temperature and water shows the humidity, each over 50.
        assertEquals("55 / 50", text(stats, R.id.light_value));
        assertEquals("40 / 50", text(stats, R.id.water_value));
    }

    @Test
    public void pauseBlocksSunAndRainAndStopsTheSimulationUntilResumed() throws Exception {
        start(null);
        PlanetThread thread = Host.stopLoop(activity);
        Planet planet = thread.getPlanet();
        select(MENU_PAUSE);
        // Pausing sets the thread state, shows the overlay and turns the menu title to resume.
        assertEquals(PlanetThread.STATE_PAUSED, thread.getGameState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.paused).getVisibility());
        assertEquals(string(R.string.menu_resume), title(MENU_PAUSE));

        float humidity = planet.getHumidity();
        long age = planet.getAge();
        select(MENU_SUN);
        // While paused, the sun menu is refused with an alert and the sun stays out.
        assertEquals(string(R.string.dialog_pause_block), alertMessage());
        assertTrue(planet.isSunOut());
        select(MENU_RAIN);
        // While paused, rain is refused silently, with humidity unchanged.
        assertEquals(humidity, planet.getHumidity(), 0);
        thread.update(5000, false);
        // A paused 5000 ms step does not age the planet.
        assertEquals(age, planet.getAge());

        select(MENU_PAUSE);
        assertEquals(PlanetThread.STATE_RUNNING, thread.getGameState());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.paused).getVisibility());
        assertEquals(string(R.string.menu_pause), title(MENU_PAUSE));
        thread.update(5000, false);
        // After resuming, the same step ages the planet by at least 5000 ms.
        assertTrue(planet.getAge() >= age + 5000);
    }

    @Test
    public void achievementsMenuOpensTheAchievementScreen() throws Exception {
        start(null);
        Host.stopLoop(activity);
        select(MENU_ACHIEVEMENTS);
        // The shadow records the started intent, so this checks its target class only.
        assertEquals(AchievementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restartAsksFirstAndResetsOnlyOnRestart() throws Exception {
        ContentValues row = Host.newPlanet();
        row.put("population", 250.5);
        row.put("sun_out", 0);
        start(row);
        Planet planet = Host.stopLoop(activity).getPlanet();
        select(MENU_RESTART);
        assertEquals(string(R.string.dialog_restart), alertMessage());
        // Cancelling leaves the planet untouched: population 250.5 and the sun still hidden.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(250.5, planet.getPopulation(), 0.01);
        assertFalse(planet.isSunOut());

        select(MENU_RESTART);
        click(DialogInterface.BUTTON_POSITIVE);
        // Confirming resets to a new planet with population 100, age 0 and the sun out, and the
        // sun menu title follows.
        assertEquals(100, planet.getPopulation(), 0);
        assertEquals(0, planet.getAge());
        assertTrue(planet.isSunOut());
        assertEquals(string(R.string.menu_hide_sun), title(MENU_SUN));
    }

    @Test
    public void helpMenuShowsTheAboutDialog() throws Exception {
        start(null);
        Host.stopLoop(activity);
        select(MENU_ABOUT);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertNotNull(about.findViewById(R.id.layout_root));
    }

    @Test
    public void touchesSwitchTheSunRainNudgeAndThrowTheSun() throws Exception {
        start(null);
        PlanetThread thread = Host.stopLoop(activity);
        Planet planet = thread.getPlanet();
        Planet.Sun sun = planet.getSun();

        Rect sunSwitch = sun.getSwitchBounds();
        // Each tap on the sun switch toggles the sun.
        tap(sunSwitch.centerX(), sunSwitch.centerY());
        assertFalse(sun.isOut());
        tap(sunSwitch.centerX(), sunSwitch.centerY());
        assertTrue(sun.isOut());
        thread.update(16, false);

        float humidity = planet.getHumidity();
        Rect cloud = planet.getCloud().getTouchArea();
        tap(cloud.centerX(), cloud.centerY());
        // A tap on the cloud adds 15 humidity, the same as the rain menu.
        assertEquals(humidity + 15, planet.getHumidity(), 0.001);

        float happiness = planet.getHapiness();
        Rect ball = planet.getRect();
        tap(ball.centerX(), ball.centerY());
        // A new planet has last_nudge 0, so the first tap on the planet nudges it: happiness rises
        // by 30 and a toast shows.
        assertEquals(happiness + 30, planet.getHapiness(), 0.001);
        assertEquals(string(R.string.toast_nudge), ShadowToast.getTextOfLatestToast());
        tap(ball.centerX(), ball.centerY());
        // A second nudge a second later is refused with the wait toast and no happiness gain.
        assertEquals(happiness + 30, planet.getHapiness(), 0.001);
        assertEquals(string(R.string.toast_nudge_wait), ShadowToast.getTextOfLatestToast());

        // A press and lift on the sun ends its drag: a later drag elsewhere leaves it in place.
        tap(60, 60);
        // The sun's rect after the press and lift; the later drag at (300, 600) must not move it.
        Rect pressed = sun.getRect();
        eventTime += 1000;
        touch(MotionEvent.ACTION_DOWN, 300, 600, eventTime, eventTime);
        touch(MotionEvent.ACTION_MOVE, 350, 650, eventTime, eventTime + 20);
        assertEquals(pressed, sun.getRect());
        touch(MotionEvent.ACTION_UP, 350, 650, eventTime, eventTime + 40);

        // Press on the sun, drag it, and fling it to the right.
        long down = eventTime + 1000;
        touch(MotionEvent.ACTION_DOWN, 60, 60, down, down);
        touch(MotionEvent.ACTION_MOVE, 150, 200, down, down + 20);
        // The 74-pixel sun now follows the drag, centred at (150, 170).
        assertEquals(new Rect(113, 133, 187, 207), sun.getRect());
        touch(MotionEvent.ACTION_MOVE, 300, 300, down, down + 40);
        touch(MotionEvent.ACTION_UP, 450, 400, down, down + 60);
        thread.update(100, false);
        // The fling carries the sun in one 100 ms step to the right edge, where it is held at the
        // canvas width.
        assertEquals(thread.getCanvasWidth(), sun.getRect().right);
        thread.update(100, false);
        // On the next step it moves back inside the canvas.
        assertTrue(sun.getRect().right < thread.getCanvasWidth());
    }

    @Test
    public void gameOverDialogRestartsThePlanet() throws Exception {
        ContentValues row = Host.newPlanet();
        // A nearly empty population with no health or happiness dies out within a one-second step.
        row.put("population", 0.001);
        row.put("health", 0f);
        row.put("hapiness", 0f);
        start(row);
        PlanetThread thread = Host.stopLoop(activity);
        thread.update(1000, false);
        assertEquals(0, thread.getPlanet().getPopulation(), 0);
        // The game-over alert is posted to the main thread, so the test waits for it.
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(string(R.string.dialog_game_over), alertMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        // Confirming restarts the planet at population 100.
        assertEquals(100, thread.getPlanet().getPopulation(), 0);
    }

    @Test
    public void achievementInPlayIsAnnouncedAndSavedAndTheGameGoesOn() throws Exception {
        ContentValues row = Host.newPlanet();
        // The age is 500 ms short of a day; with this health and happiness, the live loop crosses
        // the day and earns "Jester Novice", saved as id 7.
        row.put("age", Const.MS_DAY - 500);
        row.put("health", 70f);
        row.put("hapiness", 80f);
        start(row);
        assertTrue(Host.waitFor(() -> ShadowToast.showedToast(announcement("Jester Novice"))));
        assertTrue(Host.savedAchieved(7));
        long age = thread().getPlanet().getAge();
        // The loop keeps ageing the planet after the announcement, so it does not stop play.
        assertTrue(Host.waitFor(() -> thread().getPlanet().getAge() >= age + 1000));

        // The achieved dialog names the achievement set last, not the one it was first built for.
        activity.setCurrentAchievement("Survivor Novice");
        activity.showDialog(PlanetActivity.DIALOG_ACHIEVED);
        // Activity.showDialog builds a dialog once per id and shows it again later, so the message
        // must be refreshed when it is reused.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        activity.setCurrentAchievement("Jester Novice");
        activity.showDialog(PlanetActivity.DIALOG_ACHIEVED);
        assertEquals(announcement("Jester Novice"), alertMessage());
    }

    @Test
    public void savedPlanetIsRestoredAndCatchesUpTheTimeAway() throws Exception {
        long started = System.currentTimeMillis();
        ContentValues row = Host.newPlanet();
        row.put("age", Const.MS_DAY - Const.MS_HOUR);
        // The age is an hour short of a day and the row was last saved two hours ago; the catch-up
        // at start gives at least day + hour and earns "Survivor Novice", id 0.
        row.put("last_updated", started - 2 * Const.MS_HOUR);
        row.put("health", 70f);
        row.put("hapiness", 60f);
        start(row);
        assertTrue(thread().getPlanet().getAge() >= Const.MS_DAY + Const.MS_HOUR);
        assertTrue(Host.waitFor(() -> ShadowToast.showedToast(announcement("Survivor Novice"))));

        // Destroying the surface saves the caught-up age with a fresh timestamp.
        Host.destroySurface(activity);
        ContentValues saved = Host.savedPlanet();
        assertTrue(saved.getAsLong("age") >= Const.MS_DAY + Const.MS_HOUR);
        assertTrue(saved.getAsLong("last_updated") >= started);
        assertTrue(Host.savedAchieved(0));

        start(null);
        // Restarting from that row never loses age.
        assertTrue(thread().getPlanet().getAge() >= saved.getAsLong("age"));
    }

    @Test
    public void unreadableSavedPlanetIsReportedAndANewOneStarts() throws Exception {
        DatabaseAdapter dba = new DatabaseAdapter(App.getInstance()).open();
        // The planet table is swapped for one holding only _id, so the saved planet cannot be
        // read.
        dba.getWritableDatabase().execSQL("drop table planet");
        dba.getWritableDatabase().execSQL("create table planet (_id integer primary key)");
        // Should the start wait for a readable planet, the table is mended after three seconds.
        Thread mend = new Thread(() -> {
            try {
                Thread.sleep(3000);
                dba.getWritableDatabase().execSQL("drop table planet");
                dba.planet.createTable(dba.getWritableDatabase());
            } catch (InterruptedException e) {
            }
        });
        mend.start();
        start(null);
        // The interrupt ends the mend thread's sleep if start returned first; join makes sure the
        // thread is done before the adapter is closed.
        mend.interrupt();
        mend.join();
        dba.close();
        // The load failure is shown as an alert, and a new planet with population 100 runs
        // instead.
        assertEquals(string(R.string.dialog_error_saved_data), alertMessage());
        assertEquals(100, thread().getPlanet().getPopulation(), 0);
        assertTrue(thread().isAlive());
    }

    @Test
    public void backKeyMovesToBackAndPauseLeavesTheService() throws Exception {
        start(null);
        Host.stopLoop(activity);
        // The back key is consumed and moves the task to the back instead of finishing the
        // activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        // Unregistered, the service's hourly run saves the planet; registered, it leaves it.
        game.pause();
        // Pausing unbinds the screen, so App holds no service interface.
        assertNull(App.getInstance().getServiceInterface());
        Host.passAnHour();
        ContentValues saved = Host.savedPlanet();
        assertNotNull(saved);

        game.resume();
        // Resuming binds again; the interface comes back after the looper runs.
        assertTrue(Host.waitFor(() -> App.getInstance().getServiceInterface() != null));
        Host.passAnHour();
        // While registered, the hourly run leaves the saved row unchanged.
        assertEquals(saved, Host.savedPlanet());
    }

    @Test
    public void adBannerGoesInTheContainerAndShrinksTheGameArea() throws Exception {
        start(null);
        FrameLayout container = (FrameLayout) activity.findViewById(R.id.ad_container);
        // The ad view is put in its container at start.
        assertTrue(container.getChildAt(0) instanceof AdView);
        game.pause().resume();
        // A pause and resume does not add a second ad view.
        assertEquals(1, container.getChildCount());
        assertTrue(Host.waitFor(() -> Host.view(activity).getAdHeight() == 60));
        // The 60-pixel ad height is taken off the game area: 800 − 60 = 740.
        assertEquals(Host.HEIGHT - 60, thread().getCanvasHeight());
    }

    @Test
    public void drawingScrollsTheStarsAndColoursTheBars() throws Exception {
        ContentValues row = Host.newPlanet();
        // These values, with the sun hidden, fix the colours expected for the bars and the sun
        // switch.
        row.put("temperature", 90f);
        row.put("health", 20f);
        row.put("sun_out", 0);
        start(row);
        PlanetThread thread = Host.stopLoop(activity);
        Bitmap before = draw();
        thread.update(1000, false);
        Bitmap after = draw();

        // The one star of the placeholder sky lies in the top left corner; it moves 10 px a second.
        Point star = star(before, 0, 0, 150, 150);
        assertNotNull(star);
        // After a 1000 ms step, the pixel 10 px to the right of the first star pixel is
        // star-coloured.
        assertTrue(Color.red(after.getPixel(star.x + 10, star.y)) > 200);

        int bottom = thread.getCanvasHeight();
        // The bars are sampled at fixed offsets from the bottom of the game area.
        assertEquals(Color.rgb(0xd2, 0x20, 0x20), after.getPixel(50, bottom - 71));
        assertEquals(Color.rgb(0x2e, 0x9e, 0x2e), after.getPixel(50, bottom - 48));
        assertEquals(Color.rgb(0xe6, 0xd2, 0x1e), after.getPixel(50, bottom - 25));
        Rect sunSwitch = thread.getPlanet().getSun().getSwitchBounds();
        assertEquals(Color.rgb(0x50, 0x50, 0x60), after.getPixel(sunSwitch.left + 2, sunSwitch.top + 2));
        // Population 100 draws level 1.
        assertEquals(1, drawnPopulationLevel());
    }

    @Test
    public void starsScrolledBeforeTheSurfaceIsSizedStayInView() throws Exception {
        ContentValues row = Host.newPlanet();
        row.put("sun_out", 0);
        Host.insertPlanet(row);
        // The activity is built by hand so a step can run after the surface is created but before
        // it is sized.
        activity = Robolectric.buildActivity(PlanetActivity.class).setup().get();
        Host.createSurface(activity);
        Host.stopLoop(activity).update(1000, false);
        Host.sizeSurface(activity);

        // The placeholder sky's star, scaled by 1.5 and moved 10 px, lies near (70, 90).
        assertNotNull(star(draw(), 50, 75, 90, 105));
    }

    @Test
    public void populationLayerFollowsTheLevelReachedWhileTheSurfaceIsSized() throws Exception {
        ContentValues row = Host.newPlanet();
        // With population 100.999 and full health, the one-second step reaches the next level,
        // drawn as level 2 rather than the level 1 seen at 100.
        row.put("population", 100.999);
        row.put("health", 100f);
        start(row);
        PlanetThread thread = Host.stopLoop(activity);
        thread.update(1000, false);
        assertEquals(2, drawnPopulationLevel());
    }
}
