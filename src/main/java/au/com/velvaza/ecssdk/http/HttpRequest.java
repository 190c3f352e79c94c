package au.com.velvaza.ecssdk.http;

import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringTokenizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
	Represents an HTTP request.
*/

public final class HttpRequest
{
	/**
		Create an HttpRequest.
		@param method The HTTP method.
		@param file The file requested.
		@param protocol The protocol version.
	*/

		public HttpRequest(String method, String file, String protocol)
		{
			// Header names are stored lowercased while parameter names keep their case, so header
			// lookups ignore case and parameter lookups do not. The attachment table stays null
			// until the first attachment is set.
			this.method = method;
			this.file = file;
			this.protocol = protocol;
			this.headers = new Hashtable(11);
			this.parameters = new Hashtable(11);
			this.boundary = null;
			this.attachedContents=null;		
		}


	/** 
		Set a header value.
		@param headerName The header field name.
		@param value The header field value.
	*/

		public final void setHeader(String headerName, String value)
		{
			// Lowercasing the key means "Content-Type" and "content-type" overwrite one another.
			// toByteArray writes header names out in this lowercased form.
			this.headers.put(headerName.toLowerCase(), value);
		}

	/** 
		Set a parameter value.
		@param paramName The parameter name.
		@param value The parameter value.
	*/

		public final void setParameter(String paramName, String value)
		{
			this.parameters.put(paramName, value);		
		}

	/** 
		Set the boundary used for Multipart/form-data.
		@param boundaryHashValue The boundary string.
	*/

		public final void setBoundary(String boundaryHashValue)
		{
			this.boundary = boundaryHashValue;
		}

	/** 
		Set content file bytes.
		@param fileName The name of the parameter the content is attached to.
		@param fileBytes The content bytes of the file.
	*/
		public final void setAttachedContent(String fileName,byte[] fileBytes)
		{
			// Created on first use. A null table means no attachments, and both getAttachedContent
			// and toByteArray treat it as empty.
			if (this.attachedContents == null) {
				this.attachedContents =
				new Hashtable (11);
			}
			// The key should match a parameter name. toByteArray uses that parameter's value as
			// the part's filename and leaves the parameter out of the plain form-data parts.
			this.attachedContents.put(fileName, fileBytes);
		}

	/** 
		Get an attached content.
		@param fileName The name of the parameter the content is attached to.
		@return  The file bytes, or null if none attached.
	*/

		public final byte[] getAttachedContent(String fileName)
		{
			if (this.attachedContents == null) {
				return null;
			}

			return (byte[]) this.attachedContents.get(fileName);

		}

		public final String getBoundary()
		{
			return this.boundary;
		}

	/** 
		Get a header field value.
		@param name The header field name.
		@return The value for the named header field, or null if not set.
	*/

		public final String getHeader(String name)
		{
			return (String) this.headers.get(name.toLowerCase());
		}

	/** 
		Get a parameter value.
		@param name The parameter field name.
		@return The value for the named parameter field, or null if not set.
	*/

		public final String getParameter(String name)
		{
			return (String) this.parameters.get(name);
		}


	/** 
		Get a parameter keys (names).
		@return The parameter field names, as an enumeration.
	*/

		public final Enumeration getParameterKeys()
		{
			return this.parameters.keys();
		}


	/** 
		Get a header field value.
		@param name The header field name.
		@param defaultValue The default value to return if the header field is not set.
		@return The value for the named header field, or defaultValue if not set.
	*/

		public final String getHeader(String name, String defaultValue)
		{
			String returnValue = getHeader(name);
			if (returnValue == null)
				returnValue = defaultValue;
			return returnValue;
		}


	/** 
		Get a parameter field value.
		@param name The parameter field name.
		@param defaultValue The default value to return if the parameter field is not set.
		@return The value for the named parameter field, or defaultValue if not set.
	*/

		public final String getParameter(String name, String defaultValue)
		{
			String returnValue = (String) this.parameters.get(name);
			if (returnValue == null)
				returnValue = defaultValue;
			return returnValue;
		}


