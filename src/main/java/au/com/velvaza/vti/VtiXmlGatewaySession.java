package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.encrypt.Encryptor;

/**
 An object used to hold the required information for an
 XML Gateway session that uses encryption.
*/

public final class VtiXmlGatewaySession
{

    // member variables

    // the session ID
    private String sessionId;

    // the last time this session was used
    private long lastUsedTime;

    // the encryptor for this session
    private Encryptor encryptor;

    /**
     Get the sessionId.
     @return The sessionId.
    */

    public final String getSessionId()
    {
        return sessionId;
    }

    /**
     Set the sessionId.
     @param id The sessionId.
    */

    public final void setSessionId(
        String id)
    {
        sessionId = id;
    }

    /**
     Constructor taking the session id and the encryptor for the session.

     @param id the session ID
     @param sessionEncryptor the encryptor
    */

    public VtiXmlGatewaySession(
        String id,
        Encryptor sessionEncryptor)
    {
        sessionId = id;
        lastUsedTime = System.currentTimeMillis();
        encryptor = sessionEncryptor;
    }

    /**
     Get the encryptor for the session.

     @return the encryptor for the session
    */

    public final Encryptor getEncryptor()
    {
        return encryptor;
    }

    /**
     Set the encryptor for the session.

     @param sessionEncryptor the encryptor for the session
    */

    public final void setEncryptor(
        Encryptor sessionEncryptor)
    {
        encryptor = sessionEncryptor;
    }

    /**
     Get the time that the session was last used.

     @return The time that the session was last used.
    */

    public final long getLastUsed()
    {
        return lastUsedTime;
    }

    /**
     Set the last used time to now.
    */

    public final void setLastUsed()
    {
        setLastUsed(System.currentTimeMillis());
    }

    /**
     Set the last used time.

     @param lastUsed the last-used date/time.
    */

    public final void setLastUsed(
        long lastUsed)
    {
        lastUsedTime = lastUsed;
    }

}
