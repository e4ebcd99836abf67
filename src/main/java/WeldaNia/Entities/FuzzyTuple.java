/*
 * Represents a trapezoidal fuzzy value with core [a, b], a left spread alpha and a right spread
 * beta, so that its support runs from a-alpha to b+beta. doAlphaCut works out the interval at the
 * global alpha-cut level; this runs only in the constructors, so the setters do not refresh min
 * and max. Two tuples are equal when their labels match. The single-string constructor builds the
 * special "UnD" and "AuxMax" values with ±1E19 bounds. A set of flags records whether the left or
 * right edge has been widened to the auxiliary maximum or has changed since the last reset.
 */
package WeldaNia.Entities;

import WeldaNia.Utilities.Globals;

public class FuzzyTuple {
	private float mA;
	private float mB;
	private float mAlpha;
	private float mBeta;

	// alpha cut range
	private float mMin;
	private float mMax;

	private String mLabel;
	/**
	 * Set to true only by the single-string constructor, which is how "UnD" and "AuxMax" tuples
	 * are marked.
	 */
	private boolean mSpecialCase = false;

	private boolean mMaxRangeLeft;
	private boolean mMaxRangeRight;

	private boolean mLeftChanged;
	private boolean mRightChanged;
	
	public float a(){
			return mA;
	}

	public float b(){
			return mB;
	}

	public float alpha(){
			return mAlpha;
	}

	public float beta(){
			return mBeta;
	}

	public float min(){
			return mMin;
	}

	public float max(){
			return mMax;
	}
	
	public boolean specialCase(){
		if( mSpecialCase )
			return true;
		return false;
	}
	
	public boolean undefined() {
		if( mSpecialCase && mLabel.equals("UnD") )
			return true;
		return false;
	}

	public void setA( float xiValue ){
		mA = xiValue;
	}

	public void setB( float xiValue ){
		mB = xiValue;
	}

	public void setAlpha( float xiValue ){
		// Negative spreads are clamped to 0; like the other setters, this does not recompute the
		// alpha-cut min and max.
		if( xiValue < 0 ){
			if(Globals.debug)System.out.println("Tried to set a value for alpha < 0\nSetting to 0");
			mAlpha = 0;
			return;
		}

		mAlpha = xiValue;
	}

	public void setBeta( float xiValue ){
		if( xiValue < 0 ){
			if(Globals.debug)System.out.println("Tried to set a value for beta < 0\nSetting to 0");
			mBeta = 0;
			return;
		}

		mBeta = xiValue;
	}

	public void setLabel( String xiNewLabel ) {
		mLabel = xiNewLabel;
	}

	public boolean maxRangeLeft(){
		return mMaxRangeLeft;
	}

	public boolean maxRangeRight(){
		return mMaxRangeRight;
	}

	public void invalidateRangeLeft(){
		mMaxRangeLeft = false;
	}

	public void invalidateRangeRight(){
		mMaxRangeRight = false;
	}

	public void updateLeft(){
		mLeftChanged = true;
	}

	public void updateRight(){
		mRightChanged = true;
	}

	public boolean leftChanged(){
		return mLeftChanged;
	}

	public boolean rightChanged(){
		return mRightChanged;
	}

	public void resetChanges(){
		mRightChanged = false;
		mLeftChanged = false;
	}

	public boolean isPoint(){
		// A point is a tuple whose support collapses to one value, for example (2, 2, 0, 0), where
		// 2-0 equals 2+0.
		if(mA-mAlpha == mB+mBeta) return true;
		return false;
	}

	public void doAlphaCut(){

		// Interpolates between the support and the core: with a cut of 0.5, tuple (2, 4, 1, 2)
		// gives min = 1+0.5 = 1.5 and max = 6-1 = 5.
		mMin = mA-mAlpha+mAlpha*Globals.ALPHA_CUT;
		mMax = mB+mBeta-mBeta*Globals.ALPHA_CUT;

		// The swap keeps min <= max for a reversed core such as AuxMax, where a=1E19 and b=-1E19.
		if( mMin > mMax ){
			float lT = mMin;
			mMin = mMax;
			mMax = lT;
		}
	}

