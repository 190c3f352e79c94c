package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigItem;
import au.com.velvaza.ecssdk.config.ConfigMissingItemException;
import au.com.velvaza.ecssdk.config.ConfigSection;
import au.com.velvaza.ecssdk.encode.BackslashEscapeEncoder;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.ByteArrayUtil;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <code>VtiPrintTemplate</code> implements the logic associated with processing a
 * VTI print template.
 *
 * <p>Multiple templates are allowed; a list of templates is maintained.
 * When a particular template is invoked, substitution variables are
 * resolved using the extra parameters passed at invocation, falling back to
 * the default values from the configuration file.</p>
 *
 * <p>Text is read from a text file into memory and sequences of the form
 * <code>&x:fmt&</code> (where <code>x</code> is a variable name not containing
 * <code>:</code> or <code>&</code>) signify the substitution of
 * values.  <code>x</code> identifies substitution variables, while the optional
 * format specification <code>fmt</code>, of the form <code>dd[Z|S][R|L]</code>,
 * controls or formats the substitution.</p>
 * <ul>
 * <li><code>dd</code> - a number specifying the length of the substitution
 *     value.  Values that are too long are truncated to the specified
 *     length and values that are too short are padded.</li>
 * <li><code>Z</code> - values are padded with zeros.</li>
 * <li><code>S</code> - values are padded with blanks (the default).</li>
 * <li><code>R</code> - the value is right justified; truncation keeps the
 *     end of the value.</li>
 * <li><code>L</code> - the value is left justified (the default).</li>
 * </ul>
 */

public final class VtiPrintTemplate
{
    /**
     * List of print templates previously read from the
     * configuration file.
     */
    private static VtiPrintTemplate[] printTemplates = new VtiPrintTemplate[0];
    
    /**
     * Sequence number used in generating file names.
     */
    private static int sequenceNumber = 0;
    
    /**
     * Name of the print template.
     */
    private String templateName;
    
    /**
     * Name of the print template file.
     */
    private String templateFileName;

    /**
     * If <code>true</code>, errors arising during scanning of
     * substitution variables are overridden.
     */
    private boolean ignoreUnknownVariables;
    
    /**
     * If <code>true</code>, work files are used to facilitate printing.
     */
    private boolean createWorkFiles;
    
    /**
     * Path (with trailing separator) to the directory where work files will
     * be copied to.
     */
    private String workDirectory;
    
    /**
     * Extension (with leading period) used for work files.
     */
    private String workFileExtension;
    
    /**
     * If <code>true</code>, delete work files after printing.
     */
    private boolean deleteWorkFiles;

    /**
     * Number of former days after which work files will be deleted.
     */
    private int expiryDays;
    
    /**
     * If <code>true</code>, run a program to notify a printer
     * that  file is available.
     */
    private boolean executePrintCommand;
    
    /**
     * Shell command used to run the print command.
     */
    private String shellCommand;

    /**
     * Command executed by the shell to print a file.
     */
    private String printCommand;
    
    /**
     * Maximum time to wait for the result of the print command, in seconds.
     */
    private int printCommandTimeout;

    /**
     * <code>1</code> to pass the command as input to the shell program,
     * <code>0</code> not to, <code>-1</code> if not set in the section.
     */
    private int processViaInputStream;
    
    /**
     * If <code>true</code>, print commands are logged.
     */
    private boolean logPrintCommands;
    
    /**
     * System default substitution values.
     */
    private VtiExitKeyValuePair[] substitutionDefaults = null;
    
    /**
     * Bytes representing the image of the template.
     */
    private byte[] templateBytes;

    
    /**
     * Create a <code>VtiPrintTemplate</code> object.  This can be a little
     * heavy-weight since we read the whole file into memory in one hit
     *
     * @param templateName Name of the print template for
     * substitution values.
     * 
     * @param templateFileName Name of the file used as the source
     * of the print template.
     *
     * @param ignoreUnknownVariables If <code>true</code>, errors arising during
     * scanning of substitution variables are overridden
     *
     * @param createWorkFiles If <code>true</code>, generate work
     * files which can be used to print.
     *
     * @param workDirectory Directory where work files will be created.
     *
     * @param workFileExtension Extension used for work files.
     *
     * @param deleteWorkFiles If <code>true</code>, delete work files after printing.
     *
     * @param expiryDays Number of former days after which work files will be deleted.
     *
     * @param executePrintCommand If <code>true</code>, run a program to notify a printer
     * that  file is available.
     *
     * @param shellCommand Shell command used to run the print command.
     *
     * @param printCommand Command executed by the shell to print a file.
     *
     * @param printCommandTimeout Maximum time to wait for the result of the print command,
     * in seconds.
     *
     * @param processViaInputStream <code>1</code> to pass the command as input to the
     * shell program, <code>0</code> not to, <code>-1</code> if not set.
     *
     * @param logPrintCommands If <code>true</code>, print commands are logged
     *
     * @exception FileNotFoundException If the print file does not exist.
     *
     * @exception IOException If an I/O error occurs reading the file.
     */

