package WeldaNia.DirectedGraph;

import WeldaNia.Entities.State;
import WeldaNia.Entities.Variable;
import WeldaNia.Utilities.ComplexPlaneViewer;
import WeldaNia.Utilities.Globals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** 
 *<p> A window is created, marked up, and displayed with a graphical representation.
 *Context sensitive information can be displayed by (...click on it).
*/
public class DirectedGraphViewer {
	private DirectedGraph mGraph;
	private JFrame mFrame;
	private JTextArea mDisplay;
	private DirectedGraphPlotter mPlotter;

/**
 * initComponents:  Create and display a formatted Frame with a graphical representation of the directed graph.
 */
  private void initComponents() {
	  // The frame takes the full screen size, and the plotter lays out its ring from that size
	  // before the frame is shown.
	  mFrame = new JFrame();
	  mFrame.getContentPane().setLayout(new BorderLayout());
	  mFrame.setTitle("Directed Graph");
	  Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	  mFrame.setSize(d);
	  mFrame.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);

	  // This plotter casts every graph object to State, so the viewer works only for graphs of
	  // State objects.
	  mPlotter = new StateDirectedGraphPlotter(mGraph,
									   mFrame.getWidth(), mFrame.getHeight());
	  mPlotter.setBackground(Color.white);
	  mPlotter.addMouseListener(new MouseHandler());

	  mDisplay = new JTextArea();
	  mDisplay.setEditable(false);
	  mDisplay.setText("Object Display - click on nodes to display\n" +
					   "\nDrag nodes to rearrange graph");

	  mFrame.getContentPane().add(mPlotter, BorderLayout.CENTER);
	  mFrame.getContentPane().add(new JScrollPane(mDisplay), BorderLayout.EAST);
	  mFrame.setVisible(true);
  }

/**
 * displayComplexPlane:  Open a test trajectory view in a separate frame
 */
	private void displayComplexPlane(String xiUID) {
	// Display test points on the complex plane
		if (xiUID == null || xiUID.equals("")) {
			return;
		}

		HashMap lHT = mGraph.getNodes();
		DirectedGraphNode lNode = (DirectedGraphNode) lHT.get(xiUID);
		// xiUID must be a key of the graph, and its node data must be a State.
		State lState = (State) lNode.getData();
		Variable lReal = lState.getVariable("R");
		Variable lComplex = lState.getVariable("react");
		// Globals.gModel must be set before any click reaches this point.
		String[] lVarsToPrintStrings = Globals.gModel.getVarsToPrint();

		Variable[] lVarsToPrint;
		lVarsToPrint = new Variable[lVarsToPrintStrings.length];
		for (int i = 0; i < lVarsToPrint.length; ++i)
			lVarsToPrint[i] = lState.getVariable(lVarsToPrintStrings[i]);

		new ComplexPlaneViewer(lReal, lComplex, lVarsToPrint);
	}

/**
 * displayObject:  Display in the text panel to the right the contents of the clicked node.
 */
	private void displayObject(String xiUID) {
	// Show the node's contents in the text panel
		if ((xiUID == null) || xiUID.equals("")) {
			// An empty string is what the plotter returns when no node was hit.
			return;
		}

		HashMap lHT = mGraph.getNodes();
		DirectedGraphNode lNode = (DirectedGraphNode) lHT.get(xiUID);
		mDisplay.setText(lNode.toString());
	}

/**
 * DirectedGraphViewer:  Constructor
 */
	public DirectedGraphViewer(DirectedGraph xiGraph) {
		mGraph = xiGraph;
		initComponents();
	}

/**
 * MouseHandler:  Inner class to listen for input from the mouse
 */
private class MouseHandler extends MouseAdapter {
	int mXCoord;
	int mYCoord;
	boolean mCapture = false;

	/**
	 * AWT delivers pressed, then released, then clicked. A drag is handled in mouseReleased; a
	 * click without movement reaches mouseClicked with the same position.
	 */
	public void mousePressed(MouseEvent e) {
		mXCoord = e.getX();
		mYCoord = e.getY();
		mCapture = true;
	} // end MousePressed

	public void mouseClicked(MouseEvent e) {
		mXCoord = e.getX();
		mYCoord = e.getY();
		displayObject(mPlotter.mouseClicked(mXCoord, mYCoord));
		if (Globals.gModel.getVariable("R") != null && Globals.gModel.getVariable("react") != null)
			displayComplexPlane(mPlotter.mouseClicked(mXCoord, mYCoord));
		mCapture = false;
	} // end MouseClicked

	public void mouseReleased(MouseEvent e) {
		// Ignores a release that has no matching press seen by this listener.
		if (!mCapture) return;
		mCapture = false;
		int lNewXCoord = e.getX();
		int lNewYCoord = e.getY();
		if (lNewXCoord != mXCoord ||
				lNewYCoord != mYCoord) {
			// Only a node within sNodeRadius of the press point moves; repaint then shows it in
			// its new place.
			displayObject(mPlotter.mouseDragged(mXCoord, mYCoord, lNewXCoord, lNewYCoord));
			mPlotter.repaint();
		}
	}// end MouseReleased
}// end MouseHandler
}// end DirectedGraphViewer
