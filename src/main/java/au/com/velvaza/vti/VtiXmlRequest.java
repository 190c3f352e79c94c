/*
 * Holds a request's text with the host interface and port number it is tied to, and maps it to
 * storage as a header row plus the text split into fixed-width data-block rows. Saving goes
 * through getStorableData, which chunks the text with getDataBlocks. Loading restores the header
 * through setStorageProperties and leaves the text empty, so stored blocks can be appended back
 * with addDataBlock. The SAP request and response are held in memory only and are not part of any
 * stored row.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.saprfc.xml.SapRequest;
import au.com.velvaza.ecssdk.saprfc.xml.SapResponse;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

public final class VtiXmlRequest
	extends
		VtiClientRequest {

	private static StorageTable storageTable =
		new StorageTable(
			"vti_xreq",
			"au.com.velvaza.vti.VtiXmlRequest",
			new StorageField[] {
				new StorageField("requestId", 25, 0, 1),
				new StorageField("hostInterfaceId", 4, 1, 2),
				new StorageField("portNumber", 8, 1)
			}
		);

	private int portNumber;
	private String data;
	private SapRequest sapRequest = null;
	private SapResponse sapResponse = null;

	public final StorageProperties
		getStorageProperties(StorageTable table) {
		StorageProperties props =
			new StorageProperties(table.getFields().length);
		props.setString("requestId", requestId_);
		props.setInteger("hostInterfaceId", hostInterfaceId_);
		props.setInteger("portNumber", portNumber);
		return props;
	}

	public final void setStorageProperties(
		StorageTable table,
		StorageProperties props)
		throws StorageFieldFormatException {
		requestId_ = props.getString("requestId");
		hostInterfaceId_ = props.getInteger("hostInterfaceId");
		portNumber = props.getInteger("portNumber");
		// Fields that are not stored are reset here. Data starts empty so that addDataBlock can
		// rebuild it from the stored blocks.
		hostInterface_ = null;
		processed_ = false;
		requestingThread_ = null;
		timeout_ = 0;
		data = "";
	}

	public VtiXmlRequest() {
		super();
	}
	
	public VtiXmlRequest(
		Thread fromThread,
		VtiHostClientInterface hostInterface,
		int portNumber,
		String data) {
		super(fromThread, hostInterface);
		// The id is "X", the current time in milliseconds, "_" and the next sequence number, for
		// example X<millis>_7. The same id is written into every data block of this request.
		requestId_ =
			"X"
				+ System.currentTimeMillis()
				+ "_"
				+ getNextRequestSequenceNumber();
		this.portNumber = portNumber;
		this.data = data;
	}
	
	public final int getPortNumber() {
		return portNumber;
	}

	public final String getData() {
		return data;
	}

	public final SapRequest getSapRequest() {
		return sapRequest;
	}
	
	/**
	 * Blocks come first, numbered from 1, and this header row is the last element, so the array
	 * always has one more entry than there are blocks.
	 */
	public final Storable[] getStorableData() {
		String dataBlocks[] = getDataBlocks();
		int n = dataBlocks.length;
		Storable rdb[] = new Storable[n + 1];
		for (int i = 0; i < n; ++i) {
			rdb[i] =
				new VtiXmlRequestDataBlock(
					requestId_,
					i + 1,
					hostInterfaceId_,
					dataBlocks[i]);
		}
		rdb[n] = this;
		return rdb;
	}
	
	public final void setSapRequest(SapRequest sapRequest) {
		this.sapRequest = sapRequest;
	}

	public final String[] getDataBlocks() {
		int l1 = data.length();
		// Block size matches the width of the "data" storage field
		int l2 = 100;
		// Rounds up to whole blocks: 250 characters give n = 3 and blocks of 100, 100 and 50,
		// while empty data gives no blocks at all.
		int n = l1 / l2;
		if ((l1 % l2) != 0)
			++n;
		String s[] = new String[n];
		for (int i = 0; i < n; ++i) {
			if (i == (n - 1)) {
				s[i] = data.substring(i * l2);
			} else {
				s[i] = data.substring(i * l2, (i + 1) * l2);
			}
		}
		return s;
	}

	public final StorageTable getStorageTable() {
		return storageTable;
	}
	
	public final SapResponse getSapResponse() {
		return sapResponse;
	}
	
	public final void setSapResponse(SapResponse sapResponse) {
		this.sapResponse = sapResponse;
	}

	/**
	 * Appends to the end, so blocks must be added in sequence-number order for the text to match
	 * what getDataBlocks split.
	 */
	public final void addDataBlock(String dataBlock) {
		data = data + dataBlock;
	}
		
}