    public VtiPrintTemplate( String templateName, String templateFileName,
                             boolean ignoreUnknownVariables,
                             boolean createWorkFiles, String workDirectory,
                             String workFileExtension, boolean deleteWorkFiles, int expiryDays,
                             boolean executePrintCommand,
                             String shellCommand, String printCommand,
                             int printCommandTimeout, int processViaInputStream,
                             boolean logPrintCommands )
                                            throws FileNotFoundException, IOException
    {
        this.templateName = templateName;
        this.templateFileName = templateFileName;
        this.ignoreUnknownVariables = ignoreUnknownVariables;
        this.createWorkFiles = createWorkFiles;
        this.workDirectory = workDirectory;
        this.workFileExtension = workFileExtension;
        this.deleteWorkFiles = deleteWorkFiles;
        this. expiryDays = expiryDays;
        this.executePrintCommand = executePrintCommand;
        this.shellCommand = shellCommand;
        this.printCommand = printCommand;
        this.printCommandTimeout = printCommandTimeout;
        this.processViaInputStream = processViaInputStream;
        this.logPrintCommands = logPrintCommands;

        // The whole file is read once here, so later changes to the file are not seen by this
        // instance.
        templateBytes = FileUtil.readFileBytes( templateFileName );
    }    

    /**
     * Construct a print template instance from a section
     * in a configuration file.
     *
     * @param cf Configuration file object
     *
     * @param sectionName Name of the configuration file section
     *
     * @return Print template object corresponding to the template definition
     * in the configuration file
     *
     * @exception ConfigException If an error occurs processing the
     * configuration file.
     **/

