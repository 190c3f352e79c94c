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
import au.com.velvaza.ecssdk.util.ByteArrayUtil;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.FileUtil;

/**
  * BPC/WPC application port
  */

public final class VtiBpcWpcApplicationPort extends VtiApplicationPort
{
  // the compressor
  
  private Compressor compressor = null;
  
  // the encryptor
  
  private Encryptor encryptor = null;
  
  /**
  	* Makes and returns a VTI port from a config file section
  	* 
  	* @param cf  The config file
  	* @param section  The section name
  	* @return The VTI port
  	*/
  	
  public static final VtiBpcWpcApplicationPort makeFromConfigFile(ConfigFile cf, String section)
  	throws ConfigException
  {
    // get the port number
    
    int portNumber = cf.getInteger(section, "!VTI_CFGKEY_PORT");
    
    // check if it is valid
    
    if(portNumber<=0)
      Log.abort("!VTI_MSGFMT_INVALID_PORT_NUMBER",Resources.get("VTI_PORT_TYPE_BPC_WPC_APPLICATION"), Converter.integerToString(portNumber));
    
    // get the host interface
    
    String hi = null;
    
    // The host interface key is tried first and the SAP interface key second. If both are missing,
    // the first exception is rethrown, so the error names the primary key.
    try
    {
      hi = cf.getString(section, "!VTI_CFGKEY_HOST_INTERFACE");
    }
    catch(ConfigMissingItemException e)
    {
      try
      {
        hi = cf.getString(section, "!VTI_CFGKEY_SAP_INTERFACE");
      }
      catch(ConfigMissingItemException f)
      {
        throw e;
      }
    }
    
    // A name with no matching client interface gives null and is reported through Log.abort.
    VtiHostClientInterface vhci = VtiHostInterface.getClientInterface(hi);
    if(vhci==null)
      Log.abort("!VTI_MSGFMT_INVALID_HOST_INTERFACE", hi);
    
    VtiBpcWpcApplicationPort port = new VtiBpcWpcApplicationPort(portNumber, vhci);
    
    // get the default application number, if present
    
    int appnum = cf.getIntegerWithGlobalDefault("!VTI_CFGSECT_GENERAL", section, "!VTI_CFGKEY_APPLICATION", 0);
    
    // get the default version number, if present
    
    int vernum = cf.getIntegerWithGlobalDefault("!VTI_CFGSECT_GENERAL", section, "!VTI_CFGKEY_VERSION", 0);
    
    // get the default device number, if present
    
    int devnum = cf.getIntegerWithGlobalDefault("!VTI_CFGSECT_GENERAL", section, "!VTI_CFGKEY_DEVICE", 0);
    
    // get whether or not the client can request an application or not
    
    boolean clientCanRequestAppFlag = cf.getBooleanWithGlobalDefault("!VTI_CFGSECT_GENERAL", section, "!VTI_CFGKEY_CLIENT_CAN_REQUEST_APPLICATION", true);
    
    // get whether or not we are to use compression from a config file section
    
    boolean uc = cf.getBoolean(section, "!VTI_CFGKEY_USE_COMPRESSION", false);
    
    // if it is true, get the compression algorithm, create the compressor and set it
    
    Compressor compressor = null;
    
    if(uc)
    {
      // getString without a default throws ConfigMissingItemException when the key is absent, so
      // the algorithm is required only when compression is on.
      String ca = cf.getString(section, "!VTI_CFGKEY_COMPRESSION_ALGORITHM");
      compressor = Compressor.makeCompressor(ca);
      if(compressor==null)
        throw new ConfigException("!VTI_MSGFMT_UNKNOWN_COMPRESSION_ALGORITHM", ca);
    }
    
    // get whether or not we are to use encryption
    
    boolean ue = cf.getBoolean(section, "!VTI_CFGKEY_USE_ENCRYPTION", false);
    
    // if it is, get the encryption parameters, create the encryptor and set it
    
    Encryptor encryptor = null;
    
    if(ue)
    {
      // Encryption settings come from the port section, falling back to the shared encryption
      // section.
      String ea = cf.getStringWithGlobalDefault("!VTI_CFGSECT_ENCRYPTION", section, "!VTI_CFGKEY_ENCRYPTION_ALGORITHM");
      
      // get the encryption key from config, or else from the encryption key file
      
      String ek = cf.getStringWithGlobalDefault("!VTI_CFGSECT_ENCRYPTION", section, "!VTI_CFGKEY_ENCRYPTION_KEY", null);
      
      byte[] bekfbytes = null;
      
      // A key given directly in config takes precedence; the key file is read only when there is
      // none.
      if(ek==null)
      {
        String ekf = cf.getStringWithGlobalDefault("!VTI_CFGSECT_ENCRYPTION", section, "!VTI_CFGKEY_ENCRYPTION_KEY_FILE", null);
        
        if(ekf==null)
          throw new ConfigException("!VTI_MSGFMT_BPC_WPC_ENCRYPTION_KEY_MISSING", Converter.integerToString(portNumber));
        
        String fullfn = FileUtil.fixFileName(ekf);
        
        try
        {
          bekfbytes = FileUtil.readFileBytes(fullfn);
        }
        catch(Exception e)
        {
          // Any failure reading the key file becomes a ConfigException naming the resolved file
          // and the port. The original exception is not kept.
          throw new ConfigException("!VTI_MSGFMT_BPC_WPC_ENCRYPTION_KEY_FILE_ACCESS", fullfn, Converter.integerToString(portNumber));
        }
      }
      
      // get whether or not the key is hex encoded
      
      boolean kh = cf.getBooleanWithGlobalDefault("!VTI_CFGSECT_ENCRYPTION", section, "!VTI_CFGKEY_ENCRYPTION_KEY_HEX_ENCODED", false);
      
      // A key from a file always reaches the encryptor as hex text. Hex files are used as text;
      // raw files are hex-encoded here.
      if(kh)
      {
        if(ek==null)
        {
          // ensure that the file does not have any new lines characters, carriage return characters
          
          byte[] fbytes = ByteArrayUtil.strip(ByteArrayUtil.strip(bekfbytes, (byte)'\n'), (byte)'\r');
          // Only LF and CR are stripped, so a trailing newline in the file is harmless, but spaces
          // or tabs stay in the key.
          ek = new String(fbytes);
        } 
      }
      else
      {
        if(ek==null)
        {
          // Raw key bytes become hex text, two characters per byte, so a 16-byte file gives a
          // 32-character key. kh is then set true to match.
          ek = HexEncoder.staticEncode(bekfbytes);
          kh = true;
        }
      }
      
      // make the encryptor
      
      try
      {
        // A rejected key is reported by port number only, so the key itself never appears in the
        // message.
        encryptor = Encryptor.makeEncryptor(ea,ek,kh);
      }
      catch(InvalidEncryptionKeyException e)
      {
        throw new ConfigException("!VTI_MSGFMT_BPC_WPC_INVALID_ENCRYPTION_KEY", Converter.integerToString(portNumber));
      }
      
      // A null result means the algorithm name is unknown.
      if(encryptor==null)
        throw new ConfigException("!VTI_MSGFMT_UNKNOWN_ENCRYPTION_ALGORITHM", ea);
    }
    
    // configure the port
    
    port.setDefaultApplicationNumber(appnum);
    port.setDefaultVersionNumber(vernum);
    port.setDefaultDeviceNumber(devnum);
    port.setClientCanRequestAppFlag(clientCanRequestAppFlag);
    port.setCompressor(compressor);
    port.setEncryptor(encryptor);
    port.setFromConfigFile(cf, "!VTI_CFGSECT_NETWORK", section);

    return port;
  }
  
