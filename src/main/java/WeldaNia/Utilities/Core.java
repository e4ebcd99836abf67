package WeldaNia.Utilities;

import WeldaNia.DirectedGraph.DirectedGraph;
import WeldaNia.Entities.FuzzyQSpaceRepository;
import WeldaNia.Entities.FuzzyTuple;
import WeldaNia.Entities.SimState;
import WeldaNia.Entities.State;
import WeldaNia.Entities.StateRepository;
import WeldaNia.Entities.Tuples;
import WeldaNia.Entities.Variable;
import WeldaNia.ExecutionUnits.StateGenerator;
import WeldaNia.ExecutionUnits.TupleFilter;
import WeldaNia.WeldaNiaGUI;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFrame;

public class Core
{
  private static final int MC_FACTOR = 3000;

  private Object mSema4         = null;         // Lock guarding the shared collections of new states

  private volatile boolean mStopped;                     //The simulation has been requested to stop
  private double mProgress;

  private boolean mNodesCreated;                //Nodes have been created
  private DirectedGraph mGraph;                 //The graph to store the transitions in
  private FuzzyQSpaceRepository mFQSR;          //The QuantitySpace
  private State mIState = null;                 //The initial state (comes from FileParser)
  private VariableHistory mVarHistory;          //The result of simulating a model semi quantitatively

  /**
   * Constructor. Sets up all the required data structures
   * and initialises any required variables
   */
  public Core()
  {
    // Sets up the WeldaNiaThread pool before any multi-threaded call.
    init();
  }

  /**
   * Parses the quantity spaces and initial state files.
   * Both the quantity spaces and model are required parameters.
   * The Initial STate file is Optional. If it is not supplied and the kernel
   * is executed it will exit with an error. The initial state may be manually
   * set before calling doAction() but each time a new model
   * (i.e. a new quantity space) is loaded.
   *
   * @param xiModelFile Model File Name
   * @param xiQSFile Quantity Space File Name
   * @param xiISFile Initial State File Name
   * @return false if the quantity spaces or the model could not be read, so no action can run
   */
  public boolean parseInputs(String xiModelFile, String xiQSFile, String xiISFile)
  {
    StreamTokenizer lQSpaceST = FileIO.getTokenizer(xiQSFile);
    StreamTokenizer lModelST = FileIO.getTokenizer(xiModelFile);
    StreamTokenizer lIStateST = null;
    if(xiISFile != null) lIStateST = FileIO.getTokenizer(xiISFile);
    FileParser lFP = new FileParser();
    try
    {
      mFQSR = lFP.parseQSpaces(lQSpaceST);
      if(mFQSR == null)
      {
        System.out.println("ERROR: Failed to parse quantity spaces");
        return false;
      }
      // A true result from parseModel ends parsing before the quantity spaces are attached to the
      // model.
      if(lFP.parseModel(lModelST))
      {
        return false;
      }
      Globals.gModel.setFQSR(mFQSR);
      if(xiISFile != null)
      {
        System.out.println("Attempting to load initial state qualitatively... ");
        mIState = lFP.parseInitialState(lIStateST);
        if(mIState == null)           //may be a semi-quantitative model
        {
          // The first parse attempt has consumed the stream, so the file is opened again for the
          // semi-quantitative attempt.
          lIStateST = FileIO.getTokenizer(xiISFile);
          System.out.println("Failed\nAttempting to load initial state quantitatively... ");
          mIState = lFP.parseInitialStateSemiQ(lIStateST);
        }
        if(mIState == null)
        {
          System.out.println("Failed...\nERROR: Initial State is invalid");
          return true;
        }
        System.out.println("Success");
      }
    }
    catch (IOException e)
    {
      System.out.println("Exception: " + e);
      return false;
    }
    System.out.println("Displaying Model\n");
    System.out.print(Globals.gModel.toString());
    return true;
  }

