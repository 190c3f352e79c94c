package au.com.velvaza.ecssdk.skydb;

/**
 * Environment settings for SkyDb
 */
public final class SkyDbEnvironment
{
    // Internalize strings where possible
    private static boolean internalizeStringsFlag = false;
    
    
    /**
     * Retrieve an internalized strings flag.  If true, SkyDb will internalize
     * String instances wherever possible.
     *
     * @return Internalized strings flag
     */
    public static final boolean getInternalizeStringsFlag()
    {
        return internalizeStringsFlag;
    }
    
    
    /**
     * Set an internalized strings flag.  If true, SkyDb will internalize
     * String instances wherever possible.
     *
     * @param a_Flag Default = false
     */
    public static final void setInternalizeStringsFlag(boolean a_Flag)
    {
        // The flag is static, so it applies to every SkyDb use in the JVM. makeKey reads it when
        // deciding whether to intern non-unique index keys.
        internalizeStringsFlag = a_Flag;
    }
}
