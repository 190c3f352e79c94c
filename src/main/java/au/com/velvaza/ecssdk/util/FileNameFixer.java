package au.com.velvaza.ecssdk.util;

/**
 * Wrapper for {@code FileUtil.fixFileName}.
 */
public final class FileNameFixer
{
    //--------------------------------------------------------------------------
    // Static routines.
    //--------------------------------------------------------------------------

    /**
     * Get a fixed version of the given file name.
     *
     * @param fileName file name to get a fixed version of.
     * @return a fixed version of the given file name.
     */
    public static final String fix(final String fileName)
    {
        // Delegates unchanged, so the result and null handling are those of FileUtil.fixFileName.
        return FileUtil.fixFileName(fileName);
    }
}
