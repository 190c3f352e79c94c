package au.com.velvaza.ecssdk.skydb;

import au.com.velvaza.ecssdk.util.EnhancedException;

/**
 * This exception class represents errors in SkyDb.
 */
public final class SkyDbException extends EnhancedException
{
    /**
     * Callers branch on these values through getCode, so each code must stay distinct and keep its
     * number.
     */
    public final static int CANNOT_CREATE_DATABASE = 1;
    public final static int COLUMN_ALREADY_EXISTS = 2;
    public final static int COLUMN_NOT_FOUND = 3;
    public final static int DATA_FORMAT_ERROR = 4;
    public final static int DATABASE_IS_OPEN = 5;
    public final static int DATABASE_NOT_FOUND = 6;
    public final static int DATABASE_NOT_OPEN = 7;
    public final static int DEADLOCK = 8;
    public final static int DROP_COLUMN_IN_INDEX = 9;
    public final static int DUPLICATE_ROW = 10;
    public final static int ILLEGAL_ARGUMENT = 11;
    public final static int INDEX_ALREADY_EXISTS = 12;
    public final static int INDEX_NOT_FOUND = 13;
    public final static int INVALID_OPERATOR = 14;
    public final static int IO_EXCEPTION = 15;
    public final static int MISSING_XREF = 16;
    public final static int OPEN_TRANSACTION = 17;
    public final static int OPERATION_NOT_PERMITTED = 18;
    public final static int NOT_SUPPORTED = 19;
    public final static int READ_BEYOND_EOF = 20;
    public final static int ROLLBACK_REQUIRED = 21;
    public final static int ROW_TOO_LARGE = 22;
    public final static int TABLE_ALREADY_EXISTS = 23;
    public final static int TABLE_NOT_FOUND = 24;
    public final static int TIMEOUT = 25;
    public final static int UNCAUGHT_EXCEPTION = 26;
    
    /**
     * Every constructor sets the code, and there is no setter, so it is fixed once the exception
     * is created.
     */
    private int code;

    
    /**
     * Construct an empty exception.
     *
     * @param a_Code Error code
     */
    public SkyDbException(int a_Code)
    {
        // No message is passed to the superclass, so the code alone identifies the error.
        code = a_Code;
    }

    
    /**
     * Construct an exception with a message
     *
     * @param a_Code Error code
     * @param a_Message Message (can be a resource key)
     */
    public SkyDbException(int a_Code, String a_Message)
    {
        super(a_Message);
        code = a_Code;
    }
    
    
    /**
     * Construct an exception, specifying a resource key, and a replaceable 
     * parameter to be inserted in the error string.
     *
     * @param a_Code Error code
     * @param a_Message Message (can be a resource key)
     * @param a_Parameter Replacement parameter.  It is recommended that the
     *    replacement parameter be in resource string format {@literal {0}}.
     */
    public SkyDbException(int a_Code, String a_Message, String a_Parameter)
    {
        super(a_Message, a_Parameter);
        code = a_Code;
    }
    
    
    /**
     * Construct an exception, specifying a resource key, and two replaceable
     * parameters to be inserted in the error string.
     *
     * @param a_Code Error code
     * @param a_Message Message (can be a resource key)
     * @param a_Parameter1 Replacement parameter.  It is recommended that the
     *    replacement parameter be in resource string format {@literal {0}}.
     * @param a_Parameter2 Replacement parameter.  It is recommended that the
     *    replacement parameter be in resource string format {@literal {1}}.
     */
    public SkyDbException(int a_Code, String a_Message, String a_Parameter1, String a_Parameter2)
    {
        super(a_Message, a_Parameter1, a_Parameter2);
        code = a_Code;
    }
    
    
    /**
     * Construct an exception, specifying a resource key, and an array of 
     * replaceable parameters to be inserted in the error string.
     *
     * @param a_Code Error code
     * @param a_Message Message (can be a resource key)
     * @param a_Parameters Replacement parameters.  It is recommended that the
     *    replacement parameters be in resource string formats {@literal {0}}, 
     *    {@literal {1}}, {@literal {2}}, {@literal ...}, etc.
     */
    public SkyDbException(int a_Code, String a_Message, String a_Parameters[])
    {
        super(a_Message, a_Parameters);
        code = a_Code;
    }
    
    
    /**
     * Construct an exception based upon another exception.
     *
     * @param a_Code Error code
     * @param a_Throwable Base exception
     */
    public SkyDbException(int a_Code, Throwable a_Throwable)
    {
        // The caller chooses the code; it is not derived from the wrapped throwable.
        super(a_Throwable);
        code = a_Code;
    }
    
    /**
     * Return the error code.
     *
     * @return Error code
     */
    public final int getCode()
    {
        return code;
    }
}
