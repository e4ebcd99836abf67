package WeldaNia.DirectedGraph;

import WeldaNia.Utilities.FileIO;
import WeldaNia.Utilities.Globals;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/** 
 *<p> DirectedGraph is a directed graph
 *implemented with an adjacency list/hash table implementation.
 *<p> Each node is the collection of data represented by a DirectedGraphNode
 *object.  Edges are from DirectedGraphNode to DirectedGraphNode.
*/
public class DirectedGraph {
	/**
	 * Maps each UID to its DirectedGraphNode. A UID names at most one node, so adding a known UID
	 * again reuses the existing node.
	 */
	private HashMap mTableOfNodes; // Table of all nodes
	/**
	 * Data objects in the order their nodes were first created. DirectedGraphPlotter places nodes
	 * by their position in this list.
	 */
	private ArrayList mObjects; // Objects in graph
	/**
	 * Set only by setHeadObject. That node is never put in mTableOfNodes and has no edges.
	 */
	private DirectedGraphNode mHeadNode = null; // HEAD of graph
	/**
	 * Counts only edges accepted by addDirectedEdge; rejected duplicates are not counted.
	 */
	private long mNumEdges;

/**
 * numNodes(): Returns the number of nodes in the graph
 */  
	public int numNodes() {return mTableOfNodes.size();}

/**
 * numEdges(): Returns the number of edges in the graph
 */  
	public long numEdges() {return mNumEdges;}

/**
 * getObjects(): Returns the objects of the graph
 */  
	public ArrayList getObjects() {return mObjects;}

/**
 * getNodes(): Returns the nodes of the graph
 */  
	public HashMap getNodes() {return mTableOfNodes;}

/**
 * addDirectedEdge: Adds a directed edge between two objects in the graph.
 *                  (Adds objects and UIDs as necessary)
 */  
	public boolean addDirectedEdge(Object xiFromObject, String xiFromUID,
                                   Object xiDestObject, String xiDestUID)
    {
        // Returns true when an edge is added. With a null destination object or UID, only the
        // source node is handled, and the result says whether that node was new. An object passed
        // with an already known UID is ignored.
        DirectedGraphNode lFromNode = null, lDestNode = null;
        boolean lCreatedANode = false;

        if ((lFromNode =
             (DirectedGraphNode) mTableOfNodes.get(xiFromUID)) == null) {
        // If this node has not yet been added to the graph
            lFromNode = new DirectedGraphNode(xiFromObject, xiFromUID);
            mTableOfNodes.put(xiFromUID, lFromNode);
            lCreatedANode = true;
			mObjects.add(xiFromObject);
        }

        if (xiDestObject != null && xiDestUID != null) {
            if ((lDestNode =
                 (DirectedGraphNode) mTableOfNodes.get(xiDestUID)) == null) {
            // If NOT duplicate
                lDestNode = new DirectedGraphNode(xiDestObject, xiDestUID);
                mTableOfNodes.put(xiDestUID, lDestNode);
                lCreatedANode = true;
				mObjects.add(xiDestObject);
            }

            // A node made in this call has no edges yet, so a duplicate edge is possible only when
            // both UIDs were already present.
            if (!lCreatedANode) {
            // If this transition has already occurred
                ArrayList lNextNodes = lFromNode.getNextNodes();
                for (Iterator lNodes = lNextNodes.iterator();
                     lNodes.hasNext();) {
                    DirectedGraphNode lNode = (DirectedGraphNode) lNodes.next();
                    // Duplicates are detected by UID, not by object identity.
                    if (lNode.getUID() != null && lNode.getUID().equals(xiDestUID)) {
                        // This is a duplicate transition
                        return false;
                    }
                }
            }

            lFromNode.addNextNode(lDestNode);
            // Both directions are recorded so that prev lists mirror next lists. getHeadNode
            // relies on an empty prev list to mark a root.
            lDestNode.addPrevNode(lFromNode);
            ++mNumEdges;
			return true;
        }// end dest != null
        return lCreatedANode;
    }

/**
 * setHeadObject: Change the head of the graph to a specified object.
 */  
	public void setHeadObject(Object xiHeadObject, String xiUID) {
		mHeadNode = new DirectedGraphNode(xiHeadObject, xiUID);
	}

/**
 * getHeadObject: Returns the object at the head of the graph
 */  
	public Object getHeadObject() {
	// Returns the root/head object in the graph
		Node lNode = getHeadNode();
		return (lNode == null) ? null : lNode.getData();
	}

/**
 * getHeadNode: Returns the head of the graph
 */  
	private Node getHeadNode() {
		if (mHeadNode != null)
			// Was this head node explicitly set
			return mHeadNode;

		// HashMap order is unspecified, so when several nodes lack incoming edges the one returned
		// is arbitrary.
		for (Iterator lNodes = mTableOfNodes.values().iterator();
				lNodes.hasNext();) {
		// For every node
			DirectedGraphNode lNode = (DirectedGraphNode) lNodes.next();
			if (lNode.getPrevNodes().size() == 0)
			// If there are no previous nodes, this is the root/head node
				return lNode;
		}
		// Reached on an empty graph, or when every node has an incoming edge, as in a single
		// cycle.
		return null;
	}

/**
 * getNextObjects:  Returns an array containing all the Objects linked to from a node.
 */  
	public Object[] getNextObjects(String xiUIDFromNode) {
	// Get childern
	// id for From GraphObject
		DirectedGraphNode lFromNode = (DirectedGraphNode) mTableOfNodes.get(xiUIDFromNode);

	// Number of next nodes
		int lIdx = 0, lNumNextNodes = lFromNode.getNextNodes().size();
		// xiUIDFromNode must be a key of the table. Results follow the order in which the edges
		// were added.
		Object[] lObjects = new Object[lNumNextNodes];

    // For every next node
		for (Iterator lNextNodes = lFromNode.getNextNodes().iterator();
				lNextNodes.hasNext();) {
			DirectedGraphNode lNextNode = (DirectedGraphNode) lNextNodes.next();
			lObjects[lIdx++] = lNextNode.getData();
		} // end for
		return lObjects;
	}

/**
 * getPrevObjects:  Returns an array of objects that link to a node.
 */  
	public Object[] getPrevObjects(String xiUIDDestNode) {
	// Get parents
	// id for Dest GraphObject
		DirectedGraphNode lDestNode =
				(DirectedGraphNode) mTableOfNodes.get(xiUIDDestNode);
	// Number of prev nodes
		int lIdx = 0, lNumPrevNodes = lDestNode.getPrevNodes().size();
		// xiUIDDestNode must be a key of the table. Results follow the order in which the incoming
		// edges were added.
		Object[] lObjects = new Object[lNumPrevNodes];
		
	// For every prev node
		for (Iterator lPrevNodes = lDestNode.getPrevNodes().iterator();
				lPrevNodes.hasNext();) {
			DirectedGraphNode lPrevNode = (DirectedGraphNode) lPrevNodes.next();
			lObjects[lIdx++] = lPrevNode.getData();
		}
		return lObjects;
	}

/**
 * DirectedGraph: Constructor with no args
 */  
	public DirectedGraph() {
		mTableOfNodes = new HashMap();
		mObjects = new ArrayList();
		mNumEdges = 0;
	}

/**
 * DirectedGraph: Constructor with specified head
 */  
	public DirectedGraph(Object xiHeadObject, String xiUID) {
	// Create with a head object - must specify an identifier to use
		this();
		setHeadObject(xiHeadObject, xiUID);
	}

/**
 * printToScreen:  Output the graph to the console.
 */  
	public void printToScreen() {
		System.out.println("\n\n---------------------------------");
		System.out.println("DirectedGraph");
		System.out.println("---------------------------------\n");

		// Requires a head: either one set explicitly, or a node with no incoming edges.
		System.out.print("HEAD: ");
		((DirectedGraphNode) getHeadNode()).printToScreen();

		int lNumNodes = 0;
		for (Iterator lNodes = mTableOfNodes.values().iterator();
				lNodes.hasNext();) {
			System.out.println("---------");
			System.out.println("Node: " + lNumNodes);
			DirectedGraphNode lNode = (DirectedGraphNode) lNodes.next();
			lNode.printToScreen();
			lNumNodes++;
		} // end for, for each node
		System.out.println("NumNodes = " + lNumNodes);
	}// end printToScreen

/**
 * toFile:  Output the graph to a specified file.  No binary option.
 */  
	public void toFile(String xiFileName) {
		// Nothing is written when the stream cannot be opened and null comes back.
		FileOutputStream lFileStream = FileIO.getOutputStream(xiFileName, false);

		if (lFileStream != null) {
			FileIO.writeStringToStream(lFileStream,
									 "---------------------------------" + Globals.NEWLINE);
			FileIO.writeStringToStream(lFileStream, "DirectedGraph" + Globals.NEWLINE);
			FileIO.writeStringToStream(lFileStream,
									 "---------------------------------" + Globals.NEWLINE +
									 Globals.NEWLINE);

			FileIO.writeStringToStream(lFileStream, "HEAD: " + Globals.NEWLINE);
			// The head is written with its full toString, including edge lists, or as "null" when
			// the graph has none. Every other node is written as data only.
			FileIO.writeStringToStream(lFileStream, getHeadNode() + Globals.NEWLINE);

			int lNumNodes = 0;
			for (Iterator lNodes = mTableOfNodes.values().iterator();
					lNodes.hasNext();) {
				FileIO.writeStringToStream(lFileStream, "---------" + Globals.NEWLINE);
				FileIO.writeStringToStream(lFileStream, "Node: " + lNumNodes +
										 Globals.NEWLINE);
				DirectedGraphNode lNode = (DirectedGraphNode) lNodes.next();
				FileIO.writeStringToStream(lFileStream, lNode.toStringDataOnly() +
										 Globals.NEWLINE);
				lNumNodes++;
			} // end for, for each node
			FileIO.writeStringToStream(lFileStream, "NumNodes = " + lNumNodes);
			FileIO.writeStringToStream(lFileStream, " (" + mNumEdges + " transitions)" +
								 Globals.NEWLINE);
			FileIO.closeStream(lFileStream);
		} // end lFileStream not null
	} // end toFile
} // end DirectedGraph
