package au.com.velvaza.vti;

/**
 * A resource from a host interface.
 */
public final class VtiHostInterfaceResource {

  /** Release the resource. */
  public final void release() {
    hostInterface.releaseResource(this);
  }
  
  /**
   * Initialises a resource object.
   * @param hostInterface The host interface that the resource belongs to.
   * @param contents The resource contents (implementation-dependent).
   */
  public VtiHostInterfaceResource(VtiHostInterface hostInterface, Object contents) {
    this.hostInterface = hostInterface;
    this.contents = contents;
  }

  /**
   * Determines whether the implied connection matching this resource is
   * busy.
   * @return true if this resource is still in use.
   */
  public final boolean isBusy()
  {
    return(hostInterface.isBusy(this));
  }

  /**
   * Gets the contents of the resource.
   * @return The resource contents (implementation-dependent).
   */
  public final Object getContents() {
    return(contents);
  }

  /**
   * Sets the contents of the resource.
   * @param contents The resource contents (implementation-dependent).
   */
  public final void setContents(Object contents) {
    this.contents = contents;
  }

  /** The host interface that the resource belongs to. */
  private VtiHostInterface hostInterface;
  
  /** The contents of the resource (implementation-dependent). */
  private Object contents;
}
