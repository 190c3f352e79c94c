package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.handle.BooleanHandle;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.handle.StringHandle;
import au.com.velvaza.ecssdk.log.Log;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class holds an SDK session: its connection to the host interface,
 * its session state, parameters and saved objects.
 * <P>This class also contains session-level definitions.
**/

public final class VtiSession {
    
    // Miscellaneous class data members:
    
    /**
     * The application connection of the session.
     */
    private VtiApplicationConnection connection = null;
    
    /**
     * Hashtable containing miscellaneous objects saved in the session.
     */
    private Hashtable savedObjects;
    
    /**
     * Static class Hashtable containing objects available to any session.
     */
    private static Hashtable globalSavedObjects = new Hashtable();
    
    /**
     * Session state object
     */
    private VtiSessionState sessionState;
    
    /**
     * Object handle to the host interface resource, once we are connected.
     */
    private ObjectHandle hostResourceHandle = new ObjectHandle();
    
    /**
     * The host interface implementation.
     */
    private VtiHostClientInterface hostInterface;   
    
    /**
     * Count of the number of HTML pages generated for this session.
     */
    private int htmlPageCount = 0;
    
    /**
     * The last time the session was accessed
     */
    private long lastAccessed = System.currentTimeMillis();
    
    /**
     * The session timeout value in minutes
     */
    private int timeoutMinutes;
    
    /**
     * The session counter
     */
    private static int sessionCounter = 0;
    
    /**
     * The local session ID for this SDK session.
     */
    private String localSessionId;
    
    /**
     * Hashtable containing the session parameters.
     */
    private Hashtable parameters = new Hashtable(11);
    
    /**
     * Hashtable containing saved session states, keyed by session ID.
     */
    private Hashtable savedSessionStates = new Hashtable(11);

    /**
     * Flag indicating a sign-off to the host has been sent.
     */
    private boolean sessionManagerLogoffNotified = false;
    
    public final String getLocalSessionId()
    {
        return localSessionId;
    }
    
    public final void addSavedObject(String pName,
                                     Object obj)
    {
        // savedObjects is a Hashtable, so a null name or a null object throws
        // NullPointerException.
        savedObjects.put(pName, obj);
    }
    
    public final VtiFunctionKey[] getFunctionKeys()
    {
        return sessionState.getFunctionKeys();
    }

    public final VtiScreenLine[] getScreenLines()
    {
        return sessionState.getScreenLines();
    }
    
    public final void setFunctionKeys(VtiFunctionKey[] functionKeys)
    {
        sessionState.setFunctionKeys(functionKeys);
    }
    
    public final void setScreenLines(VtiScreenLine[] screenLines)
    {
        sessionState.setScreenLines(screenLines);
    }
    
    public final void setSessionManagerLogoffNotified(boolean val)
    {
        sessionManagerLogoffNotified = val;
    }
    
    /**
     * Indicates whether we are busy waiting for a call to the
     * host interface to complete.
     */
    public final boolean hasHostCallOutstanding()
    {
        // This returns false when there is no host resource. Otherwise it reports whether the
        // resource is busy, which is the same test isBusy makes.
        VtiHostInterfaceResource h = 
                             (VtiHostInterfaceResource)hostResourceHandle.get();
        
        if (h == null)
        {
            return false;
        }
        else
        {
            return h.isBusy();
        }
    }
    
    public final ObjectHandle getHostResourceHandle()
    {
        return hostResourceHandle;
    }
    
    public final boolean isBusy()
    {
        VtiHostInterfaceResource h = 
                             (VtiHostInterfaceResource)hostResourceHandle.get();
        
        if (h == null)
        {
            return false;
        }
        else
        {
            return h.isBusy();
        }
    }
    
    public final Enumeration getSavedObjects()
    {
        return savedObjects.elements();
    }
    
    public final static void addGlobalSavedObject(String pName,
                                                  VtiSession   pSession,
                                                  Object pObj)
    {
        VtiGlobalSavedObject gso = new VtiGlobalSavedObject(pName,
                                                                  pSession,
                                                                  pObj);
        // The new object replaces any global object of the same name, even one owned by another
        // session.
        globalSavedObjects.put(pName, gso);
    }
    
