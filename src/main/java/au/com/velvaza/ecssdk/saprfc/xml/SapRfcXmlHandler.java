/*
 * Turns the event stream of a simple XML parser into an RFC call object. That object is either a
 * SapRequest built from a saprequest element, or a SapResponse built from a sapresponse element
 * that holds saperror or sapresult. The code relies on the parser calling setParser before any
 * error is reported, and on it calling attribute for each attribute of an element before
 * startElement for that element; value then delivers character data, and endElement closes the
 * element. startElement reads the buffered attributes, checks them and clears them. An integer
 * state records which element is open and decides which child, end tag or text is accepted;
 * anything else raises an XmlException carrying a localised message and the parser's current line.
 * Params, structs and tables are assembled in shared working fields, attached to the request or
 * response at their end tag, and returned by getResult.
 */
package au.com.velvaza.ecssdk.saprfc.xml;

import au.com.velvaza.ecssdk.encode.BackslashEscapeEncoder;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.saprfc.SapRfcBinaryParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcFloatParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcFloatParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcIntegerParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcIntegerParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcStringParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcStringParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.SapRfcTableRow;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.xml.SimpleXmlHandler;
import au.com.velvaza.ecssdk.xml.SimpleXmlParser;
import au.com.velvaza.ecssdk.xml.XmlException;

public final class SapRfcXmlHandler implements SimpleXmlHandler
{
    /**
     * XML document parse states
     */
    private static final int STATE_ROOT = 0;
    /**
     * The states mirror element nesting: REQUEST or RESULT holds param, struct and table; STRUCT
     * holds sval; TABLE holds tdef (with tcol) and tcnt (with trow). ERROR, PARAM, STRUCT_VALUE,
     * TABLE_COLUMN and TABLE_ROW are leaf states that accept no child element.
     */
    private static final int STATE_REQUEST = 1;
    /**
     * RESPONSE is entered from the sapresponse start tag and again when saperror or sapresult
     * ends, so the closing sapresponse tag is accepted from here.
     */
    private static final int STATE_RESPONSE = 2;
    private static final int STATE_ERROR = 3;
    /**
     * RESULT is only entered after a sapresult start tag, so in it and in its child states the
     * result field holds a SapResponse; under REQUEST it holds a SapRequest.
     */
    private static final int STATE_RESULT = 4;
    private static final int STATE_PARAM = 5;
    private static final int STATE_STRUCT = 6;
    private static final int STATE_STRUCT_VALUE = 7;
    private static final int STATE_TABLE = 8;
    private static final int STATE_TABLE_DEF = 9;
    private static final int STATE_TABLE_COLUMN = 10;
    private static final int STATE_TABLE_COUNT = 11;
    private static final int STATE_TABLE_ROW = 12;

    /*
    * fields
    */
    // pointer to XML parser (passed in by setParser())
    private SimpleXmlParser parser = null;

    // object representing the parsed XML (constructed incrementally)
    private Object result = null;

    // current parse state
    private int state = 0;

    // current attribute names and values
    private String[] attributeNames = new String[5];
    /**
     * Parallel arrays: the name at index i belongs with the value at index i. Names are stored
     * lowercased, and both arrays grow together in steps of 5.
     */
    private String[] attributeValues = new String[5];
    /**
     * Number of valid entries for the element being started; slots at or beyond it may hold stale
     * strings from earlier elements and are never read.
     */
    private int attributeCount = 0;

    // intermediate (incremental) parse objects
    private SapRfcParameterDefinition parameterDefinition;
    /**
     * Working objects shared across elements. parameterDefinition is overwritten by each param,
     * sval and tcol start tag and read at the matching end tag. structure, table and row stay
     * current until the next struct, table or trow replaces them.
     */
    private SapRfcStructure structure;
    private SapRfcTable table;
    private SapRfcTableRow row;

    // current number of fields in incrementally constructed structure
    private int valueIndex;

    // current direction code of incrementally constructed parameter/table/structure
    private int directionCode;

    // current character data
    private String text;

    // current callback address (callback address waiting to be sent to SapResponse object)
    private String callbackAddress;

