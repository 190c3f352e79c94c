/*
 * Parses an HTTP request fed to parseInput one call at a time, then runs the subclass hooks
 * preProcess, process and postProcess around writing the response. The fields request,
 * contentLength and contentBuffer carry the parse state between calls. A contentLength of -1 marks
 * the header phase: the request line creates the request and later lines add headers. A blank line
 * reads Content-Length; if it is positive, the connection switches to an UnformattedInputHandler
 * and the body is buffered until complete. Bad input yields a 400 response and hook failures a
 * 500, each followed by ConnectionClosingException. A held connection instead resets the state for
 * its next request.
 */
package au.com.velvaza.ecssdk.http;

import au.com.velvaza.ecssdk.encode.HttpEncoder;
import au.com.velvaza.ecssdk.input.DelimitedInputHandler;
import au.com.velvaza.ecssdk.input.UnformattedInputHandler;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.Connection;
import au.com.velvaza.ecssdk.socket.ConnectionClosingException;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.StringTokenizer;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Enumeration;

public abstract class HttpHandler
{

	/**
	 * contentLength -1 means no body length is known yet, so input is read as header lines; a null
	 * request means the request line has not arrived.
	 */
	public HttpHandler()
	{
		contentBuffer = null;
		contentLength = -1;
		request = null;
	}

	/**
	 * A hook that does nothing by default; any exception it throws other than
	 * ConnectionClosingException becomes a 500 response and closes the connection.
	 */
	public void preProcess(HttpRequest httpRequest, Connection connection, boolean heldConnection)
			throws Exception
	{
	}

	public abstract HttpResponse process(HttpRequest httpRequest, Connection connection,
			boolean heldConnection) throws Exception;

	/**
	 * For a 400 raised while parsing, parseInput passes null as the request, because the request
	 * line may not have been read.
	 */
	public abstract HttpResponse getErrorResponse(HttpRequest httpRequest, int statusCode, String message);

	protected void writeResponse(Connection connection, HttpRequest httpRequest,
			HttpResponse httpResponse)
	{
		connection.write(httpResponse.toByteArray());
	}

	/**
	 * Decodes the whole body with the platform default charset and URL-decodes each pair; a name
	 * repeated in the body keeps only its last value, since HttpParameterString stores pairs in a
	 * Hashtable.
	 */
	private final void parseFormURLEncodedContent()
	{
		String formContent = new String(contentBuffer.toByteArray());
		HttpParameterString parameters = new HttpParameterString(formContent, true);
		Enumeration names = parameters.getParameterNames();
		while (names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			String value = parameters.getParameter(name);
			request.setParameter(name, value);
		}
	}

