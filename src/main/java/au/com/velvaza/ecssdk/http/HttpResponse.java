package au.com.velvaza.ecssdk.http;

import au.com.velvaza.ecssdk.compress.Compressor;
import au.com.velvaza.ecssdk.html.HtmlDocument;
import au.com.velvaza.ecssdk.io.UnicodeCapableOutputStreamWriter;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.Converter;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
	Represents an HTTP response.<p>
*/

public final class HttpResponse
{
	/**
		Creates a default HttpResponse object, with response code of
		SUCCESS, and no content.
	*/

		public HttpResponse()
		{
			// Status 200 with no content, and therefore no Content-Length header.
			this(200, null);
		}


	/**
		Creates a new HttpResponse object with the specified
		response code and no content.
		@param responseCode The response code.
	*/

		public HttpResponse(int responseCode)
		{
			this(responseCode, null);
		}


	/**
		Creates a new HttpResponse object with the specified
		content and response code SUCCESS.
		@param content The content.
	*/

		public HttpResponse(byte[] content)
		{
			this(200, content);
		}


	/**
		Creates a new HttpResponse object with the specified response
		code and content.
		@param responseCode The response code.
		@param content The content.
	*/

		public HttpResponse(int responseCode, byte[] content)
		{
			this.responseCode = responseCode;
			this.headers = new Hashtable(11);
			this.content = content;

			// Content-Length is set only when content is supplied, so a response built with null
			// content carries no such header.
			if (content != null)
				setHeader("Content-Length", Converter.integerToString(this.content.length));
		}


	/**
		Creates a new HttpResponse object with the specified
		HtmlDocument and compression algorithm and response code SUCCESS. If the
		compression algorithm is not recognised, then the content
		of the response will not be compressed.
		@param document The HtmlDocument to use as the content.
		@param compressionAlgorithm The compression algorithm to use.
			If null, then no compression is used. If the compression
			algorithm is not recognised, then no compression is used.
	*/

		public HttpResponse(HtmlDocument document, String compressionAlgorithm)
		{
			this(200, document, compressionAlgorithm);
		}


	/**
		Creates a new HttpResponse object with the specified
		response code, HtmlDocument and compression algorithm.
		If the compression algorithm is not recognised, then the
		content of the response will not be compressed.
		@param responseCode The response code.
		@param document The HtmlDocument to use as the content.
		@param compressionAlgorithm The compression algorithm to use.
			If null, then no compression is used. If the compression
			algorithm is not recognised, then no compression is used.
	*/

		public HttpResponse(int responseCode, HtmlDocument document, String compressionAlgorithm)
		{
			this.responseCode = responseCode;
			this.headers = new Hashtable(11);

			// Attempt to convert html to UTF8 bytes

			String html = document.getHtml();
			// The buffer starts about 5% larger than the character count; for example, 1000
			// characters give 1050 bytes. It grows by itself if multi-byte characters need more.
			byte [] convertedHtml = null;

			try
			{

				// Try to organise a buffer with an initial size slightly larger than
				// the size of the HTML string. Detect if an exception
				// is generated - this would indicate an error with the UTF8 charset encode.

				ByteArrayOutputStream outputStream = new ByteArrayOutputStream((int) (html.length() * 1.05));
				UnicodeCapableOutputStreamWriter converterOutputStream = new UnicodeCapableOutputStreamWriter(outputStream, 1);

				converterOutputStream.write(html);
				converterOutputStream.flush();
				convertedHtml = outputStream.toByteArray();

				// Content type for UTF8 text, with charset UTF8 specified.

				setHeader("Content-Type", "text/html; charset=utf8");
			}
			catch (Exception e)
			{
				// Failed with UTF8 conversion, revert to the default encoding.
			}

			// Any exception during conversion leaves this null. That falls back to platform
			// default bytes and a Content-Type without a charset.
			if (convertedHtml == null)
			{
				convertedHtml = html.getBytes();
				setHeader("Content-Type", "text/html");
			}

			// Compress the content, if required

			Compressor compressor = null;
			String compressionAlgorithmType = null;

			if (compressionAlgorithm != null)
			{

				compressor = Compressor.makeCompressor(compressionAlgorithm);
				compressionAlgorithmType = translateCompressionAlgorithmToHttpEncoding(compressionAlgorithm);
				// If null is returned, then compression algorithm is not recognised
			}

			// Compression happens only when both a Compressor and an HTTP encoding name are
			// obtained. Otherwise the body is sent as is, with no Content-Encoding.
			if ((compressor == null) || (compressionAlgorithmType == null))
			{
				// No compression
				content = convertedHtml;
			}
			else
			{
				// Use compression
				content = compressor.compress(convertedHtml);

				// Content-Length is set after this point, so it counts the compressed bytes.
				setHeader("Content-Encoding", compressionAlgorithmType);
			}

			// Set the content length

			setHeader("Content-Length", Converter.integerToString(content.length));
		}


