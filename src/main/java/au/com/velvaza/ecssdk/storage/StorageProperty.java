package au.com.velvaza.ecssdk.storage;

/**
 * Instances of this package-private class form the entries of the {@link
 * StorageProperties} hash table, chained within each bucket.
 */
final class StorageProperty
{
    /**
     * cached hashCode for the key.
     */
    int hash;

    /**
     * String key for this property.
     */
    String key;

    /**
     * String value for this property.
     */
    String value;

    /**
     * next entry within this bucket.
     */
    StorageProperty next;
}
