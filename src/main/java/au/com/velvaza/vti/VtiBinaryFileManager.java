/*
 * Runs as a daemon thread that keeps binary files on the local file system in step with each host
 * client interface reporting functionality 18. Application binaries are downloaded when missing,
 * dynamic binary header rows in the local database are downloaded, uploaded or given MD5 hashes,
 * and packages of binaries are fetched, staged and installed. runThread calls initialise, which
 * reads configuration and builds parallel per-interface arrays, then loops in process until the
 * server finishes. Before calling the per-interface helpers, process sets the static
 * currentHostInterface and hostHandle, which those helpers all read. The synchronized add and
 * remove methods keep the binaryFiles/binaryFilesById and packages/packagesById pairs in step,
 * with both vectors sorted. Packages flagged for update on reboot become action blocks in
 * reboot_action.vti, whose outcome is read back from reboot_result.vti on the first pass.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigSyntaxException;
import au.com.velvaza.ecssdk.encode.HexEncoder;
import au.com.velvaza.ecssdk.handle.BooleanHandle;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.hash.MD5;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.saprfc.SapRfcConstants;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.storage.StorageItemProcessor;
import au.com.velvaza.ecssdk.storage.StorageOrderSpecification;
import au.com.velvaza.ecssdk.storage.StorageSelectCondition;
import au.com.velvaza.ecssdk.storage.StorageSelectConditionGroup;
import au.com.velvaza.ecssdk.storage.StorageSelectCriterion;
import au.com.velvaza.ecssdk.storage.StorageTable;
import au.com.velvaza.ecssdk.system.SystemUtil;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.FileUtil;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* This class continuously checks all application, dynamic and package binary files
* on all interfaces to all host systems, to ensure that they are present and up-to-date
* in the current operating system's file system.
*
*/
public final class VtiBinaryFileManager extends EnhancedThread
   implements StorageItemProcessor
{

   /**
   * The local path under which to store binary files copied from the host system.
   */
   private static String downloadDirectory;

   /**
   * A list of all known binary files from all hosts.
   */
   private static Vector binaryFiles = new Vector();

   /**
   * A list of all known packages from all hosts.
   */
   private static Vector packages = new Vector();

   /**
   * An LDB instance record for the binary header file table.
   */
   private static VtiLdbTable headerTable;

   /**
   * An internal work variable, used to notify the class that changes have been
   * made to data.
   */
   private static boolean dataChanged;

   /**
   * A cache of target directory names for each source location.
   */
   private static Hashtable targetDirectoryCache = new Hashtable();

   /**
   * A list of all binary files stored in the cache.
   */
   private static Hashtable binaryFilesById = new Hashtable();

   /**
   * A list of all packages in the cache.
   */
   private static Hashtable packagesById = new Hashtable();

   /**
   * How often (in seconds) dynamic binary files are re-read from the host.
   */
   private static int dynamicBinaryRefreshInterval;

   /**
   * How often (in seconds) package definitions are re-read from the host.
   */
   private static int packageRefreshInterval;

   /**
   * Whether or not hex mode encoding is used for the transfer of binary files.
   */
   private static boolean hexModeEncoding = true;

   /**
   * The time at which to next access dynamic binary files, for each interface.
   */
   private static long[] dynamicBinaryRefreshTimes = new long[0];

   /**
   * The time at which to next access packages, for each interface.
   */
   private static long[] packageRefreshTimes = new long[0];

   /**
   * The time at which there was last activity with the host, for each interface.
   */
   private static long[] lastSuccessTimes = new long[0];

   /**
   * The time period (in seconds) after which unused binary file data may be removed from memory.
   */
   private static int memoryRetentionPeriod;

   /**
   * How soon to retry reading a binary file after an error.
   */
   private static int errorRetryInterval;

   /**
   * Whether or not to update the host system's MD5 record to local MD5s.
   */
   private static boolean updateHostMd5Hashes = true;

   /**
   * A handle to a single connection to the host system on which to
   * retrieve information regarding binary files.
   */
   private static ObjectHandle hostHandle = new ObjectHandle();

   /**
   * Whether or not to keep connections to the host open between checks.
   */
   private static boolean maintainHostConnectivity = true;

   /**
   * Whether or not the reboot result file has been processed.
   */
   private static boolean rebootResultsProcessed = false;

   /**
   * The storage handler used while processing dynamic binary file rows.
   */
   private static StorageHandler dynamicStorageHandler;

   /**
   * The maximum size of a binary transfer chunk.
   */
   private static int transferBufferSize = 0;

   /**
   * The currently running instance of this class.
   */
   private static VtiBinaryFileManager runningInstance = null;

   /**
   * The connection handles for each known client interface.
   */
   static private ObjectHandle[] hostHandles = new ObjectHandle[0];

   /**
   * A list of all known client interfaces.
   */
   static private VtiHostClientInterface[] clientInterfaces = new VtiHostClientInterface[0];

   /**
   * A reference to the current host interface to which connectivity
   * is being maintained in the current thread of execution.
   */
   static private VtiHostClientInterface currentHostInterface = null;

   /**
    * Builds the cache key for a binary file from its host interface id, version and name. The same
    * file reached through a package cross-reference by the next overload therefore maps to the
    * same entry in binaryFilesById and to the same file in the download directory.
    */
   private final static String makeBinaryFileId(VtiBinaryFile bf)
   {
      return makeBinaryFileId(bf.getHostInterfaceId(),bf.getFileName(),bf.getFileVersion());
   }

   /**
    * Gives the same key as the binary file overload, so a package cross-reference finds its
    * VtiBinaryFile in binaryFilesById and its downloaded data under downloadDirectory.
    */
   private final static String makeBinaryFileId(VtiPackageBinaryFileXref bfx)
   {
      return makeBinaryFileId(bfx.getHostInterfaceId(),bfx.getFileName(),bfx.getFileVersion());
   }

   /**
   * Generate a unique identifier for this binary file, within this host system.
   */
   private final static String makeBinaryFileId(int hostInterfaceId, String fileName, int fileVersion)
   {
      // The version comes before the name: host 3, version 2 and name logo.png give 3_2_logo.png.
      // The key doubles as the file name under the download directory, and selectBinaryFileData's
      // chunk files append .1, .2 and so on to it.
      StringBuffer sb = new StringBuffer();
      sb.append(hostInterfaceId);
      sb.append("_");
      sb.append(fileVersion);
      sb.append("_");
      sb.append(fileName);

      return sb.toString();
   }

   /**
   * Generate a unique identifier for this package, within this host system.
   */
   private final static String makePackageId(VtiPackage vp)
   {
      return makePackageId(vp.getHostInterfaceId(),vp.getPackageNumber());
   }

   /**
   * Generate a unique identifier for this package, within this host system.
   */
   private final static String makePackageId(int hostInterfaceId, int packageNumber)
   {
      // Host interface 3 and package 17 give 3_17. This key is written into reboot_action.vti and
      // looked up again in packagesById when reboot_result.vti is read.
      StringBuffer sb = new StringBuffer();
      sb.append(hostInterfaceId);
      sb.append("_");
      sb.append(packageNumber);

      return sb.toString();
   }

   /**
   * @return whether the named file lies within the given directory.
   */
   private final static boolean isWithinDirectory(String directoryName, String fileName)
   {
      String base = directoryName;
      // A trailing separator is added before joining, so the file name is appended as a child
      // rather than glued onto the last directory name.
      if (!base.endsWith(File.separator))
      {
         base += File.separator;
      }

      try
      {
         // Both paths are resolved canonically, which collapses .. segments. A name such as ../x
         // therefore resolves outside the directory and fails the prefix test.
         String dir = new File(base).getCanonicalPath();
         // The separator is added again because getCanonicalPath drops it. Without it, a directory
         // named dl would also accept a path under a sibling such as dl2.
         if (!dir.endsWith(File.separator))
         {
            dir += File.separator;
         }
         String path = new File(base+fileName).getCanonicalPath();
         return path.startsWith(dir);
      }
      catch (IOException e)
      {
         // A path that cannot be resolved counts as outside, so every caller refuses to use it.
         return false;
      }
   }

   private final static void processPackageBinaries(BooleanHandle changed)
   {
      StorageHandler handler;
      VtiPackageBinaryFileXref bfx;
      VtiPackageBinaryFileXref[] bfxs;
      String binaryFileId;
      VtiBinaryFile bf;
      VtiBinaryFile downloaded_bf;
      ObjectHandle bfh;
      ObjectHandle bfdh;
      VtiPackage vp;
      VtiHostInterface hi;
      int hostInterfaceId;
      int packageNumber;
      String packageName;
      String packageId;
      int fileVersion;
      String fileName;
      File bfx_download_file;
      VtiBinaryFile[] copied_bfs;
      String deliveryStatus;
      String rebootStatus;
      StringBuffer sb;
      FileWriter fw;
      String packageStatus;
      String fileLocation;
      String targetDirectoryName;
      String rebootActionName;
      String tmpRebootActionName;
      File trf;
      File artf;

      // Iterates over a copy because removePackage, called further down, removes elements from
      // packages while this enumeration is running.
      for (Enumeration e = ((Vector) packages.clone()).elements(); e.hasMoreElements(); )
      {
         vp = (VtiPackage) e.nextElement();
         hi = vp.getHostInterface();

         // Packages of other interfaces wait for the pass in which their interface is current,
         // because downloads and status updates go through the current interface's connection.
         if (hi != currentHostInterface)
         {
            continue;
         }

         hostInterfaceId = hi.getHostInterfaceId();
         packageNumber = vp.getPackageNumber();
         packageName = vp.getPackageName();
         packageId = makePackageId(hostInterfaceId,packageNumber);

         bfxs = vp.getPackageBinaryFileXrefs();

         if (vp.getPackageStatus().equals("I")
         || vp.getPackageStatus().equals("E"))
         {
            // Download package binaries
            packageStatus = vp.getPackageStatus();
            // Starts at D and drops to E on any failed file. The status is only written when it
            // differs from the package's own, so an E package whose files now all succeed moves to
            // D.
            deliveryStatus = "D";

            for (int i = 0; i < bfxs.length ; i++)
            {
               bfx = bfxs[i];

               fileName = bfx.getFileName();
               fileVersion = bfx.getFileVersion();

               binaryFileId = makeBinaryFileId(hostInterfaceId,fileName,fileVersion);
               bf = (VtiBinaryFile) binaryFilesById.get(binaryFileId);
               bfx_download_file = new File(downloadDirectory+binaryFileId);

               // A file that is already downloaded and still present in the download directory is
               // reused. Only its package usage flag is set, so checkBinaryFileUsage keeps it.
               if (bf != null && bf.getDownloadedFlag() && bfx_download_file.exists())
               {
                  bf.setUsedByPackageFlag(true);
               }
               else
               {
                  logDownloadStart(packageName,fileName);

                  // Marks host activity, so process() records a new last-activity time and keeps
                  // the connection open for at least another minute.
                  changed.set(true);
                  bfh = new ObjectHandle();
                  bfdh = new ObjectHandle();

                  // On success the assembled file sits at downloadDirectory plus the binary file
                  // id, and bfh holds the host's description of the file.
                  if (selectBinaryFileData(packageNumber,packageName,fileName,fileVersion,bfh,bfdh))
                  {
                     downloaded_bf = (VtiBinaryFile) bfh.get();
                     downloaded_bf.setHostInterface(currentHostInterface);
                     downloaded_bf.setUsedByPackageFlag(true);
                     downloaded_bf.setDownloadedFlag(true);

                     if (bf != null)
                     {
                        // Keep the application usage and permanent flags of the already known file.
                        downloaded_bf.setUsedByApplicationFlag(bf.getUsedByApplicationFlag());
                        downloaded_bf.setPermanentFlag(bf.getPermanentFlag());
                     }

                     handler = null;
                     try
                     {
                        // The record is stored before the cache is updated. A storage failure then
                        // leaves the cache unchanged, sets E for the package and, through
                        // continue, skips addBinaryFile and the finish message.
                        handler = VtiStorage.getStorageHandler();
                        handler.store(downloaded_bf);
                        VtiStorage.releaseStorageHandler(handler);
                     }
                     catch (StorageException se)
                     {
                        if (handler != null)
                        {
                           VtiStorage.releaseStorageHandler(handler);
                           handler = null;
                        }
                        logDownloadFailure(packageName,fileName,se);
                        deliveryStatus = "E";
                        continue;
                     }

                     // addBinaryFile replaces any cached entry with the same host, name and
                     // version and keeps binaryFiles sorted.
                     addBinaryFile(downloaded_bf);

                     logDownloadFinish(packageName,fileName);
                  }
                  else
                  {
                     logDownloadFailure(packageName,fileName,null);
                     deliveryStatus = "E";
                  }
               }
            }

            if (!deliveryStatus.equals(packageStatus))
            {
               vp.setPackageStatus(deliveryStatus);

               // Passing true also reports the status to the host. The local copy is stored
               // whether or not that report succeeds, and a failed report is retried further down
               // on later passes.
               updatePackageStatus(vp,true);
            }
         }

         // Checked after the download step, so a package that has just reached D is staged in the
         // same pass.
         if (vp.getPackageStatus().equals("D")
         && vp.getUpdateOnRebootFlag())
         {
            // On Reboot building
            rebootStatus = "R";
            // The action file is in the working directory. A temporary sibling is written and then
            // renamed over it, so a partly written file does not replace the existing actions.
            rebootActionName = "reboot_action.vti";
            tmpRebootActionName = rebootActionName+".tmp";

            artf = new File(rebootActionName);
            trf = new File(tmpRebootActionName);

            sb = new StringBuffer();

            try
            {
               // Blocks already in the file for other packages are kept, and this package's block
               // is appended. A missing file just means starting from empty.
               String s = FileUtil.readFile(artf,false);
               sb.append(s);
            }
            catch (FileNotFoundException fnfe)
            {
            }
            catch (IOException ioe)
            {
               Log.error("!VTI_MSGFMT_REBOOT_ACTION_READ_ERROR",rebootActionName);

               deliveryStatus = "D";
               return;
            }

            // For package 3_17 with one file the block reads BEGIN PACKAGE "3_17", then BEGIN FILE
            // "id", MKDIR "target", MOVE "download/id" "target/name" and END FILE "id", and
            // finally END PACKAGE "3_17". removePackage cuts blocks out by matching the two
            // PACKAGE lines exactly.
            sb.append("BEGIN PACKAGE \"");
            sb.append(packageId);
            sb.append("\"\n");

            for (int i = 0; i < bfxs.length; i++)
            {
               bfx = bfxs[i];

               binaryFileId = makeBinaryFileId(bfx);
               bf = (VtiBinaryFile) binaryFilesById.get(binaryFileId);
               fileName = bfx.getFileName();
               fileLocation = bfx.getFileLocation();
               targetDirectoryName = getTargetDirectoryName(fileLocation);

               // An unknown location code stops staging and keeps the status at D, so the package
               // is staged again on the next package refresh.
               if (targetDirectoryName == null)
               {
                  Log.error("!VTI_MSGFMT_BAD_BINARY_FILE_LOCATION_CODE",fileLocation,fileName);

                  rebootStatus = "D";
                  break;
               }

               // Both the target path and the download path must stay inside their directories
               // before they are written into the action file.
               if (!isWithinDirectory(targetDirectoryName,bf.getFullFileName())
               || !isWithinDirectory(downloadDirectory,binaryFileId))
               {
                  Log.error("!VTI_MSGFMT_BAD_BINARY_FILE_LOCATION_CODE",fileLocation,fileName);

                  rebootStatus = "D";
                  break;
               }

               sb.append("BEGIN FILE \"");
               sb.append(binaryFileId);
               sb.append("\"\n");
               sb.append("MKDIR \"");
               sb.append(targetDirectoryName);
               sb.append("\"\n");
               sb.append("MOVE \"");
               sb.append(downloadDirectory);
               sb.append(binaryFileId);
               sb.append("\" \"");
               sb.append(targetDirectoryName);
               if (!targetDirectoryName.endsWith(File.separator))
               {
                  sb.append(File.separator);
               }
               sb.append(bf.getFullFileName());
               sb.append("\"\n");
               sb.append("END FILE \"");
               sb.append(binaryFileId);
               sb.append("\"\n");
            }

            sb.append("END PACKAGE \"");
            sb.append(packageId);
            sb.append("\"\n");

            // Only a fully built block is written. After a break rebootStatus is D, so nothing is
            // written and the package stays at D.
            if (rebootStatus.equals("R"))
            {
               fw = null;
               try
               {
                  fw = new FileWriter(tmpRebootActionName);
                  fw.write(sb.toString());
                  fw.flush();
                  fw.close();

                  // The old file is deleted first because File.renameTo may fail on some platforms
                  // when the destination exists.
                  if (artf.exists())
                  {
                     artf.delete();
                  }
                  trf.renameTo(artf);
               }
               catch (Exception ex)
               {
                  closeResource(fw);
                  Log.error("!VTI_MSGFMT_REBOOT_ACTION_WRITE_ERROR",rebootActionName,ex);

                  rebootStatus = "D";
                  return;
               }
            }

            // R is settled by processRebootResultFile: packages reported delivered become C, and
            // any package still at R after that becomes E.
            if (rebootStatus.equals("R"))
            {
               Log.info("!VTI_MSGFMT_PACKAGE_READY_FOR_DELIVERY",packageName);

               vp.setPackageStatus("R");
               updatePackageStatus(vp,true);
            }
         }

         // Immediate install: each binary is moved from the download directory to its target, and
         // any file it replaces is kept as a .save copy until commit.
         if (vp.getPackageStatus().equals("D")
         && !vp.getUpdateOnRebootFlag())
         {
            // Installing
            deliveryStatus = "C";

            logDeliveryStart(packageName,null);

            // Each file is recorded as it is attempted, so a failure can roll back that file and
            // all earlier ones.
            copied_bfs = new VtiBinaryFile[bfxs.length];

            for (int i = 0; i < bfxs.length; i++)
            {
               bfx = bfxs[i];
               fileName = bfx.getFileName();
               fileVersion = bfx.getFileVersion();
               fileLocation = bfx.getFileLocation();

               binaryFileId = makeBinaryFileId(hostInterfaceId,fileName,fileVersion);
               bf = (VtiBinaryFile) binaryFilesById.get(binaryFileId);

               logDeliveryStart(packageName,fileName);

               // Stored before the copy, so the failing file is included in the rollback loop,
               // whose bound is j <= i.
               copied_bfs[i] = bf;
               if (copyBinaryFile(bf,fileLocation))
               {
                  logDeliveryFinish(packageName,fileName);
                  continue;
               }

               logDeliveryFailure(packageName,fileName,null);

               // Roll back the changes (move each file back to its original location)
               for (int j = 0; j <= i; j++)
               {
                  Log.info("!VTI_MSGFMT_PACKAGE_BINARY_ROLLBACK",fileName,packageName);
                  // Rollback moves the new file back to the download directory and restores any
                  // .save copy, so a later attempt can move it in again without downloading.
                  copyBinaryFileRollback(copied_bfs[j]);
               }

               deliveryStatus = "E";
               break;
            }

            // All binary copies succeeded - we will now commit the changes
            if (deliveryStatus.equals("C"))
            {
               // Commit deletes each .save backup. Only at this point are the replaced files gone
               // for good.
               for (int i = 0; i < copied_bfs.length; i++)
               {
                  copyBinaryFileCommit(copied_bfs[i]);
               }

               logDeliveryFinish(packageName,null);

               vp.setPackageStatus("C");
               updatePackageStatus(vp,true);
            }
            else
            if (!deliveryStatus.equals("D"))
            {
               vp.setPackageStatus(deliveryStatus);
               updatePackageStatus(vp,true);
            }
         }

         // A status that failed to reach the host earlier is sent again on every pass until the
         // host copy matches.
         if (!vp.getPackageStatusOnHost().equals(vp.getPackageStatus()))
         {
            updatePackageStatus(vp,true);
         }

         if (vp.getPackageStatus().equals("C")
         && vp.getPackageStatusOnHost().equals("C"))
         {
            // With the status installed and confirmed, we may now delete the package.

            // Mark all of the package binary files as permanent.
            copied_bfs = new VtiBinaryFile[bfxs.length];
            // Permanent files are left in place by removeBinaryFile, which then deletes only their
            // download copy and not the installed target file.
            for (int i = 0; i < bfxs.length; i++)
            {
               binaryFileId = makeBinaryFileId(bfxs[i]);
               bf = (VtiBinaryFile) binaryFilesById.get(binaryFileId);
               bf.setPermanentFlag(true);

               copied_bfs[i] = bf;
            }

            handler = null;
            try
            {
               // The flag updates and the package deletion share one transaction. Either both are
               // stored, or the rollback leaves the package to be tried again on the next pass.
               handler = VtiStorage.getStorageHandler();
               handler.beginTransaction();
               handler.storeMany(copied_bfs);
               storageDeletePackage(handler,vp);
               handler.commitTransaction();
               VtiStorage.releaseStorageHandler(handler);
               // The cached package is dropped only after the commit. false leaves
               // reboot_action.vti unchanged.
               removePackage(vp,false);
               Log.info("!VTI_MSGFMT_PACKAGE_DELETED",packageName);

               // With the package gone its binaries lose their package usage. Those not used by an
               // application are deleted from storage and the cache, and each deletion is logged
               // as a warning because true is passed.
               checkBinaryFileUsage(true);
            }
            catch (StorageException se)
            {
               if (handler != null)
               {
                  try
                  {
                     handler.rollbackTransaction();
                  }
                  catch (StorageException se2)
                  {
                  }
                  VtiStorage.releaseStorageHandler(handler);
               }
               Log.error("!VTI_MSGFMT_PACKAGE_DELETE_ERROR",packageName,se);
            }
         }
      }
   }

   /**
   * Disconnect any connections to the host.
   */
   private final static void disposeOfResource(ObjectHandle resourceHandle)
   {
      // The handle holds whatever connection resource the interface stored in it. An empty handle
      // means no connection was opened. The handle itself is not cleared here.
      VtiHostInterfaceResource resource = (VtiHostInterfaceResource) resourceHandle.get();

      if (resource != null)
      {
         resource.release();
      }
   }

   /**
   * Finalise the class.
   * This method is called by the runThread() method.
   */
   private final void finalise()
   {
   }

   /**
   * Remove this binary file from the internal cache of binary files.
   */
   static public final synchronized void removeBinaryFile(VtiBinaryFile bf)
   {
      // Both cache structures are updated together under the class lock, so lookups by id and
      // enumeration of binaryFiles agree.
      String binaryFileId = makeBinaryFileId(bf);

      binaryFilesById.remove(binaryFileId);
      binaryFiles.removeElement(bf);

      File download_file = new File(downloadDirectory+binaryFileId);

      // Delete the downloaded file
      if (isWithinDirectory(downloadDirectory,binaryFileId) && download_file.exists())
      {
         download_file.delete();
      }

      // Permanent files belong to an installed package and stay in the target directory; only
      // their download copy is removed.
      if (!bf.getPermanentFlag())
      {
         // Delete the current file version in the file system, if there is one
         String target_file_name = getTargetFileName(bf);
         // getTargetFileName returns null for an unknown location code or a name that leaves its
         // directory, and then no target file is deleted.
         if (target_file_name != null)
         {
            File target_file = new File(target_file_name);
            if (target_file.exists())
            {
               target_file.delete();
            }
         }
      }
   }

   /**
   * Request that dynamic binary files and/or packages of the given client interface
   * be checked as soon as possible.
   */
   static public final void checkBinaryFiles(VtiHostClientInterface hi, boolean dynamic, boolean packages)
   {
      // Setting a refresh time to -1 makes process() treat it as due on its next visit, whatever
      // the interval. An interface that is not in clientInterfaces changes nothing, but the thread
      // is still woken.
      if (dynamic || packages)
      {
         // Matches by identity, because the refresh arrays are indexed in step with
         // clientInterfaces.
         for (int i = clientInterfaces.length ; i-- > 0 ; )
         {
            if (clientInterfaces[i] == hi)
            {
               if (dynamic)
               {
                  dynamicBinaryRefreshTimes[i] = -1;
               }
               if (packages)
               {
                  packageRefreshTimes[i] = -1;
               }
               break;
            }
         }
      }

      // runningInstance is only non-null while runThread is running, so a wakeup is only requested
      // during that time.
      if (runningInstance != null)
      {
         runningInstance.wakeup();
      }
   }

   /**
   * Initialise the configuration settings and the list of client interfaces from which
   * binary file information is to be retrieved.
   * This method is called by the runThread() method.
   */
   private final void initialise()
   {
      Enumeration e;
      VtiHostClientInterface hi;
      ConfigFile cf = VtiServer.getConfigFile();
      ObjectHandle[] newHandles;
      VtiHostClientInterface[] newHosts;
      long[] newInts;
      long[] newPackageInts;
      long[] newLastSuccess;
      int newLen;

      try
      {
         // Intervals are in seconds. With 900, each interface's packages are reread at most every
         // 900000 ms unless checkBinaryFiles asks sooner.
         packageRefreshInterval = cf.getInteger("!VTI_CFGSECT_BINARY_FILES","!VTI_CFGKEY_PACKAGE_REFRESH_INTERVAL",900);

         downloadDirectory = cf.getString("!VTI_CFGSECT_BINARY_FILES","!VTI_CFGKEY_DOWNLOAD_DIRECTORY","downloads");
         // From here on the download directory ends with a separator, because ids are appended to
         // it directly, as in downloads/ plus 3_2_logo.png.
         downloadDirectory = FileUtil.fixFileName(downloadDirectory);
         if (!downloadDirectory.endsWith(File.separator))
         {
            downloadDirectory = downloadDirectory+File.separator;
         }

         dynamicBinaryRefreshInterval = cf.getInteger("!VTI_CFGSECT_BINARY_FILES","!VTI_CFGKEY_DYNAMIC_BINARY_REFRESH_INTERVAL",900);

         hexModeEncoding = cf.getBoolean("!VTI_CFGSECT_BINARY_FILES","!VTI_CFGKEY_HEX_MODE_ENCODING",true);

         // With the default of -1, processApplicationBinaries never purges held data. Only a
         // positive value lets addBinaryFile and getBinaryFileData keep the bytes they read. With
         // 0, held data is purged on every pass.
         memoryRetentionPeriod = cf.getInteger("!VTI_CFGSECT_BINARY_FILES","!VTI_CFGKEY_MEMORY_RETENTION_PERIOD",-1);
         // Used by process(StorageTable, Storable) to delay retrying a row that has a recorded
         // error. A value of 0 or less turns that delay off.
         errorRetryInterval = cf.getInteger("!VTI_CFGSECT_BINARY_FILES","!VTI_CFGKEY_ERROR_RETRY_INTERVAL",300);

         // The default of 0 turns chunking off: uploads read the whole file at once, and downloads
         // pass a size of 0 to the host.
         transferBufferSize = cf.getIntegerWithGlobalDefault("!VTI_CFGSECT_LOCAL_DATABASE","!VTI_CFGSECT_BINARY_FILES","!VTI_CFGKEY_TRANSFER_BUFFER_SIZE",0);

         if (transferBufferSize > 0)
         {
            if (hexModeEncoding)
            {
               // Hex encoding doubles the bytes sent, so the raw chunk is halved to keep the
               // encoded size within the configured limit. For example, 4096 becomes 2048 raw
               // bytes, which are sent as 4096 encoded bytes.
               transferBufferSize /= 2;
            }
         }

         maintainHostConnectivity = cf.getBooleanWithGlobalDefault("!VTI_CFGSECT_GENERAL","!VTI_CFGSECT_BINARY_FILES","!VTI_CFGKEY_MAINTAIN_HOST_CONNECTIVITY",true);

         updateHostMd5Hashes = cf.getBoolean("!VTI_CFGSECT_BINARY_FILES","!VTI_CFGKEY_UPDATE_HOST_MD5_HASHES",true);
      }
      catch (ConfigSyntaxException cse)
      {
         Log.abort(cse.getMessage());
      }

      // Only interfaces reporting functionality 18 are managed. If none do, runThread skips the
      // processing loop.
      for (e = VtiHostInterface.getClientInterfaces(); e.hasMoreElements(); )
      {
         hi = (VtiHostClientInterface) e.nextElement();
         if (!hi.supportsFunctionality(18))
         {
            continue;
         }

         // All five arrays grow by one together, so index i refers to the same interface in each.
         // Existing entries are copied unchanged.
         newLen = clientInterfaces.length + 1;

         newHosts = new VtiHostClientInterface[newLen];
         newHandles = new ObjectHandle[newLen];
         newInts = new long[newLen];
         newPackageInts = new long[newLen];
         newLastSuccess = new long[newLen];

         System.arraycopy(clientInterfaces,0,newHosts,0,clientInterfaces.length);
         System.arraycopy(hostHandles,0,newHandles,0,hostHandles.length);
         System.arraycopy(dynamicBinaryRefreshTimes,0,newInts,0,dynamicBinaryRefreshTimes.length);
         System.arraycopy(packageRefreshTimes,0,newPackageInts,0,packageRefreshTimes.length);
         System.arraycopy(lastSuccessTimes,0,newLastSuccess,0,lastSuccessTimes.length);

         newHosts[newLen-1] = hi;
         newHandles[newLen-1] = new ObjectHandle();
         // -1 makes both refreshes due on the first pass. Last activity starts now, so an idle
         // connection is closed about a minute after start-up.
         newInts[newLen-1] = -1;
         newPackageInts[newLen-1] = -1;
         newLastSuccess[newLen-1] = System.currentTimeMillis();

         clientInterfaces = newHosts;
         hostHandles = newHandles;
         dynamicBinaryRefreshTimes = newInts;
         packageRefreshTimes = newPackageInts;
         lastSuccessTimes = newLastSuccess;
      }
   }

   /**
   * Add this package to the internal cache of packages.
   */
   static public final synchronized void addPackage(VtiPackage vp)
   {
      int i;
      VtiPackage tvp;
      int hostInterfaceId = vp.getHostInterfaceId();
      int packageNumber = vp.getPackageNumber();
      String packageName = vp.getPackageName();
      String packageId = makePackageId(hostInterfaceId,packageNumber);
      int t_hostInterfaceId;
      String t_packageName;

      // The map entry is simply overwritten. The vector holds objects rather than keys, so older
      // copies have to be found by scanning.
      packagesById.put(packageId,vp);

      // Scanning backwards lets removeElementAt drop every older copy with the same host and
      // package number without skipping entries.
      for (i = packages.size() - 1 ; i >= 0 ; i--)
      {
         tvp = (VtiPackage) packages.elementAt(i);
         if (tvp.getHostInterfaceId() == hostInterfaceId
         && tvp.getPackageNumber() == packageNumber)
         {
            packages.removeElementAt(i);
         }
      }

      for (i = 0 ; i < packages.size() ; i++)
      {
         tvp = (VtiPackage) packages.elementAt(i);
         t_hostInterfaceId = tvp.getHostInterfaceId();
         t_packageName = tvp.getPackageName();

         // Stops at the first entry with a higher host id, or with the same host id and a later
         // package name, which keeps packages sorted by host and then name. With no such entry, i
         // equals the size and the package is appended.
         if (t_hostInterfaceId > hostInterfaceId
         || t_hostInterfaceId >= hostInterfaceId
         && t_packageName.compareTo(packageName) > 0)
         {
            break;
         }
      }

      packages.insertElementAt(vp,i);
   }

   /**
   * Add this binary file to the internal cache of binary files.
   */
   static public final synchronized void addBinaryFile(VtiBinaryFile bf)
   {
      int k;
      VtiBinaryFile rbf;
      byte[] d;
      String file_data_hash;
      int hostInterfaceId = bf.getHostInterfaceId();
      String fileName = bf.getFileName();
      int fileVersion = bf.getFileVersion();
      String direct_file_name;
      File direct_file;
      String binaryFileId = makeBinaryFileId(hostInterfaceId,fileName,fileVersion);
      boolean check_direct_file;
      int t_hostInterfaceId;
      String t_fileName;
      int t_fileVersion;

      // The id map is overwritten first; the vector needs the backward scan below to drop any
      // entry with the same host, name and version.
      binaryFilesById.put(binaryFileId,bf);
      // Scanning backwards keeps indices valid while matching entries are removed.
      for (int i = binaryFiles.size() - 1 ; i >= 0 ; i--)
      {
         rbf = (VtiBinaryFile) binaryFiles.elementAt(i);

         if (rbf.getHostInterfaceId() == hostInterfaceId
         && rbf.getFileName().equals(fileName)
         && rbf.getFileVersion() == fileVersion)
         {
            binaryFiles.removeElementAt(i);
         }
      }

      // Finds the insertion point for the order host id, then file name, then version. Inserting
      // version 2 of b.dat for host 1 into [1 a.dat v1, 1 b.dat v1, 1 b.dat v3, 2 a.dat v1] passes
      // a.dat and b.dat v1 and stops at b.dat v3, so k is 2.
      for (k = 0; k < binaryFiles.size() ; k++)
      {
         rbf = (VtiBinaryFile) binaryFiles.elementAt(k);
         t_hostInterfaceId = rbf.getHostInterfaceId();
         t_fileName = rbf.getFileName();
         t_fileVersion = rbf.getFileVersion();

         if (t_hostInterfaceId > hostInterfaceId)
         {
            break;
         }
         else
         if (t_hostInterfaceId < hostInterfaceId)
         {
            continue;
         }

         if (t_fileName.compareTo(fileName) > 0)
         {
            break;
         }
         else
         if (t_fileName.compareTo(fileName) < 0)
         {
            continue;
         }

         if (t_fileVersion > fileVersion)
         {
            break;
         }
      }

      // Check whether the file used by the application is already present in the file system.
      if (bf.getUsedByApplicationFlag())
      {
         // Only files used by the application are checked here. A readable target file records its
         // MD5 hash and last use time, and its bytes are kept only when memoryRetentionPeriod is
         // positive.
         check_direct_file = false;
         d = null;
         direct_file_name = getTargetFileName(bf);
         if (direct_file_name != null)
         {
            direct_file = new File(direct_file_name);
            check_direct_file = direct_file.exists();
         }
         if (check_direct_file)
         {
            try
            {
               d = FileUtil.readFileBytes(direct_file_name);
            }
            catch (Exception e)
            {
               check_direct_file = false;
            }
         }

         if (check_direct_file)
         {
            file_data_hash = MD5.getHashString(d);

            if (memoryRetentionPeriod > 0)
            {
               bf.setData(d,false);
            }
            bf.setDataHash(file_data_hash);
            bf.setLastUsedTime(System.currentTimeMillis());
         }
         else
         {
            // A missing or unreadable target file clears the download flags, so processApplicationBinaries
            // fetches the file again.
            bf.setDownloadAttemptedFlag(false);
            bf.setDownloadedFlag(false);
         }
      }

      // The vector insert comes after the flag updates; the id map already held the entry from the
      // start of the method.
      binaryFiles.insertElementAt(bf,k);
   }

   /**
   * Process a dynamic binary file data from the Local Database.
   * This method is called multiple times for all records in the relevant table.
   */
   public boolean process(StorageTable table, Storable storable) throws Exception
   {
      // Called by dynamicStorageHandler.processAll once for each VTI_BINARY_HEADER row of the
      // current interface, ordered by file name and version. Each row is bound to headerTable so
      // its fields can be read by name. The method returns false only when deleting a row marked
      // deleted fails.
      VtiLdbTableRow row = (VtiLdbTableRow) storable;
      row.setTable(headerTable);

      int hostInterfaceId = currentHostInterface.getHostInterfaceId();
      // The host interface id comes from currentHostInterface, which processDynamicBinaries set
      // before starting the scan.
      VtiBinaryFile bf = VtiBinaryFile.makeFromLdbRow(hostInterfaceId,row);
      String fileName = bf.getFileName();
      int errorDate;
      int errorTime;
      byte[] d;
      long currentTime;
      boolean full_download;
      ObjectHandle h;
      ObjectHandle h2;
      String stampData;
      String fileDataHashNow;
      VtiBinaryFile tbf;

      // A row with a recorded error is skipped until the retry interval has passed. The check
      // compares numbers formed as date times 1000000 plus time: the current one against the
      // stored error stamp plus errorRetryInterval.
      if (errorRetryInterval > 0)
      {
         errorDate = row.getIntegerFieldValue("ERROR_DATE");
         errorTime = row.getIntegerFieldValue("ERROR_TIME");

         // A zero date and time mean no error; the success paths below write those zeros back.
         if (errorDate != 0 || errorTime != 0)
         {
            // There has been an error in a previous attempt to process this row...
            currentTime = System.currentTimeMillis();
            if (DateFormatter.getDateAsInt(currentTime) * 1000000L
              + DateFormatter.getTimeAsInt(currentTime)
                < errorDate * 1000000L + errorTime + errorRetryInterval)
            {
               // The error retry interval has not yet elapsed.
               return true;
            }
         }
      }

      boolean request = false;
      d = null;
      // A row marked deleted is removed from local storage. removeBinaryFile, given the object
      // built from the row, runs only if no version 0 entry with this name is cached for the
      // interface. It then deletes the download copy and, unless the file is permanent, the target
      // file.
      if (row.getFieldValue("DELETED").equals("X"))
      {
         // This binary file is being deleted.
         try
         {
            dynamicStorageHandler.delete(row);
         }
         catch (StorageException se)
         {
            return false;
         }

         tbf = getBinaryFile(hostInterfaceId,fileName);

         // If no binary file with this name is cached, delete the file which is used for its data.
         if (tbf == null)
         {
            removeBinaryFile(bf);
            Log.info("!VTI_MSGFMT_BINARY_DELETED",fileName,currentHostInterface.getName());
         }

         return true;
      }

      // Process potential pending downloads.
      request = row.getFieldValue("DOWNLOADED").equals("X");
      // A row marked downloaded is trusted only if its target file can still be read. Otherwise
      // request becomes false and the row goes to the download branch.
      if (request)
      {
         // The row is marked as downloaded; check that the data is present.
         if (d == null)
         {
            d = getBinaryFileDataBytes(bf);
            if (d == null)
            {
               request = false;
            }
         }
      }
      // Download branch: the file is fetched when the local bytes are missing, the row has no MD5
      // hash, or the computed hash differs from the row's.
      if (!request)
      {
         boolean return_value = true;

         stampData = bf.getMd5Hash();
         fileDataHashNow = null;
         if (d == null)
         {
            d = getBinaryFileDataBytes(bf);
         }
         if (d != null && stampData.length() > 0)
         {
            fileDataHashNow = MD5.getHashString(d);
         }

         full_download = false;

         if (fileDataHashNow == null
         || !fileDataHashNow.equals(stampData))
         {
            // MD5 checksums do not match, or no file exists.
            // We must copy the file from the host system to this system now.
            full_download = true;
         }

         if (full_download)
         {
            // Copy the file from the host to the local system.
            dataChanged = true;

            logDownloadStart(null,fileName);

            h = new ObjectHandle();
            h2 = new ObjectHandle();

            // Package number 0 and a null package name mark a download outside any package, which
            // also picks the non-package log messages.
            return_value = selectBinaryFileData(0,null,fileName,bf.getFileVersion(),h,h2);
            if (return_value)
            {
               // The downloaded file is moved into the directory given by the row's location code.
               // If the move fails, it is undone and the failure is logged.
               return_value = copyBinaryFile(bf,bf.getFileLocation());
               if (!return_value)
               {
                  copyBinaryFileRollback(bf);
                  logDownloadFailure(null,fileName,null);
               }
            }
            copyBinaryFileCommit(bf);
         }

         // Success clears the error stamp and marks the row downloaded. Failure stamps the current
         // date and time, which starts the retry wait, and clears the downloaded mark.
         if (return_value)
         {
            // Binary file download was successful
            row.setFieldValue("ERROR_DATE","0");
            row.setFieldValue("ERROR_TIME","0");
            row.setFieldValue("DOWNLOADED","X");
         }
         else
         {
            // Binary file download failed
            currentTime = System.currentTimeMillis();
            row.setFieldValue("ERROR_DATE",DateFormatter.format("yyyyMMdd",currentTime));
            row.setFieldValue("ERROR_TIME",DateFormatter.format("HHmmss",currentTime));
            row.setFieldValue("DOWNLOADED","");
         }

         try
         {
            // The row is written back through the same handler that is walking the table.
            dynamicStorageHandler.store(row);
         }
         catch (StorageException se)
         {
            logDownloadFailure(null,fileName,se);
            return_value = false;
         }
         if (full_download)
         {
            if (return_value)
            {
               logDownloadFinish(null,fileName);
            }
         }
      }
      else
      {
         // Process potential pending uploads.
         stampData = bf.getTimeStamp();

         // A downloaded row with an empty TIMESTAMP is uploaded from the local target file. On
         // success, the size and MD5 hash that uploadBinaryFileData set on bf are copied into the
         // row, together with bf's timestamp.
         if (stampData.length() == 0)
         {
            // The client (us) is responsible for uploading the binary file to the host system.
            dataChanged = true;

            logUploadStart(fileName);

            boolean return_value = uploadBinaryFileData(bf);

            if (return_value)
            {
               // Binary file upload was successful
               row.setFieldValue("FILE_SIZE",Converter.longToString(bf.getFileSize()));
               row.setFieldValue("TIMESTAMP",bf.getTimeStamp());
               row.setFieldValue("MD5HASH",bf.getMd5Hash());
               row.setFieldValue("ERROR_DATE","0");
               row.setFieldValue("ERROR_TIME","0");
               row.setFieldValue("UPLOADED","X");
            }
            else
            {
               // Binary file upload failed
               currentTime = System.currentTimeMillis();
               row.setFieldValue("ERROR_DATE",DateFormatter.format("yyyyMMdd",currentTime));
               row.setFieldValue("ERROR_TIME",DateFormatter.format("HHmmss",currentTime));
               row.setFieldValue("UPLOADED","");
            }

            try
            {
               dynamicStorageHandler.store(row);
            }
            catch (StorageException se)
            {
               logUploadFailure(fileName,se);
               return_value = false;
            }
            if (return_value)
            {
               logUploadFinish(fileName);
            }
         }
      }

      // When enabled, a row still without an MD5 hash gets one computed from the local bytes and
      // sent to the host. The row keeps the hash only if the host accepted it; otherwise an error
      // stamp delays the next try.
      if (updateHostMd5Hashes
      && bf.getMd5Hash().length() == 0)
      {
         // d may already hold the bytes read by the branches above, so the file is not read a
         // second time.
         if (d == null)
         {
            d = getBinaryFileDataBytes(bf);
         }
         if (d != null)
         {
            logUpdateMd5HashStart(fileName);

            String file_data_hash_now = MD5.getHashString(d);
            bf.setMd5Hash(file_data_hash_now);

            boolean return_value = updateMd5Hash(bf);

            if (return_value)
            {
               // Updating MD5 hash was successful
               row.setFieldValue("MD5HASH",file_data_hash_now);
               row.setFieldValue("ERROR_DATE","0");
               row.setFieldValue("ERROR_TIME","0");
            }
            else
            {
               // Updating MD5 hash failed
               currentTime = System.currentTimeMillis();
               row.setFieldValue("ERROR_DATE",DateFormatter.format("yyyyMMdd",currentTime));
               row.setFieldValue("ERROR_TIME",DateFormatter.format("HHmmss",currentTime));
            }

            try
            {
               dynamicStorageHandler.store(row);
            }
            catch (StorageException se)
            {
               logUploadFailure(fileName,se);
               return_value = false;
            }
            if (return_value)
            {
               logUpdateMd5HashFinish(fileName);
            }
         }
      }

      return true;
   }

   /**
   * Maintain connections to all host systems, copying of all binary files,
   * under the control of this thread.
   * This method is called by the runThread() method.
   */
   private final void process()
   {
      VtiHostClientInterface hi;
      ObjectHandle h;
      BooleanHandle changed;
      long t;
      boolean dispose_of_connection;

      // Runs until the server finishes. Each pass visits every interface in turn and then sleeps
      // for one second.
      while (!VtiServer.finished())
      {
         // Nothing is done until the heartbeat is running and the application cache has loaded
         // binary file data; this condition is checked again every 100 ms.
         if (!VtiHeartbeat.isBeating()
         || !VtiApplicationCacheManager.hasLoadedBinaryFileData())
         {
            snooze(100);
            continue;
         }

         // Reboot results are handled once, before any package work, so packages left at R from
         // the previous run are settled first.
         if (!rebootResultsProcessed)
         {
            processRebootResultFile();
            rebootResultsProcessed = true;
         }

         for (int i = 0 ; i < clientInterfaces.length ; i++)
         {
            hi = clientInterfaces[i];
            h = hostHandles[i];

            // A disconnected interface has its connection resource released and is skipped. Its
            // refresh times stay as they are, so an overdue refresh runs as soon as it reconnects.
            if (!hi.isConnectedToHost())
            {
               disposeOfResource(h);
               continue;
            }

            // Every helper reads these shared fields to know which interface and connection to
            // use, so they must be set before any helper runs for this interface.
            currentHostInterface = hi;
            hostHandle = h;

            // Set by any helper that talks to the host, and used below to decide whether the
            // connection stays open.
            changed = new BooleanHandle(false);

            if (hi.supportsFunctionality(2))
            {
               // Check each binary file referenced in application metadata and, if it is
               // missing, copy it from the host to the appropriate location on this system.
               processApplicationBinaries(changed);

               // Dynamic binary files are checked once their refresh interval has elapsed.
               if (dynamicBinaryRefreshInterval > 0)
               {
                  t = System.currentTimeMillis();

                  // Only update host listeners if it is time to refresh the picture.
                  if (dynamicBinaryRefreshTimes[i] < 0
                  || t >= dynamicBinaryRefreshTimes[i])
                  {
                     processDynamicBinaries(changed);
                     // A due refresh schedules the next one a full interval from now; for example,
                     // 900 s gives now plus 900000 ms. Otherwise the stored time is kept unless it
                     // lies more than one interval ahead.
                     dynamicBinaryRefreshTimes[i] = System.currentTimeMillis()
                        + (dynamicBinaryRefreshInterval * 1000L);
                  }
                  else
                  {
                     dynamicBinaryRefreshTimes[i] = Math.min(dynamicBinaryRefreshTimes[i],t
                        + (dynamicBinaryRefreshInterval * 1000L));
                  }
               }
            }

            // Package work needs functionality 16 and all applications loaded. Packages are read
            // first, so processPackageBinaries sees the current definitions.
            if (hi.supportsFunctionality(16)
            && VtiApplicationCacheManager.hasLoadedAllApplications()
            && packageRefreshInterval > 0)
            {
               // The host delivers packages of binary files, which are read and
               // installed once the package refresh interval has elapsed.
               t = System.currentTimeMillis();

               // Only update host listeners if it is time to refresh the picture.
               if (packageRefreshTimes[i] < 0
               || t >= packageRefreshTimes[i])
               {
                  processPackages(changed);

                  processPackageBinaries(changed);

                  packageRefreshTimes[i] = System.currentTimeMillis()
                     + (packageRefreshInterval * 1000L);
               }
               else
               {
                  packageRefreshTimes[i] = Math.min(packageRefreshTimes[i],t
                     + (packageRefreshInterval * 1000L));
               }
            }

            // Close the connection if connectivity is not to be maintained, or if
            // there has been nothing to communicate with the host about in the last minute.
            dispose_of_connection = false;
            // The connection is closed on every pass when maintenance is off, or after 60000 ms
            // without activity. For example, last activity at t with nothing changed by t plus 61
            // s closes it.
            if (!maintainHostConnectivity)
            {
               dispose_of_connection = true;
            }
            if (changed.get())
            {
               lastSuccessTimes[i] = System.currentTimeMillis();
            }
            else
            {
               if (lastSuccessTimes[i] > 0
               && System.currentTimeMillis() > lastSuccessTimes[i] + (60*1000))
               {
                  dispose_of_connection = true;
               }
            }

            if (dispose_of_connection)
            {
               disposeOfResource(hostHandles[i]);
            }
         }

         // Wait a bit before trying again
         snooze(1000);
      }
   }

   /**
   * Read the package definitions from the current host system and store them locally.
   */
   private final void processPackages(BooleanHandle changed)
   {
      // Marks activity at once, since even listing packages uses the connection.
      changed.set(true);

      int hostInterfaceId = currentHostInterface.getHostInterfaceId();
      String hostName = currentHostInterface.getName();
      StorageHandler handler = null;
      ObjectHandle h = new ObjectHandle();

      try
      {
         // The list comes back in h as an array of packages. Each one is then filled in by
         // selectPackage before it is stored.
         currentHostInterface.selectPackages(hostHandle,h);
      }
      catch (Exception e)
      {
         // Each failure type is logged in its own format, and an unavailable host also triggers a
         // heartbeat check. Any failure to list packages ends this step for the interface.
         if (e instanceof VtiHostInterfaceProcessingException)
         {
            Log.error("!VTI_MSGFMT_SELECT_PACKAGES_PROC_ERROR",hostName,e);
         }
         else
         if (e instanceof VtiHostInterfaceRfcException)
         {
            VtiHostInterfaceRfcException rfce = (VtiHostInterfaceRfcException) e;
            int rfcReturnCode = rfce.getRfcReturnCode();
            String rfcErrorMessage = rfce.getRfcErrorMessage();
            Log.error("!VTI_MSGFMT_SELECT_PACKAGES_RFC_ERROR",SapRfcConstants.getRfcReturnCodeDescription(rfcReturnCode),hostName);
            if (rfcErrorMessage != null)
            {
               Log.error("!VTI_MSGFMT_RFC_ERROR_MESSAGE",rfcErrorMessage);
            }
         }
         else
         if (e instanceof VtiHostInterfaceUnavailableException)
         {
            Log.error("!VTI_MSGFMT_SELECT_PACKAGES_HOST_UNAVAIL",hostName);

            VtiHeartbeat.checkHeartbeat(currentHostInterface,false);
         }
         return;
      }

      VtiPackage ovp;
      VtiPackage[] vps = (VtiPackage[]) h.get();
      VtiPackage vp;
      int packageNumber;
      String packageName;
      String packageId;

      for (int i = 0; i < vps.length ; i++)
      {
         vp = vps[i];
         packageNumber = vp.getPackageNumber();
         packageName = vp.getPackageName();
         packageId = makePackageId(hostInterfaceId,packageNumber);

         logDownloadStart(packageName,null);

         try
         {
            currentHostInterface.selectPackage(hostHandle,vp);
         }
         catch (Exception e)
         {
            if (e instanceof VtiHostInterfaceProcessingException)
            {
               Log.error("!VTI_MSGFMT_SELECT_PACKAGE_PROC_ERROR",vp.getPackageName(),hostName,e);
            }
            else
            if (e instanceof VtiHostInterfaceRfcException)
            {
               VtiHostInterfaceRfcException rfce = (VtiHostInterfaceRfcException) e;
               int rfcReturnCode = rfce.getRfcReturnCode();
               String rfcErrorMessage = rfce.getRfcErrorMessage();
               Log.error("!VTI_MSGFMT_SELECT_PACKAGE_RFC_ERROR",new String[]{SapRfcConstants.getRfcReturnCodeDescription(rfcReturnCode),vp.getPackageName(),hostName});
               if (rfcErrorMessage != null)
               {
                  Log.error("!VTI_MSGFMT_RFC_ERROR_MESSAGE",rfcErrorMessage);
               }
            }
            else
            if (e instanceof VtiHostInterfaceUnavailableException)
            {
               // An unavailable host ends the whole loop, while other errors skip only this
               // package.
               Log.error("!VTI_MSGFMT_SELECT_PACKAGE_HOST_UNAVAIL",vp.getPackageName(),hostName);

               VtiHeartbeat.checkHeartbeat(currentHostInterface,false);
               return;
            }

            logDownloadFailure(packageName,null,null);
            continue;
         }

         // If we already have a copy of this package, the old copy is removed first.
         ovp = (VtiPackage) packagesById.get(packageId);

         if (ovp != null)
         {
            // Remove the old copy of this package, including its reboot actions,
            // and recheck the binary file usage.
            removePackage(ovp,true);
            checkBinaryFileUsage(false);
         }

         // A freshly read package always starts at I, replacing any earlier status, so
         // processPackageBinaries downloads its binaries.
         vp.setPackageStatus("I");

         handler = null;
         try
         {
            handler = VtiStorage.getStorageHandler();
            // Old rows for the same host and package number are deleted before the new ones are
            // saved, inside one transaction.
            handler.beginTransaction();
            storageDeletePackage(handler,vp);
            storageSavePackage(handler,vp);
            handler.commitTransaction();
            VtiStorage.releaseStorageHandler(handler);
         }
         catch (StorageException se)
         {
            if (handler != null)
            {
               try
               {
                  handler.rollbackTransaction();
               }
               catch (StorageException se2)
               {
               }

               VtiStorage.releaseStorageHandler(handler);
            }
            Log.error("!VTI_MSGFMT_PACKAGE_STORAGE_ERROR",packageName,hostName,se);
            logDownloadFailure(packageName,null,se);
            continue;
         }
         updatePackageStatus(vp,true);
         addPackage(vp);

         logDownloadFinish(packageName,null);
      }
   }

   /**
   * Find out whether this binary file has no resources remaining to it.
   * If so, the binary file can be deleted.
   */

   static public final synchronized void checkBinaryFileUsage(boolean deleteUnusedFiles)
   {
      VtiPackageBinaryFileXref[] bfxs;
      VtiPackage vp;
      String binaryFileId;
      VtiBinaryFile bf;
      StorageHandler handler;

      // Usage flags are rebuilt from scratch: all are cleared, then set again for every file
      // referenced by a cached package.
      for (int i = 0; i < binaryFiles.size(); i++)
      {
         bf = (VtiBinaryFile) binaryFiles.elementAt(i);
         bf.setUsedByPackageFlag(false);
      }

      for (int i = 0 ; i < packages.size() ; i++)
      {
         vp = (VtiPackage) packages.elementAt(i);

         bfxs = vp.getPackageBinaryFileXrefs();

         for (int j = 0; j < bfxs.length; j++)
         {
            binaryFileId = makeBinaryFileId(bfxs[j]);
            bf = (VtiBinaryFile) binaryFilesById.get(binaryFileId);

            if (bf != null)
            {
               bf.setUsedByPackageFlag(true);
            }
         }
      }

      // Remove all binary files which are not used by a package or an application.
      for (int i = 0; i < binaryFiles.size(); i++)
      {
         // A file with neither usage flag is deleted from storage first and only then removed from
         // the cache and file system. A storage error leaves it cached.
         bf = (VtiBinaryFile) binaryFiles.elementAt(i);
         if (bf.getUsedByApplicationFlag() || bf.getUsedByPackageFlag())
         {
            continue;
         }

         handler = null;
         try
         {
            handler = VtiStorage.getStorageHandler();
            handler.delete(bf);
            VtiStorage.releaseStorageHandler(handler);
            removeBinaryFile(bf);
            // removeBinaryFile shifted later entries down by one, so the index steps back to look
            // at the entry that moved into this slot.
            i--;

            // The caller's flag only decides whether the deletion is logged as a warning; the
            // deletion itself happens either way.
            if (deleteUnusedFiles)
            {
               Log.warn("!VTI_MSGFMT_BINARY_DELETED",bf.getFileName(),bf.getHostInterface().getName());
            }
         }
         catch (StorageException se)
         {
            if (handler != null)
            {
               VtiStorage.releaseStorageHandler(handler);
               handler = null;
            }
            Log.error("!VTI_MSGFMT_BINARY_DELETE_ERROR",bf.getFileName(),bf.getHostInterface().getName(),se);
         }
      }
   }

   /**
   * Process the results of any package delivery operations which were performed
   * during a reboot of this system.
   */
   static private final void processRebootResultFile()
   {
      // reboot_result.vti in the working directory holds the outcome of the actions staged in
      // reboot_action.vti. It is read from process() on the first pass.
      File rrf = new File("reboot_result.vti");
      VtiPackage vp = null;
      VtiPackage dvp;
      VtiHostInterface hi;
      Vector delivered_packages;
      VtiBinaryFile bf = null;
      BufferedReader lis;
      String line;
      String[] tokens;
      boolean problems_encountered = false;
      boolean invalid_file = false;
      boolean package_ok = true;
      boolean file_ok = true;
      Vector moved_files;
      boolean updated_all_statuses;

      if (rrf.exists())
      {
         Log.info("!VTI_MSGFMT_PACKAGE_DELIVERY_RESULTS");

         moved_files = new Vector();

         try
         {
            FileReader fr = new FileReader(rrf);
            lis = new BufferedReader(fr);

            delivered_packages = new Vector();

            // Each line is split into tokens: a result word first, where OK counts as success,
            // then a keyword. BEGIN and END lines need exactly four tokens: the third is PACKAGE
            // or FILE, and the fourth is an id as built by makePackageId or makeBinaryFileId.
            while ((line=lis.readLine()) != null)
            {
               tokens = StringUtil.stringParseArgs(line);

               if (tokens.length == 0)
               {
                  continue;
               }

               // Blank lines are skipped, but a line with one or two tokens makes the whole file
               // invalid.
               if (tokens.length < 3)
               {
                  invalid_file = true;
                  break;
               }

               if (tokens[1].equalsIgnoreCase("BEGIN"))
               {
                  if (tokens.length == 4)
                  {
                     if (tokens[2].equalsIgnoreCase("PACKAGE"))
                     {
                        // Package blocks cannot nest: a second BEGIN PACKAGE before END PACKAGE
                        // makes the file invalid.
                        if (vp != null)
                        {
                           invalid_file = true;
                           break;
                        }
                        else
                        {
                           // A package id that is no longer cached counts as a problem rather than
                           // a format error, and it stops the reading.
                           vp = (VtiPackage) packagesById.get(tokens[3]);

                           if (vp == null)
                           {
                              Log.error("!VTI_MSGFMT_PACKAGE_MISSING",tokens[3]);
                              problems_encountered = true;
                              break;
                           }
                           else
                           {
                              logDeliveryStart(vp.getPackageName(),null);

                              package_ok = tokens[0].equalsIgnoreCase("OK") ? true : false;
                              // problems_encountered only ever changes from false to true; once
                              // any package or file fails, it stays set.
                              problems_encountered = (package_ok && !problems_encountered) ? false : true;
                           }
                        }
                     }
                     else
                     if (tokens[2].equalsIgnoreCase("FILE"))
                     {
                        // A file block must sit inside a package block, and file blocks cannot
                        // nest.
                        if (vp != null && bf == null)
                        {
                           bf = (VtiBinaryFile) binaryFilesById.get(tokens[3]);

                           if (bf == null)
                           {
                              Log.error("!VTI_MSGFMT_PACKAGE_BINARY_MISSING",tokens[3]);
                              problems_encountered = true;
                              break;
                           }
                           else
                           {
                              logDeliveryStart(vp.getPackageName(),bf.getFileName());

                              file_ok = tokens[0].equalsIgnoreCase("OK") ? true : false;
                              package_ok = package_ok && file_ok;
                              problems_encountered = (package_ok && !problems_encountered) ? false : true;
                           }
                        }
                        else
                        {
                           invalid_file = true;
                           break;
                        }
                     }
                  }
                  else
                  {
                     invalid_file = true;
                     break;
                  }
               }
               else
               if (tokens[1].equals("END"))
               {
                  if (tokens.length == 4)
                  {
                     if (tokens[2].equalsIgnoreCase("PACKAGE"))
                     {
                        if (vp != null && bf == null)
                        {
                           package_ok = package_ok && tokens[0].equalsIgnoreCase("OK") ? true : false;
                           problems_encountered = (package_ok && !problems_encountered) ? false : true;

                           if (!package_ok)
                           {
                              logDeliveryFailure(vp.getPackageName(),null,null);
                           }
                           else
                           {
                              logDeliveryFinish(vp.getPackageName(),null);
                              delivered_packages.addElement(vp);
                           }

                           vp = null;
                        }
                        else
                        {
                           invalid_file = true;
                           break;
                        }
                     }
                     else
                     if (tokens[2].equalsIgnoreCase("FILE"))
                     {
                        if (vp != null && bf != null)
                        {
                           file_ok = file_ok && tokens[0].equalsIgnoreCase("OK") ? true : false;
                           package_ok = package_ok && file_ok;
                           problems_encountered = (package_ok && !problems_encountered) ? false : true;

                           if (!file_ok)
                           {
                              logDeliveryFailure(vp.getPackageName(),bf.getFileName(),null);
                           }
                           else
                           {
                              logDeliveryFinish(vp.getPackageName(),bf.getFileName());
                           }

                           bf = null;
                        }
                        else
                        {
                           invalid_file = true;
                           break;
                        }
                     }
                  }
               }
               else
               {
                  // Other lines are action results inside a file block, such as MKDIR and MOVE.
                  // Outside a file block they make the file invalid.
                  if (vp != null && bf != null)
                  {
                     if (tokens[1].equalsIgnoreCase("MOVE"))
                     {
                        // An OK MOVE records the file, so a later failed MOVE of the same file
                        // does not fail it. A failed MOVE with no earlier OK one does.
                        if (tokens[0].equalsIgnoreCase("OK"))
                        {
                           moved_files.addElement(bf);
                        }
                        else
                        {
                           if (!moved_files.contains(bf))
                           {
                              file_ok = false;
                           }
                        }
                     }
                     else
                     {
                        file_ok = file_ok && tokens[0].equalsIgnoreCase("OK") ? true : false;
                     }

                     package_ok = package_ok && file_ok;
                     problems_encountered = (package_ok && !problems_encountered) ? false : true;
                  }
                  else
                  {
                     invalid_file = true;
                     break;
                  }
               }
            }
            lis.close();
            fr.close();
            lis = null;
            fr = null;

            // A package or file block still open at the end of the file also makes it invalid.
            if (!invalid_file && (vp != null || bf != null))
            {
               invalid_file = true;
            }

            // Log.abort is called for invalid content or for any reported failure, before any
            // package status is changed.
            if (invalid_file)
            {
               Log.abort("!VTI_MSGFMT_REBOOT_RESULTS_INVALID");
            }
            if (problems_encountered)
            {
               Log.abort("!VTI_MSGFMT_REBOOT_RESULTS_ERRORS");
            }

            // Mark all delivered packages as installed; the result file is only
            // deleted once every status has been stored.
            updated_all_statuses = true;

            // Only packages whose END PACKAGE line reported success are set to C, and they are
            // stored locally without contacting the host. processPackageBinaries later reports C
            // to the host because the host's status differs.
            for (int i = 0; i < delivered_packages.size(); i++)
            {
               dvp = (VtiPackage) delivered_packages.elementAt(i);

               dvp.setPackageStatus("C");

               if (!updatePackageStatus(dvp,false))
               {
                  updated_all_statuses = false;
               }
            }

            // Keeping the file when a store fails means the same results are applied again the
            // next time it is read.
            if (updated_all_statuses)
            {
               rrf.delete();
            }
         }
         catch (Exception e)
         {
            Log.abort("!VTI_MSGFMT_REBOOT_RESULTS_UNCAUGHT_EX",e);
         }
      }

      // Runs whether or not a result file existed. Any package still at R has no delivered result
      // and is set to E in memory, so processPackageBinaries downloads it again and sends the new
      // status to the host.
      for (Enumeration e = packages.elements(); e.hasMoreElements(); )
      {
         vp = (VtiPackage) e.nextElement();
         hi = vp.getHostInterface();

         if (vp.getPackageStatus().equals("R"))
         {
            Log.error("!VTI_MSGFMT_REBOOT_PACKAGE_FAILURE",vp.getPackageName(),hi.getName());

            vp.setPackageStatus("E");
         }
      }
   }

   /**
   * Remove this package from the internal cache of packages.
   */
   static public final synchronized void removePackage(VtiPackage vp, boolean removeOnRebootActions)
   {
      // Both cache structures drop the package. With removeOnRebootActions true, its block is also
      // cut out of reboot_action.vti.
      String packageId = makePackageId(vp);

      packagesById.remove(packageId);
      packages.removeElement(vp);

      if (removeOnRebootActions)
      {
         String rebootActionName = "reboot_action.vti";
         String tmpRebootActionName = rebootActionName+".tmp";
         String beginToken = "BEGIN PACKAGE \"";
         String endToken = "END PACKAGE \"";

         File rf = new File(rebootActionName);
         File trf = new File(tmpRebootActionName);
         String line;
         FileReader fr = null;
         BufferedReader lis;
         FileWriter fw = null;
         boolean in_deleted_section = false;
         boolean written_line = false;

         if (rf.exists())
         {
            try
            {
               fr = new FileReader(rf);
               lis = new BufferedReader(fr);

               fw = new FileWriter(trf);

               // Lines are matched whole, with the id in quotes, as in BEGIN PACKAGE "3_17",
               // exactly as processPackageBinaries writes them.
               beginToken = beginToken + packageId + "\"";
               endToken = endToken + packageId + "\"";

               // Lines from this package's BEGIN line to its END line are skipped, and every other
               // line is copied to the temporary file.
               while ((line=lis.readLine()) != null)
               {
                  if (line.equals(beginToken))
                  {
                     in_deleted_section = true;
                     continue;
                  }

                  if (line.equals(endToken))
                  {
                     in_deleted_section = false;
                     continue;
                  }

                  if (in_deleted_section)
                  {
                     continue;
                  }

                  fw.write(line);
                  fw.write("\n");
                  written_line = true;
               }

               lis.close();

               fw.flush();
               fw.close();

               // If no lines remain, the action file is only deleted and the empty temporary file
               // is removed.
               rf.delete();

               if (!written_line)
               {
                  trf.delete();
               }
               else
               {
                  trf.renameTo(rf);
               }
            }
            catch (Exception e)
            {
               closeResource(fr);
               closeResource(fw);
               Log.error("!VTI_MSGFMT_REBOOT_ACTION_UPDATE_ERROR",rebootActionName,e);
            }
         }
      }
   }

   /**
   * Upload a binary file from the local system to the associated host system.
   */
   static private final boolean uploadBinaryFileData(VtiBinaryFile bf)
   {
      Exception ex = null;
      InputStream fis = null;
      int rc;
      byte[] d = null;
      String file_hash_string;
      long offset;
      int remainder_byte_count;
      String targetFileName;
      long fileSize = 0;
      byte[] buffer;
      int currentByteCount;

      // Reads the local target file. A null name from getTargetFileName makes new File throw a
      // NullPointerException, which is handled like a read failure.
      targetFileName = getTargetFileName(bf);

      try
      {
         fileSize = new File(targetFileName).length();
         // With a chunk size the file is streamed in pieces; without one it is read whole and sent
         // in a single call.
         if (transferBufferSize > 0)
         {
            fis = new FileInputStream(targetFileName);
         }
         else
         {
            d = FileUtil.readFileBytes(targetFileName);
         }
      }
      catch (Exception e)
      {
         ex = e;
      }

      // With neither a stream nor bytes the upload fails. The specific message is only needed when
      // no exception explains why.
      if (fis == null && d == null)
      {
         if (ex == null)
         {
            Log.error("!VTI_MSGFMT_BINARY_UPLOAD_CANNOT_GET_DATA",bf.getFileName());
         }
         logUploadFailure(bf.getFileName(),ex);
         return false;
      }

      bf.setFileSize(fileSize);

      // The MD5 digest is fed across all chunks, and its hash string is stored on bf after each
      // one, so the value left on bf is the one read after the last chunk.
      MD5 md5 = new MD5();
      offset = 0;

      while (true)
      {
         if (fis != null)
         {
            currentByteCount = 0;
            d = new byte[transferBufferSize];
            try
            {
               // Fills the buffer until it is full or the stream ends, since one read may return
               // fewer bytes. With 2048 and a 5000-byte file, chunks of 2048, 2048 and 904 bytes
               // are sent, and then an empty read ends the loop.
               while ((rc=fis.read(d,currentByteCount,transferBufferSize-currentByteCount)) > 0)
               {
                  currentByteCount += rc;
               }
            }
            catch (IOException e)
            {
               logUploadFailure(bf.getFileName(),e);
               closeResource(fis);
               return false;
            }

            if (currentByteCount == 0)
            {
               break;
            }

            // A short last chunk is trimmed, so neither the hash nor the upload includes unused
            // bytes past its end.
            if (currentByteCount < transferBufferSize)
            {
               buffer = d;
               d = new byte[currentByteCount];
               System.arraycopy(buffer,0,d,0,currentByteCount);
            }
         }

         md5.update(d);
         file_hash_string = md5.getHashString();
         bf.setMd5Hash(file_hash_string);

         // The raw length is taken before hex encoding doubles the array. It is the count the host
         // is given and the amount the offset advances.
         remainder_byte_count = d.length;

         if (hexModeEncoding)
         {
            d = HexEncoder.staticEncodeToBytes(d);
         }

         try
         {
            currentHostInterface.uploadBinaryData(hostHandle,bf,d,(int) offset,remainder_byte_count,hexModeEncoding);
         }
         catch (Exception e)
         {
            if (e instanceof VtiHostInterfaceProcessingException)
            {
               logUploadFailure(bf.getFileName(),e);
            }
            else
            if (e instanceof VtiHostInterfaceRfcException)
            {
               VtiHostInterfaceRfcException rfce = (VtiHostInterfaceRfcException) e;
               int rfcReturnCode = rfce.getRfcReturnCode();
               String rfcErrorMessage = rfce.getRfcErrorMessage();

               Log.error("!VTI_MSGFMT_UPLOAD_BINARY_RFC_ERROR",new String[]{SapRfcConstants.getRfcReturnCodeDescription(rfcReturnCode),bf.getFileName(),currentHostInterface.getName()});
               if (rfcErrorMessage != null)
               {
                  Log.error("!VTI_MSGFMT_RFC_ERROR_MESSAGE",rfcErrorMessage);
               }

               logUploadFailure(bf.getFileName(),null);
            }
            else
            if (e instanceof VtiHostInterfaceUnavailableException)
            {
               Log.error("!VTI_MSGFMT_UPLOAD_BINARY_HOST_UNAVAIL",bf.getFileName(),currentHostInterface.getName());

               logUploadFailure(bf.getFileName(),null);

               VtiHeartbeat.checkHeartbeat(false);
            }
            else
            {
               logUploadFailure(bf.getFileName(),e);
            }
            closeResource(fis);
            return false;
         }

         // Without streaming, the whole file went in one call, so the loop ends after it.
         if (fis == null)
         {
            break;
         }

         offset += remainder_byte_count;
      }

      closeResource(fis);
      return true;
   }

   /**
   * Close the given stream, reader or writer, if there is one, ignoring any error.
   */
   private final static void closeResource(Closeable resource)
   {
      if (resource != null)
      {
         try
         {
            resource.close();
         }
         catch (IOException e)
         {
         }
      }
   }

   /**
    * Returns the bytes of a binary file from the directory of its location code. It returns null
    * when the location is unknown, the name leaves that directory, or the read fails.
    */
   static public final byte[] readDynamicBinaryFile(VtiBinaryFile bf)
   {
      String targetDirectoryName = getTargetDirectoryName(bf.getFileLocation());

      if (targetDirectoryName == null)
      {
         Log.error("!VTI_MSGFMT_BAD_BINARY_FILE_LOCATION_CODE",bf.getFileLocation(),bf.getFileName());
         return null;
      }

      if (!isWithinDirectory(targetDirectoryName,bf.getFullFileName()))
      {
         Log.error("!VTI_MSGFMT_BAD_BINARY_FILE_LOCATION_CODE",bf.getFileLocation(),bf.getFileName());
         return null;
      }

      File dir_name = new File(targetDirectoryName,bf.getFullFileName());

      try
      {
         byte[] d = FileUtil.readFileBytes(dir_name);
         return d;
      }
      catch (Exception e)
      {
      }

      return null;
   }

   /**
   * Write this dynamic binary file into the location specified by the binary file's
   * location code.
   */
   static public final boolean writeDynamicBinaryFile(VtiBinaryFile bf, byte[] d, boolean createLdbRecord)
   {
      File dir_name;
      File f;
      FileOutputStream os;
      VtiLdbTable iht;
      VtiLdbTableRow row;
      long n;
      String point;
      String absolute_path;
      StorageHandler handler = null;
      String targetDirectoryName = getTargetDirectoryName(bf.getFileLocation());

      if (targetDirectoryName == null)
      {
         Log.error("!VTI_MSGFMT_BAD_BINARY_FILE_LOCATION_CODE",bf.getFileLocation(),bf.getFileName());
         return false;
      }

      if (!isWithinDirectory(targetDirectoryName,bf.getFullFileName()))
      {
         Log.error("!VTI_MSGFMT_BAD_BINARY_FILE_LOCATION_CODE",bf.getFileLocation(),bf.getFileName());
         return false;
      }

      // Determine the target directory name
      dir_name = new File(targetDirectoryName);

      // Creates the target directory if needed and checks that it exists afterwards, since the
      // result of mkdirs is not used.
      if (!dir_name.exists())
      {
         dir_name.mkdirs();
         if (!dir_name.exists())
         {
            Log.error("!VTI_MSGFMT_BINARY_TARGET_DIR_CREATE",targetDirectoryName);
            return false;
         }
      }

      if (!dir_name.canWrite() || !dir_name.isDirectory())
      {
         Log.error("!VTI_MSGFMT_BINARY_TARGET_DIR_ACCESS",targetDirectoryName);
         return false;
      }

      f = new File(dir_name,bf.getFullFileName());

      os = null;
      try
      {
         // Any existing file with the same name is overwritten.
         os = new FileOutputStream(f);
         os.write(d,0,d.length);
         os.flush();
         os.close();
         os = null;
      }
      catch (IOException e)
      {
         if (os != null)
         {
            try
            {
               os.close();
            }
            catch (Exception e2)
            {
            }
            os = null;
         }
         Log.error("!VTI_MSGFMT_BINARY_FILE_CREATE_ERROR",bf.getFileName(),targetDirectoryName,e);
         return false;
      }

      absolute_path = FileUtil.getAbsolutePath(f);

      // With createLdbRecord, a header row is written already marked downloaded, so
      // process(StorageTable, Storable) will not download the file again while it stays readable.
      // If its TIMESTAMP is empty, that method uploads it instead.
      if (createLdbRecord)
      {
         iht = VtiLdbManager.getTable(bf.getHostInterfaceId(),"VTI_BINARY_HEADER");
         if (iht == null)
         {
            Log.error("!VTI_MSGFMT_LDB_TABLE_NOT_FOUND","VTI_BINARY_HEADER");
            return false;
         }

         row = new VtiLdbTableRow(iht,false);

         // A missing size falls back to the number of bytes written, and an empty original name to
         // the absolute path of the written file.
         n = bf.getFileSize();
         if (n <= 0)
         {
            n = d.length;
         }
         point = bf.getOriginalFileName();
         if (point.length() == 0)
         {
            point = absolute_path;
         }

         row.setFieldValue("FILE_NAME",bf.getFileName());
         row.setIntegerFieldValue("FILE_VERS",bf.getFileVersion());
         row.setFieldValue("FILE_TYPE",bf.getFileType());
         row.setFieldValue("FILE_DESC",bf.getFileDescription());
         row.setFieldValue("TIMESTAMP",bf.getTimeStamp());
         row.setLongFieldValue("FILE_SIZE",n);
         row.setFieldValue("ORIG_FILE",point);
         row.setFieldValue("FILE_EXTN",bf.getFileExtension());
         row.setFieldValue("FILE_LOCN",bf.getFileLocation());
         row.setFieldValue("PHYS_NAME",bf.getPhysicalFileName());
         row.setIntegerFieldValue("KEEP_DAYS",bf.getKeepDays());
         row.setFieldValue("VTI_GROUP",bf.getGroup());

         // An empty MD5 hash on bf is replaced by one computed from the bytes just written.
         point = bf.getMd5Hash();
         if (point.length() == 0)
         {
            point = MD5.getHashString(d);
         }
         row.setFieldValue("MD5HASH",point);

         row.setFieldValue("DOWNLOADED","X");

         handler = null;
         try
         {
            handler = VtiStorage.getStorageHandler();
            handler.store(row);
            VtiStorage.releaseStorageHandler(handler);
         }
         catch (StorageException se)
         {
            if (handler != null)
            {
               VtiStorage.releaseStorageHandler(handler);
               handler = null;
            }
            Log.error("!VTI_MSGFMT_ERROR_INSERTING_ROW","VTI_BINARY_HEADER",se);

            return false;
         }
      }

      return true;
   }

   /**
   * Get a list of all binary files.
   */
   static public final Enumeration getBinaryFiles()
   {
      return binaryFiles.elements();
   }

   /**
   * @return The number of binary files.
   */
   static public final int getBinaryFileCount()
   {
      return binaryFiles.size();
   }

   /**
   * Delete the given package and its binary file cross-references from local storage.
   */
   static private final void storageDeletePackage(StorageHandler handler, VtiPackage vp) throws StorageException
   {
      int hostInterfaceId = vp.getHostInterfaceId();
      int packageNumber = vp.getPackageNumber();

      // The same two conditions, on host interface id and package number, select the rows removed
      // from both the package table and the cross-reference table.
      StorageSelectCriterion[] conds = new StorageSelectCriterion[2];
      conds[0] = new StorageSelectCondition("hostInterfaceId",0,Converter.integerToString(hostInterfaceId));
      conds[1] = new StorageSelectCondition("packageNumber",0,Converter.integerToString(packageNumber));
      StorageSelectConditionGroup scg = new StorageSelectConditionGroup(conds,true);

      handler.deleteWhere("vti_pkg",scg);

      handler.deleteWhere("vti_pkgbfilexref",scg);
   }

   /**
   * Store the given package and its binary file cross-references in local storage.
   */
   static private final void storageSavePackage(StorageHandler handler, VtiPackage vp) throws StorageException
   {
      // Callers run storageDeletePackage for the same package first, inside the same transaction.
      handler.storeMany(vp.getPackageBinaryFileXrefs());
      handler.store(vp);
   }

   /**
   * Send the package's status to the host, if requested, and store the package locally.
   */
   static private final boolean updatePackageStatus(VtiPackage vp, boolean updateHost)
   {
      // Without a host update, the result reflects only the local store. With one, it is true only
      // when both the host call and the store succeed.
      boolean return_value = true;
      StorageHandler handler;

      if (updateHost)
      {
         return_value = false;

         // If the package belongs to another interface, the open connection is released and the
         // shared current interface is switched to the package's own.
         if (currentHostInterface != vp.getHostInterface())
         {
            disposeOfResource(hostHandle);
            currentHostInterface = (VtiHostClientInterface) vp.getHostInterface();
         }

         // A disconnected host leaves the result false, but the package is still stored locally,
         // so the mismatch with the host status is retried on a later pass.
         if (currentHostInterface.isConnectedToHost())
         {
            int packageNumber = vp.getPackageNumber();
            String packageStatus = vp.getPackageStatus();

            try
            {
               currentHostInterface.updatePackageStatus(hostHandle,packageNumber,packageStatus);
               // The host status is recorded only after the host accepts it;
               // processPackageBinaries compares the two statuses to decide on retries.
               vp.setPackageStatusOnHost(vp.getPackageStatus());
               return_value = true;
            }
            catch (Exception e)
            {
               String hostName = currentHostInterface.getName();

               if (e instanceof VtiHostInterfaceProcessingException)
               {
                  Log.error("!VTI_MSGFMT_PACKAGE_STATUS_PROC_ERROR",new String[]{vp.getPackageName(),packageStatus,hostName},e);
               }
               else
               if (e instanceof VtiHostInterfaceRfcException)
               {
                  VtiHostInterfaceRfcException rfce = (VtiHostInterfaceRfcException) e;
                  int rfcReturnCode = rfce.getRfcReturnCode();
                  String rfcErrorMessage = rfce.getRfcErrorMessage();

                  Log.error("!VTI_MSGFMT_PACKAGE_STATUS_RFC_ERROR",new String[]{SapRfcConstants.getRfcReturnCodeDescription(rfcReturnCode),vp.getPackageName(),packageStatus,hostName});
                  if (rfcErrorMessage != null)
                  {
                     Log.error("!VTI_MSGFMT_RFC_ERROR_MESSAGE",rfcErrorMessage);
                  }
               }
               else
               if (e instanceof VtiHostInterfaceUnavailableException)
               {
                  Log.error("!VTI_MSGFMT_PACKAGE_STATUS_HOST_UNAVAIL",new String[]{vp.getPackageName(),packageStatus,hostName});

                  VtiHeartbeat.checkHeartbeat(currentHostInterface,false);
               }
            }
         }
      }

      handler = null;
      try
      {
         handler = VtiStorage.getStorageHandler();
         handler.beginTransaction();
         storageDeletePackage(handler,vp);
         storageSavePackage(handler,vp);
         handler.commitTransaction();
         VtiStorage.releaseStorageHandler(handler);
      }
      catch (StorageException se)
      {
         if (handler != null)
         {
            try
            {
               handler.rollbackTransaction();
            }
            catch (StorageException se2)
            {
            }
            VtiStorage.releaseStorageHandler(handler);
         }
         Log.error("!VTI_MSGFMT_PACKAGE_STORAGE_ERROR",vp.getPackageName(),currentHostInterface.getName(),se);
         return_value = false;
      }

      return return_value;
   }

   /**
   * @return The hex mode encoding flag for this system.
   */
   static public final boolean getHexModeEncodingFlag()
   {
      return hexModeEncoding;
   }

   /**
   * Update the host system's MD5 record to that of a binary file now on this system.
   */
   static private final boolean updateMd5Hash(VtiBinaryFile bf)
   {
      int rfcReturnCode;
      String rfcErrorMessage;

      try
      {
         // On any failure the method logs and returns false, and an unavailable host also triggers
         // a heartbeat check.
         currentHostInterface.updateMd5Hash(hostHandle,bf);
      }
      catch (Exception e)
      {
         if (e instanceof VtiHostInterfaceProcessingException)
         {
            logUpdateMd5HashFailure(bf.getFileName(),e);
         }
         else
         if (e instanceof VtiHostInterfaceRfcException)
         {
            VtiHostInterfaceRfcException rfce = (VtiHostInterfaceRfcException) e;
            rfcReturnCode = rfce.getRfcReturnCode();
            rfcErrorMessage = rfce.getRfcErrorMessage();

            Log.error("!VTI_MSGFMT_UPDATE_MD5_HASH_RFC_ERROR",new String[]{SapRfcConstants.getRfcReturnCodeDescription(rfcReturnCode),bf.getFileName(),currentHostInterface.getName()});
            if (rfcErrorMessage != null)
            {
               Log.error("!VTI_MSGFMT_RFC_ERROR_MESSAGE",rfcErrorMessage);
            }

            logUploadFailure(bf.getFileName(),null);
         }
         else
         if (e instanceof VtiHostInterfaceUnavailableException)
         {
            Log.error("!VTI_MSGFMT_UPDATE_MD5_HASH_HOST_UNAVAIL",bf.getFileName(),currentHostInterface.getName());

            logUpdateMd5HashFailure(bf.getFileName(),null);

            VtiHeartbeat.checkHeartbeat(false);
         }
         else
         {
            logUpdateMd5HashFailure(bf.getFileName(),e);
         }

         return false;
      }

      return true;
   }

   /**
   * @return The binary file at the given index.
   */
   static public final VtiBinaryFile getBinaryFileAt(int index)
   {
      return (VtiBinaryFile) binaryFiles.elementAt(index);
   }

   /**
   * @return a binary file with the given name.
   */
   static public final VtiBinaryFile getBinaryFile(int hostInterfaceId, String fileName)
   {
      // Version 0 is looked up when no version is given.
      return getBinaryFile(hostInterfaceId,fileName,0);
   }

   /**
   * @return a binary file with the given name and version.
   */
   static public final VtiBinaryFile getBinaryFile(int hostInterfaceId, String fileName, int version)
   {
      String binaryFileId = makeBinaryFileId(hostInterfaceId,fileName,version);

      return (VtiBinaryFile) binaryFilesById.get(binaryFileId);
   }

   /**
   * @return the data of the binary file with the given name, or null if it is not available.
   */
   static public final byte[] getBinaryFileData(int hostInterfaceId, String fileName)
   {
      // Looks up version 0 only. Data held in memory is returned directly. Otherwise the target
      // file is read, its hash is recorded and, if memoryRetentionPeriod is positive, the bytes
      // are kept. The last use time is updated either way, which delays purging in
      // processApplicationBinaries.
      String binaryFileId = makeBinaryFileId(hostInterfaceId,fileName,0);
      VtiBinaryFile bf = (VtiBinaryFile) binaryFilesById.get(binaryFileId);

      if (bf == null)
      {
         return null;
      }

      byte[] d = bf.getData();
      if (d == null)
      {
         // The data is not held in memory, so read it from the file system.
         d = getBinaryFileDataBytes(bf);
         if (d != null)
         {
            String file_data_hash = MD5.getHashString(d);

            if (memoryRetentionPeriod > 0)
            {
               bf.setData(d,false);
            }
            bf.setDataHash(file_data_hash);
         }
      }

      bf.setLastUsedTime(System.currentTimeMillis());

      return d;
   }

   /**
   * @return the contents of this binary file's target file, or null if it cannot be read.
   */
   static private final byte[] getBinaryFileDataBytes(VtiBinaryFile bf)
   {
      byte[] d = null;
      String target_file_name = getTargetFileName(bf);

      if (target_file_name != null)
      {
         try
         {
            d = FileUtil.readFileBytes(target_file_name);
         }
         catch (Exception e)
         {
         }
      }

      return d;
   }

   /**
   * Copy a binary file's data, in parts, from the host system to the local
   * download directory.
   */
   static private final boolean selectBinaryFileData(int packageNumber, String packageName, String fileName, int fileVersion, ObjectHandle h, ObjectHandle h2)
   {
      byte[] d;
      String rfcErrorMessage;
      int rfcReturnCode;
      int i;
      File f;
      File tf;
      String local_name;
      String downloaded_name;
      String remote_name;
      FileOutputStream os;
      VtiBinaryFile remote_bf;
      long offset;
      int hostInterfaceId = currentHostInterface.getHostInterfaceId();
      String binaryFileId = makeBinaryFileId(hostInterfaceId,fileName,fileVersion);
      File dir_name;

      // The id contains the file name, so it must stay inside the download directory before any
      // file is created.
      if (!isWithinDirectory(downloadDirectory,binaryFileId))
      {
         logDownloadFailure(packageName,fileName,null);
         return false;
      }

      dir_name = new File(downloadDirectory);

      if (!dir_name.exists())
      {
         dir_name.mkdirs();
         if (!dir_name.exists())
         {
            Log.error("!VTI_MSGFMT_BINARY_DOWNLOAD_DIR_CREATE",downloadDirectory);

            logDownloadFailure(packageName,fileName,null);
            return false;
         }
      }

      if (!dir_name.canWrite() || !dir_name.isDirectory())
      {
         Log.error("!VTI_MSGFMT_BINARY_DOWNLOAD_DIR_ACCESS",downloadDirectory);

         logDownloadFailure(packageName,fileName,null);
         return false;
      }

      // Determine what has already been downloaded, if anything.
      offset = 0;

      int t_transferBufferSize;
      if (transferBufferSize > 0)
      {
         t_transferBufferSize = transferBufferSize;
      }
      else
      {
         t_transferBufferSize = 0;
      }

      // Resumes an interrupted download by counting chunk files id.1, id.2 and so on that already
      // exist. For example, id.1 of 1000 bytes and no id.2 gives offset 1000, and the next chunk
      // is written as id.2.
      for (i = 1; true ; i++)
      {
         local_name = downloadDirectory+binaryFileId+"."+i;

         f = new File(local_name);

         if (!f.exists())
         {
            break;
         }

         offset += f.length();
      }

      while (true)
      {
         // We need to retrieve at least a little more data from the host
         try
         {
            // Each call fills h with the host's description of the file and h2 with the chunk
            // bytes starting at offset.
            currentHostInterface.selectBinaryData(hostHandle,fileName,fileVersion,(int) offset,t_transferBufferSize,packageNumber,hexModeEncoding,h,h2);
         }
         catch (Exception e)
         {
            if (e instanceof VtiHostInterfaceProcessingException)
            {
               logDownloadFailure(packageName,fileName,e);
            }
            else
            if (e instanceof VtiHostInterfaceRfcException)
            {
               VtiHostInterfaceRfcException rfce = (VtiHostInterfaceRfcException) e;
               rfcReturnCode = rfce.getRfcReturnCode();
               rfcErrorMessage = rfce.getRfcErrorMessage();

               Log.error("!VTI_MSGFMT_SELECT_BINARY_RFC_ERROR",new String[]{SapRfcConstants.getRfcReturnCodeDescription(rfcReturnCode),fileName,currentHostInterface.getName()});
               if (rfcErrorMessage != null)
               {
                  Log.error("!VTI_MSGFMT_RFC_ERROR_MESSAGE",rfcErrorMessage);
               }

               logDownloadFailure(packageName,fileName,null);
            }
            else
            if (e instanceof VtiHostInterfaceUnavailableException)
            {
               Log.error("!VTI_MSGFMT_SELECT_BINARY_HOST_UNAVAIL",fileName,currentHostInterface.getName());

               logDownloadFailure(packageName,fileName,null);

               VtiHeartbeat.checkHeartbeat(false);
            }
            else
            {
               logDownloadFailure(packageName,fileName,e);
            }
            return false;
         }

         remote_bf = (VtiBinaryFile) h.get();
         d = (byte[]) h2.get();

         // Write a new file containing this raw data, at the current offset.
         downloaded_name = downloadDirectory+binaryFileId+"."+i;
         // Each chunk is written to a .tmp file and then renamed, so a chunk file found on a later
         // resume was fully written.
         local_name = downloaded_name+".tmp";

         f = new File(downloaded_name);
         tf = new File(local_name);

         os = null;
         try
         {
            os = new FileOutputStream(tf);
            os.write(d,0,d.length);
            os.flush();
            os.close();

            // If there was already a file with this name, delete it.
            if (f.exists())
            {
               f.delete();
               if (f.exists())
               {
                  Log.error("!VTI_MSGFMT_BINARY_FILE_DELETE_ERROR",downloaded_name);

                  logDownloadFailure(packageName,fileName,null);
                  return false;
               }
            }

            // Rename the temporary file to its new name.
            tf.renameTo(f);
         }
         catch (Exception e)
         {
            closeResource(os);
            Log.error("!VTI_MSGFMT_BINARY_FILE_WRITE_ERROR",local_name,e);

            logDownloadFailure(packageName,fileName,null);
            return false;
         }

         offset += d.length;

         // Stops once the bytes received reach the size the host reports; otherwise the next chunk
         // number is used.
         if (offset >= remote_bf.getFileSize())
         {
            break;
         }

         i += 1;
      }

      // The chunks are joined in number order into id.tmp, which replaces any earlier id file and
      // is then renamed to id.
      remote_name = downloadDirectory+binaryFileId;

      // Reconstruct the original file from its composite parts
      local_name = remote_name+".tmp";

      try
      {
         os = new FileOutputStream(local_name);

         i = 0;
         while (true)
         {
            i += 1;

            f = new File(remote_name+"."+i);

            if (!f.exists())
            {
               break;
            }

            os.write(FileUtil.readFileBytes(f));
         }

         os.flush();
         os.close();
      }
      catch (Exception e)
      {
         Log.error("!VTI_MSGFMT_BINARY_FILE_RECONSTRUCT_ERROR",remote_name,e);

         logDownloadFailure(packageName,fileName,null);
         return false;
      }

      // If there was already a file with this name, delete it.
      f = new File(remote_name);

      if (f.exists())
      {
         f.delete();
         if (f.exists())
         {
            Log.error("!VTI_MSGFMT_BINARY_FILE_DELETE_ERROR",remote_name);

            logDownloadFailure(packageName,fileName,null);
            return false;
         }
      }

      f = new File(local_name);
      f.renameTo(new File(remote_name));
      f = new File(remote_name);
      if (!f.exists())
      {
         Log.error("!VTI_MSGFMT_BINARY_FILE_RENAME_ERROR",local_name);

         logDownloadFailure(packageName,fileName,null);
         return false;
      }

      // Finally, we want to destroy the multiple parts from whence we came.
      i = 0;
      // Chunk files are removed only after the joined file is in place, so a failure before this
      // point resumes from them next time.
      while (true)
      {
         i += 1;
         local_name = downloadDirectory+binaryFileId+"."+i;
         f = new File(local_name);

         if (!f.exists())
         {
            break;
         }

         f.delete();
      }

      return true;
   }

   /**
   * Copy a binary file from its download location to its target location.
   * Also, rename the current target file to ensure that it may be rolled
   * back if required.
   */
   static private final boolean copyBinaryFile(VtiBinaryFile bf, String locationName)
   {
      // Moves rather than copies: the download file is renamed onto the target, so after success
      // it is no longer in the download directory.
      String binaryFileId = makeBinaryFileId(bf);
      String download_file_name = downloadDirectory+binaryFileId;
      File download_file = new File(download_file_name);
      String target_name;
      String target_file_name;
      File target_file;
      File target_directory;
      String target_directory_name = getTargetDirectoryName(locationName);
      String target_save_name;

      if (target_directory_name == null)
      {
         Log.error("!VTI_MSGFMT_BAD_BINARY_FILE_LOCATION_CODE",locationName,bf.getFileName());
         return false;
      }

      if (!isWithinDirectory(target_directory_name,bf.getFullFileName())
      || !isWithinDirectory(downloadDirectory,binaryFileId))
      {
         Log.error("!VTI_MSGFMT_BAD_BINARY_FILE_LOCATION_CODE",locationName,bf.getFileName());
         return false;
      }

      target_directory = new File(target_directory_name);

      target_name = target_directory_name;
      if (!target_name.endsWith(File.separator))
      {
         target_name += File.separator;
      }
      target_file_name = target_name+bf.getFullFileName();
      target_save_name = target_file_name+".save";
      target_file = new File(target_file_name);
      File target_save_file = new File(target_save_name);

      // A .save file left by an uncommitted copy means the current target is the new file. It is
      // moved back to the download location when that is empty, so it can be moved in again.
      if (target_save_file.exists())
      {
         // A previous copy was not committed; move the target file back
         // to the download location before continuing.
         if (!download_file.exists())
         {
            if (target_file.exists())
            {
               target_file.renameTo(download_file);
            }
         }
      }

      // If there has not yet been a successful download, abort.
      if (!download_file.exists())
      {
         Log.error("!VTI_MSGFMT_BINARY_DOWNLOAD_FILE_NOT_FOUND",download_file_name);
         return false;
      }

      // Ensure that we have access to write files into the local target directory location.
      if (!target_directory.exists())
      {
         target_directory.mkdirs();
         if (!target_directory.exists())
         {
            Log.error("!VTI_MSGFMT_BINARY_TARGET_DIR_CREATE",target_directory_name);
            return false;
         }
      }

      if (!target_directory.canWrite() || !target_directory.isDirectory())
      {
         Log.error("!VTI_MSGFMT_BINARY_TARGET_DIR_ACCESS",target_directory_name);
         return false;
      }

      // An existing target is renamed to .save, which copyBinaryFileCommit deletes and
      // copyBinaryFileRollback restores.
      if (target_file.exists())
      {
         // If we rename the target file, we will have to undo that work later.
         target_file.renameTo(target_save_file);
         if (target_file.exists())
         {
            Log.error("!VTI_MSGFMT_BINARY_TARGET_RENAME_FAILED",target_file_name);
            return false;
         }
      }

      // Success is judged by the target existing afterwards, since the result of renameTo is not
      // used.
      download_file.renameTo(target_file);
      if (!target_file.exists())
      {
         Log.error("!VTI_MSGFMT_BINARY_MOVE_FAILED",download_file_name,target_file_name);
         return false;
      }

      return true;
   }

   /**
   * Delete the backup copy of a new binary file which was copied into place.
   */
   static private final boolean copyBinaryFileCommit(VtiBinaryFile bf)
   {
      // Returns false without logging when the location or its directory cannot be used, and
      // returns true when no .save file exists.
      String target_directory_name = getTargetDirectoryName(bf.getFileLocation());

      if (target_directory_name == null)
      {
         return false;
      }

      File target_directory = new File(target_directory_name);

      if (!target_directory.exists())
      {
         return false;
      }

      if (!target_directory.canWrite() || !target_directory.isDirectory())
      {
         return false;
      }

      String target_name = target_directory_name;
      if (!target_name.endsWith(File.separator))
      {
         target_name += File.separator;
      }
      if (!isWithinDirectory(target_directory_name,bf.getFullFileName()))
      {
         return false;
      }
      String target_file_name = target_name+bf.getFullFileName()+".save";

      File target_file = new File(target_file_name);

      if (target_file.exists())
      {
         target_file.delete();

         return !target_file.exists() ? true : false;
      }

      return true;
   }

   /**
   * Undo the copy of a new binary file which was copied into place.
   */
   static private final boolean copyBinaryFileRollback(VtiBinaryFile bf)
   {
      String binaryFileId = makeBinaryFileId(bf);
      String download_file_name = downloadDirectory+binaryFileId;
      File download_file = new File(download_file_name);
      String target_directory_name = getTargetDirectoryName(bf.getFileLocation());

      if (target_directory_name == null)
      {
         return false;
      }

      File target_directory = new File(target_directory_name);

      if (!target_directory.exists())
      {
         return false;
      }

      if (!target_directory.canWrite() || !target_directory.isDirectory())
      {
         return false;
      }

      String target_name = target_directory_name;
      if (!target_name.endsWith(File.separator))
      {
         target_name += File.separator;
      }

      if (!isWithinDirectory(target_directory_name,bf.getFullFileName())
      || !isWithinDirectory(downloadDirectory,binaryFileId))
      {
         return false;
      }

      String target_file_name = target_name+bf.getFullFileName();
      File target_file = new File(target_file_name);

      String target_save_file_name = target_file_name+".save";
      File target_save_file = new File(target_save_file_name);

      // With a .save file, the new file goes back to the download location and the saved file is
      // renamed to the target. For example, a.bin (new) and a.bin.save (old) become download/id
      // and a.bin.
      if (target_save_file.exists())
      {
         // If this file already existed prior to the copy, restore it.
         if (target_file.exists())
         {
            target_file.renameTo(download_file);
         }

         if (target_file.exists())
         {
            return false;
         }

         target_save_file.renameTo(target_file);
         if (!target_file.exists())
         {
            return false;
         }
      }
      else
      {
         // Without a .save file nothing was replaced. If the download file is present, the copy
         // never happened; otherwise the target is moved back to it.
         if (download_file.exists())
         {
            return true;
         }
         else
         {
            if (target_file.exists())
            {
               target_file.renameTo(download_file);
            }

            return download_file.exists() ? true : false;
         }
      }

      return true;
   }

   /**
   * Notifier that processing is starting on this binary file.
   */
   static private final void logDownloadStart(String packageName, String fileName)
   {
      // A null package name picks the non-package message, a null file name the whole-package
      // message, and both present the per-file package message.
      if (packageName == null)
      {
         Log.info("!VTI_MSGFMT_BINARY_DOWNLOAD_START",fileName,currentHostInterface.getName());
      }
      else
      if (fileName == null)
      {
         Log.info("!VTI_MSGFMT_PACKAGE_DOWNLOAD_START",packageName,currentHostInterface.getName());
      }
      else
      {
         Log.info("!VTI_MSGFMT_PACKAGE_BINARY_DOWNLOAD_START",new String[]{fileName,packageName,currentHostInterface.getName()});
      }
   }

   /**
   * Notifier that processing is starting on this binary file.
   */
   static private final void logUploadStart(String fileName)
   {
      Log.info("!VTI_MSGFMT_BINARY_UPLOAD_START",fileName,currentHostInterface.getName());
   }

   /**
   * Log a binary download failure.
   */
   static private final void logDownloadFailure(String packageName, String fileName, Throwable e)
   {
      if (packageName == null)
      {
         Log.error("!VTI_MSGFMT_BINARY_DOWNLOAD_FAILURE",fileName,currentHostInterface.getName(),e);
      }
      else
      if (fileName == null)
      {
         Log.error("!VTI_MSGFMT_PACKAGE_DOWNLOAD_FAILURE",packageName,currentHostInterface.getName(),e);
      }
      else
      {
         Log.error("!VTI_MSGFMT_PACKAGE_BINARY_DOWNLOAD_FAILURE",new String[]{fileName,packageName,currentHostInterface.getName()},e);
      }
   }

   /**
   * Log a binary download finish.
   */
   static private final void logDownloadFinish(String packageName, String fileName)
   {
      if (packageName == null)
      {
         Log.info("!VTI_MSGFMT_BINARY_DOWNLOAD_FINISH",fileName,currentHostInterface.getName());
      }
      else
      if (fileName == null)
      {
         Log.info("!VTI_MSGFMT_PACKAGE_DOWNLOAD_FINISH",packageName,currentHostInterface.getName());
      }
      else
      {
         Log.info("!VTI_MSGFMT_PACKAGE_BINARY_DOWNLOAD_FINISH",new String[]{fileName,packageName,currentHostInterface.getName()});
      }
   }

   /**
    * Counterpart of logUploadStart, logged only after the row recording the upload has been
    * stored.
    */
   static private final void logUploadFinish(String fileName)
   {
      Log.info("!VTI_MSGFMT_BINARY_UPLOAD_FINISH",fileName,currentHostInterface.getName());
   }

   /**
   * Notify the user that a binary upload has failed.
   */
   static private final void logUploadFailure(String fileName, Throwable e)
   {
      Log.error("!VTI_MSGFMT_BINARY_UPLOAD_FAILURE",fileName,currentHostInterface.getName(),e);
   }

   /**
   * Notify the user that a binary md5 hash update is pending.
   */
   static private final void logUpdateMd5HashStart(String fileName)
   {
      Log.info("!VTI_MSGFMT_BINARY_MD5_UPDATE_START",fileName,currentHostInterface.getName());
   }

   /**
   * Notify the user that a binary md5 hash update is finished.
   */
   static private final void logUpdateMd5HashFinish(String fileName)
   {
      Log.info("!VTI_MSGFMT_BINARY_MD5_UPDATE_FINISH",fileName,currentHostInterface.getName());
   }

   /**
   * Log a failure to update the host system's MD5 hash to the local hash.
   */
   static private final void logUpdateMd5HashFailure(String fileName, Throwable e)
   {
      Log.error("!VTI_MSGFMT_BINARY_MD5_UPDATE_FAILURE",fileName,currentHostInterface.getName(),e);
   }

   /**
   * Notifier that package delivery is starting.
   */
   static private final void logDeliveryStart(String packageName, String fileName)
   {
      // These messages do not read currentHostInterface, which is still null when
      // processRebootResultFile logs on the first pass.
      if (fileName == null)
      {
         Log.info("!VTI_MSGFMT_PACKAGE_DELIVERY_START",packageName);
      }
      else
      {
         Log.info("!VTI_MSGFMT_PACKAGE_BINARY_DELIVERY_START",fileName,packageName);
      }
   }

   /**
   * Log package or package binary delivery failure.
   */
   static private final void logDeliveryFailure(String packageName, String fileName, Throwable e)
   {
      if (fileName == null)
      {
         Log.error("!VTI_MSGFMT_PACKAGE_DELIVERY_FAILURE",packageName,e);
      }
      else
      {
         Log.error("!VTI_MSGFMT_PACKAGE_BINARY_DELIVERY_FAILURE",fileName,packageName,e);
      }
   }

   /**
   * Notifier that package delivery finished.
   */
   static private final void logDeliveryFinish(String packageName, String fileName)
   {
      if (fileName == null)
      {
         Log.info("!VTI_MSGFMT_PACKAGE_DELIVERY_FINISH",packageName);
      }
      else
      {
         Log.info("!VTI_MSGFMT_PACKAGE_BINARY_DELIVERY_FINISH",fileName,packageName);
      }
   }

   /**
   * Provide the length after which failed binary file accesses should be retried.
   */
   static public final int getErrorRetryInterval()
   {
      return errorRetryInterval;
   }

   /**
   * @return the target file name for this binary file.
   */
   static private final String getTargetFileName(VtiBinaryFile bf)
   {
      // A location directory /opt/app and the full name lib/a.so give /opt/app/lib/a.so. The
      // result is null when the location is unknown or the name leaves the directory.
      String targetDirectoryName = getTargetDirectoryName(bf.getFileLocation());

      if (targetDirectoryName == null)
      {
         return null;
      }

      if (!isWithinDirectory(targetDirectoryName,bf.getFullFileName()))
      {
         return null;
      }

      String directName = targetDirectoryName;
      if (!directName.endsWith(File.separator))
      {
         directName += File.separator;
      }

      return directName+bf.getFullFileName();
   }

   /**
   * @return the target directory name for this location code.
   */
   static public final String getTargetDirectoryName(String locationCode)
   {
      // Looks first in the cache, then under a binary files config key made of the location key
      // name, a colon and the code, then in SystemUtil.getDirPath. Names that are found are cached
      // and never removed, while nulls are not cached, so unknown codes are looked up again on
      // each call.
      String targetDirectoryName = (String) targetDirectoryCache.get(locationCode);

      if (targetDirectoryName != null)
      {
         return targetDirectoryName;
      }

      ConfigFile cf = VtiServer.getConfigFile();
      targetDirectoryName = cf.getString("!VTI_CFGSECT_BINARY_FILES",Resources.get("VTI_CFGKEY_FILE_LOCATION")+":"+locationCode,null);

      if (targetDirectoryName != null)
      {
         targetDirectoryName = FileUtil.fixFileName(targetDirectoryName);

         targetDirectoryCache.put(locationCode,targetDirectoryName);

         return targetDirectoryName;
      }

      try
      {
         // An UnsatisfiedLinkError from the native lookup counts as an unknown location.
         targetDirectoryName = SystemUtil.getDirPath(locationCode);
      }
      catch (UnsatisfiedLinkError ule)
      {
         targetDirectoryName = null;
      }

      if (targetDirectoryName != null)
      {
         targetDirectoryCache.put(locationCode,targetDirectoryName);
      }
      return targetDirectoryName;
   }

   /**
   * Copy application binary files from the host to the local system.
   * This method ensures that all binary files used by application objects,
   * the data from which is required in the server's runtime, is available
   * on this system.
   */
   private final void processApplicationBinaries(BooleanHandle changed)
   {
      String fileName;
      int fileVersion;
      VtiBinaryFile bf;
      ObjectHandle h;
      ObjectHandle h2;
      boolean is_error_state;
      StorageHandler handler;
      String target_file_name;

      // Handles only files of the current interface that the application uses, purging stale data
      // and then downloading missing files in one pass.
      for (Enumeration e = binaryFiles.elements(); e.hasMoreElements(); )
      {
         bf = (VtiBinaryFile) e.nextElement();
         if (bf.getHostInterface() != currentHostInterface
         || !bf.getUsedByApplicationFlag())
         {
            continue;
         }

         if (memoryRetentionPeriod >= 0)
         {
            // Purge this data from memory if it hasn't been used in some time.
            if (bf.getData() != null)
            {
               // With a retention of 600 s and last use at t, held data is purged from t plus
               // 600000 ms. The file stays on disk, and getBinaryFileData reads it again on
               // demand.
               if (bf.getLastUsedTime() + (long) memoryRetentionPeriod * 1000 <= System.currentTimeMillis())
               {
                  bf.setData(null,false);
               }
            }
         }

         // Files in an error state are skipped here; the error state is set below after a failed
         // download, copy or store.
         if (bf.inErrorState())
         {
            continue;
         }

         // We determine whether the relevant binary file exists in the file system.
         // If it exists, then we can assume that it is OK
         is_error_state = !bf.getDownloadedFlag();
         // A download is needed when the file is not flagged downloaded or its target file is
         // missing. When no target name can be formed, only the flag decides.
         target_file_name = getTargetFileName(bf);
         if (target_file_name != null)
         {
            if (!new File(target_file_name).exists())
            {
               is_error_state = true;
            }
         }

         if (!is_error_state)
         {
            continue;
         }

         changed.set(true);

         fileName = bf.getFileName();
         fileVersion = bf.getFileVersion();

         h = new ObjectHandle();
         h2 = new ObjectHandle();

         logDownloadStart(null,fileName);

         // selectBinaryFileData logs its own failures, while a failed copy is logged here after
         // the rollback.
         if (!selectBinaryFileData(0,null,fileName,fileVersion,h,h2))
         {
            bf.setErrorState();
            bf.setDownloadAttemptedFlag(true);
            continue;
         }
         if (!copyBinaryFile(bf,bf.getFileLocation()))
         {
            copyBinaryFileRollback(bf);
            logDownloadFailure(null,fileName,null);
            bf.setErrorState();
            bf.setDownloadAttemptedFlag(true);
            continue;
         }
         copyBinaryFileCommit(bf);
         // The fresh bytes are held in memory whatever memoryRetentionPeriod is; a non-negative
         // period lets later passes purge them.
         bf.setData(getBinaryFileDataBytes(bf),true);
         bf.setLastUsedTime(System.currentTimeMillis());
         bf.setDownloadedFlag(true);

         handler = null;
         try
         {
            handler = VtiStorage.getStorageHandler();
            // The downloaded flag is stored so it survives a restart. A storage failure puts the
            // file into an error state even though it is already in place.
            handler.store(bf);
            VtiStorage.releaseStorageHandler(handler);
         }
         catch (StorageException se)
         {
            if (handler != null)
            {
               VtiStorage.releaseStorageHandler(handler);
               handler = null;
            }
            logDownloadFailure(null,fileName,se);
            bf.setErrorState();
            bf.setDownloadAttemptedFlag(true);
            continue;
         }

         logDownloadFinish(null,fileName);
      }

   }

   /**
   * Process dynamic binary files from the host system.
   */
   private final void processDynamicBinaries(BooleanHandle changed)
   {
      // Rows come from this interface's VTI_BINARY_HEADER table. headerTable is shared with
      // process(StorageTable, Storable), which binds each row to it.
      headerTable = VtiLdbManager.getTable(currentHostInterface.getHostInterfaceId(),"VTI_BINARY_HEADER");
      if (headerTable == null)
      {
         return;
      }

      StorageOrderSpecification[] orderSpecs = new StorageOrderSpecification[2];
      orderSpecs[0] = new StorageOrderSpecification("FILE_NAME");
      orderSpecs[1] = new StorageOrderSpecification("FILE_VERS");

      // dataChanged starts from the caller's flag, may be set to true by the row callback, and is
      // copied back afterwards, since the callback has no access to changed.
      dataChanged = changed.get();

      // The row callback also uses dynamicStorageHandler to store and delete rows. The finally
      // block releases and clears it even when processAll throws.
      dynamicStorageHandler = null;
      try
      {
         dynamicStorageHandler = VtiStorage.getStorageHandler();

         dynamicStorageHandler.processAll(headerTable.getRowStorageTableName(),orderSpecs,this);
      }
      catch (Exception ex)
      {
         // The background process will retry at a later point.
         Log.error("!VTI_MSGFMT_BINARY_HEADER_LDB_PROCESSING_ERROR","VTI_BINARY_HEADER",ex);
      }
      finally
      {
         if (dynamicStorageHandler != null)
         {
            VtiStorage.releaseStorageHandler(dynamicStorageHandler);
            dynamicStorageHandler = null;
         }
      }

      changed.set(dataChanged);
   }

   /**
   * Create the binary file manager thread as a daemon thread.
   */
   public VtiBinaryFileManager()
   {
      // As a daemon thread it does not keep the Java virtual machine running on its own.
      super("!VTI_THREAD_NAME_BINARY_FILE_MANAGER");

      setDaemon(true);
   }

   /**
   * Wake the thread up into a full running state.
   */
   public final void runThread()
   {
      // runningInstance is set before initialise, so checkBinaryFiles can wake this thread while
      // it loops, and it is cleared when the thread ends. With no managed interfaces, the method
      // returns straight after initialise.
      runningInstance = this;

      initialise();

      if (clientInterfaces.length > 0)
      {
         process();

         finalise();
      }

      runningInstance = null;
   }
}
