package WeldaNia.Utilities;

import WeldaNia.Constraints.NewConstraintAdd;
import WeldaNia.Constraints.NewConstraintDivide;
import WeldaNia.Constraints.NewConstraintFunction;
import WeldaNia.Constraints.NewConstraintMultiply;
import WeldaNia.Constraints.NewConstraintSubtract;
import WeldaNia.Entities.DiffPlane;
import WeldaNia.Entities.FuzzyQSpace;
import WeldaNia.Entities.FuzzyQSpaceRepository;
import WeldaNia.Entities.FuzzyTuple;
import WeldaNia.Entities.Model;
import WeldaNia.Entities.NewConstraint;
import WeldaNia.Entities.State;
import WeldaNia.Entities.Variable;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.HashMap;
import java.util.Iterator;

/******************************************************************************************************
 * File parser
 *  - parses the files specifying the quantity spaces and the models themselves (and allows a little debugging)
 */
public class FileParser {
	/** the quantity space repository */
	private FuzzyQSpaceRepository mFQSR;

	/** the number of qspaces in this repository */
	private int mNumQSpaces;

	/** the number of trig qspaces in this repository */
	private int mNumTrigQSpaces;

	/** the total number of qspaces (ie the sum of the above 2) */
	private int mNumTotalQSpaces;

	/** the name of the qspace for this section */
	private String mQSpaceName;

	/** the number of quantities in a qspace */
	private int mNumQuantities;

	/** the number of divisions in a trig qspace */
	private int mNumDivisions;

	/** the name of the quantity */
	private String mQName;

	/** the current constraint */
	private NewConstraint mConstraint;

	/** the current variables and constraints specified in this model */
	private HashMap mVars;

	/** the names of the current quantity space */
	private HashMap mNames;

	/** the number of constraints parsed in this model definition file */
	private int mNumConstraintsParsed;

	/** tokens that appear in the model / quantity space specification files */
	private static final String MODEL_TOKEN = "Model-name";
	private static final String SHORT_TOKEN = "Short-name";
	private static final String NUMSYSVARS_TOKEN = "NumSystemVariables";
	private static final String NUMEXOVARS_TOKEN = "NumExogenousVariables";
	private static final String NUMAUXVARS_TOKEN = "NumAuxiliaryVariables";
	private static final String VARIABLE_TOKEN = "Variable";
	private static final String RANGE_TOKEN = "Range";
	private static final String NUMDERIVS_TOKEN = "NumDerivatives";
	private static final String QSPACES_TOKEN = "QSpaces";
	private static final String CONSTRAINTS_TOKEN = "Constraints";
	private static final String NUMDIFFPLANES_TOKEN = "NumDiffPlanes";
	private static final String DIFFPLANE_TOKEN = "Plane";
	private static final String NUMCONSTRAINTS_TOKEN = "NumConstraints";
	private static final String CONSTRAINT_TOKEN = "Constraint";
	private static final String FUNC_TOKEN = "Func";
	private static final String NUMMAPPINGS_TOKEN = "NumMappings";
	private static final String MAPPINGS_TOKEN = "Mappings";
	private static final String ADD_TOKEN = "Add";
	private static final String SUB_TOKEN = "Sub";
	private static final String SINE_TOKEN = "Sin";
	private static final String COSINE_TOKEN = "Cos";
	private static final String TANGENT_TOKEN = "Tan";
	private static final String SEC_TOKEN = "Sec";
	private static final String COSEC_TOKEN = "Cosec";
	private static final String COTAN_TOKEN = "Cotan";
	private static final String ARCSIN_TOKEN = "Arcsin";
	private static final String ARCCOS_TOKEN = "Arccos";
	private static final String ARCTAN_TOKEN = "Arctan";
	private static final String DIV_TOKEN = "Div";
	private static final String MUL_TOKEN = "Mul";
	private static final String INV_TOKEN = "Inv";
	private static final String NUMVARSTOPRINT_TOKEN = "NumVarsToPrint";
	private static final String VARSTOPRINT_TOKEN = "VarsToPrint";
	private static final String DT_TOKEN = "dt";
	private static final String NUMQSPACES_TOKEN = "NumQSpaces";
	private static final String NUMTRIGQSPACES_TOKEN = "NumTrigQSpaces";
	private static final String QSPACENAME_TOKEN = "QSpaceName";
	private static final String NUMQUANTITIES_TOKEN = "NumQuantities";
	private static final String FIXED_TOKEN = "Fixed";
	private static final String DERIV_TOKEN = "Deriv";
	private static final String INITVALUE_TOKEN = "Initial-Value";
	private static final String TRIGQSPACENAME_TOKEN = "TrigQSpaceName";
	private static final String NUMDIVISIONS_TOKEN = "NumDivisions";
	private static final String TRIGQSPACETYPE_TOKEN = "TrigQSpaceType";
	private static final String TRANSTYPE_TOKEN = "Translation";
	private static final String ORIENTTYPE_TOKEN = "Orientation";
	private static final String ORIENT2TYPE_TOKEN = "Orientation2";
	private static final String EXP_TOKEN = "Exp";
	private static final String COMPLEX_ADD_TOKEN = "Complex-Add";
	private static final String COMPLEX_SUB_TOKEN = "Complex-Sub";
	private static final String COMPLEX_DIV_TOKEN = "Complex-Div";
	private static final String COMPLEX_MUL_TOKEN = "Complex-Mul";

	/**
	 * parse input files to generate a qspace repository
	 * @param pstFile the streamtokeniser that contains the file input
	 * @return the newly generated fqsr
	 */
	public FuzzyQSpaceRepository parseQSpaces(StreamTokenizer pstFile) throws IOException {
		System.out.println("\nParsing Quantity Spaces File...");
	
		// First want the number of qspaces
		if (nextToken(pstFile))
			return null;
	
		if (!pstFile.sval.toLowerCase().equals(NUMQSPACES_TOKEN.toLowerCase())) {
			System.out.println("NumQSpaces name token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + NUMQSPACES_TOKEN + "\"");
			return null;
		}
	
		// We should now get the number of qspaces
		nextToken(pstFile);
		mNumQSpaces = (int) pstFile.nval;
		mNumTotalQSpaces = mNumQSpaces;
	
		if (mNumQSpaces <= 0) {
			System.out.println("ERROR: must specify at least one quantity space for the repository");
			return null;
		}
	
		// Make a new repository
		mFQSR = new FuzzyQSpaceRepository();
		System.out.println("Done - QSpace Repository initialised with " + mNumQSpaces + " QSpaces\n");
	
		// ahh now we will parse the names of the quantity spaces and
		// ensure that they dont have any name clashes
		if (parseQuantities(pstFile))
			return null;
	
		// now we want to parse the trig qpsaces
		return parseTrigQSpaceRepository(pstFile);
	}

	/**
	 * Now we can parse the trigononmetric qspaces.  This extends on the repository made by
	 * the parsing of the basic spaces
	 * @param pstFile the streamtokeniser that contains the file input
	 * @return the newly generated fqsr
	 */
	public FuzzyQSpaceRepository parseTrigQSpaceRepository(StreamTokenizer pstFile) throws IOException {
		// First want the number of trig qspaces
		if (nextToken(pstFile))
			return mFQSR;
	
		if (!pstFile.sval.toLowerCase().equals(NUMTRIGQSPACES_TOKEN.toLowerCase())) {
			System.out.println("NumTrigQSpaces name token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + NUMTRIGQSPACES_TOKEN + "\"");
			return null;
		}
	
		// We should now get the number of qspaces
		nextToken(pstFile);
		mNumTrigQSpaces = (int) pstFile.nval;
		mNumTotalQSpaces += mNumTrigQSpaces;
	
		if (mNumTotalQSpaces <= 0) {
			System.out.println("ERROR: must specify at least one quantity space for the repository");
			return null;
		}
	
		if (mNumTrigQSpaces <= 0)
			return mFQSR;
		else {
			System.out.println(	"Done - QSpace Repository initialised with " + mNumTrigQSpaces + " Trigonometric QSpaces\n");
		}
	
		// ahh now we will parse the names of the quantity spaces and
		// ensure that they dont have any name clashes
		if (parseTrigQuantities(pstFile))
			return null;
	
		// Garbage collect
		mNames.clear();
		mNames = null;
	
		return mFQSR;
	}

	/**
	 * parse the model file
	 * @pre the quantity space repository has already been created
	 * @param pstFile the streamtokeniser that contains the file input
	 * @post a model has been generated
	 * @return true if an error occurred
	 */
	public boolean parseModel(StreamTokenizer pstFile) throws IOException {
		if (mFQSR == null) {
			System.out.println("ERROR: Quantity space repository invalid");
			return true;
		}
	
		System.out.println("Parsing Model File...");
	
		// get the name of the model
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(MODEL_TOKEN.toLowerCase())) {
			System.out.println("Model name token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + MODEL_TOKEN + "\"");
			return true;
		}
	
		// Get the model name
		nextToken(pstFile);
		String lModelName = pstFile.sval;
	
