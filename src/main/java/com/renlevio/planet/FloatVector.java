/*
 * A mutable two-dimensional float vector. Instance methods change this vector in place, while the
 * static add and multiply build a copy and leave their arguments unchanged.
 */
package com.renlevio.planet;

public class FloatVector {
	
	public float x;
	public float y;
	
	public FloatVector(float pX, float pY) {
		set(pX, pY);
	}
	
	public FloatVector(FloatVector v) {
		set(v);
	}
	
	public void set(float pX, float pY) {
		x = pX;
		y = pY;
	}
	
	public void set(FloatVector v) {
		set(v.x, v.y);
	}
	
	public void add(float pX, float pY) {
		x+=pX;
		y+=pY;
	}
	
	public void add(FloatVector v) {
		x += v.x;
		y += v.y;
	}
	
	public void multiply(Float f) {
		x *= f;
		y *= f;
	}

	public static FloatVector add(FloatVector v1, FloatVector v2) {
		FloatVector vector = new FloatVector(v1);
		vector.add(v2);
		return vector;
	}
	
	public static FloatVector multiply(FloatVector v, float f) {
		FloatVector vector = new FloatVector(v);
		vector.multiply(f);
		return vector;
	}
	
	public void setInverseX() {
		x = -x;
	}
	
	public void setInverseY() {
		y = -y;
     }
	
	/**
	 * This overloads Object.equals rather than overriding it, so collections and equals(Object)
	 * calls still compare by identity. The comparison here is exact float equality.
	 */
	public boolean equals(FloatVector v) {
		if (x == v.x && y == v.y)
			return true;
		else
			return false;
	}
	
	/**
	 * Each axis is checked on its own, so the area accepted is a square, not a circle. For
	 * example, (0,0) against (2,-2) with tolerance 2 returns true.
	 */
	public boolean closeTo(FloatVector mPosition, float tollerance) {
		if (Math.abs(x - mPosition.x) <= tollerance && Math.abs(y - mPosition.y) <= tollerance)
			return true;
		else
			return false;
	}
	
	
}
