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

/**
 * Abstract class for constraints on two variables. Subclasses must implement
 * doOperation() & doInverseOperation().
 * Standard methods for the class are defined in NewConstraint.
 */
public abstract class NewConstraint2Vars extends NewConstraint {

    // Abstract methods

    /**
     * do operation of subclass on Range input
     *
     * @param var1 range
     * @return range result
     */
    protected abstract Range doOperation(Range var1);

    /**
     * do inverse operation of subclass on Range input
     *
     * @param var1 range
     * @return range result
     */
    protected abstract Range doInverseOperation(Range var1);

    /**
     * attempts to match given tuples to constraint via operation,
     * alpha cuts and checking consistency
     *
     * @param xiGetTuples whether to get tuples or not
     * @param state     to get tuples for (if get tuples set to true)
     * @return 0 if successful, 2 otherwise
     */
    protected int checkTupleConsistent(boolean xiGetTuples, SimState state) {
        // Apply operation and check the result overlaps the result tuple,
        // if not return 2
        if (xiGetTuples) {
            // When xiGetTuples is false, the caller must already have set mTuple1 and mTupleRes, and
            // state may be null, as in getNextValues.
            getTuples(state);
        }

        if (Globals.debug) {
            System.out.println(
                    "\n\n\n--Checking consistency\n" + toString());
        }

        // operation
        Range range1Inner = new Range(mTuple1.a(), mTuple1.b());
        // The inner range is the core [a, b] and the outer range is the support [a - alpha, b +
        // beta]. Each goes through the operation separately.
        Range range1Outer = new Range(mTuple1.a() - mTuple1.alpha(),
                mTuple1.b() + mTuple1.beta());
        Range rangeInner = doOperation(range1Inner);
        Range rangeOuter = doOperation(range1Outer);
        // The widths are the gaps between the mapped core and the mapped support. For example, if
        // the core maps to [4, 8] and the support to [2, 10], the result is a=4, b=8, alpha=2,
        // beta=2.
        mTempTupleResult = new FuzzyTuple(rangeInner.min(), rangeInner.max(),
                rangeInner.min() - rangeOuter.min(),
                rangeOuter.max() - rangeInner.max(), mVarResultString + "-tmp");
        float lA = mTempTupleResult.min();
        float lB = mTempTupleResult.max();
        // The alpha cut is applied to mTupleRes before its min and max are read.
        mTupleRes.doAlphaCut();
        float lResA = mTupleRes.min();
        float lResB = mTupleRes.max();
        // The overlap test uses strict inequalities. Ranges that only touch, such as [1, 2] and
        // [2, 3], are inconsistent. Identical ranges, including equal points like [2, 2] and [2,
        // 2], pass only through the last clause.
        if ((lA > lResA && lA < lResB) || (lB > lResA && lB < lResB)
                || (lResA > lA && lResA < lB)
                || (lResB > lA && lResB < lB) || (lA == lResA && lB == lResB)
        ) {

            if (Globals.debug) {
                System.out.println("TUPLE CONSISTNENT");
                System.out.println(mOperation + mTuple1 + " = " + mTempTupleResult);
            }

            // Reset labels where tuples might be used, otherwise old labels
            // lead to update problems
            // (labels are also used to store variables in aux table then)
            if (mTupleRes.label().equals("AuxMax")) {
                mTupleRes.setLabel("AuxTmp");
            }
            if (mTuple1.label().equals("AuxMax")) {
                mTuple1.setLabel("AuxTmp");
            }

            // only store the temporary result in the aux table when the
            // result variable is an aux variable
            if (Globals.gModel.getAuxVars().get(mVarResultString) != null) {
                // The key includes the constraint index mIdx, so each constraint writes its own
                // temporary aux entry.
                Globals.gModel.setAuxTuple(
                        "_C" + mIdx + "AuxTmp", mTempTupleResult, false);
            }

            return 0;
        } else { // tuples are inconsistent!

            if (Globals.debug) {
                System.out.println(
                        mOperation + mTuple1 + " != " + mTupleRes);
                System.out.println(
                        "Result range = (" + lResA + " , " + lResB + ")");
                System.out.println("Expected range = (" + lA + " , " + lB + ")");
            }
        }
        return 2;
    }

