package WeldaNia.Entities;

import WeldaNia.Utilities.Globals;
import WeldaNia.Utilities.VariableHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/*******************************************************************
 * Class Model: The top level of the object model, this entities
 *   contains all the fuzzy q spaces, and all the variables of the
 *   model.  It also contains the different planes of analysis, and
 *   supports the simulation by perfoming constraint solving over it
 *   differential planes
 *
 * Methods:
 *   Constructor
 *   
 *   -----Accessors------
 *   auxVarible(Sting name)
 *   getAuxVars()
 *   getVariables()
 *   getConstraints()
 *   getModelName()
 *   numberOfConstraints()
 *   numVarsInConstraint(int,int)
 *     Returns the number of variables in a constraint
 *     int - the index of the plane the constraints are from
 *     int - the index of the constraint in the plane
 *   numVars()
 *     Returns the number of variables in the model
 *   numExoVars()
 *     Returns the number of exogenous variables in the model
 *   numSysVars()
 *     Returns the number of system variables in the model
 *   getExoVars()
 *     Returns the set of exogenous variables
 * 
 *   -----Setters------
 *   setNumSysVars(int)
 *   setNumExoVars(int)
 *   setNumAuxVars(int)
 *   setFQSR(FuzzyQSpaceRepository)
 *     Sets the qspaces of the model
 *   setNumDiffPlanes(int)
 *     Sets the no. of differential planes of the model
 *   setNumVarsToPrint(int)
 *     Sets no. of variables to be printed at the end of the model
 *     simulation.
 *
 *   -----Add Object------
 *   addSysVariable(Variable)
 *   addExoVariable(Variable)
 *   addAuxVariable(Variable)
 *   addAuxTuple(FuzzyTuple)
 *   addDifferntialPlane(DiffPlane)
 *   addVarToPrint(String)
 *   
 *   
 *   resolveConstraints()
 *   
 *   int constrainAndNarrowIntervals(SimState,float,boolean,VariableHistory,int)
 *     Constrains and narrows the precision of tuples over a 
 *     simulation step
 *   int setAuxTuple(SimState,String,FuzzyTuple,boolean)
 *     Sets the a tuple in the simulation state 
 *   setAuxRanges()
 *   resetAuxChanges()
 *   auxChanged()
 *   boolean isConsistent(State)
 *     Determines if the simulation state is 'correct' according to
 *     the model.
 *   int constrainDiffPlanes(State)
 *     Constrains state of differential planes - used for determining
 *     consistent state.
 *   getAssociatedQSpaces(String,int)
 *     Retrieves the QSpace associated with a particular 
 *       variable and derivative de.
 *   getTuple(String,int,String)
 *     Returns a tuple from the model
 *   getQSpace(String,int)
 *     Returns a QSpace from the model or NULL if non exists
 *   associateQSpace(String,int,String)
 *     Associates a QSpace with a variable particular derivative
 *   minNumDerivs()
 *     Returns the minimum number of derivatives of a variable in the
 *     model.
 *
 *********************************************************************/


public class Model {
  
  /**
   * Limits the repeat passes in constrainAndNarrowIntervals.
   */
  private static final int MAX_ITERARIONS = 20;
  
  // --------------- Members ------------------------
  
  private String mName; // Name of the model
  private String mShortName;

  private FuzzyQSpaceRepository mFQSR;

  private StateRepository mSR;
  private StateRepository mEnvisionmentSR = null;

  private int mNumthreadsRunning;

  private HashMap mSysVariables;    // System variables
  private int     mNumSysVars = 0;
  private int     mNumVariables = 0;
  private int     mNumSysVarsAdded;

  private HashMap mExoVariables;  // Exogenous variables
  private HashMap mAuxVariables;
  // Stores all the tuples of auxiliary variables of a current simulation stat
  private HashMap mAuxTuples;
  private SimState mAllStates;
  private int     mNumAuxVars = 0;
  private int     mNumAuxVarsAdded = 0;
  /**
   * Starts at Integer.MAX_VALUE so that the first variable added sets it.
   */
  private int     mMinDerivs = Integer.MAX_VALUE;

  private HashMap mAllVariables;

  private HashMap mAngleVariables;
  
  private ArrayList[] mVariablePossibilites;
  private int     mNumExoVars = 0;
  private int     mNumExoVarsAdded = 0;

  private String[] mVarsToPrint;
  private int     mNumVarsToPrint = 0;
  private int     mNumVTPAdded = 0;