    /**
     * Disconnect from the host
     */
    public final synchronized void disconnectFromHost(boolean logOffIfAppropriate)
    {
        // This method is synchronized together with connectToHost, so a connect and a disconnect
        // on the same session cannot interleave.
        VtiHostInterfaceResource h = 
                             (VtiHostInterfaceResource)hostResourceHandle.get();
        if (h != null)
        {
            // If we are in a host session and no logoff has been sent yet,
            // send a "$LOGOFF" to the host before closing the connection.
            VtiHeaderInfo vti = sessionState.getHeaderInfo();
            // A logoff is sent only when the caller asks for one, none has been sent yet, and a
            // host session exists (the session ID is greater than zero).
            if (logOffIfAppropriate &&
                !sessionManagerLogoffNotified &&
                vti.getSessionId() > 0)
            {
                Log.info("!VTI_MSGFMT_SENDING_LOGOFF_TO_HOST");
                vti.setActionCode("$LOGOFF");
                // The flag is set before sending. A failed send is therefore not retried on a
                // later disconnect.
                setSessionManagerLogoffNotified(true);
                // Any failure of the logoff is ignored so that the resource below is still
                // released.
                try
                {
                    VtiSessionManager.
                    processAgainstHost(this,
                                       sessionState,
                                       new ObjectHandle(),
                                       new ObjectHandle(),
                                       false,
                                       "",
                                       "",
                                       new BooleanHandle(false),
                                       new StringHandle(),
                                       new StringHandle(),
                                       new StringHandle());
                }
                catch (Exception pe)
                {
                }
            }
            Log.info("!VTI_MSGFMT_CLOSING_CONNECTION_TO_HOST");
            h.release();
            // Clearing the handle makes isConnectedToHost false and makes a repeated disconnect do
            // nothing.
            hostResourceHandle.set(null);
        }
    }   
    
    /**
     * Answer the host interface implementation
     */
    public final VtiHostClientInterface getHostInterface()
    {
        return hostInterface;
    }
    
    /**
     * Answer the object stored in the given saved object
     */
    public final Object getSavedObject(String pName)
    {
        return savedObjects.get(pName);
    }
    
    /**
     * Get the previously saved state of the session. This is done by session ID.
     * @param  pID  the session ID
     * @return VtiSessionState previously stored in the session
     */    
    public final VtiSessionState getSavedSessionState(String pID)
    {
    	// The key carries the same "SESSION_" prefix that setSavedSessionState adds. For example,
    	// ID "7" is looked up as "SESSION_7".
    	return (VtiSessionState)savedSessionStates.get("SESSION_" + pID);
    }
    
    /**
     * Set the saved state of the session. This is done by a
     * specific session ID.
     * @param  pID  the session ID
     * @param  pState the session state to save
     */    
    public final void setSavedSessionState(String pID, VtiSessionState pState)
    {
    	savedSessionStates.put("SESSION_" + pID, pState);
    }    
    
    public final VtiScreenTable[] getScreenTables()
    {
        return sessionState.getScreenTables();
    }
    
    public final void setScreenTables(VtiScreenTable[] screenTables)
    {
        sessionState.setScreenTables(screenTables);
    }    
    
    /**
     * Answer a session parameter.
     */
    public final String getParameter(String pKey)
    {
        // Parameters are stored only through setParameter, so the cast to String holds. A missing
        // key gives null.
        return (String)parameters.get(pKey);
    }
    
    public final void setParameter(String pKey, String pValue)
    {
        parameters.put(pKey, pValue);
    }
    
    public final static Enumeration getGlobalSavedObjects()
    {
        return globalSavedObjects.elements();
    }
    
