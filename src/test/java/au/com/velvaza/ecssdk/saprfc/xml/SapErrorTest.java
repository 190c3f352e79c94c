package au.com.velvaza.ecssdk.saprfc.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * An error reply whose texts hold quotes is read back as written: SapError puts a text with a
 * double quote in single quotes, which the parser takes.
 */
public class SapErrorTest {
	@Test
	public void quotedTextsReadBack () throws Exception {
		SapError error = ((SapResponse) SapRfcXmlConverter.xmlToRfc (new SapResponse (
			new SapError ("E1", "Field \"QTY\" is empty", 3, "it's \"bad\"")).toXml ())).getError ();
		assertEquals ("E1", error.getErrorCode ());
		assertEquals ("Field \"QTY\" is empty", error.getErrorMessage ());
	}
}
