package com.renlevio.planet;

/**
 * An achievement that happens when an attribute stays at or above a target
 * until the planet reaches a certain age.
 * 
 */
public class ThresholdAchievement extends AttributeAchievement{

	public ThresholdAchievement(int idNum, String name, String desc,
			long age, int planetAttribute, float attrTarget) {
		super(idNum, name, desc, age, planetAttribute, attrTarget);
	}

	public boolean checkIfAchieved( Planet p ){
		if( !mDisabled ){
			// can't be achieved if disabled
			float attribute = 0;
			switch( mAttribute ){
				case ATTRIBUTE_POPULATION:
					attribute = (float) p.getPopulation();
					break;
				case ATTRIBUTE_HAPINESS:
					attribute = p.getHapiness();
					break;
				case ATTRIBUTE_HEALTH:
					attribute = p.getHealth();
					break;
			}
			// One reading below the target disables it for good. Success needs an age strictly
			// above mAge. An unknown attribute reads as 0.
			if( attribute < mAttributeTarget ){
				mDisabled = true;
			}
			else if( p.getAge() > mAge ){
				mAchieved = true;
				return true;
			}
		}
		return false;
	}

}