    /**
     * method to update state with the appropriate Tuple values Used in semiQ
     * simulations Get the appropriate tuples for given variable and derivative if
     * the variable and derivative tuples are fixed then leave tuples as they are,
     * if not then do the operation and assign tuples to them use an inverse
     * operation on the other tuple to get it's range
     *
     * @param state      to update
     * @param xiTime     in seconds
     * @param xiInitial  if initial state, otherwise temporarily set
     * @return 0, or 2 if an inconsistency was found in the initial state
     */
    protected int updateUnconstrained(SimState state, float xiTime, boolean xiInitial) {
        // Value to return - set to inconsistent if inconsistency in initial
        int ret = 0;
        // New tuples are labelled with this suffix, while the tuples read below always end in
        // ":Set".
        String lType;
        if (xiInitial) {
            lType = new String(":Set");
        } else {
            lType = new String(":Temp");
        }

        if (Globals.debug) {
            System.out.println(
                    "\n\n\n--Checking consistency semiQ\n" + toString());
        }

        // Labels of the tuples to read, keyed by "Initial" or by time
        String lLHS, lRHS;
        // Label example: variable x with derivative 1 at time 0.5 reads "x:1:0.5:Set", and in the
        // initial state it reads "Initial:x:1:Set".
        if (xiInitial) {
            lLHS = new String("Initial:" + mVarResultString + ":" + mDerResult + ":Set");
            lRHS = new String("Initial:" + mVar1String + ":" + mDer1 + ":Set");
        } else {
            lLHS = new String(
                    mVarResultString + ":" + mDerResult + ":" + xiTime + ":Set");
            lRHS = new String(mVar1String + ":" + mDer1 + ":" + xiTime + ":Set");
        }

        // Both labels must be present in the state, because these tuples are dereferenced without
        // a null check.
        FuzzyTuple lTupleLHS = state.getTuple(lLHS);
        FuzzyTuple lTupleRHS = state.getTuple(lRHS);
        FuzzyTuple lNewFTLHS;
        // in the initial state an unbounded RHS tells nothing, so keep the
        // LHS tuple as it is
        if (xiInitial && (lTupleRHS.a() == -Variable.UNSET_VALUE && lTupleRHS.b() == Variable.UNSET_VALUE)) {
            // The LHS is copied unchanged under the new time label.
            lNewFTLHS = new FuzzyTuple(
                    lTupleLHS.a(), lTupleLHS.b(),
                    lTupleLHS.alpha(), lTupleLHS.beta(),
                    mVarResultString + ":" + mDerResult + ":" + xiTime + lType);
        } else { // apply operation to RHS inner and outer ranges
            Range range1Inner = new Range(lTupleRHS.a(), lTupleRHS.b());
            Range range1Outer = new Range(lTupleRHS.a() - lTupleRHS.alpha(),
                    lTupleRHS.b() + lTupleRHS.beta());
            Range rangeInner = doOperation(range1Inner);
            Range rangeOuter = doOperation(range1Outer);
            lNewFTLHS = new FuzzyTuple(rangeInner.min(), rangeInner.max(),
                    rangeInner.min() - rangeOuter.min(),
                    rangeOuter.max() - rangeInner.max(),
                    mVarResultString + ":" + mDerResult + ":" + xiTime + lType);
        }

        // If this variable is fixed then ignore operation and continue as
        // it's fixed

        // Set the modified result to the appropriate Tuple

        // Check consistency with possible existing tuple value

        // If tuples aren't consistent with existing tuple values then
        //      If were looking at the Initial State (first/Set) time then we are
        //          inconsistent and should let parent know
        //      else we are in the '_tmp' times and inconsistent values are fine

        Variable lVar =
                state.getInitialState().getVariable(mVarResultString);
        // A fixed variable keeps its value: neither the state tuple nor the variable is touched.
        if (!(lVar.isFixed())) {
            // A new label is added without a consistency check. An existing one is updated via
            // setTuple, which returns 2 when inconsistent. That result counts only in the initial
            // state and is ignored at other times.
            if (state.getTuple(lNewFTLHS.label()) == null) {
                state.addTuple(lNewFTLHS);
            } else if (state.setTuple(lNewFTLHS.label(), lNewFTLHS,
                    true)
                    == 2) {
                if (Globals.debug) {
                    System.out.println(
                            "Found an incosistent Tuple: " + lNewFTLHS);
                    System.out.println(
                            "Value should be in range: "
                                    + state.getTuple(lNewFTLHS.label()));
                }
                if (xiInitial) {
                    ret = 2;
                }
            }
            // Reread so that the variable and the inverse step below use the tuple the state holds
            // after the update.
            lNewFTLHS = state.getTuple(lNewFTLHS.label());
            // set the lVar with lNewFTLHS value
            lVar.setValue(mDerResult, lNewFTLHS);
            state.getInitialState().setVariable(lVar);
            // store the value under the initial label too
            if (xiInitial) { // an initial state
                // In the initial state the result is also stored under the "Initial:" label read
                // at the start, so later reads of that label see it.
                String lInitialString = (lTupleLHS.label());
                FuzzyTuple lFTemp = lNewFTLHS.copy();
                lFTemp.setLabel(lInitialString);
                state.setTuple(lFTemp.label(), lFTemp, true);
            }// end if
        }/* end if first */
        if (!xiInitial) {
            // Regenerate Tuples for the time point
            lTupleLHS = state.getTuple(mVarResultString + ":" + mDerResult + ":"
                    + xiTime + ":Set");
            lTupleRHS = state.getTuple(mVar1String + ":" + mDer1 + ":"
                    + xiTime + ":Set");
        }/* end if not first */

        // If the result variable is fixed, lNewFTLHS is the freshly computed tuple rather than a
        // stored one, because the reread above is skipped.
        Range range1Inner = new Range(lNewFTLHS.a(), lNewFTLHS.b());
        Range range1Outer = new Range(lNewFTLHS.a() - lNewFTLHS.alpha(),
                lNewFTLHS.b() + lNewFTLHS.beta());
        // The inverse operation derives the RHS core and support from the LHS in the same way as
        // the forward step.
        Range rangeInner = doInverseOperation(range1Inner);
        Range rangeOuter = doInverseOperation(range1Outer);

        // build new fuzzy tuple from the inverse ranges
        FuzzyTuple lNewFTRHS = new FuzzyTuple(rangeInner.min(), rangeInner.max(),
                rangeInner.min() - rangeOuter.min(),
                rangeOuter.max() - rangeInner.max(),
                mVar1String + ":" + mDer1 + ":" + xiTime + lType);

        // If this variable is fixed then ignore operation and continue as
        // it's fixed

        // Set the modified result to the appropriate Tuple

        // Check consistency with possible existing tuple value

        // If tuples aren't consistent with existing tuple values then
        //      If were looking at the Initial State (first/Set) time then we
        // are inconsistent and should let parent know
        //      else we are in the '_tmp' times and inconsistent values are fine
        lVar = state.getInitialState().getVariable(mVar1String);
        if (!(lVar.isFixed())) {
            if (state.getTuple(lNewFTRHS.label()) == null) {
                state.addTuple(lNewFTRHS);
            } else if (state.setTuple(lNewFTRHS.label(), lNewFTRHS,
                    true)
                    == 2) {
                if (Globals.debug) {
                    System.out.println(
                            "Found an incosistent Tuple: " + lNewFTRHS);
                    System.out.println(
                            "Value should be in range: "
                                    + state.getTuple(lNewFTRHS.label()));
                }
                if (xiInitial) {
                    ret = 2;
                }
            }
            lNewFTRHS = state.getTuple(lNewFTRHS.label());
            // set the lVar with lNewFTRHS value
            lVar.setValue(mDer1, lNewFTRHS);
            state.getInitialState().setVariable(lVar);
            // store the value under the initial label too
            if (xiInitial) { // an initial state
                // lTupleRHS still holds the "Initial:" tuple here, since it is only reread outside
                // the initial state.
                String lInitialString = (lTupleRHS.label());
                FuzzyTuple lFTemp = lNewFTRHS.copy();
                lFTemp.setLabel(lInitialString);
                state.setTuple(lFTemp.label(), lFTemp, true);
            }// end if
        }/* end if first */

        // ret is 2 only when an inconsistency was found in the initial state, on either side.
        return ret;
    }/* end method updateUnconstrained */

