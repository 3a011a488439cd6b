/*
 * Holds an achievement's database id, display text and achieved and disabled flags, while each
 * subclass decides in checkIfAchieved whether a planet qualifies.
 */
package com.renlevio.planet;

public abstract class Achievement {
	
	protected int mDbId;
	protected String mName;
	protected String mDescription;
	protected boolean mAchieved = false;
	protected boolean mDisabled = false;
	
	public Achievement (int id, String name, String description) {
		mDbId = id;
		mName = name;
		mDescription = description;
	}
	
	public int getId () {
		return mDbId;
	}
	
	public String getName () {
		return mName;
	}
	
	public String getDescription () {
		return mDescription;
	}
	
	public void setAchieved (boolean achieved) {
		mAchieved  = achieved;
	}
	
	public boolean isAchieved () {
		return mAchieved;
	}
	
	public void setDisabled (boolean disabled) {
		mDisabled = disabled;
	}
	
	public boolean isDisabled () {
		return mDisabled;
	}
	
	/**
	 * The shown subclasses also set mAchieved themselves whenever they return true.
	 */
	public abstract boolean checkIfAchieved (Planet planet);
}
