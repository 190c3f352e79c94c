package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.compress.Compressor;
import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigMissingItemException;
import au.com.velvaza.ecssdk.encode.HexEncoder;
import au.com.velvaza.ecssdk.encrypt.Encryptor;
import au.com.velvaza.ecssdk.encrypt.InvalidEncryptionKeyException;
import au.com.velvaza.ecssdk.input.UnformattedInputHandler;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.Connection;
import au.com.velvaza.ecssdk.socket.TcpIpPort;
import au.com.velvaza.ecssdk.util.ByteArrayUtil;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.FileUtil;

import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class defines the port control object that listens for connection requests and
 * instantiates the associated <code>VtiXmlGatewayPortConnection</code> for those
 * requests.
 */
public final class VtiXmlGatewayPort extends TcpIpPort {

    // *** Attributes ***
    private VtiHostClientInterface hostInterface;
    private int connectionCounter = 0;
    private int sessionIdCounter = 0;
    private int pingCheckIdleSeconds = 300;
    private int pingCheckTimeout = 15000;
    private Compressor compressor = null;
    private Encryptor handshakeEncryptor = null;
    private Encryptor sessionEncryptor = null;
    private volatile Hashtable sessions = null;
    private int sessionTimeout = 60;                    // in hours
    private boolean xmlDebugFlag = false;
    private final SecureRandom sessionIdRandom = new SecureRandom();

    /**
     * This constructor instantiates a <code>VtiXmlGatewayPort</code> object, and sets up the service
     * object with an unformatted input handler.
     * @param number        The port number to listen on.
     * @param hostInterface The host client interface used by the connections of this port.
     */
    public VtiXmlGatewayPort(int number, VtiHostClientInterface hostInterface) {
        // The port number also serves as the port's name string.
        super("!VTI_THREAD_NAME_XML_GATEWAY_PORT", Converter.integerToString(number), number,
                new UnformattedInputHandler());
        this.hostInterface = hostInterface;
    }

    /**
     * Returns the value for the <em>Host Interface</em> attribute for this object.  This value
     * represents the <code>VtiHostClientInterface</code> instance used for making requests of
     * the host service client associated with the host, in order to access services on the
     * host.
     * @return  The <em>Host Interface</em> attribute value.
     */
    public final VtiHostClientInterface getHostInterface() {
        return hostInterface;
    }

    /**
     * Sets the value for the <em>Host Interface</em> attribute for this object.  This value
     * represents the <code>VtiHostClientInterface</code> instance used for making requests of
     * the host service client associated with the host, in order to access services on the
     * host.
     * @param hostInterface The <em>Host Interface</em> attribute value.
     */
    public final void setHostInterface(VtiHostClientInterface hostInterface) {
        this.hostInterface = hostInterface;
    }

    /**
     * Returns the resource replacement ID for the title of this port type.
     * @return  The port type name resource replacement ID.
     */
    public final String getPortTypeNameResourceId() {
        return "VTI_PORT_TYPE_XML_GATEWAY";
    }

    /**
     * Returns a new <code>VtiXmlGatewayPortConnection</code> instance for the socket object
     * given.
     * @param   socket  The object representing the connection.
     * @return  The <code>VtiXmlGatewayPortConnection</code> instance.
     */
    public final Connection getNewConnection(Object socket) {
        // Each new connection receives the port's settings as they stand at this moment.
        VtiXmlGatewayPortConnection c = new VtiXmlGatewayPortConnection(this, socket);
        c.setCompressor(compressor);
        c.setHandshakeEncryptor(handshakeEncryptor);
        c.setHostInterface(hostInterface);
        c.setPingCheckIdleSeconds(pingCheckIdleSeconds);
        c.setPingCheckTimeout(pingCheckTimeout);
        c.setSessionEncryptor(sessionEncryptor);
        c.setXmlDebugFlag(xmlDebugFlag);
        return c;
    }

    /**
     * Returns the next connection number to be used.
     * @return  The next connection number.
     */
    public final synchronized int getNextConnectionNumber() {
        // Synchronized so concurrent callers get distinct numbers; the first number returned is 1.
        return (++connectionCounter);
    }