  private int     mNumDiffPlanes;
  private int[]   mNumConstraintsInDiffPlane;
  private ArrayList mConstraints;
  private ArrayList mDiffPlanes; // The DiffPlanes of the Model

  private HashMap mQSpacesForVar;

  // --------------- Accessor Methods ---------------
  public int numVars(){
    return mNumVariables;
  }
  
  public String getModelName() {
    return mName;
  }
  
  public int numSysVars(){
    return mNumSysVars;
  }

  public int numExoVars(){
    return mNumExoVars;
  }
  
  public HashMap getExoVars(){
    return mExoVariables;
  }
  
  public HashMap getAngleVars(){
	  return mAngleVariables;
  }
  
  public ArrayList getConstraints(){
    return mConstraints;
  }
  
  /** Checks if a particular name is that of an auxiliary variable or not */
  public boolean auxVariable(String xiName){
    if(mAuxVariables!=null && mAuxVariables.get(xiName)!=null) return true;
    else return false;
  }
  
  public HashMap getAuxVars(){
    return mAuxVariables;
  }

  public HashMap getVariables(){
    return mAllVariables;
  }
  
  /** Gets the quality space over a variable and derivative */
  public FuzzyQSpace getQSpace(String xiVarName, int xiDerivative){
    String lQSName = getAssociatedQSpaces(xiVarName, xiDerivative);
    if(lQSName==null) return null;
    return mFQSR.getQSpace(lQSName);
  }
  
  /** Gets the tuple over a variable's derivity 
   *   and with the particular label */
  public FuzzyTuple getTuple(String xiVarName, int xiDerivative, String xiTupleName){
    if(xiTupleName!=null && !xiTupleName.equals("UnD")){
      FuzzyQSpace lFQS = getQSpace(xiVarName,xiDerivative);
      if(lFQS==null) return null;
      return lFQS.getTuple(xiTupleName);
    }
    else return new FuzzyTuple("UnD");
  }
  
  /** Returns the variable with the given label */
  public Variable getVariable(String xiVariable){
    Variable lVar = (Variable)mAllVariables.get(xiVariable);
    return lVar;
  }

  /** Returns the number of constraints in the model */
  public int numberOfConstraints(){
    int lNum = 0;
    for (int i = 0; i < mNumDiffPlanes; i++){
      lNum += ((DiffPlane)mDiffPlanes.get(i)).numConstraints();
    }
    return lNum;
  }
  
  /** Returns the number of variables in a particular constraint */
  public int numVarsInConstraint(int xiDiffPlane, int xiConstraint){
    // Returns -1 only for a null plane entry. An index outside the list throws.
    DiffPlane lDiffPlane = (DiffPlane)mDiffPlanes.get(xiDiffPlane);
    if(lDiffPlane==null) return -1;
    return lDiffPlane.numVarsInConstraint(xiConstraint);
  }

  /** Returns the constraint at the given index */
  public NewConstraint getConstraint(int xiIndex){
    return (NewConstraint)mConstraints.get(xiIndex);
  }
  
  /** Resolves and sets the dependencies of the constraints */
  public void resolveConstraints(){
    // Rebuilds mConstraints in plane order before any indices are used. The dependency indices
    // below refer to this order.
    addConstraintsToArrayList();
    for(int i=0; i<mConstraints.size(); i++){
      NewConstraint lMainConstraint = (NewConstraint)mConstraints.get(i);
      String lResultLabel = lMainConstraint.resultVar();
      int lResultDer = lMainConstraint.resultDer();
      // Constraint j gets constraint i as a dependency when j reads the variable and derivative
      // that i produces. Every ordered pair is checked, so the cost is n*n.
      for(int j=0; j<mConstraints.size(); j++){
        if(i==j) continue;
        NewConstraint lC = (NewConstraint)mConstraints.get(j);
        if(lC.dependsOn(lResultLabel, lResultDer)){
          lC.addDependency(lMainConstraint);
        }
      }
    }
    try {Thread.sleep(250);} catch (Exception e) {}
    for(int i=0; i<mConstraints.size(); i++){
      NewConstraint lMainConstraint = (NewConstraint)mConstraints.get(i);
      ArrayList lTemp = new ArrayList();
      // The search is seeded with the constraint's own index. A cycle is only reported on stdout
      // and does not stop the model.
      lTemp.add( new Integer(i) );
      if(lMainConstraint.detectCircularDep(lTemp)){
        System.out.println("CIRCULAR DEPENDENCY DETECTED IN CONSTRAINT: "+i);
      }
    }
    for(int i=0; i<mConstraints.size(); i++){
      NewConstraint lMainConstraint = (NewConstraint)mConstraints.get(i);
      lMainConstraint.printDependencies();
    }
  }
  