    public final static VtiPrintTemplate makeFromConfigFile(
                                                            ConfigFile cf, String sectionName )
                                                                throws ConfigException
    {
        // The template name is the section name after the resource prefix, with one optional
        // leading ':' removed. A section named exactly the prefix, or the prefix plus ":", has no
        // name and is rejected.
        int prefixLen = Resources.get( "VTI_CFGSECT_PRINT_TEMPLATE" ).length();
        String templateName = null;
        if ( sectionName.length() > prefixLen )
        {
            templateName = sectionName.substring( prefixLen );
            if ( templateName.startsWith(":") )
            {
                if ( templateName.length() > 1 )
                {
                    templateName = templateName.substring( 1 );
                }
                else
                {
                    templateName = null;
                }
            }
        }

        if ( templateName == null )
        {
            throw new ConfigException( "!VTI_MSGFMT_BAD_PRINT_TEMPLATE_NAME" );
        }

        // mandatory 

        String templateFileName =
            FileUtil.fixFileName( cf.getString( sectionName,
                                                "!VTI_CFGKEY_TEMPLATE_FILE_NAME" ) );

        // optional, default value if missing 

        boolean ignoreUnknownVariables =
            cf.getBoolean( sectionName, "!VTI_CFGKEY_IGNORE_UNKNOWN_VARIABLES", false );

        boolean createWorkFiles = cf.getBoolean( sectionName, "!VTI_CFGKEY_CREATE_WORK_FILES", true );

        // work file settings (the directory is mandatory when work files are created) 

        String workDirectory = null;
        String workFileExtension = null;
        boolean deleteWorkFiles = false;
        int expiryDays = 0;
        
        if ( createWorkFiles )
        {
            workDirectory =
                FileUtil.fixFileName( cf.getString( sectionName, "!VTI_CFGKEY_WORK_DIRECTORY" ) );
            // A trailing separator is guaranteed here because work file paths are built by plain
            // concatenation in invoke and deleteOldWorkFiles.
            if ( !workDirectory.endsWith( File.separator ) )
            {
                workDirectory = workDirectory + File.separator;
            }

            workFileExtension =
                cf.getString( sectionName, "!VTI_CFGKEY_WORK_FILE_EXTENSION", ".txt" );
            // An extension given as "txt" becomes ".txt". The suffix check in deleteOldWorkFiles
            // relies on the same value.
            if ( !workFileExtension.startsWith(".") )
            {
                workFileExtension = "." + workFileExtension;
            }

            deleteWorkFiles = cf.getBoolean( sectionName, "!VTI_CFGKEY_DELETE_WORK_FILES", true );
            expiryDays = cf.getInteger( sectionName, "!VTI_CFGKEY_WORK_FILE_EXPIRY_DAYS", 0 );
        }
        
        // optional, default value if missing 

        boolean executePrintCommand =
            cf.getBoolean( sectionName, "!VTI_CFGKEY_EXECUTE_PRINT_COMMAND", true );

        // print command settings (the shell command defaults to the General section value) 

        String shellCommand = null;
        String printCommand = null;
        int printCommandTimeout = 0;
        // This stays -1 when the key is absent, because the catch below swallows only the
        // missing-item case. Any other ConfigException still propagates.
        int processViaInputStream = -1;		// -1 when not supplied in the section
        boolean logPrintCommands = false;

        if ( executePrintCommand )
        {
            // The shell command comes from this section, then the General section, and is null if
            // neither sets it.
            shellCommand = cf.getStringWithGlobalDefault( "!VTI_CFGSECT_GENERAL", sectionName,
                                                          "!VTI_CFGKEY_SHELL_COMMAND", null );

            // mandatory
            
            printCommand = cf.getString( sectionName, "!VTI_CFGKEY_PRINT_COMMAND" );

            printCommandTimeout =
                cf.getInteger( sectionName, "!VTI_CFGKEY_PRINT_COMMAND_TIMEOUT", 10 );

            logPrintCommands =
                cf.getBoolean( sectionName, "!VTI_CFGKEY_LOG_PRINT_COMMANDS", true );
            try
            {
                processViaInputStream =
                    cf.getBoolean( sectionName, "!VTI_CFGKEY_PROCESS_COMMAND_VIA_INPUT_STREAM" ) ? 1 : 0;
            }
            catch ( ConfigMissingItemException cmie )
            {
            }	
        }

        // build the print template
        
        VtiPrintTemplate vpt = null;
        
        // FileNotFoundException must be caught before IOException, its superclass, to get the more
        // specific message.
        try
        {
            vpt = new VtiPrintTemplate( templateName, templateFileName,
                                        ignoreUnknownVariables, createWorkFiles, workDirectory, workFileExtension,
                                        deleteWorkFiles, expiryDays,
                                        executePrintCommand, shellCommand, printCommand,
                                        printCommandTimeout, processViaInputStream, logPrintCommands );
        }
        catch ( FileNotFoundException fnfe )
        {
            throw new ConfigException( "!VTI_MSGFMT_PRNT_TEMPL_FILE_MISSING",
                                       templateFileName );
        }
        catch ( IOException ioe )
        {
            throw new ConfigException( "!VTI_MSGFMT_PRNT_TEMPL_FILE_ACCESS",
                                       templateFileName );
        }

        // add substitution variables

        ConfigSection cs = cf.getSection( sectionName );
        // Every keyword with the substitution prefix becomes a default, named by the same ':'
        // stripping as the template name. Values are backslash-decoded, and defaults keep file
        // order.
        if ( cs != null )
        {
            ConfigItem ci;
            String keyword;
            String value;

            String substitutionVariablePrefix =
                Resources.get( "VTI_CFGKEY_SUBSTITUTION_VARIABLE" );
            int svLen;
            String svName;

            for ( int i = 0; i < cs.getItemCount(); i++ )
            {
                ci = cs.getItemAt( i );
                keyword = ci.getKeyword();
                value = ci.getValue();

                if ( keyword.startsWith( substitutionVariablePrefix ) )
                {
                    svLen = substitutionVariablePrefix.length();
                    svName = null;
                    if ( keyword.length() > svLen )
                    {
                        svName = keyword.substring( svLen );
                        if ( svName.startsWith(":") )
                        {
                            if ( svName.length() > 1 )
                            {
                                svName = svName.substring( 1 );
                            }
                            else
                            {
                                svName = null;
                            }
                        }
                    }

                    if ( svName == null || svName.length() == 0 )
                    {
                        throw new ConfigException(
                                                  "!VTI_MSGFMT_PRNT_TEMPL_BAD_SUBST_VAR_NAME" );
                    }

                    vpt.addSubstitutionVariableDefault( svName,
                                                        BackslashEscapeEncoder.staticDecode( value ));
                }
            }

        }

        return vpt;
    }

