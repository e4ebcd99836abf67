package WeldaNia.DirectedGraph;

import WeldaNia.Entities.State;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Iterator;

/** 
 *<p> Plots states and really represents DirectedGraphPlotter with some state (steady-state flags) maintance and thinking.
*/
public class StateDirectedGraphPlotter extends DirectedGraphPlotter {
	private StateDirectedGraphPlotter mPlotter;

/**
 * paint:  Draws the graph and marks the steady states in green
 */
	// method paint() is inherited
	public void paint(Graphics g) {
	// Override the inherited method with our drawing.
		super.paint(g); // draw the panel border
		
		// Drawn after super.paint, so a steady head node shows green instead of red.
		g.setColor(Color.GREEN);

	// Draw the steady-state nodes with size sNodeDiameter
		HashMap lNodes = mGraph.getNodes();
		for (Iterator e = mObjects.iterator(); e.hasNext();) {
	    // Get the state
	    	DirectedGraphObject lDGO = (DirectedGraphObject)e.next();
    	// Every object needs a UID in mHT and must be a State. The index fetches the object again
    	// from mObjects, which matches only while no UID is null.
    	myInt lInt = (myInt)mHT.get(lDGO.getUniqueID());
    	int lIdx = lInt.getInt();
      	
    	State lState = (State)mObjects.get(lIdx);

			if (lState.isSteady())
				g.fillOval((int)mCoords[lIdx].getX()-sNodeRadius, (int)mCoords[lIdx].getY()-sNodeRadius, sNodeDiameter,sNodeDiameter);
	  
	    ++lIdx;
		}
	}

	public StateDirectedGraphPlotter(DirectedGraph xiGraph, int xiWidth, int xiHeight) {
		super(xiGraph, xiWidth, xiHeight);
	}
}
