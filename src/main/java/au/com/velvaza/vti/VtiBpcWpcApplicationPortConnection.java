package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.compress.Compressor;
import au.com.velvaza.ecssdk.encode.BackslashEscapeEncoder;
import au.com.velvaza.ecssdk.encode.Uuencoder;
import au.com.velvaza.ecssdk.encrypt.Encryptor;
import au.com.velvaza.ecssdk.html.HtmlColor;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.ConnectionClosingException;
import au.com.velvaza.ecssdk.util.ByteArrayUtil;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringTokenizer;
import au.com.velvaza.ecssdk.util.StringUtil;
import au.com.velvaza.ecssdk.util.Version;
import au.com.velvaza.ecssdk.xml.SimpleXmlParser;
import au.com.velvaza.ecssdk.xml.XmlException;

import java.io.ByteArrayOutputStream;

/**
*  <P>Class to handle a VTI callback from a BPC or WPC thin client.</P>
*
*  <P>Requests arrive as XML, optionally preceded by an XML header line that 
*  gives the compression, encryption and length of the request body.  Each 
*  request is interpreted and answered with XML-based messages that the client
*  uses to build its screens.</P>
*
*  <P>Thread naming intention: VTI callback to a BPC or WPC thin client.</P>
*/

final public class VtiBpcWpcApplicationPortConnection extends VtiApplicationConnection {

   // State of the input traffic state machine.
   
   private static final int STATE_AWAITING_HEADER = 0;
   private static final int STATE_READING_BODY    = 1;

   // Time stamp for the styles last sent, and the compressors used for 
   // incoming and outgoing data.

   private String lastStyleTimeStamp = null;
   private Compressor inputCompressor = null;
   private Compressor outputCompressor = null;

   // Encryptor to handle encryption.
   
   private Encryptor encryptor = null;
   
   // Buffer for received body data, and the body length that is expected to 
   // arrive from this connection (contained in the header).

   private ByteArrayOutputStream inputBuffer;
   private int expectedBodyLength;
   
   // Image to get, and flag for the next send operation to precede the message 
   // with an XML header.
   
   private String requestedImageName = null;
   private boolean sendXmlHeader = true;

   // Current state of the input state machine.
   
   private int inputState = STATE_AWAITING_HEADER;
   
   // Time of impending death for this source.  If not set, its value is 
   // negative.

   private long timeOfDeath = -1;

   // XML handler for this callback.
   
   private VtiBpcWpcXmlHandler xmlHandler;

   /**
   *  <P>Sets the requested image name.</P>
   *
   *  @param imageName the name of the requested image.
   */

   final public void setRequestedImageName(String imageName) {
       requestedImageName = imageName;
   }

   /**
   *  <p>Processes an image request from the thin client.</p>
   *
   *  @param xml actual XML data received.
   *  @return true if the image request can be processed.
   */

   final private boolean receiveImageRequest(String xml) {

      // Clear any image name requested previously, then parse the XML using the 
      // callback class that will handle it, so that the image name can be 
      // retrieved by the main body of this function.

      requestedImageName = null;

      SimpleXmlParser parser = new SimpleXmlParser(xmlHandler);

      try {
         parser.parse(xml);
      } catch (XmlException xmlex) {
         String tempText = xml;
         while (tempText.endsWith("\n")) 
            tempText = tempText.substring(0, tempText.length() - 1);
         String delimiter = System.getProperty("line.separator");
         if (delimiter == null) delimiter = "\n";
         String logText = StringUtil.stringReplace(tempText, "\n", delimiter);

         Log.error("!VTI_MSGFMT_BPC_WPC_XML_PARSE_ERROR", 
                   Converter.integerToString(xmlex.getLine()), xmlex.getMessage());
         Log.error(Resources.get("VTI_MSGFMT_BPC_WPC_INVALID_XML")  + delimiter + 
                   logText);
         sendError("IMGRSP", "XML_ERROR");
         return false;
      } catch (Exception ex) {
         Log.error("!VTI_MSGFMT_BPC_WPC_UNHANDLED_EXCEPTION", ex);
         sendError("IMGRSP", "XML_ERROR");
         return false;
      }
        
      // If no image name was retrieved, report this to the client.

      if (requestedImageName == null) {
         sendError("IMGRSP", "NO_IMAGE_NAME");
         return false;
      }

      // Everything is fine.

      return true;
   }

   /**
   *  <P>Sends an image response.</P>
   */
   
   final private void sendImageResponse() {

      // Get the data for the requested image.
      
      byte[] data = VtiBinaryFileManager.getBinaryFileData(
          getHostInterface().getHostInterfaceId(), requestedImageName);
     
      // If that cannot be found, send off a suitable error response.
     
      if (data == null) {
          sendError("IMGRSP", "NOT_KNOWN");
          return;
      }
     
      // Convert the data to a UU-encoded string, escaped like the other attribute 
      // values as its alphabet holds '"', '&', '<' and '>', then build the XML 
      // required to return the image to the client, and send it off.
     
      String uuEncodedData = BackslashEscapeEncoder.staticEncode(Uuencoder.staticEncode(data));

      StringBuffer responseBuffer = new StringBuffer();
      responseBuffer.append("<IMGRSP>\r\n");
      responseBuffer.append("<IMG ID=\"");
      responseBuffer.append(requestedImageName);
      responseBuffer.append("\" DATA=\"");
      responseBuffer.append(uuEncodedData);
      responseBuffer.append("\"/>\r\n");
      responseBuffer.append("</IMGRSP>\r\n");
          
      sendXml(responseBuffer.toString());
   }