    /**
     * Substitutes values into the template, optionally writes the result to
     * a work file and optionally runs the print command.
     *
     * <p>The extra parameters are the substitution values for the template;
     * any surrounding <code>&</code> characters are removed from their keys.
     * Variables not found there are looked up in the default values from the
     * configuration file.</p>
     *
     * <p>The exit parameters are passed to the print command as substitution
     * values, with their keys surrounded by <code>&</code> characters.
     * Either list can be <code>null</code>.</p>
     *
     * @param exitParameters List of name-value parameter blocks,
     * used as substitution values for the print command.
     * @param extraParameters List of extra name-value parameter blocks,
     * used to substitute text in the template.
     *
     * @return Byte array of the resulting text
     *
     * @exception VtiExitException If the template cannot be processed, the work
     * file cannot be written or the print command fails.
     */
    
    public final byte[] invoke( VtiExitKeyValuePair[] exitParameters,
                                VtiExitKeyValuePair[] extraParameters )
                                                        throws VtiExitException
    {
        //
        // check, set up and/or get handles on required directories
        //
        
        if ( createWorkFiles )
        {
            // Old files are purged on every invocation, before the directory checks. If the
            // directory does not exist yet, the purge returns quietly.
            deleteOldWorkFiles();
            
            File dir = new File( workDirectory );
            if ( !dir.exists() )
            {
                // The result of mkdirs is not used. Success is judged by the exists check that
                // follows.
                dir.mkdirs();
                if ( !dir.exists() )
                {
                    throw new VtiExitException(
                                               "!VTI_MSGFMT_PRNT_TEMPL_DIR_CREATE",
                                               workDirectory
                                               );
                }
            }
            if ( !dir.isDirectory() || !dir.canWrite() )
            {
                throw new VtiExitException(
                                           "!VTI_MSGFMT_PRNT_TEMPL_DIR_ACCESS",
                                           workDirectory
                                           );
            }
        }

        //
        // format the extra parameters
        //

        String extraParamKey;
        
        if ( extraParameters != null )
        {
            for ( int i = 0; i < extraParameters.length; i++ )
            {
                extraParamKey =
                    extraParameters[i].getKey();

                if ( extraParamKey.startsWith( "&" ) )
                {
                    if ( extraParamKey.length() > 1 )
                    {
                        extraParamKey = extraParamKey.substring( 1 );
                    }
                    else
                    {
                        extraParamKey = "";
                    }
                }
                if ( extraParamKey.endsWith( "&" ) )
                {
                    if ( extraParamKey.length() > 1 )
                    {
                        extraParamKey =
                            extraParamKey.substring( 0, extraParamKey.length() - 1 );
                    }
                    else
                    {
                        extraParamKey = "";
                    }
                }

                if ( extraParamKey.length() == 0 )
                {
                    throw new VtiExitException(
                                               "!VTI_MSGFMT_PRNT_TEMPL_BAD_KEY" );
                }

                // This writes the stripped key back into the caller's pair, so the caller sees the
                // change after the call. Only one '&' is removed from each end: "&&" reduces to ""
                // and is rejected, and "&&A&&" becomes "&A&".
                extraParameters[i].setKey( extraParamKey );
            }
        }

        //
        // substitute the variables in the template
        //

        byte[] source = templateBytes;
	
        ByteArrayOutputStream writtenBytes = new ByteArrayOutputStream();
	
        // translate the source

        //
        // don't use a StreamTokenizer as the variables are not delimited except
        // by '&'
        //

        final int delim = '&';
        int endOfVar;
        String variableName;
        String variableFormat;
        int formatDelimPos;
        boolean rightJustify;
        byte pad;
        int formatNum;
        byte[] value;
        int m, n;

        for ( m = 0; m < source.length; m++ )
        {
            if ( source[m] == delim )
            {

                // find the closing delimiter

                for ( n = m+1; n < source.length; n++ )
                    if ( source[n] == delim )
                        break;

                // With no closing '&', only this byte is written. No later byte is a '&', so the
                // rest of the template is copied verbatim.
                if ( n >= source.length )
                {
                    if ( ignoreUnknownVariables )
                    {
                        writtenBytes.write( source, m, 1 );
                    }
                    else
                    {
                        throw new VtiExitException( "!VTI_MSGFMT_PRNT_TEMPL_UNTERM_SUBST_VAR", templateFileName );
                    }
                }
                else
                {
                    endOfVar = n;

                    // process the variable name and format
		    
                    variableName = new String( source, m+1, endOfVar-m-1 );
                    variableFormat = null;
                    formatDelimPos = variableName.indexOf( ':' );

                    // ':' at position 0 means a form like "&:fmt&" with no variable name.
                    if ( formatDelimPos == 0 )
                    {
                        if ( ignoreUnknownVariables )
                        {
                            writtenBytes.write( source, m, 1 );
                        }
                        else
                        {
                            throw new VtiExitException( "!VTI_MSGFMT_PRNT_TEMPL_MISSING_SUBST_VAR", templateFileName );
                        }
                    }
                    else
                    {	
                        if ( formatDelimPos > 0 )
                        {
                            // A trailing ':' with nothing after it leaves variableFormat null, so
                            // the value is written unformatted.
                            if ( formatDelimPos < variableName.length()-1 )
                            {
                                variableFormat = variableName.substring( formatDelimPos+1 );
                            }
                            variableName = variableName.substring( 0, formatDelimPos );
                        }
                    
                        if ( variableName.length() == 0 )
                        {
                            if ( ignoreUnknownVariables )
                            {
                                writtenBytes.write( source, m, 1 );
                            }
                            else
                            {
                                throw new VtiExitException( "!VTI_MSGFMT_PRNT_TEMPL_MISSING_SUBST_VAR", templateFileName );
                            }
                        }
                        else
                        {
                            // retrieve the value as a byte array 
                            variableName = variableName.toUpperCase();
		    
                            // Lookup is case-insensitive. Extra parameters are searched before the
                            // configured defaults, and the first matching key wins, so later
                            // duplicates are never used.
                            value = null;
                            if ( extraParameters != null )
                            {
                                for ( int list = 0;
                                      list < extraParameters.length;
                                      list++ )
                                {
                                    if ( extraParameters[list].getKey().toUpperCase().equals( variableName ) )
                                    {
                                        value = extraParameters[list].getValueBytes();
                                        break;
                                    }
                                }
                            }
                            if ( value == null )
                            {
                                if ( substitutionDefaults != null )
                                {
                                    for ( int list = 0;
                                          list < substitutionDefaults.length;
                                          list++ )
                                    {
                                        if ( substitutionDefaults[list].getKey().toUpperCase().equals( variableName ) )
                                        {
                                            value = substitutionDefaults[list].getValueBytes();
                                            break;
                                        }
                                    }
                                }
                            }
                            if ( value == null )
                            {
                                if ( ignoreUnknownVariables )
                                {
                                    writtenBytes.write( source, m, 1 );
                                }
                                else
                                {
                                    throw new VtiExitException( "!VTI_MSGFMT_PRNT_TEMPL_UNMATCHED_SUBST_VAR", templateFileName, variableName );
                                }
                            }

                            else
                            {
                                // process the format
                                if ( variableFormat != null )
                                {
                                    final String variableFormatOriginal = variableFormat;
                                    // The unconverted format is kept only for the error message.
                                    variableFormat = variableFormat.toUpperCase();

                                    rightJustify = false;
                                    // 0x20 is an ASCII space and 0x30 is ASCII '0'.
                                    pad = 0x20;
                                    // Suffixes are stripped from the end, justification first,
                                    // then padding. So "10ZR" parses but "10RZ" leaves "10R",
                                    // which fails parseInt as an invalid format. Letters are
                                    // matched case-insensitively because of the toUpperCase above.
                                    if ( variableFormat.endsWith( "R" ) )
                                    {
                                        variableFormat = variableFormat.substring( 0, variableFormat.length()-1 );
                                        rightJustify = true;
                                    }
                                    else if ( variableFormat.endsWith( "L" ) )
                                    {
                                        variableFormat = variableFormat.substring( 0, variableFormat.length()-1 );
                                    }
                                    if ( variableFormat.endsWith( "Z" ) )
                                    {
                                        variableFormat = variableFormat.substring( 0, variableFormat.length()-1 );
                                        pad = 0x30;
                                    }
                                    else if ( variableFormat.endsWith( "S" ) )
                                    {
                                        variableFormat = variableFormat.substring( 0, variableFormat.length()-1 );
                                    }

                                    try
                                    {
                                        // parseInt accepts a leading sign, and an empty string
                                        // (for example the format "Z" alone) throws and is handled
                                        // as an invalid format.
                                        formatNum = Integer.parseInt( variableFormat );
                                    }
                                    catch ( NumberFormatException nfe )
                                    {
                                        if ( ignoreUnknownVariables )
                                        {
                                            writtenBytes.write( source, m, 1 );
                                            // The continue skips the "m = endOfVar" step, so, as
                                            // with the other ignore paths, only the opening '&' is
                                            // emitted and scanning resumes at the next byte.
                                            continue;
                                        }
                                        throw new VtiExitException( "!VTI_MSGFMT_PRNT_TEMPL_INVALID_FORMAT_MASK", templateFileName, variableFormatOriginal );
                                    }
		    
                                    // Lengths are in bytes. With format "6ZR", "42" is padded to
                                    // six bytes with 0x30, right justified, and "12345678" is
                                    // truncated from offset 8-6=2, keeping "345678". Without R the
                                    // first six bytes are kept.
                                    if ( value.length > formatNum )
                                    {
                                        // truncate the value
                                        if ( rightJustify )
                                        {
                                            value = ByteArrayUtil.copy( value, value.length-formatNum, formatNum );
                                        }
                                        else
                                        {
                                            value = ByteArrayUtil.copy( value, 0, formatNum );
                                        }
                                    }
		    
                                    else if ( value.length < formatNum )
                                    {
                                        // pad the value for the right length
                                        value = ByteArrayUtil.pad( value, formatNum, pad, rightJustify );
                                    }
                                }

                                writtenBytes.write( value, 0, value.length );

                                // Setting m to the closing '&' makes the loop's m++ resume just
                                // past the variable. The ignore paths above skip this and write
                                // only the opening '&', so the name and closing '&' are copied as
                                // plain bytes, and that closing '&' can then open a new variable
                                // scan.
                                m = endOfVar;
                            }	// end-else of value found
                        }
                    }
                }
            }	// end-if of found '&'
            else
            {
                writtenBytes.write( source, m, 1 );
            }
        }	// end-for
	
        // The substituted bytes are returned whether or not a work file or print command is used.
        byte[] rc = writtenBytes.toByteArray();
	
        // create the output file - for the printing program to use as required
        // (and even if it is not run - it is up to the user)
        
        String filedir = "";
        String filename = "";
        String fileabspath = "";
        File workFile = null;
        
        if ( createWorkFiles )
        {
            // use an output filename which is reasonably unique
            
            StringBuffer sb = new StringBuffer();
            // The name is the local date and time, a process-wide sequence number and the
            // extension. Two invocations in the same second therefore get different names, and
            // deleteOldWorkFiles recognises them by this layout.
            sb.append( DateFormatter.format( "yyyyMMdd_HHmmss_" ) );
            sb.append( getNextSequenceNumber() );
            sb.append( workFileExtension );
            filename = sb.toString();

            sb = new StringBuffer();
            sb.append( workDirectory );
            sb.append( filename );

            workFile = new File( sb.toString() );
            
            try
            {
                FileOutputStream workFileOutputStream =
                    new FileOutputStream( workFile );
		
                try
                {
                    workFileOutputStream.write( rc, 0, rc.length );
                }
                finally
                {
                    workFileOutputStream.close();
                }
            }
            catch ( IOException ioe )
            {
                String etxt =
                    Resources.get( "VTI_MSGFMT_PRNT_TEMPL_IO_ERROR", filename );
                Log.error( etxt, ioe );
                throw new VtiExitException( etxt );
            }
            
            // filedir is the work directory without its trailing separator, so "out/" gives "out".
            // A directory that is just the root separator gives "".
            filedir = workDirectory;
            if ( filedir.endsWith( File.separator ) )
            {
                if ( filedir.equals( File.separator ) )
                {
                    filedir = "";
                }
                else
                {
                    filedir =
                        filedir.substring( 0,
                                           filedir.length() - File.separator.length() );
                }
            }

            fileabspath = FileUtil.getAbsolutePath( workFile );
        }
        
        // if instructed to execute a program to notify a printing program, do so
	
        if ( executePrintCommand )
        {
            // build the substitution values for the command
	    
            String[][] svs;

            // Slots 0-3 are reserved for the file values set below. When work files are not
            // created, those values stay "".
            if ( ( exitParameters == null ) || exitParameters.length == 0 )
            {
                svs = new String[4][];
            }
            else
            {
                String substitutionKey;
                String substitutionValue;
                
                svs = new String[exitParameters.length+4][];
                
                for ( int i=0; i<exitParameters.length; i++ )
                {
                    substitutionKey = exitParameters[i].getKey().trim();
                    substitutionValue = exitParameters[i].getValue();

                    // Exit keys are trimmed and wrapped in '&' only where a delimiter is missing,
                    // so "&A&" and "A" both become "&A&".
                    if ( !substitutionKey.startsWith( "&" ) )
                    {
                        substitutionKey = "&" + substitutionKey;
                    }
                    if ( !substitutionKey.endsWith( "&" ) )
                    {
                        substitutionKey = substitutionKey + "&";
                    }

                    svs[i+4] = new String[]{ substitutionKey, substitutionValue };
                }
            }
	    
            // add the output file parameters to the command substitution values
            // (filepath and fileabspath both hold the absolute path)

            svs[0] = new String[]{ "&filedir&", filedir };
            svs[1] = new String[]{ "&filename&", filename };
            svs[2] = new String[]{ "&filepath&", fileabspath };
            svs[3] = new String[]{ "&fileabspath&", fileabspath };
	    
            // create the system task
	    
            VtiSystemCommand sc = new VtiSystemCommand( shellCommand, printCommand,
                                                        processViaInputStream );

            try
            {
                sc.execute( svs, printCommandTimeout, logPrintCommands );
            }
            catch ( ThreadDeath td )
            {
                throw td;	// rethrow so the thread can terminate
            }
            catch ( Throwable th )
            {
                String etxt = Resources.get( "VTI_MSGFMT_PRNT_TEMPL_PRINT_COMMAND_ERROR", templateName );

                Log.error( etxt );
                Log.error( "!VTI_MSGFMT_SYSTEM_COMMAND_ERROR", sc.toString(), th );

                throw new VtiExitException( etxt );
            }
        }

        // delete the work file
        
        if ( createWorkFiles && deleteWorkFiles )
        {
            // The file is deleted only after the command returns without throwing. On failure the
            // exception leaves it behind for a later expiry purge, and the result of delete is not
            // checked.
            workFile.delete();
        }

        // return whatever was produced
        
        return rc;
    }

