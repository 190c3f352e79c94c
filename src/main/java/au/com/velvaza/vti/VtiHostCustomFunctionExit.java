package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;

/**
	Abstract class representing an SAP RFC custom function call type.
	
	Custom function exits are identified by their ABAP function name and
	give access to the input parameters, output parameters and tables
	of the function call.

	@see VtiExit
*/
public abstract class VtiHostCustomFunctionExit extends VtiExit
{
	// Host interface and function name
	private VtiHostClientInterface hostInterface;
	private String functionName;

	// Optional input and output and tables collections 
	private SapRfcParameter[] inputParameters;
	/**
	 * Lookups walk these arrays without a null check. Each must be set to an array, possibly
	 * empty, before any parameter or table is requested.
	 */
	private SapRfcParameter[] outputParameters;
	private SapRfcTable[] tables;

	final void setHostInterface(VtiHostClientInterface hostInterface)
	{
		this.hostInterface = hostInterface;
	}

	/**
		Return an optional table associated with the function from the 
		calling ABAP procedure. If the table wasn't sent from the host, null is returned. 
		
		@param name ID of table parameter.
		
		@return SapRfcTable object.
	*/
	public final SapRfcTable getOptionalTable(String name)
	{
		// Returns null when no table has that name.
		return getTable(name, tables);
	}

	/**
		Return an mandatory table associated with the function from
		the host. 
	
		@param name ID of table.
		
		@return SapRfcTable object.
		@exception VtiExitException Table not found
	*/
	public final SapRfcTable getMandatoryTable(String name)
		throws VtiExitException
	{
		SapRfcTable table = getTable(name, tables);
		if (table == null)
		{
			// The message names the host interface, so setHostInterface must have been called
			// before this. The parameter lookups name the exit class instead.
			throw new VtiExitException(
				"!VTI_MSGFMT_HOST_CUSTOM_FUNCTION_TABLE_NOT_FOUND",
				name,
				hostInterface.getName());
		}
		return table;
	}

	final void setFunctionName(String functionName)
	{
		this.functionName = functionName;
	}

	final void setInputParameters(SapRfcParameter[] inputParameters)
	{
		this.inputParameters = inputParameters;
	}

	final void setTables(SapRfcTable[]tables)
	{
		this.tables = tables;
	}

	final void setOutputParameters(SapRfcParameter[] outputParameters)
	{
		this.outputParameters = outputParameters;
	}

	/**
		This method allows you to access a local database table associated
		with the host interface being processed.
		
		@param ldbTableId Local database table ID.
		
		@return Local database table object.
	*/
	public final VtiExitLdbTable getLocalDatabaseTable(String ldbTableId)
	{
		// Uses the host interface's name, so setHostInterface must have been called first.
		return getLocalDatabaseTable(hostInterface.getName(), ldbTableId);
	}

	/**
		Virtual method to execute function call exit.
		
		@exception VtiExitException Exit error.
	*/
	public abstract void execute() throws VtiExitException;

	/**
		Construct a host custom function exit instance. 
	*/
	public VtiHostCustomFunctionExit()
	{
		super(false);
	}

	/**
	 * Names are compared with equals, which is case-sensitive. The search runs from the end, so if
	 * names repeat the last entry wins. A null name on an entry throws NullPointerException.
	 */
	private static final SapRfcParameter getParameter(String paramId, SapRfcParameter[] parameters)
	{
		for (int i = parameters.length; i-- > 0;)
		{
			if (parameters[i].getName().equals(paramId))
				return parameters[i];
		}
		return null;
	}

	/**
		Return a optional input parameter sent from the host to this 
		function and return the SapRfcParameter object. 
		If the parameter wasn't sent by the host, null is returned .
	
		@param paramId ID of parameter.
		
		@return SapRfcParameter object or null if parameter isn't found.
	*/
	public final SapRfcParameter getOptionalInputParameter(String paramId)
	{
		return getParameter(paramId, inputParameters);
	}

	/**
		Return a optional output parameter sent from the host to this 
		function and return the SapRfcParameter object. 
		If the parameter wasn't sent by the host, null is returned .
	
		@param paramId ID of parameter.
		
		@return SapRfcParameter object.
	*/
	public final SapRfcParameter getOptionalOutputParameter(String paramId)
	{
		return getParameter(paramId, outputParameters);
	}

	/**
		Return an mandatory input parameter associated with the function from
		the host. 
	
		@param paramId ID of parameter.
		
		@return SapRfcParameter object.
		@exception VtiExitException Parameter not found
	*/
	public final SapRfcParameter getMandatoryInputParameter(String paramId)
		throws VtiExitException
	{
		SapRfcParameter parameter = getParameter(paramId, inputParameters);
		if (parameter == null)
		{
			// Reports the concrete exit class name, not the host interface.
			throw new VtiExitException(
				"!VTI_MSGFMT_HOST_CUSTOM_FUNCTION_PARAM_NOT_FOUND",
				paramId,
				this.getClass().getName());
		}
		return parameter;
	}

	/**
		Return an mandatory output parameter associated with the function from
		the host. 
	
		@param paramId ID of parameter.
		
		@return SapRfcParameter object.
		@exception VtiExitException Parameter not found
	*/
	public final SapRfcParameter getMandatoryOutputParameter(String paramId)
		throws VtiExitException
	{
		SapRfcParameter parameter = getParameter(paramId, outputParameters);
		if (parameter == null)
		{
			throw new VtiExitException(
				"!VTI_MSGFMT_HOST_CUSTOM_FUNCTION_PARAM_NOT_FOUND",
				paramId,
				this.getClass().getName());
		}
		return parameter;
	}

	/**
	 * Same rules as getParameter: case-sensitive match, last duplicate wins, and the array must
	 * not be null.
	 */
	private static final SapRfcTable getTable(String tableId, SapRfcTable[] tables)
	{
		for (int i = tables.length; i-- > 0;)
		{
			if (tables[i].getName().equals(tableId))
				return tables[i];
		}

		return null;
	}

	/**
		Return the function call being executed from within the exit. 
		
		@return SAP RFC function being executed.	 
	*/
	public final String getFunctionName() { return functionName; }
}
