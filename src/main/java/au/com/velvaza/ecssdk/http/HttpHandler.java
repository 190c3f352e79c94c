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

	public HttpHandler()
	{
		contentBuffer = null;
		contentLength = -1;
		request = null;
	}

	public void preProcess(HttpRequest httprequest, Connection connection, boolean flag)
			throws Exception
	{
	}

	public abstract HttpResponse process(HttpRequest httprequest, Connection connection,
			boolean flag) throws Exception;

	public abstract HttpResponse getErrorResponse(HttpRequest httprequest, int i, String s);

	protected void writeResponse(Connection connection, HttpRequest httprequest,
			HttpResponse httpresponse)
	{
		connection.write(httpresponse.toByteArray());
	}

	private final void parseFormURLEncodedContent()
	{
		String s = new String(contentBuffer.toByteArray());
		HttpParameterString httpparameterstring = new HttpParameterString(s, true);
		Enumeration enumeration = httpparameterstring.getParameterNames();
		while (enumeration.hasMoreElements())
		{
			String s1 = (String) enumeration.nextElement();
			String s2 = httpparameterstring.getParameter(s1);
			request.setParameter(s1, s2);
		}
	}

	private final void parseMultipartFormDataContent(String s)
			throws HttpBadRequestException
	{
		String s1 = null;
		StringTokenizer stringtokenizer = new StringTokenizer(s, ";");
		stringtokenizer.nextToken();
		while (stringtokenizer.hasMoreTokens())
		{
			String s2 = StringUtil.stringTrimLeft(stringtokenizer.nextToken());
			if (s2.toLowerCase().startsWith("boundary=") && s2.length() > 9)
			{
				String s3 = StringUtil.stringTrimChar(s2.substring(9), '"');
				request.setBoundary(s3);
				s1 = (new StringBuffer("--")).append(s3).toString();
				break;
			}
		}

		if (s1 == null)
		{
			throw new HttpBadRequestException("!ECSSDK_MSGFMT_HTTP_MULTIPART_BOUNDARY_MISSING");
		}
		byte abyte0[] = contentBuffer.toByteArray();
		byte abyte1[] = s1.getBytes();
		boolean flag = false;
		String s4 = null;
		String s5 = null;
		boolean flag1 = false;
		int i = 0;
		for (int j = 0; j < abyte0.length; j++)
		{
			if (abyte0[j] != 10)
				continue;
			String s6 = StringUtil.stringTrimChar(new String(abyte0, i, j - i), '\r');
			if (s6.length() == 0)
			{
				if (flag)
				{
					int k = -1;
					int l = (abyte0.length - abyte1.length) + 1;
					for (int i1 = j + 1; i1 < l; i1++)
					{
						if (abyte0[i1] != abyte1[0])
							continue;
						boolean flag3 = true;
						for (int j1 = 1; j1 < abyte1.length; j1++)
						{
							if (abyte0[i1 + j1] == abyte1[j1])
								continue;
							flag3 = false;
							break;
						}

						if (flag3)
						{
							k = i1;
							break;
						}
					}

					if (k == -1)
						return;
					if (flag1 && s4 != null)
					{
						int l1 = (k - j) - 3;
						byte abyte2[] = null;
						if (l1 <= 0)
						{
							abyte2 = new byte[0];
						} else
						{
							abyte2 = new byte[l1];
							System.arraycopy(abyte0, j + 1, abyte2, 0, abyte2.length);
						}
						if (s5 == null)
						{
							String s7 = new String(abyte2);
							request.setParameter(s4, s7);
						} else
						{
							request.setParameter(s4, s5);
							request.setAttachedContent(s4, abyte2);
						}
					}
					i = k;
					j = i - 1;
					continue;
				}
				i = j + 1;
				continue;
			}
			if (s6.startsWith(s1))
			{
				flag = false;
				s4 = null;
				s5 = null;
				flag1 = false;
			} else
			{
				int i2 = s6.indexOf(':');
				if (i2 > 0 && i2 < s6.length() - 1)
				{
					String s8 = s6.substring(0, i2).trim();
					String s9 = s6.substring(i2 + 1).trim();
					if (s8.equalsIgnoreCase("Content-Disposition"))
					{
						StringTokenizer stringtokenizer1 = new StringTokenizer(s9, ";");
						while (stringtokenizer1.hasMoreTokens())
						{
							String s10 = stringtokenizer1.nextToken().trim();
							if (s10.equalsIgnoreCase("form-data"))
							{
								flag1 = true;
							} else
							{
								int k1 = s10.indexOf('=');
								if (k1 > 0 && k1 < s10.length() - 1)
								{
									String s11 = s10.substring(0, k1).trim();
									String s12 = s10.substring(k1 + 1).trim();
									s12 = StringUtil.stringTrimChar(s12, '"');
									if (s11.equalsIgnoreCase("name"))
										s4 = s12;
									else if (s11.equalsIgnoreCase("filename"))
										s5 = s12;
								}
							}
						}
					}
				}
				flag = true;
			}
			i = j + 1;
		}

	}

	public final String formatDate(Date date)
	{
		return (new StringBuffer()).append(DateFormatter.formatGMT("E, d ", date)).append(DateFormatter.formatGMT("MMM", date).substring(0, 3)).append(DateFormatter.formatGMT(" yyyy HH:mm:ss 'GMT'", date)).toString();
	}

	public final void parseInput(Connection connection, byte abyte0[], boolean flag)
			throws ConnectionClosingException
	{
		try
		{
			if (contentLength >= 0)
			{
				int i = contentLength - contentBuffer.size();
				int l = Math.min(i, abyte0.length);
				contentBuffer.write(abyte0, 0, l);
				if (i - l > 0)
					return;
				if (request.getMethod().equals("POST"))
				{
					String s2 = request.getHeader("Content-Type", null);
					if (s2 != null && !s2.equalsIgnoreCase("application/x-www-form-urlencoded"))
					{
						if (s2.toLowerCase().startsWith("multipart/form-data"))
							parseMultipartFormDataContent(s2);
					} else
					{
						parseFormURLEncodedContent();
					}
				}
			} else
			{
				String s = (new String(abyte0)).replace('\t', ' ').trim();
				if (s.length() == 0)
				{
					if (request == null)
						throw new HttpBadRequestException("!ECSSDK_MSGFMT_HTTP_EMPTY_REQUEST");
					String s1 = request.getHeader("Content-Length");
					if (s1 != null)
					{
						try
						{
							contentLength = Converter.stringToInteger(s1);
						}
						catch (NumberFormatException numberformatexception)
						{
							throw new HttpBadRequestException("!ECSSDK_MSGFMT_HTTP_BAD_CONTENT_LENGTH");
						}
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
						String s3 = s;
						int j = s3.indexOf(' ');
						if (j < 0)
							throw new HttpBadRequestException("!ECSSDK_MSGFMT_HTTP_BAD_FIRST_LINE");
						String s4 = s.substring(0, j).toUpperCase();
						if (!s4.equals("GET") && !s4.equals("POST"))
							throw new HttpBadRequestException("!ECSSDK_MSGFMT_HTTP_UNKNOWN_METHOD");
						s3 = s3.substring(j + 1).trim();
						j = s3.lastIndexOf(' ');
						String s5;
						String s6;
						if (j < 0)
						{
							s5 = s3;
							s6 = null;
						} else
						{
							s5 = s3.substring(0, j).trim();
							s6 = s3.substring(j + 1).trim();
						}
						j = s5.indexOf('?');
						String s7;
						if (j >= 0)
						{
							s7 = s5.substring(j);
							s5 = s5.substring(0, j);
						} else
						{
							s7 = "";
						}
						s5 = HttpEncoder.staticDecodeToString(s5);
						request = new HttpRequest(s4, s5, s6);
						HttpParameterString httpparameterstring = new HttpParameterString(s7, true);
						Enumeration enumeration = httpparameterstring.getParameterNames();
						while (enumeration.hasMoreElements())
						{
							String s8 = (String) enumeration.nextElement();
							String s9 = httpparameterstring.getParameter(s8);
							request.setParameter(s8, s9);
						}
						return;
					}
					int k = s.indexOf(':');
					if (k > 0 && k < s.length() - 1)
					{
						String s10 = s.substring(0, k).trim();
						String s11 = s.substring(k + 1).trim();
						request.setHeader(s10, s11);
					}
					return;
				}
			}
		}
		catch (HttpBadRequestException httpbadrequestexception)
		{
			String s12 = Resources.get("ECSSDK_MSGFMT_HTTP_BAD_REQUEST");
			Log.error(s12, httpbadrequestexception);
			HttpResponse errorResponse = getErrorResponse(null, 400, s12);
			writeResponse(connection, request, errorResponse);
			throw new ConnectionClosingException();
		}
		connection.drainInput();
		boolean flag2 = flag;
		if (flag)
			flag2 = true;
		try
		{
			preProcess(request, connection, flag2);
		}
		catch (ConnectionClosingException connectionclosingexception)
		{
			throw connectionclosingexception;
		}
		catch (Exception exception2)
		{
			String s13 = Resources.get("ECSSDK_MSGFMT_HTTP_PREPROCESS_ERROR");
			Log.error(s13, exception2);
			HttpResponse httpresponse1 = getErrorResponse(request, 500, s13);
			writeResponse(connection, request, httpresponse1);
			throw new ConnectionClosingException();
		}
		HttpResponse httpresponse;
		try
		{
			httpresponse = process(request, connection, flag2);
		}
		catch (ConnectionClosingException connectionclosingexception1)
		{
			throw connectionclosingexception1;
		}
		catch (Exception exception)
		{
			String s14 = Resources.get("ECSSDK_MSGFMT_HTTP_PROCESS_ERROR");
			Log.error(s14, exception);
			HttpResponse httpresponse2 = getErrorResponse(request, 500, s14);
			writeResponse(connection, request, httpresponse2);
			throw new ConnectionClosingException();
		}
		writeResponse(connection, request, httpresponse);
		try
		{
			postProcess(request, httpresponse, connection, flag2);
		}
		catch (ConnectionClosingException connectionclosingexception2)
		{
			throw connectionclosingexception2;
		}
		catch (Exception exception1)
		{
			Log.error("!ECSSDK_MSGFMT_HTTP_POSTPROCESS_ERROR", exception1);
		}
		if (!flag)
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

	public final HttpResponse getFileResponse(HttpRequest httprequest, String s)
	{
		byte abyte0[] = Resources.getResourceBytes(s, true, false);
		HttpResponse httpresponse;
		if (abyte0 == null)
			httpresponse = getErrorResponse(httprequest, 404, "!VTI_HTML_MSGFMT_FILE_NOT_FOUND");
		else
			httpresponse = new HttpResponse(abyte0);
		return httpresponse;
	}

	public void postProcess(HttpRequest httprequest, HttpResponse httpresponse,
			Connection connection, boolean flag) throws Exception
	{
	}

	private ByteArrayOutputStream contentBuffer;
	private int contentLength;
	private HttpRequest request;
}