   /**
   *  <p>Gets an attribute value from an XML attribute string.</p>
   *
   *  @param attribute the attribute to get the value of.
   *  @return the attribute's value.
   */

   final private String getAttributeValue(String attribute) {

      int value = attribute.indexOf('=');
      if (value < 0 || value >= attribute.length() - 1)
         return "";
      String temp = attribute.substring(value + 1);
      if (temp.startsWith("\"") ) {
         if (temp.length() == 1)
             temp = "";
         else temp = temp.substring(1);
      }
      if (temp.endsWith("\"")) {
         if (temp.length() == 1)
             temp = "";
         else temp = temp.substring(0, temp.length() - 1);
      }
      return temp;
   }

   /**
   *  <P>Processes data received from a BPC or WPC client.  All of the data in 
   *  a request must have been received to be able to decrypt and decompress 
   *  it, so a buffer is constructed to hold the incoming data.</P>
   *
   *  <P>The same callback mechanism handles screen requests and image requests.
   *  Requests may either be preceded by an XML header line, giving the 
   *  compression, encryption and length of the body, or be sent as plain XML 
   *  without a header.</P>
   *
   *  <P>This function uses a state machine with these states:</P>
   *  <UL>
   *  <LI>Looking for the end of the first line, then either decoding an XML 
   *      header and creating a buffer for the body, or handling a complete 
   *      header-less request.
   *  <LI>Reading the body announced by the header into the buffer, and 
   *      handling it once it is complete.
   *  </UL>
   *
   *  @param data incoming data, as an array of bytes.  This data is not 
   *  guaranteed to start with or even contain the very beginning of a VTI 
   *  request message.
   *  @return the number of bytes in the array that have not been processed 
   *  during this call, to subsequently be passed back into this function once 
   *  other data has arrived.
   *  @throws ConnectionClosingException if a serious error occurs and the port 
   *  connection should be terminated.
   */

