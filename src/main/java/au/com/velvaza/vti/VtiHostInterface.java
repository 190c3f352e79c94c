package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigMissingItemException;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.storage.StorageHandler;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Subsystem representing the interface to the SAP system.
 */
public abstract class VtiHostInterface {
  /**
   * Gets the host interface id.
   * @return The host interface id.
   */
  public final int getHostInterfaceId() {
    return(hostInterfaceId);
  }
  /**
   * Sets the host interface id.
   * @param id The host interface id.
   */
  public final void setHostInterfaceId(int id) {
    hostInterfaceId = id;
  }
  
  
  /** Process host activity based on this interface for the current iteration of the scheduler. */
  public abstract void process();

  /**
   * Gets an enumeration of the client interfaces.
   * @return An enumeration of the client interfaces.
   */
  public static final Enumeration getClientInterfaces() {
    return(clientInterfaces.elements());
  }

  /**
   * Gets a client interface given its name.
   * @param name The name of the interface.
   * @return The interface, or null if not found.
   */
  public static final VtiHostClientInterface getClientInterface(String name) {
    return((VtiHostClientInterface)(clientInterfaces.get(name)));
  }

  /**
   * Gets an interface given its name.
   * @param name The name of the interface.
   * @return The interface, or null if not found.
   */
  public static final VtiHostInterface getInterface(String name) {
    return((VtiHostInterface)(interfaces.get(name)));
  }

  /**
   * Gets an enumeration of the interfaces.
   * @return An enumeration of the interfaces.
   */
  public static final Enumeration getInterfaces() {
    return(interfaces.elements());
  }

  /**
   * Gets a server interface given its name.
   * @param name The name of the interface.
   * @return The interface, or null if not found.
   */
  public static final VtiHostServerInterface getServerInterface(String name) {
    return((VtiHostServerInterface)(serverInterfaces.get(name)));
  }

  /**
   * Gets an enumeration of the server interfaces.
   * @return An enumeration of the server interfaces.
   */
  public static final Enumeration getServerInterfaces() {
    return(serverInterfaces.elements());
  }
  
  /** 
   * Determines whether this interface is connected to the host.
   * @return true if this interface is connected to the host.
   */
  public abstract boolean isConnectedToHost();
  
  /**
   * Initializes a VtiHostInterface.
   * @param name The name for the interface.
   */
  public VtiHostInterface (String name) {
    this.name = name;    
  }