  /** Adds constraints to an ArrayList for each of the constraints
   *   in each of the differnetial planes */
  public void addConstraintsToArrayList(){
    // Allocate with upper limit, the exact amount will be added to it.
    mConstraints = new ArrayList(numberOfConstraints());
    for (int lDP = 0 ; lDP < mNumDiffPlanes ; lDP++){
      DiffPlane lDiffPlane = (DiffPlane)mDiffPlanes.get(lDP);
      for (int lC = 0; lC < lDiffPlane.numConstraints(); lC++){
        mConstraints.add(lDiffPlane.getConstraint(lC));
      }
    }
  }
  
  /** Set the number of system variable in the model and allocate
   *    memeory for them */
  public void setNumSysVars(int xiNum){
    mNumSysVars = xiNum;
    mNumSysVarsAdded = 0;
    mSysVariables = new HashMap(xiNum);
    mNumVariables = mNumSysVars + mNumExoVars + mNumAuxVars;
  }

  /** Set the number of exogenous variables */
  public void setNumExoVars(int xiNum){
    mNumExoVars = xiNum;
    mNumExoVarsAdded = 0;
    mExoVariables = new HashMap(xiNum);
    mNumVariables = mNumSysVars + mNumExoVars + mNumAuxVars;
  }

  /** Set the number of auxiliary variables */
  public void setNumAuxVars(int xiNum){
    mNumAuxVars = xiNum;
    mNumAuxVarsAdded = 0;
    mAuxVariables = new HashMap(xiNum);
    mAuxTuples = new HashMap(xiNum);
    mNumVariables = mNumSysVars + mNumExoVars + mNumAuxVars;
  }
  
  /** Returns all variables in the model */
  public Variable[] Variables(){
    Variable[] lVars;
    Iterator lIter;
    Variable lTempVar;
    int lNumVars = mNumExoVars + mNumSysVars + mNumAuxVars;
    lVars = new Variable[lNumVars];
    // setNumSysVars and setNumExoVars must have run first, because these maps are only created
    // there.
    lIter = mSysVariables.values().iterator();
    for (int i = 0 ; i < mNumSysVars ; i++){
      if (!lIter.hasNext())
        System.out.println("Not enough system variables added to model");
      lTempVar = (Variable)lIter.next();
      lVars[i] = lTempVar.copy();
    }
    lIter = mExoVariables.values().iterator();
    for (int i = mNumSysVars ; i < mNumSysVars+mNumExoVars ; i++){
      if (!lIter.hasNext())
        System.out.println("Not enough exogenous variables added to model");
      lTempVar = (Variable)lIter.next();
      lVars[i] = lTempVar.copy();
    }
    if(mAuxVariables!=null) {
      lIter = mAuxVariables.values().iterator();
      for(int i = mNumSysVars+mNumExoVars; i<mNumSysVars+mNumExoVars+mNumAuxVars; i++) {
        if (!lIter.hasNext())
          System.out.println("Not enough exogenous variables added to model");
        lTempVar = (Variable) lIter.next();
        lVars[i] = lTempVar.copy();
      }
    }
    return lVars;
  }

  /** Adds a variable to the model */
  public boolean addSysVariable(Variable xiVar){
    // Returns true when the variable is refused, either because none were declared or all slots
    // are full. It returns false on success. A repeated label overwrites the map entry but still
    // uses up a slot.
    if (mNumSysVarsAdded == mNumSysVars || mNumSysVars == 0 ){
      if (mNumSysVars == 0 )
        System.out.println("Error: No system varibales have been initialised in model");
      else
        System.out.println("Error: Already have all the system variables set");
      return true;
    }
    mSysVariables.put(xiVar.label(), xiVar);
    mAllVariables.put(xiVar.label(), xiVar);
    // Only system and exogenous variables lower mMinDerivs; auxiliary variables never do.
    if(xiVar.numDerivatives()<mMinDerivs) mMinDerivs = xiVar.numDerivatives();
    mNumSysVarsAdded++;
    return false;
  }