   final public int processInput(byte[] data) throws ConnectionClosingException {

      // The data arrives in stages.  First, the XML header must be read, which 
      // gives the length of the message body.  Then the body itself must be 
      // read, and a response returned.

      int bytesNotProcessed = 0;
      int bytesFound = 0;
      
      if (inputState == STATE_AWAITING_HEADER) {

         int endOfMessage;
         endOfMessage = ByteArrayUtil.indexOf(data, (byte) '\n');

         // No end of line was found, so wait for more data.
         
         if (endOfMessage < 0)
            return data.length;
            
         // The end of line was found.

         bytesNotProcessed = data.length - endOfMessage - 1;
         String headerData = new String(data, 0, endOfMessage);
         headerData = StringUtil.stringReplace(headerData, "\r", "").trim();

         // If the line is an XML header, handle it.  Otherwise check for a 
         // header-less request.

         if (headerData.toLowerCase().startsWith("<?xml ")) {
         
            String compress = null;
            String encrypt = null;
            int expectedLength = -1;
            
            StringTokenizer tokens = new StringTokenizer(headerData);
            
            while (tokens.hasMoreElements()) {
               String token = tokens.nextToken();
               String lToken = token.toLowerCase();

               // Compression method name.
               
               if (lToken.startsWith("c=")) {
                   compress = getAttributeValue(token);
               }

               // Encryption method name.
               
               else if (lToken.startsWith("e=")) {
                   encrypt = getAttributeValue(token);
               }

               // Length of the message, excluding the header.
               
               else if (lToken.startsWith("l=")) {
                  String lenData = getAttributeValue(token);
                  try {
                     expectedLength = Integer.parseInt(lenData);
                  } catch (NumberFormatException nfex) {
                     // ignore bad values.
                  }
                  if (expectedLength <= 0) {
                     Log.error("!VTI_MSGFMT_REQUEST_HDR_INVALID_LENGTH", lenData);
                     return bytesNotProcessed;
                  }
               }
            }                        

            // The length must have been given in the header.

            if (expectedLength < 0) {
               Log.error("!VTI_MSGFMT_REQUEST_HDR_MISSING_LENGTH");
               return bytesNotProcessed;
            }

            // Prepare the decompressor for this message.  A new one is made 
            // only if the algorithm to use has changed.  The encryption named 
            // in the header must match the encryptor already set.
         
            if (compress == null) 
                  inputCompressor = null;
            else if (inputCompressor == null ||
                     !inputCompressor.getAlgorithmCode().equals(compress)) {
               inputCompressor = Compressor.makeCompressor(compress);
               if (inputCompressor == null) {
                  Log.error("!VTI_MSGFMT_REQUEST_HDR_BAD_COMPRESSION",
                            compress);
                  return bytesNotProcessed;
               }
            }
                     
            boolean encryptionMismatch = false;
         
            if (encrypt == null) {
               if (encryptor != null)
                  encryptionMismatch = true;
            } else {
               if (encryptor == null ||
                   !encryptor.getAlgorithmCode().equals(encrypt))
                  encryptionMismatch = true;
            }
               
            if (encryptionMismatch) {
               Log.error("!VTI_MSGFMT_REQUEST_HDR_BAD_ENCRYPTION");
               return bytesNotProcessed;
            }
            
            // Set up the new read state and the body buffer.

            sendXmlHeader = true;
            inputBuffer = new ByteArrayOutputStream();
            expectedBodyLength = expectedLength;
            inputState = STATE_READING_BODY;

            return bytesNotProcessed;
         }
         
         // Check whether the data is a screen or image request sent without 
         // an XML header.

         boolean isScreenRequest = false;
         boolean isImageRequest = false;
         String stringData = new String(data);

         if (stringData.startsWith("<SCRREQ"))
            isScreenRequest = true;
         else if (stringData.startsWith("<IMGREQ"))
            isImageRequest = true;
            
         // Unknown data, so skip the line.

         else return bytesNotProcessed;

         // If the request is not yet complete, keep waiting.  If it is 
         // complete, process it.  No compression or encryption is used for 
         // requests without an XML header.

         if (isScreenRequest && !stringData.endsWith("</SCRREQ>\r\n") ||
             isImageRequest && !stringData.endsWith("</IMGREQ>\r\n"))
            return data.length;
         
         inputCompressor = null;
         sendXmlHeader = false;
         
         if (encryptor != null) {
            Log.error("!VTI_MSGFMT_REQUEST_HDR_BAD_ENCRYPTION");
            return bytesNotProcessed;
         }
         
         stringData = StringUtil.stringReplace(stringData, "\r", "");
                  
         incrementMessageCount();
                  
         if (isScreenRequest) {
            boolean processRequestFlag = receiveScreenRequest(stringData);
            if (processRequestFlag) {
               VtiSessionManager.submitRequest(session_);
               sendScreenResponse();
            }
         } else {
             boolean processRequestFlag = receiveImageRequest(stringData);
             if (processRequestFlag) 
               sendImageResponse();
         }
                  
         return 0;
      }

      // Add the data to the body buffer.  Once the buffer has reached the 
      // length given in the preceding XML header, the request is decrypted, 
      // decompressed and processed.

      if (inputState == STATE_READING_BODY) {
         bytesFound = Math.min((expectedBodyLength - inputBuffer.size()), 
                               data.length);
         bytesNotProcessed = data.length - bytesFound;
         inputBuffer.write(data, 0, bytesFound);

         // If the buffer is now full, process it.

         if (inputBuffer.size() >= expectedBodyLength) {
            byte[] request = inputBuffer.toByteArray();
            
            if (encryptor != null) {
               request = encryptor.decrypt(request);
               
               if (request == null) {
                  Log.error("!VTI_MSGFMT_ERROR_DECRYPTING_REQUEST");
                  inputState = STATE_AWAITING_HEADER;
                  return bytesNotProcessed;
               }
            }
               
            if (inputCompressor != null) {
               request = inputCompressor.decompress(request);

               if (request == null) {
                  Log.error("!VTI_MSGFMT_ERROR_DECOMPRESSING_REQUEST");
                  inputState = STATE_AWAITING_HEADER;
                  return bytesNotProcessed;
               }
            }

            // Handle the request according to its type.

            String screenRequest = new String(request);
                                 
            if (screenRequest.startsWith("<SCRREQ")) {
               incrementMessageCount();
               boolean processRequestFlag = receiveScreenRequest(screenRequest);
               if (processRequestFlag) {
                  VtiSessionManager.submitRequest(session_);
                  sendScreenResponse();
               }
            } else if (screenRequest.startsWith("<IMGREQ")) {
               incrementMessageCount();
               boolean processRequestFlag = receiveImageRequest(screenRequest);
               if (processRequestFlag) 
                  sendImageResponse();
            } else {
               Log.error("!VTI_MSGFMT_INVALID_REQUEST");
               if (encryptor != null)
                  Log.error("!VTI_MSGFMT_CHECK_ENCRYPTION_PARAMS");
            }
         
            // Wait for the next header.

            inputState = STATE_AWAITING_HEADER;
         }
      }         

      return bytesNotProcessed;
   }

   /**
   *  <P>Continually process requests and new messages when trying to talk to
   *  the client.</P>
   */

   final public void runThread() {

      // Initialise the session information.

      initialiseSessionInfo();

      // Connect to the host if necessary, for non-local applications.

      VtiHostClientInterface hci = getHostInterface();
      VtiHeaderInfo hdr = session_.getHeaderInfo();
      int hciId = hci.getHostInterfaceId();
      int appNo = hdr.getApplicationNumber();
      int version = hdr.getVersionNumber();

      boolean local = true;
      try {
         local = VtiApplicationCacheManager.getApplicationVersion(hciId, appNo, version).
                                            getLocalApplicationFlag();
      } catch (VtiApplicationNotLoadedException axex) {
         // ignore.
      }

      // If necessary, connect to the host.

      if (!local &&
           hci.isConnectedToHost() &&
           hci.getStoredRequestCount() == 0) {
         displayMessage("!VTI_MSGFMT_WAITING_FOR_HOST");
         session_.connectToHost();
      }

      // Do the normal processing.

      super.runThread();
   }

   /**
   *  <P>Sets up a new application source connection, which has to wait for an 
   *  XML data stream to start arriving over its callback socket in order to 
   *  know which application to initialise itself for.</P>
   *
   *  @param apiManager manager for the application port operating this session.
   *  @param owner object that manages this source.
   */

