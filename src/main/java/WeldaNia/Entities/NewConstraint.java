package WeldaNia.Entities;

import WeldaNia.Utilities.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Base for differential constraints. Position 0 of mVars and mDers is the result variable, and
 * later positions are the inputs.
 */
public abstract class NewConstraint {
			
	// ---------------------------------------------------------------------------------
	//			Constraint class variables and accessors							
	// ---------------------------------------------------------------------------------
	
	protected abstract void getTuples(SimState xiState);
	protected abstract boolean undefined();
	protected abstract int checkTupleConsistent(boolean xiIsConstrain, SimState xiState);
	protected abstract int updateUnconstrained( SimState xiState, float xiTime, boolean xiInitial );
	public abstract ArrayList getNextValues( State xiState );
	
	// variables
	protected String mVarResultString;
	protected String mVar1String;
	protected String mVar2String;
	protected String mVarResultComplexString;
	protected String mVar1ComplexString;
	protected String mVar2ComplexString;
	
	// tuples
	protected FuzzyTuple mTupleRes,mTuple1,mTuple2;
	protected FuzzyTuple mTupleResComplex,mTuple1Complex,mTuple2Complex;
	
	// vars
	protected Variable mVarResult,mVar1,mVar2;
	protected Variable mVarResultComplex,mVar1Complex,mVar2Complex;
	
	// derivatives
	protected int mDerResult,mDer1,mDer2;
	protected int mDerResultComplex,mDer1Complex,mDer2Complex;
	
	// num variables in constraint
	protected int mNumVars;
	
	/**
	 * Variable names, matched to mDers by position.
	 */
	protected ArrayList mVars;
	protected int [] mDers;
	
    // used to detect circular dependencies
    protected HashMap mDependencies = new HashMap();		
    
	// checks whether the variable name is one of this constraint's variables
	public boolean containsVariable( String xiVarName ){
		
		Iterator lIter = mVars.iterator();
		while(lIter.hasNext()){
			String lVar = (String)lIter.next();			
			if(lVar.equals(xiVarName)) return true;
		}
		
		return false;
	}
	
