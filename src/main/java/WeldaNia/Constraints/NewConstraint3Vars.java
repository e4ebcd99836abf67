/*
 * Enforces a three-variable constraint of the form result = operand1 op operand2 over fuzzy
 * tuples, with subclasses supplying the forward range operation and its two inverses. Each tuple
 * becomes an inner range (a..b) and an outer range (a-alpha..b+beta). Both ranges are pushed
 * through the operation, and a new tuple is rebuilt from the two results. getNextValues tries
 * every combination of candidate tuples and keeps those that checkTupleConsistent accepts.
 * updateUnconstrained instead propagates values through a SimState: forward to the result, then
 * backward to each operand. getTuples (or the loops in getNextValues) must fill mTuple1, mTuple2
 * and mTupleRes before checkTupleConsistent reads them.
 */
package WeldaNia.Constraints;

import WeldaNia.Entities.FuzzyQSpace;
import WeldaNia.Entities.FuzzyQSpaceRepository;
import WeldaNia.Entities.FuzzyTuple;
import WeldaNia.Entities.NewConstraint;
import WeldaNia.Entities.Range;
import WeldaNia.Entities.SimState;
import WeldaNia.Entities.State;
import WeldaNia.Entities.Variable;
import WeldaNia.Utilities.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class NewConstraint3Vars extends NewConstraint
{
	/**
	 * True when both operands name the same variable at the same derivative order; set by
	 * getTuples and passed to every forward range operation.
	 */
	protected boolean mSameTuple;

	/**
	 * Forward operation on two ranges; each caller invokes it twice, once for the inner ranges and
	 * once for the outer ranges.
	 */
	protected abstract Range doOperation(Range xiRange1, Range xiRange2, boolean xiSameTuple);
	/**
	 * Yields operand 1 from the result range (first argument) and the operand 2 range (second
	 * argument).
	 */
	protected abstract Range doInverseOperation1(Range xiRange1, Range xiRange2, boolean xiSameTuple);
	/**
	 * Yields operand 2 from the result range (first argument) and the operand 1 range (second
	 * argument).
	 */
	protected abstract Range doInverseOperation2(Range xiRange1, Range xiRange2, boolean xiSameTuple);

	/**
	 * Returns 0 when the alpha-cut interval of mTupleRes overlaps the interval of mTuple1 op
	 * mTuple2, and 2 otherwise. With xiGetTuples false, the state is not read and the fields
	 * already set are used, which is how getNextValues calls it with a null state.
	 */
	protected int checkTupleConsistent(boolean xiGetTuples, SimState xiState)
	{
		if (xiGetTuples)
			getTuples(xiState);

		if (Globals.debug)
			System.out.println("\n\n\n--Checking consistency\n"+this.toString());

		Range lRange1Inner = new Range(mTuple1.a(), mTuple1.b());
		Range lRange1Outer = new Range(mTuple1.a() - mTuple1.alpha(), mTuple1.b() + mTuple1.beta());

		Range lRange2Inner = new Range(mTuple2.a(), mTuple2.b());
		Range lRange2Outer = new Range(mTuple2.a() - mTuple2.alpha(), mTuple2.b() + mTuple2.beta());

		Range lRangeInner = doOperation(lRange1Inner, lRange2Inner, mSameTuple);
		Range lRangeOuter = doOperation(lRange1Outer, lRange2Outer, mSameTuple);

		// The spreads are the gaps between the inner and outer results; e.g. an inner [3,5] and an
		// outer [2,7] give a=3, b=5, alpha=1, beta=2. The tuple is kept in mTempTupleResult
		// because getNextValues reads its bounds afterwards.
		mTempTupleResult = new FuzzyTuple(lRangeInner.min(),
				lRangeInner.max(),
				lRangeInner.min() - lRangeOuter.min(),
				lRangeOuter.max() - lRangeInner.max(),
				mVarResultString + "-tmp");

		mTempTupleResult.doAlphaCut();
		float minexp = mTempTupleResult.min();
		float maxexp = mTempTupleResult.max();
		mTupleRes.doAlphaCut();
		float minres = mTupleRes.min();
		float maxres = mTupleRes.max();

		// Clamp infinite or undefined bounds to a finite range before comparing them.
		if(!(minexp >= -1E19F )||!(minexp <= 1E19F))
			minexp = -1E19F;
		// The checks are written as negated comparisons so that NaN, for which every comparison is
		// false, is clamped along with out-of-range values.
		if(!(maxexp >= -1E19F )||!(maxexp <= 1E19F))
			maxexp = 1E19F;
		if(!(minres >= -1E19F )||!(minres <= 1E19F))
			minres = -1E19F;
		if(!(maxres >= -1E19F )||!(maxres <= 1E19F))
			maxres = 1E19F;

		if(mTupleRes.label().equals("ps-dash") && mTuple1.label().equals("p-max") && mTuple2.label().equals("p-small"))
		{
			System.out.print("");
			mTupleRes.doAlphaCut();
		}

		// The test uses strict interior checks on each end plus an exact-equality case. So [0,2]
		// and [2,4], which only touch at 2, fail, while identical intervals pass. Expected [1,3]
		// against result [2,5] passes because 2 lies strictly between 1 and 3.
		if ((minexp > minres && minexp < maxres) || (maxexp > minres && maxexp < maxres)
				|| (minres > minexp && minres < maxexp) || (maxres > minexp && maxres < maxexp)
				|| (minexp == minres && maxexp == maxres))
		{
			if (Globals.debug)
			{
				System.out.println("TUPLE CONSISTNENT");
				System.out.println(mTuple1+mOperation+mTuple2+" = "+mTempTupleResult);
			}

			// On success, any tuple labelled AuxMax is relabelled AuxTmp. When the result is an
			// auxiliary variable, the computed tuple is also stored under a name built from mIdx.
			if (mTupleRes.label().equals("AuxMax"))
				mTupleRes.setLabel("AuxTmp");
			if (mTuple1.label().equals("AuxMax"))
				mTuple1.setLabel("AuxTmp");
			if (mTuple2.label().equals("AuxMax"))
				mTuple2.setLabel("AuxTmp");
			if (Globals.gModel.getAuxVars().get(mVarResultString) != null)
				Globals.gModel.setAuxTuple("_C"+mIdx+"AuxTmp", mTempTupleResult, false);

			return 0;
		}
		else
		{
			if (Globals.debug)
			{
				System.out.println(mTuple1+mOperation+mTuple2+" != "+mTupleRes);
				System.out.println("Result range = (" + minres + " , " + maxres + ")");
				System.out.println("Expected range = (" + minexp + " , " + maxexp + ")");
			}
			return 2;
		}
	}

	/**
	 * Runs three passes: result from both operands, operand 1 from the new result and operand 2,
	 * then operand 2 from the new result and the new operand 1. A tuple is written only if its
	 * variable is not fixed. Returns 2 if either operand tuple was missing, or if in initial mode
	 * any write reported 2; otherwise it returns 0.
	 */
	protected int updateUnconstrained(SimState xiState, float xiTime, boolean xiInitial)
	{
		int lRet = 0;
		String lType;
		// In initial mode, keys carry the Initial: prefix and end in :Set; otherwise they carry
		// xiTime and end in :Temp.
		if (xiInitial)
			lType = ":Set";
		else
			lType = ":Temp";

		if (Globals.debug)
			System.out.println("\n\n\n--Checking consistency\n"+this.toString());

		String lLHS;
		String lRHS;
		String lRes;
		//Find the tuples
		if (xiInitial)
		{
			lLHS = "Initial:"+mVar1String+":"+mDer1+":Set";
			lRHS = "Initial:"+mVar2String+":"+mDer2+":Set";
			lRes = "Initial:"+mVarResultString+":"+mDerResult+":Set";
		}
		else
		{
			lLHS = mVar1String+":"+mDer1+":"+xiTime+lType;
			lRHS = mVar2String+":"+mDer2+":"+xiTime+lType;
			lRes = mVarResultString+":"+mDerResult+":"+xiTime+lType;
		}

		// Each lookup falls back to the :Set key at the same time. The fallback key then replaces
		// the first one, so the reloads further down use it.
		FuzzyTuple lTuple1 = xiState.getTuple(lLHS);
		if (lTuple1 == null)
		{
			lLHS = mVar1String+":"+mDer1+":"+xiTime+":Set";
			lTuple1 = xiState.getTuple(lLHS);
		}
		FuzzyTuple lTuple2 = xiState.getTuple(lRHS);
		if (lTuple2 == null)
		{
			lRHS = mVar2String+":"+mDer2+":"+xiTime+":Set";
			lTuple2 = xiState.getTuple(lRHS);
		}
		FuzzyTuple lTupleR = xiState.getTuple(lRes);
		if (lTupleR == null)
		{
			lRes = mVarResultString+":"+mDerResult+":"+xiTime+":Set";
			lTupleR = xiState.getTuple(lRes);
		}
		// A missing operand is replaced by a tuple labelled UnD so the arithmetic can still run,
		// and the return value becomes 2.
		if (lTuple1 ==  null)
		{
			lRet = 2;
			lTuple1 = new FuzzyTuple("UnD");
		}
		if (lTuple2 ==  null)
		{
			lRet = 2;
			lTuple2 = new FuzzyTuple("UnD");
		}

		//Calculate range 1 op range 2, and update the result tuple with the original derivative
		Range lRange1Inner = new Range(lTuple1.a(), lTuple1.b());
		Range lRange1Outer = new Range(lTuple1.a() - lTuple1.alpha(), lTuple1.b() + lTuple1.beta());

		Range lRange2Inner = new Range(lTuple2.a(), lTuple2.b());
		Range lRange2Outer = new Range(lTuple2.a() - lTuple2.alpha(), lTuple2.b() + lTuple2.beta());

		Range lRangeResInner = doOperation(lRange1Inner, lRange2Inner, mSameTuple);
		Range lRangeResOuter = doOperation(lRange1Outer, lRange2Outer, mSameTuple);

		// Labelled with the same key scheme, e.g. variable x at derivative 1 and time 2.0 outside
		// initial mode gives "x:1:2.0:Temp".
		FuzzyTuple lNewFTR = new FuzzyTuple(lRangeResInner.min(),
				lRangeResInner.max(),
				lRangeResInner.min() - lRangeResOuter.min(),
				lRangeResOuter.max() - lRangeResInner.max(),
				mVarResultString+":"+mDerResult+":"+xiTime+lType);

		Variable lVar = xiState.getInitialState().getVariable(mVarResultString);
		// A fixed variable is never written, but the computed tuple is still fed into both inverse
		// passes.
		if (!lVar.isFixed())
		{
			//Check if the tuple exists!
			if (xiState.getTuple(lNewFTR.label()) == null)
				xiState.addTuple(lNewFTR);
			else
				if (xiState.setTuple(lNewFTR.label(), lNewFTR, true) == 2)
				{
					if (xiInitial)
						lRet = 2;
					if (Globals.debug)
					{
						System.out.println("Found an incosistent Tuple: " + lNewFTR);
						System.out.println("Value should be in range: " + xiState.getTuple(lNewFTR.label()));
					}
				}
			// The tuple is read back from the state rather than taken from lNewFTR, so the
			// variable and the inverse passes see what the state holds after setTuple.
			lNewFTR = xiState.getTuple(lNewFTR.label());
			lVar.setValue(mDerResult, lNewFTR);
			xiState.getInitialState().setVariable(lVar);

			// In initial mode, a copy is also stored under the Initial: key, or under its fallback
			// if that was used.
			if (xiInitial)
			{
				String lInitialString = lRes;
				FuzzyTuple lFTemp = lNewFTR.copy();
				lFTemp.setLabel(lInitialString);
				xiState.setTuple(lFTemp.label(), lFTemp, true);
			}
		}

		// For multiplication, a result whose a or b is 0 stops propagation here, leaving both
		// operands unchanged.
		if (mOperation.equals("*") && (lNewFTR.a() == 0 || lNewFTR.b() == 0))
			return lRet;

		// Outside initial mode, the operands are reloaded by key so they reflect the write above. A
		// missing operand 2 stays "UnD", as above.
		if (!xiInitial)
		{
			lTuple1 = xiState.getTuple(lLHS);
			lTuple2 = xiState.getTuple(lRHS);
			lTupleR = xiState.getTuple(lRes);
			if (lTuple2 == null)
				lTuple2 = new FuzzyTuple("UnD");
		}

		//Calculate the first inverse of result and range 2, and update operand 1 with the original derivative
		lRange1Inner = new Range(lNewFTR.a(), lNewFTR.b());
		lRange1Outer = new Range(lNewFTR.a() - lNewFTR.alpha(), lNewFTR.b() + lNewFTR.beta());

		lRange2Inner = new Range(lTuple2.a(), lTuple2.b());
		lRange2Outer = new Range(lTuple2.a() - lTuple2.alpha(), lTuple2.b() + lTuple2.beta());

		//Special cases:
		boolean lSameTuple;
		// This flag compares operand 2 with the result, because those are the two ranges fed to
		// the first inverse.
		if (mDer2 == mDerResult && mVar2String.equals(mVarResultString))
			lSameTuple = true;
		else
			lSameTuple = false;

		lRangeResInner = doInverseOperation1(lRange1Inner, lRange2Inner, lSameTuple);
		lRangeResOuter = doInverseOperation1(lRange1Outer, lRange2Outer, lSameTuple);
		FuzzyTuple lNewFT1 = new FuzzyTuple(lRangeResInner.min(),
				lRangeResInner.max(),
				lRangeResInner.min() - lRangeResOuter.min(),
				lRangeResOuter.max() - lRangeResInner.max(),
				mVar1String+":"+mDer1+":"+xiTime+lType);

		lVar = xiState.getInitialState().getVariable(mVar1String);
		if (!lVar.isFixed())
		{
			//Check if the tuple exists!
			if (xiState.getTuple(lNewFT1.label()) == null)
				xiState.addTuple(lNewFT1);
			else
				if (xiState.setTuple(lNewFT1.label(), lNewFT1, true) == 2)
				{
					if (xiInitial)
						lRet = 2;
					if (Globals.debug)
					{
						System.out.println("Found an incosistent Tuple: " + lNewFT1);
						System.out.println("Value should be in range: " + xiState.getTuple(lNewFT1.label()));
					}
				}
			lNewFT1 = xiState.getTuple(lNewFT1.label());
			lVar.setValue(mDer1, lNewFT1);
			xiState.getInitialState().setVariable(lVar);

			if (xiInitial)
			{
				// The copy takes the label of the operand 1 tuple found at the start, not the lLHS
				// key.
				String lInitialString = lTuple1.label();
				FuzzyTuple lFTemp = lNewFT1.copy();
				lFTemp.setLabel(lInitialString);
				xiState.setTuple(lFTemp.label(), lFTemp, true);
			}
		}

		if (!xiInitial)
		{
			lTuple1 = xiState.getTuple(lLHS);
			lTuple2 = xiState.getTuple(lRHS);
			lTupleR = xiState.getTuple(lRes);
		}
		//Calculate the second inverse of result and operand 1, and update operand 2 with the original derivative
		lRange1Inner = new Range(lNewFTR.a(), lNewFTR.b());
		lRange1Outer = new Range(lNewFTR.a() - lNewFTR.alpha(), lNewFTR.b() + lNewFTR.beta());

		// The second inverse uses the operand 1 tuple just computed (as stored, when not fixed),
		// not the one read at the start.
		lRange2Inner = new Range(lNewFT1.a(), lNewFT1.b());
		lRange2Outer = new Range(lNewFT1.a() - lNewFT1.alpha(), lNewFT1.b() + lNewFT1.beta());

		//Special cases:
		if (mDer1 == mDerResult && mVar1String.equals(mVarResultString))
			lSameTuple = true;
		else
			lSameTuple = false;

		// This flag compares operand 1 with the result, matching the pair of ranges fed to the
		// second inverse.
		lRangeResInner = doInverseOperation2(lRange1Inner, lRange2Inner, lSameTuple);
		lRangeResOuter = doInverseOperation2(lRange1Outer, lRange2Outer, lSameTuple);

		FuzzyTuple lNewFT2 = new FuzzyTuple(lRangeResInner.min(),
				lRangeResInner.max(),
				lRangeResInner.min() - lRangeResOuter.min(),
				lRangeResOuter.max() - lRangeResInner.max(),
				mVar2String+":"+mDer2+":"+xiTime+lType);

		lVar = xiState.getInitialState().getVariable(mVar2String);
		if (!lVar.isFixed())
		{
			//Check if the tuple exists!
			if (xiState.getTuple(lNewFT2.label()) == null)
				xiState.addTuple(lNewFT2);
			else
				if (xiState.setTuple(lNewFT2.label(), lNewFT2, true) == 2)
				{
					if (xiInitial)
						lRet = 2;
					if (Globals.debug)
					{
						System.out.println("Found an incosistent Tuple: " + lNewFT2);
						System.out.println("Value should be in range: " + xiState.getTuple(lNewFT2.label()));
					}
				}
			lNewFT2 = xiState.getTuple(lNewFT2.label());
			lVar.setValue(mDer2, lNewFT2);
			xiState.getInitialState().setVariable(lVar);

			if (xiInitial)
			{
				String lInitialString = lTuple2.label();
				FuzzyTuple lFTemp = lNewFT2.copy();
				lFTemp.setLabel(lInitialString);
				xiState.setTuple(lFTemp.label(), lFTemp, true);
			}
		}

		return lRet;
	}

	/**
	 * Builds a SimState from xiState and the model's auxiliary tuples, then collects candidate
	 * tuples for the result and both operands. Each accepted combination becomes a String[3] of
	 * result, operand 1 and operand 2 labels. An auxiliary entry gets its bounds appended, e.g.
	 * "AuxTmp:0.0:4.0". The result uses the computed mTempTupleResult bounds; the operands use
	 * a-alpha and b+beta.
	 */
	public ArrayList getNextValues(State xiState)
	{
		ArrayList lTuples = new ArrayList();
		getTuples(new SimState(xiState, Globals.gModel.getAuxTuples()));

		FuzzyQSpaceRepository lFQSR = Globals.gModel.getFQSR();

		FuzzyQSpace lQSRes;
		HashMap lTuplesRes;
		boolean lAuxRes;
		// For a normal variable, the candidate map holds tuple names resolved through its quantity
		// space. For an auxiliary variable, it holds one FuzzyTuple itself, so these flags decide
		// how each value is read in the loops.
		if (!(lAuxRes = Globals.gModel.auxVariable(mVarResultString)))
		{
			lQSRes = lFQSR.getQSpace(Globals.gModel.getAssociatedQSpaces(mVarResultString,mDerResult));
			lTuplesRes = getNextTuples(mVarResult, mDerResult);
		}
		else
		{
			lTuplesRes = new HashMap(1);
			FuzzyTuple lFT = Globals.gModel.getAuxTuple(mVarResultString);
			lTuplesRes.put(mVarResultString, lFT);
			lQSRes = null;
		}

		HashMap lTuples1;
		FuzzyQSpace lQS1;
		boolean lAux1;
		if (!(lAux1 = Globals.gModel.auxVariable(mVar1String)))
		{
			lQS1 = lFQSR.getQSpace(Globals.gModel.getAssociatedQSpaces(mVar1String,mDer1));
			lTuples1 = getNextTuples(mVar1, mDer1);
		}
		else
		{
			lTuples1 = new HashMap(1);
			lTuples1.put(mVar1String, Globals.gModel.getAuxTuple(mVar1String));
			lQS1 = null;
		}

		HashMap lTuples2;
		FuzzyQSpace lQS2;
		boolean lAux2;
		if (!(lAux2 = Globals.gModel.auxVariable(mVar2String)))
		{
			lQS2 = lFQSR.getQSpace(Globals.gModel.getAssociatedQSpaces(mVar2String,mDer2));
			lTuples2 = getNextTuples(mVar2, mDer2);
		}
		else
		{
			lTuples2 = new HashMap(1);
			lTuples2.put(mVar2String, Globals.gModel.getAuxTuple(mVar2String));
			lQS2 = null;
		}

		String[] lTuple;
		Iterator lIter1, lIter2, lIter3;
		// The nested loops assign mTupleRes, mTuple1 and mTuple2 directly because
		// checkTupleConsistent reads those fields. If any of the three candidate maps is empty,
		// the list comes back empty.
		lIter1 = lTuplesRes.values().iterator();
		while (lIter1.hasNext())
		{
			if (lAuxRes)
				mTupleRes = (FuzzyTuple) lIter1.next();
			else
				mTupleRes = lQSRes.getTuple((String) lIter1.next());
			lIter2 = lTuples1.values().iterator();
			while (lIter2.hasNext())
			{
				if (lAux1)
					mTuple1 = (FuzzyTuple) lIter2.next();
				else
					mTuple1 = lQS1.getTuple((String) lIter2.next());
				lIter3= lTuples2.values().iterator();
				while (lIter3.hasNext())
				{
					if (lAux2)
						mTuple2 = (FuzzyTuple) lIter3.next();
					else
						mTuple2 = lQS2.getTuple((String) lIter3.next());

					//Call constraint consistency checking on the current tuple combination
					if (checkTupleConsistent(false, null) == 0)
					{
						lTuple = new String[3];
						if (lAuxRes)
							lTuple[0] = new String(mTupleRes.label()+":"+mTempTupleResult.min()+":"+mTempTupleResult.max());
						else
							lTuple[0] = new String(mTupleRes.label());
						if (lAux1)
							lTuple[1] = new String(mTuple1.label()+":"+(mTuple1.a()-mTuple1.alpha())+":"+(mTuple1.b()+mTuple1.beta()));
						else
							lTuple[1] = new String(mTuple1.label());
						if (lAux2)
							lTuple[2] = new String(mTuple2.label()+":"+(mTuple2.a()-mTuple2.alpha())+":"+(mTuple2.b()+mTuple2.beta()));
						else
							lTuple[2] = new String(mTuple2.label());

						lTuples.add(lTuple);
					}
				}
			}
		}
		setAuxTuple();

		if (Globals.debug)
		{
			System.out.println("NewConstraint3Vars#getNextValues() returned:");
			lIter1 = lTuples.iterator();
			while (lIter1.hasNext())
			{
				lTuple = (String[]) lIter1.next();
				for (int i1 = 0; i1 < lTuple.length; i1++)
				{
					System.out.print(lTuple[i1] + "\t");
				}
				System.out.println("");
			}
			System.out.println("\n");
		}
		return lTuples;
	}

	/**
	 * True only when a non-auxiliary variable's current tuple exists and reports itself undefined;
	 * null tuples and auxiliary variables never make this true.
	 */
	public boolean undefined()
	{
		if ((!Globals.gModel.auxVariable(mVar1String) && mTuple1 != null && mTuple1.undefined()
			|| (!Globals.gModel.auxVariable(mVar2String) && mTuple2 != null && mTuple2.undefined())
			|| (!Globals.gModel.auxVariable(mVarResultString) && mTupleRes != null && mTupleRes.undefined())))
			return true;
		else
			return false;
	}

	/**
	 * Reads each variable from the state's initial state and takes its tuple at this constraint's
	 * derivative order. It also refreshes mSameTuple, which the forward operation relies on.
	 */
	public void getTuples(SimState xiState)
	{
		//get the variable, and then the tuple
		mVar1 = xiState.getInitialState().getVariable(mVar1String);
		mVar2 = xiState.getInitialState().getVariable(mVar2String);
		mVarResult = xiState.getInitialState().getVariable(mVarResultString);

		mTuple1 = mVar1.getTuple(mDer1);
		mTuple2 = mVar2.getTuple(mDer2);
		mTupleRes = mVarResult.getTuple(mDerResult);

		if (mDer1 == mDer2 && mVar1String.equals(mVar2String))
			mSameTuple = true;
		else
			mSameTuple = false;
	}

	/**
	 * Derivative orders are kept both in mDers and in the named fields. mVars lists names in the
	 * order result, operand 1, operand 2. mOperation and mConstraintName are left for subclasses
	 * to set.
	 */
	public NewConstraint3Vars(String xiResult, int xiResultDer, String xiVar1, int xiVar1Der, String xiVar2, int xiVar2Der)
	{
		mVarResultString = xiResult;

		mVar1String = xiVar1;
		mVar2String = xiVar2;

		mDers = new int[3];
		mDers[0] = xiResultDer;
		mDers[1] = xiVar1Der;
		mDers[2] = xiVar2Der;
		mDerResult = mDers[0];
		mDer1 = mDers[1];
		mDer2 = mDers[2];

		mVars = new ArrayList(3);
		mVars.add(xiResult);
		mVars.add(xiVar1);
		mVars.add(xiVar2);
	}

	/**
	 * Order 0 prints the bare name, order 1 gives "dx/dt", and order 2 gives "d2x/dt2".
	 */
	public String toString()
	{
		String lOut = mConstraintName + " Constraint" + Globals.NEWLINE;
		if (mDerResult > 1)
			lOut += "d"+mDerResult+mVarResultString+"/dt"+mDerResult;
		else if (mDerResult == 1)
			lOut += "d"+mVarResultString+"/dt";
		else
			lOut += mVarResultString;
		lOut += " = ";
		if (mDer1 > 1)
			lOut += "d"+mDer1+mVar1String+"/dt"+mDer1;
		else if (mDer1 == 1)
			lOut += "d"+mVar1String+"/dt";
		else
			lOut += mVar1String;
		lOut += " " + mOperation + " ";
		if (mDer2 > 1)
			lOut += "d"+mDer2+mVar2String+"/dt"+mDer2;
		else if (mDer2 == 1)
			lOut += "d"+mVar2String+"/dt";
		else
			lOut += mVar2String;
		lOut += Globals.NEWLINE;

		return lOut;
	}
}