    /*
    * Builds an RFC parameter definition (ParameterDefinition instance) using current attribute names and
    * values
    * @exception Thrown when attributes are missing/invalid
    */
    private final SapRfcParameterDefinition makeDefinition(String elementName)
        throws XmlException
    {
        SapRfcParameterDefinition result;
        String name;
        String typeName;
        String lengthString;
        String precisionString;
        int length = 0;
        int precision = 0;
        int type = 0;

        // Reads name, type, length and decimals from the attributes buffered for the element being
        // started. It maps the type letter to a host-format code, parses the numbers and then
        // picks the definition class by that code.
        name = attributeFetch("name");
        typeName = attributeFetch("type");
        lengthString = attributeFetch("length");
        precisionString = attributeFetch("decimals");

        // elementName is only a message insert; callers prefix it with '!' so throwException turns
        // it into localised text, e.g. "!ECSSDK_LABEL_SAPRFC_XML_PARAMETER".
        if (name == null)
        {
            throwException("ECSSDK_MSGFMT_SAPRFC_XML_MISSING_NAME", elementName);
        }
        if (typeName == null)
        {
            throwException("ECSSDK_MSGFMT_SAPRFC_XML_MISSING_TYPE", elementName);
        }

        // Letters compare case-insensitively, so "c" and "C" both give code 0. The code chosen
        // here becomes the definition's host format; it drives the switch below and the checks for
        // code 8 in makeParameter and endElement.
        if (typeName.equalsIgnoreCase("C"))
        {
            type = 0;
        }
        else
        {
            if (typeName.equalsIgnoreCase("D"))
            {
                type = 6;
            }
            else
            {
                if (typeName.equalsIgnoreCase("X"))
                {
                    type = 8;
                }
                else
                {
                    if (typeName.equalsIgnoreCase("I"))
                    {
                        type = 3;
                    }
                    else
                    {
                        if (typeName.equalsIgnoreCase("N"))
                        {
                            type = 1;
                        }
                        else
                        {
                            if (typeName.equalsIgnoreCase("P"))
                            {
                                type = 2;
                            }
                            else
                            {
                                if (typeName.equalsIgnoreCase("T"))
                                {
                                    type = 7;
                                }
                                else
                                {
                                    // An unlisted letter, e.g. "Z", is reported with both the
                                    // element label and the letter itself.
                                    throwException("ECSSDK_MSGFMT_SAPRFC_XML_INVALID_TYPE",
                                        elementName, typeName);
                                }
                            }
                        }
                    }
                }
            }
        }

        // A missing or non-numeric length leaves length at 0. For types that need a length this
        // later fails the <= 0 check, so length="abc" is reported as an invalid length quoting
        // "abc".
        if (lengthString != null)
        {
            try
            {
                length = Converter.stringToInteger(lengthString);
            }
            catch (NumberFormatException e)
            {
                // conversion failed, length remains set at zero
            }
        }
        // Decimals are parsed the same way, but only type P checks or uses them.
        if (precisionString != null)
        {
            try
            {
                precision = Converter.stringToInteger(precisionString);
            }
            catch (NumberFormatException e)
            {
                // conversion failed, precision remains set at zero
            }
        }
        switch (type)
        {
            // I, D and T ignore any length attribute and use the fixed lengths 4, 8 and 6; all
            // three become integer definitions.
            case 3 : // I
                {
                    length = 4;
                    result = new SapRfcIntegerParameterDefinition(type, name,
                        length);
                    break;
                }
            case 6 : // D
                {
                    length = 8;
                    result = new SapRfcIntegerParameterDefinition(type, name,
                        length);
                    break;
                }
            // A missing length attribute and one that is present but zero, negative or unparseable
            // are reported with different messages.
            case 1 : // N
                {
                    if (lengthString == null)
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_MISSING_LENGTH", elementName);
                    }
                    if (length <= 0)
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_INVALID_LENGTH", elementName, lengthString);
                    }
                    result = new SapRfcIntegerParameterDefinition(type, name,
                        length);
                    break;
                }
            case 2 : // P
                {
                    if (lengthString == null)
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_MISSING_LENGTH", elementName);
                    }
                    if (length <= 0)
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_INVALID_LENGTH", elementName, lengthString);
                    }
                    // Only P requires decimals, and zero is accepted: length="7" decimals="2"
                    // builds a float definition with length 7 and precision 2, while decimals="-1"
                    // is rejected.
                    if (precisionString == null)
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_MISSING_DECIMALS", elementName);
                    }
                    if (precision < 0)
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_INVALID_DECIMALS", elementName, precisionString);
                    }

                    result = new SapRfcFloatParameterDefinition(type, name,
                        length, precision);
                    break;
                }
            case 7 : // T
                {
                    length = 6;
                    result = new SapRfcIntegerParameterDefinition(type, name,
                        length);
                    break;
                }
            // X builds a binary definition; its code 8 later makes values decode to bytes instead
            // of a string.
            case 8 : // X
                {
                    if (lengthString == null)
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_MISSING_LENGTH", elementName);
                    }
                    if (length <= 0)
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_INVALID_LENGTH", elementName,
                            lengthString);
                    }
                    result = new SapRfcBinaryParameterDefinition(type, name,
                        length);
                    break;
                }
            // Only code 0 reaches this branch, since every other letter matched a case above or
            // had already thrown.
            default: // C
                {
                    if (lengthString == null)
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_MISSING_LENGTH", elementName);
                    }
                    if (length <= 0)
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_INVALID_LENGTH", elementName,
                            lengthString);
                    }
                    result = new SapRfcStringParameterDefinition(type, name,
                        length);
                }
        }
        return result;
    }

    /*
    * Constructs a RFC parameter from current parameter definition, text, and direction; called when end tag of
    * <param> is encountered
    */
    private final SapRfcDirectionalParameter makeParameter()
        throws XmlException
    {
        SapRfcDirectionalParameter result;
        SapRfcParameter resultParam;
        byte[] binaryValue;
        String stringValue;

        // Picks the parameter class from the definition's class: integer and float definitions get
        // matching parameters, and every other definition, binary ones included, gets a string
        // parameter. Each is given the definition's host format, name and length.
        if (parameterDefinition instanceof SapRfcIntegerParameterDefinition)
        {
            resultParam = new SapRfcIntegerParameter(parameterDefinition
                .getHostFormat(), parameterDefinition.getName(),
                parameterDefinition.getLength());
        }
        else
        {
            if (parameterDefinition instanceof SapRfcFloatParameterDefinition)
            {
                resultParam = new SapRfcFloatParameter(parameterDefinition
                    .getHostFormat(), parameterDefinition.getName(),
                    parameterDefinition.getLength(), parameterDefinition.getPrecision());
            }
            else
            {
                resultParam = new SapRfcStringParameter(parameterDefinition
                    .getHostFormat(), parameterDefinition.getName(),
                    parameterDefinition.getLength());
            }
        }
        // Host format 8 (type X) decodes the backslash-escaped text to bytes; every other format
        // decodes it to a string. text is "" when the param had no character data, because the
        // start tag reset it.
        if (resultParam.getHostFormat() == 8)
        {
            binaryValue = BackslashEscapeEncoder.staticDecode(text);
            // A value the parameter rejects is reported quoting the raw escaped text for binary
            // values, and the decoded string for all others.
            try
            {
                resultParam.setValue(binaryValue);
            }
            catch (IllegalArgumentException e)
            {
                throwException("ECSSDK_MSGFMT_SAPRFC_XML_INVALID_PARAM_VAL", text);
            }
        }
        else
        {
            stringValue = BackslashEscapeEncoder.staticDecodeToString(text);
            try
            {
                resultParam.setValue(stringValue);
            }
            catch (IllegalArgumentException e)
            {
                throwException("ECSSDK_MSGFMT_SAPRFC_XML_INVALID_PARAM_VAL", stringValue);
            }
        }
        // directionCode still holds the value read from this param's start tag, because a param
        // cannot contain child elements that would overwrite it.
        result = new SapRfcDirectionalParameter(resultParam,
            directionCode);
        return result;
    }

    /*
    * utility function: throws XML-based exception with given i18n key
    */
    private final void throwException(String key)
        throws XmlException
    {
        String value;

        // The message is the localised text for key, tagged with the parser's current line.
        // Reporting any error therefore depends on setParser having been called.
        value = Resources.get(key);
        throw new XmlException(value, parser.getLineNumber());
    }

    /*
    * utility function: throws XML-based exception with given i18n key and single insertion
    */
    private final void throwException(String key, String insert)
        throws XmlException
    {
        String[] inserts;

        // Wraps the single insert in an array so that the '!' resolution in the array overload
        // also applies to it.
        inserts = new String[1];
        inserts[0] = insert;
        throwException(key, inserts);
    }

    /*
    * utility function: throws XML-based exception with given i18n key and two insertions
    */
    private final void throwException(String key, String insert1, String insert2)
        throws XmlException
    {
        String[] inserts;

        inserts = new String[2];
        inserts[0] = insert1;
        inserts[1] = insert2;
        throwException(key, inserts);
    }

    /*
    * utility function: throws XML-based exception with given i18n key and multiple insertions
    * (insertions starting with '!' are resolved as i18n keys)
    */
    private final void throwException(String key, String[] inserts)
        throws XmlException
    {
        String value;
        int i;

        // Walks the inserts from last to first. Any insert longer than one character that starts
        // with '!' is replaced in place by the localised text for the rest of it; for example,
        // "!ECSSDK_LABEL_SAPRFC_XML_TABLE_COLUMN" is looked up as
        // ECSSDK_LABEL_SAPRFC_XML_TABLE_COLUMN, while a lone "!" stays literal.
        for (i = inserts.length; i-- > 0;)
        {
            if ((inserts[i].length() > 1) && (inserts[i].charAt(0) == '!'))
            {
                inserts[i] = Resources.get(inserts[i].substring(1));
            }
        }
        value = Resources.get(key, inserts);
        throw new XmlException(value, parser.getLineNumber());
    }

    /*
    * SimpleXmlHandler implementation: invoked as each XML element is encountered
    * @exception Thrown when invalid XML is encountered
    */
    public final void startElement(String name)
        throws Exception
    {
        int convertedLen;
        String attributeValue;

        // Each case checks the element name against the current state, reads what it needs from
        // this element's buffered attributes, clears them and moves to the child state. Any
        // element name not allowed in the state throws.
        switch (state)
        {
            case STATE_ROOT :
                {
                    // ROOT state, expects saprequest or sapresponse start tag
                    if (name.equalsIgnoreCase("saprequest"))
                    {
                        String functionName;
                        String storeAndForward;
                        String sAlgorithm;
                        String sKeyValue;
                        int actionFlag;

                        // When both encrypt_algorithm and encrypt_key are present, the request is
                        // built from them alone, and functionname and storeandforward are neither
                        // read nor required. If either is missing, the plain attributes become
                        // mandatory.
                        sAlgorithm = attributeFetch("encrypt_algorithm");
                        sKeyValue = attributeFetch("encrypt_key");

                        if ( (sAlgorithm == null) ||
                             (sKeyValue == null) )
                        {
                            functionName = attributeFetch("functionname");
                            if (functionName == null)
                            {
                                throwException("ECSSDK_MSGFMT_SAPRFC_XML_MISSING_FUNC_NAME");
                            }
                            storeAndForward = attributeFetch("storeandforward");
                            if (storeAndForward == null)
                            {
                                throwException("ECSSDK_MSGFMT_SAPRFC_XML_MISSING_SF_ACTION");
                            }
                            // storeandforward maps N to flag 1 and X to flag 2; any other value,
                            // e.g. "Y", gives 0 instead of an error.
                            if (storeAndForward.equalsIgnoreCase("N"))
                            {
                                actionFlag = 1;
                            }
                            else if (storeAndForward.equalsIgnoreCase("X"))
                            {
                                actionFlag = 2;
                            }
                            else
                            {
                                actionFlag = 0; // unrecognised value
                            }
                            result = new SapRequest(functionName, actionFlag);
                        }
                        else              // encryption attributes are found in envelope, so its encrypted content
                        {
                            result = new SapRequest(sAlgorithm, sKeyValue);
                        }
                        // Clearing after every start tag keeps this element's attributes from
                        // being seen as the next element's.
                        attributeClear();
                        state = STATE_REQUEST;
                    }
                    else
                    {
                        if (name
                            .equalsIgnoreCase("sapresponse"))
                        {
                            // cbaddr has to be saved now because the attributes are cleared below.
                            // It may be null, and it is attached to the response once saperror or
                            // sapresult creates that response.
                            callbackAddress = attributeFetch("cbaddr");

                            // a response does not need to validate any attributes
                            attributeClear();
                            // result is created later, when sapresult/saperror is encountered
                            state = STATE_RESPONSE;
                        }
                        else
                        {
                            throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT", name);
                        }
                    }
                    break;
                }
            case STATE_REQUEST :
                {
                    // REQUEST state, expects param, struct, or table start tag
                    if (name.equalsIgnoreCase("param"))
                    {
                        // makeDefinition gets the '!'-prefixed label because it only passes it on
                        // as a message insert, whereas getDirection takes the bare key and
                        // resolves it itself. text starts empty so that a param with no character
                        // data yields an empty value.
                        parameterDefinition = makeDefinition("!ECSSDK_LABEL_SAPRFC_XML_PARAMETER");
                        directionCode = getDirection("ECSSDK_LABEL_SAPRFC_XML_PARAMETER");
                        text = "";
                        attributeClear();
                        state = STATE_PARAM;
                    }
                    else
                    {
                        if (name
                            .equalsIgnoreCase("struct"))
                        {
                            String structName;

                            // A struct starts empty; its fields are defined and filled one sval at
                            // a time, with valueIndex counting them from 0.
                            structName = attributeFetch("name");
                            if (structName == null)
                            {
                                throwException("ECSSDK_MSGFMT_SAPRFC_XML_MISSING_STRUCT_NM");
                            }
                            structure = new SapRfcStructure(structName);
                            directionCode = getDirection("ECSSDK_LABEL_SAPRFC_XML_STRUCTURE");
                            valueIndex = 0;
                            attributeClear();
                            state = STATE_STRUCT;
                        }
                        else
                        {
                            if (name
                                .equalsIgnoreCase("table"))
                            {
                                String tableName;

                                tableName = attributeFetch("name");
                                if (tableName == null)
                                {
                                    throwException("ECSSDK_MSGFMT_SAPRFC_XML_MISSING_TABLE_NM");
                                }
                                // The table's direction stays in directionCode until the table end
                                // tag, since none of tdef, tcol, tcnt or trow reads a direction.
                                table = new SapRfcTable(tableName);
                                directionCode = getDirection("ECSSDK_LABEL_SAPRFC_XML_TABLE");
                                attributeClear();
                                state = STATE_TABLE;
                            }
                            else
                            {
                                throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT", name);
                            }
                        }
                    }
                    break;
                }
            case STATE_RESPONSE :
                {
                    // RESPONSE state, expects saperror or sapresult start tag
                    if (name.equalsIgnoreCase("saperror"))
                    {
                        String errorCode;
                        String errorMessage;
                        String rfcCodeString;
                        String rfcText;
                        int rfcCode;
                        SapResponse response;

                        errorCode = attributeFetch("code");
                        errorMessage = attributeFetch("message");
                        rfcCodeString = attributeFetch("rfccode");
                        rfcText = attributeFetch("rfctext");

                        // A missing code becomes "UNKNOWN", but a missing message is an error.
                        if (errorCode == null)
                        {
                            errorCode = "UNKNOWN";
                        }
                        if (errorMessage == null)
                        {
                            throwException("ECSSDK_MSGFMT_SAPRFC_XML_MISSING_ERR_MSG");
                        }
                        // The four-argument SapError is used only when rfccode is present and
                        // non-empty. A non-numeric rfccode is an error, and an rfctext of "" is
                        // passed on as null. Without rfccode, rfctext is not used at all.
                        if ((rfcCodeString != null) && !rfcCodeString.equals(""))
                        {
                            rfcCode = 0;
                            try
                            {
                                rfcCode = Converter.stringToInteger(rfcCodeString);
                            }
                            catch (NumberFormatException e)
                            {
                                throwException("ECSSDK_MSGFMT_SAPRFC_XML_INVALID_RFC_RC", rfcCodeString);
                            }
                            // an empty RFC text is treated as absent
                            if ((rfcText != null) && rfcText.equals(""))
                            {
                                rfcText = null;
                            }
                            response = new SapResponse(new SapError(errorCode, errorMessage, rfcCode, rfcText));
                        }
                        else
                        {
                            response = new SapResponse(new SapError(errorCode, errorMessage));
                        }
                        // Both kinds of response carry the callback address captured from the
                        // enclosing sapresponse.
                        response.setCallbackAddress(callbackAddress);
                        result = response;
                        attributeClear();
                        state = STATE_ERROR;
                    }
                    else
                    {
                        if (name
                            .equalsIgnoreCase("sapresult"))
                        {
                            String stored;
                            SapResult sapResult;
                            SapResponse response;

                            // stored is required; only "Y" in any case counts as true, so "N" and
                            // "yes" both give false.
                            stored = attributeFetch("stored");
                            if (stored == null)
                            {
                                throwException("ECSSDK_MSGFMT_SAPRFC_XML_MISSING_STORED_FL");
                            }
                            sapResult = new SapResult(stored.equalsIgnoreCase("Y"));
                            response = new SapResponse(sapResult);
                            response.setCallbackAddress(callbackAddress);
                            result = response;
                            attributeClear();
                            state = STATE_RESULT;
                        }
                        else
                        {
                            throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT", name);
                        }
                    }
                    break;
                }
            // Accepts the same children with the same attribute handling as REQUEST; their end
            // tags return here because result is a SapResponse.
            case STATE_RESULT :
                {
                    // RESULT state, expects param, struct, or table start tag
                    if (name.equalsIgnoreCase("param"))
                    {
                        parameterDefinition = makeDefinition("!ECSSDK_LABEL_SAPRFC_XML_PARAMETER");
                        directionCode = getDirection("ECSSDK_LABEL_SAPRFC_XML_PARAMETER");
                        text = "";
                        attributeClear();
                        state = STATE_PARAM;
                    }
                    else
                    {
                        if (name
                            .equalsIgnoreCase("struct"))
                        {
                            String structName;

                            structName = attributeFetch("name");
                            if (structName == null)
                            {
                                throwException("ECSSDK_MSGFMT_SAPRFC_XML_MISSING_STRUCT_NM");
                            }
                            structure = new SapRfcStructure(structName);
                            directionCode = getDirection("ECSSDK_LABEL_SAPRFC_XML_STRUCTURE");
                            valueIndex = 0;
                            attributeClear();
                            state = STATE_STRUCT;
                        }
                        else
                        {
                            if (name
                                .equalsIgnoreCase("table"))
                            {
                                String tableName;

                                tableName = attributeFetch("name");
                                if (tableName == null)
                                {
                                    throwException("ECSSDK_MSGFMT_SAPRFC_XML_MISSING_TABLE_NM");
                                }
                                table = new SapRfcTable(tableName);
                                directionCode = getDirection("ECSSDK_LABEL_SAPRFC_XML_TABLE");
                                attributeClear();
                                state = STATE_TABLE;
                            }
                            else
                            {
                                throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT", name);
                            }
                        }
                    }
                    break;
                }
            case STATE_STRUCT :
                {
                    // STRUCT state, expects sval start tag
                    if (name.equalsIgnoreCase("sval"))
                    {
                        // Each sval carries its own type, length and decimals; its definition
                        // becomes one structure field, added at the sval end tag together with the
                        // value. No direction is read, so the struct's direction is kept.
                        parameterDefinition = makeDefinition("!ECSSDK_LABEL_SAPRFC_XML_STRUCTURE_VALUE");
                        text = "";
                        attributeClear();
                        state = STATE_STRUCT_VALUE;
                    }
                    else
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT", name);
                    }
                    break;
                }
            case STATE_TABLE :
                {
                    // TABLE state, expects tdef or tcnt start tag
                    if (name.equalsIgnoreCase("tdef"))
                    {
                        // tdef and tcnt each return to TABLE when they end, so the state machine
                        // accepts them in either order and more than once.
                        attributeClear();
                        state = STATE_TABLE_DEF;
                    }
                    else
                    {
                        if (name
                            .equalsIgnoreCase("tcnt"))
                        {
                            // rows only presizes the table. A missing or non-numeric value skips
                            // that step, and the rows actually added are the trow elements.
                            attributeValue = attributeFetch("rows");
                            if (attributeValue != null)
                            {
                                try
                                {
                                    convertedLen = Converter
                                        .stringToInteger(attributeValue);
                                    table.ensureCapacity(convertedLen);
                                }
                                catch (NumberFormatException e)
                                {
                                    // ignore error; (if value is invalid, simply don't call ensureCapacity() yet)
                                }
                            }
                            attributeClear();
                            state = STATE_TABLE_COUNT;
                        }
                        else
                        {
                            throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT", name);
                        }
                    }
                    break;
                }
            case STATE_TABLE_DEF :
                {
                    // TABLE_DEF state, expects tcol start tag
                    if (name.equalsIgnoreCase("tcol"))
                    {
                        parameterDefinition = makeDefinition("!ECSSDK_LABEL_SAPRFC_XML_TABLE_COLUMN");
                        attributeClear();
                        state = STATE_TABLE_COLUMN;
                    }
                    else
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT", name);
                    }
                    break;
                }
            case STATE_TABLE_COUNT :
                {
                    // TABLE_COUNT state, expects trow start tag
                    if (name.equalsIgnoreCase("trow"))
                    {
                        // Each trow appends its row immediately, so an empty trow still adds a
                        // row; the row's content is set when the trow ends.
                        row = table.appendRow();
                        text = "";
                        attributeClear();
                        state = STATE_TABLE_ROW;
                    }
                    else
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT", name);
                    }
                    break;
                }
            default : // STATE_ERROR, STATE_PARAM, STATE_STRUCT_VALUE, STATE_TABLE_COLUMN, STATE_TABLE_ROW
                {
                    // Leaf states and ERROR accept no child element, so any start tag here is an
                    // error.
                    throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT", name);
                }
        }
    }

    /*
    * SimpleXmlHandler implementation: invoked as each XML end element is encountered
    * @exception Thrown when invalid XML is encountered
    */
    public final void endElement(String name)
        throws Exception
    {
        // Each case accepts only the end tag of the element that opened the current state and
        // moves back to the parent state. PARAM, STRUCT, STRUCT_VALUE, TABLE_COLUMN and TABLE_ROW
        // first finish the object they were building and attach it.
        switch (state)
        {
            case STATE_REQUEST :
                {
                    // request; end of saprequest, return to ROOT state
                    if (name.equalsIgnoreCase("saprequest"))
                    {
                        state = STATE_ROOT;
                    }
                    else
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT_END", name);
                    }
                    break;
                }
            case STATE_RESPONSE :
                {
                    // response; end of sapresponse, return to ROOT state
                    if (name
                        .equalsIgnoreCase("sapresponse"))
                    {
                        state = STATE_ROOT;
                    }
                    else
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT_END", name);
                    }
                    break;
                }
            case STATE_ERROR :
                {
                    // error; end of saperror, return to prior state
                    if (name.equalsIgnoreCase("saperror"))
                    {
                        // Leaving saperror or sapresult returns to RESPONSE, where the closing
                        // sapresponse tag is accepted.
                        state = STATE_RESPONSE;
                    }
                    else
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT_END", name);
                    }
                    break;
                }
            case STATE_RESULT :
                {
                    // result; end of sapresult, return to prior state
                    if (name
                        .equalsIgnoreCase("sapresult"))
                    {
                        state = STATE_RESPONSE;
                    }
                    else
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT_END", name);
                    }
                    break;
                }
            case STATE_PARAM :
                {
                    // param; end of param; get value from character data, add the parameter to the result object
                    if (name
                        .equalsIgnoreCase("param"))
                    {
                        SapRfcDirectionalParameter dp;
                        dp = makeParameter();
                        // result is a SapResponse when the param sat in sapresult and a SapRequest
                        // when it sat in saprequest, the only two states that open a param. The
                        // type test therefore also selects the state to return to.
                        if (result instanceof SapResponse)
                        {
                            ((SapResponse)result).addDirectionalParameter(dp);
                            state = STATE_RESULT;
                        }
                        else
                        {
                            ((SapRequest)result).addDirectionalParameter(dp);
                            state = STATE_REQUEST;
                        }
                    }
                    else
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT_END", name);
                    }
                    break;
                }
            case STATE_STRUCT :
                {
                    // structure; end of structure; add the structure to the result object
                    if (name
                        .equalsIgnoreCase("struct"))
                    {
                        SapRfcDirectionalParameter rsp;
                        // Wraps the finished structure with the direction read from its start tag;
                        // all of its svals have already been added.
                        rsp = new SapRfcDirectionalParameter(structure, directionCode);
                        if (result instanceof SapResponse)
                        {
                            ((SapResponse)result).addDirectionalParameter(rsp);
                            state = STATE_RESULT;
                        }
                        else
                        {
                            ((SapRequest)result).addDirectionalParameter(rsp);
                            state = STATE_REQUEST;
                        }
                    }
                    else
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT_END", name);
                    }
                    break;
                }
            case STATE_STRUCT_VALUE :
                {
                    // structure value; end of sval element; set field value
                    if (name
                        .equalsIgnoreCase("sval"))
                    {
                        byte[] binaryValue;
                        String stringValue;

                        // Fields are defined and filled in sval order: the third sval defines the
                        // third field and sets the value at index 2.
                        structure.addAttributeDefinition(parameterDefinition);
                        // Numeric fields are converted from the raw text, to a long when precision
                        // is 0 and to a double otherwise. Non-numeric fields are
                        // backslash-decoded, to bytes for host format 8 and to a string for every
                        // other format.
                        if (parameterDefinition.isNumeric())
                        {
                            if (parameterDefinition.getPrecision() == 0)
                            {
                                long longValue = Converter.stringToLong(text);
                                structure.setAttributeValue(valueIndex, longValue);
                            }
                            else
                            {
                                double doubleValue = Converter.stringToDouble(text);
                                structure.setAttributeValue(valueIndex, doubleValue);
                            }
                        }
                        else
                        {
                            if (parameterDefinition.getHostFormat() == 8)
                            {
                                binaryValue = BackslashEscapeEncoder.staticDecode(text);
                                structure.setAttributeValue(valueIndex, binaryValue);
                            }
                            else
                            {
                                stringValue = BackslashEscapeEncoder.staticDecodeToString(text);
                                structure.setAttributeValue(valueIndex, stringValue);
                            }
                        }
                        // Moves to the next field slot for the following sval.
                        valueIndex += 1;
                        state = STATE_STRUCT;
                    }
                    else
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT_END", name);
                    }
                    break;
                }
            case STATE_TABLE :
                {
                    // table; end of table; add the table to the result object
                    if (name.equalsIgnoreCase("table"))
                    {
                        SapRfcDirectionalParameter tp;
                        // Like a struct, the table is attached only at its end tag, after all its
                        // columns and rows have been added.
                        tp = new SapRfcDirectionalParameter(table, directionCode);
                        if (result instanceof SapResponse)
                        {
                            ((SapResponse)result).addDirectionalParameter(tp);
                            state = STATE_RESULT;
                        }
                        else
                        {
                            ((SapRequest)result).addDirectionalParameter(tp);
                            state = STATE_REQUEST;
                        }
                    }
                    else
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT_END", name);
                    }
                    break;
                }
            case STATE_TABLE_DEF :
                {
                    // table definition; end of tdef; return to STATE_TABLE state
                    if (name
                        .equalsIgnoreCase("tdef"))
                    {
                        state = STATE_TABLE;
                    }
                    else
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT_END", name);
                    }
                    break;
                }
            case STATE_TABLE_COLUMN :
                {
                    // table column definition; end of tcol; add the column definition to the table
                    if (name
                        .equalsIgnoreCase("tcol"))
                    {
                        // Columns are added in tcol order, so the table's column layout follows
                        // the document.
                        table.addAttributeDefinition(parameterDefinition);
                        // Returns to TABLE_DEF so further tcol elements can follow.
                        state = STATE_TABLE_DEF;
                    }
                    else
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT_END", name);
                    }
                    break;
                }
            case STATE_TABLE_COUNT :
                {
                    // table row counter; end of tcnt; return to STATE_TABLE state
                    if (name
                        .equalsIgnoreCase("tcnt"))
                    {
                        state = STATE_TABLE;
                    }
                    else
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT_END", name);
                    }
                    break;
                }
            case STATE_TABLE_ROW :
                {
                    // a row in the table; end of trow; set row value, return to STATE_TABLE_COUNT state
                    if (name
                        .equalsIgnoreCase("trow"))
                    {
                        try
                        {
                            // The whole row arrives as one escaped text, which is decoded to
                            // characters and passed to the row in a single call.
                            char[] stringValue = BackslashEscapeEncoder.staticDecodeToString(text).toCharArray();
                            row.setValue(stringValue, 1);
                        }
                        catch(IllegalArgumentException e)
                        {
                            throwException(e.getMessage() );
                        }
                        // Returns to TABLE_COUNT so the next trow can follow.
                        state = STATE_TABLE_COUNT;
                    }
                    else
                    {
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT_END", name);
                    }
                    break;
                }
            default : // STATE_ROOT
                {
                    // No end tag is valid at ROOT: either nothing is open yet or the root element
                    // has already closed.
                    throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_ELEMENT_END", name);
                }
        }
    }

    /*
    * add attribute name-value pair to current element (state should have already been determined by
    * startElement() method)
    */
    private final void attributeAdd(String name, String value)
    {
        // Grows both arrays by 5 slots when they are full, copying the old entries across. With 5
        // attributes stored, a sixth grows them to 10.
        int maxAttr = attributeNames.length;
        if (attributeCount >= maxAttr)
        {
            String[] existingAttrNames = attributeNames;
            String[] existingAttrValues = attributeValues;
            maxAttr += 5;
            attributeNames = new String[maxAttr];
            attributeValues = new String[maxAttr];
            // The new slots past the copied ones start null; they are filled before being read,
            // because attributeFetch stops at attributeCount.
            System.arraycopy(existingAttrNames, 0, attributeNames, 0,
                existingAttrNames.length);
            System.arraycopy(existingAttrValues, 0, attributeValues, 0,
                existingAttrValues.length);
        }
        attributeNames[attributeCount] = name;
        attributeValues[attributeCount] = value;
        attributeCount += 1;
    }

    /*
    * SimpleXmlHandler implementation: collects character data as it is received (i.e., between start tag and end
    * tag)
    */
    public final void value(String name, String value)
        throws Exception
    {
        switch (state)
        {
            // Only param, sval and trow may hold character data. Each call replaces text instead
            // of appending to it, so if the parser delivers content in several calls, only the
            // last piece is kept.
            case STATE_PARAM: // fall through
            case STATE_STRUCT_VALUE: // fall through
            case STATE_TABLE_ROW:

                // inside param/sval/trow element; collect character data
                text = value;
                break;
            // Character data anywhere else, including between child elements, is an error.
            default: // i.e., ANY state other than PARAM/STRUCT_VALUE/TABLE_ROW:
                throwException("ECSSDK_MSGFMT_SAPRFC_XML_UNEXP_CHAR_DATA");
                break;
        }
    }

    /*
    * @return the result object
    */
    public final Object getResult()
    {
        // Starts as null. It is set at the saprequest start tag, or for a response when saperror
        // or sapresult starts. It can be read before the document ends, in which case it holds
        // only the parts attached so far.
        return result;
    }

    /*
    * remove all current attribute names and values
    */
    private final void attributeClear()
    {
        // Only the count is reset; the old strings stay in the arrays, but attributeFetch never
        // looks past attributeCount.
        attributeCount = 0;
    }

    /*
    * SimpleXmlHandler implementation: sets reference to the XML parser; this allows the handler to retrieve the
    * current line number and generate XmlExceptions appropriately
    */
    public final void setParser(SimpleXmlParser parser)
    {
        // The parser is kept only to read its current line number when errors are reported.
        this.parser = parser;
    }

    /*
    * return value for named attribute (return null if attribute does not exist)
    */
    private final String attributeFetch(String attrName)
    {
        String result = null;
        // Linear search with an exact, case-sensitive match. Callers pass lowercase names, which
        // match because attribute lowercases names before storing them. If an attribute is
        // repeated, the first occurrence wins; an absent one gives null.
        for (int i = 0; i < attributeCount; i++)
        {
            if (attributeNames[i].equals(attrName))
            {
                return attributeValues[i];
            }
        }
        return result;
    }

    /*
    * SimpleXmlHandler implementation: invoked as each XML element attribute is decoded; forwards call to
    * attributeAdd() method
    */
    public final void attribute(String name, String value)
        throws Exception
    {
        // Attributes with a null value are dropped, so attributeFetch reports them as absent.
        // Lowercasing the name means Name="x" and NAME="x" are both found under "name".
        if (value != null)
        {
            attributeAdd(name.toLowerCase(), value);
        }
    }

    /*
    * SimpleXmlHandler implementation: invoked on error during XML parsing; throws exception using same error
    * message and line number
    * @exception Thrown when invalid XML is encountered
    */
    public final void error(String message, int line)
        throws XmlException
    {
        // Parser errors are rethrown with the parser's own message and line, without the resource
        // lookup used for the handler's own errors.
        throw new XmlException(message, line);
    }

    /*
    * retrieve integer value for direction attribute for structure/table/parameter
    * @exception Thrown when direction attribute exists but is invalid
    */
    private final int getDirection(String notationName)
        throws XmlException
    {
        String attributeValue;
        int result = 0; // zero for unspecified

        // A missing direction gives 0, and in, out and both (in any case) give 1, 2 and 3. Any
        // other value, e.g. "inout", throws with the localised label and the offending value.
        attributeValue = attributeFetch("direction");
        if (attributeValue != null)
        {
            if (attributeValue
                .equalsIgnoreCase("in"))
            {
                result = 1;
            }
            else
            {
                if (attributeValue
                    .equalsIgnoreCase("out"))
                {
                    result = 2;
                }
                else
                {
                    if (attributeValue
                        .equalsIgnoreCase("both"))
                    {
                        result = 3;
                    }
                    else
                    {
                        // invalid attribute value
                        throwException("ECSSDK_MSGFMT_SAPRFC_XML_INVALID_DIRECTION",
                            Resources.get(notationName), attributeValue);
                    }
                }
            }
        }
        return result;
    }
}