   public VtiBpcWpcApplicationPortConnection(VtiBpcWpcApplicationPort apiManager, 
                                             Object owner) {
      super("!VTI_THREAD_NAME_BPC_WPC_APPLICATION_PORT_CONNECTION",
            apiManager, owner, apiManager.getInputHandler(), 
            apiManager.getHostInterface(), true);

      // Create the session for this connection.

      session_ = new VtiSession(apiManager.getHostInterface(),
                                apiManager.getSessionTimeout());
      session_.setConnection(this);
      
      // Create the XML handler, passing whether this client can request an 
      // application.

      xmlHandler = new VtiBpcWpcXmlHandler(this, session_, 
                                           apiManager.getClientCanRequestAppFlag());
   }

   /**
   *  <P>Sets the encryption object that should be deployed for this callback.</P>
   *
   *  @param encryptor the new encryptor.
   */

   final public void setEncryptor(Encryptor encryptor) {
       this.encryptor = encryptor;
   }

   /**
   *  <P>Does nothing.</P>
   *
   *  @param messages messages to display.
   */

   final protected void displayPriorityMessage(String[] messages) {
   }

   /**
   *  <p>Processes a screen request from the thin client.</p>
   *
   *  @param xml actual XML data received.
   *  @return true if the screen request can be processed.
   */

   final private boolean receiveScreenRequest(String xml) {

      VtiHostInterface hci;
      VtiHeaderInfo hdr;
      
      hci = getHostInterface();

      hdr = session_.getHeaderInfo();

      // If the VTI applications list is not loaded, server initialisation has 
      // not yet completed.

      if (!VtiApplicationCacheManager.hasApplicationList()) {
         sendError("SCRRSP", "INITIALISING");
         return false;
      }
      
      // Parse the incoming XML stream into the session.
      
      SimpleXmlParser parser = new SimpleXmlParser(xmlHandler);

      try {
         parser.parse(xml);
      } catch (XmlException xmlex) {
         String tempText = xml;
         while (tempText.endsWith("\n")) 
            tempText = tempText.substring(0, tempText.length() - 1);
         String delimiter = System.getProperty("line.separator");
         if (delimiter == null) delimiter = "\n";
         String logText = StringUtil.stringReplace(tempText, "\n", delimiter);

         Log.error("!VTI_MSGFMT_BPC_WPC_XML_PARSE_ERROR", 
                   Converter.integerToString(xmlex.getLine()), xmlex.getMessage());
         Log.error(Resources.get("VTI_MSGFMT_BPC_WPC_INVALID_XML")  + delimiter + 
                   logText);
         sendError("SCRRSP", "XML_ERROR");
         return false;
      } catch (Exception ex) {
         Log.error("!VTI_MSGFMT_BPC_WPC_UNHANDLED_EXCEPTION", ex);
         sendError("SCRRSP", "XML_ERROR");
         return false;
      }
        
      // The client is logging off.
        
      if (hdr.getActionCode().equals("$LOGOFF") || 
          hdr.getReturnCode().equals("OFF"))
         return false;
        
      // Report an error unless the application version is ready (status 6).

      int status = VtiApplicationCacheManager.getApplicationStatus(
         hci.getHostInterfaceId(), hdr.getApplicationNumber(),
         hdr.getVersionNumber());

      if (status != 6) {
         String statusText;

         switch (status) {
            case 0:
               if (VtiApplicationCacheManager.hasCompleteApplicationList())
                  statusText = "NOT_KNOWN";
               else statusText = "INITIALISING";
               break;
            case 1:
               statusText = "NOT_LOADED";
               break;
            case 2:
               statusText = "LOADING";
               break;
            case 3:               
               statusText = "LDB_INIT";
               break;
            case 4:
               statusText = "LDB_LOADING";
               break;
            case 5:
               statusText = "BFILE_LOADING";
               break;
            case 7:
               statusText = "LOAD_ERROR";
               break;
            default:
               statusText = "UNKNOWN";
         }
                  
         sendError("SCRRSP", statusText);
         return false;
      }

      return true;      
   }

   /**
   *  <P>Sends a simple message, in the form of an item in the SCRRSP XML 
   *  message, to the thin client.</P>
   *
   *  @param message message to send.
   */

   final private void sendMessage(String message) {
      StringBuffer responseBuffer = new StringBuffer();
      responseBuffer.append("<SCRRSP>\r\n");
      responseBuffer.append("<MSG T=\"");
      responseBuffer.append(BackslashEscapeEncoder.staticEncode(message));
      responseBuffer.append("\"/>\r\n");
      responseBuffer.append("</SCRRSP>\r\n");
      sendXml(responseBuffer.toString());      
   }
   
   /**
   *  <P>Sends a new or updated screen to a client.  This must be packaged up in the
   *  XML format that the BPC or WPC client understands.</P>
   */
   
