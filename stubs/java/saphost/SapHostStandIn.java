/*
 * Stand-in for the SAP host (no SAP system can be had here). It speaks the XML gateway protocol
 * on 127.0.0.1 (a plain "<?xml" ... "</SAPREQUEST>" request or a "<?xmlcompressed algorithm=..
 * length=N ?>" line followed by N bytes, answered in the same form; "<?ping>" is answered with
 * "<!pong>") and answers the /SKY/VTI_* functions the server calls from a data folder of its own.
 *
 *   java -cp target/vti.jar:target/lib/* saphost.SapHostStandIn <port> <data folder>
 *
 * Data folder: one text file per host table, NAME.txt, named like the table the server sends
 * (IT_VERS.txt, IT_SLINE.txt, ...). Each line is one row written as FIELD=value pairs split by
 * '|', the field names being those of the table's definition in VtiHostParameters; missing
 * fields stay blank, '#' starts a comment line. A table is filled from the rows whose APPID,
 * VERID, FUNCTION and ACTION (where the row has them) match the request, in file order, so the
 * rows are kept in the order the server reads them. Further files: ldb/<LDB table>.txt (LDB rows
 * by field name), files/<file name> (binary files), COMMANDS.txt (host commands handed out once
 * with the next heartbeat), ERRORS.txt (session manager error replies: FUNCTION, ACTION, FIELD_ID,
 * FIELD_VAL, RC, MSG), HEARTBEAT.txt (heartbeat fields the host sets, e.g. SERVERID, SERVGROUP).
 * Written here: upload/<file name>, RELAYS.txt, uploaded LDB rows, MD5 hashes in IT_FILEH.txt, the
 * host commands each heartbeat sends back, with their status, in STATUSES.txt and the package
 * statuses sent in PACKAGE_STATUSES.txt.
 */
package saphost;