  /** Adds an exgeneous variable to the model */
  public boolean addExoVariable(Variable xiVar){
    if (mNumExoVarsAdded == mNumExoVars || mNumExoVars == 0 ){
      if (mNumExoVars == 0)
        System.out.println("Error: No exogenous varibales have been initialised in model");
      else
        System.out.println("Error: Already have all the exogenous variables set");
      return true;
    }
    mExoVariables.put(xiVar.label(), xiVar);
    mAllVariables.put(xiVar.label(), xiVar);
    if(xiVar.numDerivatives()<mMinDerivs) mMinDerivs = xiVar.numDerivatives();
    mNumExoVarsAdded++;
    return false;
  }
  
  /** Adds an auxiliary variable to the model */
  public boolean addAuxVariable(Variable xiVar){
    if(mNumAuxVarsAdded==mNumAuxVars || mNumAuxVars==0){
      if(mNumAuxVars==0)
        System.out.println("Error: No auxiliary varibales have been initialised in model");
      else  
        System.out.println("Error: Already have all the auxiliary variables set");
      return true;
    }
    mAuxVariables.put(xiVar.label(), xiVar);
    mAllVariables.put(xiVar.label(), xiVar);
    // Set the mAuxTuple FuzzyTuple to have a range over which it lies
    mAuxTuples.put(xiVar.label(),new FuzzyTuple("AuxMax"));
    mNumAuxVarsAdded++;
    return false;
  }
  
  /** Adds an auxiliary tuple to the state */
  public void addAuxTuple(FuzzyTuple xiFT){
    mAuxTuples.put(xiFT.label(),xiFT);
  }

  /** Helper method for setting auxiliary tuple's intervals */
  public int setAuxTuple(String xiName, FuzzyTuple xiFT, boolean xiMinimise){
    // The shared SimState is built from mAuxTuples on the first call and reused on later calls.
    if(mAllStates==null) mAllStates = new SimState(null, mAuxTuples);
    return setAuxTuple(mAllStates,xiName,xiFT,xiMinimise);
  }
  