	// checks to see if this constraint uses the variable name and
	// derivative passed in as one of its non-result variables
	public boolean dependsOn( String xiVarName, int xiDerIdx ){
		
		for(int i = 1;i < mVars.size(); i++){
			if( xiDerIdx == mDers[ i ]  ){
				if( xiVarName.equals( (String)mVars.get(i) ) ){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Keyed by the constraint itself, so adding the same one twice keeps a single entry.
	 */
	public void addDependency( NewConstraint xiConstraint ){
		mDependencies.put( xiConstraint,xiConstraint );
	}
	
    // returns true if circular dependency is found
	// returns false if no circular dependency is found
	public boolean detectCircularDep( ArrayList xiIndexes ){
		
		Iterator lIter = mDependencies.values().iterator();
		nextDependency:
		while(lIter.hasNext()){
			NewConstraint lC = (NewConstraint)lIter.next();
			
			// check to see if the dependency is in the index list; one that leads back to the
			// path, but not to its start, is passed over for the next dependency
			for( int lPos = 0; lPos < xiIndexes.size(); lPos++ ){
				int lIndex =  ((Integer)xiIndexes.get( lPos )).intValue();
				
				if ( lC.hasDependency( lIndex ) ){
					if( lPos == 0 ){
						return true;
					}
					else{
						continue nextDependency;
					}
				}
			}
			
			// if no potential circular dependency found then add and check
			xiIndexes.add( new Integer( lC.getIndex() ) );
			if( lC.detectCircularDep( xiIndexes ) )
				return true;
		}
		return false;
	}
	
	// checks whether it has a direct dependency on a particular index
	public boolean hasDependency( int xiIndex ){
		
		Iterator lIter = mDependencies.values().iterator();
		while(lIter.hasNext()){
			NewConstraint lC = (NewConstraint)lIter.next();			
			if( lC.getIndex() == xiIndex ) return true;				
		}
		return false;
	}
	
	public void printDependencies(){
		System.out.println("Constraint: "+mIdx+" Depends on");
		Iterator lIter = mDependencies.values().iterator();
		while(lIter.hasNext()){
			NewConstraint lC = (NewConstraint)lIter.next();			
			System.out.println("\t"+lC.getIndex());
		}
		System.out.println("");
	}
	
	// index is to detect circular dependencies
	protected int mIdx;
	public int getIndex(){
		return mIdx;
	}
	
	public void setIndex(int xiIdx){
		mIdx = xiIdx;
	}
	
	protected FuzzyTuple mTempTupleResult;
	protected FuzzyTuple mTempTupleResultComplex;
	protected String mOperation;
	
	protected String mConstraintName;
	
	/**
	 * Loads the state's tuples, then returns 0 without checking when undefined() holds. Otherwise
	 * it returns the result of checkTupleConsistent, and a 2 makes DiffPlane stop.
	 */
	public int constrain( State xiState ){
		
		// create a simulation state from the state and the auxiliary tuples
		SimState lSimState = new SimState( xiState,Globals.gModel.getAuxTuples() );
		getTuples( lSimState );
				
		if( undefined() ){
			return 0;
		}
			
		int lRet = checkTupleConsistent( false,lSimState );
		
		// Runs after the check, copying whatever tuple the temporary aux slot holds at that point.
		setAuxTuple();
		
		return lRet;
	}
	
	public int constrainAndNarrowIntervals( SimState xiState,float xiTime,boolean xiInitial ){
		
		int lRet = updateUnconstrained( xiState,xiTime,xiInitial );
		return lRet;	
	}
	
	// stores this constraint's temporary aux tuple as the result variable's aux tuple
	protected void setAuxTuple(){
		if( Globals.gModel.getAuxVars().get( mVarResultString ) != null ){
			FuzzyTuple lFT = Globals.gModel.getAuxTuple( new String( "_C"+mIdx+"AuxTmp" ) );
			Globals.gModel.setAuxTuple( mVarResultString,lFT,true );
		}
	}
	
	/**
	 * Returns the distinct tuple labels the variable can take next at derivative xiDer, as a
	 * label-to-label map. Only derivative 0 is filtered by the variable's range.
	 */
	protected HashMap getNextTuples( Variable xiVar,int xiDer ){
		
		HashMap lTuples = new HashMap();
		
		ArrayList lVarValues = xiVar.propagate( true );
		Iterator lValueIter = lVarValues.iterator();
		
		Variable lTempVar;
		String lTupleLabel = null;
		
		// for each possible variable value compute the next derivative
		while(lValueIter.hasNext()){
					
			lTempVar = (Variable)lValueIter.next();
			lTupleLabel = lTempVar.getTuple(xiDer).label();
			
			if(xiDer == 0){
				if(xiVar.rangeAllows(lTupleLabel)){
					lTuples.put( lTupleLabel,lTupleLabel );
				}
			}
			else{
				lTuples.put( lTupleLabel,lTupleLabel );
			}		
		}
		
		if(Globals.debug){
			System.out.println("getNextTuples() on Var: "+xiVar.label()+" deriv: "+xiDer+" returned:");
		
			Iterator lIter = lTuples.values().iterator();
			while(lIter.hasNext()){
				System.out.println((String)lIter.next());
			}
			System.out.println("\n");
		}
		
		return lTuples;
	}				
	
	public int numVars(){
		return mNumVars;			
	}
	
	public ArrayList getVars(){
		return mVars;
	}
	
	public Object [] getVarsArray(){
		return getVars().toArray();
	}
	
	public int [] getVarDers(){
		return mDers;
	}
	
	/**
	 * Returns null when the result variable is not an auxiliary one.
	 */
	public String auxResult(){		
		if( Globals.gModel.auxVariable( mVarResultString ) )
			return mVarResultString;
		return null;
	}
	
	public String auxResultComplex(){		
		if( Globals.gModel.auxVariable( mVarResultComplexString ) )
			return mVarResultComplexString;
		return null;
	}
	
	public String resultVar(){
		return mVarResultString;	
	}
	
	public String resultComplexVar(){
		return mVarResultComplexString;	
	}
	
	public int resultDer(){
		return mDers[0];	
	}
	
	/**
	 * Reads position 1 of mDers, which is also the first input's derivative.
	 */
	public int resultComplexDer(){
		return mDers[1];	
	}

}