import au.com.velvaza.ecssdk.compress.Compressor;
import au.com.velvaza.ecssdk.encode.HexEncoder;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.SapRfcTableRow;
import au.com.velvaza.ecssdk.saprfc.xml.SapError;
import au.com.velvaza.ecssdk.saprfc.xml.SapRequest;
import au.com.velvaza.ecssdk.saprfc.xml.SapResponse;
import au.com.velvaza.ecssdk.saprfc.xml.SapResult;
import au.com.velvaza.ecssdk.saprfc.xml.SapRfcDirectionalParameter;
import au.com.velvaza.ecssdk.saprfc.xml.SapRfcXmlConverter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.FileUtil;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public final class SapHostStandIn extends Thread
{
	public static void main(String[] args) throws IOException
	{
		// Each stand-in accepts on its own port; the static field only names the last one started.
		ServerSocket listener = serverSocket = new ServerSocket(Integer.parseInt(args[0]), 50,
			InetAddress.getByName("127.0.0.1"));
		File dataFolder = new File(args[1]);
		for (;;)
		{
			Socket socket = listener.accept();
			sockets.addElement(socket);
			new SapHostStandIn(socket, dataFolder).start();
		}
	}

	/** Takes the host down: closes its port and connections, ending main with an IOException. */
	public static void stopHost() throws IOException
	{
		serverSocket.close();
		for (int i = 0; i < sockets.size(); i++)
			((Socket)sockets.elementAt(i)).close();
	}

	private SapHostStandIn(Socket socket, File dataFolder)
	{
		this.socket = socket;
		this.dataFolder = dataFolder;
	}

	/** Reads requests off the connection until it closes, answering each in its own form. */
	public final void run()
	{
		try
		{
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String line;
			while ((line = readLine(in)) != null)
			{
				String lowerLine = line.trim().toLowerCase();
				if (lowerLine.equals("<?ping>"))
					out.write("<!pong>\r\n".getBytes());
				else if (lowerLine.startsWith("<?xmlcompressed"))
				{
					byte[] data = new byte[Integer.parseInt(attribute(line, "length"))];
					for (int n = 0; n < data.length; )
						n += Math.max(in.read(data, n, data.length - n), 0);
					String algorithm = attribute(line, "algorithm");
					Compressor compressor = (algorithm == null) ? null :
						Compressor.makeCompressor(algorithm);
					byte[] reply;
					if (attribute(line, "encryption") != null)
						reply = SapRfcXmlConverter.rfcToXml(new SapResponse(new SapError("ERROR",
							"The stand-in host takes no encryption"))).getBytes();
					else
						reply = answer(new String((compressor == null) ? data :
							compressor.decompress(data))).getBytes();
					StringBuffer header = new StringBuffer("<?xmlcompressed");
					if (compressor != null)
					{
						reply = compressor.compress(reply);
						header.append(" algorithm=\"" + compressor.getAlgorithmCode() + "\"");
					}
					header.append(" length=\"" + reply.length + "\" ?>\r\n");
					out.write(header.toString().getBytes());
					out.write(reply);
				}
				else if (lowerLine.startsWith("<?xml"))
				{
					StringBuffer request = new StringBuffer(line + "\n");
					while (line != null && line.toLowerCase().indexOf("</saprequest>") < 0)
					{
						line = readLine(in);
						request.append(line + "\n");
					}
					out.write(answer(request.toString()).getBytes());
				}
				out.flush();
			}
			socket.close();
		}
		catch (IOException e)
		{
			// The connection is gone
		}
	}

	/** Reads one line (without CR/LF), or returns null at the end of the stream. */
	private static final String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			if (c != '\r')
				line.write(c);
		return (c < 0 && line.size() == 0) ? null : line.toString();
	}

	/** Gets the value of a name="value" attribute of a header line, or null. */
	private static final String attribute(String line, String name)
	{
		int pos = line.toLowerCase().indexOf(name + "=\"");
		if (pos < 0)
			return null;
		pos += name.length() + 2;
		return line.substring(pos, line.indexOf('"', pos));
	}

	/** Answers one request document with a response document. */
	private final String answer(String requestXml)
	{
		SapResponse response;
		try
		{
			SapRequest request = (SapRequest)SapRfcXmlConverter.xmlToRfc(requestXml);
			synchronized (SapHostStandIn.class)
			{
				response = call(request);
			}
		}
		catch (Exception e)
		{
			response = new SapResponse(new SapError("ERROR", e.toString()));
		}
		return SapRfcXmlConverter.rfcToXml(response);
	}

	/**
	 * Runs one function. Import parameters are read by name, export parameters are returned with
	 * the values set here, and every table comes back emptied and refilled from the data folder.
	 */
	private final SapResponse call(SapRequest request) throws IOException
	{
		imports.clear();
		exports.clear();
		requestTables.clear();
		tables.clear();
		tableOrder.removeAllElements();
		SapRfcDirectionalParameter[] parameters = request.getDirectionalParameters();
		for (int i = 0; i < parameters.length; i++)
		{
			Object parameter = parameters[i].getParameter();
			if (parameter instanceof SapRfcTable)
			{
				SapRfcTable table = (SapRfcTable)parameter;
				requestTables.put(table.getName(), table);
				SapRfcParameterDefinition[] definition =
					new SapRfcParameterDefinition[table.getAttributeCount()];
				for (int j = 0; j < definition.length; j++)
					definition[j] = table.getAttributeDefinition(j);
				tables.put(table.getName(), new SapRfcTable(table.getName(), definition));
				tableOrder.addElement(table.getName());
			}
			else
			{
				int direction = parameters[i].getDirection();
				if ((direction & SapRfcDirectionalParameter.DIRECTION_OUT) != 0)
					exports.put(((SapRfcParameter)parameter).getName(), parameter);
				if (direction != SapRfcDirectionalParameter.DIRECTION_OUT)
					imports.put(((SapRfcParameter)parameter).getName(), parameter);
			}
		}
		String function = request.getFunctionName();
		function = function.substring(function.lastIndexOf('/') + 1);
		Hashtable filter = new Hashtable();
		String error = null;
		if (function.equals("VTI_HEARTBEAT"))
		{
			structure("E_HEARTBEAT").setValue(structure("I_HEARTBEAT"));
			Vector host = rows("HEARTBEAT", filter);
			if (host.size() > 0)
				set(structure("E_HEARTBEAT"), (Hashtable)host.elementAt(0));
			SapRfcTable sent = (SapRfcTable)requestTables.get("IT_COMMAND");
			for (int i = 0; i < sent.getRowCount(); i++)
				write("STATUSES", line(sent, i) + "\n", true);
			fill("IT_COMMAND", "COMMANDS", filter);
			new File(dataFolder, "COMMANDS.txt").delete();
		}
		else if (function.equals("VTI_SELECT_TIMESTAMPS"))
			fill("IT_TIMESTAMP", "IT_VERS", filter);
		else if (function.equals("VTI_SELECT_DEFINITIONS") ||
			function.equals("VTI_SELECT_FUNCTION_DATA"))
		{
			if (imports.containsKey("I_APPID"))
			{
				filter.put("APPID", value("I_APPID"));
				filter.put("VERID", value("I_VERID"));
				filter.put("FUNCTION", value("I_FUNCTION"));
			}
			else
			{
				SapRfcTableRow version = ((SapRfcTable)requestTables.get("IT_APPLN_VERS")).getRow(0);
				filter.put("APPID", version.getAttributeValue("APPID"));
				filter.put("VERID", version.getAttributeValue("VERID"));
			}
			for (int i = 0; i < tableOrder.size(); i++)
				fill((String)tableOrder.elementAt(i), (String)tableOrder.elementAt(i), filter);
		}
		else if (function.equals("VTI_SESSION_MANAGER"))
			error = sessionManager();
		else if (function.equals("VTI_DOWNLOAD_LOCAL_DATA") ||
			function.equals("VTI_REFRESH_LOCAL_DATA") || function.equals("VTI_UPLOAD_LOCAL_DATA"))
			ldbProcess(function.equals("VTI_UPLOAD_LOCAL_DATA"));
		else if (function.equals("VTI_SELECT_BINARY_DATA"))
			error = selectBinaryData();
		else if (function.equals("VTI_UPLOAD_BINARY_DATA"))
			uploadBinaryData();
		else if (function.equals("VTI_UPDATE_MD5_HASH"))
			updateMd5Hash();
		else if (function.equals("JAVA_RELAY_CONNECTIONS"))
		{
			SapRfcStructure gateway = structure("I_GWYHD");
			StringBuffer relays = new StringBuffer();
			SapRfcTable relayTable = (SapRfcTable)requestTables.get("IT_GWYRL");
			for (int i = 0; i < relayTable.getRowCount(); i++)
				relays.append("HUB_SERVER_ID=" + value(gateway, "SERVER_ID") + "|HUB_SERVER_GROUP=" +
					value(gateway, "SERVER_GROUP") + "|" + line(relayTable, i) + "\n");
			write("RELAYS", relays.toString(), false);
		}
		else if (function.equals("VTI_SELECT_PACKAGES"))
			fill("IT_PKGH", "IT_PKGH", filter);
		else if (function.equals("VTI_SELECT_PACKAGE"))
		{
			filter.put("PKGNUMBER", value("I_PACKAGE_NUMBER"));
			set(structure("E_PKGH"), (Hashtable)rows("IT_PKGH", filter).elementAt(0));
			fill("IT_PKGF", "IT_PKGF", filter);
		}
		else if (function.equals("VTI_UPDATE_PACKAGE_STATUS"))
			write("PACKAGE_STATUSES", "PKGNUMBER=" + value("I_PACKAGE_NUMBER") + "|PKGSTATUS=" +
				value("I_PACKAGE_STATUS") + "\n", true);
		else
			return new SapResponse(new SapError("ERROR", "Function " +
				request.getFunctionName() + " not found", 1, "FU_NOT_FOUND"));
		if (error != null)
			return new SapResponse(new SapError("ERROR", error));
		SapResult result = new SapResult(false);
		for (java.util.Enumeration e = exports.elements(); e.hasMoreElements(); )
			result.addParameter((SapRfcParameter)e.nextElement());
		for (int i = 0; i < tableOrder.size(); i++)
			result.addTable(table((String)tableOrder.elementAt(i)));
		return new SapResponse(result);
	}

	/**
	 * Session manager: echoes the header and answers the action of the function key pressed with
	 * the screen of its event's next function, showing the user's input values in fields of the same id. A matching row of
	 * ERRORS.txt instead gives its RC and MSG and sends the user's screen back.
	 */
	private final String sessionManager() throws IOException
	{
		SapRfcStructure header = structure("P_HEAD");
		header.setValue((SapRfcStructure)imports.get("P_HEAD"));
		Hashtable filter = new Hashtable();
		filter.put("APPID", value(header, "APPID"));
		filter.put("VERID", value(header, "VERID"));
		filter.put("FUNCTION", value(header, "FUNCTION"));
		filter.put("ACTION", value(header, "ACTION"));
		// The event's action is that of the function key the user pressed.
		SapRfcTable keys = (SapRfcTable)requestTables.get("P_FKEY");
		for (int i = 0; i < keys.getRowCount(); i++)
			if (keys.getRow(i).getAttributeValue("ACTIVATED").equals("X"))
				filter.put("ACTION", keys.getRow(i).getAttributeValue("ACTION").trim());
		Hashtable userValues = new Hashtable();
		SapRfcTable userLines = (SapRfcTable)requestTables.get("P_SLINE");
		for (int i = 0; i < userLines.getRowCount(); i++)
			if (userLines.getRow(i).getAttributeValue("IN_OUT_IND").equals("I"))
				userValues.put(userLines.getRow(i).getAttributeValue("FIELD_ID").trim(),
					StringUtil.stringTrimRight(userLines.getRow(i).getAttributeValue("FIELD_VAL")));
		Vector errors = rows("ERRORS", filter);
		for (int i = 0; i < errors.size(); i++)
		{
			Hashtable error = (Hashtable)errors.elementAt(i);
			String userValue = (String)userValues.get(error.get("FIELD_ID"));
			if (userValue != null && normal(userValue).equals(normal((String)error.get("FIELD_VAL"))))
			{
				header.setAttributeValue("RC", (String)error.get("RC"));
				header.setAttributeValue("MSG", (String)error.get("MSG"));
				String[] echoed = { "P_SLINE", "P_FKEY", "P_TBLCT", "P_TBLDT" };
				for (int j = 0; j < echoed.length; j++)
					tables.put(echoed[j], requestTables.get(echoed[j]));
				return null;
			}
		}
		Vector events = rows("IT_EVENT", filter);
		if (events.size() == 0)
			return "No event " + filter.get("ACTION") + " in function " + filter.get("FUNCTION");
		String next = ((String)((Hashtable)events.elementAt(0)).get("NEXT_FUNC")).trim();
		if (!next.equals("") && !next.equalsIgnoreCase("N/A"))
			filter.put("FUNCTION", next);
		filter.remove("ACTION");
		Hashtable function = (Hashtable)rows("IT_FUNC", filter).elementAt(0);
		Hashtable version = (Hashtable)rows("IT_VERS", filter).elementAt(0);
		header.setAttributeValue("FUNCTION", (String)filter.get("FUNCTION"));
		header.setAttributeValue("TITLE", (String)function.get("TITLE"));
		header.setAttributeValue("TOTALLINE", (String)version.get("LINES"));
		header.setAttributeValue("TOTALCOLS", (String)version.get("CLMNS"));
		header.setAttributeValue("RC", "");
		header.setAttributeValue("MSG", "");
		fill("P_SLINE", "IT_SLINE", filter);
		SapRfcTable lines = table("P_SLINE");
		for (int i = 0; i < lines.getRowCount(); i++)
		{
			String userValue = (String)userValues.get(lines.getRow(i).getAttributeValue("FIELD_ID").trim());
			if (userValue != null && !userValue.equals(""))
				lines.getRow(i).setAttributeValue("FIELD_VAL", userValue);
		}
		fill("P_FKEY", "IT_FKEY", filter);
		fill("P_TBLCT", "P_TBLCT", filter);
		fill("P_TBLDT", "P_TBLDT", filter);
		// Each table cell is also shown as a copy of its column's line, one line down per row.
		SapRfcTable cells = table("P_TBLDT");
		int templates = lines.getRowCount();
		for (int i = 0; i < templates; i++)
			for (int j = 0; j < cells.getRowCount(); j++)
			{
				SapRfcTableRow template = lines.getRow(i);
				SapRfcTableRow cell = cells.getRow(j);
				if (template.getIntegerAttributeValue("TABLE_NUM") == 0 ||
					template.getIntegerAttributeValue("TABLE_NUM") != cell.getIntegerAttributeValue("TABLE_NUM") ||
					template.getIntegerAttributeValue("TABLE_COL") != cell.getIntegerAttributeValue("TABLE_COL"))
					continue;
				long row = cell.getIntegerAttributeValue("TABLE_ROW");
				SapRfcTableRow line = lines.appendRow();
				line.setValue(template.getCharArrayValue(1), 1);
				line.setAttributeValue("TABLE_ROW", row);
				line.setAttributeValue("LINE", template.getIntegerAttributeValue("LINE") + row - 1);
				line.setAttributeValue("FIELD_VAL", cell.getAttributeValue("FIELD_VAL"));
			}
		return null;
	}

	/**
	 * LDB download and refresh send all rows of ldb/<table>.txt, with the columns numbered in the
	 * order of the table's IT_CHKFLD rows, and have the server clear its table first; upload
	 * appends the rows sent to that file.
	 */
	private final void ldbProcess(boolean upload) throws IOException
	{
		SapRfcStructure header = structure("E_HEADER");
		header.setValue((SapRfcStructure)imports.get("I_HEADER"));
		String ldbTable = "ldb/" + value(header, "LOCALDB");
		Hashtable filter = new Hashtable();
		filter.put("CHECK_NAME", value(header, "LOCALDB"));
		Vector fields = rows("IT_CHKFLD", filter);
		SapRfcTable data = table("IT_DATA");
		if (upload)
		{
			SapRfcTable sent = (SapRfcTable)requestTables.get("IT_DATA");
			StringBuffer ldbRows = new StringBuffer();
			for (int i = 0; i < sent.getRowCount(); i++)
			{
				SapRfcTableRow row = sent.getRow(i);
				int column = (int)row.getIntegerAttributeValue("COLUMNNUM");
				ldbRows.append(((Hashtable)fields.elementAt(column - 1)).get("FIELD_ID") + "=" +
					StringUtil.stringTrimRight(row.getAttributeValue("FIELDVAL")));
				ldbRows.append((i + 1 < sent.getRowCount() && sent.getRow(i + 1).getIntegerAttributeValue(
					"ROWNUMBER") == row.getIntegerAttributeValue("ROWNUMBER")) ? "|" : "\n");
			}
			write(ldbTable, ldbRows.toString(), true);
		}
		else
		{
			Vector ldbRows = rows(ldbTable, new Hashtable());
			for (int i = 0; i < ldbRows.size(); i++)
				for (int j = 0; j < fields.size(); j++)
				{
					String fieldValue = (String)((Hashtable)ldbRows.elementAt(i)).get(
						((Hashtable)fields.elementAt(j)).get("FIELD_ID"));
					if (fieldValue == null)
						continue;
					SapRfcTableRow row = data.appendRow();
					row.setAttributeValue("ROWNUMBER", i + 1);
					row.setAttributeValue("COLUMNNUM", j + 1);
					row.setAttributeValue("FIELDVAL", fieldValue);
				}
			header.setAttributeValue("TOTALROWS", ldbRows.size());
			header.setAttributeValue("CLRCNTENTS", "X");
		}
		header.setAttributeValue("RC", "");
		header.setAttributeValue("MSG", "");
		header.setAttributeValue("LASTTMSTMP", DateFormatter.format("yyyyMMddHHmmss"));
		header.setAttributeValue("LASTBUFROW", 0);
		header.setAttributeValue("MOREBUFFER", "");
	}

	/** Sends the asked part of files/<name> in 254-byte rows (hex text in hex mode). */
	private final String selectBinaryData() throws IOException
	{
		String fileName = value("I_FILE_NAME");
		Hashtable filter = new Hashtable();
		filter.put("FILE_NAME", fileName);
		Vector files = rows("IT_FILEH", filter);
		if (files.size() == 0)
			return "No binary file " + fileName;
		byte[] content = FileUtil.readFileBytes(new File(dataFolder, "files/" + fileName));
		boolean hexMode = value("I_HEX_MODE").equals("X");
		int offset = Math.min(Integer.parseInt(value("I_OFFSET")), content.length);
		int length = Integer.parseInt(value("I_LENGTH"));
		int end = (length > 0) ? Math.min(content.length, offset + length) : content.length;
		byte[] part = new byte[end - offset];
		System.arraycopy(content, offset, part, 0, part.length);
		if (hexMode)
			part = HexEncoder.staticEncodeToBytes(part);
		SapRfcStructure file = structure("E_FILEH");
		set(file, (Hashtable)files.elementAt(0));
		file.setAttributeValue("FILE_SIZE", content.length);
		file.setAttributeValue("HEX_MODE", hexMode ? "X" : " ");
		SapRfcTable data = table("IT_FILED");
		for (int i = 0; i < part.length; i += 254)
		{
			byte[] block = new byte[Math.min(254, part.length - i)];
			System.arraycopy(part, i, block, 0, block.length);
			SapRfcTableRow row = data.appendRow();
			row.setAttributeValue("LENGTH", block.length);
			row.setAttributeValue("DATA", block);
		}
		return null;
	}

	/** Writes the block sent at its offset into upload/<name> and stamps the upload time. */
	private final void uploadBinaryData() throws IOException
	{
		SapRfcStructure file = (SapRfcStructure)imports.get("I_FILEH");
		SapRfcTable sent = (SapRfcTable)requestTables.get("IT_FILED");
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i < sent.getRowCount(); i++)
			data.write(sent.getRow(i).getByteArrayAttributeValue("DATA"), 0,
				(int)sent.getRow(i).getIntegerAttributeValue("LENGTH"));
		byte[] block = data.toByteArray();
		// The server sends its hex-mode flag in HEX_MODE and the block's offset in OFFSET.
		if (value(file, "HEX_MODE").equals("X"))
			block = HexEncoder.staticDecode(new String(block));
		File target = new File(dataFolder, "upload/" + value(file, "FILE_NAME"));
		target.getParentFile().mkdirs();
		long offset = file.getIntegerAttributeValue("OFFSET");
		RandomAccessFile out = new RandomAccessFile(target, "rw");
		if (offset == 0)
			out.setLength(0);
		out.seek(offset);
		out.write(block);
		out.close();
		((SapRfcParameter)exports.get("E_TIMESTAMP")).setValue(
			DateFormatter.format("yyyyMMddHHmmss"));
	}

	/** Stores the MD5 hash sent in the file's IT_FILEH.txt row. */
	private final void updateMd5Hash() throws IOException
	{
		String[] lines = FileUtil.readFile(new File(dataFolder, "IT_FILEH.txt"), false).split("\n");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; i++)
		{
			Hashtable row = row(lines[i]);
			if (row != null && value("I_FILE_NAME").equals(row.get("FILE_NAME")))
				lines[i] = lines[i].replaceAll("\\|MD5HASH=[^|]*", "") + "|MD5HASH=" + value("I_MD5_HASH");
			text.append(lines[i] + "\n");
		}
		write("IT_FILEH", text.toString(), false);
	}

	/** Appends to a reply table the rows of a data file that match the filter. */
	private final void fill(String tableName, String fileName, Hashtable filter) throws IOException
	{
		SapRfcTable table = table(tableName);
		Vector rows = rows(fileName, filter);
		for (int i = 0; i < rows.size(); i++)
		{
			SapRfcTableRow row = table.appendRow();
			for (int j = 0; j < table.getAttributeCount(); j++)
			{
				String fieldValue = (String)((Hashtable)rows.elementAt(i)).get(
					table.getAttributeDefinition(j).getName());
				if (fieldValue != null)
					row.setAttributeValue(j, fieldValue);
			}
		}
	}

	/** Sets the structure fields named in a data row. */
	private static final void set(SapRfcStructure structure, Hashtable row)
	{
		for (int i = 0; i < structure.getAttributeCount(); i++)
		{
			String fieldValue = (String)row.get(structure.getAttributeDefinition(i).getName());
			if (fieldValue != null)
				structure.setAttributeValue(i, fieldValue);
		}
	}

	/**
	 * Reads the rows of NAME.txt whose fields agree with the filter (a field the row does not have
	 * agrees); numbers agree whatever their leading zeros.
	 */
	private final Vector rows(String name, Hashtable filter) throws IOException
	{
		Vector rows = new Vector();
		File file = new File(dataFolder, name + ".txt");
		if (!file.exists())
			return rows;
		String[] lines = FileUtil.readFile(file, false).split("\n");
		for (int i = 0; i < lines.length; i++)
		{
			Hashtable row = row(lines[i]);
			boolean match = (row != null);
			for (java.util.Enumeration e = filter.keys(); match && e.hasMoreElements(); )
			{
				String key = (String)e.nextElement();
				if (row.containsKey(key))
					match = normal((String)row.get(key)).equals(normal((String)filter.get(key)));
			}
			if (match)
				rows.addElement(row);
		}
		return rows;
	}

	/** Parses one FIELD=value|FIELD=value line, or gives null for a blank or comment line. */
	private static final Hashtable row(String line)
	{
		line = StringUtil.stringReplace(line, "\r", "");
		if (line.trim().equals("") || line.trim().startsWith("#"))
			return null;
		Hashtable row = new Hashtable();
		String[] pairs = line.split("\\|");
		for (int i = 0; i < pairs.length; i++)
		{
			int pos = pairs[i].indexOf('=');
			if (pos > 0)
				row.put(pairs[i].substring(0, pos).trim(), pairs[i].substring(pos + 1));
		}
		return row;
	}

	/** Gives a value trimmed, and a number without leading zeros. */
	private static final String normal(String value)
	{
		value = value.trim();
		return value.matches("[0-9]+") ? Long.toString(Long.parseLong(value)) : value;
	}

	/** Writes a row of a request table as a FIELD=value|FIELD=value line. */
	private static final String line(SapRfcTable table, int rowIndex)
	{
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < table.getAttributeCount(); i++)
			line.append(((i > 0) ? "|" : "") + table.getAttributeDefinition(i).getName() + "=" +
				table.getRow(rowIndex).getAttributeValue(i).trim());
		return line.toString();
	}

	private final void write(String name, String text, boolean append) throws IOException
	{
		File file = new File(dataFolder, name + ".txt");
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file, append);
		writer.write(text);
		writer.close();
	}

	private final SapRfcStructure structure(String name)
	{
		return (SapRfcStructure)(exports.containsKey(name) ? exports.get(name) : imports.get(name));
	}

	private final SapRfcTable table(String name)
	{
		return (SapRfcTable)tables.get(name);
	}

	/** Gives the trimmed value of an import parameter. */
	private final String value(String name)
	{
		return ((SapRfcParameter)imports.get(name)).getStringValue().trim();
	}

	private static final String value(SapRfcStructure structure, String name)
	{
		return structure.getStringAttributeValue(name).trim();
	}

	/** The port of the last started stand-in and the connections it accepted, for stopHost(). */
	private static ServerSocket serverSocket;
	private static Vector sockets = new Vector();

	/** The connection to the server. */
	private Socket socket;

	/** The data folder. */
	private File dataFolder;

	/** Import and export parameters of the current request by name. */
	private Hashtable imports = new Hashtable();
	private Hashtable exports = new Hashtable();

	/** Tables of the current request and the reply tables, by name, in request order. */
	private Hashtable requestTables = new Hashtable();
	private Hashtable tables = new Hashtable();
	private Vector tableOrder = new Vector();
}
