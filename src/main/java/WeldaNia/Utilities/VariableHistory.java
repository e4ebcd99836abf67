package WeldaNia.Utilities;

import WeldaNia.Entities.FuzzyTuple;
import WeldaNia.Entities.Range;
import WeldaNia.Entities.SimState;
import WeldaNia.Entities.Variable;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/*
* Hold a history of all model variables so they may be plotted or written to a file.
* 
*/
public class VariableHistory
{
    // Hashtables are used so we have quick random access to the time series of a particular variable.
    private HashMap mVars;
    private float mTimeStep;
    private float mTotalTime;
    private String mSimMode;
    private String mModelName;

    private static final int INNER = 0;
    private static final int OUTER = 1;

    public VariableHistory( float xiTimeStep, float xiTotalTime, String xiModelName, String xiSimMode )
    {
        mVars = new HashMap( Globals.gModel.numVars() );
        mTimeStep = xiTimeStep;
        mTotalTime = xiTotalTime;
        mModelName = xiModelName;
        mSimMode = xiSimMode;
    }


    /**
     * This sets all values for the variable in the SNS simulation. It sets the
     * ab and alpha beta values appropriately.
     * 
     * @param xiVarName
     * @param xiDerIdx
     * @param xiTime
     * @param xiFT
     * @param xiSimMode
     * @param xiOuter
     */

    public void setVariable( String xiVarName, int xiDerIdx, float xiTime, FuzzyTuple xiFT, int xiSimMode, boolean xiOuter )
    {
        // In mode 0, a and b go to the inner range and a-alpha and b+beta go to the outer range.
        // For example, a=2, b=3, alpha=0.5 and beta=1 give inner [2,3] and outer [1.5,4]. In any
        // other mode, all four values go to the range chosen by xiOuter.
        boolean lOuter;
        if( xiSimMode == 0 )
            lOuter = false;
        else
            lOuter = xiOuter;

        // We set 'a' and 'b' values in both the normal simulation mode as well
        // as 'alpha' and 'beta' values in MM and NV modes.
        this.setVariable( xiVarName, xiDerIdx, xiTime, xiFT.a(), lOuter );
        this.setVariable( xiVarName, xiDerIdx, xiTime, xiFT.b(), lOuter );

        if( xiSimMode == 0 )
            lOuter = true;
        else
            lOuter = xiOuter;

        // In std mode the alpha and beta values go into the outer range,
        // otherwise into the range selected by xiOuter.
        this.setVariable( xiVarName, xiDerIdx, xiTime, xiFT.a() - xiFT.alpha(), lOuter );
        this.setVariable( xiVarName, xiDerIdx, xiTime, xiFT.b() + xiFT.beta(), lOuter );

        // If in a non-std mode and the inner range was set, the outer range
        // must also cover these values.
        if( xiSimMode > 0 )
        {
            // After this step, in a positive mode the outer range always encloses the inner one. A
            // negative mode skips it.
            if( !xiOuter )
            {
                lOuter = true;
                this.setVariable( xiVarName, xiDerIdx, xiTime, xiFT.a(), lOuter );
                this.setVariable( xiVarName, xiDerIdx, xiTime, xiFT.b(), lOuter );

                this.setVariable( xiVarName, xiDerIdx, xiTime, xiFT.a() - xiFT.alpha(), lOuter );
                this.setVariable( xiVarName, xiDerIdx, xiTime, xiFT.b() + xiFT.beta(), lOuter );
            }
        }
    }


    /**
     * Ranges only ever widen. Infinite and NaN values are skipped, as are values of magnitude at
     * least 1E19 (the empty-range bound) or exactly 999999.9F.
     */
    public synchronized void setVariable( String xiVarName, int xiDerIdx, float xiTime, float xiValue, boolean xiOuter )
    {
        // If the value is not a number, we ignore it because the ranges
        // will already have been initialised to very large numbers
        if( Float.isInfinite( xiValue ) || Float.isNaN( xiValue ) ||
                Math.abs( xiValue ) >= 1E19F || Math.abs( xiValue ) == Variable.UNSET_VALUE )
            return;

        Range lRange = this.getRange( xiVarName, xiDerIdx, xiTime, xiOuter );
        if( xiValue < lRange.min() )
            lRange.setMin( xiValue );
        if( xiValue > lRange.max() )
            lRange.setMax( xiValue );
    }


