package WeldaNia;

import WeldaNia.DirectedGraph.DirectedGraph;
import WeldaNia.DirectedGraph.DirectedGraphViewer;
import WeldaNia.Entities.FuzzyQSpaceRepository;
import WeldaNia.Entities.State;
import WeldaNia.Entities.StateRepository;
import WeldaNia.Entities.Variable;
import WeldaNia.Utilities.Core;
import WeldaNia.Utilities.FileIO;
import WeldaNia.Utilities.FileParser;
import WeldaNia.Utilities.Globals;
import WeldaNia.Utilities.VariableHistory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *	GUI driver for the WeldaNia Package. It uses swing GUI Components
 *
 */
public class WeldaNiaGUI extends JFrame {

	/**	String array containing name of different data-handling mode supported
	 *	by WeldaNia
	 */
	public static final String[] mSimulations = { "Basic Interval Simulation",
			"Extreme Points Simulation",
			"Regular-Spaced Interval Simulation",
			"Regular-Spaced Point Simulation",
			"Monte Carlo Interval Simulation",
			"Monte Carlo Point Simulation" };



	/**	Common string to be showed in a button until the user selects a
	 *	different file
	 */
	private static final String BUTTON_TEXT = "Click to select";

	/**	Button to click to get filename of Qualitative Spaces Definition
	 *	file
	 */
	private JButton mQSFileButton;
	/**
	 *	Button to click to get filename of Model definition file
	 */
	private JButton mModelFileButton;
	/**
	 *	Button to click to get filename of Initial State definition file
	 */
	private JButton mLoadInitStateButton;
	private JButton mLoadSemiQInitStateButton;


	/**
	 *	JLabel Components containing the label "Select Quantity Spaces File"
	 */
	private JLabel mQSFileLabel;
	/**
	 *	JLabel Components containing the label "Select Model File"
	 */
	private JLabel mModelFileLabel;
	/**
	 *	JLabel Components containing the label "Select Initial State"
	 */
	private JLabel mInitStateLabel;

	private JLabel mSemiQInitStateLabel;

	/**
	 *	String containing the name of Qualitative Spaces Definition file
	 */
	private String mQSFilePath = "";
	/**
	 *	String containing the name of Model Definition file
	 */
	private String mModelFilePath = "";
	/**
	 *	String containing the name of Initial State Definition file
	 */
	private String mInitStatePath;
	private String mSemiQInitStatePath;

	/**
	 *	File selected as the Qualitative Spaces Definition file
	 */
	private File mQSFile;
	/**
	 *	File selected as the Model Definition file
	 */
	private File mModelFile;
	/**
	 *	File selected as the Initial State Definition file
	 */
	private File mInitStateFile;
	private File mSemiQInitStateFile;

	/**
	 *	Boolean  value to signify if the user specified a File - "returns true
	 *	if QSFile has been specified by user"
	 */
	private boolean mQSpaceFileSelected = false;
	/**
	 *	Boolean value that specifies whether a model file is availabel or
	 *	not. - returns true if model file has been selected by user
	 */
	private boolean mModelFileSelected = false;
	/**
	 *	Boolean value to signify if the user specified the Initial State File
	 */
	private boolean mInitStateSelected = false;
	private boolean mSemiQInitStateSelected = false;
	/**
	 *	The FuzzyQSpaceRepository object for this Model
	 */
	private FuzzyQSpaceRepository mFQSR;

	private State mIState;

	private StateRepository mSR;
	/**
	 *	Reference to the Repository in which the envisioned states are stored
	 */
	private StateRepository mEnvisionmentSR;

	/**
	 *	Size of the array holding the saved enabled-states of the buttons
	 */
	private static final int mNumButtons = 13;

	/**	Button On the GUI that the user can press to set the alpha-cut for the
	 *	Fuzzy calculations
	 */
	private JButton mSetAlphaCutButton;
	/**	Button that the user can press to specify the initial-states
	 */
	private JButton mGetInitStatesButton;
	/**	Button On the GUI that the User can press to specify the initial-state
	 *	from which the User wants to simulate their model from.
	 */
	private JButton mSelectInitStateButton;

	private JButton mSelectSemiQInitStateButton;
	/**	Button the user can click on to parse/read-in the system-Description
	 *	specified in the Model and the Qualitative-Spaces definition files - it
	 *	also fills up the Datastructures in memory.
	 */
	private JButton mParseInputButton;
	/**
	 *	This is the button that the user clicks for WeldaNia to carry out the
	 *	total envisionment of the model defined in the files given to it.
	 */
	private JButton mTotalEnvButton;
	/**	Button that the user clicks on to initiate the complete Envisionment of
	 *	the model defined in the files given to WeldaNia. It will make calls
	 *	into the appropriate core routines which will run the complete
	 *	Envisionment.
	 */
	private JButton mCompleteEnvButton;

	private JButton mSemiQSimButton;


	/**	Button that the user clicks on to initiate qualitative simulation of a
	 *	given state
	 */
	private JButton mSimulateButton;
	/**	Button that clears all the data from memory and starts all over again
	 */
	private JButton mClearButton;
	/**	Button that terminates the WeldaNia system
	 */
	private JButton mExitButton;
	/**	Set when the user confirms the initial-state selection dialog with
	 *	the OK button
	 */
	private boolean mOkButtonPressed = false;
	/**
	 *	The dialog box that comes up when the user hits on "Choose Initial
	 *	State" Button
	 */
	private JDialog mDialog;
	/**
	 *	Panel to display the States by using the "toString" Method implemented
	 *	in the state class
	 */
	private JTextArea mStateDisplay;
	/**
	 *	It is a list of new states
	 */
	private ArrayList mNewStates;

	/**	It is the data-structure that is used to keep in and display the data
	 *	for a GUI representation of the transition paths.
	 */
	private DirectedGraph mGraph;

	/**	 Boolean value that, If set to TRUE denotes that the input files have
	 *	been parsed successfully and hence, enable the various other clicking
	 *	buttons- "Get Initial States" and "EnvisionAll" and "Simulate"
	 */
	private boolean mParsedInputs = false;

	private FileParser mFP;
	/**
	 * Static holders that dialog listeners write into, so the static prompt methods can return the
	 * value after the modal dialog closes.
	 */
	private static float mTempFloat;
	private static int mTempInt;
	private boolean mNodesCreated;
	private Object mSema4 = null;
	private int mNumthreadsRunning;
	private boolean[] mButtonStates;
	/**
	 * Lets the anonymous listeners and inner Runnables refer to this frame.
	 */
	private JFrame mGUI = this;


	/** Creates new form WeldaNiaGUI */
	public WeldaNiaGUI() {
		super("WeldaNia GUI");

		// Get the present working directory
		String lPath = Globals.gCore.getMainDir();
		// gLastPath, when set, is the starting directory for every file chooser.
		if (lPath != null) {
			System.out.println("Path is " + lPath);
			Globals.gLastPath = lPath;
		}

		this.initComponents();
		this.setSize(600, 300);
		this.pack();
		this.setVisible(true);
	}