   final private void sendScreenResponse() {

      // Pick out the session and host information.

      VtiHostClientInterface hci = getHostInterface();
      VtiHeaderInfo hdr = session_.getHeaderInfo();
      VtiFunctionKey[] fKeys = session_.getFunctionKeys();
      VtiScreenTable[] tables = session_.getScreenTables();
      VtiScreenLine[] lines = session_.getScreenLines();

      // Pick out the application version and current function information.

      int hciId = hci.getHostInterfaceId();
      int appNo = hdr.getApplicationNumber();
      int version = hdr.getVersionNumber();

      VtiApplicationVersion av = null;
      try {
         av = VtiApplicationCacheManager.getApplicationVersion(hciId, appNo, 
                                                               version);
      } catch (Exception ex) {
         // ignore.
      }
      
      VtiFunction function = null;
      VtiEvent[] events = null;
      
      if (av != null) {
         VtiFunction[] functions = av.getFunctions();

         String currentFunction = hdr.getFunctionId();
         for (int i = functions.length; i-- > 0; ) {
            if (functions[i].getFunctionId().equals(currentFunction)) {
               function = functions[i];
               events = function.getEvents();
               break;
            }
         }
      }

      // Construct the header of the screen response.

      StringBuffer xml = new StringBuffer();
      xml.append("<SCRRSP");
      xml.append(" S=\"");
      xml.append(session_.getLocalSessionId());
      xml.append("\" A=\"");
      xml.append(hdr.getApplicationNumber());
      xml.append("\" V=\"");
      xml.append(hdr.getVersionNumber());
      xml.append("\" D=\"");
      xml.append(hdr.getDeviceNumber());
      xml.append("\"");

      // Report the online status: unknown if the heartbeat has stopped, 
      // otherwise whether the host is connected.

      if (!VtiHeartbeat.isBeating())
         xml.append(" OL=\"?\"");
      else if (hci.isConnectedToHost()) 
         xml.append(" OL=\"Y\"");
      
      if (hci.getStoredRequestCount() > 0)
         xml.append(" ST=\"Y\"");
      
      xml.append(">\r\n");

      // Construct the screen.

      xml.append("<SCR>\r\n");

      // The styles are sent only when the application version's time stamp 
      // differs from the one for which they were last sent.
      
      if (av != null &&
          (lastStyleTimeStamp == null || 
           !lastStyleTimeStamp.equals(av.getTimeStamp()))) {

         // Get the styles used by the version, and translate their attributes 
         // into GUI values.
      
         VtiStyleXref[] sxrefs = av.getStyleXrefs();
         for (int sx = 0; sx < sxrefs.length; sx++) {
         
            // The cross reference identifies the style number.  Get the style
            // details using this number.
         
            VtiStyle style = VtiStyleAndColorManager.getStyle(hciId, 
                                 sxrefs[sx].getStyleNumber());
         
            // Styles that are not loaded are skipped.
        
            if (style != null) {

               xml.append("<STY ID=\"");
               xml.append(style.getStyleNumber());
         
               // Add foreground and background colour values for the style to 
               // the XML.  These must actually exist.
         
               String colorId = style.getForegroundColorId();
               if (colorId.length() > 0) {
                  VtiColor clr = VtiStyleAndColorManager.getColor(hciId, colorId);
                  if (clr != null) {
                     HtmlColor hcolor = clr.getGuiColorInstance();
                     if (hcolor != null) {
                        xml.append("\" FGC=\"");
                        xml.append(hcolor.toString(false));
                     }
                  }
               }

               colorId = style.getBackgroundColorId();
               if (colorId.length() > 0) {
                  VtiColor clr = VtiStyleAndColorManager.getColor(hciId, colorId);
                  if (clr != null) {
                     HtmlColor hcolor = clr.getGuiColorInstance();
                     if (hcolor != null) {
                        xml.append("\" BGC=\"");
                        xml.append(hcolor.toString(false));
                     }
                  }
               }

               // Add any other style attributes.
         
               if (style.getBoldFlag()) xml.append("\" B=\"Y");
               if (style.getItalicFlag()) xml.append("\" I=\"Y");
               if (style.getUnderlineFlag()) xml.append("\" U=\"Y");
            
               xml.append("\"/>\r\n");
            }
         }

         // Record the time stamp that the styles were last sent for.
         
         lastStyleTimeStamp = av.getTimeStamp();
      }

      // The header is always sent.
         
      xml.append("<H T=\"");
      xml.append(BackslashEscapeEncoder.staticEncode(hdr.getTitle()));
      xml.append("\"");
         
      String actionCode = hdr.getActionCode();
      String returnCode = hdr.getReturnCode().trim();
      
      if (actionCode.equals("$LOGOFF")) 
          returnCode = "OFF";
         
      if (!returnCode.replace('0', ' ').trim().equals("")) {
         xml.append(" RC=\"");
         xml.append(returnCode);
         xml.append("\"");
      }
            
      if (!hdr.getMessage().equals("")) {
         if (!hdr.getPopUpStyle().equals("")) {
            xml.append(" PS=\"");
            xml.append(hdr.getPopUpStyle());
            xml.append("\"");
         }
         xml.append(" M=\"");
         xml.append(BackslashEscapeEncoder.staticEncode(hdr.getMessage()));
         xml.append("\"");
      }
            
      xml.append(" TL=\"");
      xml.append(hdr.getTotalLines());
      xml.append("\" TC=\"");
      xml.append(hdr.getTotalColumns());
      xml.append("\"");

      if (function != null) {
         String colorId = function.getBackgroundColorId();
         if (colorId.length() > 0) {
            VtiColor clr = VtiStyleAndColorManager.getColor(hciId, colorId);
            if (clr != null) {
               HtmlColor hcolor = clr.getGuiColorInstance();
               if (hcolor != null) {
                  xml.append(" BGC=\"");
                  xml.append(hcolor.toString(false));
                  xml.append("\"");
               }
            }
         }
      }
            
      xml.append("/>\r\n");

      // Send the function keys.
            
      for (int fk = 0; fk < fKeys.length; fk++) {
         VtiFunctionKey fkey = fKeys[fk];
         String fkeyId = fkey.getFunctionKeyId();
         String fkeyText = fkey.getFkeyText();
         actionCode = fkey.getActionCode();

         if (fkeyText.equals(""))
            fkeyText = StringUtil.stringCapitalise(actionCode.replace('_', ' '), 
                                                   false, true);
         
         xml.append("<F ID=\"");
         xml.append(BackslashEscapeEncoder.staticEncode(fkeyId));
         xml.append("\" TXT=\"");
         xml.append(BackslashEscapeEncoder.staticEncode(fkeyText));
         xml.append("\"");
         
         if (!fkey.getShowFlag())
            xml.append(" SHW=\"N\"");
            
         if (fkey.getMenuGroup().length() > 0) {
            xml.append(" MG=\"");
            xml.append(BackslashEscapeEncoder.staticEncode(fkey.getMenuGroup()));
            xml.append("\"");
         }
               
         if (fkey.getMenuSequence() > 0) {
            xml.append(" MS=\"");
            xml.append(fkey.getMenuSequence());
            xml.append("\"");
         }
         
         if (events != null)
            for (int e = 0; e < events.length; e++)
               if (events[e].getActionCode().equals(actionCode) &&
                   events[e].getConfirmFlag()) {
                   String confirmMessage = events[e].getConfirmMessage();
                   if (confirmMessage.equals(""))
                       confirmMessage = Resources.get("VTI_MSGFMT_DEFAULT_CONFIRMATION");
                   xml.append(" CM=\"");
                   xml.append(BackslashEscapeEncoder.staticEncode(confirmMessage));
                   xml.append("\"");
                   break;
               }   
         
         xml.append("/>\r\n");
      }

      // Send the screen tables.
      
      for (int st = 0; st < tables.length; st++) {
         VtiScreenTable table = tables[st];

         xml.append("<T NO=\"");
         xml.append(table.getTableNumber());
         xml.append("\" TR=\"");
         xml.append(table.getRowCount());
         xml.append("\" TP=\"");
         xml.append(table.getTopRow());
         xml.append("\" O=\"");
         xml.append(table.getOccurs());
         xml.append("\" SL=\"");
         xml.append(table.getStartLine());
         xml.append("\" EL=\"");
         xml.append(table.getEndLine());
         xml.append("\" SC=\"");
         xml.append(table.getStartColumn());
         xml.append("\" EC=\"");
         xml.append(table.getEndColumn());
         xml.append("\" FKU=\"");
         xml.append(table.getFkeyUp());
         xml.append("\" FKD=\"");
         xml.append(table.getFkeyDown());
         xml.append("\"");
         
         if (!table.getVerticalScrollbarFlag())
            xml.append(" VSB=\"N\"");
            
         if (table.getWrapAroundFlag())
            xml.append(" WA=\"Y\"");
            
         if (table.getNoDisplayFlag())
            xml.append(" ND=\"Y\"");

         String colorId = table.getBackgroundColorId();
         if (colorId.length() > 0) {
            VtiColor clr = VtiStyleAndColorManager.getColor(hciId, colorId);
            if (clr != null) {
               HtmlColor hcolor = clr.getGuiColorInstance();
               if (hcolor != null) {
                  xml.append(" BGC=\"");
                  xml.append(hcolor.toString(false));
                  xml.append("\"");
               }
            }
         }
         
         xml.append("/>\r\n");
      }

      // Send the rest of the screen data.
      
      for (int line = 0; line < lines.length; line++) {
         VtiScreenLine sl = lines[line];
         if (sl.isWorkField()) continue;
         
         xml.append("<S LIN=\"");
         xml.append(sl.getLine());
         xml.append("\" COL=\"");
         xml.append(sl.getStartColumn());

         int slLen = sl.getLength();
         if (sl.getDynamicTextFlag())
            slLen = Math.max(slLen, sl.getMaximumLength());
         xml.append("\" LEN=\"");
         xml.append(slLen);
         xml.append("\"");

         if (!sl.getFieldId().equals("")) {
            xml.append(" ID=\"");
            xml.append(sl.getFieldId());
            xml.append("\"");
         }
         
         if (sl.getNoBorderFlag())
            xml.append(" NB=\"Y\"");
         
         if (!sl.getInOutIndicator().equals("O")) {
            xml.append(" IO=\"");
            xml.append(sl.getInOutIndicator());
            xml.append("\"");
         }

         if (sl.getCursorPosFlag())
            xml.append(" CUR=\"Y\"");
         
         if (!sl.getFieldType().equals("") &&
             !sl.getFieldType().equals("C")) {
            xml.append(" TYP=\"");
            xml.append(sl.getFieldType());
            xml.append("\"");
         }
         
         if (!sl.getFieldValue().equals("")) {
            xml.append(" V=\"");
            xml.append(BackslashEscapeEncoder.staticEncode(sl.getFieldValue()));
            xml.append("\"");
         }
         
         if (!sl.getEnterFkey().equals("")) {
            xml.append(" EFK=\"");
            xml.append(sl.getEnterFkey());
            xml.append("\"");
         }

         if (sl.getMandatoryFlag()) 
            xml.append(" M=\"Y\"");
         
         if (sl.getRightJustifyFlag()) 
            xml.append(" RJ=\"Y\"");
         
         if (!sl.getParentId().equals("")) {
            xml.append(" PID=\"");
            xml.append(sl.getParentId());
            xml.append("\"");
         }
         
         if (sl.getDecimals() > 0) {
            xml.append(" D=\"");
            xml.append(sl.getDecimals());
            xml.append("\"");
         }       

         if (sl.getTableNumber() > 0) {
            xml.append(" TNO=\"");
            xml.append(sl.getTableNumber());
            xml.append("\"");
            xml.append(" TRW=\"");
            xml.append(sl.getTableRow());
            xml.append("\"");
         }
         
         if (sl.getStyleNumber() != 0) {
            xml.append(" STY=\"");
            xml.append(sl.getStyleNumber());
            xml.append("\"");
         }

         xml.append(" LC=\"");
         xml.append(sl.getLowerCaseFlag() ? "Y" : "N");
         xml.append("\"");

         if (!sl.getAidType().equals("")) {
            xml.append(" AT=\"");
            xml.append(sl.getAidType());
            xml.append("\"");
            
            if (!sl.getAidFkey().equals("")) {
               xml.append(" AFK=\"");
               xml.append(sl.getAidFkey());
               xml.append("\"");
            }
         }

         if (sl.getEndLine() > sl.getLine()) {
            xml.append(" EL=\"");
            xml.append(sl.getEndLine());
            xml.append("\"");
         }
    
         if (sl.getFieldType().equals("V") && sl.getMaximumLength() != 0) {
            xml.append(" ML=\"");
            xml.append(sl.getMaximumLength());
            xml.append("\"");
         }

         if (sl.getDrawnInFlag())
            xml.append(" DI=\"Y\"");
        
         if (sl.getFieldType().equals("G")) {
            if (sl.getHorizontalAlignment().equals("C") ||
                sl.getHorizontalAlignment().equals("R") ) {
               xml.append(" HA=\"");
               xml.append(sl.getHorizontalAlignment());
               xml.append("\"");
            }

            if (sl.getVerticalAlignment().equals("C") ||
                sl.getVerticalAlignment().equals("B") ) {
               xml.append(" VA=\"");
               xml.append(sl.getVerticalAlignment());
               xml.append("\"");
            }

            if (sl.getScaleFlag())
               xml.append(" STF=\"Y\"");
            
            if (sl.getAspectRatioFlag())
               xml.append(" RAR=\"Y\"");
            
            VtiBinaryFile bfile = VtiBinaryFileManager.getBinaryFile(hciId, sl.getFieldValue());
            if (bfile != null) {
               xml.append(" IFN=\"");
               xml.append(bfile.getFullFileName());
               xml.append("\"");

               if (bfile.getDataHash() != null) {
                   xml.append(" MD5=\"");
                   xml.append(bfile.getDataHash());
                   xml.append("\"");
               }
            }
         }
         
         if (sl.getListBoxFlag())
            xml.append(" LB=\"Y\"");
        
         if (sl.getToggleFlag())
            xml.append(" TOG=\"Y\"");
            
         String colorId = sl.getColorId();
         if (colorId.length() > 0) {
            VtiColor clr = VtiStyleAndColorManager.getColor(hciId, colorId);
            if (clr != null) {
               HtmlColor hcolor = clr.getGuiColorInstance();
               if (hcolor != null) {
                  xml.append(" CLR=\"");
                  xml.append(hcolor.toString(false));
                  xml.append("\"");
               }
            }
         }

         if (sl.getPenWidth() > 1) {
            xml.append(" PW=\"");
            xml.append(sl.getPenWidth());
            xml.append("\"");
         }
        
         colorId = sl.getForegroundColorId();
         if (colorId.length() > 0) {
            VtiColor clr = VtiStyleAndColorManager.getColor(hciId, colorId);
            if (clr != null) {
               HtmlColor hcolor = clr.getGuiColorInstance();
               if (hcolor != null) {
                  xml.append(" FGC=\"");
                  xml.append(hcolor.toString(false));
                  xml.append("\"");
               }
            }
         }

         // Send any possible values to the client, so that they may be shown.
        
         if (sl.getListBoxFlag() || sl.getToggleFlag()) {

            if (sl.getListSize() > 0) {
               xml.append(" LSZ=\"");
               xml.append(sl.getListSize());
               xml.append("\"");
            }
            
            String[] pvs = sl.getPossibleValues();
            if (pvs != null) {
               xml.append(">\r\n");
               
               // Calculate how many values to return, at most 998.
               
               int possValues = 0;
               int limit = sl.getMaxVDataRows();
               if (limit > 0)
                  limit = Math.min(limit, 998);
               else limit = 998;
               
               StringBuffer rows = new StringBuffer();
               
               // Loop through the possible value list, stopping at the correct
               // number of rows.  Any blank values after the first blank are 
               // ignored.

               boolean blankFound = false;
               for (int pvx = 0; pvx < pvs.length; pvx++) {
                  
                  if (pvs[pvx].length() == 0) {
                     if (blankFound) continue;
                     blankFound = true;
                  }
                  
                  else if (++possValues > limit) break;

                  rows.append("<O V=\"");
                  rows.append(BackslashEscapeEncoder.staticEncode(pvs[pvx]));
                  rows.append("\"/>\r\n");
               }

               if (!blankFound && !sl.getMandatoryFlag())
                   xml.append("<O V=\"\"/>\r\n");
               
               xml.append(rows.toString());
               
               xml.append("</S>\r\n");
            } else xml.append("/>\r\n");
         } else xml.append("/>\r\n");
      }
      xml.append("</SCR>\r\n");
      xml.append("</SCRRSP>\r\n");
      
      sendXml(xml.toString());
   }

