/*
 * Keeps an ordered, fixed-capacity quantity space of fuzzy tuples under one label. Each tuple is
 * stored twice: in an array, whose insertion order defines the order used by next, prev and
 * getIndex, and in a label-keyed map for direct lookup. Tuples must therefore be added from lowest
 * to highest in the intended order. Matching is done by label, because FuzzyTuple.equals compares
 * labels only. getTuple builds the special "UnD" and "AuxMax" tuples fresh on each call instead of
 * storing them.
 */
package WeldaNia.Entities;

import WeldaNia.Utilities.Globals;

import java.util.HashMap;

public class FuzzyQSpace {

	private Object mSema4;
	
	private String mLabel;
	/**
	 * Map from label to tuple; adding a repeated label replaces the map entry, while the array
	 * keeps both tuples.
	 */
	private HashMap mFuzzyTuples;
	private FuzzyTuple [] mFTuples;
	/**
	 * Capacity chosen at construction; numTuples returns this value, not the number actually
	 * added.
	 */
	private int mNumTuples;
	private int mNumTuplesAdded;
	
	private boolean mIsTrigQSpace;
	
	public void setTrig( boolean xiIsTrig ){
		mIsTrigQSpace = xiIsTrig;
	}
	
	public boolean addFuzzyTuple( float xiA,float xiB,float xiAlpha,float xiBeta,String xiLabel ){
		
		// The return value is true when the space is already full and nothing is added, and false
		// on success.
		if( mNumTuplesAdded >= mNumTuples ){
			System.out.println("Cannot add any more FuzzyTuples to quantity space: "+mLabel+" : "+xiLabel);
			return true;
		}
		
		FuzzyTuple lFT = new FuzzyTuple( xiA,xiB,xiAlpha,xiBeta,xiLabel );
		mFuzzyTuples.put( xiLabel,lFT );
		mFTuples[ mNumTuplesAdded++ ] = lFT;
		return false;
	}
	
	public FuzzyTuple getZero(){
		
		// Returns the first tuple in order whose isSteady holds, which needs both a and b to be
		// zero, or null if there is none.
		for(int i = 0;i < mNumTuplesAdded;i++){
			if( mFTuples[ i ].isSteady() )
			{	return mFTuples[ i ]; }
		}
		return null;
	}
	
	public FuzzyTuple next( FuzzyTuple xiIn ){
		
		// cycle through each tuple looking for xiIn
		int i = 0;
		for(i = 0;i < mNumTuplesAdded;i++){
			if( xiIn.equals( mFTuples[ i ] ) ) break; 
		}
		
		// if it found xiIn and it is not the last element then return next
		if( i < (mNumTuplesAdded-1) ){
			return mFTuples[ i + 1 ];
		}
		
		// didn't find xiIn so return null
		return null;
	}
	
	public String next( String xiIn ){
		
		int i = 0;
		for(i = 0;i < mNumTuplesAdded;i++){
			if( xiIn.equals( mFTuples[ i ].label() ) ) break; 
		}
		
		if( i < (mNumTuplesAdded-1) ){
			return mFTuples[ i + 1 ].label();
		}
		
		// didn't find xiIn so return null
		return null;
	}
	
	public FuzzyTuple prev( FuzzyTuple xiIn ){
		
		// cycle through each tuple looking for xiIn
		int i = 0;
		for(i = 0;i < mNumTuplesAdded;i++){
			if( xiIn.equals( mFTuples[ i ] ) ) break; 
		}
		
		// if it found xiIn and is not the first element
		if( i > 0 && i < mNumTuplesAdded){
			return mFTuples[ i - 1 ];
		}
		
		// didn't find xiIn so return null
		return null;
	}
	
	public String prev( String xiIn ){
		
		int i = 0;
		for(i = 0;i < mNumTuplesAdded;i++){
			if( xiIn.equals( mFTuples[ i ].label() ) ) break; 
		}
		
		if( i > 0 && i < mNumTuplesAdded){
			return mFTuples[ i - 1 ].label();
		}
		
		// didn't find xiIn so return null
		return null;
	}
	
	public int getIndex( FuzzyTuple xiFT ){
		
		int i = 0;
		for(i = 0;i < mNumTuplesAdded;i++){
			if( xiFT.equals( mFTuples[ i ] ) ) break; 
		}
		
		// The index is returned only when the loop broke on a match; otherwise i equals the count
		// and -99999 is returned.
		if( i >= 0 && i < mNumTuplesAdded){
			return i;
		}
		
		return -99999;
	}
	
	public int getIndex( String xiFT ){
	
		// An unknown label returns -99999 straight from the map miss, without scanning the array.
		FuzzyTuple lFT = (FuzzyTuple) mFuzzyTuples.get( xiFT );
		if( lFT == null ){
			return -99999;
		}
		return getIndex( lFT );
	}
	
	public String label(){
		return mLabel;
	}
	
	public int numTuples(){
		return mNumTuples;
	}
	
	public FuzzyTuple getTuple( String xiTupleName ){		
		// The special labels get a new special-case tuple on every call; these tuples are not
		// stored in this space and have no index in it.
		if( xiTupleName.equals( "UnD" ) )
		{	return new FuzzyTuple( "UnD" );	}
		
		if( xiTupleName.equals( "AuxMax" ) )
		{	return new FuzzyTuple( "AuxMax" );	}
		
		return (FuzzyTuple)mFuzzyTuples.get( xiTupleName );
	}
	
	public String [] tupleLabels(){
		
		// The array is sized to the number of tuples added, whereas tuples() returns the backing
		// array, whose trailing slots are null when the space is not full.
		String [] lLabels = new String[ mNumTuplesAdded ];
		
		for(int i = 0;i < mNumTuplesAdded;i++){
			lLabels[ i ] = mFTuples[ i ].label();
		}
		
		return lLabels;
	}
	
	public FuzzyTuple [] tuples(){
		return mFTuples;
	}
	
	public FuzzyQSpace(){
		System.out.println("Default constructor called");
	}
	
	public FuzzyQSpace( String xiLabel,int xiNumTuples ){
		
		mLabel = new String( xiLabel );
		mNumTuples = xiNumTuples;
		mFuzzyTuples = new HashMap();
		mFTuples = new FuzzyTuple[ xiNumTuples ];
		mNumTuplesAdded = 0;
		mSema4 = new Object();
		mIsTrigQSpace = false;
	}
	
	
	public void printToScreen(){
		System.out.print(this);
	}
	
	public String toString(){
		
		String lOut = Globals.NEWLINE+"Quantity Space: "+mLabel+Globals.NEWLINE;
		
		for(int i = 0;i < mNumTuplesAdded;i++){
			lOut += "Quantity: "+mFTuples[ i ].toString();
		}
		
		return lOut;
	}
	
	public void clear(){		
		mLabel = null;
		// Empties the map, then clears and nulls each added tuple, so the label-based lookups find
		// nothing afterwards.
		mFuzzyTuples.clear();
		for(int i = 0;i < mNumTuplesAdded;i++){
			mFTuples[ i ].clear();
			mFTuples[ i ] = null;
		}
	}
}