    /**
     * Sets the ping check idle seconds value for the connections associated with this port.
     * @param seconds   The number of seconds that a connection must be idle before it will
     *                  be checked with a ping to determine if the remote host is still
     *                  available.
     */
    public final void setPingCheckIdleSeconds(int seconds) {
        pingCheckIdleSeconds = seconds;
    }

    /**
     * Sets the ping check timeout value for the connections associated with this port.
     * @param seconds   The ping check timeout value.
     */
    public final void setPingCheckTimeout(int seconds) {
        pingCheckTimeout = seconds;
    }

    /**
     * Sets the XML debug flag for the connections associated with this port.
     * @param flag  The XML debug flag value (default is <code>false</code>).
     */
    public final void setXmlDebugFlag(boolean flag) {
        xmlDebugFlag = flag;
    }

    /**
     * Sets the compressor to be used for connections under this port.
     * @param compressor    The compressor.
     */
    public final void setCompressor(Compressor compressor) {
        this.compressor = compressor;
    }

    /**
     * Sets the encryptor to be used to encrypt/decrypt handshakes for connections under this port.
     * @param encryptor The encryptor.
     */
    public final void setHandshakeEncryptor(Encryptor encryptor) {
        handshakeEncryptor = encryptor;
    }

    /**
     * Sets the encryptor to be used to encrypt/decrypt data using the established session for
     * connections under this port.
     * @param encryptor The encryptor.
     */
    public final void setSessionEncryptor(Encryptor encryptor) {
        sessionEncryptor = encryptor;
    }

    /**
     * Returns the next session ID to be used.
     * @return  The next session ID.
     */
    public final synchronized int getNextSessionId() {
        // Synchronized so concurrent callers get distinct IDs; the first value returned is 1.
        return (++sessionIdCounter);
    }

    /**
     * Returns a new and valid session ID.
     * @return  The session ID.
     */
    public String getNewSessionId() {

        // The format is millis_counter_hex, where the hex part is 32 characters from 16 random
        // bytes. The counter separates IDs made in the same millisecond. The random suffix means
        // an ID cannot be rebuilt from the time and counter alone.
        StringBuffer sb = new StringBuffer();
        sb.append(System.currentTimeMillis());
        sb.append("_");
        sb.append(getNextSessionId());
        sb.append("_");
        byte[] randomBytes = new byte[16];
        sessionIdRandom.nextBytes(randomBytes);
        sb.append(HexEncoder.staticEncode(randomBytes));
        return sb.toString();
    }

    /**
     * Removes sessions older than the value set for the gateway session timeout.
     */
    public final void purgeOldSessions() {

        // A timeout of zero or less disables purging.
        if ((sessions == null) || (sessionTimeout <= 0)) {
            return;
        }

        // Cutoff time in milliseconds. With the default of 60 hours the window is 60 × 3,600,000 =
        // 216,000,000 ms. The long cast keeps the product from overflowing int, which would happen
        // for timeouts above 596 hours.
        long earliest = System.currentTimeMillis() - ((long) sessionTimeout * 3600000L);
        Enumeration e = sessions.elements();
        VtiXmlGatewaySession session = null;
        while (e.hasMoreElements()) {
            session = (VtiXmlGatewaySession) e.nextElement();
            // The test uses <=, so a session last used exactly at the cutoff is purged.
            if (session.getLastUsed() <= earliest) {
                sessions.remove(session.getSessionId());
            }
        }
    }

    /**
     * Adds the session to the session storage.
     * @param session   The session.
     */
    public synchronized void addSession(VtiXmlGatewaySession session) {

        // Storage is created on the first add. Until then getSession returns null and
        // purgeOldSessions does nothing.
        if (sessions == null) {
            sessions = new Hashtable();
        }

        // A session that arrives without an ID is given one here. A session whose ID is already
        // stored replaces the earlier entry.
        String sid = session.getSessionId();
        if (sid == null) {
            sid = getNewSessionId();
            session.setSessionId(sid);
        }

        sessions.put(sid, session);
    }

