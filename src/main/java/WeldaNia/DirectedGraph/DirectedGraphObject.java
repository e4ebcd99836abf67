package WeldaNia.DirectedGraph;

/** 
 * DirectedGraphObjects have a unique identifier String.  THIS LIST OF UIDs
 * MUST BE UNIQUE
 */
public abstract class DirectedGraphObject {
	/**
	 * Used as the node key in DirectedGraph and in the plotter index, so two objects with one ID
	 * share a node.
	 */
	public abstract String getUniqueID();
}