		// Get the short name of the model
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(SHORT_TOKEN.toLowerCase())) {
			System.out.println("Short name token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + SHORT_TOKEN + "\"");
			return true;
		}
	
		nextToken(pstFile);
		String lShortName = pstFile.sval;
	
		if (mFQSR == null) {
			System.out.println("Error: The fuzzy quantity space repository hasnt been loaded correctly\n");
			return true;
		}
	
		// set the current global model static
		Globals.gModel = new Model(lModelName, lShortName, mFQSR);
	
		// tempory hashmap
		mVars = new HashMap();
	
		boolean error = false;
	
		// parse each of the sections of the model file
		if (!error)
			error |= parseSysVariables(pstFile);
	
		if (!error)
			error |= parseExoVariables(pstFile);
	
		if (!error)
			error |= parseConstraints(pstFile);
	
		if (!error)
			error |= parseVarsToPrint(pstFile);
	
		if (error) {
			System.out.println("ERROR: Failed to parse inputs");
			return true;
		}
	
		// resolve all the constraint nodes so they know where
		// to push data
		Globals.gModel.resolveConstraints();
	
		System.out.println("Done\n");
	
		return false;
	}

	/**
	 * We can parse in an initial state from a file
	 * @param pstFile the streamtokeniser that contains the file input
	 */
	public State parseInitialState(StreamTokenizer pstFile) throws IOException {
		System.out.println("Parsing Initial State File...");
	
		// we will generate this state and populate it with the contents of the file
		State lIS = new State();
	
		// for each variable (including aux) we should have values
		for (int i = 0; i < Globals.gModel.numVars(); i++) {
			// find a variable token
			nextToken(pstFile);
	
			if (pstFile.sval == null)
				return lIS;
	
			if (!pstFile.sval.toLowerCase().equals(VARIABLE_TOKEN.toLowerCase())) {
				System.out.println("Variable token invalid on line " + pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + VARIABLE_TOKEN + "\"");
				return null;
			}
	
			// was the variable found in the model
			nextToken(pstFile);
	
			if (mVars.get(pstFile.sval) == null) {
				System.out.println("ERROR: Variable not specified - line " + pstFile.lineno());
				return null;
			}
	
			// grab the variable & the number of derivatives
			String lVariable = pstFile.sval;
			Variable lVar = lIS.getVariable(lVariable);
	
			if (lVar == null) {
				System.out.println("ERROR: Initial State file invalid");
				return null;
			}
	
			int lNumDerivs = lVar.numDerivatives();
	
			// is this an exogenous variable?
			// In which case we need to specify the fixed condition
			if (Globals.gModel.getExoVars().get(lVar.label()) != null) {
				nextToken(pstFile);
	
				if (!pstFile.sval.toLowerCase().equals(FIXED_TOKEN.toLowerCase())) {
					System.out.println("Fixed token invalid on line " + pstFile.lineno());
					System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + FIXED_TOKEN + "\"");
					return null;
				}
	
				// if is non-zero, ie fixed
				nextToken(pstFile);
	
				boolean lFixed;
	
				if ((int) pstFile.nval == 0)
					lFixed = false;
				else
					lFixed = true;
	
				lVar.setFixed(lFixed);
			}
	
			// we will parse a value for each derivative of the variable
			for (int j = 0; j < lNumDerivs; j++) {
				// find the derivative token
				nextToken(pstFile);
	
				if (!pstFile.sval.toLowerCase().equals(DERIV_TOKEN.toLowerCase())) {
					System.out.println("Derivative token invalid on line " + pstFile.lineno());
					System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DERIV_TOKEN + "\"");
					return null;
				}
	
				// now, what number derivative is it?
				nextToken(pstFile);
	
				if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
					System.out.println("ERROR: Expected a number to specify derivative - line " + pstFile.lineno());
					return null;
				}
	
				int lDeriv = (int) pstFile.nval;
	
				if (lDeriv >= lVar.numDerivatives()) {
					System.out.println("ERROR: Derivative index too high - line " + pstFile.lineno());
					return null;
				}
	
				// ahh right, now we must have a the init value
				nextToken(pstFile);
	
				if (!pstFile.sval.toLowerCase().equals(INITVALUE_TOKEN.toLowerCase())) {
					System.out.println("Initial Value token invalid on line " + pstFile.lineno());
					System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + INITVALUE_TOKEN + "\"");
					return null;
				}
	
				// this should specify a valid quantity in the appropriate space
				nextToken(pstFile);
	
				String lInitialValue = pstFile.sval;
	
				// if this isnt an aux variable, then we can check this
				FuzzyQSpace lFQS = null;
	
				if (Globals.gModel.getVariable(lVariable).isAuxiliary() == false) {
					lFQS = Globals.gModel.getFQSR().getQSpace(Globals.gModel.getAssociatedQSpaces(lVar.label(), lDeriv));
	
					if (  (lFQS.getTuple(lInitialValue) == null) && !(pstFile.sval.equals("UnD")) ) {
						System.out.println("ERROR: \"" + lInitialValue	+ "\" is invlaid for Variable: "+ lVar.label() + " \tDer: " + lDeriv+ " - line " + pstFile.lineno());
						return null;
					}
				}
	
				lVar.setValue(lDeriv, lInitialValue);
			}
		}
	
		System.out.println("Done\n");
	
		return lIS;
	}

	/**
	 * parse in a the initial state, read in values as the partial quantity values of a-b and alpha - beta
	 * @param pstFile the streamtokeniser that contains the file input
	 */
	public State parseInitialStateSemiQ(StreamTokenizer pstFile) throws IOException {
		System.out.println("Parsing Initial State File...");
	
		// we will generate this state and populate it with the contents of the file
		State lIS = new State();
	
		// for each variable (including aux) we should have values
		for (int i = 0; i < Globals.gModel.numVars(); i++) {
			// find a variable token
			nextToken(pstFile);
	
			if (pstFile.sval == null)
				return lIS;
	
			if (!pstFile.sval.toLowerCase().equals(VARIABLE_TOKEN.toLowerCase())) {
				System.out.println("Variable token invalid on line " + pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + VARIABLE_TOKEN + "\"");
				return null;
			}
	
			// was the variable found in the model
			nextToken(pstFile);
	
			if (mVars.get(pstFile.sval) == null) {
				System.out.println("ERROR: Variable not specified - line " + pstFile.lineno());
				return null;
			}
	
			// grab the variable & the number of derivatives
			String lVariable = pstFile.sval;
			Variable lVar = lIS.getVariable(lVariable);
		
			if (lVar == null) {
				System.out.println("ERROR: Initial State file invalid");
				return null;
			}
		
			int lNumDerivs = lVar.numDerivatives();
		
			// is this an exogenous variable?
			// In which case we need to specify the fixed condition
			if (Globals.gModel.getExoVars().get(lVar.label()) != null) {
				nextToken(pstFile);
			
				if (!pstFile.sval.toLowerCase().equals(FIXED_TOKEN.toLowerCase())) {
					System.out.println("Fixed token invalid on line " + pstFile.lineno());
					System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + FIXED_TOKEN + "\"");
					return null;
				}
			
				// if is non-zero, ie fixed
				nextToken(pstFile);
			
				boolean lFixed;
			
				if ((int) pstFile.nval == 0)
					lFixed = false;
				else
					lFixed = true;
			
				lVar.setFixed(lFixed);
			}
		
			// we will parse a value for each derivative of the variable
			for (int j = 0; j < lNumDerivs; j++) {
				// find the derivative token
				nextToken(pstFile);
			
				if (!pstFile.sval.toLowerCase().equals(DERIV_TOKEN.toLowerCase())) {
					System.out.println("Derivative token invalid on line " + pstFile.lineno());
					System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DERIV_TOKEN + "\"");
					return null;
				}
			
				// now, what number derivative is it?
				nextToken(pstFile);
			
				if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
					System.out.println("ERROR: Expected a number to specify derivative - line " + pstFile.lineno());
					return null;
				}
			
				int lDeriv = (int) pstFile.nval;
			
				if (lDeriv >= lVar.numDerivatives()) {
					System.out.println("ERROR: Derivative index too high - line " + pstFile.lineno());
					return null;
				}
			
				// read in the actual initial-state values
				
				// skip the token preceding the values
				nextToken(pstFile);
				
				// a
				nextToken(pstFile);
				float lA = (float) pstFile.nval;
					
				// b
				nextToken(pstFile);
				float lB = (float) pstFile.nval;
				
				// alpha
				nextToken(pstFile);
				float lAlpha = (float) pstFile.nval;
				
				// beta
				nextToken(pstFile);
				float lBeta = (float) pstFile.nval;
				
				FuzzyTuple lFT = new FuzzyTuple(lA, lB, lAlpha, lBeta, "Initial:" + lVariable + ":" + j + ":Set");
				
				Globals.gModel.addAuxTuple(lFT);
				
				lVar.setValue(lDeriv, lFT);
				
				// a fixed variable also gets a tuple holding its fixed value
				if (lVar.isFixed()) {
					lFT = new FuzzyTuple(lA, lB, lAlpha, lBeta, "Fixed:" + lVariable + ":" + j + ":Set");
					Globals.gModel.addAuxTuple(lFT);
				}
			}
		}
	
		System.out.println("Done\n");
	
		return lIS;
	}

	/**
	 * Parse normal quantity spaces
	 * @param pstFile the streamtokeniser that contains the file input
	 */
	private boolean parseQuantities(StreamTokenizer pstFile) throws IOException {
		HashMap lNames = new HashMap();
	
		for (int i = 0; i < mNumQSpaces; i++) {
			// get the qspace name
			nextToken(pstFile);
	
			if (!pstFile.sval.toLowerCase().equals(QSPACENAME_TOKEN.toLowerCase())) {
				System.out.println("QSpaceName token invalid on line " + pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + QSPACENAME_TOKEN	+ "\"");
				return true;
			}
	
			// we have found a token, is there already a qspace with this name
			nextToken(pstFile);
	
			if (lNames.get(pstFile.sval) != null) {
				System.out.println("ERROR: Quantity space name already exists - line "+ pstFile.lineno());
				return true;
			}
	
			lNames.put(pstFile.sval, pstFile.sval);
			mQSpaceName = new String(pstFile.sval);
	
			// Now we want to grab how many quantities there are
			nextToken(pstFile);
	
			if (!pstFile.sval.toLowerCase().equals(NUMQUANTITIES_TOKEN.toLowerCase())) {
				System.out.println("NumQuantities token invalid on line "+ pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval+ "\" instead of \"" + NUMQUANTITIES_TOKEN + "\"");
				return true;
			}
	
			// Get the number of quantities
			nextToken(pstFile);
	
			if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
				System.out.println("ERROR: Expected a number to specify number of quantities - line " + pstFile.lineno());
				return true;
			}
	
			mNumQuantities = (int) pstFile.nval;
	
			if (mNumQuantities <= 0) {
				System.out.println("ERROR: must specify at least one quantity for QSpace");
				return true;
			}
	
			// generate the parser
			mFQSR.addQSpace(mQSpaceName, mNumQuantities);
	
			// we can now parse each of the quantities and their values
			if (parseFuzzyTuples(pstFile))
				return true;
		}
	
		// garbage collect
		lNames.clear();
		lNames = null;
	
		return false;
	}

	/**
	 * Parse the trignonmetric qspaces
	 * @param pstFile the streamtokeniser that contains the file input
	 */
	private boolean parseTrigQuantities(StreamTokenizer pstFile) throws IOException {
		// create names list if one doesnt exist already
		if (mNames == null)
			mNames = new HashMap();
	
		for (int i = 0; i < mNumTrigQSpaces; i++) {
			// get the qspace name
			nextToken(pstFile);
	
			if (!pstFile.sval.toLowerCase().equals(TRIGQSPACENAME_TOKEN.toLowerCase())) {
				System.out.println("TrigQSpaceName token invalid on line "	+ pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + TRIGQSPACENAME_TOKEN + "\"");
				return true;
			}
	
			nextToken(pstFile);
	
			// have we already created a qspace with this name?
			if (mNames.get(pstFile.sval) != null || mFQSR.getQSpace(pstFile.sval) != null) {
				System.out.println("ERROR: Quantity space name already exists - line "	+ pstFile.lineno());
				return true;
			}
	
			mNames.put(pstFile.sval, pstFile.sval);
			mQSpaceName = new String(pstFile.sval);
	
			// how many divisions in the tuples?
			nextToken(pstFile);
	
			if (!pstFile.sval.toLowerCase().equals(NUMDIVISIONS_TOKEN.toLowerCase())) {
				System.out.println("NumDivisions token invalid on line "	+ pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + NUMDIVISIONS_TOKEN + "\"");
				return true;
			}
	
			// Get the number of quantities
			nextToken(pstFile);
	
			if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
				System.out.println("ERROR: Expected a number to specify number of divisions - line "	+ pstFile.lineno());
				return true;
			}
	
			mNumDivisions = (int) pstFile.nval;
	
			if (mNumDivisions <= 0) {
				System.out.println("ERROR: must specify at least one quantity for QSpace");
				return true;
			}
	
			nextToken(pstFile);
	
			if (!pstFile.sval.toLowerCase().equals(TRIGQSPACETYPE_TOKEN.toLowerCase())) {
				System.out.println("TrigQSpaceType token invalid on line "	+ pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + TRIGQSPACETYPE_TOKEN + "\"");
				return true;
			}
	
			nextToken(pstFile);
	
			if (	!pstFile.sval.toLowerCase().equals(TRANSTYPE_TOKEN.toLowerCase()) &&
				!pstFile.sval.toLowerCase().equals(ORIENTTYPE_TOKEN.toLowerCase()) &&
				!pstFile.sval.toLowerCase().equals(ORIENT2TYPE_TOKEN.toLowerCase())) {
				System.out.println("TrigQSpaceType token invalid on line "	+ pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + TRANSTYPE_TOKEN	+ " or " + ORIENTTYPE_TOKEN + " or " + ORIENT2TYPE_TOKEN + "\"");
				return true;
			}
	
			String lQSpaceType = new String(pstFile.sval);
	
			if ((lQSpaceType.toLowerCase().equals(TRANSTYPE_TOKEN.toLowerCase())) && (((mNumDivisions % 2) == 0) || (mNumDivisions < 3))) {
				System.out.println("Translation Quantity Spaces require an odd number of tuples greater than or equal to 3");
				return true;
			}
	
			FuzzyTrigQSpaceGenerator lFTQSG = new FuzzyTrigQSpaceGenerator();
			FuzzyQSpace lFQS = lFTQSG.generateQSpace(mNumDivisions, lQSpaceType, mQSpaceName);
	
			mFQSR.addQSpace(lFQS, mQSpaceName);
		}
	
		return false;
	}

	/**
	 * Parse individual fuzzy tuples
	 * (the a, b, alpha, beta and name)
	 * @param pstFile the streamtokeniser that contains the file input
	 */
	private boolean parseFuzzyTuples(StreamTokenizer pstFile) throws IOException {
		HashMap lNames = new HashMap();
	
		for (int j = 0; j < mNumQuantities; j++) {
			nextToken(pstFile);
	
			if (lNames.get(pstFile.sval) != null) {
				System.out.println("ERROR: Tuple name already exists - " + "line " + pstFile.lineno());
				return true;
			}
	
			lNames.put(pstFile.sval, pstFile.sval);
			mQName = new String(pstFile.sval);
	
			// for each quantity we should have the values of a, b, alpha and beta
			float lA;
			float lB;
			float lAlpha;
			float lBeta;
	
			// a
			nextToken(pstFile);
	
			if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
				System.out.println("ERROR: Expected a number for a.  Fuzzy Tuples must specify 4 values - line " + pstFile.lineno());
				return true;
			}
	
			lA = (float) pstFile.nval;
	
			// b
			nextToken(pstFile);
	
			if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
				System.out.println("ERROR: Expected a number for b.  Fuzzy Tuples must specify 4 values - line " + pstFile.lineno());
				return true;
			}
	
			lB = (float) pstFile.nval;
	
			// alpha
			nextToken(pstFile);
	
			if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
				System.out.println("ERROR: Expected a number for alpha.  Fuzzy Tuples must specify 4 values - line " + pstFile.lineno());
				return true;
			}
	
			lAlpha = (float) pstFile.nval;
	
			// beta
			nextToken(pstFile);
	
			if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
				System.out.println("ERROR: Expected a number for beta.  Fuzzy Tuples must specify 4 values - line " + pstFile.lineno());
				return true;
			}
	
			lBeta = (float) pstFile.nval;
	
			// add this tuple to the qspace
			mFQSR.addQuantityToQSpace(mQSpaceName, mQName, lA, lB, lAlpha, lBeta);
	
			mQName = null;
		}
	
		// garbage collect
		lNames.clear();
		lNames = null;
	
		return false;
	}

	/**
	 * parse the system variables and their constraints
	 */
	private boolean parseSysVariables(StreamTokenizer pstFile) throws IOException {
		// system variables come first
	
		// how many are there??
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(NUMSYSVARS_TOKEN.toLowerCase())) {
			System.out.println("NumSysVars token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + NUMSYSVARS_TOKEN + "\"");
			return true;
		}
	
		// Get the number of system vars
		nextToken(pstFile);
	
		if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
			System.out.println("ERROR: Expected a number to specify number of system variables on line" + pstFile.lineno());
			return true;
		}
	
		int lNumSysVars = (int) pstFile.nval;
		Globals.gModel.setNumSysVars(lNumSysVars);
	
		// we now should have the qspace information
		// for each variable
		for (int i = 0; i < lNumSysVars; i++) {
			// key the variable token
			nextToken(pstFile);
	
			if (!pstFile.sval.toLowerCase().equals(VARIABLE_TOKEN.toLowerCase())) {
				System.out.println("Variable token invalid on line " + pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + VARIABLE_TOKEN + "\"");
				return true;
			}
	
			// get the name of the variable
			nextToken(pstFile);
	
			if (mVars.get(pstFile.sval) != null) {
				System.out.println("ERROR: Variable name already specified - line " + pstFile.lineno());
				return true;
			}
	
			String lVarName = pstFile.sval;
	
			// get the range of the variable
			nextToken(pstFile);
	
			if (!pstFile.sval.toLowerCase().equals(RANGE_TOKEN.toLowerCase())) {
				System.out.println("Range token invalid on line " + pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + RANGE_TOKEN + "\"");
				return true;
			}
	
			nextToken(pstFile);
			String lMin = pstFile.sval;
	
			nextToken(pstFile);
			String lMax = pstFile.sval;
	
			// get the number of derivatives associated with the
			// variable
			nextToken(pstFile);
	
			if (!pstFile.sval.toLowerCase().equals(NUMDERIVS_TOKEN.toLowerCase())) {
				System.out.println("NumDerivs token invalid on line " + pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + NUMDERIVS_TOKEN + "\"");
				return true;
			}
	
			// Get the number of derivatives
			nextToken(pstFile);
	
			if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
				System.out.println("ERROR: Expected a number to specify number of derivatives on line"+ pstFile.lineno());
				return true;
			}
	
			int lNumDerivatives = (int) pstFile.nval;
	
			// create an array of booleans indicating which derivatives that
			// have been constrained
			boolean[] lDerivs = new boolean[lNumDerivatives + 1];
	
			for (int lD = 0; lD <= lNumDerivatives; lD++)
				lDerivs[lD] = false;
	
			// stuff the variable into the hashmap in order
			// to ensure that it hasnt been already created
			mVars.put(lVarName, lDerivs);
	
			// now we should have a list of qspaces (include the qspace for the zeroth derivative)
			nextToken(pstFile);
	
			if (!pstFile.sval.toLowerCase().equals(QSPACES_TOKEN.toLowerCase())) {
				System.out.println("QSpaces token invalid on line " + pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + QSPACES_TOKEN + "\"");
				return true;
			}
	
			Variable lVar = new Variable(lVarName, lNumDerivatives + 1, lMin, lMax);
	
			// ahh lets add this variable so we can print the qspace names
			// as the parse comes into view
			Globals.gModel.addSysVariable(lVar);
	
			// for each qspace specified
			for (int j = 0; j < lNumDerivatives + 1; j++) {
				// find the qspace name
				nextToken(pstFile);
	
				FuzzyQSpace lFQS = mFQSR.getQSpace(pstFile.sval);
	
				if (lFQS == null) {
					System.out.println("QSpace not specified: " + pstFile.sval + " on line " + pstFile.lineno());
					return true;
				}
	
				// ahh, now just check that the specified min and max in the range are
				// valid tuples.  We will presume that they must be in the first
				// quantity space
				if (j == 0) {
					if (lFQS.getTuple(lMin) == null) {
						System.out.println("ERROR: Range minimum \"" + lMin + "\" not specified in QSpace "
								+ "\"" + lFQS.label() + "\" - line " + pstFile.lineno()); System.out.println("Range values must exist in the 0th QSpace"); return true;
					}
	
					if (lFQS.getTuple(lMax) == null) {
						System.out.println("ERROR: Range maximum \"" + lMax + "\" not specified in QSpace "
								+ "\"" + lFQS.label() + "\" - line " + pstFile.lineno());
						
						System.out.println("Range values must exist in the 0th QSpace");														
						return true;
					}
				}
	
				if (Globals.gModel
					.associateQSpace(lVar.label(), j, pstFile.sval)) {
					System.out.println("Error associating qspace to variable "
						+ lVar.label());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Parse Exogenous variables and their constraints
	 * @param pstFile the streamtokeniser that contains the file input
	 */
	private boolean parseExoVariables(StreamTokenizer pstFile) throws IOException {
		// How many are there??
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(NUMEXOVARS_TOKEN.toLowerCase())) {
			System.out.println("NumExoVars token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + NUMEXOVARS_TOKEN + "\"");
			return true;
		}
	
		nextToken(pstFile);
	
		if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
			System.out.println("ERROR: Expected a number to specify number of exogenous variables on line" + pstFile.lineno());
			return true;
		}
	
		int lNumExoVars = (int) pstFile.nval;
		Globals.gModel.setNumExoVars(lNumExoVars);
	
		// Okay now lets parse the information for each exogenous variable
		for (int i = 0; i < lNumExoVars; i++) {
			nextToken(pstFile);
	
			if (!pstFile.sval.toLowerCase().equals(VARIABLE_TOKEN.toLowerCase())) {
				System.out.println("Variable token invalid on line " + pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + VARIABLE_TOKEN + "\"");
				return true;
			}
	
			// get the name of the variable
			nextToken(pstFile);
	
			if (mVars.get(pstFile.sval) != null) {
				System.out.println("ERROR: Variable name already specified - line " + pstFile.lineno());
				return true;
			}
	
			String lVarName = pstFile.sval;
	
			// get the range of the variable
			nextToken(pstFile);
	
			if (!pstFile.sval.toLowerCase().equals(RANGE_TOKEN.toLowerCase())) {
				System.out.println("Range token invalid on line " + pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + RANGE_TOKEN + "\"");
				return true;
			}
	
			nextToken(pstFile);
			String lMin = pstFile.sval;
	
			nextToken(pstFile);
			String lMax = pstFile.sval;
	
			// get the number of derivatives associated with the
			// variable
			nextToken(pstFile);
	
			if (!pstFile.sval.toLowerCase().equals(NUMDERIVS_TOKEN.toLowerCase())) {
				System.out.println("NumDerivs token invalid on line " + pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + NUMDERIVS_TOKEN + "\"");
				return true;
			}
	
			// Get the number of derivatives
			nextToken(pstFile);
	
			if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
				System.out.println("ERROR: Expected a number to specify number of derivatives on line"+ pstFile.lineno());
				return true;
			}
	
			int lNumDerivatives = (int) pstFile.nval;
	
			// create an array of booleans indicating which derivatives that
			// have been constrained
			boolean[] lDerivs = new boolean[lNumDerivatives + 1];
	
			for (int lD = 0; lD <= lNumDerivatives; lD++)
			lDerivs[lD] = false;
	
			// stuff the variable into the hashmap in order
			// to ensure that it hasnt been already created
			mVars.put(lVarName, lDerivs);
	
			// now we should have a list of qspaces (include the qspace for the zeroth derivative)
			nextToken(pstFile);
	
			if (!pstFile.sval.toLowerCase().equals(QSPACES_TOKEN.toLowerCase())) {
				System.out.println("QSpaces token invalid on line "+ pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + QSPACES_TOKEN+ "\"");
				return true;
			}
	
			Variable lVar = new Variable(lVarName, lNumDerivatives + 1, lMin, lMax, '\u0001');
	
			Globals.gModel.addExoVariable(lVar);
	
			// for each qspace specified
			for (int j = 0; j < lNumDerivatives + 1; j++) {
				// find the qspace name
				nextToken(pstFile);
	
				FuzzyQSpace lFQS = mFQSR.getQSpace(pstFile.sval);
	
				if (lFQS == null) {
					System.out.println("QSpace not specified: " + pstFile.sval + " on line " + pstFile.lineno());
					return true;
				}
				
				// ahh, now just check that the specified min and max in the range are
				// valid tuples.  We will presume that they must be in the first
				// quantity space
				if (j == 0) {
					if (lFQS.getTuple(lMin) == null) {
						System.out.println("ERROR: Range minimum \"" + lMin + "\" not specified in QSpace "
								+ "\"" + lFQS.label() + "\" - line " + pstFile.lineno());
						
						System.out.println("Range values must exist in the 0th QSpace");
						return true;
					}
					
					if (lFQS.getTuple(lMax) == null) {
						System.out.println("ERROR: Range maximum \"" + lMax + "\" not specified in QSpace "
								+ "\"" + lFQS.label() + "\" - line " + pstFile.lineno());
						
						System.out.println("Range values must exist in the 0th QSpace");							
						return true;
					}
				}
				
				if (Globals.gModel.associateQSpace(lVar.label(), j, pstFile.sval)) {
					System.out.println("Error associating qspace to variable " + lVar.label());
					return true;
				}
	
			}
		}
	
		return false;
	}

	/**
	 * parse in auxiliary variables
	 */
	private boolean parseAuxVariables(StreamTokenizer pstFile) throws IOException {
		// how many are there??
		nextToken(pstFile);
	
		if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
			System.out.println("ERROR: Expected a number to specify number of exogenous variables on line"+ pstFile.lineno());
			return true;
		}
	
		int lNumAuxVars = (int) pstFile.nval;
		Globals.gModel.setNumAuxVars(lNumAuxVars);
	
		// we don't have any qspaces, so just specify their names
		// each variable has one derivative
		for (int i = 0; i < lNumAuxVars; i++) {
			nextToken(pstFile);
	
			if (!pstFile.sval.toLowerCase().equals(VARIABLE_TOKEN.toLowerCase())) {
				System.out.println("Variable token invalid on line "
					+ pstFile.lineno());
				System.out.println("Found \"" + pstFile.sval
					+ "\" instead of \"" + VARIABLE_TOKEN + "\"");
				return true;
			}
	
			// get the name of the variable
			nextToken(pstFile);
	
			if (mVars.get(pstFile.sval) != null) {
				System.out.println("ERROR: Variable name already specified - line "
					+ pstFile.lineno());
				return true;
			}
	
			String lVarName = pstFile.sval;
	
			// only one derivative in an aux var (it is a term)
			int lNumDerivatives = 0;
	
			// create an array of booleans indicating which derivatives that
			// have been constrained
			boolean[] lDerivs = new boolean[lNumDerivatives + 1];
	
			for (int lD = 0; lD <= lNumDerivatives; lD++)
				lDerivs[lD] = false;
	
			// stuff the variable into the hashmap in order
			// to ensure that it hasnt been already created
			mVars.put(lVarName, lDerivs);
	
			Variable lVar = new Variable(lVarName, lNumDerivatives + 1, "", "", '\u0003');
			Globals.gModel.addAuxVariable(lVar);
	
		}
	
		return false;
	}

	/**
	 * parese in the constraints associated with this system
	 */
	private boolean parseConstraints(StreamTokenizer pstFile) throws IOException {
		mNumConstraintsParsed = 0;
	
		// could have auxiliary variables
		nextToken(pstFile);
	
		if (pstFile.sval.toLowerCase().equals(NUMAUXVARS_TOKEN.toLowerCase())) {
			// parse the auxiliary variables now
			if (parseAuxVariables(pstFile))
				return true;
	
			// get the next next token
			nextToken(pstFile);
		} else {
			System.out.println("WARNING: No Auxiliary Token, assuming no auxiliary variables - skipping to Constraints\n");
			Globals.gModel.setNumAuxVars(0);
		}
	
		// could make this improved by doing some error checking for constraints
	
		// right the aux variables are out of the way and we should have a new
		// constrant token
		if (!pstFile.sval.toLowerCase().equals(CONSTRAINTS_TOKEN.toLowerCase())) {
			System.out.println("Constraints token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + CONSTRAINTS_TOKEN + "\"");
			return true;
		}
	
		// ahh but this token doesnt really tell us anything, lets get another token
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(NUMDIFFPLANES_TOKEN.toLowerCase())) {
			System.out.println("NumDiffPlanes token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + NUMDIFFPLANES_TOKEN	+ "\"");
			return true;
		}
	
		// How many diffferential planes are there??
		nextToken(pstFile);
	
		if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
			System.out.println("ERROR: Expected a number to specify number of differential planes on line" + pstFile.lineno());
			return true;
		}
	
		int lNumDiffPlanes = (int) pstFile.nval;
		Globals.gModel.setNumDiffPlanes(lNumDiffPlanes);
	
		// we can now parse each of the diffferential planes
		for (int k = 0; k < lNumDiffPlanes; k++)
			if (parseDiffPlane(pstFile))
				return true;
	
		// we must ensure that all derivatives have constraints applied to them
		boolean lError = false;

		for (Iterator lIter = Globals.gModel.getVariables().values().iterator(); lIter.hasNext();) {
			Variable lVar = (Variable) lIter.next();
			boolean[] lDers = (boolean[]) mVars.get(lVar.label());
			for (int i = 0; i < lDers.length; i++) {
				if (lDers[i] == false) {
					System.out.println("ERROR: Derivative " + i + " of Variable \"" + lVar.label() + "\" is not constrained");
					lError = true;
				}
			}
		}
	
		if (lError)
			return true;
	
		return false;
	}

	/**
	 * generate a differential plane from the input file
	 */
	private boolean parseDiffPlane(StreamTokenizer pstFile) throws IOException {
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DIFFPLANE_TOKEN.toLowerCase())) {
			System.out.println("DiffPlane token invalid on line "	+ pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DIFFPLANE_TOKEN + "\"");
			return true;
		}
	
		// The diff plane has a number associated with it, not really needed
		nextToken(pstFile);
	
		if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
			System.out.println("ERROR: Expected a number to specify plane index on line"+ pstFile.lineno());
			return true;
		}
	
		// next we have the number of constraints associated with this diff
		// plane
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(NUMCONSTRAINTS_TOKEN.toLowerCase())) {
			System.out.println("NumConstraints token invalid on line "+ pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + NUMCONSTRAINTS_TOKEN+ "\"");
			return true;
		}
	
		// How many constraints??
		nextToken(pstFile);
	
		if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
			System.out.println("ERROR: Expected a number to specify number of constraints on line"+ pstFile.lineno());
			return true;
		}
	
		int lNumConstraints = (int) pstFile.nval;
	
		if (lNumConstraints <= 0) {
			System.out.println("ERROR: Must specify at least one constraint per differential plane - line " + pstFile.lineno());
			return true;
		}
	
		// Create a differential plane
		DiffPlane lDiffPlane = new DiffPlane(lNumConstraints);
	
		// we can now parse each of the constraints and add them
		// to the differential plane
		for (int j = 0; j < lNumConstraints; j++) {
			// parse in a constraint; some kinds create no constraint object
			mConstraint = null;
			if (parseConstraint(pstFile))
				return true;
	
			if (mConstraint != null) {
				lDiffPlane.addConstraint(mConstraint);
			
				// increment the number of constraints
				mConstraint.setIndex(mNumConstraintsParsed++);
			}
		}
	
		// the differential plane now stores all the information on constraints
		Globals.gModel.addDifferntialPlane(lDiffPlane);
	
		return false;
	}

	/**
	 * Parse in one constraint
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraint(StreamTokenizer pstFile) throws IOException {
		nextToken(pstFile);
	
		// make some basic checks on the constraint type
		if (!pstFile.sval.toLowerCase().equals(CONSTRAINT_TOKEN.toLowerCase())) {
			System.out.println("Constraint token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + CONSTRAINT_TOKEN + "\"");
			return true;
		}
	
		nextToken(pstFile);
	
		if (pstFile.sval.toLowerCase().equals(FUNC_TOKEN.toLowerCase()))
			return parseConstraintFunc(pstFile);
	
		if (pstFile.sval.toLowerCase().equals(SUB_TOKEN.toLowerCase()))
			return parseConstraintSub(pstFile);
	
		if (pstFile.sval.toLowerCase().equals(ADD_TOKEN.toLowerCase()))
			return parseConstraintAdd(pstFile);
	
		if (pstFile.sval.toLowerCase().equals(DIV_TOKEN.toLowerCase()))
			return parseConstraintDiv(pstFile);
	
		if (pstFile.sval.toLowerCase().equals(MUL_TOKEN.toLowerCase()))
			return parseConstraintMul(pstFile);
	
		if (pstFile.sval.toLowerCase().equals(INV_TOKEN.toLowerCase()))
			return parseConstraintInv(pstFile);
	
		// ahh but the trig constraints
	
		if (pstFile.sval.toLowerCase().equals(SINE_TOKEN.toLowerCase()))
			return parseConstraintSin(pstFile);
	
		if (pstFile.sval.toLowerCase().equals(COSINE_TOKEN.toLowerCase()))
			return parseConstraintCos(pstFile);
	
		if (pstFile.sval.toLowerCase().equals(TANGENT_TOKEN.toLowerCase()))
			return parseConstraintTan(pstFile);
	
		if (pstFile.sval.toLowerCase().equals(SEC_TOKEN.toLowerCase()))
			return parseConstraintSec(pstFile);
	
		if (pstFile.sval.toLowerCase().equals(COSEC_TOKEN.toLowerCase()))
			return parseConstraintCosec(pstFile);
	
		if (pstFile.sval.toLowerCase().equals(COTAN_TOKEN.toLowerCase()))
			return parseConstraintCotan(pstFile);
	
		if (pstFile.sval.toLowerCase().equals(ARCSIN_TOKEN.toLowerCase()))
			return parseConstraintArcSin(pstFile);
	
		if (pstFile.sval.toLowerCase().equals(ARCCOS_TOKEN.toLowerCase()))
			return parseConstraintArcCos(pstFile);
	
		if (pstFile.sval.toLowerCase().equals(ARCTAN_TOKEN.toLowerCase()))
			return parseConstraintArcTan(pstFile);
	
		if (pstFile.sval.toLowerCase().equals(EXP_TOKEN.toLowerCase()))
			return parseConstraintExp(pstFile);
	
	
		// dealing with complex numbers
		String lConstraint = pstFile.sval.toLowerCase();
	
		if (	lConstraint.equals(COMPLEX_ADD_TOKEN.toLowerCase()) ||
			lConstraint.equals(COMPLEX_MUL_TOKEN.toLowerCase()) ||
			lConstraint.equals(COMPLEX_DIV_TOKEN.toLowerCase()) ||
			lConstraint.equals(COMPLEX_SUB_TOKEN.toLowerCase())
		) {
			return parseConstraintComplexOperation(pstFile, lConstraint);
		}
	
	
		System.out.println("Error: No such constraint type");
	
	
		return true;
	}

	/**
	 * now lets see if can actually generate a constraint of type function
	 * to implement the function X = Y
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraintFunc(StreamTokenizer pstFile) throws IOException {
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Func constraints require 2 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
			System.out.println("ERROR: Expected a number to specify the derivative index on line"+ pstFile.lineno());
			return true;
		}
	
		int lLHSDerivative = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		// grab the name of the variable and store it in the mVars hashtable
		String lVarLHS = pstFile.sval;
	
		// if this is not a specified variable then return false
		Variable lVarL = Globals.gModel.getVariable(lVarLHS);
	
		if (lVarL == null) {
			System.out.println("ERROR: Variable \"" + lVarLHS + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lLHSDerivative >= lVarL.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarLHS);
		lDerivsConstrained[lLHSDerivative] = true;
	
		// RHS derivative
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Func constraints require 2 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lRHSDerivative = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lVarRHS = pstFile.sval;
	
		Variable lVarR = Globals.gModel.getVariable(lVarRHS);
	
		if (lVarR == null) {
			System.out.println("ERROR: Variable \"" + lVarRHS+ "\"has not been specified - line " + pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lRHSDerivative >= lVarR.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lVarRHS);
		lDerivsConstrained[lRHSDerivative] = true;
	
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(NUMMAPPINGS_TOKEN.toLowerCase())) {
			System.out.println("NumMappings token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \""+ NUMMAPPINGS_TOKEN + "\"");
			return true;
		}
	
		// get the number of mappigns we need to store
		nextToken(pstFile);
	
		int lNumMappings = (int) pstFile.nval;
	
		// generate the constraint
		mConstraint = new NewConstraintFunction(lVarLHS, lLHSDerivative, lVarRHS, lRHSDerivative, lNumMappings);
	
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(MAPPINGS_TOKEN.toLowerCase())) {
			System.out.println("Mappings token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \""+ MAPPINGS_TOKEN+ "\"");
			return true;
		}
	
		// read in each of the mapping parameters
		for (int l = 0; l < lNumMappings; l++) {
			// get the LHS mapping
			nextToken(pstFile);
	
			String lMapLHS = pstFile.sval;
	
			// get the RHS mapping
			nextToken(pstFile);
	
			String lMapRHS = pstFile.sval;
	
			// make sure these mappings exist in the variable - qspace associations
			if (Globals.gModel.getTuple(lVarLHS, lLHSDerivative, lMapLHS) == null) {
				System.out.println("Quantity does not exist in quantity space: \'" + lMapLHS + "\' on line " + pstFile.lineno());
				return true;
			}
	
			if (Globals.gModel.getTuple(lVarRHS, lRHSDerivative, lMapRHS) == null) {
				System.out.println("Quantity does not exist in quantity space: \'" + lMapRHS + "\' on line " + pstFile.lineno());
				return true;
			}
	
			((NewConstraintFunction) mConstraint).addMapping(lMapLHS, lMapRHS);
		}
	
		return false;
	}

	/**
	 * now lets see if can actually generate a constraint of type subtraction
	 * to implement the subtraction D = C - B
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraintSub(StreamTokenizer pstFile) throws IOException {
		// parse the result of the subtraction
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line "+ pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN+ "\"");
			System.out.println("Subtract constraints require 3 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lResultDer = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		// grab the name of the variable and store it in the mVars hashtable
		String lVarResult = pstFile.sval;
	
		// if this is not a specified variable then return false
		Variable lVar = Globals.gModel.getVariable(lVarResult);
	
		if (lVar == null) {
		System.out.println("ERROR: Variable \"" + lVarResult + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lResultDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarResult);
		lDerivsConstrained[lResultDer] = true;
	
		// now we are trying to subtract something from a variable
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line "+ pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN+ "\"");
			System.out.println("Subtract constraints require 3 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lSubFromDer = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lVarSubFrom = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lVarSubFrom);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVarSubFrom + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lSubFromDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lVarSubFrom);
		lDerivsConstrained[lSubFromDer] = true;
	
		// now need the other var
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line "+ pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN+ "\"");
			System.out.println("Subtract constraints require 3 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lSubDer = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lVarSub = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lVarSub);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVarSub + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lSubDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lVarSub);
		lDerivsConstrained[lSubDer] = true;
	
		// now lets generate the constraint object
		mConstraint = new NewConstraintSubtract(lVarResult, lResultDer, lVarSubFrom, lSubFromDer, lVarSub, lSubDer);
	
		return false;
	}

	/**
	 * now lets see if can actually generate a constraint of type addition
	 * to implement the addition D = C + B
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraintAdd(StreamTokenizer pstFile) throws IOException {
		// parse the result of the addition
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line "+ pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN+ "\"");
			System.out.println("Addition constraints require 3 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		// get the result's derivative
		int lResultDer = (int) pstFile.nval;
	
		// get the result's name
		nextToken(pstFile);
	
		String lVarResult = pstFile.sval;
	
		// if this is not a specified variable then return false
		Variable lVar = Globals.gModel.getVariable(lVarResult);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVarResult + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lResultDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarResult);
		lDerivsConstrained[lResultDer] = true;
	
		// we are going to add something to the result
		// so we better parse that
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line "+ pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN+ "\"");
			System.out.println("Addition constraints require 3 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lDer1 = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lVar1 = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lVar1);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVar1 + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lDer1 >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lVar1);
		lDerivsConstrained[lDer1] = true;
	
		// okay this var has to be the following
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line "+ pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN+ "\"");
			System.out.println("Addition constraints require 3 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lDer2 = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lVar2 = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lVar2);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVar2 + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lDer2 >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lVar2);
		lDerivsConstrained[lDer2] = true;
	
		// generate the constraint
		mConstraint = new NewConstraintAdd(lVarResult, lResultDer, lVar1, lDer1, lVar2, lDer2);
	
		return false;
	}

	/**
	 * now lets see if can actually generate a constraint of type division
	 * to implement the division D = C / B
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraintDiv(StreamTokenizer pstFile) throws IOException {
		// N = var we are assigning and Der = derivative
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line "+ pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN+ "\"");
			System.out.println("Division constraints require 3 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lResultDer = (int) pstFile.nval;
	
		// get the result's name
		nextToken(pstFile);
	
		String lVarResult = pstFile.sval;
	
		// if this is not a specified variable then return false
		Variable lVar = Globals.gModel.getVariable(lVarResult);
	
		if (lVar == null) {
		System.out.println("ERROR: Variable \"" + lVarResult + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lResultDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarResult);
		lDerivsConstrained[lResultDer] = true;
	
		// okay lets find the numerator
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line "+ pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN+ "\"");
			System.out.println("Division constraints require 3 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lNumeratorDer = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		// grab the name of the variable and store it in the mVars hashtable
		String lNumerator = pstFile.sval;
	
		// if this is not a specified variable then return false
		lVar = Globals.gModel.getVariable(lNumerator);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lNumerator + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lNumeratorDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lNumerator);
		lDerivsConstrained[lNumeratorDer] = true;
	
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line "+ pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN+ "\"");
			System.out.println("Division constraints require 3 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lDenominatorDer = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lDenominator = pstFile.sval;
	
		// if this is not a specified variable then return false
		lVar = Globals.gModel.getVariable(lDenominator);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lDenominator + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lDenominatorDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lDenominator);
		lDerivsConstrained[lDenominatorDer] = true;
	
		// now lets generate the constraint object
		mConstraint = new NewConstraintDivide(lVarResult, lResultDer, lNumerator, lNumeratorDer, lDenominator, lDenominatorDer);
	
		return false;
	}

	/**
	 * now lets see if can actually generate a constraint of type multiplication
	 * to implement the multiplication D = C * B
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraintMul(StreamTokenizer pstFile) throws IOException {
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line "+ pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN+ "\"");
			System.out.println("Multiplication constraints require 3 variables to be specified");
			return true;
		}
	
		// the derivative
		nextToken(pstFile);
	
		int lResultDer = (int) pstFile.nval;
	
		// the name of the variable
		nextToken(pstFile);
	
		String lVarResult = pstFile.sval;
	
		// if this is not a specified variable then return false
		Variable lVar = Globals.gModel.getVariable(lVarResult);
	
		if (lVar == null) {
		System.out.println("ERROR: Variable \"" + lVarResult + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lResultDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarResult);
		lDerivsConstrained[lResultDer] = true;
	
		// now the first multiplicand
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line "+ pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN+ "\"");
			System.out.println("Multiplication constraints require 3 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lMul1Der = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lMul1 = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lMul1);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lMul1 + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lMul1Der >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lMul1);
		lDerivsConstrained[lMul1Der] = true;
	
		// keep parsing
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line "+ pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN+ "\"");
			System.out.println("Multiplication constraints require 3 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lMul2Der = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lMul2 = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lMul2);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lMul2 + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lMul2Der >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lMul2);
		lDerivsConstrained[lMul2Der] = true;
	
		// now lets generate the constraint object
		mConstraint = new NewConstraintMultiply(lVarResult, lResultDer, lMul1, lMul1Der, lMul2, lMul2Der);
	
		return false;
	}

	/**
	 * parse a constraint of type inverse, B = 1/C
	 * (only the constrained derivatives are recorded, no constraint object is generated)
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraintInv(StreamTokenizer pstFile) throws IOException {
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Inverse constraints require 2 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
			System.out.println("ERROR: Expected a number to specify the derivative index on line"+ pstFile.lineno());
			return true;
		}
	
		int lLHSDerivative = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		// grab the name of the variable and store it in the mVars hashtable
		String lVarLHS = pstFile.sval;
	
		// if this is not a specified variable then return false
		Variable lVar = Globals.gModel.getVariable(lVarLHS);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVarLHS + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lLHSDerivative >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarLHS);
		lDerivsConstrained[lLHSDerivative] = true;
	
		// inverse also does the RHS derivative
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Inverse constraints require 2 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lRHSDerivative = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		// grab the name of the variable and store it in the mVars hashtable
		String lVarRHS = pstFile.sval;
	
		// if this is not a specified variable then return false
		lVar = Globals.gModel.getVariable(lVarRHS);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVarRHS + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lRHSDerivative >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lVarRHS);
		lDerivsConstrained[lRHSDerivative] = true;
	
		return false;
	}

	/**
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraintSin(StreamTokenizer pstFile) throws IOException {
		// Xder+1 = sin(Yder)
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Sine constraints require 2 variables to be specified");
			return true;
		}
	
		// the derivative of X
		nextToken(pstFile);
	
		int lResultDer = (int) pstFile.nval;
	
		// the name of the X
		nextToken(pstFile);
	
		String lVarResult = pstFile.sval;
	
		// if this is not a specified variable then return false
		Variable lVar = Globals.gModel.getVariable(lVarResult);
	
		if (lVar == null) {
		System.out.println("ERROR: Variable \"" + lVarResult + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lResultDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarResult);
		lDerivsConstrained[lResultDer] = true;
	
		// now the angle variable
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Sine constraints require 2 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lDer1 = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lAngleVar = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lAngleVar);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lAngleVar + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lDer1 >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lAngleVar);
		lDerivsConstrained[lDer1] = true;
	
		return false;
	}

	/**
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraintCos(StreamTokenizer pstFile) throws IOException {
		// Xder+1 = cos(Yder)
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Cosine constraints require 2 variables to be specified");
			return true;
		}
	
		// the derivative of X
		nextToken(pstFile);
		
		int lResultDer = (int) pstFile.nval;
		
		// the name of the X
		nextToken(pstFile);
		
		String lVarResult = pstFile.sval;
		
		// if this is not a specified variable then return false
		Variable lVar = Globals.gModel.getVariable(lVarResult);
		
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVarResult+ "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lResultDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarResult);
		lDerivsConstrained[lResultDer] = true;
	
		// now the angle variable
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Cosine constraints require 2 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lDer1 = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lAngleVar = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lAngleVar);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lAngleVar + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lDer1 >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lAngleVar);
		lDerivsConstrained[lDer1] = true;
	
		return false;
	}

	/**
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraintTan(StreamTokenizer pstFile) throws IOException {
		// Xder+1 = tan(Yder)
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Tangent constraints require 2 variables to be specified");
			return true;
		}
	
		// the derivative of X
		nextToken(pstFile);
		
		int lResultDer = (int) pstFile.nval;
		
		// the name of the X
		nextToken(pstFile);
		
		String lVarResult = pstFile.sval;
		
		// if this is not a specified variable then return false
		Variable lVar = Globals.gModel.getVariable(lVarResult);
		
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVarResult	+ "\"has not been specified - line " + pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lResultDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarResult);
		lDerivsConstrained[lResultDer] = true;
	
		// now the angle variable
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Tangent constraints require 2 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lDer1 = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lAngleVar = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lAngleVar);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lAngleVar + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lDer1 >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lAngleVar);
		lDerivsConstrained[lDer1] = true;
	
		return false;
	}

	/**
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraintSec(StreamTokenizer pstFile) throws IOException {
		// Xder+1 = sec(Yder)
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Sec constraints require 2 variables to be specified");
			return true;
		}
	
		// the derivative of X
		nextToken(pstFile);
	
		int lResultDer = (int) pstFile.nval;
	
		// the name of the X
		nextToken(pstFile);
	
		String lVarResult = pstFile.sval;
	
		// if this is not a specified variable then return false
		Variable lVar = Globals.gModel.getVariable(lVarResult);
	
		if (lVar == null) {
		System.out.println("ERROR: Variable \"" + lVarResult + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lResultDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarResult);
		lDerivsConstrained[lResultDer] = true;
	
		// now the angle variable
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Sec constraints require 2 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lDer1 = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lAngleVar = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lAngleVar);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lAngleVar + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lDer1 >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lAngleVar);
		lDerivsConstrained[lDer1] = true;
	
		return false;
	}

	/**
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraintCosec(StreamTokenizer pstFile) throws IOException {
		// Xder+1 = cosec(Yder)
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Cosec constraints require 2 variables to be specified");
			return true;
		}
	
		// the derivative of X
		nextToken(pstFile);
	
		int lResultDer = (int) pstFile.nval;
	
		// the name of the X
		nextToken(pstFile);
	
		String lVarResult = pstFile.sval;
	
		// if this is not a specified variable then return false
		Variable lVar = Globals.gModel.getVariable(lVarResult);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVarResult+ "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lResultDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarResult);
		lDerivsConstrained[lResultDer] = true;
	
		// now the angle variable
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Cosec constraints require 2 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lDer1 = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lAngleVar = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lAngleVar);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lAngleVar + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lDer1 >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lAngleVar);
		lDerivsConstrained[lDer1] = true;
	
		return false;
	}

	/**
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraintCotan(StreamTokenizer pstFile) throws IOException {
		// Xder+1 = cotan(Yder)
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Cotan constraints require 2 variables to be specified");
			return true;
		}
	
		// the derivative of X
		nextToken(pstFile);
	
		int lResultDer = (int) pstFile.nval;
	
		// the name of the X
		nextToken(pstFile);
	
		String lVarResult = pstFile.sval;
	
		// if this is not a specified variable then return false
		Variable lVar = Globals.gModel.getVariable(lVarResult);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVarResult + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lResultDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarResult);
		lDerivsConstrained[lResultDer] = true;
	
		// now the angle variable
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Cotan constraints require 2 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lDer1 = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lAngleVar = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lAngleVar);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lAngleVar + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lDer1 >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lAngleVar);
		lDerivsConstrained[lDer1] = true;
	
		return false;
	}

	/**
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraintArcSin(StreamTokenizer pstFile) throws IOException {
		// Xder+1 = Arcsin(Yder)
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("ArcSine constraints require 2 variables to be specified");
			return true;
		}
	
		// the derivative of X
		nextToken(pstFile);
	
		int lResultDer = (int) pstFile.nval;
	
		// the name of the X
		nextToken(pstFile);
	
		String lVarResult = pstFile.sval;
	
		// if this is not a specified variable then return false
		Variable lVar = Globals.gModel.getVariable(lVarResult);
	
		if (lVar == null) {
		System.out.println("ERROR: Variable \"" + lVarResult + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lResultDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarResult);
		lDerivsConstrained[lResultDer] = true;
	
		// now the angle variable
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("ArcSine constraints require 2 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lDer1 = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lAngleVar = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lAngleVar);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lAngleVar + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lDer1 >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lAngleVar);
		lDerivsConstrained[lDer1] = true;
	
		return false;
	}

	/**
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraintArcCos(StreamTokenizer pstFile) throws IOException {
		// Xder+1 = Arccos(Yder)
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("ArcCos constraints require 2 variables to be specified");
			return true;
		}
	
		// the derivative of X
		nextToken(pstFile);
	
		int lResultDer = (int) pstFile.nval;
	
		// the name of the X
		nextToken(pstFile);
	
		String lVarResult = pstFile.sval;
	
		// if this is not a specified variable then return false
		Variable lVar = Globals.gModel.getVariable(lVarResult);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVarResult + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lResultDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarResult);
		lDerivsConstrained[lResultDer] = true;
	
		// now the angle variable
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("ArcCos constraints require 2 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lDer1 = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lAngleVar = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lAngleVar);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lAngleVar+ "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lDer1 >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lAngleVar);
		lDerivsConstrained[lDer1] = true;
	
		return false;
	}

	/**
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraintArcTan(StreamTokenizer pstFile) throws IOException {
		// Xder+1 = Arctan(Yder)
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("ArcTan constraints require 2 variables to be specified");
			return true;
		}
	
		// the derivative of X
		nextToken(pstFile);
	
		int lResultDer = (int) pstFile.nval;
	
		// the name of the X
		nextToken(pstFile);
	
		String lVarResult = pstFile.sval;
	
		// if this is not a specified variable then return false
		Variable lVar = Globals.gModel.getVariable(lVarResult);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVarResult+ "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lResultDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarResult);
		lDerivsConstrained[lResultDer] = true;
	
		// now the angle variable
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line "+ pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN+ "\"");
			System.out.println("ArcTan constraints require 2 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lDer1 = (int) pstFile.nval;
	
		nextToken(pstFile);

		String lAngleVar = pstFile.sval;

		lVar = Globals.gModel.getVariable(lAngleVar);

		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lAngleVar + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}

		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lDer1 >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}

		lDerivsConstrained = (boolean[]) mVars.get(lAngleVar);
		lDerivsConstrained[lDer1] = true;

		return false;
	}

	/**
	 * parse an exponential constraint between two variables
	 * (only the constrained derivatives are recorded, no constraint object is generated)
	 * @param pstFile - the streamtokeniser that holds the input file
	 */
	private boolean parseConstraintExp(StreamTokenizer pstFile) throws IOException {
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Inverse constraints require 2 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
			System.out.println("ERROR: Expected a number to specify the derivative index on line"+ pstFile.lineno());
			return true;
		}
	
		int lLHSDerivative = (int) pstFile.nval;
		
		nextToken(pstFile);
	
		// grab the name of the variable and store it in the mVars hashtable
		String lVarLHS = pstFile.sval;
	
		// if this is not a specified variable then return false
		Variable lVar = Globals.gModel.getVariable(lVarLHS);
	
		if (lVar == null) {
		System.out.println("ERROR: Variable \"" + lVarLHS+ "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lLHSDerivative >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarLHS);
		lDerivsConstrained[lLHSDerivative] = true;
	
		// the RHS derivative
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Inverse constraints require 2 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lRHSDerivative = (int) pstFile.nval;
		nextToken(pstFile);
	
		// grab the name of the variable and store it in the mVars hashtable
		String lVarRHS = pstFile.sval;
	
		// if this is not a specified variable then return false
		lVar = Globals.gModel.getVariable(lVarRHS);
	
		if (lVar == null) {
		System.out.println("ERROR: Variable \"" + lVarRHS + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lRHSDerivative >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lVarRHS);
		lDerivsConstrained[lRHSDerivative] = true;
	
		return false;
	}		
	
	private boolean parseConstraintComplexOperation(StreamTokenizer pstFile, String constraintType) throws IOException {
		// first is X (+-/* )  Y ---> W + i_V2
		// W = real result
		// V2 = imaginary result
	
		// Z (+-/*) Y ---> A + i_B
		// Z = x + i_y
		// A = real result
		// B = imaginary result
	
		// get the real part of the result
		nextToken(pstFile);
		
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Complex constraints require 6 variables to be specified");
			return true;
		}
	
		// the derivative of the result's real part
		nextToken(pstFile);
		
		int lResultRealDer = (int) pstFile.nval;
		
		// the name of the result's real part
		nextToken(pstFile);
		
		String lVarResultReal = pstFile.sval;
		
		// if this is not a specified variable then return false
		Variable lVar = Globals.gModel.getVariable(lVarResultReal);
		
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVarResultReal	+ "\"has not been specified - line " + pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lResultRealDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		boolean[] lDerivsConstrained = (boolean[]) mVars.get(lVarResultReal);
		lDerivsConstrained[lResultRealDer] = true;
	
		// imaginary part of result
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Complex constraints require 6 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lResultComplexDer = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lVarResultComplex = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lVarResultComplex);
	
		if (lVar == null) {
		System.out.println("ERROR: Variable \"" + lVarResultComplex+ "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lResultComplexDer >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lVarResultComplex);
		lDerivsConstrained[lResultComplexDer] = true;
	
		// real part of V1
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Complex constraints require 6 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lDer1Real = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lVar1Real = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lVar1Real);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVar1Real + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lDer1Real >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lVar1Real);
		lDerivsConstrained[lDer1Real] = true;
	
		// imaginary part of V1
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Complex constraints require 6 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lDer1Complex = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lVar1Complex = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lVar1Complex);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVar1Complex+ "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lDer1Complex >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lVar1Complex);
		lDerivsConstrained[lDer1Complex] = true;
	
		// real part of V2
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Complex constraints require 6 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lDer2Real = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lVar2Real = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lVar2Real);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVar2Real + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lDer2Real >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lVar2Real);
		lDerivsConstrained[lDer2Real] = true;
	
		// imaginary part of V2
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(DT_TOKEN.toLowerCase())) {
			System.out.println("Derivative token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + DT_TOKEN + "\"");
			System.out.println("Complex constraints require 6 variables to be specified");
			return true;
		}
	
		nextToken(pstFile);
	
		int lDer2Complex = (int) pstFile.nval;
	
		nextToken(pstFile);
	
		String lVar2Complex = pstFile.sval;
	
		lVar = Globals.gModel.getVariable(lVar2Complex);
	
		if (lVar == null) {
			System.out.println("ERROR: Variable \"" + lVar2Complex + "\"has not been specified - line "+ pstFile.lineno());
			return true;
		}
	
		// check that the derivative is not greater than the number of derivatives
		// defined for the variable
		if (lDer2Complex >= lVar.numDerivatives()) {
			System.out.println("ERROR: derivative is higher than specified when defining variable - line" + pstFile.lineno());
			return true;
		}
	
		lDerivsConstrained = (boolean[]) mVars.get(lVar2Complex);
		lDerivsConstrained[lDer2Complex] = true;
	
		// no constraint object is generated for the complex operations
		if (constraintType.equals(COMPLEX_ADD_TOKEN.toLowerCase())) {
		}
	
		else if (constraintType.equals(COMPLEX_MUL_TOKEN.toLowerCase())) {
		}
	
		else if (constraintType.equals(COMPLEX_DIV_TOKEN.toLowerCase())) {
		}
	
		else if (constraintType.equals(COMPLEX_SUB_TOKEN.toLowerCase())) {
		}
		
		return false;
	}

	/**
	 * parse in variables it might be nice to print
	 */
	private boolean parseVarsToPrint(StreamTokenizer pstFile) throws IOException {
		// how many are there??
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(NUMVARSTOPRINT_TOKEN.toLowerCase())) {
			System.out.println("NumVarsToPrint token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + NUMVARSTOPRINT_TOKEN + "\"");
			return true;
		}
	
		// How many variables are to be printed??
		nextToken(pstFile);
	
		if (pstFile.ttype != StreamTokenizer.TT_NUMBER) {
			System.out.println("ERROR: Expected a number to specify number of variables to print, on line" + pstFile.lineno());
			return true;
		}
	
		int lNumVarsToPrint = (int) pstFile.nval;
	
		Globals.gModel.setNumVarsToPrint(lNumVarsToPrint);
	
		// now we should get the VarsToPrint token
		nextToken(pstFile);
	
		if (!pstFile.sval.toLowerCase().equals(VARSTOPRINT_TOKEN.toLowerCase())) {
			System.out.println("VarsToPrint token invalid on line " + pstFile.lineno());
			System.out.println("Found \"" + pstFile.sval + "\" instead of \"" + VARSTOPRINT_TOKEN + "\"");
			return true;
		}
	
		// now what are the labels??
		for (int j = 0; j < lNumVarsToPrint; j++) {
			// next variable name
			nextToken(pstFile);
	
			if (pstFile.ttype == StreamTokenizer.TT_EOF) {
				System.out.println("ERROR: Not enough variables specified to print");
				return true;
			}
	
			if (mVars.get(pstFile.sval) == null) {
				System.out.println("ERROR: Variable has not been specified - line " + pstFile.lineno());
				return true;
			}
			Globals.gModel.addVarToPrint(pstFile.sval);
		}
	
		return false;
	}

	/**
	 * The nextToken function retrieves another word or number token from the input stream,
	 * skipping any other tokens such as delimeters
	 * @param pstFile - the streamtokeniser that holds the input file
	 * @return true if the end of file was reached
	 */
	public boolean nextToken(StreamTokenizer pstFile) throws IOException {
		pstFile.nextToken();
	
		// some sort of delimeter?
		while (	(pstFile.ttype != StreamTokenizer.TT_WORD) &&	// word
			(pstFile.ttype != StreamTokenizer.TT_NUMBER) &&	// number
			(pstFile.ttype != StreamTokenizer.TT_EOF)) {		// end of file
				pstFile.nextToken();
		}
	
		if (pstFile.ttype == StreamTokenizer.TT_EOF) {
			System.out.println("ERROR: unexpected end-of-file encountered");
			return true;
		}
		
		// numeric tokens have no sval, so store the number's text in it
		if (pstFile.sval == null)
			pstFile.sval = "" + pstFile.nval;
	
		return false;
	}
}