	/**
	 * Finds the boundary parameter, then walks the body one LF-terminated line at a time,
	 * gathering each part's headers until a blank line; it then searches forward for the next
	 * delimiter and stores the bytes in between as a parameter or an attachment.
	 */
	private final void parseMultipartFormDataContent(String contentType)
			throws HttpBadRequestException
	{
		String delimiter = null;
		StringTokenizer tokenizer = new StringTokenizer(contentType, ";");
		// Skips the media type itself, leaving only its parameters.
		tokenizer.nextToken();
		while (tokenizer.hasMoreTokens())
		{
			String contentTypeParam = StringUtil.stringTrimLeft(tokenizer.nextToken());
			// The length check requires at least one character after "boundary="; for example,
			// boundary="abc" gives the boundary abc and the delimiter --abc.
			if (contentTypeParam.toLowerCase().startsWith("boundary=") && contentTypeParam.length() > 9)
			{
				String boundary = StringUtil.stringTrimChar(contentTypeParam.substring(9), '"');
				request.setBoundary(boundary);
				delimiter = (new StringBuffer("--")).append(boundary).toString();
				break;
			}
		}

		if (delimiter == null)
		{
			throw new HttpBadRequestException("!ECSSDK_MSGFMT_HTTP_MULTIPART_BOUNDARY_MISSING");
		}
		byte content[] = contentBuffer.toByteArray();
		byte delimiterBytes[] = delimiter.getBytes();
		boolean partHeadersRead = false;
		String fieldName = null;
		String fileName = null;
		boolean formData = false;
		int lineStart = 0;
		for (int j = 0; j < content.length; j++)
		{
			if (content[j] != 10)
				continue;
			// Strips '\r' so CRLF and bare LF line endings are treated alike.
			String line = StringUtil.stringTrimChar(new String(content, lineStart, j - lineStart), '\r');
			if (line.length() == 0)
			{
				// A blank line ends a part's headers only once a header or delimiter line has set
				// partHeadersRead; otherwise it is simply skipped.
				if (partHeadersRead)
				{
					int delimiterStart = -1;
					// Stopping the search here keeps pos + offset inside the array for the whole
					// delimiter comparison.
					int searchEnd = (content.length - delimiterBytes.length) + 1;
					for (int pos = j + 1; pos < searchEnd; pos++)
					{
						if (content[pos] != delimiterBytes[0])
							continue;
						boolean matches = true;
						for (int offset = 1; offset < delimiterBytes.length; offset++)
						{
							if (content[pos + offset] == delimiterBytes[offset])
								continue;
							matches = false;
							break;
						}

						if (matches)
						{
							delimiterStart = pos;
							break;
						}
					}

					// With no later delimiter the rest of the body is ignored and the current part
					// is dropped.
					if (delimiterStart == -1)
						return;
					if (formData && fieldName != null)
					{
						// The body starts at j + 1 and ends before the CRLF that precedes the
						// delimiter; for example, j = 10, body "hi" at 11 and 12, CRLF at 13 and
						// 14, delimiter at 15, gives 15 - 10 - 3 = 2 bytes.
						int partLength = (delimiterStart - j) - 3;
						byte partContent[] = null;
						if (partLength <= 0)
						{
							partContent = new byte[0];
						} else
						{
							partContent = new byte[partLength];
							System.arraycopy(content, j + 1, partContent, 0, partContent.length);
						}
						// A part with a filename stores the file name as the parameter value and
						// keeps its bytes as attached content under the same field name.
						if (fileName == null)
						{
							String value = new String(partContent);
							request.setParameter(fieldName, value);
						} else
						{
							request.setParameter(fieldName, fileName);
							request.setAttachedContent(fieldName, partContent);
						}
					}
					lineStart = delimiterStart;
					// Setting j one before the delimiter makes the loop's increment resume
					// scanning at the delimiter line, so that line resets the part state.
					j = lineStart - 1;
					continue;
				}
				lineStart = j + 1;
				continue;
			}
			// Also matches the closing delimiter ending in "--", which just clears the state.
			if (line.startsWith(delimiter))
			{
				partHeadersRead = false;
				fieldName = null;
				fileName = null;
				formData = false;
			} else
			{
				int colonIndex = line.indexOf(':');
				// The colon must be neither the first nor the last character, otherwise the line
				// is not treated as a header.
				if (colonIndex > 0 && colonIndex < line.length() - 1)
				{
					String headerName = line.substring(0, colonIndex).trim();
					String headerValue = line.substring(colonIndex + 1).trim();
					if (headerName.equalsIgnoreCase("Content-Disposition"))
					{
						StringTokenizer dispositionTokenizer = new StringTokenizer(headerValue, ";");
						while (dispositionTokenizer.hasMoreTokens())
						{
							String dispositionParam = dispositionTokenizer.nextToken().trim();
							if (dispositionParam.equalsIgnoreCase("form-data"))
							{
								formData = true;
							} else
							{
								int equalsIndex = dispositionParam.indexOf('=');
								if (equalsIndex > 0 && equalsIndex < dispositionParam.length() - 1)
								{
									String paramName = dispositionParam.substring(0, equalsIndex).trim();
									String paramValue = dispositionParam.substring(equalsIndex + 1).trim();
									paramValue = StringUtil.stringTrimChar(paramValue, '"');
									if (paramName.equalsIgnoreCase("name"))
										fieldName = paramValue;
									else if (paramName.equalsIgnoreCase("filename"))
										fileName = paramValue;
								}
							}
						}
					}
				}
				// Any non-blank, non-delimiter line counts as a part header, even one without a
				// colon.
				partHeadersRead = true;
			}
			lineStart = j + 1;
		}

	}

