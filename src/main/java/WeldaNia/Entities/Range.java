/*
 * Stores a closed float interval; the constructor replaces a NaN bound with -1E19 or 1E19, and the
 * setters store values as given.
 */
package WeldaNia.Entities;

public class Range {

	protected float mMin;
	protected float mMax;
	
	public float min(){
		return mMin;
	}
	
	public float max(){
		return mMax;
	}
	
	public void setMin( float xiValue ){
		mMin = xiValue;
	}
	
	public void setMax( float xiValue ){
		mMax = xiValue;
	}	
	
	public Range( float xiMin,float xiMax ){
		mMin = xiMin;
		mMax = xiMax;
		
		// A NaN minimum becomes the lowest bound used elsewhere, and a NaN maximum becomes the
		// highest.
		if(Float.isNaN(mMin)) mMin = -1E19f;
		if(Float.isNaN(mMax)) mMax = 1E19f;
		
	}
	public String toString(){
		return "["+mMin+" , "+mMax+"]";
	}
	
}