  /**
   * Performs some aspect of the system. The parameter xiAction represents
   * what should be done:
   * <ul>
   * <li>TotalEnvisionment - generate a total envisionment</li>
   * <li>CompleteEnvisionment - Generate a complete envisionment</li>
   * <li>Simulate - Generate the simulation graph</li>
   * <li>SimulateSemiQ - Perform semi-quantitative simulation </li>
   *    <ul>
   *    <li>Option Format: "simType:timeStep:totalTime:NumberOfSubdivisions" where</li>
   *    <li>simType: Simulation type - supported modes are:
   *        <ul>
   *          <li>0: One itearation, all initial values set from intial state</li>
   *          <li>1: Two iterations, initial states set at upper and lower bound of time zero</li>
   *          <li>2: Split initial values at their bounds and use NumberOfSubdivisions per a, b and Lambda bound</li>
   *          <li>3: Vertices of region represents the initial values being simulated from NumberOfSubdivisions</li>
   *          <li>4: Monte Carlo Simulation over the entire region</li>
   *          <li>5: Monte Carlo Simulation of the region represented by the initial value vertices from timezero</li>
   *          </ul>
   *      </li>
   *    <li>timeStep: The time step at which to simulate the system state</li>
   *    <li>totalTime: The time at which to end the simulation</li>
   *    <li>numberSubs: The number of subdevisions to use for each interval
   *        representing the intial values of variables.
   *    </li>
   *    </ul>
   * </li>
   * </ul>
   * @param xiAction Description of what should be done
   * @param xiCalcTransitions Whenever enivronments are used, if the transitions should be calculated or not
   * @param xiOptions The options if there are any
   * @param xiNumSteps The maximum number of simulation steps, 0 for the default of 5
   * @param xiParent The parent GUI, required if progress bars will be shown
   * @return true if the command was successful
   */
  public boolean doAction(String xiAction, boolean xiCalcTransitions,
                          String xiOptions, int xiNumSteps, Frame xiParent)
  {
    if(xiAction.toLowerCase().equals("totalenvisionment"))
    {
      // A total envisionment starts from an empty State, so it needs no loaded initial state.
      completeEnvisionment(new State(), xiCalcTransitions, Globals.gUseMT, xiParent);
    }
    else if(xiAction.toLowerCase().equals("completeenvisionment"))
    {
      if(mIState == null)
      {
        System.out.println("No Initial State Specified, exiting...");
        return false;
      }
      // Transitions are always calculated here, whatever xiCalcTransitions says.
      completeEnvisionment(mIState, true, Globals.gUseMT, xiParent);
    }
    else if(xiAction.toLowerCase().equals("simulate"))
    {
      if(mIState == null)
      {
        System.out.println("No Initial State Specified, exiting...");
        return false;
      }
      // Expands the simulation graph for at most xiNumSteps iterations, 5 when none is given.
      if(xiNumSteps == 0) xiNumSteps = 5;
      if(Globals.gUseMT) simulateMT(mIState, xiNumSteps);
      else simulate(mIState, xiNumSteps);
    }
    else if(xiAction.toLowerCase().equals("simulatesemiq"))
    {
      if(xiOptions == null)
      {
        System.out.println("No options specified for simulating semi-quantitatively, exiting...");
        return false;
      }
      String[] lOptions = xiOptions.split(":");
      if((lOptions == null) || (lOptions.length < 4))
      {
        System.out.println("Options not of required format, must be:");
        System.out.println("<simmode>:<timestep>:<totaltime>:<numiters>");
        return false;
      }
      // These defaults are only placeholders. Any parse failure returns false before they could be
      // used.
      int lMode = 0;
      float lStep = .1f;
      float lTime = 10f;
      int lItrs = 2;
      try
      {
        lMode = Integer.parseInt(lOptions[0]);
        lStep = Float.parseFloat(lOptions[1]);
        lTime = Float.parseFloat(lOptions[2]);
        if(lOptions[3] != null) lItrs = Integer.parseInt(lOptions[3]);
      }
      catch(Exception e)
      {
        System.out.println("Options not of required format, must be:");
        System.out.println("<simmode>:<timestep>:<totaltime>:<numiters>");
        return false;
      }
      // A null state makes simulateSemiQ fall back to mIState; a null result is a failure.
      if(simulateSemiQ(mIState, lStep, lTime, lMode, lItrs, null) == null)
        return false;
    }
    else
    {
      System.out.println("ERROR: Command not recognised");
      return false;
    }
    return true;
  }

  /**
   * Creates an envisionment starting from the given state and writes it to file.
   * @param xiCalcTransitions If the transitions should be calculated
   * @param xiMT If multi-threaded version should be used
   * @param xiIState Intial State of the envisionment
   * @param xiParent The parent GUI, if known
   * @return State Repository representing the envisionment
   */
  public StateRepository completeEnvisionment(State xiIState, boolean xiCalcTransitions, boolean xiMT, Frame xiParent)
  {
    TupleFilter lTF = new TupleFilter();
    Tuples lTuples = lTF.getValidNextTuples(xiIState);
    System.out.flush();
    try
    {
      Thread.sleep(500);
    }
    catch (Exception e)
    {}
    try
    {
      Thread.sleep(500);
    }
    catch (Exception e)
    {}
    // Constraints are ordered against the candidate tuples before any states are generated from
    // them.
    Globals.gModel.orderConstraints(lTuples, false);
    System.out.flush();
    try
    {
      Thread.sleep(500);
    }
    catch (Exception e)
    {}
    StateGenerator lSG = new StateGenerator();
    StateRepository lEnvisionmentSR = lSG.genStatesNewNoSharedMemory(lTuples, xiIState, xiParent);
    System.out.flush();
    if(xiCalcTransitions) lEnvisionmentSR.calcTransitions(xiParent);
    if(Globals.debug) lEnvisionmentSR.printToScreen();
    System.out.flush();
    System.out.println("\nWriting state repository to file");
    long lStartTime = System.currentTimeMillis();
    // Written to envisionment.txt relative to the working directory, overwriting any previous run.
    lEnvisionmentSR.writeToFile("envisionment.txt");
    long lTimeTaken = System.currentTimeMillis() - lStartTime;
    System.out.println("SR#writeToFile::Time Taken = " + (double) lTimeTaken / 1000 + "s");
    return lEnvisionmentSR;
  }

