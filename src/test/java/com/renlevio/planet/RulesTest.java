/*
 * Checks the rules the simulation and achievements keep, plus the database table helpers, all
 * under Robolectric with the app's own App instance. Planets are built either fresh from
 * PlanetThread.serviceFactory or restored from a single saved row. A restore wipes the planet
 * table, inserts the row, closes the adapter, reinitialises App's database and then has the thread
 * restore from it. Achievement tests feed such planets to checkIfAchieved and read the achieved
 * and disabled flags it leaves behind.
 */
package com.renlevio.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: achievements, the simulation's steps, and the database tables. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static final long DAY = Const.MS_DAY;

    /** A planet as the background service builds it, restored from the given saved row. */
    private static Planet planet(ContentValues row) {
        // The planet table is emptied first so the restore can only see the one row inserted here.
        DatabaseAdapter dba = new DatabaseAdapter(App.getInstance()).open();
        dba.getWritableDatabase().delete("planet", null, null);
        dba.planet.insert(dba.getWritableDatabase(), row);
        dba.close();
        // The adapter is closed and App's database reinitialised before restoring, so the thread
        // reads through App's own handle after the insert has been written.
        App.getInstance().initDb();
        PlanetThread thread = PlanetThread.serviceFactory(new Handler());
        thread.restoreFromDatabase(App.getInstance().getDb());
        return thread.getPlanet();
    }

    /**
     * Overrides only these four columns of the default row from Host.newPlanet.
     */
    private static Planet planet(long age, double population, float hapiness, float health) {
        ContentValues row = Host.newPlanet();
        row.put("age", age);
        row.put("population", population);
        row.put("hapiness", hapiness);
        row.put("health", health);
        return planet(row);
    }

    /** A new planet as the background service builds it, with nothing restored. */
    private static Planet newPlanet() {
        // initDb runs even without a restore because the service factory is handed App's database
        // state.
        App.getInstance().initDb();
        return PlanetThread.serviceFactory(new Handler()).getPlanet();
    }

    @Test
    public void ageAchievementNeedsAnAgeStrictlyOverItsTarget() {
        // An age of exactly DAY fails and DAY + 1 passes, so the comparison is strict, and a
        // failed check leaves isAchieved false.
        Achievement survivor = new AchievementManager().getForId(0);
        assertFalse(survivor.checkIfAchieved(planet(DAY, 100, 80, 80)));
        assertFalse(survivor.isAchieved());
        assertTrue(survivor.checkIfAchieved(planet(DAY + 1, 100, 80, 80)));
        assertTrue(survivor.isAchieved());
    }

    @Test
    public void thresholdAchievementIsLostByOneLowReadingUntilRestart() {
        AchievementManager manager = new AchievementManager();
        // A happiness reading of 65 leaves the achievement enabled, while 64 disables it even at
        // an age far below its target.
        Achievement jester = manager.getForId(7);
        assertFalse(jester.checkIfAchieved(planet(DAY, 100, 65, 80)));
        assertFalse(jester.isDisabled());
        assertFalse(jester.checkIfAchieved(planet(1000, 100, 64, 80)));
        assertTrue(jester.isDisabled());
        Planet happyAndOld = planet(DAY + 1, 100, 90, 80);
        // Once disabled, even a planet that meets the goal is refused until clearDisableds resets
        // it, after which checkAchievements lists id 7.
        assertFalse(jester.checkIfAchieved(happyAndOld));
        manager.clearDisableds();
        assertTrue(manager.checkAchievements(happyAndOld).contains(7));
        assertTrue(jester.isAchieved());
    }

    @Test
    public void attributeAchievementNeedsMoreThanItsTargetWithinItsTime() {
        // Population 300 fails at any age, and 301 passes at DAY - 1 but not at DAY, so both the
        // target and the time limit are strict.
        Achievement breeder = new AchievementManager().getForId(10);
        assertFalse(breeder.checkIfAchieved(planet(1000, 300, 80, 80)));
        assertFalse(breeder.checkIfAchieved(planet(DAY, 301, 80, 80)));
        assertTrue(breeder.checkIfAchieved(planet(DAY - 1, 301, 80, 80)));
        // A time of -1 puts no limit on age, as the 100-day planet shows.
        Achievement anyTime = new AttributeAchievement(23, "Healthy", "Health over 50 at any age.", -1,
                AttributeAchievement.ATTRIBUTE_HEALTH, 50);
        assertTrue(anyTime.checkIfAchieved(planet(100 * DAY, 100, 80, 51)));
    }

    @Test
    public void simulationStepsOncePerWholeSecondGathered() {
        Planet planet = newPlanet();
        planet.update(999, true);
        assertEquals(0, planet.getAge());
        assertEquals(Planet.TEMP_IDEAL, planet.getTemperature(), 0);
        planet.update(1, true);
        assertEquals(1000, planet.getAge());
        planet.update(2500, true);
        assertEquals(3500, planet.getAge());
        planet.update(500, true);
        assertEquals(3500, planet.getAge());
    }

    @Test
    public void sunOutWarmsAndDriesFasterThanSunIn() {
        Planet out = newPlanet();
        out.update(1000000, true);
        assertEquals(51, out.getTemperature(), 0.001);
        assertEquals(49, out.getHumidity(), 0.001);
        Planet in = newPlanet();
        in.setSunOut(false);
        in.update(1000000, true);
        assertEquals(49, in.getTemperature(), 0.001);
        assertEquals(49.4, in.getHumidity(), 0.001);
    }

    @Test
    public void aSunMovingLeftAndUpCheersThePeopleAsAMovingSunDoes() throws Exception {
        Host.service();
        // The thread returned by Host.stopLoop is stepped by hand here, so only these two updates
        // change happiness.
        PlanetThread thread = Host.stopLoop(Host.game().get());
        Planet planet = thread.getPlanet();
        planet.getSun().setTo(240, 300);
        float before = planet.getHapiness();
        thread.update(1000, false);
        float atRest = planet.getHapiness() - before;
        planet.getSun().setVelocity(-160, -200);
        before = planet.getHapiness();
        thread.update(1000, false);
        // The only difference between the two steps is the velocity (-160, -200), and it adds 0.2
        // to the happiness gain.
        assertEquals(atRest + 0.2f, planet.getHapiness() - before, 0.001);
    }

    @Test
    public void healthFollowsTheIdealAndHappinessAndPopulationFollowsHealth() {
        // One step of 1000 s from a new planet: light 51, water 49, happiness 79, so health gains
        // (38 - 0.5 - 0.5 + 7.95) / 10 and population gains (82.2475 - 35) / 10.
        Planet planet = newPlanet();
        planet.update(1000000, true);
        assertEquals(79, planet.getHapiness(), 0.001);
        assertEquals(84.495, planet.getHealth(), 0.01);
        assertEquals(104.725, planet.getPopulation(), 0.01);

        // A planet hot, dry and unhealthy at 90, 10 and 30 loses both health and population in the
        // same single step.
        ContentValues row = Host.newPlanet();
        row.put("temperature", 90f);
        row.put("humidity", 10f);
        row.put("health", 30f);
        Planet far = planet(row);
        far.update(1000000, true);
        assertTrue(far.getHealth() < 30);
        assertTrue(far.getPopulation() < 100);
    }

    @Test
    public void simulationClampsItsValues() {
        ContentValues row = Host.newPlanet();
        row.put("temperature", 99.5f);
        row.put("humidity", 0.5f);
        row.put("hapiness", 0.5f);
        row.put("health", 0.5f);
        // Values starting near the edges are held at 100 for temperature and at 0 for humidity,
        // happiness and health.
        Planet harsh = planet(row);
        harsh.update(1000000, true);
        assertEquals(100, harsh.getTemperature(), 0);
        assertEquals(0, harsh.getHumidity(), 0);
        assertEquals(0, harsh.getHapiness(), 0);
        assertEquals(0, harsh.getHealth(), 0);

        // Health at 99.9 with happiness 100 would pass 100, and it ends at exactly 100.
        Planet kind = planet(0, 100, 100, 99.9f);
        kind.update(1000000, true);
        assertEquals(100, kind.getHealth(), 0);
    }

    @Test
    public void nudgeAppliesOnceAnHour() {
        Planet planet = newPlanet();
        // On a new planet the first nudge succeeds and leaves happiness at 110, and an immediate
        // second nudge is refused.
        assertTrue(planet.nudge());
        assertEquals(110, planet.getHapiness(), 0.001);
        assertFalse(planet.nudge());

        long now = System.currentTimeMillis();
        ContentValues row = Host.newPlanet();
        // A last nudge one minute short of an hour ago is refused, and one second past an hour is
        // accepted.
        row.put("last_nudge", now - Const.MS_HOUR + Const.MS_MINUTE);
        assertFalse(planet(row).nudge());
        row.put("last_nudge", now - Const.MS_HOUR - Const.MS_SECOND);
        assertTrue(planet(row).nudge());
    }

    @Test
    public void tablesCreateInsertUpdateReplaceAndReadAll() {
        DatabaseAdapter dba = new DatabaseAdapter(App.getInstance()).open();
        SQLiteDatabase db = dba.getWritableDatabase();
        // Create statements put a space between each column's type and its constraint even when
        // the constraint is empty.
        assertEquals("create table achievements (_id integer primary key , achieved integer , disabled integer );",
                dba.achievements.getCreateStatement());
        assertTrue(dba.planet.getCreateStatement().startsWith(
                "create table planet (_id integer primary key autoincrement, last_updated integer , population real , "));

        long id = dba.planet.insert(db, Host.newPlanet());
        ContentValues change = new ContentValues();
        change.put("population", 5.5);
        assertTrue(dba.planet.update(db, id, change));
        // update reports false when no row has the given id.
        assertFalse(dba.planet.update(db, id + 1, change));
        Cursor planets = dba.planet.getAll(db);
        assertEquals("_id", planets.getColumnName(0));
        assertEquals(1, planets.getCount());
        planets.moveToFirst();
        assertEquals(5.5, planets.getDouble(planets.getColumnIndex("population")), 0);
        planets.close();

        ContentValues flags = new ContentValues();
        flags.put("achieved", 1);
        flags.put("disabled", 0);
        // Replacing the same id twice keeps a single row, and the later flags win, so achieved
        // reads 0.
        dba.achievements.replace(db, 4, flags);
        flags.put("achieved", 0);
        dba.achievements.replace(db, 4, flags);
        Cursor achievements = dba.achievements.getAll(db);
        assertEquals(1, achievements.getCount());
        achievements.moveToFirst();
        assertEquals(4, achievements.getInt(0));
        assertEquals(0, achievements.getInt(1));
        achievements.close();
        dba.close();
    }
}
