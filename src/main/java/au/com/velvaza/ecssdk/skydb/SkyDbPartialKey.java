package au.com.velvaza.ecssdk.skydb;

//------------------------------------------------------------------------------
/**
 *	Represents partial keys, which are essentially a kind of wildcard:  the
 *  partial keys represent all elements in the page which begin (or end) with
 *  a specific string, or which is an exact match of a complete key.
*/
final class SkyDbPartialKey
{
    /**
     * The three keys are independent alternatives: any non-null one that matches is enough, and a
     * key with all three null matches nothing.
     */
    private String completeKey;
	private String prefixKey;
	private String suffixKey;
	
	//---------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	//---------------------------------------------------------------------------------------------
	SkyDbPartialKey(String completeKey, String prefixKey, String suffixKey )
	{
        // Any of the three may be null; a null key simply takes no part in matching.
        this.completeKey = completeKey;
		this.prefixKey = prefixKey;
		this.suffixKey = suffixKey;
	}
	
	//---------------------------------------------------------------------------------------------
	// GET
	//---------------------------------------------------------------------------------------------
	final String getPrefixKey() { return prefixKey; }
	
	//---------------------------------------------------------------------------------------------
	// GET
	//---------------------------------------------------------------------------------------------
	final String getSuffixKey() { return suffixKey; }
	
	//---------------------------------------------------------------------------------------------
	// GET
	//---------------------------------------------------------------------------------------------
	final String getCompleteKey() { return completeKey; }
	
    //---------------------------------------------------------------------------------------------
    // MATCHES
    //---------------------------------------------------------------------------------------------
    final boolean matches( String key )
    {
        // Checks run complete, prefix, suffix, and the first hit wins. A null key throws
        // NullPointerException as soon as any of the three keys is set.
        if ( ( completeKey != null )  &&  ( key.equals( completeKey ) ) )
            return true;
        
        if ( ( prefixKey != null )  &&  ( key.startsWith( prefixKey ) ) )
            return true;
            
        if ( ( suffixKey != null )  &&  ( key.endsWith( suffixKey ) ) )
            return true;
            
        return false;
    }
	
} // SkyDbPartialKey