  /** Sets the auxiliary tuple in the state, according to old tuple and 
   *   and new tuple.  Will set the range to be the Min-Max in the case of 
   *   default values, or the intersect of the ranges in the case of already
   *   existing values.  The method invalidates ranges that extend beyond the
   *   maximum or minimum values (automatically set) for a particular derivative.
   *   Returns 2 if the supplied tuple is rejected, otherwise 0. */
  public int setAuxTuple(SimState xiState, String xiName, FuzzyTuple xiFT, boolean xiMinimise){
    // Ignore any null tuples
    if(xiFT==null) {
      return 2;
    }
    // Quick sanity check
    if(xiFT.a()>xiFT.b()) {
      if(Globals.debug)
        System.out.println("Bad Tuple supplied: "+xiFT);
      return 2;
    }
    if(xiFT.alpha()<0 || xiFT.beta()<0){
      if(Globals.debug)
        System.out.println("Bad Tuple supplied: "+xiFT);
      return 2;
    }
    // Check to see if the new value is consistent with the old value
    FuzzyTuple lOldFT = xiState.getTuple(xiName );
    if (xiMinimise && lOldFT!= null){
      float a = lOldFT.a()-lOldFT.alpha();
      float b = lOldFT.b()+lOldFT.beta();
      float c = xiFT.a()-xiFT.alpha();
      float d = xiFT.b()+xiFT.beta();
      // Each side is widened by its spread, so [a,b] and [c,d] are the full supports. The test
      // passes whenever the two supports overlap at all. For example, old 2..3 with spreads 1
      // gives [1,4], which does not meet a new support of [5,6].
      if (!( (a>=c && a<=d) || (b>=c && b<=d) || (c>=a && c<=b) || (d>=a && d<=b) || (a==c && b==d))){
        //inconsistent value
        /* Errors of total magnitude less than 0.11, or with a maximum fractional change of 1% will be
         *   accepted as representing the same constant value */
        boolean lOk = false;
        if (lOldFT.a()==lOldFT.b() && xiFT.a()==xiFT.b()) {
          if ( Math.abs(c-a) < .11 )
            lOk = true;
          else if ((a!=0)&&(Math.abs((c-a)/a)<.01))
            lOk = true;
          else if ((c!=0)&&(Math.abs((a-c)/c)<.01))
            lOk = true;
        }
        if (!lOk) {
          // The name is split on ':' and its first part is looked up as a variable; if that fails,
          // the second part is used instead. An inconsistent value is rejected only when that
          // variable is not fixed.
          String [] lVarDetails = xiName.split(":");
          if(getVariable(lVarDetails[0])==null) lVarDetails[0] =lVarDetails[1];
          if(!getVariable(lVarDetails[0]).isFixed()){
            if(Globals.debug)
            System.out.println("Calculated result is inconsistent for "+
                               lVarDetails[0]+"\n"+
                               "Old value: "+lOldFT.toString()+"\n"+
                               "Calculated value: "+xiFT.toString()+"\n");
            return 2;
          }
        }
      }
    }
    // Get the tuple's current values
    if(lOldFT==null) lOldFT = new FuzzyTuple("AuxMax");
    FuzzyTuple lNewFT = new FuzzyTuple("AuxMax");
    lNewFT.setLabel(xiFT.label());
    float lOldA = lOldFT.a();
    float lOldB = lOldFT.b();
    float lOldAlpha = lOldFT.alpha();
    float lOldBeta = lOldFT.beta();
    // Check whether the current values are at the maximum range
    boolean lAtMaxLeft = lOldFT.maxRangeLeft();
    boolean lAtMaxRight = lOldFT.maxRangeRight();
    // Setting max range into aux tuple
    if(!lAtMaxLeft) lNewFT.invalidateRangeLeft();
    else lNewFT.setAuxRangeLeft();
    if(!lAtMaxRight) lNewFT.invalidateRangeRight();
    else lNewFT.setAuxRangeRight();
    // Get the new tuple's values
    float lNewA = xiFT.a();
    float lNewB = xiFT.b();
    float lNewAlpha = xiFT.alpha();
    float lNewBeta = xiFT.beta();
    // Calculate whether we should be setting the new values
    boolean lUseNewLeft = false;
    boolean lUseNewRight = false;
    boolean lNewLeftMinimises = false;
    boolean lNewRightMinimises = false;
    if(lNewA-lNewAlpha>lOldA-lOldAlpha) lNewLeftMinimises = true;
    if(lNewB+lNewBeta<lOldB+lOldBeta) lNewRightMinimises = true;
    // Set from old+mode=new
    if(lAtMaxLeft || !(xiMinimise ^ lNewLeftMinimises)) lUseNewLeft = true;
    if(lAtMaxRight || !(xiMinimise ^ lNewRightMinimises)) lUseNewRight = true;
    // Do the actual swap
    boolean lSetAll = false;
    if(lUseNewLeft){
      // An old right end of -1E19F always accepts the new left end as given.
      if(lNewA<lOldB || lOldB==-1E19F){
        lNewFT.setA(lNewA);
        lNewFT.setAlpha(lNewAlpha);
      }
      else{
        // If the new ranges don't overlap then we take the value that
        //   lies between them.
        float lTemp = (lNewA-lNewAlpha+(lOldB+lOldBeta))/2;
        lNewFT.setA(lTemp);
        lNewFT.setB(lTemp);
        lNewFT.setAlpha(lTemp-(lNewA-lNewAlpha));
        lNewFT.setBeta((lOldB+lOldBeta)-lTemp);
        lSetAll=true;
      }
    }
    else{
      lNewFT.setA(lOldA);
      lNewFT.setAlpha(lOldAlpha);
    }
    // When the left branch has already collapsed the tuple to a point, the right side is left
    // alone.
    if(lUseNewRight && !lSetAll){
      // An old left end of 1E19F always accepts the new right end as given.
      if(lNewB>lOldA || lOldA==1E19F){
        lNewFT.setB(lNewB);
        lNewFT.setBeta(lNewBeta);
      }
      else{
        // If the new ranges don't overlap then we take the value that
        //   lies between them.
        float lTemp = (lNewB+lNewBeta+(lOldA-lOldAlpha))/2;
        lNewFT.setA(lTemp);
        lNewFT.setB(lTemp);
        lNewFT.setAlpha(lTemp-(lOldA-lOldAlpha));
        lNewFT.setBeta((lNewB+lNewBeta)-lTemp);
        lSetAll=true;
      }
    }
    else if(!lSetAll){
      lNewFT.setB(lOldB);
      lNewFT.setBeta(lOldBeta);
    }
    // Update the range values
    if(lNewFT.a()!=lOldA || lNewFT.alpha()!=lOldAlpha){
      if(Globals.debug){
        System.out.println("Name: "+xiName+"\n"+
                     "FT: "+xiFT+"Changed left");
      System.out.println("Old: "+lOldA+" "+lOldAlpha+
                         "\tNew: "+lNewA+" "+lNewAlpha+"\n");
      }
      lNewFT.updateLeft();
      xiState.setAuxTuplesChanged(true);
    }
    if(lNewFT.b()!=lOldB || lNewFT.beta()!=lOldBeta){
      if(Globals.debug){
        System.out.println("Name: "+xiName+"\n"+
                     "FT: "+xiFT+"Changed right");
      System.out.println("Old: "+lOldB+" "+lOldBeta+
                         "\tNew: "+lNewB+" "+lNewBeta+"\n");
      }
      lNewFT.updateRight();
      xiState.setAuxTuplesChanged(true);
    }
    if(lNewFT.alpha()<0 || lNewFT.beta()<0){
      System.out.print("");
    }
    if(lNewFT.a()>lNewFT.b()){
      System.out.print("");
    }
    // NewFT should now contain the current ranges, and the correct beta and alpha values
    xiState.getTuples().put(xiName,lNewFT);
    return 0;
  }
  