   /**
   *  <p>Sends a single XML tag to the thin client, compressing and encrypting it
   *  and preceding it with a header informing the thin client how long the 
   *  remainder of the data is, and what compression and encryption was 
   *  used.</p>
   *
   *  @param xml tag to send.
   */
   
   final private void sendXml(String xml) {
      byte[] rawData, compressedData;

      StringBuffer xmlHeader = new StringBuffer();
      xmlHeader.append("<?xml");

      // Convert the text to bytes in the platform's default encoding.
      
      rawData = xml.getBytes();

      // If there is a compressor, compress the data, and use the compressed 
      // data only if it is smaller.
    
      if (outputCompressor != null) {
         compressedData = outputCompressor.compress(rawData);

         if (compressedData.length < rawData.length) {
            rawData = compressedData;
            xmlHeader.append(" c=\"");
            xmlHeader.append(outputCompressor.getAlgorithmCode());
            xmlHeader.append("\"");
         }
      }

      // Encrypt the data if there is an encryptor.
      
      if (encryptor != null) {
         xmlHeader.append(" e=\"");
         xmlHeader.append(encryptor.getAlgorithmCode());
         xmlHeader.append("\"");
         rawData = encryptor.encrypt(rawData);
      }
    
      // Add the length of the data that will be sent.
      
      xmlHeader.append(" l=\"");
      xmlHeader.append(rawData.length);
      xmlHeader.append("\" ?>\r\n");

      // The header is written only if the last request came with a header.

      if (sendXmlHeader) 
         write(xmlHeader.toString());
      write(rawData);
   }

