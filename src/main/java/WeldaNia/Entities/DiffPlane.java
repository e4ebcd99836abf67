/*
 * Holds a fixed number of constraints, set by the sized constructor, and applies them to a state
 * in the order they were added. addConstraint fills the array from the front until it reaches
 * capacity. constrain and constrainAndNarrowIntervals each pass the state to every added
 * constraint in turn and stop at the first one that returns 2. numConstraints reports how many
 * were added, not the capacity.
 */
package WeldaNia.Entities;

import WeldaNia.Utilities.Globals;

public class DiffPlane {

    private Object mSema4;

    // list of differential constraints
    private NewConstraint [] mConstraints;
    /**
     * Capacity, fixed by the sized constructor; it stays 0 after the default constructor, which
     * also leaves the array null.
     */
    private int mNumConstraints = 0;
    /**
     * Count of filled slots, which is also the index of the next free slot.
     */
    private int mNumDPConstraintsAdded = 0;


    // the number of constraints added so far
    public int numConstraints(){
        return mNumDPConstraintsAdded;
    }

    public int numVarsInConstraint(int xiConstraint){
        return mConstraints[xiConstraint].numVars();
    }

    public NewConstraint getConstraint(int xiConstraint){
        return mConstraints[xiConstraint];
    }

    public void addConstraint(NewConstraint xiConstraint){
        // A zero capacity means there is no array to fill, so the constraint is dropped with only
        // a printed message.
        if(mNumConstraints != 0){
            // Once full, further constraints are dropped: with capacity 3, the fourth call only
            // prints the message.
            if(mNumDPConstraintsAdded != mNumConstraints){
                mConstraints[mNumDPConstraintsAdded++] = xiConstraint;
            }
            else{
                System.out.println("Problem adding constrint");
            }
        }
        else{
            System.out.println("Problem adding constrint");
        }
    }

    // runs through the differential plane and performs the constraint function
    // defined for each type of constraint to the value of the variables in the state

    // returns 2 as soon as a constraint returns 2, otherwise 0
    public int constrain( State xiState ){
        if(Globals.debug) System.out.println("\nConstraining State "+xiState.getUniqueID());
        // Only a return of 2 stops the loop, and later constraints are then not evaluated; any
        // other value is ignored, so a constraint returning 1 still leaves the result at 0.
        for(int count = 0;count < mNumDPConstraintsAdded; count++){
            NewConstraint lC = mConstraints[count];
            if(lC.constrain(xiState) == 2) return 2;
        }
        return 0;
    }

    public int constrainAndNarrowIntervals( SimState xiState,float xiTime,boolean xiInitial ){
        if(Globals.debug) System.out.println("\nConstraining State "+xiState.getInitialState().getUniqueID());
        for(int count = 0;count < mNumDPConstraintsAdded; count++){
            NewConstraint lC = mConstraints[count];
            // The time and initial flag go unchanged to each constraint, and the first 2 ends the
            // pass as in constrain.
            if(lC.constrainAndNarrowIntervals(xiState,xiTime,xiInitial) == 2) return 2;
        }
        return 0;
    }

    public DiffPlane(){
        System.out.println("Default constructor called");
    }

    public DiffPlane(int xiNumConstraints){
        mNumConstraints = xiNumConstraints;
        mConstraints = new NewConstraint[mNumConstraints];
        mSema4 = new Object();
    }

    public String toString(){

        String lOut = "";

        for(int i = 0; i < mNumDPConstraintsAdded; i++){
            // Each constraint's text is appended with no separator, followed by a single newline
            // at the end.
            lOut += mConstraints[i];
        }

        lOut += Globals.NEWLINE;

        return lOut;
    }
}