	/** 
		Set a header value.
		@param headerName The header field name.
		@param value The header field value.
	*/

		public final void setHeader(String headerName, String value)
		{
			// Names are case-sensitive here, unlike in HttpRequest. A null value removes the
			// header instead of storing it.
			if (value == null)
			{
				// If a null is passed, then remove the header name if it exists,
				// otherwise, just return

				this.headers.remove(headerName);
				return;
			}

			this.headers.put(headerName, value);
		}


	/** 
		Get a header field value.
		@param headerName The header field name.
		@return The value for the named header field.
	*/

		public final String getHeader(String headerName)
		{
			return ((String) this.headers.get(headerName));
		}


	/** 
		Get a response code.
		@return The response code.
	*/

		public final int getResponseCode()
		{
			return (this.responseCode);
		}


	/** 
		Set the response code.
		@param responseCode The new response code.
	*/

		public final void setResponseCode(int responseCode)
		{
			this.responseCode = responseCode;
		}


	/** 
		Set the response content.
		@param content The new response content.
	*/

		public final void setContent(byte [] content)
		{
			// content must not be null, since its length is read below. This keeps Content-Length
			// in step with the new content.
			this.content = content;

			// Update content length
			setHeader("Content-Length", Converter.integerToString(this.content.length));
		}


	/** 
		Get the response content.
		@return The content.
	*/

		public final Object getContent()
		{
			// Returns the stored byte array, typed as Object.
			return (this.content);
		}


	/**
		Translate the HttpResponse into a string
		@return The string.
	*/

		public final String toString()
		{
			return (toString(true));
		}


	/**
		Translate the HttpResponse into a string
		@param includeContent If true, then the content, if any,
			will be included, otherwise it will not be included, and 
			only the HTTP <b>header</b> will be included in the string.
			This is useful for putting the HTTP header information (only) 
			into the log. 
		@return The string.
	*/

		public final String toString(boolean includeContent)
		{
			StringBuffer buffer = new StringBuffer();

			// The status line always says HTTP/1.0.
			buffer.append("HTTP/1.0 ");
			buffer.append(Converter.integerToString(this.responseCode));
			buffer.append(" ");
			// An unknown code gives an empty description, leaving a trailing space, e.g. "HTTP/1.0
			// 299 ".
			buffer.append(getHttpResponseCodeDescription(this.responseCode));
			buffer.append("\r\n");

			// Hashtable enumeration order is unspecified, so header order can vary.
			for (Enumeration e = this.headers.keys(); e.hasMoreElements();)
			{
				String headerFieldName = (String) e.nextElement();
				String headerFieldValue = (String) this.headers.get(headerFieldName);

				buffer.append(headerFieldName);
				buffer.append(": ");
				buffer.append(headerFieldValue);
				buffer.append("\r\n");
			}

			// Content header ends with a CRLF
			buffer.append("\r\n");

			// Content is decoded with the platform default charset, so binary or compressed bytes
			// may not come through unchanged. Use toByteArray when exact bytes matter.
			if ((includeContent) && (this.content != null))
				buffer.append(new String(this.content));

			return (buffer.toString());
		}


	/**
		Translate the HttpResponse into a byte array,
		and include the content.
		@return The byte array representing the HttpResponse.
	*/

		public final byte[] toByteArray()
		{
			return toByteArray(true);
		}


	/**
		Translate the HttpResponse into a byte array.
		@param includeContent If true, then the content, if any,
			will be included, otherwise it will not be included, and 
			only the HTTP <b>header</b> will be included in the string.
			This is useful for putting the HTTP header information (only) 
			into the log. 
		@return The byte array representing the HttpResponse.
	*/

		public final byte[] toByteArray(boolean includeContent)
		{
			// Only the header text goes through String. The raw content bytes are appended
			// afterwards without conversion.
			byte [] body = toString(false).getBytes();
			byte [] returnValue = null;

			if ((this.content == null) || (includeContent == false) || (this.content.length == 0))
			{
				returnValue = body;
			}
			else
			{
				returnValue = new byte[body.length + this.content.length];
				System.arraycopy(body, 0, returnValue, 0, body.length);
				System.arraycopy(this.content, 0, returnValue, body.length, this.content.length);
			}

			return (returnValue);
		}


	/**
		Translate a compression algorithm name into a
		HTTP compression algorithm type.

		@param compressionAlgorithm The compression algorithm.
		@return The HTTP encoding name. Returns null if the name is
			not recognised.
	*/

		private final static String translateCompressionAlgorithmToHttpEncoding(String compressionAlgorithm)
		{
			if (compressionAlgorithm.equalsIgnoreCase("GZIP"))
				return ("gzip");

			if (compressionAlgorithm.equalsIgnoreCase("ZLIB"))
				return ("deflate");

			return (null);
		}