  /**
   * Multi-Threaded version of the algorithm to generate a simulation graph
   * @param xiIState State to perform the simulation from
   * @param xiNumSteps Number of iterations to expand the graph
   * @return The Simulation Graph
   */
  public DirectedGraph simulateMT(State xiIState, int xiNumSteps)
  {
    // Created lazily. Both simulate variants lock on it when they record new states.
    if(mSema4 == null) mSema4 = new Object();

    ArrayList lFromStates = new ArrayList();
    lFromStates.add(xiIState);
    mGraph = new DirectedGraph(xiIState, xiIState.getUniqueID());

    int lCount = 0;

    System.out.println("Core::SimulateMT Starting");
    long lStartTime = System.currentTimeMillis();
    do
    {
      lCount++;
      mNodesCreated = false;              /* Used as exit parameter for do-while loop */
      ArrayList lFromStatesForNewIter = new ArrayList();
      HashMap lHTOfNewStates = new HashMap();
      int limit = lFromStates.size();
      int lNumLoopsPerThread;
      if(Globals.MAX_THREADS > 1)
      {
        // One worker is held back in the divisor. For example, 10 states with MAX_THREADS 4 gives
        // 10 / 3 = 3 per thread, so the slices are [0,3), [3,6), [6,9) and [9,10). That is four
        // threads.
        lNumLoopsPerThread = limit / (Globals.MAX_THREADS - 1);
      }
      else
      {
        lNumLoopsPerThread = limit;
      }
      // Below MAX_THREADS states, each state gets its own thread. This also keeps the slice size
      // at least 1, so the for loop always advances.
      if(limit < Globals.MAX_THREADS) lNumLoopsPerThread = 1;
      System.out.println("\ncore::simulate - spawning threads");
      System.out.flush();
      int end;
      for(int start = 0; start < limit; start = end)
      {
        end = start + lNumLoopsPerThread;
        if(end > limit)
        {
          end = limit;
        }
        Thread t = new WeldaNiaThread(new SimOneStep(start, end, lFromStates, lFromStatesForNewIter, lHTOfNewStates));
        t.start();
      }
      WeldaNiaThread.waitForThreadsToFinish();

      System.out.println("simulateMT::Time Taken = " + (double) (System.currentTimeMillis() - lStartTime) / 1000 +
                         "s");
      System.out.flush();

      // Only states that were new in this iteration are expanded in the next one.
      lFromStates = lFromStatesForNewIter;

      System.out.println("Gone through iteration " + lCount + " times so far");
    }
    while(lCount != xiNumSteps && mNodesCreated);

    System.out.println("Time Taken = " + (double) (System.currentTimeMillis() - lStartTime) / 1000 + "s");
    System.out.println("Went through iter " + lCount + " times");

    mGraph.toFile("simulation.txt");

    return mGraph;
  }                       /* end simulateMT(.) */

  /**
   * Returns a simulation graph starting from the parameter/arguement xiIState. The simulation is performed for xiNumSteps
   * iterations
   * @param xiIState The initial state to perform the simulation from
   * @param xiNumSteps The number of state transitions to calculate
   * @return The simulation graph
   */
  public DirectedGraph simulate(State xiIState, int xiNumSteps)
  {
    if(mSema4 == null) mSema4 = new Object();

    ArrayList lFromStates = new ArrayList();
    lFromStates.add(xiIState);
    mGraph = new DirectedGraph(xiIState, xiIState.getUniqueID());

    int lCount = 0;
    StateRepository lSR = new StateRepository();

    System.out.println("Core::Simulate Starting");
    long lStartTime = System.currentTimeMillis();
    do
    {
      lCount++;
      mNodesCreated = false;              /* Used as exit parameter for do-while loop */
      ArrayList lFromStatesForNewIter = new ArrayList();
      HashMap lHTOfNewStates = new HashMap();
      for(int start = 0; start < lFromStates.size(); start++)
      {
        State lFromState = (State) lFromStates.get(start);
        ArrayList lSuccessorStates = lFromState.genSuccessorStatesMT();

        if(Globals.debug)
        {
          System.out.println("From State: " + lFromState.getUniqueID() + "\nSuccessor States:");
          Iterator e = lSuccessorStates.iterator();
          while(e.hasNext())
          {
            State lS = (State) e.next();
            System.out.println("\t" + lS.getUniqueID());
          }
        }

        Iterator e = lSuccessorStates.iterator();
        while(e.hasNext())
        {
          State lS = (State) e.next();
          // addDirectedEdge reports whether a new node was added. Only newly added states are
          // recorded, linked and queued for further expansion.
          boolean lNodeCreated = mGraph.addDirectedEdge(lFromState, lFromState.getUniqueID(), lS, lS.getUniqueID());
          mNodesCreated |= lNodeCreated;
          if(lNodeCreated)
          {
            lSR.addState(lS);
            lFromState.addSuccessorState(lS);
            lSR.getState(lS.getUniqueID()).addPredecessorState(lFromState);
            // Guards against queuing a state twice within one iteration.
            if(lHTOfNewStates.get(lS.getUniqueID()) == null)
            {
              /* The state has been created */
              synchronized(mSema4)
              {
                lFromStatesForNewIter.add(lS);
                lHTOfNewStates.put(lS.getUniqueID(), lS);
              }
            }
          }
        }

        if(e == null)
        {
          System.out.println("ERROR: Enumerator invalid");
        }
      }
      lFromStates = lFromStatesForNewIter;

      if(Globals.debug)
      {
        System.out.println("Number of states created: " + lFromStates.size());
      }

      System.out.println("Gone through iteration " + lCount + " times so far");
    }
    while(lCount != xiNumSteps && mNodesCreated);

    System.out.println("Time Taken = " + (double) (System.currentTimeMillis() - lStartTime) / 1000 + "s");
    System.out.println("Went through iter " + lCount + " times");
    System.out.println("Num states in graph: " + mGraph.numNodes());
    System.out.println("Num transitions: " + mGraph.numEdges());

    mGraph.toFile("simulation.txt");

    return mGraph;
  }                       /* end simulate(.) */