	/**
		Return the host URL associated with the HTTP request, without
		relayTarget settings. ie:

		<code>http://<host><filePortion></code>.

		@param filePortion Appended to the host, if not null.
		@return The host URL.
	*/
		public final String getHostURL(String filePortion)
		{
			return (getHostURL(filePortion, false));
		}


	/**
		Return the host URL associated with the HTTP request, without
		relayTarget settings. ie:

		<code>http://<host></code>.

		@return The host URL.
	*/

		public final String getHostURL()
		{
			return (getHostURL(null, false));
		}




	/**
		Return the host URL associated with the HTTP request. ie:

		<code>http://<host></code>.

		@param includeRelayTarget If true, append the relayTarget specifier
		to the URL, if there is one associated with the request (via
		pragma or query string).
		@return The host URL.
	*/

		public final String getHostURL(boolean includeRelayTarget)
		{
			return (getHostURL(null, includeRelayTarget));
		}


	/**
		Return the host URL associated with the HTTP request. ie:

		<code>http://<host><filePortion></code>.

		@param filePortion Appended to the host, if not null.
		@param includeRelayTarget If true, append the relayTarget specifier
		to the URL, if there is one associated with the request (via
		pragma or query string).
		@return The host URL.
	*/

		public final String getHostURL(String filePortion, boolean includeRelayTarget)
		{
			StringBuffer buffer = new StringBuffer();

			buffer.append("http://");
			buffer.append(this.getHostName());

			// Append in file portion
			if (filePortion != null)
				buffer.append(filePortion);

			if (includeRelayTarget)
			{
				// Append in relay target
				String relayTarget = this.getRelayTarget();

				if (relayTarget != null)
				{
					buffer.append("?relayTarget=");
					buffer.append(relayTarget);
				}

			}

			return (buffer.toString());
		}


	/**
		Return the relayTarget setting specified by the request.
		@return The relayTarget value associated with the request, or
		null if relayTarget has not been set.
	*/

		public final String getRelayTarget()
		{
			// Any relayTarget supplied in query string?
			String returnValue = getParameter("relayTarget");

			if (returnValue == null)
			{
				// No - check for pragma header
				String pragma = getHeader("Pragma");

				if (pragma != null)
				{
					StringTokenizer tokens = new StringTokenizer(pragma, ";");

					while (tokens.hasMoreTokens())
					{
						// Get relayTarget if supplied
						String nextToken = tokens.nextToken();

						// "relaytarget=" is 12 characters, so this requires at least one character
						// of value after the equals sign. Tokens are not trimmed, so a token
						// starting with a space after the semicolon does not match.
						if (nextToken.length() > 12)
						{
							if (nextToken.toLowerCase().startsWith("relaytarget="))
							{
								// For example, "no-cache;relayTarget=abc" yields "abc". Only the
								// first matching token is used.
								returnValue = nextToken.substring(12);
								break;
							}
						}
					}
				}
			}

			return (returnValue);
		}

	/**
		Return the hostname associated with this request, which
		will be taken from the "Host" header field.  If this
		field is not present or is an empty string, then
		"unknown.host" is returned and an error is logged.
		@return The hostname associated with this request.
	*/

		public final String getHostName()
		{
			String hostName = getHeader("Host");

			// The error is logged on every call while the header is absent or empty.
			if ((hostName == null) || (hostName.equals("")))
			{
				Log.error("!ECSSDK_MSGFMT_HTTP_MISSING_HOST_HEADER");
				hostName = "unknown.host";
			}

			return (hostName);
		}



	/** 
		Get the HTTP method for the request.

		@return The HTTP method for the request.
	*/

		public final String getMethod()
		{
			return (this.method);
		}


	/** 
		Get the file specified for the request.

		@return The file requested.
	*/

		public final String getFile()
		{
			return (this.file);
		}

	/** 
		Get the protocol version specified for the request.

		@return The protocol.
	*/

		public final String getProtocol()
		{
			return (this.protocol);
		}


