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
     @param ____sessionId The sessionId.
    */

    public final void setSessionId(
        String ____sessionId)
    {
        sessionId = ____sessionId;
    }

    /**
     Constructor taking the session id and the encryptor for the session.

     @param ____sessionId the session ID
     @param ____encryptor the encryptor
    */

    public VtiXmlGatewaySession(
        String ____sessionId,
        Encryptor ____encryptor)
    {
        sessionId = ____sessionId;
        lastUsedTime = System.currentTimeMillis();
        encryptor = ____encryptor;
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

     @param ____encryptor the encryptor for the session
    */

    public final void setEncryptor(
        Encryptor ____encryptor)
    {
        encryptor = ____encryptor;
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

     @param ____lastUsed the last-used date/time.
    */

    public final void setLastUsed(
        long ____lastUsed)
    {
        lastUsedTime = ____lastUsed;
    }

}