  /**
   * Performs a semiqualitative simulation of the model starting from the set of initial values.
   * Options are described in DoAction
   * @param xiInitialState State to simulate from, the loaded initial state is used if null
   * @param xiTimeStep Time step to simulate state
   * @param xiTotalTime Total time to continue simulation for
   * @param xiSimMode Simulation Mode
   * @param xiNumSubs Number of prototypes to spilt each interval into
   * @param xiFrame Frame to attach progress bars to, not requried if no bars used
   * @return The result of the simulation, null if an error occured
   */
  public VariableHistory simulateSemiQ(State xiInitialState, float xiTimeStep, float xiTotalTime, int xiSimMode, int xiNumSubs, JFrame xiFrame)
  {
    System.out.println("\nStarting simulation...");
    if(xiInitialState == null)
    {
      xiInitialState = mIState;
    }
    if(xiInitialState == null)
    {
      System.out.println("No Initial State Specified, exiting...");
      return null;
    }
    if(xiSimMode < 0 || xiSimMode >= WeldaNiaGUI.mSimulations.length)
    {
      System.out.println("ERROR: Simulation Mode Not Implemented Yet");
      return null;
    }
    float lStartTime = 0f;
    // xiSimMode also selects the simulation name recorded in the history.
    mVarHistory = new VariableHistory(xiTimeStep, xiTotalTime, Globals.gModel.getModelName(), WeldaNiaGUI.mSimulations[xiSimMode]);
    HashMap lVars = xiInitialState.getVariables();
    Iterator lIter = lVars.values().iterator();
    while(lIter.hasNext())
    {
      Variable lVar = (Variable) lIter.next();
      // Auxiliary and fixed variables get no time-zero entry in the history.
      if(!lVar.isAuxiliary() && !lVar.isFixed())
      {
        for(int i = 0; i < lVar.numDerivatives(); i++)
        {
          FuzzyTuple lFT = Globals.gModel.getAuxTuple(lVar.getTupleName(i));
          // The copy keeps the model's original tuple unchanged while a time-stamped version is
          // stored as a new aux tuple.
          FuzzyTuple lFTCopy = lFT.copy();
          lFTCopy.setLabel(lVar.label() + ":" + i + ":" + lStartTime + ":Set");
          Globals.gModel.addAuxTuple(lFTCopy);
          mVarHistory.setVariable(lVar.label(), i, lStartTime, lFTCopy, xiSimMode, false);
        }
      }
    }


    ArrayList lStates = null;

    switch(xiSimMode)
    {
    case 0:
      lStates = new ArrayList(1);
      lStates.add(new SimState(xiInitialState, Globals.gModel.getAuxTuples()));
      break;
    case 1:
      // Mode 1 takes two points per interval, which are its outer lower and upper bounds.
      lStates = splitStateRegularPoints(xiInitialState, 2, true);
      break;
    case 2:
      // Adding one turns xiNumSubs sub-intervals into xiNumSubs + 1 boundary points.
      lStates = splitStateRegularPoints(xiInitialState, xiNumSubs + 1, false);
      break;
    case 3:
      lStates = splitStateRegularPoints(xiInitialState, xiNumSubs, true);
      break;
    case 4:
      lStates = splitStateMCPoints(xiInitialState, xiNumSubs, false);
      break;
    case 5:
      lStates = splitStateMCPoints(xiInitialState, xiNumSubs, true);
      break;
    default:
      System.out.println("ERROR: Simulation Mode Not Implemented Yet");
      return null;
    }

    queueAndSimulate(lStates, lStartTime, xiTotalTime, xiTimeStep, xiFrame, xiSimMode);
    mVarHistory.writeToFile("SemiQResults.csv");
    System.out.println("\nSimulation completed successfully");
    return mVarHistory;
  }                     /* end simulateSemiQ(.) */

  /**
   * Split's the set of initial values in the state into set regularly spaced alpha cuts (simMode:> 0).
   * @param xiState State containing aux nodes to split
   * @param xiNumPoints Number of points to split each interval into
   * @param xiPoints True to split into single points, false to split into sub-intervals
   * @return ArrayList of SimState objects, one per sub-region
   */
  public ArrayList splitStateRegularPoints(State xiState, int xiNumPoints, boolean xiPoints)
  {
    ArrayList lRet = new ArrayList(1);
    HashMap lVars = xiState.getVariables();
    int lNumIntervals = 0;
    Iterator lIter = lVars.values().iterator();
    while(lIter.hasNext())
    {
      Variable lVar = (Variable) lIter.next();
      for(int i = 0; i < lVar.numDerivatives(); i++)
      {
        FuzzyTuple lFT = Globals.gModel.getAuxTuple(lVar.getTupleName(i));
        if(!lFT.isPoint() && lFT.a() != Variable.UNSET_VALUE && lFT.b() != Variable.UNSET_VALUE)
        {
          lNumIntervals++;
        }
      }
    }
    // One state per combination of points across all split intervals. For example, 3 points and 2
    // intervals give 3^2 = 9 states. The (int) cast saturates at Integer.MAX_VALUE for very large
    // products.
    int lNumStates = (int) Math.pow(xiNumPoints, lNumIntervals);
    if(Globals.debug)
    {
      System.out.println("Estimated number of intervals: " + lNumIntervals);
      System.out.println("Estimated number of states: " + lNumStates);
    }
    // This branch also keeps the divisor xiNumPoints - 1 below from being zero.
    if((lNumStates == 1) || (xiNumPoints == 1))
    {
      lRet.add(new SimState(xiState, Globals.gModel.copyOfAuxTuples()));
    }
    else
    {
      ArrayList lCopies = new ArrayList(lNumStates);
      lCopies.add(new SimState(xiState, Globals.gModel.copyOfAuxTuples()));
      lIter = lVars.values().iterator();
      while(lIter.hasNext())
      {
        Variable lVar = (Variable) lIter.next();
        for(int i = 0; i < lVar.numDerivatives(); i++)
        {
          FuzzyTuple lFT = Globals.gModel.getAuxTuple(lVar.getTupleName(i));
          if(!lFT.isPoint() && lFT.a() != Variable.UNSET_VALUE && lFT.b() != Variable.UNSET_VALUE)
          {
            // ------------------------------------ Do the cutting
            float lStart = lFT.a() - lFT.alpha();
            float lEnd = lFT.b() + lFT.beta();
            float lIntervalWidth = lEnd - lStart;
            // Example: with the support running from 0 to 10 and 3 points, the spacing is 5. Point
            // mode (xiPoints true) gives the points 0, 5 and 10. Interval mode runs one loop fewer
            // and gives [0,5] and [5,10].
            float lSpaceBetweenPoints = lIntervalWidth / (xiNumPoints - 1);
            ArrayList lTempArrayList = new ArrayList(lNumStates);
            int lLoops = xiNumPoints;
            if(!xiPoints) lLoops -= 1;
            for(int lPointIdx = 0; lPointIdx < lLoops; lPointIdx++)
            {
              float lPoint = lStart + (lPointIdx * lSpaceBetweenPoints);
              float lIntervalEnd = lPoint + lSpaceBetweenPoints;
              // Clamp to the outer bound so float rounding cannot push the last point or interval
              // past lEnd.
              if(lPoint > lEnd) lPoint = lEnd;
              if(lIntervalEnd > lEnd) lIntervalEnd = lEnd;
              if(xiPoints) lIntervalEnd = lPoint;
              FuzzyTuple lFTCopy = lFT.copy();
              lFTCopy.setA(lPoint);
              lFTCopy.setB(lIntervalEnd);
              lFTCopy.setAlpha(0f);
              lFTCopy.setBeta(0f);
              lFTCopy.setLabel("Initial:" + lVar.label() + ":" + i + ":Set");
              lFTCopy.doAlphaCut();
              // Cartesian product: every copy built so far is cloned once per point of this
              // interval. After this variable, lCopies holds the previous count times lLoops
              // states.
              Iterator e2 = lCopies.iterator();
              while(e2.hasNext())
              {
                // Each combination gets its own SimState copy, so setting this variable's value
                // affects only that combination.
                SimState lSimState = ((SimState) e2.next()).copy();
                lSimState.getInitialState().getVariable(lVar.label()).setValue(i, lFTCopy);
                lSimState.addTuple(lFTCopy);
                lTempArrayList.add(lSimState);
                // ------------------------------ Check which we are adding
                if((lPoint < lFT.a()) || (lIntervalEnd > lFT.b()))
                {
                  lSimState.setOuter();
                }
              }
            }
            lCopies = lTempArrayList;
          }
        }
        // Reassigned after every variable, so once the loop ends lRet holds the product over all
        // split intervals.
        lRet = lCopies;
      } /* end loop for Aux Var */
    }     /* end else - normal split */
    if(Globals.debug)
    {
      System.out.println("Num States created: " + lRet.size());
      System.out.println("Displaying States ---------------------------");
      Iterator e = lRet.iterator();
      while(e.hasNext())
      {
        SimState lSimState = (SimState) e.next();
        lSimState.display();
        System.out.println("\n");
      }
      System.out.println("-------------------------- End Display States");
    }
    return lRet;
  }                  /* end splitStateRegularPoints(.) */

