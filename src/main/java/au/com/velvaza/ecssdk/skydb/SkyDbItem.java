package au.com.velvaza.ecssdk.skydb;

/**
 * Base class for SkyDb items that can be converted to bytes
 */
public abstract class SkyDbItem
{
    /**
     * getSizeInBytes is expected to equal the length of toByteArray, as SkyDbIndexEntry ensures.
     */
    abstract byte[] toByteArray();
    abstract int getSizeInBytes();
}