    /**
     * Handle the printing of templates.
     *
     * @param template Name of the template
     * @param exitPairs Anything which arrives through an exit already
     * @param extraPairs Additional parameters and values
     *
     * @return A byte array representing the template, suitable for writing
     * to a file or sending to a printer
     *
     * @exception VtiExitException Caused if the template does not exist
     */
    
    public static final byte[] invoke( String template,
                                       VtiExitKeyValuePair[] exitPairs,
                                       VtiExitKeyValuePair[] extraPairs )
                                          throws VtiExitException
    {
        VtiPrintTemplate printTemplate = null;
        for ( int i=0; i<printTemplates.length; i++ )
        {
            // Template names match case-sensitively, unlike variable names. With duplicate names,
            // the first registered template is always used.
            if ( printTemplates[i].getPrintTemplateName().equals( template ) )
            {
                printTemplate = printTemplates[i];
                break;
            }
        }
        if ( printTemplate == null )
        {
            throw new VtiExitException( "!VTI_MSGFMT_PRNT_TEMPL_UNKNOWN_TEMPLATE",
                                        template );
        }

        return printTemplate.invoke( exitPairs, extraPairs );
    }

    /**
     * Process the print template sections of a configuration file. 
     *
     * @param cf Configuration file object
     *
     * @exception ConfigException Caused if a configuration file entry
     * does not define a correct or complete template.
     */