  /**
   * Split's the set of initial values in the state into randomly placed alpha cuts (Monte Carlo).
   * @param xiState State containing aux nodes to split
   * @param xiNumPoints Number of Monte Carlo states to create
   * @param xiPoints True to pick single points, false to pick small sub-intervals
   * @return ArrayList of SimState objects, one per Monte Carlo run
   */
  public ArrayList splitStateMCPoints(State xiState, int xiNumPoints, boolean xiPoints)
  {
    ArrayList lRet = new ArrayList(xiNumPoints);
    HashMap lVars = xiState.getVariables();
    int lNumStates = xiNumPoints;
    // A single run keeps the unsplit state, the same way splitStateRegularPoints handles a single
    // point.
    if(lNumStates == 1)
    {
      lRet.add(new SimState(xiState, Globals.gModel.copyOfAuxTuples()));
    }
    else
    {
      for(int a = 0; a < lNumStates; a++)
      {
        // Each Monte Carlo state starts from its own copy of the state and of the aux tuples, so
        // random cuts never leak between runs.
        SimState lSimState = new SimState(xiState.copy(), Globals.gModel.copyOfAuxTuples());
        Iterator lIter = lVars.values().iterator();
        while(lIter.hasNext())
        {
          Variable lVar = (Variable) lIter.next();
          for(int i = 0; i < lVar.numDerivatives(); i++)
          {
            FuzzyTuple lFT = Globals.gModel.getAuxTuple(lVar.getTupleName(i));
            if(!lFT.isPoint() && lFT.a() != Variable.UNSET_VALUE && lFT.b() != Variable.UNSET_VALUE)
            {
              // ------------------------------------ Do the cutting
              float lStart = lFT.a() - lFT.alpha();
              float lEnd = lFT.b() + lFT.beta();
              float lIntervalWidth = lEnd - lStart;
              // The support is divided into a grid of MC_FACTOR cells. With a width of 30 each
              // cell is 0.01 wide.
              float lSpaceBetweenPoints = lIntervalWidth / (float) MC_FACTOR;
              int lLoops = xiNumPoints;
              if(!xiPoints) lLoops -= 1;
              // Math.random() is below 1, so the index runs from 0 to MC_FACTOR - 1. The chosen
              // point therefore never starts at lEnd itself, and in interval mode it covers
              // exactly one grid cell.
              int lPointIdx = (int) (Math.random() * MC_FACTOR);
              // ---------------------------------- find a point
              float lPoint = lStart + (lPointIdx * lSpaceBetweenPoints);
              float lIntervalEnd = lPoint + lSpaceBetweenPoints;
              if(lPoint > lEnd) lPoint = lEnd;
              if(lIntervalEnd > lEnd) lIntervalEnd = lEnd;
              if(xiPoints) lIntervalEnd = lPoint;
              FuzzyTuple lFTCopy = lFT.copy();
              lFTCopy.setA(lPoint);
              lFTCopy.setB(lIntervalEnd);
              lFTCopy.setAlpha(0f);
              lFTCopy.setBeta(0f);
              lFTCopy.setLabel("Initial:" + lVar.label() + ":" + i + ":Set");
              lFTCopy.doAlphaCut();
              lSimState.getInitialState().getVariable(lVar.label()).setValue(i, lFTCopy);
              lSimState.addTuple(lFTCopy);
              // ------------------------------ Check which we are adding
              if((lPoint < lFT.a()) || (lIntervalEnd > lFT.b()))
              {
                lSimState.setOuter();
              }
            }
          } // end loop for var vals
        } // end loop for aux var
        lRet.add(lSimState);
      } // end loop for num Mont Carlo
    }   // end else
    if(Globals.debug)
    {
      System.out.println("Num States created: " + lRet.size());
      System.out.println("Displaying States ---------------------------");
      Iterator e = lRet.iterator();
      while(e.hasNext())
      {
        SimState lSimState = (SimState) e.next();
        lSimState.display();
        System.out.println("\n");
      }
      System.out.println("-------------------------- End Display States");
    }
    return lRet;
  }                   /* end splitStateMCPoints(.) */

