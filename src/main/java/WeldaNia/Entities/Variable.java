package WeldaNia.Entities;

import WeldaNia.Utilities.Globals;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
* Represents a Variable in a model.
*
* Class for manipulating and holding the state of variables in the model
*/

// This class (Variable) has notions of auxillary variables added.
// The range of an aux variable is unlimited ( unlike a non aux variable
// FlowRate which is restricted to Zero =< x =< Max.  So many of the
// methods here need to take into account if they are an aux var or not.

public class Variable {

  public static final float UNSET_VALUE=999999.9f;
  private Object mSema4;
  private String mLabel;              // name of the variable
  private int mNumDerivatives;        // number of derivatives
  private String mMinValue;           // ie the lowest value
  private String mMaxValue;           // ie the max value
  private String[] mTupleName;        // 'current' value of each derivative
  private char mType;                 // exogenous ('\u0001'), fixed ('\u0002')
                                      // or auxillary ('\u0003')

  private boolean mPrintVar;          // true if the variable is to be printed out.
  private boolean mPrintCalculated;   // true if we have read in all
                                      // the variables to be printed from gModel, and
                                      // we know who is and who isn't to be printed
  private long mUID=-99999;

  /** get number of derivatives*/
  public int numDerivatives(){
    return mNumDerivatives;
  }

  /** returns true if this is a fixed variable */
  public boolean isFixed(){
  if( mType == '\u0002' ) return true;
    return false;
  }

  /** returns true if this variable is auxillary */
  public boolean isAuxiliary(){
  if( mType == '\u0003' ) return true;
    return false;
  }

  /** returns true if this variable is exogenous */
  public boolean isExogenous(){
  if( mType == '\u0001' ) return true;
    return false;
  }

  /** get a tuple, give the index of a derivative */
  public FuzzyTuple getTuple( int xiDeriv ){

    //check if an auxillary variables
    if( Globals.gModel.auxVariable( mLabel ) ) return Globals.gModel.getAuxTuple(mLabel);

    // if the tuple, at this deriv is 'UnD' (ie Undefined)
    // then return a default FuzzyTuple named "UnD"
    if( mTupleName[xiDeriv].equals("UnD") ) return new FuzzyTuple("UnD");

    // otherwise return the real tuple
    return Globals.gModel.getTuple( mLabel, xiDeriv, mTupleName[xiDeriv]);

  }

  /** get the tuple name of the specified derivative  */
  public String getTupleName( int xiIdx ){
  return mTupleName[xiIdx];
  }

  /** sets the name of the current tuple value for the specified derivative  */
  public void setTupleName( int xiIdx, String xiLabel ){
  mTupleName[xiIdx] = xiLabel;
  }

  /** sets whether or not this is a fixed variable */
  public void setFixed( boolean xiFixed ){
  if( xiFixed ) mType = '\u0002';
    else mType = '\u0001';
  }

  /** sets the values for all the derivatives of this variable to undefined */
  public void setUndefined(){
    for( int i = 0; i< mNumDerivatives ; i++ ) mTupleName[i]= "UnD";
  }

  /** returns the label  */
  public String label(){
   return mLabel;
  }

  /** check if all the derivatives of this object are steady (ie zero)*/
  public boolean isSteady(){
    FuzzyTuple lFT;
    for( int i = 1 ; i < mNumDerivatives  ; i++ ){
      lFT = Globals.gModel.getTuple(  mLabel , i , mTupleName[i] );
      if( ! lFT.isSteady() ) return false;
     }
    return true;

  }

  /** set the name of the value for derivative, xiDeriv, with value xiQuantityName */
  public void setValue( int xiDeriv, String xiQuantityName ){
    if( mNumDerivatives <= xiDeriv ){
       System.out.println("Havent initialised that derivative - not enough derivatives oringially specified" );
       return;
    }

    mTupleName[ xiDeriv ] = xiQuantityName;

  }

  /** set the value for derivative xiDeriv, as xiTuple */
  public void setValue( int xiDeriv, FuzzyTuple xiTuple ){
    if( mNumDerivatives <= xiDeriv ){
       System.out.println("Havent initialised that derivative - not enough derivatives oringially specified");
       return;
    }

    mTupleName[ xiDeriv ] = xiTuple.label();
  }

  /** sets the lowest value for derivative xiDeriv */
  public void setMinValue(int xiDeriv){
   if(xiDeriv == 0){
     FuzzyTuple lFT = Globals.gModel.getTuple( mLabel, xiDeriv, this.mMinValue );
     mTupleName[xiDeriv] = lFT.label();
   }
   else{
     FuzzyQSpace lFQS = Globals.gModel.getQSpace( mLabel, xiDeriv );
     FuzzyTuple[] lFT = lFQS.tuples();
     mTupleName[xiDeriv] = lFT[0].label();
   }
  }