  /** Returns the Tuple of an auxiliary variable */
  public FuzzyTuple getAuxTuple(String xiName){
    if(mAuxTuples==null) return null;
    return (FuzzyTuple)mAuxTuples.get(xiName);
  }
  
  /** Returns the a hashmap of the aux tuples in the model */
  public HashMap getAuxTuples(){
    return mAuxTuples;
  }
  
  /** Returns a copy of the aux tuples in the model */
  public HashMap copyOfAuxTuples(){
    HashMap lRet = new HashMap();
    Iterator lIter = mAuxTuples.values().iterator();
    while(lIter.hasNext()){
      FuzzyTuple lFT = (FuzzyTuple)lIter.next();
      lRet.put(lFT.label(),lFT);
    }
    return lRet;
  }

  /** Order the constraints to optimise running */
  public void orderConstraints(Tuples xiTuples, boolean xiMT){
    if(Globals.debug)
      System.out.println("Optimising Constraints Order:\n"+
                       "Before:");
    int lNumConstraints = numberOfConstraints();
    int[] lNumTuples = new int[lNumConstraints];
    ArrayList[] lTuples = new ArrayList[lNumConstraints];
    NewConstraint[] lConstraints = new NewConstraint[lNumConstraints];
    // Initialise the order array
    for(int i=0; i<lNumConstraints; i++){
      lTuples[i] = xiTuples.getTuples(i);
      lNumTuples[i] = lTuples[i].size();
      lConstraints[i] = (NewConstraint)mConstraints.get(i);
      if(Globals.debug)
        System.out.println("NumTuples["+i+"]: "+lNumTuples[i]);
    }
    // Sort it
    int lTempInt;
    // A bubble sort into ascending tuple count. The strict < keeps equal counts in their existing
    // order.
    for(int i=0; i<lNumConstraints-1; i++)
      for(int j=0; j<lNumConstraints-1-i; j++)
        if(lNumTuples[j+1]<lNumTuples[j]){
          lTempInt = lNumTuples[j+1];
          lNumTuples[j+1] = lNumTuples[j];
          lNumTuples[j] = lTempInt;
          // The tuple lists move with their constraints, so slot i of xiTuples stays matched to
          // mConstraints[i].
          ArrayList lTempTuples = lTuples[j+1];
          lTuples[j+1] = lTuples[j];
          lTuples[j] = lTempTuples;
          NewConstraint lTempConstraint = lConstraints[j+1];
          lConstraints[j+1]=lConstraints[j];
          lConstraints[j] = lTempConstraint;
        }
    if(Globals.debug)
      System.out.println("\nAfter:");
    // Save the result
    mConstraints = new ArrayList(lConstraints.length);
    for(int i=0; i<lNumConstraints; i++){
      xiTuples.setTuples(i,lTuples[i]);
      mConstraints.add(lConstraints[i]);
      if(Globals.debug)
        System.out.println("NumTuples["+i+"]: "+lNumTuples[i]);
    }
    if(Globals.debug)
      System.out.println("Done\n");
  }

  /** Set the number of differential planes in the model and alloc
   *    memory for them */
  public void setNumDiffPlanes(int xiNum){
    mNumDiffPlanes = xiNum;
    mDiffPlanes = new ArrayList(mNumDiffPlanes);
  }