    /**
     * attempts to get all possible values between outer min/max and inner min/max
     * of tuple one, constrained by other tuple consistency using alpha cuts
     *
     * @param state containing tuples to find values for
     * @return ArrayList of possible combinations of Strings of tuple labels
     */
    public ArrayList getNextValues(State state) {
        // Iterate through all combinations of LHS and RHS tuples, and add
        // each consistent combination as a String[] to ArrayList
        ArrayList ret = new ArrayList();
        // Loads mVar1, mVarResult and their tuples; getNextTuples below needs those variables.
        getTuples(new SimState(state, Globals.gModel.getAuxTuples()));
        FuzzyQSpaceRepository lFQSR = Globals.gModel.getFQSR();
        // If LHS variable is aux then take from aux tuple table,
        // otherwise take from qspaces
        HashMap lTuplesLHS;
        FuzzyQSpace lLHSQS;
        boolean lLHSAux;
        // An aux variable offers a single candidate, its current aux tuple. Otherwise the map
        // values are tuple labels resolved through the variable's quantity space.
        if (!(lLHSAux = Globals.gModel.auxVariable(mVarResultString))) {
            lLHSQS = lFQSR.getQSpace(
                    Globals.gModel.getAssociatedQSpaces(mVarResultString, mDerResult));
            lTuplesLHS = getNextTuples(mVarResult, mDerResult);
        } else { // LHS is aux
            lLHSQS = null;
            lTuplesLHS = new HashMap(1);
            FuzzyTuple lFT = Globals.gModel.getAuxTuple(mVarResultString);
            lTuplesLHS.put(mVarResultString, lFT);
        }
        // RHS
        HashMap lTuplesRHS;
        FuzzyQSpace lRHSQS;
        boolean lRHSAux;
        if (!(lRHSAux = Globals.gModel.auxVariable(mVar1String))) {
            lRHSQS = lFQSR.getQSpace(
                    Globals.gModel.getAssociatedQSpaces(mVar1String, mDer1));
            lTuplesRHS = getNextTuples(mVar1, mDer1);
        } else { // RHS is aux
            lRHSQS = null;
            lTuplesRHS = new HashMap(1);
            lTuplesRHS.put(
                    mVar1String,
                    Globals.gModel.getAuxTuple(mVar1String));
        }
        // Every pair of LHS and RHS candidates is checked. The check reads mTupleRes and mTuple1,
        // so they are assigned just before it. An empty candidate map gives an empty result.
        Iterator lIter1 = lTuplesLHS.values().iterator();
        while (lIter1.hasNext()) {
            if (lLHSAux) {
                mTupleRes = (FuzzyTuple) lIter1.next();
            } else {
                mTupleRes = lLHSQS.getTuple((String) lIter1.next());
            }
            Iterator lIter2 = lTuplesRHS.values().iterator();
            while (lIter2.hasNext()) {
                if (lRHSAux) {
                    mTuple1 = (FuzzyTuple) lIter2.next();
                } else {
                    mTuple1 = lRHSQS.getTuple((String) lIter2.next());
                }
                if (checkTupleConsistent(false, null) == 0) {
                    // Each entry is {LHS, RHS}. An aux side carries its bounds: the LHS gives the
                    // core of the computed result, the RHS the support of its tuple. For example,
                    // an RHS aux tuple labelled AuxTmp with a=2, b=4, alpha=1, beta=1 gives
                    // "AuxTmp:1.0:5.0".
                    String[] lTuple = new String[2];
                    if (lLHSAux) {
                        lTuple[0] =
                                new String(mTupleRes.label() + ":"
                                        + mTempTupleResult.min() + ":"
                                        + mTempTupleResult.max());
                    } else {
                        lTuple[0] = new String(mTupleRes.label());
                    }
                    if (lRHSAux) {
                        lTuple[1] =
                                new String(mTuple1.label() + ":"
                                        + (mTuple1.a() - mTuple1.alpha()) + ":"
                                        + (mTuple1.b() + mTuple1.beta()));
                    } else {
                        lTuple[1] = new String(mTuple1.label());
                    }
                    ret.add(lTuple);
                }
            }
        }
        // At this point mTupleRes and mTuple1 hold the last pair examined, whether it was
        // consistent or not.
        setAuxTuple();
        if (Globals.debug) {
            System.out.println(
                    "NewConstraint2Vars#getNextValues() returned:");
            Iterator lIter = ret.iterator();
            while (lIter.hasNext()) {
                String[] lTuple = (String[]) lIter.next();
                for (int i = 0; i < lTuple.length; i++) {
                    System.out.print(lTuple[i] + "\t");
                }
                System.out.println("");
            }
            System.out.println("\n");
        }
        return ret;
    }