  /** returns the lowest tuple of the derivative  */
  public FuzzyTuple getMinTuple( int xiDeriv  ){
   FuzzyTuple lFT;

   if( xiDeriv == 0 ){
     lFT = Globals.gModel.getTuple( mLabel, xiDeriv, this.mMinValue );
   }
    else{
     FuzzyQSpace lFQS = Globals.gModel.getQSpace( mLabel, xiDeriv );
     FuzzyTuple[] lFTs = lFQS.tuples();
     lFT = lFTs[0];
   }

  return lFT;
  }

  /** return a string in a format to be written to the initial state file */
  public String getInitialState(Frame xiParent){

    // if this is an auxillary variable return an empty string, as there
    // is no initial state,
    if( mType == '\u0003' ) return "";

    int rows = (int) Math.sqrt( mNumDerivatives );
    int cols = rows;
    if( rows * cols < mNumDerivatives ) cols++;

    JPanel lSubPanel;
    JLabel lLabel;
    final JDialog lDialog = new JDialog(xiParent);
    lDialog.setModal(true);
    lDialog.setTitle("variable: " + mLabel);
    Container lContainer = lDialog.getContentPane();
    lContainer.setLayout( new BorderLayout() );
    JPanel lDerivsPanel = new JPanel();
    lDerivsPanel.setLayout( new GridLayout( rows, cols, 5, 5 ) );
    String lDerivName;
    JComboBox[] lComboBox = new JComboBox[mNumDerivatives];
    JCheckBox lCheckBox = new JCheckBox("Fixed");
    String[] lLabels;
    ArrayList lComboData=new ArrayList();
    for( int i = 0 ; i < mNumDerivatives ; i++ ){
      lSubPanel = new JPanel();
      lSubPanel.setLayout(new GridLayout(3, 1, 2, 2));
      lDerivName = "deriv: " + i;
      lLabel = new JLabel(lDerivName);
      lSubPanel.add(lLabel);
      lLabels = Globals.gModel.getQSpace(mLabel, i).tupleLabels();
      lComboData = new ArrayList(lLabels.length+1);
      lComboData.add("UnD");
      for(int a=0;a<lLabels.length;a++){
        if(i==0 && rangeAllows(lLabels[a]) ) lComboData.add(lLabels[a]);
        else if(i>0) lComboData.add(lLabels[a]);
      }
      lComboBox[i]=new JComboBox(lComboData.toArray());
      lSubPanel.add(lComboBox[i]);
      if(i==0 && (Globals.gModel.getExoVars().get(mLabel) != null) ){
        lSubPanel.add(lCheckBox);
      }
      lDerivsPanel.add(lSubPanel);
    }


    JPanel lOkCancelPanel = new JPanel();

    JButton lOkButton = new JButton("Ok");
    lOkCancelPanel.add(lOkButton);
    lOkButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent evt){
          lDialog.setTitle("OK");
          lDialog.setVisible(false);
          lDialog.enableInputMethods(true);
    } });

    JButton lCancelButton = new JButton("Cancel");
    lOkCancelPanel.add( lCancelButton );
    lCancelButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent evt){
          lDialog.setTitle("CANCEL");
          lDialog.enableInputMethods(false);
          lDialog.setVisible(false);
    } });

    lContainer.add( lDerivsPanel, BorderLayout.NORTH );
    lContainer.add( lOkCancelPanel, BorderLayout.SOUTH );

    lDialog.setSize( 75 + cols * 85,  75 + rows * 85 );

    // if an exogenous variable with a single derivative has only one
    // alternative, preselect it and tick the fixed checkbox
    if(mType=='\u0001' && mNumDerivatives==1 &&
       lComboData.size()==2){
        lComboBox[0].setSelectedIndex(1);
        lCheckBox.setSelected(true);
    }

    lDialog.setVisible( true );

    if( ! lDialog.getTitle().equals("OK") ) return null;


    // collate the information
    String lDerivValue;
    String lOut = "variable: " + mLabel + Globals.NEWLINE;
    Variable lExoVar =  (Variable)Globals.gModel.getExoVars().get(mLabel);

    //if a 'fixed
    if( lExoVar != null ){
      lOut += "Fixed: ";
      if( lCheckBox.isSelected() ){
        lOut += "1" + Globals.NEWLINE;
        lExoVar.setFixed(true);
      }
      else{
        lOut += "0" + Globals.NEWLINE;
        lExoVar.setFixed(false);
      }
    }
    for(int i = 0 ; i < mNumDerivatives ; i++ ){
      lOut += "deriv: " + i +  "\tinitial-value: ";
      lLabels =  Globals.gModel.getQSpace( mLabel , i ).tupleLabels();

      lDerivValue = (String)lComboBox[i].getSelectedItem();
      lOut += lDerivValue  + Globals.NEWLINE;
    }
    lOut += Globals.NEWLINE;
    return lOut;


  }

  /** This differs from [public String getInitialState(Frame xiParent)] in that it does
   *  not show a combo box. Instead it shows text fields so that the user enters in
   *  values for a normal distribution
   */
  public String getInitialValue(Frame xiParent){

    int rows = (int) Math.sqrt( mNumDerivatives );
    int cols = rows;
    if( rows * cols < mNumDerivatives ) cols++;

    JPanel lSubPanel;

    final JDialog lDialog = new JDialog(xiParent);
    lDialog.setModal(true);
    lDialog.setTitle("variable: " + mLabel);
    Container lContainer = lDialog.getContentPane();
    lContainer.setLayout( new BorderLayout() );
    JPanel lDerivsPanel = new JPanel();
    lDerivsPanel.setLayout( new GridLayout( rows, cols, 5, 5 ) );
    String lDerivName;
    JCheckBox lCheckBox = new JCheckBox("Fixed");
    JTextField[] lFieldA = new JTextField[mNumDerivatives];
    JTextField[] lFieldB = new JTextField[mNumDerivatives];
    JTextField[] lFieldAlpha = new JTextField[mNumDerivatives];
    JTextField[] lFieldBeta = new JTextField[mNumDerivatives];
    int lW = 8;
    for( int i = 0 ; i < mNumDerivatives ; i++ ){
      lSubPanel = new JPanel();
      lSubPanel.setLayout(new GridLayout(6, 2, 2, 2));
      lDerivName = "deriv: " + i;
      lSubPanel.add( new JLabel(lDerivName,SwingConstants.RIGHT) );
      lSubPanel.add( new JLabel() );
      lFieldA[i] = new JTextField(lW);
      lFieldB[i] = new JTextField(lW);
      lFieldAlpha[i] = new JTextField(lW);
      lFieldBeta[i] = new JTextField(lW);

      lSubPanel.add( new JLabel("a", SwingConstants.RIGHT) );
      lSubPanel.add( lFieldA[i] );

      lSubPanel.add( new JLabel("b", SwingConstants.RIGHT) );
      lSubPanel.add( lFieldB[i] );

      lSubPanel.add( new JLabel("alpha", SwingConstants.RIGHT));
      lSubPanel.add( lFieldAlpha[i] );

      lSubPanel.add(new JLabel("beta", SwingConstants.RIGHT));
      lSubPanel.add(lFieldBeta[i]);

      if(i==0 && (Globals.gModel.getExoVars().get(mLabel) != null) ){
        lSubPanel.add(lCheckBox);
      }
      lDerivsPanel.add(lSubPanel);
    }


    JPanel lOkCancelPanel = new JPanel();

    JButton lOkButton = new JButton("Ok");
    lOkCancelPanel.add(lOkButton);
    lOkButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent evt){
          lDialog.setTitle("OK");
          lDialog.setVisible(false);
          lDialog.enableInputMethods(true);
    } });

    JButton lCancelButton = new JButton("Cancel");
    lOkCancelPanel.add( lCancelButton );
    lCancelButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent evt){
          lDialog.setTitle("CANCEL");
          lDialog.enableInputMethods(false);
          lDialog.setVisible(false);
    } });

    lContainer.add( lDerivsPanel, BorderLayout.NORTH );
    lContainer.add( lOkCancelPanel, BorderLayout.SOUTH );

    lDialog.setSize( 75 + cols * 250,  75 + rows * 150 );
    lDialog.getRootPane().setDefaultButton( lOkButton);
    if( mType=='\u0003') lDialog.setTitle("OK");
    else lDialog.setVisible( true );

    if( ! lDialog.getTitle().equals("OK") ) return null;


    // collate the information
    String lOut = "variable: " + mLabel + Globals.NEWLINE;
    Variable lExoVar = (Variable) Globals.gModel.getExoVars().get( mLabel );

    //if a 'fixed
    if( lExoVar != null ){
      lOut += "Fixed: ";
      if( lCheckBox.isSelected() ){
        lOut += "1" + Globals.NEWLINE;
        lExoVar.setFixed(true);
      }
      else{
        lOut += "0" + Globals.NEWLINE;
        lExoVar.setFixed(false);
      }
    }
    double a;
    double b;
    double alpha;
    double beta;
    for(int i = 0 ; i < mNumDerivatives ; i++ ){
      lOut += "deriv: " + i +  "\tinitial-value: ";

      // default values, kept for any field that can't be parsed
      a=-UNSET_VALUE;
      b=UNSET_VALUE;
      alpha=0;
      beta=0;

      try{
        a = Double.parseDouble(lFieldA[i].getText());
      b = Double.parseDouble(lFieldB[i].getText());
      alpha = Double.parseDouble(lFieldAlpha[i].getText());
      beta = Double.parseDouble(lFieldBeta[i].getText());
      }
      catch(Exception e){
        // catching here indicates failing to read in all values.
        // This is acceptable, the remaining values keep their defaults.

        if(mType!='\u0003'){
          System.out.println("Failed to parse all values, some may be given default values");
        }

      }
      lOut += a  +" " + b + " " + alpha + " " + beta;

      lOut += Globals.NEWLINE;
    }
    lOut += Globals.NEWLINE;
    return lOut;
  }


  /** performs a one step, physical integration of this variable,
   *  subsequent passes of this method yield higher level integrations.
   *  if xiEnvisionment, do not discard variables whose derivatives
   *  are not fully specified
   */
  public ArrayList propagate(boolean xiEnvisionment){

    // if this is an auxillary variable, all we do is return
    // an unchanged copy of the variable
    if( mType == '\u0003' ){
      ArrayList lRet = new ArrayList(1);
      lRet.add( copy() );
      return lRet;
    }

    HashMap lAdded = new HashMap();
    String lThisVarLabelsOnly = toStringTupleLabelsOnly();
    boolean lCrispZero = false;
    boolean lPositive = false;
    boolean lNegative = false;
    boolean lLastCrispZero = false;
    boolean lLastPositive = false;
    boolean lLastNegative = false;
    boolean lDontAddSelf = false;

    //if its a fixed variable
    if( mType=='\u0002' ){
      ArrayList lPossibleVariables = new ArrayList(1);
      lPossibleVariables.add(this);
      return lPossibleVariables; // a fixed variable doesn't change
    }

    // get the maximum number of successor states for this var
    int lNumSuccessorStates = getMaxNumSuccessorStatesForVariable();

    // note both lists are big enough for all successor states, ie all
    // possible paths in the graph.
    ArrayList lPossibleVariables = new ArrayList( lNumSuccessorStates );
    ArrayList lPrevPassVars = new ArrayList( lNumSuccessorStates );
    Variable l1;
    Variable l2;
    FuzzyTuple lFT;

    for(int lDeriv=this.mNumDerivatives-1;lDeriv>=0;lDeriv--){


      // reset
      lAdded = new HashMap();
      lCrispZero = false;
      lNegative = false;
      lPositive = false;

      FuzzyQSpaceRepository lFQSR = Globals.gModel.getFQSR();

      FuzzyQSpace lFQS = lFQSR.getQSpace( Globals.gModel.getAssociatedQSpaces(mLabel, lDeriv));
      lFT = lFQS.getTuple( mTupleName[lDeriv] );
      if( lFT != null ){
        if( lFT.isSteady() ){
          lCrispZero = true;
          lPositive = false;
          lNegative = false;
        }
        else{

          if(  lFT != null &&
               lFT.isPositive() &&
               lFT.alpha()==0 &&
               lFT.beta()==0   ) lPositive=true;

          if(  lFT != null &&
               lFT.isNegative() &&
               lFT.alpha()==0 &&
               lFT.beta()==0   ) lNegative=true;

        }
      }


      List lPropagatedTuples = eulerIntegrateDeriv( lDeriv );

      if( lPrevPassVars.size()==0 ){
         lPrevPassVars.add( this );
      }

      for( int i=0 ; i< lPrevPassVars.size() ; i++){

        if( lCrispZero && lLastCrispZero ){

          // Need to create a new varible here to hold the tuples for crisp
          // zero
          l1 = ((Variable)lPrevPassVars.get(i)).copy();
          l2 = ((Variable)lPrevPassVars.get(i)).copy();

          lFQS = Globals.gModel.getFQSR().getQSpace( Globals.gModel.getAssociatedQSpaces(mLabel, lDeriv));
          l1.mTupleName[lDeriv] = lFQS.next(mTupleName[lDeriv]);
          l2.mTupleName[lDeriv] = lFQS.prev(mTupleName[lDeriv]);
          lFQS = Globals.gModel.getFQSR().getQSpace( Globals.gModel.getAssociatedQSpaces(mLabel, lDeriv + 1));
          l1.mTupleName[lDeriv+1]=lFQS.next(mTupleName[lDeriv+1]);
          l2.mTupleName[lDeriv+1]=lFQS.prev(mTupleName[lDeriv+1]);


          boolean lAddLower=false,lAddUpper=false;
          if( lDeriv == mNumDerivatives -2 ){
            lAddUpper=true;
            lAddLower=true;
          }
          else{
            lFT = Globals.gModel.getTuple( mLabel, lDeriv+2, ((Variable)lPrevPassVars.get(i)).mTupleName[ lDeriv+2 ] );
            if( lFT.isPositive() ){
              lAddUpper = true;
            }
            if( lFT.isNegative() ){
              lAddLower = true;
            }
          }

          if( lAddUpper && l1.mTupleName[lDeriv]!=null && l1.mTupleName[lDeriv+1]!=null){
            lPossibleVariables.add( l1 );
          }
          if( lAddLower && l2.mTupleName[lDeriv]!=null && l2.mTupleName[lDeriv+1]!=null){
            lPossibleVariables.add( l2 );
          }

        }
        else if(lCrispZero && (lLastNegative||lLastPositive) ){

          // we fell out of a crisp zero, so dont add the zero back to the set
          lDontAddSelf=true;

          // if rising after a cz, then make a new tuple here for the 1 quantity
          // space up
          if( lLastPositive ){
            l1 = ((Variable)lPrevPassVars.get(i) ).copy();

            lFQS = Globals.gModel.getFQSR().getQSpace( Globals.gModel.getAssociatedQSpaces(mLabel, lDeriv));
            l1.mTupleName[lDeriv] = lFQS.next(mTupleName[lDeriv]);
            if( l1.mTupleName[lDeriv]==null) l1.mTupleName[lDeriv]="UnD";

            lFQS = Globals.gModel.getFQSR().getQSpace( Globals.gModel.getAssociatedQSpaces(mLabel, lDeriv+1));
            lFT = lFQS.getZero();
            l1.mTupleName[lDeriv+1] = lFQS.next( lFT.label() );
            if( l1.mTupleName[lDeriv+1]==null) l1.mTupleName[lDeriv+1]="UnD";

            lPossibleVariables.add( l1 );

          }


          // if dropping after a cz, then make a new tuple here for the 1
          // quantity space down
          if( lLastNegative ){
            l1 = ((Variable)lPrevPassVars.get(i) ).copy();

            lFQS = Globals.gModel.getFQSR().getQSpace( Globals.gModel.getAssociatedQSpaces(mLabel, lDeriv));
            l1.mTupleName[lDeriv] = lFQS.prev(mTupleName[lDeriv]);
            if( l1.mTupleName[lDeriv]==null) l1.mTupleName[lDeriv]="UnD";

            lFQS = Globals.gModel.getFQSR().getQSpace( Globals.gModel.getAssociatedQSpaces(mLabel, lDeriv+1));
            lFT = lFQS.getZero();
            l1.mTupleName[lDeriv+1] = lFQS.prev( lFT.label() );
            if( l1.mTupleName[lDeriv+1]==null) l1.mTupleName[lDeriv+1]="UnD";

            lPossibleVariables.add( l1 );


          }

        } // </if deriv was crisp zero, and last deriv was on an alpha beta>

        else{     // deriv is anything other than a crisp zero
          for(int j = 0;j<lPropagatedTuples.size();j++){
            Variable lFV = ((Variable)lPrevPassVars.get(i) ).copy();
            lFT = (FuzzyTuple)lPropagatedTuples.get(j);
            lFV.mTupleName[lDeriv] = lFT.label();
            lPossibleVariables.add( lFV );
          }
        }
      } // end for i

      
      lPrevPassVars.clear();

      Variable  lTempVar;
      String lVarUID;
      Iterator lEnum = lPossibleVariables.iterator();
      while(lEnum.hasNext()){
        lTempVar = (Variable)lEnum.next();
        lVarUID = lTempVar.toStringTupleLabelsOnly();
        if( lAdded.get( lVarUID ) == null && // not already added
            ( lDeriv != 0 || lTempVar.rangeAllows() ) && // dont allow illegal mins
            ( lDeriv != mNumDerivatives -1 || xiEnvisionment || lTempVar.fullySpecified() ) ) // dont allow undefs to propagate
            {
          lPrevPassVars.add( lTempVar );
          lAdded.put( lVarUID , new Object()); // second param is dummy
        }
      }

      lLastCrispZero = lCrispZero;
      lLastPositive = lPositive;
      lLastNegative = lNegative;
      lPossibleVariables.clear();
    } // end for deriv

    boolean lAddVar = true;
    if( lDontAddSelf ) lAddVar=false;
    else{
        // dont add variables with undefined derivatives to the list.
        for( int a = 0 ; a<mTupleName.length ; a++){
          if( mTupleName[a].equals("UnD") ){
            lAddVar = false;
          }
        }
    }
    if( lAddVar && lAdded.get( lThisVarLabelsOnly ) == null ){
      lPrevPassVars.add( this );
    }



    if( Globals.debug ){
       System.out.println("--");
       System.out.println(this.toStringTupleLabelsOnly() + "*");
       Variable lVar;
       Iterator lEnum2 = lPrevPassVars.iterator();
       while(lEnum2.hasNext()){
         lVar = (Variable)lEnum2.next();
         System.out.println(lVar.toStringTupleLabelsOnly());
       }
    }


    return lPrevPassVars;


  } // </propagate>




  /** for a variable, the number of successor states is determined by
   *  multiplying out the number of ways each derivative can change
   */
 private int getMaxNumSuccessorStatesForVariable(){
   FuzzyTuple lTuple,
              lPrevTuple;

   int lNumChangesInDeriv[] = new int[mNumDerivatives];
   int lNumSuccessorStates;

   // if the highest deriv is defined there are 3 possible states
   // for it alone, otherwise any tuple of its qspace.
   if( mTupleName[mNumDerivatives-1].equals("UnD")) lNumSuccessorStates =  Globals.gModel.getQSpace(mLabel,mNumDerivatives-1).numTuples();
   else lNumSuccessorStates =3;

   boolean lPos, lNeg, lStd, lUnd;
   for( int i = mNumDerivatives -1 ; i > 0 ; i--){
     lTuple = Globals.gModel.getTuple(mLabel, i, mTupleName[i] );
     lPrevTuple = Globals.gModel.getTuple(mLabel, i-1, mTupleName[i-1]);

     if( lTuple != null ){
       lPos = lTuple.isPositive();
       lNeg = lTuple.isNegative();
       lStd= lTuple.isSteady();
       lUnd = false;
     }
     else{
       lPos=lNeg=lStd=lUnd=true;
     }

     boolean lPrevUndef;
     if( lPrevTuple==null  || mTupleName[i-1].equals("UnD") ) lPrevUndef=true;
     else lPrevUndef = false;



     if( lPrevUndef ){
       lNumChangesInDeriv[i]=Globals.gModel.getQSpace(mLabel,mNumDerivatives-1).numTuples();
     }
     else if( lUnd || (lPos&&lNeg) ){
       lNumChangesInDeriv[i]=3;
     }
     else if( lStd ) lNumChangesInDeriv[i]=1;
     else  lNumChangesInDeriv[i]=2;
     lNumSuccessorStates = lNumSuccessorStates * lNumChangesInDeriv[i];
   }
   return lNumSuccessorStates;
 }




  /** returns true if none of the derivatives has 'UnD' as a value
  */
  public boolean fullySpecified(){
   for(int i = 0; i < mTupleName.length; i++ ){
     if( mTupleName[i].equals("UnD") ) return false;
   }
   return true;
 }



  public long getUniqueID(){
    // if already generated, then use "cached" version
    if( mUID>0 ) return mUID;
    long lMultiplier=1,
         lResult=0;
    FuzzyQSpace lFQS;
    FuzzyTuple lFT;
    for( int lDeriv=0 ; lDeriv < mNumDerivatives ; lDeriv++ ){
      lFQS = Globals.gModel.getQSpace( mLabel,lDeriv);
      lFT = Globals.gModel.getTuple( mLabel, lDeriv, mTupleName[lDeriv] );
      lResult += ( lMultiplier * lFQS.getIndex( lFT ));
      lMultiplier =  lMultiplier * lFQS.numTuples();
    }
    mUID = lResult; // cache this value
    return lResult;
  }


  /** This method takes a deriv index, and uses the deriv above
   *  it to perform an eulerIntegrate.  Only tuples that can
   *  be euler integrated are returned.  (Exceptions being that
   *  the highest derivative gives its tuple and its neighbours,
   *  and an undefined derivative gives back all tuples)
   */
  private List eulerIntegrateDeriv( int xiDeriv ){

    FuzzyQSpace lFQS = Globals.gModel.getQSpace( mLabel, xiDeriv );
    List lReturn = new ArrayList(lFQS.numTuples() );
    if( mTupleName[xiDeriv].equals("UnD") ){
      FuzzyTuple[] lTuples = lFQS.tuples();
      for( int i=0 ; i<lTuples.length ; i++){
        lReturn.add(lTuples[i].copy());
      }
    }

    else if( xiDeriv == mNumDerivatives-1 ){
      lReturn.add( Globals.gModel.getTuple( mLabel, xiDeriv, mTupleName[xiDeriv] ).copy() );
      FuzzyTuple lTempTuple1,lTempTuple2;
      lTempTuple1 = Globals.gModel.getTuple( mLabel, xiDeriv, lFQS.next(mTupleName[xiDeriv]));
      if(lTempTuple1!=null ) lReturn.add( lTempTuple1.copy() );
      lTempTuple2 = Globals.gModel.getTuple( mLabel, xiDeriv, lFQS.prev(mTupleName[xiDeriv]));
      if(lTempTuple2!=null ) lReturn.add( lTempTuple2.copy() );
    }

    else{
      FuzzyTuple lFT = Globals.gModel.getTuple( mLabel, (xiDeriv + 1), mTupleName[(xiDeriv + 1)]);
      FuzzyTuple lTuple = Globals.gModel.getTuple( mLabel, xiDeriv, mTupleName[xiDeriv]);
      boolean lIncreasing = lFT.isPositive();
      boolean lDecreasing = lFT.isNegative();

      // a steady tuple that is changing cannot stay where it is.
      if( lTuple.isSteady() && (lDecreasing || lIncreasing) );
      else lReturn.add( lTuple.copy() );

      if( lIncreasing ){

        FuzzyTuple lTempTuple = lFQS.next(lTuple);
        if( lTempTuple !=null ){
          if(xiDeriv==0){
            if( rangeAllows( lTempTuple )){
              lReturn.add( lTempTuple.copy() );
            }
          }else{
            lReturn.add( lTempTuple.copy() );
          }
        }
      }

      if( lDecreasing ){
        FuzzyTuple lTempTuple = lFQS.prev(lTuple);
        if( lTempTuple != null ){
          if(xiDeriv==0){
            if( rangeAllows( lTempTuple )){
              lReturn.add( lTempTuple.copy() );
            }
          }else{
            lReturn.add( lTempTuple.copy() );
          }
        }
      }

    } // </else>
    if(Globals.debug){
      System.out.println("Variable: " + mLabel + " der: " + xiDeriv + " tuples:");
      FuzzyTuple lT;
      Iterator e = lReturn.iterator();
      while(e.hasNext()) {
        lT = (FuzzyTuple) e.next();
        System.out.println(lT.label()+"\t");
      }
    }
    return lReturn;

  }



  /** sets all the derivatives of an auxillary var to be "AuxMax"
  */
  public void setAuxRange(){
    for( int i = 0 ; i< mNumDerivatives ; i++ ) mTupleName[i]="AuxMax";
  }

  /** returns true if this variable is to be printed out, or false if not.
   */
  public boolean isToBePrintedOut(){
    if( mPrintCalculated ) return mPrintVar;

    //at this point, we need to calculate if the variable is among the vars
    // to be printed out
    String[] lVarsToPrint = Globals.gModel.getVarsToPrint();
    for( int i=0; i<lVarsToPrint.length ; i++){
      if( lVarsToPrint[i].equals(this.mLabel) ){
        mPrintVar = true;
        break;
      }
    }
    mPrintCalculated = true;
    return mPrintVar;
  }


  public boolean rangeAllows(){
    FuzzyTuple lFT = Globals.gModel.getTuple( mLabel, 0, mTupleName[0] );
    return rangeAllows(lFT);
  }

  /** given the the label of a tuple (of deriv='0' is the set of tuples) returns
   *  true if it does not exceed the bounds of the variable
   */
  public boolean rangeAllows( String xiTupleName ){
    if( xiTupleName.equals("UnD") ) return true;
    if( this.mType=='\u0003') return true;
    if( Globals.gModel.auxVariable(mLabel) ) return true;

    FuzzyTuple lFT = Globals.gModel.getTuple( mLabel, 0, xiTupleName );
    FuzzyQSpace lFQS0 = Globals.gModel.getQSpace( mLabel, 0 );
    FuzzyTuple lLow = Globals.gModel.getTuple( mLabel, 0, mMinValue );
    FuzzyTuple lHi = Globals.gModel.getTuple( mLabel, 0, mMaxValue );
    FuzzyTuple lT = lLow;


    // walk the qspace from lLow towards lHi to check if lFT is between them
    if( lFT.equals(lLow) || lFT.equals(lHi) ) return true;
    if( lLow.equals(lHi) ) return false;
    lT = lFQS0.next(lT);
    while(lT!=lHi){
      if(lT.equals(lLow)) return false;
      if(lT.equals(lFT)) return true;
      lT= lFQS0.next(lT);
    }
    return false;
  }

  public boolean rangeAllows( FuzzyTuple xiT ){
    if( mTupleName[0].equals("UnD") ) return true;
    if( this.mType=='\u0003') return true;
    if( Globals.gModel.auxVariable(mLabel) ) return true;

    FuzzyQSpace lFQS0 = Globals.gModel.getQSpace( mLabel, 0 );
    FuzzyTuple lLow = Globals.gModel.getTuple( mLabel, 0, mMinValue );
    FuzzyTuple lHi = Globals.gModel.getTuple( mLabel, 0, mMaxValue );
    FuzzyTuple lT = lLow;


    // First check if xiT is equal to either lLow or lHi, if so, then
    // return true, otherwise walk the qspace from lLow until you
    // either find xiT (return true) or reach lHi or the end of the
    // qspace (return false).

    if( xiT.equals(lLow) || xiT.equals(lHi) ) return true;
      lT = lFQS0.next(lT);
      while(lT!=lHi){
        if( lT==null ) return false;
        try{
        if(lT.equals(xiT)) return true;
        lT=lFQS0.next(lT);
        }
        catch( Exception e ){System.out.println("DOH!");}
      }
    return false;
  }


  /** return a copy of this object */
  public Variable copy(){
     Variable lVar = new Variable( mLabel , mNumDerivatives , mMinValue , mMaxValue, mType );
     for(int i = 0; i < mNumDerivatives; i++) lVar.mTupleName[i] = mTupleName[i];
     lVar.mUID=-99999;
     return lVar;
  }

  /** default constructor */
  public Variable(){
    System.out.println("Variable Default constructor called");
  }

  /** initialise (ie construct) */
  public void initialise(String xiLabel, int xiNumDerivs, String xiMin, String xiMax, char xiType ){
    mLabel = new String(xiLabel);
    mNumDerivatives = xiNumDerivs;
    mTupleName = new String[mNumDerivatives];
    mMinValue = new String(xiMin);
    mMaxValue = new String(xiMax);
    mType = xiType;
    mSema4 = new Object();
    }

  /** construct */
  public Variable(String xiLabel, int xiNumDerivs, String xiMin, String xiMax) {
    this.initialise (xiLabel, xiNumDerivs,  xiMin,  xiMax, (char) 0);
  }

  /** construct */
  public Variable(String xiLabel, int xiNumDerivs, String xiMin, String xiMax, char xiType) {
    this.initialise (xiLabel, xiNumDerivs,  xiMin,  xiMax, xiType);
  }

  /** returns label and indices */
  public String toString(){
    String lOut="";
    lOut += "Variable: " + mLabel;
    lOut += "  Range: " + mMinValue + " -> " + mMaxValue + Globals.NEWLINE ;
    lOut += "  Number of derivatives: " + mNumDerivatives + Globals.NEWLINE;
    for(int i = 0; i < mNumDerivatives; i++){
      lOut += "    Derivative: " + i + " ";
    }

    lOut+= Globals.NEWLINE + Globals.NEWLINE;
    return lOut;
  }

 public String toStringAuxValues(HashMap xiAuxTuples){
   String lOut="";
   lOut += "Variable: " + mLabel + Globals.NEWLINE;
   for(int i = 0; i < mNumDerivatives; i++){
     lOut +=  "    Derivative: " + i + " ";
     try{
     lOut += ((FuzzyTuple) xiAuxTuples.get(mTupleName[i])).toString();
     }
     catch(Exception e){System.out.print("");}
   }
   lOut+= Globals.NEWLINE;
   return lOut;
 }

  /** returns label and tuples */
  public String toStringWithTuples(){

   String lOut="";
    lOut += "Variable: " + mLabel;
    lOut += "  Range: " + mMinValue + " -> " + mMaxValue + Globals.NEWLINE ;
    lOut += "  Number of derivatives: " + mNumDerivatives + Globals.NEWLINE;
    for(int i = 0; i < mNumDerivatives; i++){
      lOut += "    Derivative: " + i + " ";
      lOut += "Quantity: " + Globals.gModel.getTuple( mLabel, i, mTupleName[i] );
    }
    lOut+= Globals.NEWLINE + Globals.NEWLINE;
  return lOut;
 }

  public String toStringTupleLabelsOnly(){
    String lOut="";
    lOut += mLabel + ": {";
    for(int i = 0; i < mNumDerivatives; i++){
      lOut += mTupleName[i];
      if(i<mNumDerivatives-1) lOut += " , " ;
    }
    lOut += "}";
    return lOut;
  }

  public void clear(){
    mLabel = null;
    mMinValue = null;
    mMaxValue = null;

    for(int i = 0;i<mTupleName.length;i++){
      mTupleName[i] = null;
    }
  }

  /** wraps a string in an object whose toString returns that string */
  public Object makeObj(final String  item) {
      return new Object() { public String toString() { return item; } };
  }
} // end Variable