  /**
   * Uses a configuration file to update the configuration.
   * @param cfg The configuration.
   */
  public static final void processConfigFile(ConfigFile cfg) {
    String hostInterfaceSectionPrefix = Resources.get
      ("VTI_CFGSECT_HOST_INTERFACE");
    String sapInterfaceSectionPrefix = Resources.get
      ("VTI_CFGSECT_SAP_INTERFACE");
    String hostInterfaceRfcClientType = Resources.get
      ("VTI_CFGVAL_HOSTIF_RFC_CLIENT");
    String hostInterfaceSapRfcClientType = Resources.get
      ("VTI_CFGVAL_HOSTIF_SAP_RFC_CLIENT");
    String hostInterfaceXmlClientType = Resources.get
      ("VTI_CFGVAL_HOSTIF_XML_CLIENT");
    try {
      for (int i = 0; i < cfg.getSectionCount(); i++) {
        String sectionName = cfg.getSectionAt(i).getName();
        int prefixLength;
        if (sectionName.startsWith(hostInterfaceSectionPrefix)) {
          prefixLength = hostInterfaceSectionPrefix.length();
        }
        else if (sectionName.startsWith(sapInterfaceSectionPrefix)) {
          prefixLength = sapInterfaceSectionPrefix.length();
        }
        else {
          continue;
        }
        String name = null;
        if (sectionName.length() > prefixLength) {
          name = sectionName.substring(prefixLength);
          if (name.startsWith(":")) {
            if (name.length() > 1) {
              name = name.substring(1);
            }
            else {
              name = null;
            }
          }
        }
        if (name == null) {
          Log.abort("!VTI_MSGFMT_BAD_HOST_INTERFACE_NAME");
        }
        String type;
        try {
          type = cfg.getString(sectionName, "!VTI_CFGKEY_HOST_INTERFACE_TYPE");
        }
        catch (ConfigMissingItemException e) {
          try {
            type = cfg.getString(sectionName, "!VTI_CFGKEY_SAP_INTERFACE_TYPE");
          }
          catch (ConfigMissingItemException e2) {
            throw(e);
          }
        }
        VtiHostClientInterface interfaceObj = null;
        if (type.equalsIgnoreCase(hostInterfaceXmlClientType)) {
          interfaceObj = VtiHostXmlClientInterface.makeFromConfigFile
            (cfg, sectionName, name);
        }
        else if (type.equalsIgnoreCase(hostInterfaceRfcClientType) 
        || type.equalsIgnoreCase(hostInterfaceSapRfcClientType)) {
          interfaceObj = VtiHostSapRfcClientInterface.makeFromConfigFile
            (cfg, sectionName, name);
        }
        else {
          Log.abort("!VTI_MSGFMT_INVALID_HOST_INTERFACE_TYPE",
            type);
        }
        interfaces.put(name, interfaceObj);
        if (interfaceObj instanceof VtiHostClientInterface) {
          clientInterfaces.put(name, interfaceObj);
        }
        if ((Object) interfaceObj instanceof VtiHostServerInterface) {
          serverInterfaces.put(name, interfaceObj);
        }
      }
    }
    catch (ConfigException e) {
      Log.abort(e.getMessage());
    }
    
    // Synchronise interface ids between config and storage.
    try {
      StorageHandler handler = VtiStorage.getStorageHandler();
      Storable[] items = handler.fetchAll("vti_hostif");
      int highestId = 0;
      for (int i = 0; i < items.length; i++) {
        VtiStoredHostInterface item = (VtiStoredHostInterface)(items[i]);
        int id = item.getHostInterfaceId();
        if (id > highestId) {
          highestId = id;
        }
        VtiHostInterface hostInterface = getInterface(item.getName());
        if (hostInterface != null) {
          hostInterface.setHostInterfaceId(id);
        }
      }
      Enumeration interfaces = getInterfaces();
      while (interfaces.hasMoreElements()) {
        VtiHostInterface hostInterface =
          (VtiHostInterface)(interfaces.nextElement());
        int id = hostInterface.getHostInterfaceId();
        if (id == 0) {
          id = ++highestId;
          hostInterface.setHostInterfaceId(id);
          // Create new storage entry.
          addHostInterfaceToStorage(handler, hostInterface);
        }
        interfacesById.put(new Integer(id), hostInterface);
      }
      VtiStorage.releaseStorageHandler(handler);
    }
    catch (StorageException e) {
      Log.abort("!VTI_MSGFMT_HOST_IF_SYNCHRONIZATION_ERROR", e);
    }
  }

  /**
   * Gets the resource id for a name that indicates the type of host interface.
   * @return The resource id.
   */
  public abstract String getTypeNameResourceId();
  
  /**
   * Determines whether the implied connection matching a given resource is
   * busy.
   * @param resource The resource to check.
   * @return true if this resource is still in use.
   */
  public abstract boolean isBusy(VtiHostInterfaceResource resource);

  /**
   * Adds a host interface to storage.
   * @param existingHandler A storage handler to reuse.
   * @param hostInterface The host interface.
   * @exception StorageException Thrown if a storage layer error occurs.
   */
  private static final void addHostInterfaceToStorage
    (StorageHandler existingHandler, VtiHostInterface hostInterface)
    throws StorageException {
    int id = hostInterface.getHostInterfaceId();
    String name = hostInterface.getName();
    existingHandler.store(new VtiStoredHostInterface(id, name), true, false);
  }
  
  /**
   * Gets the connection host.
   * @return The host.
   */
  public abstract String getHost();
  
  /**
   * Gets the host interface name.
   * @return The host interface name.
   */
  public final String getName() {
    return(name);
  }
  
  /**
   * Gets an interface by its id.
   * @param id The interface id.
   * @return The interface, or null if not found.
   */
  public static final VtiHostInterface getInterfaceById(int id) {
    return((VtiHostInterface)(interfacesById.get(new Integer(id))));
  }

  /**
   * Releases an interface resource.
   * @param resource The resource to release.
   */
  public abstract void releaseResource(VtiHostInterfaceResource resource);
  
  /** The name of the interface. */
  private String name;
  
  /** The host interface id. */
  private int hostInterfaceId;
  
  /** Hashtable of [name of client interface] -&gt; [VtiHostClientInterface]. */
  private static Hashtable clientInterfaces =
    new Hashtable(3);
  
  /** Hashtable of [name of interface] -&gt; [VtiHostInterface]. */
  private static Hashtable interfaces =
    new Hashtable(3);

  /** Hashtable of [id of interface] -&gt; [VtiHostInterface]. */
  private static Hashtable interfacesById =
    new Hashtable(3);

  /** Hashtable of [name of server interface] -&gt; [VtiHostServerInterface]. */
  private static Hashtable serverInterfaces =
    new Hashtable(3);
}