    /**
     * checks if either LHS or RHS tuples are defined, if either are not return true
     *
     * @return true if either RHS or LHS tuples are undefined, false otherwise
     */
    public boolean undefined() {
        // Aux variables never count as undefined, and a null tuple is treated as defined.
        if ((!(Globals.gModel.auxVariable(mVar1String))
                && mTuple1 != null && mTuple1.undefined())
                || (!(Globals.gModel.auxVariable(mVarResultString))
                && mTupleRes != null && mTupleRes.undefined())) {
            return true;
        }
        return false;
    }

    /**
     * load tuples for variable one and the result variable from the state
     */
    public void getTuples(SimState state) {
        mVar1 = state.getInitialState().getVariable(mVar1String);
        mVarResult = state.getInitialState().getVariable(mVarResultString);
        mTuple1 = mVar1.getTuple(mDer1);
        mTupleRes = mVarResult.getTuple(mDerResult);
        if (Globals.debug) {
            System.out.println("Variables:" +
                    "\tLHS: " + mVar1String + "\tRHS: " + mVarResultString);
            System.out.println("Tuples:" +
                    "\tLHS: " + mTuple1 + "\tRHS: " + mTupleRes);
        }
    }

    /**
     * basic constructor
     */
    public NewConstraint2Vars(String xiResult, int xiResultDer, String xiVar1,
                              int xiVar1Der) {
        // Index 0 of mDers and mVars is the result and index 1 the operand; mDerResult and mDer1
        // mirror mDers.
        mVarResultString = xiResult;
        mVar1String = xiVar1;
        mDers = new int[2];
        mDers[0] = xiResultDer;
        mDers[1] = xiVar1Der;
        mDerResult = mDers[0];
        mDer1 = mDers[1];
        mVars = new ArrayList(2);
        mVars.add(xiResult);
        mVars.add(xiVar1);
    }

    /**
     * to print constraint string
     *
     * @return String to print
     */
    public String toString() {
        // A derivative order of 2 or more is written like "d2x/dt2", order 1 as "dx/dt", and
        // anything lower as the bare name. For example, the output is "<name> Constraint", a
        // newline, then "dx/dt = <operation> y".
        String lOut = new String(mConstraintName + " Constraint" + Globals.NEWLINE);
        // LHS
        if (mDerResult > 1) {
            lOut = lOut + "d" + mDerResult + mVarResultString
                    + "/dt" + mDerResult;
        } else if (mDerResult == 1) {
            lOut = lOut + "d" + mVarResultString + "/dt";
        } else {
            lOut = lOut + mVarResultString;
        }
        // RHS
        lOut = lOut + " = " + mOperation + " ";
        if (mDer1 > 1) {
            lOut = lOut + "d" + mDer1 + mVar1String + "/dt"
                    + mDer1;
        } else if (mDer1 == 1) {
            lOut = lOut + "d" + mVar1String + "/dt";
        } else {
            lOut = lOut + mVar1String;
        }
        lOut = lOut + Globals.NEWLINE;
        return lOut;
    }/* end method toString */
}
