package WeldaNia.DirectedGraph;

/** 
 *<p> Node is an object that stores data.  DirectedGraph will inherit
 *from Node.
*/
public class Node {
	/**
	 * Set in the constructor and changed only by replaceData.
	 */
	private Object mDataObject;

/**
 * getData:  Returns the data object that is in the node
 */
	public Object getData() {
		return mDataObject;
	}

/**
 * replaceData:  Change the object that is being stored in the object
 */
	public Object replaceData(Object xiNewObject) {
		// Returns the object that was replaced, which may be null.
		Object lReturn = mDataObject;
		mDataObject = xiNewObject;
		return lReturn;
	}

/**
 * Node:  Constructor
 */
	public Node(Object xiNewObject) {
		mDataObject = xiNewObject;
	}
}//end Node