  /** Add a differential plane to the model */
  public void addDifferntialPlane(DiffPlane xiDiffPlane){
    mDiffPlanes.add(xiDiffPlane);
  }


  /** Set the number of variables to printout at the end of each simulation */
  public void setNumVarsToPrint(int xiNum){
    mNumVarsToPrint = xiNum;
    mVarsToPrint = new String[mNumVarsToPrint];
  }

  /** Add a variable to the list of variables to be printed at the end
   *    of the simulation */
  public boolean addVarToPrint(String xiVar){
    if (mNumVTPAdded == mNumVarsToPrint || mNumVarsToPrint == 0 ){
      System.out.println("Error: Already added all the variables to Print");
      return true;
    }
    mVarsToPrint[mNumVTPAdded] = new String(xiVar);
    mNumVTPAdded++;
    return false;
  }

  /**
   * Reads every slot, so all declared slots must be filled through addVarToPrint before this is
   * called.
   */
  public boolean isVarToBePrinted(String xiVar){
    for(int i=0;i<mVarsToPrint.length;i++){
      if(mVarsToPrint[i].equals(xiVar)) return true;
    }
    return false;
  }

  public void setFQSR(FuzzyQSpaceRepository xiFQSR){
    mFQSR = xiFQSR;
  }

  public FuzzyQSpaceRepository getFQSR(){
    return mFQSR;
  }

  /** Get the list of variables to Print out */
  public String[] getVarsToPrint(){
    return mVarsToPrint;
  }
  
  /** Get the minimum number of derivatives of a variable in the model,
   *    never less than 2 */
  public int minNumDerivs(){
    if(mMinDerivs>=2) return mMinDerivs;
    else return 2;
  }

  public int numVarsToPrint(){
    return mNumVarsToPrint;
  }
  
  /** Set the minimum and maximum ranges of all the aux values */
  public void setAuxRanges(){
    if(mAuxTuples==null) return;
    Iterator lIter = mAuxTuples.values().iterator();
    while(lIter.hasNext()){
      FuzzyTuple lFT = (FuzzyTuple)lIter.next();
      lFT.setAuxRange();
    }
  }
  
  /** Reset a tuple's changes */
  public void resetAuxChanges(){
    if(mAuxTuples==null) return;
    Iterator lIter = mAuxTuples.values().iterator();
    while(lIter.hasNext()){
      FuzzyTuple lFT = (FuzzyTuple)lIter.next();
      lFT.resetChanges();
    }
  }
  
  /** Has one of the auxiliary variables changed */
  public boolean auxChanged(){
    if(mAuxTuples==null) return false;
    Iterator lIter = mAuxTuples.values().iterator();
    while(lIter.hasNext()){
      FuzzyTuple lFT = (FuzzyTuple)lIter.next();
      // Don't count constant tuples
      if(!lFT.label().startsWith("_C") && (lFT.leftChanged() || lFT.rightChanged())) return true;
    }
    return false;
  }
  
  /** Associates a qspace with a particular variable and derivative */
  public boolean associateQSpace(String xiVarName, int xiDerIdx, String xiQSName){
    // Here we will check the variable and it's length
    String[] lQSpaces = (String[])mQSpacesForVar.get(xiVarName);
    if(lQSpaces==null){
      Variable lVar = null;
      if(mSysVariables!=null) lVar = (Variable)mSysVariables.get(xiVarName);
      if(lVar==null){
        if(mExoVariables!=null){
          lVar = (Variable)mExoVariables.get(xiVarName);
          if(lVar==null) {
            if(mAuxVariables!=null){
              lVar = (Variable)mAuxVariables.get(xiVarName);
              if(lVar==null) {
                if(mAngleVariables!=null){
                  lVar = (Variable)mAngleVariables.get(xiVarName);
                  if(lVar==null) return true;
                }
                else return true;
              }
            }
            else return true;
          }
        }
        else return true;
      }
      lQSpaces = new String[lVar.numDerivatives()];
    }
    lQSpaces[xiDerIdx] = xiQSName;
    mQSpacesForVar.put(xiVarName,lQSpaces);
    return false;
  }
  
  /** Gets the qspace associated with a variable and derivative */
  public String getAssociatedQSpaces(String xiVarName, int xiDerIdx){
    String[] lQSpaces = (String[])mQSpacesForVar.get(xiVarName);
    if(lQSpaces==null) return null;
    return lQSpaces[xiDerIdx];
  }