	/**
		Get the standard description for a given HTTP response code.
		@param httpResponseCode The HTTP response code for which a
			description is required.
		@return The description associated with httpResponseCode. If a
			description can not be found for the code, then a
			"0"-length string is returned.
	*/

		public static final String getHttpResponseCodeDescription(int httpResponseCode)
		{
			// Boxed so the key matches the Integer keys in descriptionKeys.
			Integer httpResponseCode_ = new Integer(httpResponseCode);
			String labelKey = (String) descriptionKeys.get(httpResponseCode_);
			String value;

			if (labelKey == null)
				value = "";
			else
			{
				// A key with no resource value also yields an empty string.
				value = Resources.get(labelKey);
				if (value == null)
					value = "";
			}

			return (value);
		}

	/**** Static Fields ****/

	// HTTP response code values

	public static final int SUCCESS = 200;
	public static final int CREATED =  201;
	public static final int ACCEPTED = 202;
	public static final int PARTIAL_INFORMATION = 203;
	public static final int NO_RESPONSE =204;
	public static final int MOVED =301;
	public static final int FOUND =302;
	public static final int METHOD =303;
	public static final int NOT_MODIFIED =304;
	public static final int BAD_REQUEST =400;
	public static final int UNAUTHORIZED=401;
	public static final int PAYMENT_REQUIRED=402;
	public static final int FORBIDDEN=403;
	public static final int NOT_FOUND=404;
	public static final int INTERNAL_ERROR =500;
	public static final int NOT_IMPLEMENTED =501;
	public static final int SERVICE_TEMPORARILY_OVERLOADED =502;
	public static final int GATEWAY_TIMEOUT=503;


	/*** End of static fields ***/

	private int responseCode;
	private Hashtable headers;
	private byte [] content;

	// Hashtable that maps <Integer httpResponseCode> to <String messageKey>
	// See static initialiser for details.
	private static Hashtable descriptionKeys = new Hashtable();


	/**
	 * Maps each code constant to a resource key. Codes not listed here get an empty description.
	 */
	static
	{
		// Populate the HTTP response code description

		// Add code <-> key mapping
		descriptionKeys.put(new Integer(SUCCESS), "ECSSDK_LABEL_HTTP_SUCCESS");
		descriptionKeys.put(new Integer(CREATED), "ECSSDK_LABEL_HTTP_CREATED");
		descriptionKeys.put(new Integer(ACCEPTED), "ECSSDK_LABEL_HTTP_ACCEPTED");
		descriptionKeys.put(new Integer(PARTIAL_INFORMATION), "ECSSDK_LABEL_HTTP_PARTIAL_INFORMATION");
		descriptionKeys.put(new Integer(NO_RESPONSE), "ECSSDK_LABEL_HTTP_NO_RESPONSE");
		descriptionKeys.put(new Integer(MOVED), "ECSSDK_LABEL_HTTP_MOVED");
		descriptionKeys.put(new Integer(FOUND), "ECSSDK_LABEL_HTTP_FOUND");
		descriptionKeys.put(new Integer(METHOD), "ECSSDK_LABEL_HTTP_METHOD");
		descriptionKeys.put(new Integer(NOT_MODIFIED), "ECSSDK_LABEL_HTTP_NOT_MODIFIED");
		descriptionKeys.put(new Integer(BAD_REQUEST), "ECSSDK_LABEL_HTTP_BAD_REQUEST");
		descriptionKeys.put(new Integer(UNAUTHORIZED), "ECSSDK_LABEL_HTTP_UNAUTHORIZED");
		descriptionKeys.put(new Integer(PAYMENT_REQUIRED), "ECSSDK_LABEL_HTTP_PAYMENT_REQUIRED");
		descriptionKeys.put(new Integer(FORBIDDEN), "ECSSDK_LABEL_HTTP_FORBIDDEN");
		descriptionKeys.put(new Integer(NOT_FOUND), "ECSSDK_LABEL_HTTP_NOT_FOUND");
		descriptionKeys.put(new Integer(INTERNAL_ERROR), "ECSSDK_LABEL_HTTP_INTERNAL_ERROR");
		descriptionKeys.put(new Integer(NOT_IMPLEMENTED), "ECSSDK_LABEL_HTTP_NOT_IMPLEMENTED");
		descriptionKeys.put(new Integer(SERVICE_TEMPORARILY_OVERLOADED), "ECSSDK_LABEL_HTTP_SERVICE_OVERLOADED");
		descriptionKeys.put(new Integer(GATEWAY_TIMEOUT), "ECSSDK_LABEL_HTTP_GATEWAY_TIMEOUT");
	}
}