	public String label(){
		return mLabel;
	}

	public boolean intersectsRange( float xiLow,float xiHigh ){

		float lLow = mA-mAlpha;
		float lHi = mB+mBeta;

		// The test is inclusive at both ends, so a range that only touches the support still
		// counts as intersecting.
		if( xiHigh < lLow )
			return false;
		if( xiLow > lHi )
			return false;

		return true;
	}

	public boolean isPositive() {
		// Both tests use the support, so a tuple that straddles zero is both positive and
		// negative.
		if( mB + mBeta > 0 )
			return true;
		return false;
	}

	public boolean isNegative() {
		if( mA - mAlpha < 0 )
			return true;
		return false;
	}

	public boolean isSteady(){
		if( mLabel.equals("UnD") )
			return false;
		
		// The result is true only when a and b are both zero; the checks that follow all return
		// false.
		if( mA == 0 && mB == 0 ){
			return true;
		}

		if( mMin == 0 && mAlpha == 0 ){
			return false;
		}
		if( mMax == 0 && mBeta == 0 ){
			return false;
		}

		return false;
	}

	public FuzzyTuple copy(){
		return new FuzzyTuple( mA,mB,mAlpha,mBeta,mLabel );
	}

	public void setAuxRange(){
		setAuxRangeLeft();
		setAuxRangeRight();
	}

	/**
	 * Pushes the left edge out to -1E19 with alpha 0.1 and sets the flag; min and max keep their
	 * earlier values.
	 */
	public void setAuxRangeLeft(){
		mA = -1E19f;
		mAlpha = 0.1f;
		mMaxRangeLeft = true;
	}

	public void setAuxRangeRight(){
		mB = 1E19f;
		mBeta = 0.1f;
		mMaxRangeRight = true;
	}

	/**
	 * This overloads rather than overrides Object.equals, so hash-based collections still use
	 * identity, while explicit calls compare labels only.
	 */
	public boolean equals( FuzzyTuple xiFT ){
		if(mLabel == null) return false;
		if(mLabel.equals( xiFT.label())) return true;
		return false;
	}

	public FuzzyTuple(){
		System.out.println("Default constructor called");
	}

	public FuzzyTuple( String xiSpecialCase ){

		mSpecialCase = true;
		mLabel = new String( xiSpecialCase );

		// AuxMax gets a reversed core that doAlphaCut then reorders; any other label, "UnD" for
		// example, spans -1E19 to 1E19 with zero spreads.
		if( xiSpecialCase.equals("AuxMax") ){
			mA = 1E19f;
			mB = -1E19f;
			mAlpha = 0.1f;
			mBeta = 0.1f;
		}
		else{
			mA = -1E19f;
			mB = 1E19f;
			mAlpha = 0f;
			mBeta = 0f;
		}

		doAlphaCut();

		mLeftChanged = false;
		mRightChanged = false;
	}

	public FuzzyTuple( float xiA,float xiB,float xiAlpha,float xiBeta,String xiLabel ){

		mA = xiA;
		mB = xiB;
		mAlpha = xiAlpha;
		mBeta = xiBeta;
		mLabel = new String( xiLabel );

		// Negative spreads are clamped before the alpha cut is computed, so min and max use the
		// clamped values.
		if( mAlpha < 0 ) mAlpha = 0;
		if( mBeta < 0 ) mBeta = 0;

		doAlphaCut();
	}

	public String toString(){

		String lOut = new String("");

		lOut += mLabel+" (";
		lOut += mA+" , "+mB+" , "+mAlpha+" , "+mBeta+")\n";

		return lOut;
	}
	
	public void clear(){
		// Once the label is null, equals on this tuple returns false for every argument.
		mLabel = null;
	}

}