    /**
     * Returns the session indicated by the session ID given.  If the session is not found, then
     * <code>null</code> is returned.
     * @param sessionId The session ID.
     * @return          The session associated with the ID, or <code>null</code>.
     */
    public final VtiXmlGatewaySession getSession(String sessionId) {

        if (sessions == null) {
            return null;
        }

        VtiXmlGatewaySession session = (VtiXmlGatewaySession) sessions.get(sessionId);
        if (session != null) {
            // A successful lookup refreshes the last-used time, so a session that keeps being
            // fetched is not purged.
            session.setLastUsed();
        }

        return session;
    }

    /**
     * Sets the session timeout value (in hours).  A value of zero or less disables the purging of old sessions.
     * @param hours The new value (in hours) to set.
     */
    public final void setSessionTimeout(int hours) {
        sessionTimeout = hours;
    }

    /**
     * Instantiates a <code>VtiXmlGatewayPort</code> object from the configuration file given.
     * @param file      The <code>ConfigFile</code> instance.
     * @param sect      The configuration file section containing the information pertaining to the gateway port
     *                  instance to instantiate.
     * @throws ConfigException  If the information supplied within the configuration file contains errors.
     */
    public static final VtiXmlGatewayPort makeFromConfigFile(ConfigFile file, String sect) throws ConfigException {

        int number = file.getInteger(sect, "!VTI_CFGKEY_PORT");
        // Port numbers of zero or less are rejected.
        if (number <= 0) {
            Log.abort("!VTI_MSGFMT_INVALID_PORT_NUMBER", Resources.get("VTI_PORT_TYPE_XML_GATEWAY"), Converter.integerToString(number));
        }

        String hostName = null;

        try {
            hostName = file.getString(sect, "!VTI_CFGKEY_HOST_INTERFACE");
        }
        catch (ConfigMissingItemException e) {
            try {
                hostName = file.getString(sect, "!VTI_CFGKEY_SAP_INTERFACE");
            }
            catch (ConfigMissingItemException e2) {
                throw e;
            }
        }

        VtiHostClientInterface host = VtiHostInterface.getClientInterface(hostName);
        if (host == null) {
            Log.abort("!VTI_MSGFMT_INVALID_HOST_INTERFACE", hostName);
        }

        // For ports built here, these defaults (600 and 60000) replace the field initial values
        // (300 and 15000), because the setters below are always called.
        int pingCheckIdle = file.getInteger(sect, "!VTI_CFGKEY_PING_CHECK_IDLE_SECONDS", 600);
        int pingCheckTimeout = file.getInteger(sect, "!VTI_CFGKEY_PING_CHECK_TIMEOUT", 60000);
        boolean xmlDebugFlag = file.getBoolean(sect, "!VTI_CFGKEY_XML_DEBUG", false);

        Object[] security = makeSecurityFromConfigFile(file, sect, Converter.integerToString(number));

        // Timeout in hours, taken from this section, then the general section, then 60. Zero or
        // less disables purging.
        int sessionTimeout = file.getIntegerWithGlobalDefault("!VTI_CFGSECT_GENERAL", sect, "!VTI_CFGKEY_SESSION_TIMEOUT", 60);

        VtiXmlGatewayPort port = new VtiXmlGatewayPort(number, host);
        port.setPingCheckIdleSeconds(pingCheckIdle);
        port.setPingCheckTimeout(pingCheckTimeout);
        port.setXmlDebugFlag(xmlDebugFlag);
        port.setCompressor((Compressor) security[0]);
        port.setHandshakeEncryptor((Encryptor) security[1]);
        port.setSessionEncryptor((Encryptor) security[2]);
        port.setSessionTimeout(sessionTimeout);
        port.setTelnetAware(false);
        port.setFromConfigFile(file, "!VTI_CFGSECT_NETWORK", sect);

        return port;
    }