	/**
		Return the best supported compression algorithm for this
		object, based upon a HTTP "Accept-Encoding" request header,
		if one exists. If no header exists, or no supported compression
		algorithm is specified, then null is returned to indicate that
		no compression algorithm is supported by the request.
		@return The most supported compression algorithm, or null if
		none supported.
	*/

		public final String getSupportedCompressionAlgorithm()
		{
			// Rules for choosing an encoding. An entry without a q value wins at once and ends the
			// scan. An entry with a q value replaces the current pick only when its q is strictly
			// higher, so ties keep the earlier entry. Unrecognised or ill-formed entries are
			// skipped. For example, "deflate;q=0.5, gzip;q=0.8" gives "GZIP", while "gzip;q=0.8,
			// deflate" gives "ZLIB".
			String returnValue = null;
			double currentQ = 0.0;

			// Attempt to retrieve an Accept-Encoding header
			String acceptEncoding = getHeader("Accept-Encoding");
			if (acceptEncoding == null)
				return (returnValue);

			// Parse out encodings in string.
			// Get a list of tokens (breaking the string at commas).
			StringTokenizer tokenizer = new StringTokenizer(acceptEncoding, ",");

			while (tokenizer.hasMoreTokens())
			{
				String nextToken = tokenizer.nextToken().trim();

				// Now look for a ; separator, SEMICOLON := 0X3B
				int semicolonPos = nextToken.indexOf(0x3B);

				if (semicolonPos < 0)
				{
					// No semicolon, so this is the token
					// See if there is a matching supported compression algorithm
					String newAlgorithm = translateHttpEncodingToCompressionAlgorithm(nextToken);

					if (newAlgorithm != null)
					{
						// This is the best so far, because there's no q specified
						returnValue = newAlgorithm;
						break;
					}

				}
				else
				{
					// There is a semicolon
					if (semicolonPos == 0)
					{
						// Ill-formed header (starts with semicolon)
						continue;
					}

					if (semicolonPos == (nextToken.length() - 1))
					{
						// Nothing follows the semicolon
						// See if there is a matching supported compression algorithm
						String newAlgorithm = translateHttpEncodingToCompressionAlgorithm(nextToken.substring(0, semicolonPos));

						if (newAlgorithm != null)
						{
							// This is a match, because there's no q specified
							returnValue = newAlgorithm;
							break;
						}
					}
					else
					{
						// Extract token and q
						String token = nextToken.substring(semicolonPos + 1).trim();
						String newAlgorithm = translateHttpEncodingToCompressionAlgorithm(nextToken.substring(0, semicolonPos));

						if (newAlgorithm != null)
						{
							int equalsPos = token.indexOf('=');

							// Rejects "gzip;=1" (nothing before '=') and "gzip;q=" (nothing after
							// it). The name before '=' is not checked.
							if ((equalsPos <= 0) || (equalsPos >= (token.length() - 1)))
							{
								// Ill-formed
								continue;
							}

							String newQ = token.substring(equalsPos + 1).trim();
							double newQValue;

							try
							{
								newQValue = Converter.stringToDouble(newQ);
							}
							catch (NumberFormatException e)
							{
								// Ill-formed token
								continue;
							}

							// A q of 0 marks the encoding as unacceptable, so it is never taken.
							if (newQValue > currentQ)
							{
								// New algorithm does better than old one
								returnValue = newAlgorithm;
								currentQ = newQValue;
							}
						}
					}
				}
			}

			return (returnValue);
		}

	/**
		Return the HTML component support status for this browser.
		@return True if browser supports HTML components.
	*/

		public final boolean htmlComponentsSupported()
		{
			// See if a User-Agent header exists
			String userAgent = getHeader("User-Agent");

			if (userAgent == null)
				return (false);


			// Extract "MSIE" version, if any, from the header data
			int offset = userAgent.indexOf("MSIE");

			// If there is no MSIE or there is no version number following "MSIE",
			// then we assume no support
			if (offset < 0)
				return (false);
			// offset + 5 is the character after "MSIE " (four letters and a space), for example
			// '6' in "MSIE 6.0". This check keeps charAt within range.
			if (offset + 5 >= userAgent.length())
				return (false);

			// Only this single character is examined as the version.
			char version = userAgent.charAt(offset + 5);

			if (Character.isDigit(version) == false)
				return (false);

			// Ensure version is 5+
			if ((version - '0') < 5)
				return (false);

			return (true);
		}