  /**
  	* Constructor
  	*
  	* @param portNumber  The port number
  	* @param vhci The VTI host as a client interface
  	*/

  public VtiBpcWpcApplicationPort(int portNumber, VtiHostClientInterface vhci)
    {
      super("!VTI_THREAD_NAME_BPC_WPC_APPLICATION_PORT", portNumber, new UnformattedInputHandler(), vhci, true);
    }

  /**
    * Sets the encryptor
    * 
    * @param val  The encryptor (null if there is none)
    */
    
  public final void setEncryptor(Encryptor val)
  	{ encryptor = val; }
  
  /**
    * Sets the compressor
    * 
    * @param val  The compressor (null if there is none)
    */
    
  public final void setCompressor(Compressor val)
  	{ compressor = val; }
  
  /**
    * Returns the resource ID of the port type name
    *
    * @return The resource ID
    */

  public final String getPortTypeNameResourceId()
    { return "VTI_PORT_TYPE_BPC_WPC_APPLICATION"; }
  
  /*
    * Returns a new connection object for the port
    * 
    * @param serconn  The socket connection object for this connection
    * @return The new connection object
    */
    
  public final Connection getNewConnection(Object serconn)
  {
    // Every connection gets the port's current compressor and encryptor, so all connections share
    // those instances. A later setCompressor or setEncryptor call reaches only connections created
    // after it.
    VtiBpcWpcApplicationPortConnection conn = new VtiBpcWpcApplicationPortConnection(this, serconn);
    conn.setCompressor(compressor);
    conn.setEncryptor(encryptor);
    return conn;
  }
}
