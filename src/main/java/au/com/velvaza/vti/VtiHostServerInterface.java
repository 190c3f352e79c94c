package au.com.velvaza.vti;

/**
 * Subsystem providing a server interface to VTI.
 */
public abstract class VtiHostServerInterface extends VtiHostInterface {
  /**
   * Initializes a VtiHostServerInterface.
   * @param name The name for the interface.
   */  
  public VtiHostServerInterface (String name) {
    super(name);
  }
}