  // --------------- Action Methods ----------------
  
  public boolean isConsistent(State xiState){
    // 2 signals an inconsistent state
    if(constrainDiffPlanes(xiState)==2) return false;
    else return true;
  }
  
  private int constrainDiffPlanes(State xiState){
    // Resets every aux tuple to its full range before constraining starts.
    setAuxRanges();
    int lIters = 0;
    boolean lAuxChanged = true;
    // Runs at most 100 rounds. Change flags are cleared before each round, so a round with no aux
    // change ends the loop.
    while(lAuxChanged && lIters++<100){
      resetAuxChanges();
      for (int i = 0; i < mDiffPlanes.size(); i++){
        DiffPlane lDP = (DiffPlane)mDiffPlanes.get(i);
        if(lDP.constrain(xiState)==2) return 2;
      }
      lAuxChanged=auxChanged();
    }
    return 0;
  }
  
  /** Constrain, update and narrow all intervals of state */
  public int constrainAndNarrowIntervals(SimState xiState, float xiTime, boolean xiInitial,
                                         VariableHistory xiVarHistory, int xiSimMode){
    int lResult;
    int iters = 0;
    // Keep executing until all the aux are contant
    do{
      xiState.setAuxTuplesChanged(false);
      for(int i=0;i<mDiffPlanes.size();i++){
        DiffPlane lDP = (DiffPlane)mDiffPlanes.get(i);
        lResult = lDP.constrainAndNarrowIntervals(xiState,xiTime,xiInitial);
        // A 2 from any plane aborts at once. Planes later in the list are not constrained on that
        // pass.
        if(lResult==2) return 2;
      }
      if(xiVarHistory!=null) xiVarHistory.setValues(xiState,xiTime,xiSimMode);
    }while(xiState.auxTuplesHaveChanged() && iters++<MAX_ITERARIONS);
    // The post-increment leaves iters one past the limit when the loop was cut off
    if(iters>MAX_ITERARIONS)
      System.out.println("Warning: Maximum iterations reached for narrowing intervals");
    return 0;
  }

  // --------------- Constructors ------------------

  /** Default constructor - Don't bother */

  public Model(){
    System.out.println("Warning: Default constructor of Model called - not recommended");
  }

  /** Initialising Constructor */
  public Model(String xiName, String xiShortName, FuzzyQSpaceRepository xiFQSR){
    mFQSR = xiFQSR;
    mName = new String(xiName);
    mShortName = new String(xiShortName);
    mAllVariables = new HashMap();
    mQSpacesForVar = new HashMap(10);
    Globals.gModel = this;
  }

  // --------------- Display Methods ---------------

  public String toString(){
    String lOut="";
    lOut += "Model Name: "+mName+Globals.NEWLINE
            +"Short Name: "+mShortName+Globals.NEWLINE+Globals.NEWLINE;
    lOut += mFQSR;
    lOut += "\n\nVariables in Model"+Globals.NEWLINE;
    lOut += "------------------"+Globals.NEWLINE;
    lOut += Globals.NEWLINE;
    lOut += "-- Number of System Variables: "+mNumSysVars+Globals.NEWLINE;
    for(Iterator lIter = mSysVariables.values().iterator(); lIter.hasNext(); ){
      lOut+=((Variable)lIter.next()).toString();
    }
    lOut += "-- Number of Exogenous Variables: "+mNumExoVars+Globals.NEWLINE;
    for(Iterator lIter = mExoVariables.values().iterator(); lIter.hasNext(); ){
      lOut+=((Variable)lIter.next()).toString();
    }
    if(mNumAuxVars>0){
      lOut += "-- Number of Auxiliary Variables: "+mNumAuxVars+Globals.NEWLINE;
      for(Iterator lIter = mAuxVariables.values().iterator(); lIter.hasNext();){
        lOut += ((Variable)lIter.next()).toString();
      }
    }
    int j = 0;
    for(Iterator lIter = mDiffPlanes.iterator(); lIter.hasNext(); ){
      lOut += "-- Plane "+(j++)+Globals.NEWLINE;
      lOut += (DiffPlane)lIter.next();
    }
    lOut += "Print out Variables:"+"\t";
    for(int i=0;i<mNumVarsToPrint;i++)
      lOut += mVarsToPrint[i]+"\t";
    lOut += Globals.NEWLINE;
    return lOut;
  }
}
