/*
 * Maps quantity-space names to FuzzyQSpace objects so that spaces can be created, filled with
 * tuples and looked up by name. Adding a space under a name that already exists replaces the old
 * one. addQuantityToQSpace resolves the name and then passes the tuple to that space. After clear,
 * the map field is null, so the repository cannot be used again.
 */
package WeldaNia.Entities;

import java.util.HashMap;
import java.util.Iterator;

public class FuzzyQSpaceRepository {

	private Object mSema4;
	private HashMap mFQSpaces = new HashMap();
	
	public void addQSpace( String xiLabel,int xiNumQuantities ){
		mFQSpaces.put( xiLabel,new FuzzyQSpace( xiLabel,xiNumQuantities ) );
	}
	
	/**
	 * The key is taken from the argument, not from the space's own label, so the two can differ.
	 */
	public void addQSpace( FuzzyQSpace xiFQS,String xiLabel ){
		mFQSpaces.put( xiLabel,xiFQS );
	}
	
	public void addQuantityToQSpace( String xiQSpace,String xiQLabel,float xiA,float xiB,float xiAlpha,float xiBeta ){
		
		FuzzyQSpace lFQS = (FuzzyQSpace) mFQSpaces.get( xiQSpace );
		if( lFQS == null ){
			System.out.println("ERROR: No such Quantity Space: "+xiQSpace+"");
			return;
		}
		// The true-when-full result is discarded; the space prints its own message in that case.
		lFQS.addFuzzyTuple( xiA,xiB,xiAlpha,xiBeta,xiQLabel );
	}
	
	public int numTuplesInQSpace( String xiQSpace ){
		// The name must exist, because unlike getQSpace this method makes no null check before the
		// call.
		return ((FuzzyQSpace)mFQSpaces.get( xiQSpace )).numTuples();
	}
	
	public FuzzyQSpace getQSpace( String xiQSpace ){
		
		if( xiQSpace == null )
			return null;
		return (FuzzyQSpace) mFQSpaces.get( xiQSpace );
	}
	
	public FuzzyQSpaceRepository(){
		mSema4 = new Object();
	}
	
	public void printToScreen(){
		
		System.out.println("Quantity Space Repository");
		System.out.println("-------------------------");
		// Spaces print in HashMap iteration order, not in the order they were added.
		Iterator lIter = mFQSpaces.values().iterator();
		while(lIter.hasNext()){
			FuzzyQSpace lFQS = (FuzzyQSpace)lIter.next();
			lFQS.printToScreen();
		}
	}
	
	public String toString(){		
		
		String lOut = "Quantity Space Repository\n";				
		lOut += "-------------------------\n";
		
		Iterator lIter = mFQSpaces.values().iterator();
		while(lIter.hasNext()){
			FuzzyQSpace lFQS = (FuzzyQSpace)lIter.next();
			lOut += lFQS.toString();
		}
		
		return lOut;
	}
	
	public void clear(){
		
		Iterator lIter = mFQSpaces.values().iterator();
		while(lIter.hasNext()){
			FuzzyQSpace lFQS = (FuzzyQSpace)lIter.next();
			lFQS.clear();
			lFQS = null;
		}
		
		mFQSpaces.clear();
		mFQSpaces = null;
	}
	
}