    public static final void processConfigFile( ConfigFile cf ) throws ConfigException
    {
        String prefix = Resources.get( "VTI_CFGSECT_PRINT_TEMPLATE" );

        String sectionName;
        VtiPrintTemplate pt;
        VtiPrintTemplate[] oldArray;

        for ( int i = 0; i < cf.getSectionCount(); i++ )
        {
            sectionName = cf.getSectionAt( i ).getName();
            if ( sectionName.startsWith( prefix ) )
            {
                // create the template
                pt = makeFromConfigFile( cf, sectionName );

                // store the template in a list, expanding the array as required
                oldArray = printTemplates;
                // The array is rebuilt one element longer for each template. Calling
                // processConfigFile again appends rather than replacing entries.
                printTemplates = new VtiPrintTemplate[oldArray.length+1];
                for ( int j=0; j<oldArray.length; j++ )
                {
                    printTemplates[j] = oldArray[j];
                }
                printTemplates[oldArray.length] = pt;

                // decommission the old work files
                pt.deleteOldWorkFiles();
            }
        }
    }

    /**
     * Threads may need unique files for printing.
     *
     * @return A number used for naming work files
     */

    public static final synchronized int getNextSequenceNumber()
    {
        // Synchronized so concurrent invocations never share a number. The int counter is shared
        // by all templates and wraps to negative after Integer.MAX_VALUE.
        return ++sequenceNumber;
    }

