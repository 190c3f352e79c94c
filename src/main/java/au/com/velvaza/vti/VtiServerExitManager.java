package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigItem;
import au.com.velvaza.ecssdk.config.ConfigSection;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.storage.StorageHandler;

import java.util.Vector;

/**
 * This class manages inbound Server Exits.
**/
public final class VtiServerExitManager
{

    // Server Exit events:

    public static final int EVENT_BACKUP_RESTORE_FINISH = 0;
    /**
     * Code 4 is not defined. An event code that matches no case below causes no callback, but the
     * storage cleanup in triggerServerExitEvent still runs.
     */
    public static final int EVENT_BACKUP_RESTORE_START  = 1;
    public static final int EVENT_CONNECTED             = 2;
    public static final int EVENT_DISCONNECTED          = 3;
    public static final int EVENT_START                 = 5;
    public static final int EVENT_STOP                  = 6;

    /**
     * Vector containing the loaded server exit objects.
     */
    private static Vector serverExits = new Vector();

    /**
     * Method which removes a server exit from the list of server exits.
     * @param  userExitName   the fully-qualified name of the inbound
     *                        server exit
     */
    public static final void removeServerExit(String userExitName)
    {
        int cnt = serverExits.size();
        // The loop walks backwards so that removing an element does not shift any index still to
        // be visited. Every exit whose class name matches is removed, not just the first one.
        for (int i = cnt - 1; i >= 0; i--)
        {
            VtiServerExit serverExitObject = ((VtiServerExit)serverExits.elementAt(i));
            if (serverExitObject.getClass().getName().equals(userExitName))
            {
                serverExits.removeElementAt(i);
            }
        }
    }
    
    /**
     * Method which removes a server exit object from the list of server exits.
     * @param  userExit   the inbound server exit object
     */
    public static final void removeServerExit(VtiServerExit userExit)
    {
        // Only the first element equal to userExit is removed. If the same object was added twice,
        // it stays in the list once.
        serverExits.removeElement(userExit);
    }

    /**
     * Method which processes a ConfigFile object looking for
     * server exit information.
     * @param  cf             the ConfigFile object
     * @exception  ConfigException <ul>
     *                               <li>User exit property value not a
     *                               Boolean
     *                         </ul>
     */
    public static final void processConfigFile(ConfigFile cf) throws ConfigException
    {
        // The second section name is read only when the first section is absent. If neither
        // section exists, no exits are loaded.
        ConfigSection cs = cf.getSection("!VTI_CFGSECT_SERVER_EXITS");
        
        if (cs == null)
        {
            cs = cf.getSection("!VTI_CFGSECT_SERVER_USER_EXITS");
            if (cs == null)
            {
                return;
            }
        }    

        String csName = cs.getName();
       
        // Each item keyword is a class name. A true value loads that class and a false value skips
        // it. Any other value throws and stops processing, but exits already loaded from earlier
        // items stay in the list.
        for (int i = 0; i < cs.getItemCount(); i++)
        {
            ConfigItem ci = cs.getItemAt(i);
            String kw = ci.getKeyword();
            String val = ci.getValue();
            if (ConfigFile.stringHasTrueValue(val))
            {
                addServerExit(kw);
            }
            else if (!ConfigFile.stringHasFalseValue(val))
            {
                throw new ConfigException("!ECSSDK_MSGFMT_CONFIG_ITEM_NOT_BOOLEAN",
                                            kw,
                                            csName);
            }
        }
    }
    
