package WeldaNia.DirectedGraph;

import WeldaNia.Utilities.Globals;

import java.util.ArrayList;
import java.util.Iterator;

/** 
 * DirectedGraphNode extends the Node class.  Objects can be
 * placed in DirectedGraphNodes and can be unique.
 * NOTE ARBITRARY CAPACITY OF NUMBER OF NEXT/PREV NODES
 *  Each node can have 0 or more next nodes (ies) indicating outgoing edges.
 *  Each node can have 0 or more prev nodes (ies), indicating incoming edges.
 */
public class DirectedGraphNode extends Node {
	// A Node in a directed graph.  Each node represents a system state or event.
	// Stores the outgoing transitions as well as the incomins transitions.
	// Data Members
	private static final int sInitNumNextNodes = 5;
		// Number of "next nodes" initialized to in the ctor.
		// (Default capacity is 10.  Note that this is a reference).
	private ArrayList mNextNodes = new ArrayList(sInitNumNextNodes);
	/**
	 * The capacity of 5 is only initial; both lists grow as edges are added. The add methods
	 * update one side only and never check for duplicates. addDirectedEdge pairs them and rejects
	 * repeats.
	 */
	private ArrayList mPrevNodes = new ArrayList(sInitNumNextNodes);
	/**
	 * May be null; the plotter skips nodes that have no UID.
	 */
	private String mUID;

/**
 * addNextNode(): Add a new outgoing edge to this node
 */
	public void addNextNode(Node xiNextNode) {
		// Add the specified node to the next of this one.
		mNextNodes.add(xiNextNode);
	}

/**
 * addNextNodes(): Add a group of outgoing edges to this node
 */
	public void addNextNodes(Node[] xiNextNodes) {
		// Add an array of nodes as next nodes of this one.
		for (int iter = 0; iter < xiNextNodes.length; iter++)
			addNextNode(xiNextNodes[iter]);
	}

/**
 * addNextNodes(): Add a group of outgoing edges to this node
 */
	public void addNextNodes(ArrayList xiNextNodes) {
		// Add a list of nodes as next nodes of this one.
		for (Iterator lNodes = xiNextNodes.iterator(); lNodes.hasNext();) {
			// Every element must be a Node, or the cast throws ClassCastException.
			Node lNode = (Node) lNodes.next();
			addNextNode(lNode);
		}
	}

/**
 * addPrevNode(): Add a new incoming transition to this node.
 */
	public void addPrevNode(Node xiPrevNode) {
		// Add the specified node to the previous of this one.
		mPrevNodes.add(xiPrevNode);
	}

/**
 * addPrevNodes(): Add a group of incoming transitions to this node.
 */
	public void addPrevNodes(Node[] xiPrevNodes) {
		// Add an array of nodes as prev nodes of this one.
		for (int iter = 0; iter < xiPrevNodes.length; iter++)
			addPrevNode(xiPrevNodes[iter]);
	}

/**
 * addPrevNodes(): Add a group of incoming transitions to this node.
 */
	public void addPrevNodes(ArrayList xiPrevNodes) {
		// Add a list of nodes as prev nodes of this one.
		for (Iterator lNodes = xiPrevNodes.iterator(); lNodes.hasNext();) {
			Node lNode = (Node) lNodes.next();
			addPrevNode(lNode);
		}
	}

/**
 * getNextNodes(): Return an array of outgoing transitions
 */
	public ArrayList getNextNodes() {
		// Returns the live list, not a copy. Changing it alters the graph without updating the
		// edge count or the matching prev lists.
		return mNextNodes;
	}

/**
 * getPrevNodes(): Return an array of incoming transitions
 */
	public ArrayList getPrevNodes() {
		// Live list, with the same caution as getNextNodes.
		return mPrevNodes;
	}
	
/**
 * getUID(): Return the UID
 */
	public String getUID() {return mUID;}

/**
 * DirectedGraphNode(): Constructor
 */
	public DirectedGraphNode(Object xiNewObject, String xiUID) {
		super(xiNewObject);
		mUID = xiUID;
	}

/**
 * printToScreen(): Print this object to the console
 */
	public void printToScreen() {
		// Every neighbour must be a DirectedGraphNode for the UID casts to succeed, even though
		// the add methods accept any Node.
		System.out.println("UID: " + mUID);
		System.out.println("Next Nodes: " + mNextNodes.size());
		for (Iterator lNextNodes = mNextNodes.iterator(); lNextNodes.hasNext();)
			System.out.println(((DirectedGraphNode) lNextNodes.next()).getUID());
		System.out.println("");
		System.out.println("Prev Nodes: " + mPrevNodes.size());
		for (Iterator lPrevNodes = mPrevNodes.iterator(); lPrevNodes.hasNext();)
			System.out.println(((DirectedGraphNode) lPrevNodes.next()).getUID());
		System.out.println("");
		System.out.println("-\nData:");
		System.out.println(getData());
	}

/**
 * toString(): Return this object as a string
 */
	public String toString() {
		// The same DirectedGraphNode cast rule as printToScreen applies to both lists.
		String lOut = "";
		lOut += "UID: " + mUID + Globals.NEWLINE;
		lOut = lOut + "Next Nodes: " + mNextNodes.size() + Globals.NEWLINE;
		for (Iterator lNextNodes = mNextNodes.iterator(); lNextNodes.hasNext();)
			lOut = lOut + ((DirectedGraphNode) lNextNodes.next()).getUID() + Globals.NEWLINE;
		lOut += Globals.NEWLINE;
		lOut = lOut + "Prev Nodes: " + mPrevNodes.size() + Globals.NEWLINE;
		for (Iterator lPrevNodes = mPrevNodes.iterator(); lPrevNodes.hasNext();)
			lOut = lOut + ((DirectedGraphNode) lPrevNodes.next()).getUID() + Globals.NEWLINE;
		lOut += Globals.NEWLINE;
		lOut = lOut + "-" + Globals.NEWLINE + "Data:" + Globals.NEWLINE;
		lOut = lOut + getData() + Globals.NEWLINE;
		return lOut;
	}

	/**
	 * Data followed by one NEWLINE. toFile appends another, so each node in the file ends with a
	 * blank line.
	 */
	public String toStringDataOnly() {
		return getData() + Globals.NEWLINE;
	}

}// end DirectedGraphNode