  /**
   * Queues the states (in SimMode > 0) for simulation
   * @param xiSimStates States to simulate from
   * @param xiStartTime Time to start simulation
   * @param xiTotalTime Total time to simulate for
   * @param xiTimeStep Time step for each iteration
   * @param xiParent Parent for progress bars, null if none required
   * @param xiSimMode Simulation mode
   */
  public void queueAndSimulate(ArrayList xiSimStates, float xiStartTime, float xiTotalTime, float xiTimeStep, JFrame xiParent, int xiSimMode)
  {
    if(xiSimStates == null) return;
    // A cancel of an earlier run does not carry into this one.
    mStopped = false;
    int lNumStates = xiSimStates.size();
    // Steps per state, truncated. Multiplied by the state count, this is the progress bar total
    // that each SimulateState steps through.
    int lNumSteps = (int) (xiTotalTime / xiTimeStep);
    WeldaNiaProgressBar lPB = new WeldaNiaProgressBar("Simulation Progress...", lNumStates * lNumSteps, xiParent, new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // A cancel from the progress bar stops the dealing loop, the thread start loop and every
        // SimulateState time loop.
        mStopped = true;
      }
    }
    );

    int lIdx = 0;
    int lNumThreads = Globals.MAX_THREADS;
    int lNumStatesPerContainer = xiSimStates.size();
    if(!Globals.gUseMT)
    {
      lNumThreads = 1;
    }
    else if(xiSimStates.size() < Globals.MAX_THREADS)
    {
      lNumThreads = xiSimStates.size();
      lNumStatesPerContainer = 1;
    }
    else
    {
      lNumStatesPerContainer = xiSimStates.size() / Globals.MAX_THREADS + 1;
    }

    WeldaNiaThread[] lThreads = new WeldaNiaThread[lNumThreads];
    ArrayList[] lContainers = new ArrayList[lNumThreads];

    for(int i = 0; i < lNumThreads; i++)
    {
      lContainers[i] = new ArrayList(lNumStatesPerContainer);
    }

    Iterator e = xiSimStates.iterator();
    // A stop request while dealing leaves the rest of the states unassigned, so they are never
    // simulated.
    while(e.hasNext() && !mStopped)
    {
      SimState lInitState = (SimState) e.next();
      // States are dealt round-robin: with 3 threads, state 0 goes to container 0, state 3 to
      // container 0, state 4 to container 1, and so on. lNumStatesPerContainer only sizes the
      // lists.
      lContainers[(lIdx++) % lNumThreads].add(lInitState);
    }

    for(int i = 0; i < lNumThreads; i++)
    {
      lThreads[i] = new WeldaNiaThread(new SimulateState(lContainers[i], xiStartTime, xiTotalTime, xiTimeStep, lPB, xiSimMode));
    }

    long lStartTime = System.currentTimeMillis();

    // Threads start only as slots free up in the WeldaNiaThread pool. After a stop, the remaining
    // threads are never started.
    for(int i = 0; i < lNumThreads && !mStopped; i++)
    {
      WeldaNiaThread.waitUntilThreadBecomesAvailable();
      lThreads[i].start();
    }

    WeldaNiaThread.waitForThreadsToFinish();

    long lFinishTime = System.currentTimeMillis();
    if(lPB != null) lPB.hide();
    System.out.println("Time taken = " + (lFinishTime - lStartTime) / 1000f + "s");
  }              /* end queueAndSimulate(.) */

  /**
   * Returns a new state which represents the state supplied after the system
   * has had one time unit passed.
   * @param xiState The state to simulate from
   * @param xiNextTime Time when the next state will occur (only for outputting)
   * @param xiTimeStep The time step between xiState and the required state
   * @return The new Successor simulated state at time xiTime
   */
  private SimState simulateOneTimeStepSemiQ(SimState xiState, float xiNextTime, float xiTimeStep, int xiSimMode)
  {
    if(Globals.debug)
    {
      System.out.println("Current Time: " + (xiNextTime - xiTimeStep) + "s");
      System.out.println("Simulating from state: ");
      xiState.display();
      System.out.println("");
      System.out.flush();
    }
    SimState lNewState = xiState.copy();
    HashMap lVars = xiState.getInitialState().getVariables();
    Iterator lIter = lVars.values().iterator();
    while(lIter.hasNext())
    {
      Variable lVar = (Variable) lIter.next();
      FuzzyTuple[] lFT = new FuzzyTuple[lVar.numDerivatives()];
      // ------------------------------ Get all the tuples
      for(int j = 0; j < lVar.numDerivatives(); j++)
      {
        String lFTLabel = lVar.getTupleName(j);
        lFT[j] = xiState.getTuple(lFTLabel);
      }
      FuzzyTuple[] lNewFT;
      if(lVar.isFixed())
      {
        // Fixed variables are not integrated. They keep the "Initial:label:order:Set" tuples set
        // by the split methods, relabelled to the next time. lNewFT shares the array with lFT.
        lNewFT = lFT;
        for(int j = 0; j < lNewFT.length; j++)
        {
          lNewFT[j] = xiState.getTuple("Initial:" + lVar.label() + ":" + j + ":Set");
          lNewFT[j].setLabel(lVar.label() + ":" + j + ":" + xiNextTime + ":Set");
        }
      }
      else
      {
        lNewFT = integrate(lVar.label(), lFT, xiNextTime, xiTimeStep);
        if(Globals.debug)
        {
          for(int i = 0; i < lNewFT.length; i++)
          {
            System.out.println("After Integration: " + lNewFT[i]);
          }
        }
      }
      //constrain variable to new values;
      for(int j = 0; j < lVar.numDerivatives(); j++)
      {
        lVar.setValue(j, lNewFT[j]);
        // A result of 2 means the new value could not be applied. The null return is what
        // SimulateState treats as an inconsistent state.
        if(lNewState.setTuple(lNewFT[j].label(), lNewFT[j], false) == 2)
        {
          System.out.println("Error constraining variable:\n" + lVar);
          return null;
        }
      }
      lNewState.getInitialState().setVariable(lVar);
    }     /* end loop for all state vars */

    if(Globals.debug)
    {
      System.out.println("State after integrating: ");
      lNewState.display();
      System.out.println("");
      System.out.flush();
    }
    // The history is recorded only after the whole state has been constrained successfully.
    if(Globals.gModel.constrainAndNarrowIntervals(lNewState, xiNextTime, false, mVarHistory, xiSimMode) == 2)
    {
      if(Globals.debug)
      {
        System.out.println("Error constraining state at time: " + xiNextTime);
        System.out.println("---- Variables Values Set ----");
        HashMap lAuxVars = xiState.getTuples();
        Iterator lIter2 = lAuxVars.values().iterator();
        while(lIter2.hasNext())
        {
          FuzzyTuple lFT = (FuzzyTuple) lIter2.next();
          System.out.println(lFT);
        }
        System.out.println("---- End Aux Variables ----");
        System.out.println("Error constraining state at time: " + xiNextTime);
      }
      return null;
    }
    mVarHistory.setValues(lNewState, xiNextTime, xiSimMode);
    if(Globals.debug)
    {
      System.out.println("Next Time: " + xiNextTime + "s");
      System.out.println("State after constraining and Narrowing intervals: ");
      lNewState.display();
      System.out.flush();
    }
    return lNewState;
  }       /* end simulateOneTimeStepSemiQ(.) */

  /**
   * Performs the integration operation on xiFT by timestep xiTimeStep derivatives
   * of the same order that are to be operated on must be contiguous in the
   * FuzzyTuple Array.
   * @param xiLabel The label of the variable that the tuples represent
   * @param xiFT The set of knowns
   * @param xiNextTime Time when the next state will occur (only for outputting)
   * @param xiTimeStep The timestep to integrate by
   * @return the result of the operation
   */
  private FuzzyTuple[] integrate(String xiLabel, FuzzyTuple[] xiFT, float xiNextTime, float xiTimeStep)
  {
    FuzzyTuple[] lRet = new FuzzyTuple[xiFT.length];
    // ---------------------------------------- for each derivative
    int a = 0;
    for( ; a < xiFT.length - 1; a++)               //skip the last as we cannot integrate it
    {
      float lA = xiFT[a].a();                      //current value of a
      float lB = xiFT[a].b();                      //current value of b
      // The outer bounds (a - alpha, b + beta) are advanced separately from a and b. Alpha and
      // beta are then rebuilt as distances from the new core, so a widening support carries
      // through the step.
      float lLeft = xiFT[a].a() - xiFT[a].alpha(); //current value of the left bounds of the interval
      float lRight = xiFT[a].b() + xiFT[a].beta(); //current value of right bounds of the interval
      // ---------------------------------- for each of it's higher order derivatives
      for(int b = a + 1;                           //First is the order below a
          b < a + Globals.gModel.minNumDerivs() &&
          b < xiFT.length;
          b++)
      {
        // Taylor-style step: a derivative k orders above a contributes h^k/k! times its value.
        // With a time step of 0.1 and k = 2 the factor is 0.01 / 2 = 0.005. Since b - a is at
        // least 1 here, factorial never returns its 0 case and the division is always by a
        // positive number.
        float lFactor = (float) Math.pow(xiTimeStep, b - a) / factorial(b - a);
        lA += xiFT[b].a() * lFactor;
        lB += xiFT[b].b() * lFactor;
        lLeft += (xiFT[b].a() - xiFT[b].alpha()) * lFactor;
        lRight += (xiFT[b].b() + xiFT[b].beta()) * lFactor;
      }
      // ------------------------------------ make up alpha/betas again
      String lFTLabel = xiLabel + ":" + a + ":" + xiNextTime + ":Set";
      lRet[a] = new FuzzyTuple(lA, lB, lA - lLeft, lRight - lB, lFTLabel);
    }
    // ------------------------------------ now deal with last (not operated on)
    lRet[a] = new FuzzyTuple("NotSet");
    lRet[a].setLabel(xiLabel + ":" + a + ":" + xiNextTime + ":Set");
    return lRet;
  }        /* end integrate(.) */

  /**
   * Returns the factorial of xiOperand.
   * @param xiOperand The operand to calculate the factorial of
   * @return The factorial of xiOperand, if it is less than 1, returns 0
   */
  private long factorial(int xiOperand)
  {
    // Returns 0 rather than 1 for an operand below 1. A long overflows past 20!.
    if(xiOperand < 1) return 0;
    long lRes = 1;
    for(int i = 2; i <= xiOperand; i++)
    {
      lRes *= i;
    }
    return lRes;
  }       /* end factorial(.) */

  /**
   * Finds the directory the classes are loaded from and appends the package
   * path of WeldaNiaGUI to it.
   * @return Corresponding Directory, null if it cannot be determined
   */
  public  String getMainDir()
  {
    if(Core.class.getProtectionDomain().getCodeSource()==null)
          return null;
    File baseDir = null;
    try
    {
       URI sourceURI = new URI(Core.class.getProtectionDomain().getCodeSource().getLocation().toString());
      baseDir = new File(sourceURI);
    }
    catch(Exception e)
    {
      return null;
    }
    // The code source is a directory only when classes are loaded from a folder. A jar location
    // gives null here.
    if(!baseDir.isDirectory()) return null;
    String[] classComponents = WeldaNiaGUI.class.getName().split("\\.");
    // The final component, the class name, is left out. For WeldaNia.WeldaNiaGUI this appends only
    // "WeldaNia".
    for(int i = 0; i < classComponents.length - 1; i++)
    {
      baseDir = new File(baseDir, classComponents[i]);
    }
    return baseDir.getAbsolutePath();
  }

  /**
   * Initialises the thread pool with the configured number of threads.
   */
  public void init()
  {
      WeldaNiaThread.init(Globals.MAX_THREADS,Globals.gMTVerbose); 
  }

  private class SimOneStep
      implements Runnable
  {
    private int mStart;
    private int mEnd;
    private ArrayList mFromStates;
    private ArrayList mVOfNewStates;
    private HashMap mHTOfNewStates;

    public SimOneStep(int xiStart, int xiEnd, ArrayList xiFromStates, ArrayList xiVOfNewStates, HashMap xiHTOfNewStates)
    {
      mStart = xiStart;
      mEnd = xiEnd;
      mFromStates = xiFromStates;
      mVOfNewStates = xiVOfNewStates;
      mHTOfNewStates = xiHTOfNewStates;
    }                   /* end constructor */

    public void run()
    {
      for(int i = mStart; i < mEnd; i++)
      {
        State lFromState = (State) mFromStates.get(i);
        ArrayList lSuccessorStates = lFromState.genSuccessorStates();

        Iterator e = lSuccessorStates.iterator();
        while(e.hasNext())
        {
          State lS = (State) e.next();
          // The map stops a successor found from several parents in the same iteration from being
          // queued twice. Check and put are one locked step, as workers share the map.
          synchronized(mSema4)
          {
            if(mHTOfNewStates.get(lS.getUniqueID()) == null)
            {
              /* The state has been created */
              mVOfNewStates.add(lS);
              mHTOfNewStates.put(lS.getUniqueID(), lS);
            }
          }
        }

        Iterator lNS = lSuccessorStates.iterator();
        while(lNS.hasNext())
        {
          State lSuccessorState = (State) lNS.next();
          synchronized(mSema4)
          {
            boolean lEdgeAdded = mGraph.addDirectedEdge(lFromState, lFromState.getUniqueID(), lSuccessorState, lSuccessorState.getUniqueID());
            mNodesCreated |= lEdgeAdded;
            if(lEdgeAdded)
            {
              lFromState.addSuccessorState(lSuccessorState);
              lSuccessorState.addPredecessorState(lFromState);
            }
          }
        }

        if(e == null)
        {
          System.out.println("ERROR: Enumerator invalid");
        }
      }
    }
  }

  /**
   * Simulates a group of states semi-quantitatively; run on its own thread
   * by queueAndSimulate.
   */
  private class SimulateState
      implements Runnable
  {
    private ArrayList mStates;
    private float mStartTime;
    private float mTotalTime;
    private float mTimeStep;
    private int mSimMode;
    private WeldaNiaProgressBar mPB;

    public SimulateState(ArrayList xiStates, float xiStartTime, float xiTotalTime, float xiTimeStep, WeldaNiaProgressBar xiPB, int xiSimMode)
    {
      mStates = xiStates;
      mStartTime = xiStartTime;
      mTotalTime = xiTotalTime;
      mTimeStep = xiTimeStep;
      mPB = xiPB;
      mSimMode = xiSimMode;
    }

    public void run()
    {
      Iterator lIter = mStates.iterator();
      while(lIter.hasNext())
      {
        SimState lState = (SimState) lIter.next();

        if(Globals.debug)
        {
          System.out.println("Before narrowing and constraining the initial state: ");
          lState.display();
        }

        // An inconsistent initial state is skipped; the states still waiting in this thread's
        // container are simulated.
        if(Globals.gModel.constrainAndNarrowIntervals(lState, mStartTime, true, null, mSimMode) == 2)
        {
          System.out.println("\nERROR: The Initial State is incosistent with the constraints");
          continue;
        }

        if(Globals.debug)
        {
          System.out.println("After narrowing and constraining the initial state: ");
          lState.display();
        }

        float mNextTime = mStartTime + mTimeStep;
        boolean lInconsistent = false;
        // Time is advanced by repeated float addition, so the last step may fall just short of or
        // past mTotalTime.
        while(mNextTime <= mTotalTime && !mStopped && !lInconsistent)
        {
          lState = simulateOneTimeStepSemiQ(lState, mNextTime, mTimeStep, mSimMode);
          if(lState == null)
          {
            System.out.println("Cannot simulate any further - reached an inconsistent State");
            lInconsistent = true;
          }
          mNextTime += mTimeStep;
          if(mPB != null)
          {
            mPB.stepProgress();
          }
        }
        if(mPB != null)
        {
          // After an early end, the remaining steps are still counted so that the bar reaches its
          // total.
          for( ; mNextTime <= mTotalTime; mNextTime += mTimeStep)
          {
            mPB.stepProgress();
          }
        }
        // Aux tuples are cleared only after a run that stayed consistent.
        if(!lInconsistent) Globals.gModel.getAuxTuples().clear(); //remove all the auxillary points from the model
      } /* end loop over lStates */
    }   /* end run()*/
  }
}