   /**
   *  <P>Marks this source as due to die, recording the current time unless a 
   *  time of death has already been set.</P>
   */
   
   final public void dieWhenReady() {
      if (timeOfDeath < 0)
         timeOfDeath = System.currentTimeMillis();
   }
   
   /**
   *  <p>Sets the compressor to use when further data is compressed before 
   *  sending off to the client.</p>
   *
   *  @param compressor the new compressor.
   */

   final public void setCompressor(Compressor compressor) {
       this.outputCompressor = compressor;
   }

   /**
   *  <P>Sends a simple message, in the form of an item in the SCRRSP XML 
   *  message, to the thin client.</P>
   *
   *  @param message message to send.
   */

   final protected void displayMessageText(String message) {
      sendMessage(message);
   }
   
   /**
   *  <P>Returns the description of this connection, as a key to a 
   *  language-dependent resource.</P>
   *
   *  @return textual description of this type of port connection.
   */
   
   final public String getConnectionTypeNameResourceId() {

      // This is a VTI application port connection.

      return "VTI_CONN_TYPE_BPC_WPC_APPLICATION_PORT";
   }

   /**
   *  <P>Returns the time at which this connection was marked to die.  The 
   *  value is negative if it has not been set.</P>
   *
   *  @return time at which this connection dies, in milliseconds since the start
   *  of 1970.
   */