    /**
     * Reading a range also creates any missing variable, derivative or time entry. Plotting or
     * writing a time that was never set therefore leaves an empty entry behind.
     */
    public synchronized Range getRange( String xiVarName, int xiDerIdx, float xiTime, boolean xiOuter )
    {
        HashMap lVar = this.getVariable( xiVarName );
        HashMap lVarDer = this.getVarDer( lVar, xiDerIdx );
        Range lRanges[] = this.getDataAtTime( lVarDer, xiTime );

        return lRanges[xiOuter ? OUTER : INNER];
    }

    public float getMin( String xiVarName, int xiDerIdx, float xiTime, boolean xiOuter )
    {
        return this.getRange( xiVarName, xiDerIdx, xiTime, xiOuter ).min();
    }

    public float getMax( String xiVarName, int xiDerIdx, float xiTime, boolean xiOuter )
    {
        return this.getRange( xiVarName, xiDerIdx, xiTime, xiOuter ).max();
    }


    public synchronized void setValues( SimState xiSimState, float xiTime, int xiSimMode )
    {
        // The simulation engine returns values into the 'Set' field. The values
        // can be stored in the variable history.

        HashMap lVars = Globals.gModel.getVariables();
        Iterator lIter = lVars.values().iterator();
        while( lIter.hasNext() )
        {
            Variable lVar = (Variable)lIter.next();
            // Auxiliary and fixed variables are not recorded here. writeToFile still emits columns
            // for them, which show the empty-range values.
            if( (!lVar.isAuxiliary()) && (!lVar.isFixed()) )
                for( int i = 0; i < lVar.numDerivatives(); i++ )
                {
                    // Some variables will have not derivative tuple calculated
                    // e.g FV in SPRING_PENDULUM, in this case we take the fixed
                    // value.

                    FuzzyTuple lFT = xiSimState.getTuple( lVar.label() + ":" + i + ":" + xiTime + ":" + "Temp" );

                    // If temp value is null, we take the fixed value
                    if( lFT == null )
                        lFT = xiSimState.getTuple( "Fixed" + ":" + lVar.label() + ":" + i +
                                ":" + "Set" );

                    // I set the fuzzy tuple label to the real time at which we
                    // set the value
                    lFT.setLabel( lVar.label() + ":" + i + ":" + xiTime + ":" + "Set" );

                    Globals.gModel.setAuxTuple( lFT.label(), lFT, true );

                    this.setVariable( lVar.label(), i, xiTime, lFT, xiSimMode, xiSimState.outer() );
                }
        }
    }

    // Get the variable uniquely identified by xiVarName
    private HashMap getVariable( String xiVarName )
    {
        HashMap lHT = (HashMap)mVars.get( xiVarName );

        if( lHT == null )
        {
            // The name must exist in the model, because its derivative count sizes the new map.
            lHT = new HashMap( Globals.gModel.getVariable( xiVarName ).numDerivatives() );

            mVars.put( xiVarName, lHT );
        }

        return lHT;
    }

    // Get the derivative within the var container represented by xiDerIdx
    private HashMap getVarDer( HashMap xiVarContainer, int xiDerIdx )
    {
        HashMap lHT = (HashMap)xiVarContainer.get( "" + xiDerIdx );

        if( lHT == null )
        {
            // There is at least one value per time step. I guess there is no
            // point adding a large enough Hashtable initially because the table
            // is likely to be empty initially and will be filled as simulation
            // progresses.
            lHT = new HashMap();
            xiVarContainer.put( "" + xiDerIdx, lHT );
        }

        return lHT;
    }

    /**
     * Ranges are keyed by the string form of the float time, so a lookup only finds a stored entry
     * when the caller passes the same float value, built the same way, that setValues used.
     */
    private Range[] getDataAtTime( HashMap xiVarDerContainer, float xiTime )
    {
        Range lRanges[] = (Range[])xiVarDerContainer.get( "" + xiTime );

        if( lRanges == null )
        {
            // A new entry starts with min 1E19 and max -1E19, so the first accepted value replaces
            // both bounds. A cell that is never set reads back as min 1.0E19 and max -1.0E19.
            lRanges = new Range[2];
            lRanges[INNER] = new Range( 1E19F, -1E19F );
            lRanges[OUTER] = new Range( 1E19F, -1E19F );

            xiVarDerContainer.put( "" + xiTime, lRanges );
        }

        return lRanges;
    }