	/**
		Translate the HttpRequest into a string
		@return The string.
	*/

		public final String toString()
		{
			return (toString(true));
		}

	/**
		Translate the HttpRequest into a string
		@param includeContent If true, then the content, if any,
			will be included, otherwise it will not be included, and 
			only the HTTP <b>header</b> will be included in the string.
			This is useful for putting the HTTP header information (only) 
			into the log. 
		@return The string.
	*/

		public final String toString(boolean includeContent)
		{
			byte [] bytes = toByteArray(includeContent);

			return (new String(bytes));
		}


	/**
		Translate the HttpRequest into a byte array,
		and include the content.
		@return The byte array representing the HttpRequest.
	*/

		public final byte[] toByteArray()
		{
			return toByteArray(true);
		}


	/**
		Translate the HttpRequest into a byte array.
		@param includeContent If true, then the content, if any,
			will be included, otherwise it will not be included, and 
			only the HTTP <b>header</b> will be included in the string.
			This is useful for putting the HTTP header information (only) 
			into the log. 
		@return The byte array representing the HttpRequest.
	*/

		public final byte[] toByteArray(boolean includeContent)
		{

			// A local copy lets a GET query string be added to the request line without changing
			// the stored file.
			String theFile = this.file;

			byte [] content = null;

			// With includeContent false no body is built, and GET parameters are also left off the
			// request line.
			if (includeContent) {

				// Handle multipart/form-data encoding.
				String contentType = getHeader("Content-Type");

				boolean contentTypeIsMultipartFormData = false;

				if (contentType != null) {
					// Lowercased so the media type matches in any case. Parameters such as the
					// boundary may follow it.
					contentType = contentType.toLowerCase();
					if(
						contentType.startsWith("multipart/form-data")
						) {
						contentTypeIsMultipartFormData = true;
					}
				}

				if (
					contentTypeIsMultipartFormData ) {				
				
					try {

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The writer uses the platform default charset for part headers, names and
					// values.
					OutputStreamWriter osw=new OutputStreamWriter(baos);
					int writtenCount = 0;

					// Basic parameters
					for (Enumeration e = this.parameters.keys();e.hasMoreElements();) {
						String parameter1Name = (String) e.nextElement();
						String parameter1Value = (String) this.parameters.get (parameter1Name);
						// A parameter that also has attached content is written in the second loop
						// as a file part instead.
						if (getAttachedContent(parameter1Name)==null) {
							osw.write("--"); osw.write(this.boundary); osw.write("\r\n");
							osw.write("Content-Disposition: form-data; name=\"");
							osw.write(parameter1Name);
							osw.write("\"");
							osw.write("\r\n\r\n");
							osw.write(parameter1Value);
							osw.write("\r\n");
							writtenCount++;
						}
					}

					// Blob optional parameters with file name
					if (this.attachedContents != null) {
					for (Enumeration e = this.attachedContents.keys();e.hasMoreElements();) {
						String blobName = (String) e.nextElement();
						// The filename is the value of the parameter stored under the same name.
						String blobFileName = (String)  this.parameters.get (blobName);
						// A blob having a file name.
						byte [] blobContent = (byte[]) this.attachedContents.get(blobName);
						osw.write("--"); osw.write(this.boundary); osw.write("\r\n");
						osw.write("Content-Disposition: form-data; name=\"");
						osw.write(blobName);
						osw.write("\"; filename=\"");
						osw.write(blobFileName);
						osw.write("\"" + "\r\n");
						osw.write("Content-Type: ");
						osw.write("application/octet-stream" + "\r\n" + "\r\n");
						// This flush moves the writer's buffered text into baos before the raw
						// bytes are written directly to it. Without it, the part headers would
						// land after the file content.
						osw.flush();

						baos.write(blobContent);
						osw.write("\r\n");
						writtenCount++;
					}
					}

					// The closing boundary is written only if at least one part was written.
					if (writtenCount>0) {
						osw.write("--"); osw.write(this.boundary); osw.write("--");
					}

					osw.flush();
					content= baos.toByteArray();
					osw.close();
					baos.close();
					} 
					catch (IOException e) {
						// On failure the request goes out with no body and no Content-Length.
						content=null;

					}


				} else {

					// Treat as POST only if there are parameters
					if (method.equalsIgnoreCase("POST")){
						// A POST with no parameters gets no body, and methods other than POST and
						// GET never get one.
						if (this.parameters.size()>0)  {					
							HttpParameterString httpUtils = new HttpParameterString();
							httpUtils.setParameters(this.parameters);
							String parameterString = httpUtils.toString(true);
							// Encoded with the platform default charset.
							content =parameterString.getBytes();					
						}
					} 
					else if (method.equalsIgnoreCase("GET")) {
						if (this.parameters.size()>0)  {					
							HttpParameterString httpUtils = new HttpParameterString();
							httpUtils.setParameters(this.parameters);
							String parameterString = httpUtils.toString(true);
							// For example, "/a" becomes "/a?" followed by the encoded parameter
							// string. GET sends no body.
							theFile = theFile+"?"+parameterString;		
						}
					}

				}

			}

			StringBuffer buffer = new StringBuffer();  // Whole request
			byte [] body;

			// Request line: method, file and protocol
			buffer.append(this.method);
			buffer.append(" "); // SPACE <SP>
			buffer.append(theFile);
			buffer.append(" "); // SPACE <SP>
			buffer.append(this.protocol);
			buffer.append("\r\n");

			// Compute and add the remainder of the headers

			for (Enumeration keys = this.headers.keys(); keys.hasMoreElements();)
			{
				// Hashtable enumeration order is unspecified, so header order can vary between
				// calls.
				String headerFieldName = (String) keys.nextElement();
				String headerFieldValue = (String) this.headers.get(headerFieldName);
				// Any stored Content-Length is dropped and recomputed below from the content
				// actually built.
				if (headerFieldName.equalsIgnoreCase("Content-Length"))
					continue;
				buffer.append(headerFieldName);
				buffer.append(": ");
				buffer.append(headerFieldValue);
				buffer.append("\r\n");
			}

			// Calculate content length, if there is any to send
			if ((content != null) && (content.length > 0))
			{
				buffer.append("Content-Length: ");
				buffer.append(content.length);
				buffer.append("\r\n");
			}

			// Headers end with a CRLF
			buffer.append("\r\n");
			body = buffer.toString().getBytes();

			// Join the buffer and the content body together in a byte array
			byte [] returnValue = null;

			// includeContent false has already left content null. The remaining checks also skip
			// an empty body.
			if ((content == null) || (includeContent == false) || (content.length == 0))
			{
				returnValue = body;
			}
			else
			{
				returnValue = new byte[body.length + content.length];
				System.arraycopy(body, 0, returnValue, 0, body.length);
				System.arraycopy(content, 0, returnValue, body.length, content.length);
			}

			return (returnValue);
		}


	/**
		Translate a HTTP descriptor for a compression algorithm
		into a compression algorithm name.
		@param httpEncoding The HTTP encoding specification.
		@return The compression algorithm name. Returns null if the name is
			not recognised.
	*/


		private final static String translateHttpEncodingToCompressionAlgorithm(String httpEncoding)
		{
			if (httpEncoding.equalsIgnoreCase("gzip"))
				return ("GZIP");

			if (httpEncoding.equalsIgnoreCase("deflate"))
				return ("ZLIB");

			return (null);
		}




//////// Fields

	private String method;
	private String file;
	private String protocol;
	private String boundary; // for multi-part encoding
	private Hashtable headers; 
	private Hashtable parameters;
	private Hashtable attachedContents;
	
}
