/*
 * Holds one package row of the vti_pkg storage table and converts it to and from StorageProperties
 * by field name, so the names in the static table, getStorageProperties and setStorageProperties
 * must stay in step. Two values never go through storage: the attached host interface, and an
 * array of binary file cross-references kept ordered by file sequence. That array only grows
 * through addPackageBinaryFileXref, which builds a new array each time. Both list methods are
 * synchronized on the instance.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

public final class VtiPackage implements Storable
{
    /**
     * Static column layout shared by every instance and returned by getStorageTable; its names are
     * the keys used by both property methods. Only the first two fields carry a fourth argument,
     * numbered 1 and 2.
     */
    private static StorageTable storageTable = new StorageTable("vti_pkg",
                    "au.com.velvaza.vti.VtiPackage", new StorageField[] {
                    new StorageField("hostInterfaceId", 4, true, 1),
                    new StorageField("packageNumber", 10, true, 2),
                    new StorageField("packageName", 15, false),
                    new StorageField("packageDescription", 60, false),
                    new StorageField("packageRelease", 15, false),
                    new StorageField("packageStatus", 1, false),
                    new StorageField("packageDepend", 10, true),
                    new StorageField("packageTimeStamp", 14, false),
                    new StorageField("packageStatusOnHost", 1, false),
                    new StorageField("updateOnReboot", 1, false) });

    private int hostInterfaceId;

    private int packageNumber;

    private String packageName;

    private String packageDescription;

    private String packageRelease;

    private String packageStatus;

    private int packageDepend;

    private String packageTimeStamp;

    private String packageStatusOnHost;

    private boolean updateOnReboot;

    /**
     * Starts as an empty array rather than null, so callers can loop over it without a check; it
     * is not in the storage table and is filled only by addPackageBinaryFileXref.
     */
    private VtiPackageBinaryFileXref[] packageBinaryFileXrefs = new VtiPackageBinaryFileXref[0];

    /**
     * Not stored; stays null until setHostInterface is called.
     */
    private VtiHostClientInterface hostInterface = null;

    /**
     * @return Returns the hostInterfaceId.
     */
    public final int getHostInterfaceId()
    {
        return hostInterfaceId;
    }

    /**
     * @return Returns the packageTimeStamp.
     */
    public final String getPackageTimeStamp()
    {
        return packageTimeStamp;
    }

    /**
     * Sizes the property set from the field count of the table passed in, then writes the ten
     * stored fields under their column names; the cross-reference list and host interface are left
     * out.
     */
    public final StorageProperties getStorageProperties(StorageTable storageTable)
    {
        StorageProperties sp = new StorageProperties(storageTable.getFields().length);

        sp.setInteger("hostInterfaceId", hostInterfaceId);
        sp.setInteger("packageNumber", packageNumber);
        sp.setString("packageName", packageName);
        sp.setString("packageDescription", packageDescription);
        sp.setString("packageRelease", packageRelease);
        sp.setString("packageStatus", packageStatus);
        sp.setInteger("packageDepend", packageDepend);
        sp.setString("packageTimeStamp", packageTimeStamp);
        sp.setString("packageStatusOnHost", packageStatusOnHost);
        sp.setBoolean("updateOnReboot", updateOnReboot);

        return sp;
    }

    public final void setStorageProperties(StorageTable storageTable,
                    StorageProperties storageProperties) throws StorageFieldFormatException
    {
        // The value under sapInterfaceId is read first and passed as the second argument of the
        // hostInterfaceId lookup; packageStatusOnHost is paired the same way with
        // packageStatusInSap below.
        hostInterfaceId = storageProperties.getInteger("hostInterfaceId", storageProperties
                        .getInteger("sapInterfaceId"));
        packageNumber = storageProperties.getInteger("packageNumber");
        packageName = storageProperties.getString("packageName");
        packageDescription = storageProperties.getString("packageDescription");
        packageRelease = storageProperties.getString("packageRelease");
        packageStatus = storageProperties.getString("packageStatus");
        packageDepend = storageProperties.getInteger("packageDepend");
        packageTimeStamp = storageProperties.getString("packageTimeStamp");
        packageStatusOnHost = storageProperties.getString("packageStatusOnHost", storageProperties
                        .getString("packageStatusInSap"));
        updateOnReboot = storageProperties.getBoolean("updateOnReboot");
    }

    public final String getPackageStatusOnHost()
    {
        return packageStatusOnHost;
    }

    public final void setPackageStatusOnHost(String packageStatusOnHost)
    {
        this.packageStatusOnHost = packageStatusOnHost;
    }

    /**
     * Inserts after every element whose file sequence is less than or equal to the new one, so
     * equal sequences keep insertion order. For example, with sequences 1, 3, 3 a new sequence 3
     * lands at index 3 (the end) and a new sequence 2 at index 1, giving 1, 2, 3, 3.
     */
    public synchronized final void addPackageBinaryFileXref(VtiPackageBinaryFileXref vtiPackageBinaryFileXref)
    {
        int i;
        // Finds the first element with a larger sequence; the body is empty because i is the
        // result, and i equals the length when no element is larger.
        for (i = 0; i < packageBinaryFileXrefs.length
                        && packageBinaryFileXrefs[i].getFileSequence() <= vtiPackageBinaryFileXref
                                        .getFileSequence(); i++)
        {
            ;
        }

        VtiPackageBinaryFileXref[] newArray = new VtiPackageBinaryFileXref[packageBinaryFileXrefs.length + 1];

        int oldArrayIndex = 0;
        // Copies old entries in order and skips slot i, so after the insertion point oldArrayIndex
        // trails newArrayIndex by one.
        for (int newArrayIndex = 0; newArrayIndex < newArray.length; newArrayIndex++)
        {
            if (newArrayIndex == i)
            {
                newArray[newArrayIndex] = vtiPackageBinaryFileXref;
            }
            else
            {
                newArray[newArrayIndex] = packageBinaryFileXrefs[oldArrayIndex];
                oldArrayIndex++;
            }
        }

        // Replaces the array instead of editing it, so an array handed out earlier by
        // getPackageBinaryFileXrefs keeps its old contents.
        packageBinaryFileXrefs = newArray;
    }

    /**
     * The returned array is never null and is sorted by file sequence.
     */
    public synchronized final VtiPackageBinaryFileXref[] getPackageBinaryFileXrefs()
    {
        return packageBinaryFileXrefs;
    }

    public VtiPackage()
    {
        super();
    }

    /**
     * Copies packageStatus into packageStatusOnHost as well, so a new package starts with both
     * statuses equal; the cross-reference list starts empty and hostInterface null.
     */
    public VtiPackage(int hostInterfaceId, int packageNumber, String packageName,
                    String packageDescription, String packageRelease, String packageStatus,
                    int packageDepend, String packageTimeStamp, boolean updateOnReboot)
    {
        super();

        this.hostInterfaceId = hostInterfaceId;
        this.packageNumber = packageNumber;
        this.packageName = packageName;
        this.packageDescription = packageDescription;
        this.packageRelease = packageRelease;
        this.packageStatus = packageStatus;
        this.packageDepend = packageDepend;
        this.packageTimeStamp = packageTimeStamp;
        this.packageStatusOnHost = packageStatus;
        this.updateOnReboot = updateOnReboot;
    }

    /**
     * @return Returns the packageDepend.
     */
    public final int getPackageDepend()
    {
        return packageDepend;
    }

    /**
     * @return Returns the updateOnReboot.
     */
    public final boolean getUpdateOnRebootFlag()
    {
        return updateOnReboot;
    }

    /**
     * @return Returns the packageStatus.
     */
    public final String getPackageStatus()
    {
        return packageStatus;
    }

    /**
     * @return Returns the packageName.
     */
    public final String getPackageName()
    {
        return packageName;
    }

    /**
     * @return Returns the hostInterface.
     */
    public final VtiHostClientInterface getHostInterface()
    {
        return hostInterface;
    }

    /**
     * @param packageStatus The packageStatus to set.
     */
    public final void setPackageStatus(String packageStatus)
    {
        this.packageStatus = packageStatus;
    }

    /**
     * @param hostInterface The hostInterface to set.
     */
    public final void setHostInterface(VtiHostClientInterface hostInterface)
    {
        this.hostInterface = hostInterface;
    }

    /**
     * @return Returns the packageRelease.
     */
    public final String getPackageRelease()
    {
        return packageRelease;
    }

    /**
     * @return Returns the storageTable.
     */
    public final StorageTable getStorageTable()
    {
        return storageTable;
    }

    /**
     * @return Returns the packageNumber.
     */
    public final int getPackageNumber()
    {
        return packageNumber;
    }

    /**
     * @return Returns the packageDescription.
     */
    public final String getPackageDescription()
    {
        return packageDescription;
    }
}
