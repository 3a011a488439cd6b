/*
 * Unlocks when a chosen planet measure (population, happiness or health) strictly exceeds a target
 * while the planet is younger than an age limit; a successful check also sets the achieved flag.
 */
package com.renlevio.planet;

public class AttributeAchievement extends Achievement {
	
	public static final int ATTRIBUTE_POPULATION = 0;
	public static final int ATTRIBUTE_HAPINESS = 1;
	public static final int ATTRIBUTE_HEALTH = 2;
	
	protected int mAttribute;
	protected float mAttributeTarget;
	protected long mAge;
	
	public AttributeAchievement(int id, String name, String description, long age, int attribute, float attributeTarget) {
		super(id, name, description);
		
		mAge = age;
		mAttribute = attribute;
		mAttributeTarget = attributeTarget;
	}
	
	@Override
	public boolean checkIfAchieved(Planet planet) {
		// An unknown attribute code leaves the measure at 0, which exceeds no non-negative target.
		float measuredAttribute = 0;
		
		switch (mAttribute) {
			case ATTRIBUTE_POPULATION:
				measuredAttribute = (float) planet.getPopulation();
				break;
			case ATTRIBUTE_HAPINESS:
				measuredAttribute = planet.getHapiness();
				break;
			case ATTRIBUTE_HEALTH:
				measuredAttribute = planet.getHealth();
				break;
		}
		
		// An age of -1 means no time limit.
		if (measuredAttribute > mAttributeTarget && (mAge == -1 || planet.getAge() < mAge)) {
			mAchieved = true;
			return true;
		} else {
			return false;
		}
	}
	
	public int getAttribute () {
		return mAttribute;
	}

}