	/**
	 * Builds the HTTP date form in GMT; the month name is cut to three letters whatever length the
	 * formatter gives, and the day is not zero-padded.
	 */
	public final String formatDate(Date date)
	{
		return (new StringBuffer()).append(DateFormatter.formatGMT("E, d ", date)).append(DateFormatter.formatGMT("MMM", date).substring(0, 3)).append(DateFormatter.formatGMT(" yyyy HH:mm:ss 'GMT'", date)).toString();
	}

	/**
	 * During the header phase each input is handled as a single line; once Content-Length is
	 * known, inputs are raw body bytes.
	 */
	public final void parseInput(Connection connection, byte input[], boolean heldConnection)
			throws ConnectionClosingException
	{
		try
		{
			if (contentLength >= 0)
			{
				int remaining = contentLength - contentBuffer.size();
				// Only the bytes still missing are copied and any excess is discarded; for
				// example, with contentLength 10, 6 bytes buffered and 8 arriving, 4 bytes are
				// copied and the body is complete.
				int count = Math.min(remaining, input.length);
				contentBuffer.write(input, 0, count);
				if (remaining - count > 0)
					return;
				if (request.getMethod().equals("POST"))
				{
					String contentType = request.getHeader("Content-Type", null);
					// No Content-Type or exactly form-urlencoded uses the URL-encoded parser,
					// multipart uses the multipart parser, and any other type, including
					// form-urlencoded with a charset suffix, is left unparsed.
					if (contentType != null && !contentType.equalsIgnoreCase("application/x-www-form-urlencoded"))
					{
						if (contentType.toLowerCase().startsWith("multipart/form-data"))
							parseMultipartFormDataContent(contentType);
					} else
					{
						parseFormURLEncodedContent();
					}
				}
			} else
			{
				String line = (new String(input)).replace('\t', ' ').trim();
				if (line.length() == 0)
				{
					if (request == null)
						throw new HttpBadRequestException("!ECSSDK_MSGFMT_HTTP_EMPTY_REQUEST");
					String lengthHeader = request.getHeader("Content-Length");
					if (lengthHeader != null)
					{
						try
						{
							contentLength = Converter.stringToInteger(lengthHeader);
						}
						catch (NumberFormatException e)
						{
							throw new HttpBadRequestException("!ECSSDK_MSGFMT_HTTP_BAD_CONTENT_LENGTH");
						}
						// An absent, zero or negative length falls through to processing straight
						// away with no body.
						if (contentLength > 0)
						{
							connection.setInputHandler(new UnformattedInputHandler());
							contentBuffer = new ByteArrayOutputStream();
							return;
						}
					}
				} else
				{
					if (request == null)
					{
						String rest = line;
						int index = rest.indexOf(' ');
						if (index < 0)
							throw new HttpBadRequestException("!ECSSDK_MSGFMT_HTTP_BAD_FIRST_LINE");
						String method = line.substring(0, index).toUpperCase();
						if (!method.equals("GET") && !method.equals("POST"))
							throw new HttpBadRequestException("!ECSSDK_MSGFMT_HTTP_UNKNOWN_METHOD");
						rest = rest.substring(index + 1).trim();
						// Splitting at the last space keeps spaces inside the path; "GET /a b
						// HTTP/1.0" gives file "/a b" and protocol "HTTP/1.0", while a line
						// without a version gives a null protocol.
						index = rest.lastIndexOf(' ');
						String file;
						String protocol;
						if (index < 0)
						{
							file = rest;
							protocol = null;
						} else
						{
							file = rest.substring(0, index).trim();
							protocol = rest.substring(index + 1).trim();
						}
						index = file.indexOf('?');
						String query;
						if (index >= 0)
						{
							// The query keeps its leading '?', which HttpParameterString strips.
							query = file.substring(index);
							file = file.substring(0, index);
						} else
						{
							query = "";
						}
						// The path is decoded only after splitting off the query, so an encoded
						// '?' in the path cannot start a query.
						file = HttpEncoder.staticDecodeToString(file);
						request = new HttpRequest(method, file, protocol);
						HttpParameterString parameters = new HttpParameterString(query, true);
						Enumeration names = parameters.getParameterNames();
						while (names.hasMoreElements())
						{
							String name = (String) names.nextElement();
							String value = parameters.getParameter(name);
							request.setParameter(name, value);
						}
						return;
					}
					int colonIndex = line.indexOf(':');
					// Header lines without a usable colon are silently ignored.
					if (colonIndex > 0 && colonIndex < line.length() - 1)
					{
						String headerName = line.substring(0, colonIndex).trim();
						String headerValue = line.substring(colonIndex + 1).trim();
						request.setHeader(headerName, headerValue);
					}
					return;
				}
			}
		}
		catch (HttpBadRequestException e)
		{
			String message = Resources.get("ECSSDK_MSGFMT_HTTP_BAD_REQUEST");
			Log.error(message, e);
			HttpResponse errorResponse = getErrorResponse(null, 400, message);
			writeResponse(connection, request, errorResponse);
			throw new ConnectionClosingException();
		}
		// Runs only after the full request, including any body, has been parsed.
		connection.drainInput();
		try
		{
			preProcess(request, connection, heldConnection);
		}
		catch (ConnectionClosingException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			String message = Resources.get("ECSSDK_MSGFMT_HTTP_PREPROCESS_ERROR");
			Log.error(message, e);
			HttpResponse errorResponse = getErrorResponse(request, 500, message);
			writeResponse(connection, request, errorResponse);
			throw new ConnectionClosingException();
		}
		HttpResponse response;
		try
		{
			response = process(request, connection, heldConnection);
		}
		catch (ConnectionClosingException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			String message = Resources.get("ECSSDK_MSGFMT_HTTP_PROCESS_ERROR");
			Log.error(message, e);
			HttpResponse errorResponse = getErrorResponse(request, 500, message);
			writeResponse(connection, request, errorResponse);
			throw new ConnectionClosingException();
		}
		// The response is written before postProcess, so postProcess failures are only logged and
		// cannot change what was sent.
		writeResponse(connection, request, response);
		try
		{
			postProcess(request, response, connection, heldConnection);
		}
		catch (ConnectionClosingException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			Log.error("!ECSSDK_MSGFMT_HTTP_POSTPROCESS_ERROR", e);
		}
		// A non-held connection is always closed after one request; a held one goes back to line
		// input with cleared state for the next request.
		if (!heldConnection)
		{
			throw new ConnectionClosingException();
		} else
		{
			connection.setInputHandler(new DelimitedInputHandler());
			contentBuffer = null;
			contentLength = -1;
			request = null;
			return;
		}
	}

	public final HttpResponse getFileResponse(HttpRequest httpRequest, String fileName)
	{
		// A missing resource gives a 404 error response built by the subclass.
		byte content[] = Resources.getResourceBytes(fileName, true, false);
		HttpResponse response;
		if (content == null)
			response = getErrorResponse(httpRequest, 404, "!VTI_HTML_MSGFMT_FILE_NOT_FOUND");
		else
			response = new HttpResponse(content);
		return response;
	}

	public void postProcess(HttpRequest httpRequest, HttpResponse httpResponse,
			Connection connection, boolean heldConnection) throws Exception
	{
	}

	private ByteArrayOutputStream contentBuffer;
	/**
	 * -1 in the header phase, otherwise the expected body length in bytes.
	 */
	private int contentLength;
	private HttpRequest request;
}
