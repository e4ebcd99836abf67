package WeldaNia.DirectedGraph;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;

/** 
 *<p> DirectedGraphPlotter is a directed graph of DirectedGraphObjects and the
 *drawing/plotting functionality
*/
public class DirectedGraphPlotter extends JPanel {
	protected DirectedGraph mGraph;
	/**
	 * Entry i is the screen position of mObjects entry i. Positions are fixed in the constructor
	 * and changed only by mouseDragged.
	 */
	protected Point2D.Float[] mCoords; // Coordinates to draw points
	/**
	 * Read once in the constructor, so nodes added to the graph later get no coordinates.
	 */
	protected int mNumNodes;
	protected ArrayList mObjects;
	/**
	 * Maps a UID to a myInt index into mCoords, the object's position in mObjects. An object with
	 * a null UID has no entry but keeps its position.
	 */
	protected HashMap mHT;
	protected Point2D.Float mCenter;
	protected int mSize;

	/**
	 * Width taken off the window for the info panel before the plot is sized.
	 */
	protected final static int sInfoSize = 150;
	protected final static int sBorder = 50; // used offset the graph from the
	// edges of the window
	protected final static int sNodeRadius = 5;
	protected final static int sNodeDiameter = 2 * sNodeRadius;

/**
 * paint: Draws the graph nodes and edges in the panel
 */
	// method paint() is inherited
	public void paint(Graphics g) {
	// Override the inherited method with our drawing.
		super.paint(g); // draw the panel border
		
		g.setColor(Color.BLACK);
	// Draw all of the nodes with size sNodeDiameter
		for (int i = 0; i < mCoords.length; ++i) {
			// fillOval takes the top-left corner, so subtracting the radius centres the dot on the
			// point.
			g.fillOval((int) mCoords[i].getX() - sNodeRadius,
					   (int) mCoords[i].getY() - sNodeRadius,
					   sNodeDiameter, sNodeDiameter);
		} // end for
	// For every node
		HashMap lNodes = mGraph.getNodes();
		for (Iterator lIter = lNodes.values().iterator(); lIter.hasNext();) {
		// Get the UID of the node
			DirectedGraphNode lNode = (DirectedGraphNode) lIter.next();
			String lUID = lNode.getUID();
			if (lUID == null)
				continue; // Can not draw lines to a null object
			myInt lFromInt = (myInt)mHT.get(lUID);

			if (lFromInt != null) {
				int lFromIdx = lFromInt.getInt();
				ArrayList lNextNodes = lNode.getNextNodes();
				// Array of next nodes
				Iterator lNextIter = lNextNodes.iterator();
				
			// For all next nodes
				while (lNextIter.hasNext()) {
				// Grab the uid of the neighbor
					DirectedGraphNode lN = (DirectedGraphNode) lNextIter.next();
					myInt lDestInt = (myInt)mHT.get(lN.getUID());
				// Get the index of the object.  Should not need this if our structure of the neighbor is correct.
					if (lDestInt != null) {
						// Each edge is drawn five times, with extra copies whose start is shifted
						// one pixel left, right, up and down. The line is thicker at the source
						// and narrows to a point at the destination.
						int lDestIdx = lDestInt.getInt();
					// Print a line from this to that
						g.drawLine((int) mCoords[lFromIdx].getX(),
								   (int) mCoords[lFromIdx].getY(),
								   (int) mCoords[lDestIdx].getX(),
								   (int) mCoords[lDestIdx].getY());
					// with a little fatter line 
						g.drawLine((int) mCoords[lFromIdx].getX() - 1,
 								   (int) mCoords[lFromIdx].getY(),
								   (int) mCoords[lDestIdx].getX(),
								   (int) mCoords[lDestIdx].getY());
						g.drawLine((int) mCoords[lFromIdx].getX() + 1,
								   (int) mCoords[lFromIdx].getY(),
								   (int) mCoords[lDestIdx].getX(),
								   (int) mCoords[lDestIdx].getY());
						g.drawLine((int) mCoords[lFromIdx].getX(),
								   (int) mCoords[lFromIdx].getY() - 1,
								   (int) mCoords[lDestIdx].getX(),
								   (int) mCoords[lDestIdx].getY());
						g.drawLine((int) mCoords[lFromIdx].getX(),
								   (int) mCoords[lFromIdx].getY() + 1,
								   (int) mCoords[lDestIdx].getX(),
								   (int) mCoords[lDestIdx].getY());
					} // if neighbor has an index
				} // end for
			} // end if lFromT exists
		} // end for lNodes.Keys().Hasnext()
	// Draw the head node
		DirectedGraphObject lHead = ((DirectedGraphObject) mGraph.getHeadObject());
		// The head object must be a DirectedGraphObject; it is drawn only when its UID is in mHT.
		myInt lHeadIdx = (lHead == null) ? null : (myInt) mHT.get(lHead.getUniqueID());
		if (lHeadIdx != null) {
			int lHeadPos = lHeadIdx.getInt(); // Get the position of the head object
		// Draw the head in a different color
			g.setColor(Color.RED);
			g.fillOval((int) mCoords[lHeadPos].getX() - sNodeRadius,
					   (int) mCoords[lHeadPos].getY() - sNodeRadius,
					   sNodeDiameter, sNodeDiameter);
		}
	// Output the UIDs of the nodes
		g.setColor(Color.BLUE);
		int lIdx = 0;
		g.setFont(new Font("Serif", Font.BOLD, 14));
		for (Iterator lObjIter = mObjects.iterator(); lObjIter.hasNext();) {
			DirectedGraphObject lDGO = (DirectedGraphObject) lObjIter.next();
			if (lDGO.getUniqueID() != null)
				g.drawString(lDGO.getUniqueID(), (int)mCoords[lIdx].getX()+sNodeRadius, (int)mCoords[lIdx].getY()+sNodeRadius);
			lIdx++;
		} // end for
	} // end paint()

/**
 * mouseClicked:  Return the UID of the node nearest the click
 */
	public String mouseClicked(int xiXCoord, int xiYCoord) {
	// Accepts the level coordinates of a mouse click and returns the unique identifier of the clicked node.
		for (int i = 0; i < mNumNodes; i++) {
			Point2D.Float lP = mCoords[i];
			// The hit test is a square: both offsets must be under sNodeRadius (5). When several
			// nodes match, the lowest index wins; no match returns "".
			if ((Math.abs(lP.getX() - xiXCoord) < sNodeRadius) &&
					(Math.abs(lP.getY() - xiYCoord) < sNodeRadius))
				return ((DirectedGraphObject) mObjects.get(i)).getUniqueID();
		}
		return "";
	}

/**
 * mouseDragged:  Representation can be moved.  Representation is NOT the same as the actual data.
 */
	public String mouseDragged(int xiOldXCoord, int xiOldYCoord, int xiNewXCoord, int xiNewYCoord) {
		for (int i=0; i<mNumNodes; i++) {
			Point2D.Float lP = mCoords[i];
			if ((Math.abs(lP.getX()-xiOldXCoord) < sNodeRadius) && (Math.abs(lP.getY()-xiOldYCoord) < sNodeRadius)) {
				// Moves only the drawn position; the graph itself is unchanged.
				lP.setLocation(xiNewXCoord, xiNewYCoord);
				return ((DirectedGraphObject)mObjects.get(i)).getUniqueID();
			} // end if
		} // end for
		return "";
	} // end mouseDragged

/**
 * myInt:  Used so the index number can be an object and therefor can be used in a HashMap.
 */
	protected class myInt {
	// Used so the following can be stored in a Hashtable.
		private int mInt;

