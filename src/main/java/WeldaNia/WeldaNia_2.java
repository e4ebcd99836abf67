package WeldaNia;

/* WeldaNia Main entry point
 *  starts the GUI, falling back to the command line version on failure
 */
public class WeldaNia_2 {   

  /**
   * Only an Exception from the GUI starts the CLI fallback, which gets the same args; an Error
   * still propagates.
   */
  public static void main (String[] args) {
      try {
          WeldaNiaGUI.main (args);
      }
      catch (Exception e) {
          System.out.println ("Exception found: "+e);
          System.out.println ("Reverting to Command Line mode");
          WeldaNiaCLI.main (args);
      }
  }
}
