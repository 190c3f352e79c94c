/*
 * Holds one row of the vti_pkgbfilexref storage table and converts it to and from
 * StorageProperties by field name. Each row names a binary file of a package by host interface,
 * package number, file name, version, sequence and location. VtiPackage.addPackageBinaryFileXref
 * uses getFileSequence to keep a package's list ordered, so fileSequence decides where a file sits
 * within its package.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

public final class VtiPackageBinaryFileXref implements Storable
{
    /**
     * Column layout shared by all instances. The first four fields carry a fourth argument
     * numbered 1 to 4, while fileSequence and fileLocation have none. The names must match the
     * keys in both property methods.
     */
    private static StorageTable storageTable = new StorageTable("vti_pkgbfilexref",
                    "au.com.velvaza.vti.VtiPackageBinaryFileXref", new StorageField[] {
                                    new StorageField("hostInterfaceId", 4, true, 1),
                                    new StorageField("packageNumber", 10, true, 2),
                                    new StorageField("fileName", 32, false, 3),
                                    new StorageField("fileVersion", 2, true, 4),
                                    new StorageField("fileSequence", 3, true),
                                    new StorageField("fileLocation", 15, false) });

    private int hostInterfaceId;

    private int packageNumber;

    private String fileName;

    private int fileVersion;

    /**
     * Sort key for a package's file list; entries with equal values keep the order in which they
     * were added.
     */
    private int fileSequence;

    private String fileLocation;

    /**
     * @return Returns the hostInterfaceId.
     */
    public final int getHostInterfaceId()
    {
        return hostInterfaceId;
    }

    /**
     * Writes the six stored fields under their column names into a property set sized from the
     * given table's field count.
     */
    public final StorageProperties getStorageProperties(StorageTable storageTable)
    {
        StorageProperties sp = new StorageProperties(storageTable.getFields().length);

        sp.setInteger("hostInterfaceId", hostInterfaceId);
        sp.setInteger("packageNumber", packageNumber);
        sp.setString("fileName", fileName);
        sp.setInteger("fileVersion", fileVersion);
        sp.setInteger("fileSequence", fileSequence);
        sp.setString("fileLocation", fileLocation);

        return sp;
    }

    public final void setStorageProperties(StorageTable storageTable, StorageProperties storageProperties)
                    throws StorageFieldFormatException
    {
        // Reads sapInterfaceId first and passes that value as the second argument of the
        // hostInterfaceId lookup, as VtiPackage does.
        hostInterfaceId = storageProperties.getInteger("hostInterfaceId", storageProperties
                        .getInteger("sapInterfaceId"));
        packageNumber = storageProperties.getInteger("packageNumber");
        fileName = storageProperties.getString("fileName");
        fileVersion = storageProperties.getInteger("fileVersion");
        fileSequence = storageProperties.getInteger("fileSequence");
        fileLocation = storageProperties.getString("fileLocation");
    }

    /**
     * @return Returns the fileLocation.
     */
    public final String getFileLocation()
    {
        return fileLocation;
    }

    /**
     * @return Returns the sequence.
     */
    public final int getFileSequence()
    {
        return fileSequence;
    }

    public VtiPackageBinaryFileXref()
    {
        super();
    }

    /**
     * Copies every argument unchanged with no range checks, so sequence and version values are
     * taken as given.
     */
    public VtiPackageBinaryFileXref(int hostInterfaceId, int packageNumber, String fileName,
                    int fileVersion, int fileSequence, String fileLocation)
    {
        super();

        this.hostInterfaceId = hostInterfaceId;
        this.packageNumber = packageNumber;
        this.fileName = fileName;
        this.fileVersion = fileVersion;
        this.fileSequence = fileSequence;
        this.fileLocation = fileLocation;
    }

    /**
     * @return Returns the storageTable.
     */
    public final StorageTable getStorageTable()
    {
        return storageTable;
    }

    /**
     * @return Returns the fileVersion.
     */
    public final int getFileVersion()
    {
        return fileVersion;
    }

    /**
     * @return Returns the packageNumber.
     */
    public final int getPackageNumber()
    {
        return packageNumber;
    }

    /**
     * @return Returns the fileName.
     */
    public final String getFileName()
    {
        return fileName;
    }
}