    /**
     * Method which loads and adds a server exit to the list of server exits.
     * @param  userExitName   The fully-qualified name of the server exit class
     */
    public static final VtiServerExit addServerExit(String userExitName)
    {
        VtiServerExit userExitObject = null;
        Throwable error = null;
        // ThreadDeath is rethrown so that stopping the thread still works. Every other Throwable,
        // Errors included, is logged and null is returned, so a bad class never enters the list.
        try
        {
            // The class must have an accessible no-argument constructor, or this line throws and
            // the class is reported as a load failure.
            Object obj = Class.forName(userExitName).newInstance();
            
            if (obj instanceof VtiServerExit)
            {
                userExitObject = (VtiServerExit)obj;
            }
            else
            {
                Log.error("!VTI_MSGFMT_WRONG_ANCESTOR", userExitName,
                                                        "au.com.velvaza.vti.VtiServerExit");
                return null;
            }
        }
        catch (ThreadDeath td) { throw td; }
        catch (Throwable e) { error = e; }
        if (error != null)
        {
            Log.error("!VTI_MSGFMT_SERVER_EXIT_LOAD", userExitName,
                                                      error);
            return null;
        }

        // There is no duplicate check. A class named twice is instantiated twice and receives
        // every event twice.
        serverExits.addElement(userExitObject);
        return userExitObject;
    }
    
    /**
     * Method which adds a server exit to the list of server exits.
     * @param  userExitObject  The server exit object
     */
    public static final VtiServerExit addServerExit(VtiServerExit userExitObject)
    {
        serverExits.addElement(userExitObject);
        return userExitObject;
    }

    /**
     * Method which triggers a server exit event.
     * @param  se            the VtiServerExit object
     * @param  eventClass    the class of the event
     * @param  details       details of the event
     */
    public static final void triggerServerExitEvent(VtiServerExit se, int eventClass, String[] details)
    {
        try
        {
            // The details array must match the event. BACKUP_RESTORE_START, CONNECTED and
            // DISCONNECTED read details[0]. BACKUP_RESTORE_FINISH reads two entries, its second
            // being "X" on success, so the error flag is set unless it equals "X". A short array or
            // a non-numeric number throws and is logged below.
            switch (eventClass)
            {
                case EVENT_BACKUP_RESTORE_START:
                    se.backupRestoreStart(Integer.parseInt(details[0]));
                    break;
                case EVENT_BACKUP_RESTORE_FINISH:
                    se.backupRestoreFinish(Integer.parseInt(details[0]),
                                           !details[1].equals("X"));
                    break;
                case EVENT_CONNECTED:
                    se.connected(details[0]);
                    break;
                case EVENT_DISCONNECTED:
                    se.disconnected(details[0]);
                    break;
                case EVENT_START:
                    se.start();
                    break;
                case EVENT_STOP:
                    se.stop();
                    break;
            }
        }
        catch (ThreadDeath td) { throw td; }
        catch (Throwable e)
        {
            // A failing exit is only logged, so the remaining exits still receive the event.
            Log.error("!VTI_MSGFMT_SERVER_EXIT_UNCAUGHT_EX",
                     se.getClass().getName(),
                     e);
        }

        // Now do internal server exit cleanup
        ObjectHandle shObj = se.getStorageHandlerHandle();
        // Cleanup runs whether the callback succeeded or threw. Any storage handler the exit holds
        // is committed and then released.
        StorageHandler sh = null;
        if (shObj != null)
        {
            sh = (StorageHandler)shObj.get();
        }
        if (sh != null)
        {
            try
            {
                sh.commitTransaction();
            }
            catch (StorageException se2)
            {
                Log.error("!VTI_MSGFMT_SERVER_EXIT_UNCAUGHT_EX",
                         se.getClass().getName(),
                         se2);
            }
            // The handler is released even when the commit threw, because commit failures are
            // only logged.
            VtiStorage.releaseStorageHandler(sh);
        }
    }

    /**
     * Method which triggers a server exit event for each server exit in
     * the active list of server exits.
     * @param  eventClass the class of the event
     * @param  details    the details of the event
     */
    public static final void triggerServerExitEvent(int eventClass, String[] details)
    {
        // The size is read on every pass, so exits added during a callback also receive this
        // event.
        for (int i = 0; i < serverExits.size(); i++)
        {
            triggerServerExitEvent((VtiServerExit)serverExits.elementAt(i), 
                                   eventClass,
                                   details);
        }
    }
    
}