   final public long getTimeOfDeath() {
       return timeOfDeath;
   }

   /**
   *  <p>Sends an XML ERR tag to the thin client with the supplied text.</p>
   *
   *  @param context of the error, such as SCRRSP or IMGRSP.
   *  @param text error text.
   */

   final private void sendError(String context, String text) {
      StringBuffer responseBuffer = new StringBuffer();
      responseBuffer.append("<");
      responseBuffer.append(context);
      responseBuffer.append(">\r\n");
      responseBuffer.append("<ERR C=\"");
      responseBuffer.append(text);
      responseBuffer.append("\"/>\r\n");
      responseBuffer.append("</");
      responseBuffer.append(context);
      responseBuffer.append(">\r\n");
      sendXml(responseBuffer.toString());
   }

   /**
   *  <P>Configures the initial session information prior to doing anything.</P>
   */

   final public void initialiseSessionInfo() {

      VtiHeaderInfo hdr = session_.getHeaderInfo();
      VtiApplicationPort ap = (VtiBpcWpcApplicationPort) getPort();
      
      hdr.setFunctionId("INIT");
      hdr.setApplicationNumber(ap.getDefaultApplicationNumber());
      hdr.setVersionNumber(ap.getDefaultVersionNumber());
      hdr.setClientVersion(Version.getVersion());
      hdr.setClientProcessId(Converter.integerToString(VtiServer.getProcessId()));
      hdr.setDeviceNumber(ap.getDefaultDeviceNumber());
      hdr.setLocalSessionId(session_.getLocalSessionId());
      hdr.setServerId(VtiServer.getServerId());
      hdr.setServerGroup(VtiServer.getServerGroup());
      hdr.setNoFormatInputDates(true);
      hdr.setNoFormatInputTimes(true);
      
      // Record the remote address, and the remote host name without its 
      // domain.

      String ipAddress = getNumericAddress();
      String hostName = getAddress();

      if (!VtiUtilities.isRawIpAddress(hostName)) {
         int periodIndex = hostName.indexOf('.');
         if (periodIndex == 0)
            hostName = "";
         else if (periodIndex > 0)
            hostName = hostName.substring(0, periodIndex);
      }

      hdr.setRemoteAddress(ipAddress);
      hdr.setRemoteHostname(hostName);
   }

   /**
   *  <P>Sends a simple message, in the form of an item in the SCRRSP XML 
   *  message, to the thin client.</P>
   *
   *  @param message message to send.
   */

   final protected void displayErrorMessageText(String message) {
      sendMessage(message);
   }
}
