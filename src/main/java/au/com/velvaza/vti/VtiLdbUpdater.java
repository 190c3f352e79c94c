package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.saprfc.SapRfcConstants;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.storage.StorageItemProcessor;
import au.com.velvaza.ecssdk.storage.StorageOrderSpecification;
import au.com.velvaza.ecssdk.storage.StorageSelectCondition;
import au.com.velvaza.ecssdk.storage.StorageSelectConditionGroup;
import au.com.velvaza.ecssdk.storage.StorageTable;
import au.com.velvaza.ecssdk.storage.StorageUpdateValue;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;

import java.util.Vector;

//! LDB up/down loading thread class
public final class VtiLdbUpdater
	extends EnhancedThread
	implements StorageItemProcessor
{
	public static final int
		NO_TASK=0,
		CHANGE=1,
		DOWNLOAD=2,
		REFRESH=3,
		UPLOAD=4;

	private Vector
		transferDatas=null;

	private boolean
		halted=false;

	private ObjectHandle
		resourceHandle=new ObjectHandle();

	private VtiHostClientInterface
		hostInterface=null;

	private static int
		threadCount=0;

	private boolean
		bufferFull=false;

	private boolean
		taskFailed=false;

	private VtiLdbRequest
		currentRequest=null;

	private Vector
		bufferedRows=null;

	private VtiLdbTable
		currentTable=null;

	private	int
		currentTask=NO_TASK;

	private int
		transferBufferSize=0,
		remainingBufferSpace=0;

	//! Evaluates the is-Available flag
	public final boolean isAvailable()
	{
		// Free only when no task is assigned; a task needing more buffers keeps it busy until its
		// pass ends.
		if (currentTask!=NO_TASK)
		{
			return false;
		}

		return true;
	}

	//! Processes a table row, returning false if a full buffer needs to be flushed
	public final boolean process(StorageTable table, Storable row)
	{
		//Declare variables and objects
		int
			fieldCount,
			i;

		String
			fieldValue;

		VtiLdbTableRow
			tableRow;

		VtiTransferData
			bufferedTransferData[];

		//Initialise variables and objects
		tableRow=(VtiLdbTableRow)row;

		tableRow.setTable(currentTable);
		fieldCount=currentTable.getFieldCount();
		bufferedTransferData=new VtiTransferData[fieldCount];

		//Buffer the transfer data for flushing to the array
		for (i=fieldCount;i-->0;)
		{
			fieldValue=tableRow.getFieldValueAt(i);

			//Do we send nulls (i.e. empty or 0) fields for this interface?
			if ((!hostInterface.getUseTransferFieldsFlag())&&
				((fieldValue.length()<=0)||(fieldValue.equals("0"))))
			{
				bufferedTransferData[i]=null;
			}
			else
			{
				//NB: Using these specific values can lead an estimation error towards the end of the buffer,
				//but it's a good tradeoff against the time to arrive at the exact value.
				bufferedTransferData[i]=
					new VtiTransferData(
						hostInterface.getHostInterfaceId(),
						bufferedRows.size()+1, //Rows start from 1
						i+1, //Columns start from 1
						fieldValue,
						"",
						false,
						false);

				//Estimated header size per field
				remainingBufferSpace-=57;

				// Size is estimated, not measured: each sent field costs 57, and a value over 40
				// characters costs another 62+128. For example, three sent fields with one long
				// value use 3*57+190=361.
				if (fieldValue.length()>40)
				{
					remainingBufferSpace-=62+128;
				}
			}
		}

		//Not enough buffer space available?
		if ((transferBufferSize>0)&&(remainingBufferSpace<0))
		{
			//Must have at least one row
			if (bufferedRows.size()>0)
			{
				//Done for now
				bufferFull=true;

				// Returning false ends the scan with this row left out. bufferFull then makes
				// performTask send more buffers, and the row is selected again on the next pass
				// because it is still unstamped.
				return false;
			}
		}

		//Buffer the row and data for this task
		bufferedRows.addElement(tableRow);

		for (i=0;i<fieldCount;i++)
		{
			if (bufferedTransferData[i]!=null)
			{
				transferDatas.addElement(bufferedTransferData[i]);
			}
		}

		return true;
	}

	//! Thread processing loop
	private final void process()
	{
		//Declare variables and objects
		boolean
			taskDone;

		//Continue until the server exits
		while ((!VtiServer.finished())&&(!halted))
		{
			setCurrentThreadStatus("!VTI_THREAD_STATE_IDLE");

			try
			{
				//Do we have any work to do?
				if (currentTask==NO_TASK)
				{
					snooze(1000);

					continue;
				}

				//Attempt to perform the task, which returns false if it has to be repeated
				taskDone=performTask();

				// The table's in-progress mark is cleared whether the task finished or has to be
				// repeated.
				currentTable.setTaskInProgress(NO_TASK);

				if (taskDone)
				{
					//Upload has no requirement to be flagged as attempted
					if (currentTask==DOWNLOAD)
					{
						currentTable.setDownloadAttemptedFlag(true);
					}

					//Just been refreshed?
					if (currentTable.getName().equals("VTI_BINARY_HEADER"))
					{
						VtiBinaryFileManager.checkBinaryFiles(hostInterface,true,false);
					}

					//Flag it's done, and whether it was successfully done
					currentRequest.setSuccessfulFlag(!taskFailed);
					currentRequest.setProcessedFlag(true);
				}
				else
				{
					//Flag it's ready to process again
					currentRequest.setReadyFlag(true);
				}

				currentTable=null;
				// Once currentTask is NO_TASK, isAvailable reports this thread free for
				// assignRequest.
				currentTask=NO_TASK;
				currentRequest=null;
			}
			catch (Exception e)
			{
				// An exception with no task assigned is ignored and the loop carries on.
				if (currentTask!=NO_TASK)
				{
					//Log the task failure
					logTaskFailure(e);

					//Upload has no requirement to be flagged as attempted
					if (currentTask==DOWNLOAD)
					{
						currentTable.setDownloadAttemptedFlag(true);
					}

					//Just been refreshed?
					if (currentTable.getName().equals("VTI_BINARY_HEADER"))
					{
						VtiBinaryFileManager.checkBinaryFiles(hostInterface,true,false);
					}

					//Flag table's error state
					currentTable.setErrorState();
					// The error path discards any partial transfer position.
					currentTable.setLastBufferRow(0);
					currentTable.setTaskInProgress(NO_TASK);

					currentTable=null;

					//Consider the job done!
					currentRequest.setSuccessfulFlag(false);
					currentRequest.setProcessedFlag(true);

					//Drop down to waiting
					currentTask=NO_TASK;
					currentRequest=null;
				}
			}
		}
	}

	//! Processes upload / download reply entries
	public static final boolean processLdbReplyData(
		VtiHostClientInterface hostInterface,
		ObjectHandle storageHandler,
		VtiTransferHeader[] tableTransferHeaders,
		int task)
		throws Exception
	{
		//Declare variables and objects
		int
			i;

		String
			tableName;

		VtiLdbTable
			table;

		//Pass each table through the routine to process it
		for (i=0;i<tableTransferHeaders.length;i++)
		{
			//Check if the table exists
			tableName=tableTransferHeaders[i].getTableName();

			table=
				VtiLdbManager.getTable(
					hostInterface.getHostInterfaceId(),
					tableName);

			if (table==null)
			{
				Log.error(
					"!VTI_MSGFMT_LDB_TASK_TABLE_NOT_FOUND",
					new String[] {
						tableName,
						VtiLdbRequest.getTaskDescription(task),
						hostInterface.getName()});

				return false;
			}

			if (processLdbReplyData(
				hostInterface,
				storageHandler,
				table,
				tableTransferHeaders[i],
				task)==false)
			{
				return false;
			}
		}

		return true;
	}

	//! Processes upload / download reply entries for a single table
	private final static boolean processLdbReplyData(
		VtiHostClientInterface hostInterface,
		ObjectHandle storageHandler,
		VtiLdbTable table,
		VtiTransferHeader tableTransferHeader,
		int task)
		throws Exception
	{
		//Declare variables and objects
		boolean
			clearContentsFlag,
			replyDataFlag,
			noStampUpdateFlag,
			mustExistFlag,
			noDuplicatesFlag,
			deleteMode,
			updateMode,
			switchedToUpdateMode,
			badColumnFlag,
			setRowValue,
			addSelectCriterion;

		int
			fieldIndex,
			timeStampFieldIndex,
			seqNoFieldIndex,
			hostSequenceNumber,
			lastRowNumber,
			currentColumnNumber,
			currentRowNumber,
			n,
			o,
			p,
			currentTransferDataIndex;

		StorageHandler
			storHandler;

		String
			timeStampFieldId,
			seqNoFieldId,
			hostTimeStamp,
			currentFieldValue,
			rowFieldValue,
			currentUpdateIndicator;

		StringBuffer
			keyBuf;

		VtiLdbTableRow
			rowArray[],
			newRow;

		VtiLdbTableField
			fields[],
			keyFields[];

		VtiTransferData
			td,
			tableTransferData[];

		StorageSelectCondition
			selectCriteria[];

		StorageSelectConditionGroup
			keylessSelectGroup,
			group;

		StorageUpdateValue
			updateValues[];

		//Initialise variables and objects
		storHandler=(StorageHandler)storageHandler.get();
		clearContentsFlag=tableTransferHeader.getClearContentsFlag();
		replyDataFlag=tableTransferHeader.getReplyDataFlag();
		noStampUpdateFlag=tableTransferHeader.getNoStampUpdateFlag();
		rowArray=tableTransferHeader.getRows();
		tableTransferData=tableTransferHeader.getData();

		// Clearing and stamping cannot both happen: with clearContentsFlag set, uploaded rows are
		// not stamped.
		if (clearContentsFlag)
		{
			// The handle starts empty when a caller has no handler. A handler obtained here is
			// stored back into the handle so the caller can reach it.
			if (storHandler==null)
			{
				storHandler=VtiStorage.getStorageHandler();
				storageHandler.set(storHandler);
			}

			//Clear the whole table
			storHandler.deleteAll(table.getRowStorageTableName());
		}
		//On an upload response header do we update the time and seqno fields of the uploaded rows?
		else if ((task==UPLOAD)&&(rowArray!=null)&&(!noStampUpdateFlag))
		{
			if (storHandler==null)
			{
				storHandler=VtiStorage.getStorageHandler();
				storageHandler.set(storHandler);
			}

			//Get the time stamp and sequence number fields for the uploaded record which we want to update from the server reply fields
			timeStampFieldId=table.getUploadTimeStampField();
			timeStampFieldIndex=timeStampFieldId.equals("")?-1:table.getFieldIndex(timeStampFieldId);

			seqNoFieldId=table.getUploadSeqNoField();
			seqNoFieldIndex=seqNoFieldId.equals("")?-1:table.getFieldIndex(seqNoFieldId);

			if ((timeStampFieldIndex>=0)||(seqNoFieldIndex>=0))
			{
				//Set up the criteria for row selection
				fields=table.getFields();
				// Conditions are built once for all rows and only their values change per row.
				// Slots of the stamp fields stay null and are never touched.
				selectCriteria=new StorageSelectCondition[fields.length];
				group=new StorageSelectConditionGroup(true);

				for (fieldIndex=0;fieldIndex<fields.length;fieldIndex++)
				{
					//Skip the timestamp and seq no fields
					if ((fieldIndex!=timeStampFieldIndex)&&(fieldIndex!=seqNoFieldIndex))
					{
						selectCriteria[fieldIndex]=
							new StorageSelectCondition(
								fields[fieldIndex].getFieldId(),
								0,
								"");

						group.addCriterion(selectCriteria[fieldIndex]);
					}
				}

				hostTimeStamp=tableTransferHeader.getHostTimeStamp();
				hostSequenceNumber=tableTransferHeader.getHostSequenceNumber();

				if ((timeStampFieldIndex>=0)&&(seqNoFieldIndex>=0))
				{
					//Set up the field values for update
					updateValues=new StorageUpdateValue[2];
					updateValues[0]=new StorageUpdateValue(timeStampFieldId,hostTimeStamp);
					updateValues[1]=new StorageUpdateValue(seqNoFieldId,Converter.integerToString(hostSequenceNumber));
				}
				else if (timeStampFieldIndex>=0)
				{
					//Set up the field value for update
					updateValues=new StorageUpdateValue[1];
					updateValues[0]=new StorageUpdateValue(timeStampFieldId,hostTimeStamp);
				}
				else
				{
					//Set up the field value for update
					updateValues=new StorageUpdateValue[1];
					updateValues[0]=new StorageUpdateValue(seqNoFieldId,Converter.integerToString(hostSequenceNumber));
				}

				//Process each row that was sent
				for (n=0;n<rowArray.length;n++)
				{
					//Set up the selection criteria for the next update operation
					for (o=0;o<fields.length;o++)
					{
						//Skip the timestamp and seq no fields
						if ((o!=timeStampFieldIndex)&&(o!=seqNoFieldIndex))
						{
							selectCriteria[o].setFieldValue(rowArray[n].getFieldValueAt(o));
						}
					}

					//Update the time stamp and / or sequence number of the matching rows
					try
					{
						storHandler.updateWhere(table.getRowStorageTableName(),updateValues,group);
					}
					catch (StorageException e)
					{
						//Log it with the row's key, but continue
						keyFields=table.getKeyFields();

						keyBuf=new StringBuffer();

						for (p=0;p<keyFields.length;p++)
						{
							keyBuf.append(p>0?" ":"");
							keyBuf.append(rowArray[n].getFieldValue(keyFields[p].getFieldId()));
						}

						Log.error(
							"!VTI_MSGFMT_LDB_TASK_TS_SEQNO_UPDATE_ERROR",
							new String[] {
								table.getName(),
								hostInterface.getName(),
								keyBuf.toString()});
					}
				}
			}
		}

		//Do we have any table data to apply to the table?
		if ((tableTransferData==null)||(tableTransferData.length<=0))
		{
			return true;
		}

		//Upload replies only carry data if flagged
		if ((task==UPLOAD)&&(!replyDataFlag))
		{
			//Nothing to do
			return true;
		}

		if (storHandler==null)
		{
			storHandler=VtiStorage.getStorageHandler();
			storageHandler.set(storHandler);
		}

		//Set up the field meta data
		fields=table.getFields();

		newRow=null;
		keylessSelectGroup=null;
		lastRowNumber=-1;
		deleteMode=false;
		updateMode=false;
		mustExistFlag=false;
		noDuplicatesFlag=false;
		badColumnFlag=false;

		//Process the response
		for (currentTransferDataIndex=0;currentTransferDataIndex<tableTransferData.length;currentTransferDataIndex++)
		{
			td=tableTransferData[currentTransferDataIndex];
			currentRowNumber=td.getRowNumber();
			currentColumnNumber=td.getColumnNumber();
			currentFieldValue=td.getFieldValue();
			currentUpdateIndicator=td.getUpdateIndicator();

			//Are we dealing with a new row? Then process what is currently constructed
			if ((lastRowNumber>0)&&(lastRowNumber!=currentRowNumber))
			{
				//Rows with a bad column number are skipped
				if (!badColumnFlag)
				{
					processSingleLdbReply(
						hostInterface,
						storHandler,
						table,
						task,
						newRow,
						keylessSelectGroup,
						mustExistFlag,
						noDuplicatesFlag);
				}

				newRow=null;
				keylessSelectGroup=null;
				deleteMode=false;
				updateMode=false;
				mustExistFlag=false;
				noDuplicatesFlag=false;
				badColumnFlag=false;
			}

			//Keep the row number for processing
			lastRowNumber=currentRowNumber;

			//Do we need to validate matching rows exist?
			if (td.getMustExistFlag())
			{
				mustExistFlag=true;
			}

			//Do we need to avoid duplicates of this row?
			if (td.getNoDuplicatesFlag())
			{
				noDuplicatesFlag=true;
			}

			//Column numbers start from 1
			if ((currentColumnNumber<1)||(currentColumnNumber>fields.length))
			{
				Log.error(
					"!VTI_MSGFMT_LDB_TASK_BAD_COLUMN_NUMBER",
					new String[] {
						Converter.integerToString(currentColumnNumber),
						VtiLdbRequest.getTaskDescription(task),
						table.getName(),
						hostInterface.getName()});

				badColumnFlag=true;

				continue;
			}

			//The first delete or update indicator of a row determines its mode
			switchedToUpdateMode=false;

			if ((!deleteMode)&&(!updateMode))
			{
				if (currentUpdateIndicator.equalsIgnoreCase("X")||
						currentUpdateIndicator.equalsIgnoreCase("D"))
				{
					deleteMode=true;
				}

				if (currentUpdateIndicator.equalsIgnoreCase("U"))
				{
					updateMode=true;
					switchedToUpdateMode=true;
				}
			}

			//Values set before switching to update mode become selection criteria
			if ((switchedToUpdateMode)&&(newRow!=null))
			{
				if (keylessSelectGroup==null)
				{
					keylessSelectGroup=new StorageSelectConditionGroup(true);
				}

				//Process each field in the row buffer
				for (p=0;p<newRow.getFieldCount();p++)
				{
					rowFieldValue=newRow.getFieldValueAt(p);

					//Do we have a value?
					if (rowFieldValue!=null)
					{
						keylessSelectGroup.addCriterion(
							new StorageSelectCondition(
								fields[p].getFieldId(),
								0,
								rowFieldValue));
					}
				}

				newRow=null;
			}

			setRowValue=false;
			addSelectCriterion=false;

			if (deleteMode)
			{
				//Deletion values are selection criteria
				if (keylessSelectGroup==null)
				{
					keylessSelectGroup=new StorageSelectConditionGroup(true);
				}

				// In delete mode only cells marked X or D add criteria; other cells of the row are
				// ignored.
				if (currentUpdateIndicator.equalsIgnoreCase("X")||
						currentUpdateIndicator.equalsIgnoreCase("D"))
				{
					addSelectCriterion=true;
				}
			}
			else if (updateMode)
			{
				if (keylessSelectGroup==null)
				{
					keylessSelectGroup=new StorageSelectConditionGroup(true);
				}

				if (newRow==null)
				{
					newRow=new VtiLdbTableRow(table,true);
				}

				//Update values go to the row, the others are selection criteria
				if (currentUpdateIndicator.equalsIgnoreCase("U"))
				{
					setRowValue=true;
				}
				else
				{
					addSelectCriterion=true;
				}
			}
			else
			{
				//Insert mode
				if (newRow==null)
				{
					newRow=new VtiLdbTableRow(table,true);
				}

				setRowValue=true;
			}

			if (setRowValue)
			{
				newRow.setFieldValueAt(
						currentColumnNumber-1,
						currentFieldValue,
						false,
						false);
			}

			if (addSelectCriterion)
			{
				keylessSelectGroup.addCriterion(
					new StorageSelectCondition(
						fields[currentColumnNumber-1].getFieldId(),
						0,
						currentFieldValue));
			}
		}

		//Nothing left to process, or the last row had a bad column number?
		if (((newRow==null)&&(keylessSelectGroup==null))||(badColumnFlag))
		{
			return true;
		}

		//Process the final row
		processSingleLdbReply(
			hostInterface,
			storHandler,
			table,
			task,
			newRow,
			keylessSelectGroup,
			mustExistFlag,
			noDuplicatesFlag);

		//Signal success
		return true;
	}

	//!Run the processing operation (ThreadRunnable)
	public final void runThread()
	{
		initialise();
		process();
		finalise();
	}

	//!Constructor
	public VtiLdbUpdater()
	{
		//Initialise variables and objects
		super("!VTI_THREAD_NAME_LDB_UPDATER",Converter.integerToString(VtiLdbUpdater.getNextThreadNumber()));

		//Daemon thread
		setDaemon(true);
	}

	//Processes the data for one row
	private final static boolean processSingleLdbReply(
		VtiHostClientInterface hostInterface,
		StorageHandler storHandler,
		VtiLdbTable table,
		int task,
		VtiLdbTableRow newRow,
		StorageSelectConditionGroup keylessSelectGroup,
		boolean mustExistFlag,
		boolean noDuplicatesFlag)
		throws StorageException
	{
		//Declare variables and objects
		boolean
			hasAnyValue;

		int
			k,
			interfaceId;

		String
			fieldValue;

		Storable
			selectRows[];

		//Initialise variables and objects
		interfaceId=hostInterface.getHostInterfaceId();

		if (newRow==null)
		{
			//Check that the table has something in the where clause
			if ((keylessSelectGroup==null)||(keylessSelectGroup.getCriteria().length==0))
			{
				Log.error(
					"!VTI_MSGFMT_LDB_TASK_MISSING_DELETE_FIELDS",
					new String[] {
						VtiLdbRequest.getTaskDescription(task),
						table.getName(),
						hostInterface.getName()});

				return false;
			}

			//Delete the matching row(s)
			storHandler.deleteWhere(table.getRowStorageTableName(),keylessSelectGroup);
		}
		else
		{
			if (keylessSelectGroup==null)
			{
				//Store the new row
				newRow.assignDefaultValues();

				// Insert path: no criteria were collected, so the row is stored as new after
				// defaults are filled in.
				storHandler.store(newRow,true,!noDuplicatesFlag);

				//Flush any number ranges cached for the row
				if (table.getNumberRangeTableFlag())
				{
					VtiNumberRange.flushNumberRange(interfaceId,newRow);
				}
			}
			else
			{
				//Set the changes to all matching records

				//Check that there is something to update
				hasAnyValue=false;

				if (newRow!=null)
				{
					hasAnyValue=newRow.hasAnyValue();
				}

				if (!hasAnyValue)
				{
					Log.error(
						"!VTI_MSGFMT_LDB_TASK_MISSING_UPDATE_FIELDS",
						new String[] {
							VtiLdbRequest.getTaskDescription(task),
							table.getName(),
							hostInterface.getName()});

					return false;
				}

				//Get all the target records prior to updating them
				selectRows=storHandler.fetchWhere(table.getRowStorageTableName(),keylessSelectGroup);

				//Must at least one record match?
				if ((mustExistFlag)&&(selectRows.length==0))
				{
					Log.error(
						"!VTI_MSGFMT_LDB_TASK_NO_UPDATE_ROWS",
						new String[] {
							VtiLdbRequest.getTaskDescription(task),
							table.getName(),
							hostInterface.getName()});

					return false;
				}

				//Process each field in the new row
				for (k=0;k<newRow.getFieldCount();k++)
				{
					//Get the current field value
					fieldValue=newRow.getFieldValueAt(k);

					if (fieldValue!=null)
					{
						//Set the field value in all the returned records
						for (int t=0;t<selectRows.length;t++)
						{
							((VtiLdbTableRow)selectRows[t]).setTable(table);
							((VtiLdbTableRow)selectRows[t]).setFieldValueAt(k,fieldValue,false,false);
						}
					}
				}

				//Store all the records
				storHandler.storeMany(selectRows,false,true);

				//Flush any number ranges cached for the rows
				if (table.getNumberRangeTableFlag())
				{
					for (k=0;k<selectRows.length;k++)
					{
						VtiNumberRange.flushNumberRange(interfaceId,(VtiLdbTableRow)selectRows[k]);
					}
				}
			}
		}

		//Routine has succeeded
		return true;
	}

	//Logs a task failure message
	private final void logTaskFailure(Throwable e)
	{
		Log.error(
			"!VTI_MSGFMT_LDB_TASK_FAILURE",
			new String[] {
				VtiLdbRequest.getTaskDescription(currentTask),
				currentTable.getName(),
				hostInterface.getName()},
			e);
	}

	//! Get the next available thread number
	public final static synchronized int getNextThreadNumber()
	{
		// Shared by all instances, hence synchronized. The first thread gets 1.
		threadCount++;

		return threadCount;
	}

	//! Frees up any resources being used by the thread
	private final void disposeOfResource()
	{
		//Declare variables and objects
		VtiHostInterfaceResource
			resource;

		//Initialise variables and objects
		resource=(VtiHostInterfaceResource)resourceHandle.get();

		if (resource!=null)
		{
			resource.release();
			resource=null;
			// Clearing the handle makes the next performTask connect again.
			resourceHandle.set(null);
		}
	}

	//! Performs thread termination activities
	private final void finalise()
	{
		setCurrentThreadStatus("!VTI_THREAD_STATE_FINALISING");

		//Clean up any resources being held
		disposeOfResource();
	}

	//! returns an up/load thread's associated interface
	public final VtiHostClientInterface getHostInterface()
	{
		return hostInterface;
	}

	//! returns an up/load thread's current request
	public final VtiLdbRequest getRequest()
	{
		return currentRequest;
	}

	//! associate a task with a up/load thread
	public final void assignRequest(VtiLdbRequest request)
	{
		//Declare variables and objects
		int
			requestTask;

		VtiLdbTable
			requestTable;

		VtiHostClientInterface
			requestInterface;

		//Get the task specific data
		requestTable=request.getTable();
		requestTask=request.getTask();
		requestInterface=requestTable.getHostInterface();

		//Need to reconnect?
		if (requestInterface!=hostInterface)
		{
			disposeOfResource();
		}

		request.setInProgressFlag(true);
		request.setReadyFlag(false);
		requestTable.setTaskInProgress(requestTask);

		//Assign request-specific variables
		currentRequest=request;
		currentTable=requestTable;
		hostInterface=requestInterface;
		// currentTask is assigned last because the loop and isAvailable decide by this field
		// alone.
		currentTask=requestTask;

		//Get the thread to start processing
		wakeup();
	}

	//Logs task start
	private final void logTaskStart()
	{
		Log.info(
			"!VTI_MSGFMT_LDB_TASK_START",
			new String[] {
				VtiLdbRequest.getTaskDescription(currentTask),
				currentTable.getName(),
				hostInterface.getName()});
	}

	//! Performs thread initialisation
	private final void initialise()
	{
		setCurrentThreadStatus("!VTI_THREAD_STATE_INITIALISING");
	}

	//Logs task end
	private final void logTaskFinish()
	{
		Log.info(
			"!VTI_MSGFMT_LDB_TASK_FINISH",
			new String[] {
				VtiLdbRequest.getTaskDescription(currentTask),
				currentTable.getName(),
				hostInterface.getName()});
	}

	//! Performs the pending task, returning false if it has to be repeated for further buffers
	private final boolean performTask()
	{
		//Declare variables and objects
		boolean
			downloadedFlag,
			incompleteDownloadFlag,
			incompleteRefreshFlag,
			incompleteUploadFlag,
			taskStartLoggedFlag,
			moreBuffersFlag,
			sendMoreBuffersFlag,
			replyProcessed;

		int
			i,
			j,
			uploadTimeStampFieldIndex,
			uploadSeqNoFieldIndex,
			headerBufferSize,
			headerLastBufferRow,
			headerSequenceNumber,
			lastBufferRow,
			refreshSequenceNumber,
			uploadSequenceNumber,
			replyLastBufferRow,
			hostSequenceNumber;

		long
			lastRefreshTime,
			nextRefreshTime,
			lastUploadTime,
			nextUploadTime,
			transferId,
			headerTransferId,
			replyTransferId;

		VtiLdbTableRow[]
			tableRows2D;

		StorageHandler
			storageHandler;

		StorageOrderSpecification
			optimisationOrder[];

		VtiTransferData
			transferData2D[];

		StorageSelectConditionGroup
			selectConditionGroup;

		VtiLdbTableField
			fld,
			fields[],
			keyFields[];

		String
			refreshTimeStamp,
			uploadTimeStamp,
			timeStampFieldId,
			seqNoFieldId,
			headerTs,
			status,
			hostMessage,
			hostTimeStamp;

		ObjectHandle
			dataStorageHandler,
			replyStorageHandler;

		VtiTransferHeader
			sendHeader,
			tableTransferHeader;

		VtiHostInterfaceResource
			resource;

		Throwable
			replyException;

		taskFailed=false;

		switch (currentTask)
		{
			case DOWNLOAD:
				setThreadStatus("!VTI_THREAD_STATE_LDB_DOWNLOAD",currentTable.getName());
				break;

			case REFRESH:
				setThreadStatus("!VTI_THREAD_STATE_LDB_REFRESH",currentTable.getName());
				break;

			case UPLOAD:
				setThreadStatus("!VTI_THREAD_STATE_LDB_UPLOAD",currentTable.getName());
				break;

			// NO_TASK, CHANGE and any other value are reported as done without contacting the
			// host.
			default:
				return true;
		}

		taskFailed=true;

		//Is interface still ready?
		if (!hostInterface.isConnectedToHost())
		{
			currentTable.setErrorState();

			return true;
		}

		//Keep the status of the table, to restore it if the reply can't be processed
		downloadedFlag=currentTable.getDownloadedFlag();
		lastRefreshTime=currentTable.getLastRefreshTime();
		nextRefreshTime=currentTable.getNextRefreshTime();
		lastUploadTime=currentTable.getLastUploadTime();
		nextUploadTime=currentTable.getNextUploadTime();
		refreshTimeStamp=currentTable.getRefreshTimeStamp();
		refreshSequenceNumber=currentTable.getRefreshSequenceNumber();
		uploadTimeStamp=currentTable.getUploadTimeStamp();
		uploadSequenceNumber=currentTable.getUploadSequenceNumber();
		lastBufferRow=currentTable.getLastBufferRow();
		transferId=currentTable.getTransferId();
		incompleteDownloadFlag=currentTable.getIncompleteDownloadFlag();
		incompleteRefreshFlag=currentTable.getIncompleteRefreshFlag();
		incompleteUploadFlag=currentTable.getIncompleteUploadFlag();
		taskStartLoggedFlag=currentTable.getTaskStartLoggedFlag();

		if (currentTask==UPLOAD)
		{
			//Check to see if the upload time stamp and sequence number fields exist
			uploadTimeStampFieldIndex=-1;
			uploadSeqNoFieldIndex=-1;

			timeStampFieldId=currentTable.getUploadTimeStampField();
			seqNoFieldId=currentTable.getUploadSeqNoField();

			if (!timeStampFieldId.equals(""))
			{
				uploadTimeStampFieldIndex=currentTable.getFieldIndex(timeStampFieldId);

				if (uploadTimeStampFieldIndex<0)
				{
					Log.error(
						"!VTI_MSGFMT_LDB_TASK_NO_TIME_STAMP_FIELD",
						new String[] {
							timeStampFieldId,
							VtiLdbRequest.getTaskDescription(currentTask),
							currentTable.getName(),
							hostInterface.getName()});

					currentTable.setErrorState();

					return true;
				}
			}

			if (!seqNoFieldId.equals(""))
			{
				uploadSeqNoFieldIndex=currentTable.getFieldIndex(seqNoFieldId);

				if (uploadSeqNoFieldIndex<0)
				{
					Log.error(
						"!VTI_MSGFMT_LDB_TASK_NO_SEQUENCE_NO_FIELD",
						new String[] {
							seqNoFieldId,
							VtiLdbRequest.getTaskDescription(currentTask),
							currentTable.getName(),
							hostInterface.getName()});

					currentTable.setErrorState();

					return true;
				}
			}

			//Are uploaded rows stamped with time stamp and/or sequence number?
			if ((uploadTimeStampFieldIndex>=0)||(uploadSeqNoFieldIndex>=0))
			{
				//Select only the rows not yet uploaded
				selectConditionGroup=new StorageSelectConditionGroup(true);

				//An empty time stamp indicates an unprocessed record
				if (uploadTimeStampFieldIndex>=0)
				{
					selectConditionGroup.addCriterion(
						new StorageSelectCondition(
							timeStampFieldId,
							0,
							""));
				}

				//A zero sequence number indicates an unprocessed record
				if (uploadSeqNoFieldIndex>=0)
				{
					selectConditionGroup.addCriterion(
						new StorageSelectCondition(
							seqNoFieldId,
							0,
							"0"));
				}
			}
			else
			{
				//Just select every row
				selectConditionGroup=null;
			}

			storageHandler=null;

			try
			{
				//Collectors for rows and data
				bufferedRows=new Vector();
				transferDatas=new Vector();
				transferBufferSize=0;
				remainingBufferSpace=0;
				bufferFull=false;

				//Only limit the buffer if uploaded rows are stamped
				if ((uploadTimeStampFieldIndex>=0)||(uploadSeqNoFieldIndex>=0))
				{
					transferBufferSize=VtiLdbManager.getTransferBufferSize();
					remainingBufferSpace=transferBufferSize;
				}

				storageHandler=VtiStorage.getStorageHandler();

				keyFields=currentTable.getKeyFields();

				//Order by the key fields
				optimisationOrder=new StorageOrderSpecification[keyFields.length];

				// Filled from the end, but each slot j matches key field j, so the key order is
				// kept.
				for (j=keyFields.length;j-->0;)
				{
					optimisationOrder[j]=new StorageOrderSpecification(keyFields[j].getFieldId());
				}

				//Each matching row is passed to process(StorageTable,Storable)
				storageHandler.processWhere(
					currentTable.getRowStorageTableName(),
					selectConditionGroup,
					optimisationOrder,
					this);

				// The handler is released as soon as selection ends. The catch below covers
				// failures before this point.
				VtiStorage.releaseStorageHandler(storageHandler);

				//Set up the rows and transfer data
				tableRows2D=new VtiLdbTableRow[bufferedRows.size()];
				bufferedRows.copyInto(tableRows2D);

				bufferedRows=null;

				transferData2D=new VtiTransferData[transferDatas.size()];
				transferDatas.copyInto(transferData2D);

				transferDatas=null;
			}
			catch (Exception e)
			{
				if (storageHandler!=null)
				{
					VtiStorage.releaseStorageHandler(storageHandler);
				}

				Log.error("!VTI_MSGFMT_LDB_TASK_ROW_SELECT_ERROR",currentTable.getName(),e);

				currentTable.setErrorState();

				return true;
			}

			//Nothing to upload in a table configured to skip empty uploads?
			if ((tableRows2D.length==0)&&(currentTable.getIgnoreUploadIfNoDataFlag()))
			{
				Log.info(
					"!VTI_MSGFMT_LDB_TASK_SKIPPED",
					new String[] {
						VtiLdbRequest.getTaskDescription(currentTask),
						currentTable.getName(),
						hostInterface.getName()});

				currentTable.setNextUploadTime();
				currentTable.setIncompleteUploadFlag(false);
				currentTable.setTaskStartLoggedFlag(false);

				taskFailed=false;

				return true;
			}
		}
		else
		{
			tableRows2D=null;
			transferData2D=null;
		}

		//Get the resource object for the thread
		resource=(VtiHostInterfaceResource)resourceHandle.get();

		// The connection is kept across tasks in resourceHandle and made only when none is held.
		if (resource==null)
		{
			//Connect to the interface
			if (hostInterface.isConnectedToHost())
			{
				resource=hostInterface.connect();
			}

			//Still not connected?
			if (resource==null)
			{
				currentTable.setErrorState();

				return true;
			}

			resourceHandle.set(resource);
		}

		//Log start of task
		if (taskStartLoggedFlag==false)
		{
			logTaskStart();
		}

		//Set up the request header
		if (tableRows2D!=null)
		{
			headerTs=currentTable.getUploadTimeStamp();
			headerSequenceNumber=currentTable.getUploadSequenceNumber();
			headerBufferSize=transferBufferSize;
			headerLastBufferRow=0;
			headerTransferId=0;
			sendMoreBuffersFlag=bufferFull;
		}
		else
		{
			headerTs=currentTable.getRefreshTimeStamp();
			headerSequenceNumber=currentTable.getRefreshSequenceNumber();
			headerBufferSize=VtiLdbManager.getTransferBufferSize();
			headerLastBufferRow=currentTable.getLastBufferRow();
			headerTransferId=currentTable.getTransferId();
			// A nonzero last buffer row from the snapshot means a download or refresh is being
			// continued.
			sendMoreBuffersFlag=lastBufferRow!=0;
		}

		sendHeader=
			new VtiTransferHeader(
				hostInterface.getHostInterfaceId(),
				currentTable.getName(),
				"",
				"",
				headerTs,
				headerSequenceNumber,
				false,
				false,
				headerBufferSize,
				headerLastBufferRow,
				headerTransferId,
				sendMoreBuffersFlag,
				0,
				0,
				VtiServer.getServerGroup());

		//Get the fields that occur in this record
		fields=currentTable.getFields();

		for (i=0;i<fields.length;i++)
		{
			fld=fields[i];

			sendHeader.addField(
				new VtiTransferField(
					hostInterface.getHostInterfaceId(),
					i+1,
					fld.getFieldId(),
					fld.getLength(),
					fld.getFieldType(),
					fld.getDecimals(),
					fld.getLowerCaseFlag()));
		}

		//Do we have upload rows and transfer data to send to the host?
		if (tableRows2D!=null)
		{
			sendHeader.setRows(tableRows2D);
			sendHeader.setData(transferData2D);
		}

		//Create a handle to manage the transfer object and its data
		dataStorageHandler=new ObjectHandle(sendHeader);

		//Execute the task
		try
		{
			// Marks the host call as not safe to stop; the flag is set back on both the success
			// and exception paths.
			setSafeToStop(false);
			hostInterface.ldbProcess(resourceHandle,dataStorageHandler,currentTask);
			setSafeToStop(true);
		}
		catch (Exception e)
		{
			setSafeToStop(true);

			//Close the resource
			disposeOfResource();

			//Flag table's error state
			currentTable.setErrorState();

			//Write a task failure report
			if (e instanceof VtiHostInterfaceProcessingException)
			{
				logTaskFailure(e);
			}
			else if (e instanceof VtiHostInterfaceRfcException)
			{
				VtiHostInterfaceRfcException internalException=(VtiHostInterfaceRfcException)e;

				//Log a detail error message
				int rfcReturnCodeLng=internalException.getRfcReturnCode();
				String rfcErrorMessageLng=internalException.getRfcErrorMessage();

				Log.error(
					"!VTI_MSGFMT_LDB_TASK_RFC_ERROR",
					new String[] {
						SapRfcConstants.getRfcReturnCodeDescription(rfcReturnCodeLng),
						VtiLdbRequest.getTaskDescription(currentTask),
						currentTable.getName(),
						hostInterface.getName()});

				if (rfcErrorMessageLng!=null)
				{
					Log.error(
						"!VTI_MSGFMT_RFC_ERROR_MESSAGE",
						rfcErrorMessageLng);
				}

				logTaskFailure(null);
			}
			else if (e instanceof VtiHostInterfaceUnavailableException)
			{
				Log.error(
					"!VTI_MSGFMT_LDB_TASK_HOST_UNAVAILABLE",
					new String[] {
						VtiLdbRequest.getTaskDescription(currentTask),
						currentTable.getName(),
						hostInterface.getName()});

				logTaskFailure(null);

				//Check the heartbeat of the interface
				VtiHeartbeat.checkHeartbeat(hostInterface,false);
			}
			else
			{
				logTaskFailure(e);
			}

			return true;
		}

		//Obtain the reply header data from the returned handle
		tableTransferHeader=(VtiTransferHeader)dataStorageHandler.get();

		status=tableTransferHeader.getHostReturnCode();
		hostMessage=tableTransferHeader.getHostMessage();
		hostTimeStamp=tableTransferHeader.getHostTimeStamp();
		hostSequenceNumber=tableTransferHeader.getHostSequenceNumber();
		replyLastBufferRow=tableTransferHeader.getLastBufferRow();
		replyTransferId=tableTransferHeader.getTransferId();
		moreBuffersFlag=tableTransferHeader.getMoreBuffersFlag();

		//Check the return code sent back from the host
		if ((status.replace('0',' ')).trim().equals(""))
		{
			//The reply data and table status are saved in one transaction
			storageHandler=null;

			try
			{
				storageHandler=VtiStorage.getStorageHandler();
				storageHandler.beginTransaction();
			}
			catch (StorageException e)
			{
				Log.error("!VTI_MSGFMT_STORAGE_INIT_ERROR",e);

				if (storageHandler!=null)
				{
					VtiStorage.releaseStorageHandler(storageHandler);
				}

				//Close the interface if we're not maintaining connectivity
				if (!VtiLdbManager.getMaintainHostConnectivityFlag())
				{
					disposeOfResource();
				}

				currentTable.setErrorState();

				//Log the task failure
				logTaskFailure(null);

				return true;
			}

			//Keep track of the next download/refresh/upload operation
			switch (currentTask)
			{
				case DOWNLOAD:
				case REFRESH:
					//Have we received all the buffers?
					if (replyLastBufferRow==0)
					{
						moreBuffersFlag=false;
					}

					//More buffers to get?
					if (moreBuffersFlag)
					{
						currentTable.setLastBufferRow(replyLastBufferRow);
						currentTable.setIncompleteDownloadFlag(currentTask==DOWNLOAD);
						currentTable.setIncompleteRefreshFlag(currentTask==REFRESH);
						currentTable.setTaskStartLoggedFlag(true);

						//The transfer id will continue the download on the next task
						currentTable.setTransferId(replyTransferId);
					}
					else
					{
						if (currentTask==DOWNLOAD)
						{
							currentTable.setDownloadedFlag(true);
						}

						currentTable.setLastRefreshTime();
						currentTable.setNextRefreshTime();
						currentTable.setLastBufferRow(0);
						currentTable.setIncompleteDownloadFlag(false);
						currentTable.setIncompleteRefreshFlag(false);
						currentTable.setTaskStartLoggedFlag(false);
						currentTable.setTransferId(0);

						//Save the timestamp and sequence number in the table
						currentTable.setRefreshTimeStamp(hostTimeStamp);
						currentTable.setRefreshSequenceNumber(hostSequenceNumber);
					}
					break;

				case UPLOAD:
					//Were there more rows than fitted into the buffer?
					if (sendMoreBuffersFlag==true)
					{
						currentTable.setIncompleteUploadFlag(true);
						currentTable.setTaskStartLoggedFlag(true);
					}
					else
					{
						currentTable.setLastUploadTime();
						currentTable.setNextUploadTime();
						currentTable.setIncompleteUploadFlag(false);
						currentTable.setTaskStartLoggedFlag(false);
						//Save the timestamp and sequence number in the table
						currentTable.setUploadTimeStamp(hostTimeStamp);
						currentTable.setUploadSequenceNumber(hostSequenceNumber);
					}
					break;

				default:
					break;
			}

			replyStorageHandler=new ObjectHandle(storageHandler);
			replyProcessed=false;
			replyException=null;

			//Try to process any incoming data
			try
			{
				setSafeToStop(false);

				if (processLdbReplyData(
					hostInterface,
					replyStorageHandler,
					currentTable,
					tableTransferHeader,
					currentTask))
				{
					storageHandler.store(currentTable,false,true);
					storageHandler.commitTransaction();

					setSafeToStop(true);

					replyProcessed=true;
				}
			}
			catch (ThreadDeath e)
			{
				throw e;
			}
			catch (Exception | Error e)
			{
				replyException=e;
			}

			// Reached on an exception or when processLdbReplyData returns false, which happens
			// when a table named in the reply is not found.
			if (!replyProcessed)
			{
				try
				{
					storageHandler.rollbackTransaction();
				}
				catch (StorageException e)
				{
					//Nothing we can do about it
				}

				setSafeToStop(true);

				VtiStorage.releaseStorageHandler(storageHandler);

				//Close the interface if we're not maintaining connectivity
				if (!VtiLdbManager.getMaintainHostConnectivityFlag())
				{
					disposeOfResource();
				}

				//Restore the table's status and flag its error state
				currentTable.setDownloadedFlag(downloadedFlag);
				currentTable.setLastRefreshTime(lastRefreshTime);
				currentTable.setNextRefreshTime(nextRefreshTime);
				currentTable.setLastUploadTime(lastUploadTime);
				currentTable.setNextUploadTime(nextUploadTime);
				currentTable.setRefreshTimeStamp(refreshTimeStamp);
				currentTable.setRefreshSequenceNumber(refreshSequenceNumber);
				currentTable.setUploadTimeStamp(uploadTimeStamp);
				currentTable.setUploadSequenceNumber(uploadSequenceNumber);
				currentTable.setLastBufferRow(lastBufferRow);
				currentTable.setIncompleteDownloadFlag(incompleteDownloadFlag);
				currentTable.setIncompleteRefreshFlag(incompleteRefreshFlag);
				currentTable.setIncompleteUploadFlag(incompleteUploadFlag);
				// The start flag is cleared rather than restored, so a retry logs the task start
				// again.
				currentTable.setTaskStartLoggedFlag(false);
				currentTable.setTransferId(transferId);
				currentTable.setErrorState();

				//Log the task failure
				logTaskFailure(replyException);

				return true;
			}

			VtiStorage.releaseStorageHandler(storageHandler);

			if (!VtiLdbManager.getMaintainHostConnectivityFlag())
			{
				disposeOfResource();
			}

			//Now we're done; clear the error state of the table
			currentTable.clearErrorState();

			//More buffers to go? Flag no completion, so the task is repeated
			if (currentTask==UPLOAD?sendMoreBuffersFlag:moreBuffersFlag)
			{
				// process() sees false and sets the request ready again instead of processed, so
				// the next buffer is fetched by a later pass.
				return false;
			}

			logTaskFinish();

			taskFailed=false;
		}
		else
		{
			Log.error(
				"!VTI_MSGFMT_LDB_TASK_HOST_RETURN_CODE",
				new String[] {
					status,
					VtiLdbRequest.getTaskDescription(currentTask),
					currentTable.getName(),
					hostInterface.getName()});

			if (!hostMessage.equals(""))
			{
				Log.error(
					"!VTI_MSGFMT_LDB_TASK_HOST_MESSAGE",
					hostMessage);
			}

			//Close the interface
			if (!VtiLdbManager.getMaintainHostConnectivityFlag())
			{
				disposeOfResource();
			}

			// After a host error code the partial transfer is dropped, so the next attempt starts
			// from the first buffer.
			currentTable.setErrorState();

			//Reset the incomplete task status
			currentTable.setTransferId(0);
			currentTable.setLastBufferRow(0);
			currentTable.setIncompleteDownloadFlag(false);
			currentTable.setIncompleteRefreshFlag(false);
			currentTable.setIncompleteUploadFlag(false);
			currentTable.setTaskStartLoggedFlag(false);
			currentTable.setIncompleteUploadFlag(false);

			//Log the task failure
			logTaskFailure(null);
		}

		return true;
	}

	//! Performs the halt operation
	public final void halt()
	{
		// The loop checks this flag once per pass, so a running task completes first.
		halted=true;
	}

	//! Returns the current table
	public final VtiLdbTable getTable()
	{
		return currentTable;
	}
}
