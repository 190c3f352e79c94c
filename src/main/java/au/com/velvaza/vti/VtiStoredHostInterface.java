package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
 * Class representing a database-held stored host interface.
 */
public final class VtiStoredHostInterface implements Storable
{
		/**
		 * Storage table definition
		 */
		private static StorageTable tableDefinition = new StorageTable(
				"vti_hostif", 
				"au.com.velvaza.vti.VtiStoredHostInterface", 
				new StorageField[]
				{
					new StorageField("hostInterfaceId", 4, 1, 1), 
					new StorageField("name", 80, 0)
				});

		/**
		 * Stored host interface identifier
		 */
		private int hostInterfaceId = 0;

		/**
		 * Stored host interface name
		 */
		private String name;

		/**
		 * Return the host interface identifier of this stored interface.
		 *
		 * @return Stored host interface's identifier
		 */
		public final int getHostInterfaceId()
		{
			// Return the host interface identifier
			return (hostInterfaceId);
		}

		/**
		 * Return a given table containing all storable properties
		 * for this stored host interface.
		 *
		 * @param table Table containing all storable properties
		 *				for this stored host interface
		 * @return Storable properties representing this stored host interface
		 */
		public final StorageProperties getStorageProperties(StorageTable table)
		{
			// Construct a storage properties object
			StorageProperties properties = new StorageProperties(table.getFields().length);

			// Add each property to the properties
			properties.setInteger("hostInterfaceId", hostInterfaceId);
			// The property names used here match the StorageField names in tableDefinition, and
			// the properties object is sized from the table's field count.
			properties.setString("name", name);

			// Return composed storage properties
			return (properties);
		}

		/**
		 * Constructor
		 */
		public VtiStoredHostInterface()
		{
			// Call superclass constructor
			super();
		}

		/**
		 * Constructor
		 *
		 * @param hostInterfaceId Host interface identifier
		 * @param name Host interface name
		 */
		public VtiStoredHostInterface(int hostInterfaceId, String name)
		{
			// Call superclass constructor
			super();

			// Set attributes
			this.hostInterfaceId = hostInterfaceId;
			// Both values are kept as given with no checks, so a null name is accepted and is what
			// getStorageProperties writes.
			this.name = name;
		}

		/**
		 * Return the storage definition for this stored host interface.
		 *
		 * @return Predetermined definition of the storable class
		 */
		public final StorageTable getStorageTable()
		{
			// Return the pre-established table definition
			return (tableDefinition);
		}

		/**
		 * Set properties of this stored host interface from the given
		 * properties list.
		 *
		 * @param table Table containing the properties
		 * @param properties Storage properties used to populate this
		 *					 stored host interface
		 * @exception StorageFieldFormatException Thrown if one of the
		 *							provided properties is invalid
		 */
		public final void setStorageProperties(StorageTable table, 
												StorageProperties properties) 
											throws StorageFieldFormatException
		{
			// Initialise the stored host interface fields
			hostInterfaceId = properties.getInteger("hostInterfaceId", 
										properties.getInteger("sapInterfaceId"));
			// The identifier above is read with the value stored under "sapInterfaceId" passed as
			// its second argument. Java evaluates that argument on every call, even when
			// "hostInterfaceId" is present.
			name = properties.getString("name");
		}

		/**
		 * Return the name of the stored host interface.
		 *
		 * @return Stored host interface name
		 */
		public final String getName()
		{
			// Return the stored host interface name
			return (name);
		}
}