    public void plot( ArrayList xiValuesToPlot )
    {
        SimulationViewer lSV = new SimulationViewer();
        for( Iterator e = xiValuesToPlot.iterator(); e.hasNext(); )
        {
            String lVarDer = (String)e.next();
            // Each entry must read name:derivative. For example, "x:2" plots the series x''.a,
            // x''.b, x''.alpha and x''.beta.
            String lParts[] = lVarDer.split( ":" );
            String lVar = lParts[0];
            int lDer = Integer.parseInt( lParts[1] );

            lVarDer = lVar;
            for( int i = 0; i < lDer; i++ )
                lVarDer = lVarDer + "'";
            lVarDer = lVarDer + ".";

            // Plotting starts at one time step and stops before mTotalTime. writeToFile starts at
            // time 0.
            for( float lCurTime = mTimeStep; lCurTime < mTotalTime; lCurTime += mTimeStep )
            {
                Range lRangeInner = this.getRange( lVar, lDer, lCurTime, false );
                Range lRangeOuter = this.getRange( lVar, lDer, lCurTime, true );
                // a time with no inner range takes a and b from the outer one
                if( lRangeInner.min() > lRangeInner.max() )
                    lRangeInner = lRangeOuter;

                lSV.addData( lCurTime, lRangeInner.min(), lVarDer + "a" );
                lSV.addData( lCurTime, lRangeInner.max(), lVarDer + "b" );

                lSV.addData( lCurTime, lRangeOuter.min(), lVarDer + "alpha" );
                lSV.addData( lCurTime, lRangeOuter.max(), lVarDer + "beta" );
            }
        }

        lSV.createChart( "Simulation of model: " + mModelName + "\n" + "Simualtion Mode: " + mSimMode, "time", "Variable values" );

        lSV.displayChart( Toolkit.getDefaultToolkit().getScreenSize().width, Toolkit.getDefaultToolkit().getScreenSize().height - 50 );
    }

    public void writeToFile( String xiFileName )
    {
        HashMap lVars = Globals.gModel.getVariables();

        FileIO.writeStringToFile( xiFileName, "Results" + Globals.NEWLINE );

        String lTableIdentifier = "time, ";
        for( Iterator lIter = lVars.values().iterator(); lIter.hasNext(); )
        {
            Variable lVar = (Variable)lIter.next();

            for( int lDer = 0; lDer < lVar.numDerivatives(); lDer++ )
            {
                String lVarDer = lVar.label() + ":" + lDer;

                lTableIdentifier = lTableIdentifier + lVarDer + ":" + "a" + ", ";
                lTableIdentifier = lTableIdentifier + lVarDer + ":" + "b" + ", ";

                lTableIdentifier = lTableIdentifier + lVarDer + ":" + "alpha" + ", ";
                lTableIdentifier = lTableIdentifier + lVarDer + ":" + "beta";

                // Every column is followed by a comma except the last derivative of the last
                // variable, which ends the line. The row loop below applies the same rule and
                // walks the same map, so columns stay aligned with the header.
                if( lIter.hasNext() || lDer != (lVar.numDerivatives() - 1) )
                    lTableIdentifier = lTableIdentifier + ", ";
                else
                    // == lVar.numDerivatives()-1 && !lIter.hasNext()
                    lTableIdentifier = lTableIdentifier + Globals.NEWLINE;
            }
        }
        FileIO.appendStringToFile( xiFileName, lTableIdentifier );

        for( float lCurTime = 0; lCurTime < mTotalTime; lCurTime += mTimeStep )
        {
            String lRow = "" + lCurTime + ", ";

            for( Iterator lIter = lVars.values().iterator(); lIter.hasNext(); )
            {
                Variable lVar = (Variable)lIter.next();

                for( int lDer = 0; lDer < lVar.numDerivatives(); lDer++ )
                {
                    Range lRangeInner = this.getRange( lVar.label(), lDer, lCurTime, false );
                    Range lRangeOuter = this.getRange( lVar.label(), lDer, lCurTime, true );
                    // a time with no inner range takes a and b from the outer one
                    if( lRangeInner.min() > lRangeInner.max() )
                        lRangeInner = lRangeOuter;

                    lRow = lRow + lRangeInner.min() + ", ";

                    lRow = lRow + lRangeInner.max() + ", ";

                    // write alpha and beta, which are offsets from a and b
                    lRow = lRow + (lRangeInner.min() - lRangeOuter.min()) + ", ";

                    if( lIter.hasNext() || lDer != (lVar.numDerivatives() - 1) )
                        lRow = lRow + (lRangeOuter.max() - lRangeInner.max()) + ", ";
                    else
                        lRow = lRow + (lRangeOuter.max() - lRangeInner.max()) + Globals.NEWLINE;
                }
            }

            FileIO.appendStringToFile( xiFileName, lRow );
        }
    }


}