		public int getInt() {return mInt;}

		myInt(int xiInt) {mInt = xiInt;}
	}

/**
 * DirectedGraphPlotter:  Constructor
 */
	public DirectedGraphPlotter(DirectedGraph xiGraph, int xiWidth, int xiHeight) {
		mGraph = xiGraph;
		mNumNodes = mGraph.numNodes();
	// if the height is smaller than the width left beside the info panel
		if ((xiWidth - sInfoSize) > xiHeight) {
	    	// then sSize should be set to the height of the window
			mSize = xiHeight;
		}
	    else {
			// mSize is the smaller of the height and the width left beside the info panel.
			// Example: 1280 x 800 gives min(1130, 800) = 800, then 800 / 2.1 = 380.
			mSize = xiWidth - sInfoSize;
		}

		mSize = (int) (mSize / 2.1); // make size a little smaller to make room for display panel
		mCoords = new Point2D.Float[mNumNodes];

		mCenter = new Point2D.Float(); // middle of the panel
		// The centre is at (mSize, mSize) and the ring radius is mSize - sBorder, so the ring
		// stays sBorder from the top and left edges. With mSize 380 the radius is 330.
		mCenter.setLocation(mSize, mSize);

	// FOR EACH NODE
		float angle = 0;
		for (int lIdx = 0; lIdx < mNumNodes; ++lIdx) {
			mCoords[lIdx] = new Point2D.Float();
			// Angle 0 puts the first node straight below the centre. Each step of 2π / mNumNodes
			// moves the next node further round toward the left.
			float x = (float) (mCenter.getX() - (mSize - sBorder) * Math.sin(angle));
			float y = (float) (mCenter.getY() + (mSize - sBorder) * Math.cos(angle));

			mCoords[lIdx].setLocation(x, y);
	    // For calculating node coordinates so the nodes are around the outside of the panel
			angle += 2 * Math.PI / mNumNodes;
		} // end for each node
		mObjects = mGraph.getObjects();
		mHT = new HashMap();
		int lIdx = 0;
		Iterator lObjIter = mObjects.iterator();
		for (; lObjIter.hasNext(); ) {
			DirectedGraphObject lObject = (DirectedGraphObject)lObjIter.next();
			if (lObject == null) {
				System.out.println("No Element");
				// A null object ends the indexing, so later objects get no entry in mHT.
				break;
			}
			String lUID = lObject.getUniqueID();
			if (lUID != null)
				mHT.put(lUID, new myInt(lIdx));
			lIdx++;
		}
	}// end ctor
} // end DirectedGraphPlotter
