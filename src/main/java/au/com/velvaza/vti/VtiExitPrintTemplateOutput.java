package au.com.velvaza.vti;

/** 
 * Class for receiving output from the printing of a template.
 */

public class VtiExitPrintTemplateOutput {

	private byte [] data;
	
	/**
	 * Returns a representation of this object as a string.
	 * @return a representation of this object as a string.
	 */

	public String toString() {
		// Decoded with the platform default charset.
		return new String(data);
	}
	
	VtiExitPrintTemplateOutput(byte [] data) {
		this.data = data;
	}
	
	/**
	 * Returns the contents of this object as an array of bytes.
	 * @return the byte array.
	 */

	public byte [] toByteArray() {
		// Returns the held array itself, not a copy.
		return data;
	}
}
