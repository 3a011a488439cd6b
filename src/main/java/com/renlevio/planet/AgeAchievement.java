/*
 * Unlocks once the planet's age strictly exceeds its limit, marking itself achieved inside the
 * check.
 */
package com.renlevio.planet;

public class AgeAchievement extends Achievement {
	private long mAge;
	
	public AgeAchievement(int id, String name, String description, long age) {
		super(id, name, description);
		
		mAge = age;
	}
	
	public boolean checkIfAchieved (Planet planet) {
		if (planet.getAge() > mAge) {
			mAchieved = true;
			return true;
		} else {
			return false;
		}
	}
}
