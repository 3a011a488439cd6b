/*
 * Holds the fixed set of 23 achievements and moves their achieved and disabled flags to and from
 * the database. The constructor builds every achievement with its id and limits;
 * restoreFromDatabase then overwrites the flags from stored rows, and saveToDatabase writes one
 * row per achievement back. checkAchievements takes a planet and finds which not-yet-achieved
 * entries it now satisfies. The shown achievement checks also set the achieved flag, so saving
 * afterwards is what persists them.
 */
package com.renlevio.planet;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public class AchievementManager {

	/**
	 * Live list shared with the view's adapter through getList, so flag changes here show up on
	 * the next redraw.
	 */
	ArrayList<Achievement> mAchievements;
	
	/**
	 * Ids must equal their list positions, because getForId and restoreFromDatabase index the list
	 * by id. Ages are in milliseconds.
	 */
	public AchievementManager () {
		mAchievements = new ArrayList<Achievement> ();
		
		// Age checks are strict: a planet exactly one day old does not yet pass Survivor Novice.
		mAchievements.add(new AgeAchievement(0, "Survivor Novice", "Keep your population alive for a day.", Const.MS_DAY));
		mAchievements.add(new AgeAchievement(1, "Survivor Amateur", "Keep your population alive for 3 days.", Const.MS_DAY*3));
		mAchievements.add(new AgeAchievement(2, "Survivor Expert", "Keep your population alive for one week.", Const.MS_DAY*7));
		mAchievements.add(new AgeAchievement(3, "Survivor God", "Keep your population alive for one month (30 days).", Const.MS_DAY*30));
		
		mAchievements.add(new ThresholdAchievement(4, "Nurturer Novice", "Keep a health level of at least 75 for the first day of your planet.", Const.MS_DAY, AttributeAchievement.ATTRIBUTE_HEALTH, 75));
		mAchievements.add(new ThresholdAchievement(5, "Nurturer Amateur", "Keep a health level of at least 75 for the first 3 days of your planet.", Const.MS_DAY*3, AttributeAchievement.ATTRIBUTE_HEALTH, 75));
		mAchievements.add(new ThresholdAchievement(6, "Nurturer Expert", "Keep a health level of at least 75 for the first week of your planet.", Const.MS_DAY*7, AttributeAchievement.ATTRIBUTE_HEALTH, 75));
		
		mAchievements.add(new ThresholdAchievement(7, "Jester Novice", "Keep a happiness level of at least 65 for the first day of your planet.", Const.MS_DAY, AttributeAchievement.ATTRIBUTE_HAPINESS, 65));
		mAchievements.add(new ThresholdAchievement(8, "Jester Amateur", "Keep a happiness level of at least 65 for the first 3 days of your planet.", Const.MS_DAY*3, AttributeAchievement.ATTRIBUTE_HAPINESS, 65));
		mAchievements.add(new ThresholdAchievement(9, "Jester Expert", "Keep a happiness level of at least 65 for the first week of your planet.", Const.MS_DAY*7, AttributeAchievement.ATTRIBUTE_HAPINESS, 65));
		
		// Population must strictly exceed the target while the planet is still younger than the
		// limit: 301 people at 23 hours passes, 300 does not, and 5000 after a day passes nothing
		// here.
		mAchievements.add(new AttributeAchievement(10, "Breeder Novice", "Get a population of at least 300 within 1 day of starting your planet.", Const.MS_DAY, AttributeAchievement.ATTRIBUTE_POPULATION, 300));
		mAchievements.add(new AttributeAchievement(11, "Breeder Amateur", "Get a population of at least 510 within 1 day of starting your planet.", Const.MS_DAY, AttributeAchievement.ATTRIBUTE_POPULATION, 510));
		mAchievements.add(new AttributeAchievement(12, "Breeder Expert", "Get a population of at least 650 within 1 day of starting your planet.", Const.MS_DAY, AttributeAchievement.ATTRIBUTE_POPULATION, 650));
		
		mAchievements.add(new AttributeAchievement(13, "Philanthropist Novice", "Get a population of at least 1300 within 3 days of starting your planet.", Const.MS_DAY*3, AttributeAchievement.ATTRIBUTE_POPULATION, 1300));
		mAchievements.add(new AttributeAchievement(14, "Philanthropist Amateur", "Get a population of at least 1500 within 3 days of starting your planet.", Const.MS_DAY*3, AttributeAchievement.ATTRIBUTE_POPULATION, 1500));
		mAchievements.add(new AttributeAchievement(15, "Philanthropist Expert", "Get a population of at least 1800 within 3 days of starting your planet.", Const.MS_DAY*3, AttributeAchievement.ATTRIBUTE_POPULATION, 1800));
		
		mAchievements.add(new AttributeAchievement(16, "Civilization Builder Novice", "Get a population of at least 3000 within 1 week of starting your planet.", Const.MS_DAY*7, AttributeAchievement.ATTRIBUTE_POPULATION, 3000));
		mAchievements.add(new AttributeAchievement(17, "Civilization Builder Amateur", "Get a population of at least 3500 within 1 week of starting your planet.", Const.MS_DAY*7, AttributeAchievement.ATTRIBUTE_POPULATION, 3500));
		mAchievements.add(new AttributeAchievement(18, "Civilization Builder Expert", "Get a population of at least 4000 within 1 week of starting your planet.", Const.MS_DAY*7, AttributeAchievement.ATTRIBUTE_POPULATION, 4000));
		
		mAchievements.add(new AttributeAchievement(19, "God Novice", "Get a population of at least 7000 within 1 month of starting your planet.", Const.MS_DAY*30, AttributeAchievement.ATTRIBUTE_POPULATION, 7000));
		mAchievements.add(new AttributeAchievement(20, "God Amateur", "Get a population of at least 13,000 within 1 month of starting your planet.", Const.MS_DAY*30, AttributeAchievement.ATTRIBUTE_POPULATION, 13000));
		mAchievements.add(new AttributeAchievement(21, "God Expert", "Get a population of at least 16,000 within 1 month of starting your planet.", Const.MS_DAY*30, AttributeAchievement.ATTRIBUTE_POPULATION, 16000));
		// Last id is 22, so the list holds 23 entries with ids 0 through 22.
		mAchievements.add(new AttributeAchievement(22, "Bottle God", "I might buy you a taco if you get this one. Get a population of at least 19,000 within 1 month of starting your planet.", Const.MS_DAY*30, AttributeAchievement.ATTRIBUTE_POPULATION, 19000));
	}
	
	public Achievement getForId (int id) {
		// Throws IndexOutOfBoundsException for an id below 0 or above 22.
		return mAchievements.get(id);
	}
	
	public void saveToDatabase (DatabaseAdapter dba) {
		Log.i(App.LOG_TAG, "Saving Achievements.");
		
		for (Achievement a : mAchievements) {
			ContentValues cv = new ContentValues();
			// Flags are stored as 1 or 0, and every achievement is written, including ones never
			// achieved.
			cv.put("achieved", (a.isAchieved()?1:0));
			cv.put("disabled", (a.isDisabled()?1:0));
			dba.achievements.replace(dba.getWritableDatabase(), a.getId(), cv);
		}
		
		Log.d(App.LOG_TAG, "Done Saving achievements");
	}
	
	public void restoreFromDatabase (DatabaseAdapter dba) {
		Log.i(App.LOG_TAG, "Loading Achievements.");
		
		// The cursor is walked by count rather than by the return value of moveToNext; an empty
		// result leaves all flags at their constructor defaults of false.
		Cursor c = dba.achievements.getAll(dba.getWritableDatabase());
		c.moveToFirst();
		for (int i=0;i < c.getCount(); ++i) {
			// The stored _id picks the list entry directly, so rows must use the same ids as the
			// constructor; an unknown id throws.
			Achievement ach = mAchievements.get(c.getInt(c.getColumnIndex("_id")));
			// Any positive stored value counts as true.
			ach.setAchieved(c.getInt(c.getColumnIndex("achieved")) > 0);
			ach.setDisabled(c.getInt(c.getColumnIndex("disabled")) > 0);
			c.moveToNext();
		}
		c.close();
	}
	
	public ArrayList<Achievement> getList () {
		return mAchievements;
	}
	
	public void clearAchievements () {
		for (Achievement a : mAchievements) {
			// Only the in-memory flag changes; the database keeps the old value until
			// saveToDatabase runs.
			a.setAchieved(false);
		}
	}
	
	public void clearDisableds () {
		for (Achievement a : mAchievements) {
			// Disabled flags are kept apart from achieved flags and are untouched by
			// clearAchievements.
			a.setDisabled(false);
		}
	}
	
	public ArrayList<Integer> checkAchievements (Planet planet) {
		ArrayList<Integer> newAchievements = new ArrayList<Integer> ();
		
		for (Achievement a : mAchievements) {
			// Already achieved entries are skipped, so each id is returned at most once as long as
			// its flag stays set; a planet matching nothing yields an empty list.
			if (!a.isAchieved() && a.checkIfAchieved(planet)) {
				newAchievements.add(a.getId());
			}
		}
		
		return newAchievements;
	}
}