    /**
     * Deletes expired work files of this print template.
     *
     * <p>Tries to delete superannuated work files in the work directory.
     * Ignore any error reading the current date - if we don't know the date,
     * we don't know what is out of date.  Don't bother to look if the work
     * directory does not exist.</p>
     *
     * <p>Only files whose names start with a date and time and end with the
     * work file extension are considered.</p>
     */

    public final void deleteOldWorkFiles()
    {
        if ( !createWorkFiles )
        {
            return;
        }

        File workDir = new File( workDirectory );

        if ( !( workDir.exists()
                && workDir.isDirectory() && workDir.canWrite() ) )
        {
            return;
        }

        // This is the same 14-digit layout used for the file name date and time, taken expiryDays
        // before now. With the default expiryDays of 0, every matching work file stamped up to the
        // current second qualifies for deletion. If it cannot be read as a number, nothing is
        // deleted.
        String maxDateTimeS = DateFormatter.format( "yyyyMMddHHmmss",
                                   System.currentTimeMillis() - expiryDays * 86400000L );
        long maxDateTime;
        try
        {
            maxDateTime = Converter.stringToLong( maxDateTimeS );
        }
        catch ( NumberFormatException nfe )
        {
            return;
        }

        // list() returns null on an I/O error, which is treated as an empty directory.
        String[] workFileNames = workDir.list();
        if ( workFileNames == null )
        {
            workFileNames = new String[0];
        }

        File oldWorkFile;
        
        // should be <yyyyMMdd>_<HHmmss>_<sequence><extension>
        
        for ( int i=0; i<workFileNames.length; i++ )
        {
            String wfn = workFileNames[i];
            // Names must look like <yyyyMMdd>_<HHmmss>_<sequence><extension>: digits at 0-7, '_'
            // at 8, digits at 9-14, '_' at 15. 21 is those 16 characters plus a one-digit sequence
            // and a four-character extension such as ".txt". The minimum stays 21 whatever the
            // extension is.
            if ( wfn.length() >= 21
                 && wfn.charAt( 8 ) == '_'
                 && wfn.charAt( 15 ) == '_'
                 && wfn.endsWith( workFileExtension ) )
            {
                String oldDateS = wfn.substring( 0, 8 );
                String oldTimeS = wfn.substring( 9, 15 );
                // Joining date and time gives the same 14-digit layout as the current stamp at
                // line 992, so the two longs compare in date order.
                String chars = oldDateS + oldTimeS;
                long chara;

                try
                {
                    chara =
                        Converter.stringToLong( chars );
                }
                catch ( NumberFormatException nfe )
                {
                    // Names with non-digit date or time characters are left alone.
                    continue;
                }

                if ( chara <= maxDateTime )
                {
                    oldWorkFile =
                        new File( workDirectory + wfn );

                    oldWorkFile.delete();
                }
            }
        }
    }

    /**
     * Obtain a list of registered print templates.
     *
     * @return List of print template objects in the template registry.
     */

    public final static VtiPrintTemplate[] getPrintTemplates()
    {
        return printTemplates;
    }

    // instance methods

    /**
     * Process any default substitution variables. 
     *
     * @param key Name of the substitution variable
     *
     * @param value Byte array value of the substitution variable
     */

    public final void addSubstitutionVariableDefault( String key, byte[] value )
    {
        VtiExitKeyValuePair newEntry =
            new VtiExitKeyValuePair( key, value );
        
        // Each default is appended, so lookup order follows configuration order.
        if ( substitutionDefaults == null )
        {
            substitutionDefaults = new VtiExitKeyValuePair[]{ newEntry };
            return;
        }
        
        int count = substitutionDefaults.length;
        VtiExitKeyValuePair[] newList = new VtiExitKeyValuePair[count+1];
        System.arraycopy( substitutionDefaults, 0, newList, 0, count );
        
        newList[count] = newEntry;	// insert the new default at the end of the list

        substitutionDefaults = newList;
    }

    /**
     * Obtain the print template name - a basic accessor. 
     *
     * @return Name of the print template
     */
    
    public final String getPrintTemplateName()
    {
        return templateName;
    }
}