    /**
     * Determine if we have timed out or not
     */
    public final boolean hasTimedOut()
    {
        // A timeout of zero or less never expires.
        if (timeoutMinutes <= 0)
        {
            return false; // infinite timeout
        }
        
        // The cast to long comes before the multiplication, so large minute values cannot overflow
        // int. For example, 30 minutes expires 1,800,000 ms after the last access.
        long endTime = lastAccessed + ((long)timeoutMinutes * 60000l);
        
        // A session counts as timed out from exactly endTime onward.
        if (System.currentTimeMillis() < endTime)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    /**
     * Connect to the host, releasing any existing host interface
     * resource first; this will get us a new interface object
     */
    public final synchronized void connectToHost()
    {
        VtiHostInterfaceResource h = 
            (VtiHostInterfaceResource)hostResourceHandle.get();
        // Any existing resource is released first, so the session never holds two host resources.
        if (h != null)
        {
            h.release();
        }
        VtiHeaderInfo vti = sessionState.getHeaderInfo();
        // The credentials come from the current header info, so the header must be filled in
        // before connecting.
        String userID = vti.getUserId();
        String password = vti.getPassword();
        VtiHostInterfaceResource resource = 
            hostInterface.connect(userID, password);
        hostResourceHandle.set(resource);
    }
    
    public final boolean isConnectedToHost()
    {
        VtiHostInterfaceResource h = 
            (VtiHostInterfaceResource)hostResourceHandle.get();
        if (h == null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    /**
     * Remove a global saved object by key name
     */
    public final static void removeGlobalSavedObject(String pName)
    {
        globalSavedObjects.remove(pName);
    }
    
    public final void incrementHtmlPageCount()
    {
        htmlPageCount++;
    }
    
    public final long getLastAccessed()
    {
        return lastAccessed;
    }
    
    public final void setLastAccessed()
    {
        lastAccessed = System.currentTimeMillis();
    }
    
    public VtiSession(VtiHostClientInterface pIface,
                            int pSessionTimeoutMinutes)
    {
        super();
        hostInterface = pIface;
        timeoutMinutes = pSessionTimeoutMinutes;
        savedObjects = new Hashtable(11);
        // Initialise SDK session state
        sessionState = new VtiSessionState();
        // The ID is assigned before the session is registered with the connection manager, so a
        // registered session always has an ID.
        localSessionId = getNewLocalSessionId();
        VtiConnectionManager.addSession(this);
    }
    
    public final boolean isConnected()
    {
        // This checks the application connection, which is separate from the host resource tested
        // by isConnectedToHost.
        if ((connection != null) && connection.isConnected())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public final static synchronized String getNewLocalSessionId()
    {
        StringBuffer sb = new StringBuffer();
        // The ID has the form seconds-since-epoch, underscore, counter, for example "1234_5". The
        // counter is static and the method is synchronized, so two sessions created in the same
        // second still get different IDs.
        sb.append(System.currentTimeMillis() / 1000);
        sb.append("_");
        sb.append(++sessionCounter);
        return sb.toString();
    }
    
    public final VtiHeaderInfo getHeaderInfo()
    {
        return sessionState.getHeaderInfo();
    }
    
    public final void setHeaderInfo(VtiHeaderInfo vti)
    {
        sessionState.setHeaderInfo(vti);
    }    
    
    // Our destructor.
    
    public final void finalize()
    {
        // Dereference host interface resource
        try
        {
            // Passing false means the finalizer never sends a logoff to the host. It only releases
            // the resource.
            disconnectFromHost(false);
        }
        catch (Exception e)
        {
           
        }

        // Remove any global saved objects belonging to this session
        
        Enumeration e = globalSavedObjects.elements();
        
        // Only the global objects owned by this session are removed. Those of other sessions stay.
        while (e.hasMoreElements())
        {
            VtiGlobalSavedObject gso = 
                           (VtiGlobalSavedObject)e.nextElement();
            
            if (gso.getSession() == this)
            {
                globalSavedObjects.remove(gso.getName());
            }
        }
        
    }

	public final VtiApplicationConnection getConnection() {
		return connection;
	}

	public final void removeSavedObject(String name) {
		savedObjects.remove(name);
	}

	public final void setConnection(VtiApplicationConnection connection) {
		this.connection = connection;
	}

	public final int getHtmlPageCount() {
		return htmlPageCount;
	}  

    /**
     * Replaces the session state, the session parameters, the saved
     * objects and the saved session states with copies of themselves.
     */
    public final void reinitialiseSessionInfo() 
    {
    	// Copy the persistent information of the session
    	VtiHeaderInfo header = VtiUtilities.cloneHeaderInfo(
						    			    sessionState.getHeaderInfo());
    	// The header, keys, lines and tables are all read from the old state before sessionState
    	// is replaced.
    	VtiFunctionKey[] funcKeys = VtiUtilities.cloneFunctionKeys(
						    				sessionState.getFunctionKeys());
    	VtiScreenLine[] screenLines = VtiUtilities.cloneScreenLines(
						    				sessionState.getScreenLines());
    	VtiScreenTable[] screenTables = VtiUtilities.cloneScreenTables(
						    				sessionState.getScreenTables());
    	sessionState = new VtiSessionState(header,
    									           funcKeys,
    									           screenLines,
    									           screenTables);
    	// The three tables are replaced by new Hashtables. Enumerations obtained earlier, for
    	// example from getSavedObjects, keep reading the old tables.
    	parameters = VtiUtilities.cloneHashtable(parameters);
    	savedObjects = VtiUtilities.cloneHashtable(savedObjects);
    	savedSessionStates = VtiUtilities.cloneHashtable(savedSessionStates);
    }    
    
    public final static Object getGlobalSavedObject(String pName)
    {
        VtiGlobalSavedObject gso =
            (VtiGlobalSavedObject)globalSavedObjects.get(pName);
        
        if (gso == null)
        {
            return null;
        }
        else
        {
            return gso.getObject();
        }
    }
}