	/** This method is called from within the constructor to
	 *	initialize the form.
	 */
	private void initComponents() {
		try {
			// A failure to use the system look and feel is only logged; the default look is kept.
			UIManager.setLookAndFeel(
				UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.out.println("Failed to set look and feel: " + e);
		}


		// Create the GUI's primary panel
		Container lContainer = this.getContentPane();
		lContainer.setLayout(new BorderLayout());

		// Keep track of which buttons have been enabled and disabled
		mButtonStates = new boolean[mNumButtons];

		JPanel lGetFilenames = new JPanel();
		// Four label and button pairs: model, quantity spaces, initial state and semi-Q initial
		// state.
		lGetFilenames.setLayout(new GridLayout(4, 2, 5, 5));

		///////////////////////////////////////////////////////////////
		////			Model File Specification				 ////
		///////////////////////////////////////////////////////////////

		mModelFileLabel = new JLabel("Select Model File");
		lGetFilenames.add(mModelFileLabel);

		// Create the button which allows the user to select the model file
		mModelFileButton = new JButton(BUTTON_TEXT);
		lGetFilenames.add(mModelFileButton);

		mModelFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				modelButtonActionPerformed(evt);
			}
		});

		///////////////////////////////////////////////////////////////
		////			QSpace File Specification				 ////
		///////////////////////////////////////////////////////////////

		mQSFileLabel = new JLabel("Select Quantity Spaces File");
		lGetFilenames.add(mQSFileLabel);

		// Create the button which allows the user to select the QSpace file
		mQSFileButton = new JButton(BUTTON_TEXT);
		lGetFilenames.add(mQSFileButton);

		mQSFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				qsButtonActionPerformed(evt);
			}
		});

		///////////////////////////////////////////////////////////////
		////			Initial State Specification - Q OR Semi-Q	 ////
		///////////////////////////////////////////////////////////////

		mInitStateLabel = new JLabel("Select Initial State");
		lGetFilenames.add(mInitStateLabel);

		// Create the button which allows the user to specify an
		// initial state
		mLoadInitStateButton = new JButton(BUTTON_TEXT);
		lGetFilenames.add(mLoadInitStateButton);

		mLoadInitStateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loadInitStateButtonActionPerformed();
			}
		});

		//////////////////////////////////////////////////////////////
		mSemiQInitStateLabel = new JLabel("Select Semi-Q Initial State");
		lGetFilenames.add(mSemiQInitStateLabel);
		mLoadSemiQInitStateButton = new JButton(BUTTON_TEXT);
		lGetFilenames.add(mLoadSemiQInitStateButton);

		mLoadSemiQInitStateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loadSemiQInitStateButtonActionPerformed();
			}
		});

		///////////////////////////////////////////////////////////////
		////			Main Multi-purpose Buttons				 ////
		///////////////////////////////////////////////////////////////

		// Create the panel holding the main control buttons
		JPanel lButtonsPanel = new JPanel();
		// Twelve cells. The two disabled blank buttons are spacers that keep the action buttons in
		// their grid positions.
		lButtonsPanel.setLayout(new GridLayout(4,3));
		// Create the button which causes WeldaNia to parse  the files
		mParseInputButton = new JButton("Parse Input Files");
		lButtonsPanel.add(mParseInputButton);

		mParseInputButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				parseInputs();
			}
		});

		// Create the button which queries the user for a value and sets
		// that value to the ALPHA cut variable in Globals
		mSetAlphaCutButton = new JButton("Set Alpha Cut Value");
		lButtonsPanel.add(mSetAlphaCutButton);

		mSetAlphaCutButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getAlphaCut();
			}
		});

		/* Add a dummy button here */
		JButton lButton = new JButton();
		lButton.setEnabled(false);
		lButtonsPanel.add(lButton);

		// Create the button which the user can click on to envision a
		// Total Envisionment of their states AND also get a graph
		// representation of the the same
		mTotalEnvButton = new JButton("Total Envisionment");
		mTotalEnvButton.setEnabled(false);
		lButtonsPanel.add(mTotalEnvButton);

		mTotalEnvButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				totalEnvisionmentButtonActionPerformed();
			}
		});


		// Create the button that allows the user to specify a range
		// for the initial-state user wants to start things from
		mGetInitStatesButton = new JButton("Specify Initial States");
		mGetInitStatesButton.setEnabled(false);
		lButtonsPanel.add(mGetInitStatesButton);

		mGetInitStatesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				specifyInitStatesButtonActionPerformed(e);
			}
		});

		////////////////////////////////////////////////////////////////////
		// Create button that will initiate semi-q simulation
		mSemiQSimButton = new JButton("Simulate SemiQ.");
		mSemiQSimButton.setEnabled(false);
		lButtonsPanel.add(mSemiQSimButton);

		mSemiQSimButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// mGUI is passed as the owner frame for the simulation's dialogs.
				disableButtons();
				Thread t = new Thread(new simSemiQActionPerformed(mGUI));
				t.start();
			}
		});


		// Create the button which allows the user to select from one of
		// the envisioned States - this is achieved by displaying a dialog
		// which presents to the user a list of all the States to choose from
		mSelectInitStateButton = new JButton("Choose Initial State");
		mSelectInitStateButton.setEnabled(false);
		lButtonsPanel.add(mSelectInitStateButton);

		mSelectInitStateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				selectInitState();
			}
		});


		// Create the button which the user can click on to run a complete
		// envisionment starting from the current initial state
		mCompleteEnvButton = new JButton("Complete Envisionment");
		mCompleteEnvButton.setEnabled(false);
		lButtonsPanel.add(mCompleteEnvButton);

		mCompleteEnvButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// This is switched off before disableButtons takes its snapshot. The snapshot
				// therefore records it as disabled, and it stays off once enableButtons restores
				// the others.
				mTotalEnvButton.setEnabled(false);
				disableButtons();
				Thread t = new Thread(new completeEnvButtonPerformed());
				t.start(); // Start the thread

			}
		});

		// Create the button which the user can click on to Simulate the
		// system described in the model file based on the given InitState
		// under the supervision of the Constraints described in the model.
		mSimulateButton = new JButton("Simulate Qualitatively");
		mSimulateButton.setEnabled(false);
		lButtonsPanel.add(mSimulateButton);

		mSimulateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				disableButtons();
				Thread t = new Thread(new simulateButtonActionPerformed());
				t.start();	// Start the thread
			}
		});

		/* Add a dummy button here */
		lButton = new JButton();
		lButton.setEnabled(false);
		lButtonsPanel.add(lButton);

		// Create the button which can be pressed by the user to clear all
		// the data from the system.
		mClearButton = new JButton("Clear");
		lButtonsPanel.add(mClearButton);

		mClearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearButtonActionPerformed(e);
			}
		});



		// Create the button the user will press to terminate the WeldaNia
		// program
		mExitButton = new JButton("Exit WeldaNia");
		lButtonsPanel.add(mExitButton);

		mExitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});

		lContainer.add(lGetFilenames, BorderLayout.NORTH);

		lContainer.add(lButtonsPanel, BorderLayout.SOUTH);
	}


	/**
	 *	When the alpha cut set alpha button is pressed, this function is
	 *	called. It provides a text box for the user to set a new value
	 */
	private void getAlphaCut() {
		JDialog lDialog = new JDialog();
		Container lContainer = lDialog.getContentPane();
		lContainer.setLayout(new FlowLayout());
		lDialog.setTitle("Enter new value for Alpha-cut");
		
		JTextField lField = new JTextField(5);
		// The field opens with the current alpha cut.
		String lAlphaString = "" + Globals.ALPHA_CUT;
		lField.setText(lAlphaString);
		lField.setVisible(true);
		lContainer.add(lField);
		JButton lButton = new JButton("OK");
		lContainer.add(lButton);
		lDialog.getRootPane().setDefaultButton(lButton);

		lButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt) {
					try {
						// Input is parsed as a double and stored as a float. Text that is not a
						// number sets the alpha cut to 0.5.
						Globals.ALPHA_CUT = (float)Double.parseDouble(lField.getText());
					} catch (NumberFormatException e) {
						System.out.println("Failed to parse alpha cut, setting as" +
										   " 0.5");
						Globals.ALPHA_CUT = 0.5f;
					}
					lDialog.setVisible(false);
				}
			});

		lDialog.setSize(275,75);
		lDialog.setModal(true);
		lDialog.setVisible(true);
	}

	/**
	 *	Disable all the buttons while certain operations take place.
	 */
	private void disableButtons() {
		// Saves the enabled state of each button in a fixed order, then disables them all.
		// enableButtons reads mButtonStates back in exactly this order, so a button added, removed
		// or moved here must be changed in the same place there.
		int i=0;
		mButtonStates[i++] = mGetInitStatesButton.isEnabled();
		mButtonStates[i++] = mSelectInitStateButton.isEnabled();
		mButtonStates[i++] = mParseInputButton.isEnabled();
		mButtonStates[i++] = mTotalEnvButton.isEnabled();
		mButtonStates[i++] = mCompleteEnvButton.isEnabled();
		mButtonStates[i++] = mSimulateButton.isEnabled();
		mButtonStates[i++] = mClearButton.isEnabled();
		mButtonStates[i++] = mQSFileButton.isEnabled();
		mButtonStates[i++] = mModelFileButton.isEnabled();
		mButtonStates[i++] = mLoadInitStateButton.isEnabled();
		mButtonStates[i++] = mSetAlphaCutButton.isEnabled();
		mButtonStates[i++] = mSemiQSimButton.isEnabled();

		mGetInitStatesButton.setEnabled(false);
		mSelectInitStateButton.setEnabled(false);
		mParseInputButton.setEnabled(false);
		mTotalEnvButton.setEnabled(false);
		mCompleteEnvButton.setEnabled(false);
		mSimulateButton.setEnabled(false);
		mClearButton.setEnabled(false);
		mQSFileButton.setEnabled(false);
		mModelFileButton.setEnabled(false);
		mLoadInitStateButton.setEnabled(false);
		mSetAlphaCutButton.setEnabled(false);
		mSemiQSimButton.setEnabled(false);
	}

	/**
	 *	Restores the buttons to the states saved by disableButtons.
	 */
	private void enableButtons() {
		// Restores each button from the slot disableButtons filled for it. The order must match
		// disableButtons one for one, or buttons get each other's states.
		int i=0;
		mGetInitStatesButton.setEnabled(mButtonStates[i++]);
		mSelectInitStateButton.setEnabled(mButtonStates[i++]);
		mParseInputButton.setEnabled(mButtonStates[i++]);
		mTotalEnvButton.setEnabled(mButtonStates[i++]);
		mCompleteEnvButton.setEnabled(mButtonStates[i++]);
		mSimulateButton.setEnabled(mButtonStates[i++]);
		mClearButton.setEnabled(mButtonStates[i++]);
		mQSFileButton.setEnabled(mButtonStates[i++]);
		mModelFileButton.setEnabled(mButtonStates[i++]);
		mLoadInitStateButton.setEnabled(mButtonStates[i++]);
		mSetAlphaCutButton.setEnabled(mButtonStates[i++]);
		mSemiQSimButton.setEnabled(mButtonStates[i++]);
	}


	/////////////////////////////////////////////////////////////////////////
	//////////////////////// Button Listening Methods //////////////////////
	/////////////////////////////////////////////////////////////////////////

	/**
	 *	Invoked when the Model file button is clicked. Gives the user a file
	 *	chooser dialog from which Model file is chosen.
	 *	@param	evt Event Object to track the action that resulted in this
	 *	  method being called (i.e. Clicking on a Model File Button)
	 */
	private void modelButtonActionPerformed(ActionEvent evt) {

		// Choosing a new model file marks inputs as unparsed. This happens even if the chooser is
		// then cancelled.
		mParsedInputs = false;
		JFileChooser lFileChooser = new JFileChooser(Globals.gLastPath);
		lFileChooser.setFileSelectionMode(
			JFileChooser.FILES_ONLY);
		lFileChooser.setDialogTitle("Select Model File");
		int lResult = lFileChooser.showOpenDialog(this);
		if (lResult == JFileChooser.CANCEL_OPTION)
			return;

		mModelFile = lFileChooser.getSelectedFile();
		// mModelFilePath briefly holds the bare name for the empty check, and is then overwritten
		// with the absolute path.
		if (mModelFile != null &&
			!(mModelFilePath = mModelFile.getName()).equals("")) {
			mModelFilePath = mModelFile.getAbsolutePath();
			Globals.gLastPath = mModelFilePath;
			File lTempFile = new File(mModelFilePath);
			// A path that does not exist returns silently. The selected flag and button text keep
			// their previous values.
			if (!lTempFile.exists())   //checks for proper file
				return;

			System.out.println("Model File: " + mModelFilePath);
			mModelFileButton.setText(mModelFilePath);
			mModelFileSelected = true;
		} else {
			mModelFileSelected = false;
			JOptionPane.showMessageDialog(this, "Invalid File Name",
										  "Invalid File Name",
										  JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 *	Invoked when the QSpace file button is clicked. Gives the user a file
	 *	chooser dialog from which QSpace file is chosen.
	 *	@param	evt Event Object to track the action that resulted in this
	 *	method being called (i.e. Clicking on a QSpace File Button)
	 */
	private void qsButtonActionPerformed(ActionEvent evt) {

		mParsedInputs = false;
		JFileChooser lFileChooser = new JFileChooser(Globals.gLastPath);
		lFileChooser.setFileSelectionMode(
			JFileChooser.FILES_ONLY);
		lFileChooser.setDialogTitle("Select QSpaces File");
		int lResult = lFileChooser.showOpenDialog(this);
		if (lResult == JFileChooser.CANCEL_OPTION)
			return;

		mQSFile = lFileChooser.getSelectedFile();
		if (mQSFile != null && !mQSFile.getName().equals("")) {
			mQSFilePath = mQSFile.getAbsolutePath();
			Globals.gLastPath = mQSFilePath;
			File lTempFile = new File(mQSFilePath);
			if (!lTempFile.exists())   //checks for proper file
				return;

			System.out.println("QSpace File: " + mQSFilePath);
			mQSFileButton.setText(mQSFilePath);
			mQSpaceFileSelected = true;
		} else {
			mQSpaceFileSelected = false;
			JOptionPane.showMessageDialog(this, "Invalid File Name",
										  "Invalid File Name",
										  JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 *	Invoked when the Load Initial States button is clicked. Gives the user
	 *	a file chooser dialog from which the initial state file is chosen.
	 */
	private void loadInitStateButtonActionPerformed() {
		// Cleared up front, so a cancelled or missing file leaves no initial state file selected.
		mInitStateSelected = false;
		JFileChooser lFileChooser = new JFileChooser(Globals.gLastPath);
		lFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		lFileChooser.setDialogTitle("Select Initial State File");
		int lResult = lFileChooser.showOpenDialog(this);
		if (lResult == JFileChooser.CANCEL_OPTION)
			return;

		mInitStateFile = lFileChooser.getSelectedFile();
		if (mInitStateFile != null && !mInitStateFile.getName().equals("")) {
			mInitStatePath = mInitStateFile.getAbsolutePath();
			Globals.gLastPath = mInitStatePath;
			File lTempFile = new File(mInitStatePath);
			if (!lTempFile.exists())   //checks for proper file
				return;

			System.out.println("Initial State File: " + mInitStatePath);
			mLoadInitStateButton.setText(mInitStatePath);
			mInitStateSelected = true;
		} else {
			mInitStateSelected = false;
			JOptionPane.showMessageDialog(this, "Invalid File Name",
										  "Invalid File Name",
										  JOptionPane.ERROR_MESSAGE);
		}
	}

	private void loadSemiQInitStateButtonActionPerformed() {
		// Cleared up front, as in the plain initial state handler. Simulate SemiQ then falls back
		// to prompting for values.
		mSemiQInitStateSelected = false;
		JFileChooser lFileChooser = new JFileChooser(Globals.gLastPath);
		lFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		lFileChooser.setDialogTitle("Select Semi-Q Initial State File");
		int lResult = lFileChooser.showOpenDialog(this);
		if (lResult == JFileChooser.CANCEL_OPTION)
			return;

		mSemiQInitStateFile = lFileChooser.getSelectedFile();
		if (mSemiQInitStateFile != null && !mSemiQInitStateFile.getName().
			equals("")) {
			mSemiQInitStatePath = mSemiQInitStateFile.getAbsolutePath();
			Globals.gLastPath = mSemiQInitStatePath;
			File lTempFile = new File(mSemiQInitStatePath);
			if (!lTempFile.exists())   //checks for proper file
				return;

			System.out.println("Semi-Q Initial State File: " +
							   mSemiQInitStatePath);
			mLoadSemiQInitStateButton.setText(mSemiQInitStatePath);
			mSemiQInitStateSelected = true;
		} else {
			mSemiQInitStateSelected = false;
			JOptionPane.showMessageDialog(this,
										  "Invalid File Name",
										  "Invalid File Name",
										  JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 *	Invoked when the TotalEnvisionment Button is clicked. Starts an
	 *	envisionment from an empty initial state in a separate thread.
	 */
	private void	totalEnvisionmentButtonActionPerformed(){
		// Total envisionment starts from a new empty State. Complete envisionment uses the current
		// mIState.
		mIState = new State();
		disableButtons();
		Thread t = new Thread(new completeEnvButtonPerformed());
		t.start();
	}

	private class completeEnvButtonPerformed implements Runnable {

		completeEnvButtonPerformed() {
		}

		/**
		 * Runs on a worker thread. Once the envisionment and any graph dialogs finish, buttons are
		 * restored and Choose Initial State is enabled, because an envisionment now exists to pick
		 * from.
		 */
		public void run() {
			this.doEnvisionment();
			enableButtons();
			if (mSelectInitStateButton != null)
				mSelectInitStateButton.setEnabled(true);
		}

		private void doEnvisionment() {
			boolean lCalcTransitions;

			// Ask whether WeldaNia should calculate state transitions
			if (JOptionPane.showConfirmDialog(mGUI, "Would you like WeldaNia" +
				" to calculate the state transitions?",
				"Calculate Transitions?",
				JOptionPane.YES_NO_OPTION) ==
				JOptionPane.YES_OPTION) {
				lCalcTransitions = true;
			} else {
				lCalcTransitions = false;
			}

			// The result replaces mEnvisionmentSR. Choose Initial State lists its states.
			mEnvisionmentSR = Globals.gCore.completeEnvisionment(mIState,
				lCalcTransitions, Globals.gUseMT, mGUI);
			// Check if user wants to display a graph if one was calculated
			if (lCalcTransitions && JOptionPane.showConfirmDialog(mGUI,
				"Would you like to display the graph?",
				"Display Graph?", JOptionPane.YES_NO_OPTION) ==
				JOptionPane.YES_OPTION) {
				mGraph = new DirectedGraph(null, null);
				Iterator e = mEnvisionmentSR.states().iterator();
				while(e.hasNext()) {
					State lCurrState = (State) e.next();
					String lCurrStateUID = lCurrState.getUniqueID();
					HashMap lSuccessorStates
						= lCurrState.getSuccessorStates();
					Iterator lIter2 = lSuccessorStates.values().iterator();
					// A state with no successors is still added as an edge with a null target, so
					// it still appears in the graph.
					if (!lIter2.hasNext()) {
						mGraph.addDirectedEdge(lCurrState,
							lCurrStateUID, null, null);
					}
					while (lIter2.hasNext()) {
						State lSuccessorState = (State) lIter2.next();
						String lSuccessorStateUID =
							lSuccessorState.getUniqueID();
						mGraph.addDirectedEdge(lCurrState, lCurrStateUID,
							lSuccessorState, lSuccessorStateUID);
					}
				}
				DirectedGraphViewer lViewer = new DirectedGraphViewer(mGraph);
			}
		}
	}

	/**
	 *	Invoked when the SelectInitialStateButton is clicked. This method is
	 *	invoked when the USER wishes to select a state from amongst all the
	 *	States generated by a Total Envisionment process. The Selection of
	 *	which will imply which State the system-to-Simulate will start from.
	 */
	private void selectInitState() {

		JButton lOkButton = new JButton("Ok");  //Ok button is created here
		mDialog = new JDialog();            //Dialog Object gets created
		mDialog.setModal(true);
		mDialog.setTitle("Select Intitial State");
		Container lContainer = mDialog.getContentPane();
		lContainer.setLayout(new BorderLayout());

		int lNumStates = mEnvisionmentSR.numStates();
		// List entry i is "State i" and matches position i in mEnvisionmentSR.states(). Both the
		// preview listener and the code after the dialog depend on that order.
		String[] lStateIDs = new String[lNumStates];
		for (int i=0 ; i < lNumStates; i++)
			lStateIDs[i] = "State " + i;

		final JList lStatesList = new JList(lStateIDs);
		lStatesList.setVisibleRowCount(10);
		lStatesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lStatesList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				ArrayList lStates = mEnvisionmentSR.states();
				mStateDisplay.setText(((State) (lStates.get(lStatesList.
							getSelectedIndex()))).toString());
				mStateDisplay.setCaretPosition(0);
				lOkButton.setEnabled(true);
			}
		});

		JPanel lExosStaticPanel = new JPanel();
		lExosStaticPanel.setLayout(new GridLayout(0,1));
		JLabel lExosLabel = new JLabel("Select Static Exo Vars");
		lExosStaticPanel.add(lExosLabel);

		// One checkbox per exogenous variable, keyed by its label. It starts ticked when the
		// variable is already fixed.
		final HashMap lExoVars = Globals.gModel.getExoVars();
		final HashMap lCheckBoxes = new HashMap();

		Iterator lExos = lExoVars.values().iterator();
		while (lExos.hasNext()){
			Variable lVar = (Variable)lExos.next();
			JCheckBox lCheckBox = new JCheckBox(lVar.label());
			lExosStaticPanel.add(lCheckBox);
			lCheckBoxes.put(lVar.label(),lCheckBox);
			if (lVar.isFixed())
				lCheckBox.setSelected(true);
		}

		mStateDisplay = new JTextArea();
		mStateDisplay.setEditable(false);

		JPanel lOkCancelPanel = new JPanel();
		lOkCancelPanel.add(lOkButton);
		// OK starts disabled and is enabled only by a list selection. This keeps getSelectedIndex
		// at 0 or above when the state is read below.
		lOkButton.setEnabled(false);

		lOkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mOkButtonPressed = true;
				mDialog.setVisible(false);
			}
		});

		JButton lCancelButton = new JButton("Cancel");
		lOkCancelPanel.add(lCancelButton);

		lCancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				mOkButtonPressed = false;
				mDialog.setVisible(false);
			}
		});

		lContainer.add(new JScrollPane(lStatesList), BorderLayout.WEST);
		lContainer.add(lOkCancelPanel, BorderLayout.SOUTH);
		lContainer
			.add(new JScrollPane(mStateDisplay), BorderLayout.CENTER);
		lContainer.add(new JScrollPane(lExosStaticPanel), BorderLayout.EAST);
		mDialog.setSize(600, 400);
		mDialog.setVisible(true);

		// The dialog is modal, so execution resumes here only after OK or Cancel has hidden it.
		if (mOkButtonPressed == false)
			return;

		// Extract the state and construct a string representing the initial
		// state
		String lInitialState = "";
		// Rebuilds the chosen state as initial-state text and re-parses it through
		// saveInitialState. This is how the user's Fixed choices are applied.
		ArrayList lStates = mEnvisionmentSR.states();
		State lState = (State) lStates.get(lStatesList.getSelectedIndex());
		HashMap lVariables = lState.getVariables();
		Iterator lVars = lVariables.values().iterator();
		while (lVars.hasNext()) {
			Variable lVar = (Variable) lVars.next();
			lInitialState += "variable: " +
			lVar.label() + Globals.NEWLINE;
			// A "Fixed: 1" or "Fixed: 0" line is written only for exogenous variables, taken from
			// their checkbox.
			if (Globals.gModel.getExoVars().get(lVar.label()) != null) {
				int lVal=0;
				JCheckBox lCB = (JCheckBox)lCheckBoxes.get(lVar.label());
				if (lCB.isSelected())
					lVal=1;
				lInitialState += "Fixed: " + lVal + Globals.NEWLINE;
			}
			// One line per derivative, for example "deriv: 0\tinitial-value: <tuple label>". A
			// blank line separates variables.
			for (int lDeriv = 0 ; lDeriv < lVar.numDerivatives(); lDeriv++)
				lInitialState += "deriv: " + lDeriv + "\t" + "initial-value: "+
					lVar.getTuple(lDeriv).label() + Globals.NEWLINE;
			lInitialState += Globals.NEWLINE;
		}

		saveInitialState(lInitialState);
	}


	private void specifyInitStatesButtonActionPerformed(ActionEvent evt) {
		HashMap lVars = Globals.gModel.getVariables();
		String lInitialStates = "";

		Iterator lIter = lVars.values().iterator();
		while (lIter.hasNext()) {
			Variable lVar = (Variable) lIter.next();
			// Only exogenous or fixed variables are prompted. A null answer from any prompt
			// abandons the whole entry, and nothing is saved.
			if (lVar.isExogenous() || lVar.isFixed()) {
				String lResult = lVar.getInitialState(this);
				if (lResult == null)
					return;

				lInitialStates += lResult;
			}
		}

		saveInitialState(lInitialStates);
	}

	private void saveInitialState(String xiIS) {

		// The text is written to a file in the working directory and then tokenized back, so the
		// normal initial-state parser can be reused.
		mInitStateFile = new File("Initial_State.txt");
		// The result of writeStringToFile is read here as false when the write succeeded. Only
		// then is the file read back and parsed; a true result goes to the error branch below.
		if (!FileIO.writeStringToFile(mInitStateFile.getName(), xiIS)) {
			StreamTokenizer lIStateST =
				FileIO.getTokenizer(mInitStateFile.getName());
			try {
				mIState = mFP.parseInitialState(lIStateST);
				if (mIState == null) {
					System.out.println("ERROR: " +
									   "Initial State is invalid");
					return;
				}
			} catch (IOException e) {
				mParsedInputs = false;
				System.out.println("Exception: " + e);
				return;
			}

			// Auxiliary variables get their range set after parsing and before the state is
			// printed and checked.
			Iterator lIter = mIState.getVariables().values().iterator();
			while (lIter.hasNext()) {
				Variable lVar = (Variable) lIter.next();
				if (lVar.isAuxiliary())
					lVar.setAuxRange();
			}

			System.out.println("\n\n\nInitial State:\n");
			System.out.println(mIState);

			// Simulate and Complete Envisionment are enabled only when the state is consistent
			// with the model's constraints.
			if (Globals.gModel.isConsistent(mIState) == false) {
				JOptionPane.showMessageDialog(this, "The initial-state specified "
						+ "is inconsistent with the constraints",
						"Error: Inconsistent", JOptionPane.ERROR_MESSAGE);
			} else {
				mSimulateButton.setEnabled(true); // enable the simulate button
				mCompleteEnvButton.setEnabled(true);
			}
		} else {
			System.out.println("Error: Cannot write to initial states file");
		}
	}

	private void saveInitialStateSemiQ(String xiIS) {

		// Uses its own file name, so a semi-quantitative state does not overwrite
		// Initial_State.txt.
		mInitStateFile = new File("Initial_StateSemiQ.txt");
		if (!FileIO.writeStringToFile(mInitStateFile.getName(),xiIS)) {
			StreamTokenizer lIStateST =FileIO.getTokenizer(mInitStateFile.
				getName());
			try {
				mIState = mFP.parseInitialStateSemiQ(lIStateST);
				if (mIState != null) {
					mIState.display(Globals.gModel.getAuxTuples());
				} else {
					System.out.println("ERROR: Initial State is invalid");
					return;
				}
			} catch (IOException e) {
				mParsedInputs = false;
				mIState = null;
				System.out.println("Exception: " + e);
			}

		} else {
			System.out.println("Error: Cannot write to initial states file");
		}
	}

	/**
	 * Runs a semi-quantitative simulation on its own thread. The frame it is given becomes the
	 * owner passed to simulateSemiQ.
	 */
	private class simSemiQActionPerformed implements Runnable {
		private JFrame mFrame;

		public simSemiQActionPerformed(JFrame xiFrame) {
			mFrame = xiFrame;
		}

		/**
		 * The buttons were disabled on the click itself, as for the other actions.
		 */
		public void run() {
			doSemiQSimulation();
			enableButtons();
		}

		private void doSemiQSimulation() {
			boolean lSuccess=false;

			// A state file chosen earlier is tried first. Any exception while parsing it, or an
			// invalid state, falls through to prompting for values.
			if (mSemiQInitStateSelected) {
				StreamTokenizer lIStateST;
				lIStateST = FileIO.getTokenizer(mSemiQInitStatePath);
				try {
					mIState = mFP.parseInitialStateSemiQ(lIStateST);
					lSuccess = (mIState != null);
				} catch(Exception e) {
					System.out.println("Failed to parse initial State\n" +
									   "Please use GUI to specify initial " +
									   "state");
				}
			}

			// If no initial state could be loaded from file, ask the user
			if (!lSuccess) {
				HashMap lVars = Globals.gModel.getVariables();
				String lInitialValues = "";

				Iterator lIter = lVars.values().iterator();
				while (lIter.hasNext()) {
					Variable lVar = (Variable) lIter.next();

					String lResult = lVar.getInitialValue(mGUI);
					// A null from any variable's prompt ends the simulation before any time or
					// mode is asked for.
					if (lResult == null)
						return;

					lInitialValues += lResult;
				}

				saveInitialStateSemiQ(lInitialValues);
				// A state that failed to parse or is invalid ends the simulation here.
				if (mIState == null)
					return;
			}

			// Initialise the values to be used by the simulation
			float lTimeStep, lTotalTime;
			int lSimMode, lNumSubs=0;
			lTimeStep = getTimeStep();
			lTotalTime = getTotalTime();
			// The mode is the index into mSimulations. 2 (Regular-Spaced Interval) asks for
			// sub-intervals, 3 (Regular-Spaced Point) asks for sub-points, and 4 or 5 (Monte
			// Carlo) ask for iterations. Modes 0 and 1 leave lNumSubs at 0.
			lSimMode = getSimMode();
			if(lSimMode == 3)
				lNumSubs = getNumPoints();
			else if (lSimMode == 2)
				lNumSubs = getNumIntervals();
			else if((lSimMode == 4) || (lSimMode == 5))
				lNumSubs = getNumMonteCarlo();

			// Zero is what getNumFromUser returns when the field is left at its initial "0". It is
			// replaced with a default: a 0.01 time step here and a total of 10 below.
			if (lTimeStep == 0) {
				System.out.println("Cannot simulate with 0 timestep," +
								   " setting to 0.01");
				lTimeStep = 0.01f;
			}

			if (lTotalTime == 0) {
				System.out.println("Cannot simulate over 0 time,"+
								   " setting to 10");
				lTotalTime = 10f;
			}

			// Only the regular-spaced modes 2 and 3 get a default of 5 sub-divisions. A Monte
			// Carlo count of 0 is passed on unchanged.
			if (((lSimMode >= 2) && (lSimMode <= 3)) && (lNumSubs == 0)) {
				System.out.println("Cannot split into 0 sub points/" +
								   "intervals, setting to 5");
				lNumSubs = 5;
			}

			VariableHistory lVH = Globals.gCore.simulateSemiQ(mIState,
				lTimeStep, lTotalTime, lSimMode, lNumSubs, mFrame);

			// A null history means no result; the method returns before the plot dialog.
			if (lVH == null)
				return;

			// Plot those parts selected by the user
			ArrayList lSelected;
			// Repeats the plot dialog after each plot until the user cancels. Each pass plots the
			// current ticks again as a new request.
			do {
				lSelected = getVarDersToPlot();

				if (lSelected == null)
					return;

				lVH.plot(lSelected);

			} while (lSelected != null);
		}


		private ArrayList getVarDersToPlot() {
			int lMaxDerivs = 0;
			int lNumVars = 0;
			HashMap lVars = Globals.gModel.getVariables();
			Iterator lIter = lVars.values().iterator();
			while (lIter.hasNext()) {
				Variable lVar = (Variable)lIter.next();

				// Derivative counts cover all variables, including auxiliary ones. Rows count only
				// non-auxiliary variables, since those are the only ones given checkboxes.
				int lNumDers = lVar.numDerivatives();
				if (lNumDers > lMaxDerivs)
					lMaxDerivs = lNumDers;
				if (lVar.isAuxiliary()==false)
					lNumVars++;
			}


			JPanel lPanel = new JPanel();
			final JDialog lDialog = new JDialog(mGUI);
			lDialog.setModal(true);
			lDialog.setTitle("Please select which variables to plot");
			Container lContainer = lDialog.getContentPane();
			lContainer.setLayout(new BorderLayout());

			// One grid row per non-auxiliary variable and one column per derivative of the
			// variable with the most derivatives. For example, variables with 3 and 1 derivatives
			// give a 2 x 3 grid, and the second row is padded with 2 empty labels.
			lPanel.setLayout(new GridLayout(lNumVars, lMaxDerivs));

			// Place a checkbox for every derivative for every variable
			HashMap lVarDersCheckBoxes = new HashMap();

			lIter = lVars.values().iterator();
			while (lIter.hasNext()) {
				Variable lVar = (Variable)lIter.next();
				if (lVar.isAuxiliary())
					continue;

				// lDer is declared outside the loop so that the padding loop below starts where
				// the checkboxes stopped. This keeps every variable on its own grid row.
				int lDer = 0;
				for (;lDer < lVar.numDerivatives(); lDer++) {
					boolean lShow=false;
					String lVarDer = lVar.label() + ":" + lDer;
					// Only derivative 0 of variables the model marks for printing starts ticked.
					// Checkbox texts take the form "label:deriv", and that string is what gets
					// passed to plot.
					if (Globals.gModel.isVarToBePrinted(lVar.label())
						&& lDer == 0)
						lShow = true;

					JCheckBox lCheckBox = new JCheckBox(lVarDer, lShow);
					lVarDersCheckBoxes.put(lVarDer, lCheckBox);
					lPanel.add(lCheckBox);
				}

				// Do a dummy add for any remaining derivatives
				for (int lDummy = lDer; lDummy < lMaxDerivs; lDummy++)
					lPanel.add(new JLabel(""));
			}


			JPanel lOkCancelPanel = new JPanel();
			JButton lOkButton = new JButton("Ok");
			lOkCancelPanel.add(lOkButton);

			lOkButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					lDialog.setTitle("OK");
					lDialog.setVisible(false);
					lDialog.enableInputMethods(true);
				}
			});

			JButton lCancelButton = new JButton("Cancel");
			lOkCancelPanel.add(lCancelButton);

			lCancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					lDialog.setTitle("CANCEL");
					lDialog.enableInputMethods(false);
					lDialog.setVisible(false);
				}
			});

			lContainer.add(lOkCancelPanel, BorderLayout.SOUTH);
			lContainer.add(lPanel, BorderLayout.NORTH);

			// pack() follows and resizes the dialog to the grid's preferred size, replacing this
			// size.
			lDialog.setSize(lMaxDerivs * 125, 50 +
							(Globals.gModel.numVars() * 50));
			lDialog.pack();
			lDialog.setVisible(true);

			// The dialog title is used as the result flag. Only the OK button sets it to "OK".
			// Cancel, or closing the window, leaves any other title and returns null.
			if (lDialog.getTitle().equals("OK") == false)
				return null;

			// User pressed OK, find out which variables have been selected
			ArrayList lSelected = new ArrayList();
			lIter = lVarDersCheckBoxes.values().iterator();
			while (lIter.hasNext()) {
				JCheckBox lCB = (JCheckBox)lIter.next();
				if (lCB.isSelected())
					lSelected.add(lCB.getText());
			}
			return lSelected;
		}
	}


	private class simulateButtonActionPerformed implements Runnable {
		public simulateButtonActionPerformed() { }

		public void run() {
			this.doSimulation();
			enableButtons();
			// The viewer is built from whatever mGraph the simulation left, after the buttons are
			// restored.
			DirectedGraphViewer lViewer = new DirectedGraphViewer(mGraph);
		}

		private void doSimulation() {

			// Chooses the multi-threaded core routine when Globals.gUseMT is set. Either way, the
			// step count is asked of the user first.
			if (Globals.gUseMT) {
				mGraph = Globals.gCore.simulateMT(mIState, getNumSteps());
			} else {
				mGraph = Globals.gCore.simulate(mIState, getNumSteps());
			}
		}
	}

	/**     Make use of Swing code to get the number of steps from the user
	 *      @return Number of steps set by the user
	 */
	public static int getNumSteps() {
		// The float is truncated, so an entry of 3.7 gives 3 steps. The sub-point, sub-interval
		// and Monte Carlo counts below are cut the same way.
		return ((int)getNumFromUser("Enter no. of steps to simulate"));
	}

	public static float getTimeStep() {
		return getNumFromUser("Please enter the time stepsize for simulation");
	}

	public static float getTotalTime() {
		return getNumFromUser(
			"Please enter the length of time to simulate over");
	}

	public static int getNumPoints() {
		return ((int)getNumFromUser(
			"Please enter the number of subPoints you wish to use"));
	}

	public static int getNumIntervals() {
		return ((int)getNumFromUser(
			"Please enter the number of subIntervals you wish to use"));
	}

	public static int getNumMonteCarlo() {
		return ((int)getNumFromUser("Please enter the number of Monte Carlo " +
			"iterations you want to run"));
	}



	/**	Make use of Swing code to get a number from the user
	 *	@return Number entered by the user
	 */
	public static float getNumFromUser(String xiTextToDisplay) {

		JDialog lDialog = new JDialog();
		Container lContainer = lDialog.getContentPane();
		lContainer.setLayout(new FlowLayout());
		lDialog.setTitle(xiTextToDisplay);

		final JTextField lField = new JTextField(8);
		// The field starts at "0". Accepting it unchanged returns 0, which callers treat as "use
		// the default".
		lField.setText("0");
		lField.setVisible(true);
		lContainer.add(lField);
		final JButton lButton = new JButton("OK");
		lContainer.add(lButton);
		lDialog.getRootPane().setDefaultButton(lButton);

		lButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				try {
					// mTempFloat is static, so the listener can hand the value out to the
					// enclosing static method.
					mTempFloat = (float)Double.parseDouble(lField.getText());
				} catch (NumberFormatException e) {
					System.out.println("Failed to parse value, setting to 0");
				}
				lDialog.setVisible(false);
			}
		});

		lDialog.setSize(275,75);
		lDialog.setModal(true);
		// Cleared first, so text that fails to parse, or a closed dialog, gives 0.
		mTempFloat = 0;
		lDialog.setVisible(true);
		// Reached once the modal dialog is hidden by OK or closed.
		return(mTempFloat);
	}

	/**     Make use of Swing code to get from the user what data-handling
	 *      mode they wish to use
	 *      @return Data-handling mode set by the user
	 */
	public int getSimMode() {

		JDialog lDialog = new JDialog();
		Container lContainer = lDialog.getContentPane();
		lContainer.setLayout(new BorderLayout());
		lDialog.setTitle("Please select Simulation Mode");
		JLabel lLabel = new JLabel("Please select the simulation mode to " +
			"use");
		lContainer.add(lLabel, BorderLayout.NORTH);

		final ButtonGroup lGroup = new ButtonGroup();
		JPanel lCheckBoxPanel = new JPanel(new GridLayout(mSimulations.
			length, 1));
		for (int i=0; i < mSimulations.length; i++) {
			// The first mode is preselected, so the group always has a selection when OK is
			// pressed.
			JRadioButton lButton = new JRadioButton(mSimulations[i],
				(i==0));
			lButton.setActionCommand(mSimulations[i]);
			lCheckBoxPanel.add(lButton);
			lGroup.add(lButton);
		}

		lContainer.add(lCheckBoxPanel, BorderLayout.CENTER);

		final JButton lButton = new JButton("OK");
		lContainer.add(lButton, BorderLayout.SOUTH);

		lDialog.getRootPane().setDefaultButton(lButton);

		lButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				// Maps the chosen label back to its index in mSimulations. That index is the mode
				// number returned.
				String lSelected = lGroup.getSelection().getActionCommand();
				for (int i=0; i < mSimulations.length; i++) {
					if (lSelected.equals(mSimulations[i]))
						mTempInt = i;
				}
				System.out.println("Simulation mode selected: " +
								   lSelected);
				lDialog.setVisible(false);
			}
		});

		lDialog.pack();
		lDialog.setModal(true);
		lDialog.setVisible(true);
		return(mTempInt);
	}

	/**
	 *	Invoked when the user presses the'Parse Input Files' button. This
	 *	method is responsible for calling methods that parse the QSpace and
	 *	the Model Definitions provided by the User.
	 */
	private void parseInputs() {
		// Set optimistically and cleared only by an IOException. It decides whether the Specify
		// Initial States, Total Envisionment and Simulate SemiQ buttons are enabled below.
		mParsedInputs = true;
		StreamTokenizer lQSpaceST;
		if (!mQSpaceFileSelected) {
			// With no file chosen, bundled defaults are looked up on the class path. The same
			// applies to the model file below.
			URL resourceURL = getClass().getResource("/Data/qspaces.txt");
			lQSpaceST = FileIO.getTokenizer(resourceURL);
		} else {
			lQSpaceST = FileIO.getTokenizer(mQSFilePath);
		}
		StreamTokenizer lModelST;
		if (!mModelFileSelected) {
			URL resourceURL = getClass().getResource("/Data/model.txt");
			lModelST = FileIO.getTokenizer(resourceURL);
		} else {
			lModelST = FileIO.getTokenizer(mModelFilePath);
		}


		// Parsing goes ahead unless both tokenizers are null. If only one of them could be opened,
		// the parser is handed the null one.
		if (lQSpaceST == null && lModelST == null) {
			System.out.println("Input files not specified or"+
							   " not readable");
			return;
		}

		mFP = new FileParser();
		try {
			// Parse the QSpaces Definition file
			mFQSR = mFP.parseQSpaces(lQSpaceST);
			// A true result from parseModel stops parsing here, before the quantity spaces are
			// attached to the model and before any button is enabled.
			if(mFP.parseModel(lModelST))
				return;
			if (Globals.gModel == null)
				return;

			// Attach the FuzzyQSpaceRepository to the Model
			Globals.gModel.setFQSR(mFQSR);
			if (mInitStateSelected) {
				StreamTokenizer lInitStateST =
					FileIO.getTokenizer(mInitStatePath);
				mIState = mFP.parseInitialState(lInitStateST);
				if (mIState == null) {
					System.out.println("ERROR: Initial State File invalid");
					return;
				}

				// if State is malformed, DO NOT enable the Simulate Button
				if ((mIState != null) && (mCompleteEnvButton != null)
					&& (mSimulateButton != null)) {
					mCompleteEnvButton.setEnabled(true);
					mSimulateButton.setEnabled(true);
				}
			}
		} catch (IOException e) {
			mParsedInputs = false;
			System.out.println("Exception: " + e);

		}

		if ( (mParsedInputs == true) && (mGetInitStatesButton != null)
			&& (mTotalEnvButton !=null) ) {
			mGetInitStatesButton.setEnabled(true);
			mTotalEnvButton.setEnabled(true);
		}
		if(mParsedInputs == true) {
			mSemiQSimButton.setEnabled(true);
		}


		System.out.println("\n\nDisplaying Model\n");
		System.out.println(Globals.gModel);

		if (mInitStateSelected) {
			System.out.println("\n\n\nInitial State:\n");
			System.out.println(mIState);
		}
	}

	/**
	 *	Used to clear out all the existing data from memory. The user is
	 *	prompted whether they really want to clear.
	 */
	private void clearButtonActionPerformed(ActionEvent evt) {
		if (JOptionPane.showConfirmDialog(this,
			"Are you sure you want to clear the model from memory?",
			"Clear?",
			JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			for (int i = 0; i < 2; i++) {
				//disables all the buttons until the user specifies new files
				mTotalEnvButton.setEnabled(false);
				mSimulateButton.setEnabled(false);
				mGetInitStatesButton.setEnabled(false);
				mSelectInitStateButton.setEnabled(false);
				mCompleteEnvButton.setEnabled(false);

				// allow the user to re-enter files if they choose
				mLoadSemiQInitStateButton.setText(BUTTON_TEXT);
				mLoadInitStateButton.setText(BUTTON_TEXT);
				mSemiQSimButton.setEnabled(false);
				// Only initial-state selections are reset. The model and QSpace paths, their flags
				// and their button text are kept, so Parse Input Files reuses them.
				mSemiQInitStateSelected = mInitStateSelected = false;
				mParsedInputs = false;

				// clear initial state
				if (mIState != null)
					mIState.clear();

				mIState = null;

				// Each stored state is cleared before the map and the repository reference are
				// dropped.
				if (mSR != null) {
					HashMap lStates = mSR.statesHT();
					Iterator lIter = lStates.values().iterator();
					while (lIter.hasNext()) {
						State lS = (State) lIter.next();
						lS.clear();
						lS = null;
					}
					lStates.clear();
					mSR = null;
				}
				System.gc();

				// clear the fqsr
				if (mFQSR != null) {
					mFQSR.clear();
					mFQSR = null;
				}

				// in case envisionment space already exists
				if (mEnvisionmentSR != null) {
					HashMap lStates = mEnvisionmentSR.statesHT();
					Iterator lIter = lStates.values().iterator();
					while (lIter.hasNext()) {
						State lS = (State) lIter.next();
						lS.clear();
						lS = null;
					}
					lStates.clear();
					mEnvisionmentSR = null;
				}

				System.gc();

				// clear simulation related variables
				mQSFile = null;
				// Dropping the model in Globals means the inputs must be parsed again before any
				// envisionment or simulation.
				mModelFile = null;
				mFP = null;
				mNewStates = null;
				mGraph = null;

				// clear the model
				Globals.gModel = null;

				System.gc();
			}
		}
	}


	/**
	 *	Starts the WeldaNia GUI
	 */
	public static void main(String [] args) {

		// Create a new Core object to get the party started
		Globals.gCore = new Core();

		// start up the GUI
		WeldaNiaGUI lGUI = new WeldaNiaGUI();
		// Globals.gCore must be created before the GUI, because the constructor asks it for the
		// main directory.
		lGUI.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}
}