    /**
     * Reads the compression and encryption settings of a section, falling back to the general and
     * encryption sections. The XML gateway port and the XML client host interface both use it.
     * @param file      The <code>ConfigFile</code> instance.
     * @param sect      The configuration file section.
     * @param name      The port number or interface name given in the error messages.
     * @return          The compressor, the handshake encryptor and the session encryptor, each possibly null.
     * @throws ConfigException  If the information supplied within the configuration file contains errors.
     */
    static final Object[] makeSecurityFromConfigFile(ConfigFile file, String sect, String name) throws ConfigException {

        boolean useCompression = file.getBoolean(sect, "!VTI_CFGKEY_USE_COMPRESSION", false);
        Compressor compressor = null;
        String algorithm = null;
        if (useCompression) {
            // The algorithm is taken from this section, falling back to the general section. An
            // unrecognised name gives a ConfigException.
            algorithm = file.getStringWithGlobalDefault("!VTI_CFGSECT_GENERAL", sect, "!VTI_CFGKEY_COMPRESSION_ALGORITHM");
            compressor = Compressor.makeCompressor(algorithm);
            if (compressor == null) {
                throw new ConfigException("!VTI_MSGFMT_UNKNOWN_COMPRESSION_ALGORITHM", algorithm);
            }
        }

        Encryptor handshakeEncryptor = null;
        Encryptor sessionEncryptor = null;
        boolean useEncryption = file.getBoolean(sect, "!VTI_CFGKEY_USE_ENCRYPTION", false);
        if (useEncryption) {

            String handshakeAlgorithm = file.getStringWithGlobalDefault("!VTI_CFGSECT_ENCRYPTION",
                                                                        sect, "!VTI_CFGKEY_HANDSHAKE_ENCRYPTION_ALGORITHM",
                                                                        null);
            // Two modes. Without a handshake algorithm, only a session encryptor is built and the
            // handshake encryptor stays null. With one, only the handshake encryptor is built and
            // the session encryptor stays null.
            if (handshakeAlgorithm == null) {

                String secretAlgorithm = file.getStringWithGlobalDefault("!VTI_CFGSECT_ENCRYPTION",
                                                                         sect, "!VTI_CFGKEY_ENCRYPTION_ALGORITHM");

                String secretKey = file.getStringWithGlobalDefault("!VTI_CFGSECT_ENCRYPTION", sect, "!VTI_CFGKEY_ENCRYPTION_KEY", null);

                byte[] keyBytes = null;
                String fileName = null;
                // An inline key takes precedence, and the key file is read only when no key is
                // given. Having neither is a ConfigException.
                if (secretKey == null) {
                    fileName = file.getStringWithGlobalDefault("!VTI_CFGSECT_ENCRYPTION",
                                                               sect, "!VTI_CFGKEY_ENCRYPTION_KEY_FILE", null);
                    if (fileName == null) {
                        throw new ConfigException("!VTI_MSGFMT_ENCRYPTION_KEY_MISSING", name);
                    }
                    fileName = FileUtil.fixFileName(fileName);
                    try {
                        keyBytes = FileUtil.readFileBytes(fileName);
                    }
                    catch (Exception e) {
                        throw new ConfigException("!VTI_MSGFMT_ENCRYPTION_KEY_FILE_ACCESS", fileName, name);
                    }
                }

                boolean hexEncoded = file.getBooleanWithGlobalDefault("!VTI_CFGSECT_ENCRYPTION", sect,
                                                                      "!VTI_CFGKEY_ENCRYPTION_KEY_HEX_ENCODED", false);
                // Key file contents marked as hex have LF (10) and CR (13) bytes removed, so line
                // breaks in the file do not become part of the key. Otherwise the raw file bytes
                // are hex-encoded and the flag forced to true, so makeEncryptor always receives
                // text. An inline key is passed unchanged with the configured flag.
                if (hexEncoded) {
                    if (secretKey == null) {
                        // strip line feeds and carriage returns from the key file contents
                        byte[] stripped = ByteArrayUtil.strip(ByteArrayUtil.strip(keyBytes, (byte) 10), (byte) 13);
                        secretKey = new String(stripped);
                    }
                }
                else {
                    if (secretKey == null) {
                        secretKey = HexEncoder.staticEncode(keyBytes);
                        hexEncoded = true;
                    }
                }

                try {
                    sessionEncryptor = Encryptor.makeEncryptor(secretAlgorithm, secretKey, hexEncoded);
                }
                catch (InvalidEncryptionKeyException e) {
                    throw new ConfigException("!VTI_MSGFMT_INVALID_ENCRYPTION_KEY", name);
                }

                // A null encryptor is treated as an unknown algorithm name.
                if (sessionEncryptor == null) {
                    throw new ConfigException("!VTI_MSGFMT_UNKNOWN_ENCRYPTION_ALGORITHM", secretAlgorithm);
                }
            }
            else {

                String handshakeKey = file.getStringWithGlobalDefault("!VTI_CFGSECT_ENCRYPTION", sect,
                                                                      "!VTI_CFGKEY_HANDSHAKE_ENCRYPTION_KEY", null);

                byte[] keyBytes = null;
                String fileName = null;
                if (handshakeKey == null) {
                    fileName = file.getStringWithGlobalDefault("!VTI_CFGSECT_ENCRYPTION",
                                                               sect, "!VTI_CFGKEY_HANDSHAKE_ENCRYPTION_KEY_FILE", null);
                    if (fileName == null) {
                        throw new ConfigException("!VTI_MSGFMT_HANDSHAKE_ENCRYPTION_KEY_MISSING", name);
                    }
                    fileName = FileUtil.fixFileName(fileName);
                    try {
                        keyBytes = FileUtil.readFileBytes(fileName);
                    }
                    catch (Exception e) {
                        throw new ConfigException("!VTI_MSGFMT_ENCRYPTION_KEY_FILE_ACCESS", fileName, name);
                    }
                }

                boolean hexEncoded = file.getBooleanWithGlobalDefault("!VTI_CFGSECT_ENCRYPTION", sect,
                                     "!VTI_CFGKEY_HANDSHAKE_ENCRYPTION_KEY_HEX_ENCODED", false);
                // Same key handling as the session key: hex file contents lose LF and CR, raw
                // bytes are hex-encoded with the flag set to true, and an inline key is used as
                // configured.
                if (handshakeKey == null) {
                    if (hexEncoded) {
                        // strip line feeds and carriage returns from the key file contents
                        byte[] stripped = ByteArrayUtil.strip(ByteArrayUtil.strip(keyBytes, (byte) 10), (byte) 13);
                        handshakeKey = new String(stripped);
                    }
                    else {
                        handshakeKey = HexEncoder.staticEncode(keyBytes);
                        hexEncoded = true;
                    }
                }

                try {
                    handshakeEncryptor = Encryptor.makeEncryptor(handshakeAlgorithm, handshakeKey, hexEncoded);
                }
                catch (InvalidEncryptionKeyException e) {
                    throw new ConfigException("!VTI_MSGFMT_INVALID_HANDSHAKE_ENCRYPTION_KEY", name);
                }

                // A null encryptor is treated as an unknown algorithm name.
                if (handshakeEncryptor == null) {
                    throw new ConfigException("!VTI_MSGFMT_UNKNOWN_ENCRYPTION_ALGORITHM", handshakeAlgorithm);
                }

                // In handshake mode the general encryption settings have no effect. They are read
                // with null defaults only to warn when any of them is present.
                String secretAlgorithm = file.getStringWithGlobalDefault("!VTI_CFGSECT_ENCRYPTION", sect, "!VTI_CFGKEY_ENCRYPTION_ALGORITHM", null);

                String secretKey = file.getStringWithGlobalDefault("!VTI_CFGSECT_ENCRYPTION", sect, "!VTI_CFGKEY_ENCRYPTION_KEY", null);

                String keyFileName = file.getStringWithGlobalDefault("!VTI_CFGSECT_ENCRYPTION",
                                     sect, "!VTI_CFGKEY_ENCRYPTION_KEY_FILE", null);

                if ((secretAlgorithm != null) || (secretKey != null) || (keyFileName != null)) {
                    Log.warn("!VTI_MSGFMT_ENCRYPTION_PARAMETERS_IGNORED", name);
                }
            }
        }

        return new Object[] { compressor, handshakeEncryptor, sessionEncryptor };
    }
}
