/*
 * Stores one fixed-width chunk of a request's text as a row carrying request id, sequence number,
 * host interface id and the chunk itself, so a long request spans several rows. Rows are built
 * when a request is saved and read back through setStorageProperties, after which getData supplies
 * a chunk the request can append.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

public final class VtiXmlRequestDataBlock
	implements
		Storable {

	/**
	 * The data field width of 100 matches the block size VtiXmlRequest.getDataBlocks splits the
	 * text into.
	 */
	private static StorageTable storageTable =
		new StorageTable(
			"vti_xreqdata",
			"au.com.velvaza.vti.VtiXmlRequestDataBlock",
			new StorageField[] {
				new StorageField("requestId", 25, 0, 1),
				new StorageField("sequenceNumber", 10, 1, 2),
				new StorageField("hostInterfaceId", 4, 1),
				new StorageField("data", 100, 0)
			});

	private String requestId;
	private int sequenceNumber;
	private int hostInterfaceId;
	private String data;

	public final String getRequestId() {
		return requestId;
	}

	public final StorageProperties
		getStorageProperties(StorageTable table) {
		StorageProperties props =
			new StorageProperties(table.getFields().length);
		props.setString("requestId", requestId);
		props.setInteger("sequenceNumber", sequenceNumber);
		props.setInteger("hostInterfaceId", hostInterfaceId);
		props.setString("data", data);
		return props;
	}

	/**
	 * Restores every stored field including the chunk text, unlike the request header row, which
	 * leaves its text empty.
	 */
	public final void setStorageProperties(
		StorageTable table,
		StorageProperties props)
		throws StorageFieldFormatException {
		requestId = props.getString("requestId");
		sequenceNumber = props.getInteger("sequenceNumber");
		hostInterfaceId = props.getInteger("hostInterfaceId");
		data = props.getString("data");
	}

	public VtiXmlRequestDataBlock() {
		super();
	}

	/**
	 * Sequence numbers start at 1, as assigned by VtiXmlRequest.getStorableData.
	 */
	public VtiXmlRequestDataBlock(
		String requestId,
		int sequenceNumber,
		int hostInterfaceId,
		String data) {
		super();
		this.requestId = requestId;
		this.sequenceNumber = sequenceNumber;
		this.hostInterfaceId = hostInterfaceId;
		this.data = data;
	}

	public final String getData() {
		return data;
	}

	public final StorageTable getStorageTable() {
		return storageTable;
	}

	public final int getSequenceNumber() {
		return sequenceNumber;
	}

}
