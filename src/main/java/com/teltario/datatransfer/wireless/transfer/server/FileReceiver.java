/*
 * Receives one file as a series of FileDataPackage chunks and writes it to local storage. recvData
 * drives the whole process. On the first chunk it copies the package info and asks Util for a
 * storage root sized to the file length. It then rejects names with ".." segments, picks the
 * target directory by module id, and settles clashes with an existing file of the same name. Each
 * chunk is then appended through a stream opened on first use; when an existing copy is kept, the
 * chunk is only reported as progress. On the end-of-file chunk the stream is closed, the timestamp
 * and media scanning are applied, and the task manager's message handler is notified.
 */
package com.teltario.datatransfer.wireless.transfer.server;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.bean.AppInfo;
import com.teltario.datatransfer.wireless.bean.ExtraData;
import com.teltario.datatransfer.wireless.bean.FilePackageInfo;
import com.teltario.datatransfer.wireless.config.EnvConfig;
import com.quanonix.adtres.Logger;
import com.galmezo.service.DMIMsgParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileReceiver
{
    private final static String     TAG                 = "FileReceiver";

    /**
     * These restore subfolders sit under appMainPath, which is the chosen root plus this app's
     * package name, as built in getTargetDir.
     */
    private static final String PATH_RESTORE_CALLLOG = "/Restore/CallLog/";
    private static final String PATH_RESTORE_CONTACTS = "/Restore/Contacts/";
    private static final String PATH_RESTORE_CALENDAR = "/Restore/Calendar/";
    private static final String PATH_RESTORE_BOOKMARK = "/Restore/Bookmark/";
    private static final String PATH_RESTORE_MESSAGE = "/Message/Parts/";

    private static final String  PATH_TUNNEL_RESTORE = "/Restore/Tunnel/";
    public static final String PATH_MUSIC = "/Music";
    public static final String PATH_CALL_RECORDING = "/callrecordings/";
    /**
     * Not final. It is appended to rootDir only when the device SDK equals R for module 8.
     */
    public static String PATH_MUSIC_CALL_RECORDING = PATH_MUSIC +"/callrecordings/";
    // for S and above
    public static final String PATH_MUSIC_CALL_RECORDING_SDK31 = "%s/callrecordings/";

    public static final String PATH_SOUND_RECORDING = "/AsusSoundRecorder/";
    public static String PATH_MUSIC_SOUND_RECORDING = PATH_MUSIC +"/AsusSoundRecorder/";
    // for S and above
    public static final String PATH_MUSIC_SOUND_RECORDING_SDK31 = "%s/AsusSoundRecorder/";
    /**
     * Passed to getExternalStoragePublicDirectory. The SDK31 patterns are formatted with that
     * directory in place of %s.
     */
    public static String DIRECTORY_RECORDINGS = "Recordings";
    public static final String  PATH_RESTORE_APPLICATIONS = "/Restore/Applications/";
    public static final String PATH_EXTRA_DATA_AFTER = "/ExtraData/After/";
    private static final String     PATH_OTHERS         = "/Restore/Others/";
    private static final String SCREENSHOTS_DIR_NAME = "/Screenshots/";
    private static final String SCREENRECORDER_DIR_NAME = "/Screen Recorder/";
    public static final String      TASK_MOD_ID         = "task_mod";
    /**
     * Appended to application package names in getTargetFileName for categories other than 1 and
     * 3.
     */
    public  static final String APK_FILE_NAME_SUFFIX = ".apkins";

    /**
     * The receiver's own copy of the package info. recvData treats null as "this is the first
     * chunk". Nothing in this class resets it or isDummyWrite, so a new file needs a fresh
     * instance or an outside reset.
     */
    public FilePackageInfo          mFilePackageInfo    = null;
    /**
     * The latest chunk. Most helpers read moduleId and the sender's info from it, so recvData must
     * set it before calling them.
     */
    private FileDataPackage         mFileDataPackage    = null;
    /**
     * Opened on the first written chunk, reused for later chunks, and set back to null by
     * safeClose.
     */
    private FileOutputStream        mFileOutputStream   = null;
    private File                    mFile               = null;

    /**
     * Set by checkPathAndName when an existing file is kept. Chunks are then discarded, and only
     * progress and completion messages are sent.
     */
    private boolean                                     isDummyWrite        = false;

    /**
     * Handles one chunk and returns a status byte. It returns 1 when the chunk was handled, 3 when
     * no storage root is found, 5 when the path is rejected, the directory can't be made or the
     * write fails, and 4 on any exception, after closing and deleting the partial file.
     */
    public byte recvData(FileDataPackage dataPackage)
    {
        byte res = 1;
        mFileDataPackage = dataPackage;
        try
        {
            // First chunk: all path decisions are made once here and stored in mFilePackageInfo
            // for later chunks.
            if ( mFilePackageInfo == null )
            {
                Logger.i(TAG, "start recv file: " + dataPackage.filePackageInfo.toJSONString());
                mFilePackageInfo = new FilePackageInfo();
                FilePackageInfo.clone(mFilePackageInfo, mFileDataPackage.filePackageInfo, true, false);

                // The root depends on the whole file length, not on this chunk. An empty result
                // means no root could be chosen.
                String rootDir = Util.getAvailableStoragePath(mFilePackageInfo.getFileLength());
                if ( ! rootDir.isEmpty() )
                {
                    if ( ! checkPathAndName(rootDir) )
                    {
                        res = 5;
                        return res;
                    }
                }
                else
                {
                    Logger.e(TAG, "can not find available disk");

                    res = 3;    // no more space
                    return res;
                }
            }
            else
            {
                // Later chunks refresh the copy from the sender's info, using different clone
                // flags than the first chunk.
                FilePackageInfo.clone(mFilePackageInfo, mFileDataPackage.filePackageInfo, false, false);
            }

            if ( ! isDummyWrite )
            {
                if ( writeBinData(mFileDataPackage.binData) )
                {

                }
                else
                {
                    // Closing before deleting releases the stream on the partial file that is
                    // about to be removed.
                    safeClose();
                    deleteFile();
                    res = 5;
                    return res;
                }
            }
            else
            {
                // The chunk's bytes are dropped, but progress is still sent so listeners advance
                // as if it had been written.
                updateCurFileProgress();
            }

            // The end flag comes from the sender's info, or from writeBinData when a chunk carries
            // no data.
            if ( mFilePackageInfo.isFileEnd() )
            {
                Logger.i(TAG, "Finish recv file from source: " + dataPackage.filePackageInfo.getDirOnSource() + dataPackage.filePackageInfo.getFileName());
                if ( ! isDummyWrite )
                {
                    endWrite();
                }
                else
                {
                    updateCurFileTransferred();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Logger.e(TAG, "recv Exception: " + e.toString());

            // Any exception, including one from a helper, leaves no open stream and no partial
            // file behind.
            safeClose();
            deleteFile();
            res = 4;
        }
        finally{}
        return  res;
    }

    /**
     *
     * @param rootDir: where the folder will create
     */
    private boolean checkPathAndName(String rootDir)
    {
        boolean res = false;
        // Rejects the file when the source directory, either package name, or the final target
        // name has a segment equal to ".". In that case recvData answers 5 before any directory is
        // created.
        if ( containsParentReference( mFilePackageInfo.getDirOnSource() ) ||
             containsParentReference( mFilePackageInfo.getPackageName() ) ||
             containsParentReference( mFileDataPackage.filePackageInfo.getPackageName() ) ||
             containsParentReference( getTargetFileName() ) )
        {
            Logger.e(TAG, "invalid path in file package");
            return false;
        }
        // Once the directory is made, dirOnTarget is stored; writeBinData prepends it to the file
        // name with no separator added.
        String targetDir = getTargetDir(mFileDataPackage.moduleId, rootDir);
        res = Util.createDir(targetDir);
        if ( res )
        {
            mFilePackageInfo.setDirOnTarget(targetDir);

            File existsFile = new File( targetDir, getTargetFileName() );
            // A clash is settled in this order. A category-files module with an equal length keeps
            // the old file and skips writing. A name Util reports as already renamed also skips.
            // Other modules, or targets in alarm, ringtone or notification folders, delete the old
            // file and take a new name only if the delete fails. The remaining category-files
            // cases always write under a new name from renameFile2.
            if ( Util.isFileExists(existsFile) )
            {
                if ( Util.isCategoryFilesType( mFileDataPackage.moduleId ) &&
                     existsFile.length() == mFilePackageInfo.getFileLength() )
                {
                    isDummyWrite = true;
                }
                else if ( Util.isFileRenamed(existsFile.getAbsolutePath(), targetDir) )
                {
                    isDummyWrite = true;
                }
                else if ( ! Util.isCategoryFilesType( mFileDataPackage.moduleId ) || isRingtones( targetDir ))
                {
                    if ( ! Util.deleteFile(existsFile) )
                    {
                        String newFileName = Util.renameFile2(existsFile.getAbsolutePath(), targetDir);
                        mFilePackageInfo.setFileName(newFileName);
                    }
                }
                else
                {
                    String newFileName = Util.renameFile2(existsFile.getAbsolutePath(), targetDir);
                    mFilePackageInfo.setFileName(newFileName);
                }
            }
        }
        else
        {
            Logger.d(TAG, "failed to create dir: " + targetDir);
        }
        return res;
    }

    /**
     * Maps the module id to the write directory. For example, root /storage/emulated/0 with this
     * app's package x.y gives appMainPath /storage/emulated/0/x.y, so module 0 writes to
     * /storage/emulated/0/x.y/Restore/Contacts/.
     */
    private String getTargetDir(int moduleId, String rootDir)
    {
        String targetDir = "";
        String appMainPath = rootDir + "/" + AppContext.getContext().getPackageName();
            switch ( moduleId )
            {
                case 15:
                    // Ignores rootDir and uses the app data manager's backup path.
                    targetDir = AppContext.appDataManager.getBackupPath();
                    break;
                case 8:             // call log recorder
                    // On SDK versions newer than R, recordings go under the public Recordings
                    // directory. They go into the sound-recorder folder when the source path
                    // contains that name in any case, and into callrecordings otherwise.
                    if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.R )
                    {
                        if ( mFilePackageInfo.getDirOnSource().toLowerCase().contains( PATH_SOUND_RECORDING.toLowerCase() ))
                        {
                           targetDir = String.format( PATH_MUSIC_SOUND_RECORDING_SDK31, Environment.getExternalStoragePublicDirectory(DIRECTORY_RECORDINGS));
                        }
                        else
                        {
                            targetDir = String.format( PATH_MUSIC_CALL_RECORDING_SDK31, Environment.getExternalStoragePublicDirectory(DIRECTORY_RECORDINGS));
                        }
                    }
                    else  if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.R )
                    {
                        if ( mFilePackageInfo.getDirOnSource().toLowerCase().contains(PATH_SOUND_RECORDING.toLowerCase()) )
                        {
                            targetDir = rootDir + PATH_MUSIC_SOUND_RECORDING;
                        }
                        else
                        {
                            targetDir = rootDir + PATH_MUSIC_CALL_RECORDING;
                        }
                    }
                    else
                    {
                        // Below R, the source directory is kept with every "/Music" removed. For
                        // example, /Music/callrecordings/ becomes rootDir + /callrecordings/.
                        targetDir = rootDir + mFilePackageInfo.getDirOnSource().replace(PATH_MUSIC,"");
                    }
                    break;
                case 1:         // call log
                    targetDir = appMainPath + PATH_RESTORE_CALLLOG;
                    break;
                case 0:         // contact
                    targetDir = appMainPath + PATH_RESTORE_CONTACTS;
                    break;
                case 2:         // calendar
                    targetDir = appMainPath + PATH_RESTORE_CALENDAR;
                    break;
                case 4:         // book mark
                    targetDir = appMainPath + PATH_RESTORE_BOOKMARK;
                    break;
                case 3:         // message
                    targetDir = appMainPath + PATH_RESTORE_MESSAGE;
                    break;
                case 99:
                    // Each package gets its own tunnel folder. For alarm, ringtone or notification
                    // sources, the last source folder name is added, so /media/audio/ringtones/
                    // adds ringtones/.
                    targetDir = appMainPath + PATH_TUNNEL_RESTORE + mFileDataPackage.filePackageInfo.getPackageName() + "/";
                    if ( isRingtones( mFilePackageInfo.getDirOnSource() ) )
                    {
                        targetDir = targetDir + new File( mFilePackageInfo.getDirOnSource() ).getName() + "/";
                    }
                    break;
                case 13:
                    if ( mFileDataPackage.filePackageInfo.getCategory() == 1 ) // obb
                    {
                        // Ignores rootDir and always uses primary external storage.
                        targetDir = Environment.getExternalStorageDirectory() +
                                File.separator + "Android/obb/" +
                                mFileDataPackage.filePackageInfo.getPackageName() + "/";
                    }
                    else if ( mFileDataPackage.filePackageInfo.getCategory() == 3 )
                    {
                        // Category 3 first mirrors the source directory under rootDir. It may then
                        // redirect into this app's Android/data staging area.
                        targetDir = rootDir + mFilePackageInfo.getDirOnSource();
                        AppInfo appInfo = getAppInfoByPackageName();
                        if (appInfo != null && appInfo.getExtraDataList().size() > 0) {

                            ExtraData foundExtraData = null;
                            // The first extra-data entry whose relative path prefixes the source
                            // directory is used; later matches are ignored.
                            for (ExtraData extraData : appInfo.getExtraDataList()) {
                                if (mFilePackageInfo.getDirOnSource().startsWith(extraData.getRelativePath())) {
                                    foundExtraData = extraData;
                                    break;
                                }
                            }

                            if (foundExtraData != null) {
                                // Redirects when that entry's restore time is 1, or for one
                                // specific package on SDK versions newer than Q. The redirected
                                // path ends with ExtraData/After/ followed by the whole source
                                // directory.
                                if (foundExtraData.getRestoreTime() == 1
                                        || (appInfo.getPackageName().equals("com.whatsapp") && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
                                ) {

                                    targetDir = Environment.getExternalStorageDirectory() +
                                            File.separator + "Android/data/" +
                                            AppContext.getContext().getPackageName() +
                                            PATH_RESTORE_APPLICATIONS + mFileDataPackage.filePackageInfo.getPackageName() +
                                            PATH_EXTRA_DATA_AFTER +
                                            mFileDataPackage.filePackageInfo.getDirOnSource();
                                }
                            }
                        }
                    }
                    else
                    {
                        // Other categories all share one applications folder per package, with the
                        // name built by getTargetFileName.
                        targetDir = appMainPath + PATH_RESTORE_APPLICATIONS + mFileDataPackage.filePackageInfo.getPackageName() + "/";
                    }
                    break;
                case 5:
                    // The source path is mirrored unless it contains /Screenshots/ in any case.
                    // Then the file goes to Pictures/Screenshots/ under scoped storage, or to
                    // rootDir/Screenshots/ otherwise.
                    targetDir = rootDir + mFilePackageInfo.getDirOnSource();

                    if (mFilePackageInfo.getDirOnSource().toLowerCase()
                            .contains(SCREENSHOTS_DIR_NAME.toLowerCase())) {
                        if (EnvConfig.supportScopedStorage()) {

                            File imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                    SCREENSHOTS_DIR_NAME);

                            targetDir = imageDir.getAbsolutePath() + "/";
                        } else {

                            targetDir = rootDir + SCREENSHOTS_DIR_NAME;
                        }
                    }
                    break;
                case 6:
                    // Same rule as screenshots, using /Screen Recorder/ and the public Movies
                    // directory.
                    targetDir = rootDir + mFilePackageInfo.getDirOnSource();

                    if (mFilePackageInfo.getDirOnSource().toLowerCase()
                            .contains(SCREENRECORDER_DIR_NAME.toLowerCase())) {
                        if (EnvConfig.supportScopedStorage()) {

                            File movieDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                                    SCREENRECORDER_DIR_NAME);

                            targetDir = movieDir.getAbsolutePath() + "/";
                        } else {
                            targetDir = rootDir + SCREENRECORDER_DIR_NAME;
                        }
                    }
                    break;
                default:
                    targetDir = rootDir + mFilePackageInfo.getDirOnSource();
                    break;
            }

        return targetDir;
    }

    /**
     * Only app-type modules change the name. Categories 1 and 3 keep the file name, category 2
     * appends .apkins, and any other category uses the package name plus .apkins, so package a.b
     * becomes a.b.apkins. It reads the copy's file name, so renames from checkPathAndName or
     * writeBinData are picked up.
     */
    private String getTargetFileName()
    {
        String fileName = mFilePackageInfo.getFileName();
        /** Application packages get the .apkins suffix. */
        if ( Util.isAppOrZenUIModule( mFileDataPackage.moduleId ) )
        {
            if ( mFileDataPackage.filePackageInfo.getCategory() == 3 ||
                 mFileDataPackage.filePackageInfo.getCategory() == 1 )
            {
                fileName = mFilePackageInfo.getFileName();
            }
            else
            {
                if ( mFileDataPackage.filePackageInfo.getCategory() == 2 )
                {
                    fileName = mFilePackageInfo.getFileName() + APK_FILE_NAME_SUFFIX;
                }
                else
                {
                    fileName = mFilePackageInfo.getPackageName() + APK_FILE_NAME_SUFFIX;
                }
            }
        }
        return fileName;
    }

    /**
     * Splits on "/" only and matches segments equal to ".." after trimming. So "a/ .. /b" matches
     * but "a..b" does not. Null returns false.
     */
    private static boolean containsParentReference(String path)
    {
        if ( path == null )
        {
            return false;
        }
        for ( String segment : path.split("/") )
        {
            if ( segment.trim().equals("..") )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A case-insensitive substring test. Each folder name must be framed by slashes, so a path
     * ending in "/Ringtones" without a final slash does not match.
     */
    private boolean isRingtones(String path)
    {
        return ( path.toLowerCase().contains("/alarms/") ||
                path.toLowerCase().contains("/ringtones/") ||
                path.toLowerCase().contains("/notifications/") );
    }

    /**
     * Opens the output file on first use, then appends this chunk. Returns false when no stream
     * could be opened or the write threw.
     */
    private boolean writeBinData(byte[] data)
    {
        boolean res = false;
        String targetFileName = getTargetFileName();
        String destFilePathAndName = mFilePackageInfo.getDirOnTarget() + targetFileName;

        Logger.i(TAG, "destFilePath: " + destFilePathAndName);
        if ( mFileOutputStream == null )
        {
            // The attempt budget is half the name's length without extension, with a minimum of 2.
            // For example, holiday_photo.jpg gives 13/2 = 6 attempts.
            int tryCount = Math.max( Util.trimExtension(targetFileName).length()/2, 2 );

            //file.createNewFile() throws Permission denied
            //file.createNewFile() throws IOException
            //File name too long
            while ( tryCount > 0 )
            {
                mFile = new File( destFilePathAndName );
                if ( !Util.isFileExists(mFile))
                {
                    try
                    {
                        if ( Util.createNewFile(mFile) )
                        {
                            mFileOutputStream = new FileOutputStream( mFile );
                            break;
                        }
                        else
                        {
                            // For non-app modules, when creation returns false, the base name is
                            // halved and the extension kept, so holiday_photo.jpg becomes
                            // holida.jpg. If that name exists, Util.renameFile supplies another.
                            // The new name is stored so later chunks use it.
                            if ( ! Util.isAppOrZenUIModule( mFileDataPackage.moduleId  ) ) // this is not for file name with application
                            {
                                String trimmedFileName = Util.trimExtension( targetFileName );
                                String extension = targetFileName.replace(trimmedFileName, "");
                                String newFileName = trimmedFileName.substring(0, trimmedFileName.length() / 2) + extension;
                                newFileName = newFileName.trim();
                                String pathAndFileName = mFilePackageInfo.getDirOnTarget() + newFileName;
                                File badLengthFile = new File(pathAndFileName);
                                if (Util.isFileExists(badLengthFile)) {
                                    newFileName = Util.renameFile(pathAndFileName, mFilePackageInfo.getDirOnTarget());
                                }
                                mFilePackageInfo.setFileName(newFileName);
                                destFilePathAndName = mFilePackageInfo.getDirOnTarget() + newFileName;
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        Logger.e(TAG, "file.createNewFile() Exception: " + e.toString());
                        // The same shortening applies when the IO error text contains "too long".
                        // Other IO errors just use up an attempt.
                        if ( e.toString().contains("too long") &&  ! Util.isAppOrZenUIModule( mFileDataPackage.moduleId  ))
                        {
                            String trimmedFileName = Util.trimExtension( targetFileName );
                            String extension = targetFileName.replace(trimmedFileName, "");
                            String newFileName = trimmedFileName.substring(0, trimmedFileName.length() / 2) + extension;
                            newFileName = newFileName.trim();
                            String pathAndFileName = mFilePackageInfo.getDirOnTarget() + newFileName;
                            File badLengthFile = new File(pathAndFileName);
                            if (Util.isFileExists(badLengthFile)) {
                                newFileName = Util.renameFile(pathAndFileName, mFilePackageInfo.getDirOnTarget());
                            }

                            mFilePackageInfo.setFileName(newFileName);
                            destFilePathAndName = mFilePackageInfo.getDirOnTarget() + newFileName;
                        }
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                        Logger.e(TAG, "file.createNewFile() Exception: " + e.toString());
                        // Any other failure stops retrying with no stream, so the write returns
                        // false.
                        mFile = null;
                        break;
                    }
                }
                else
                {
                    // An existing file blocks creation. For category 3 it is deleted and the loop
                    // repeats without using an attempt; otherwise the loop ends with no stream.
                    if (mFileDataPackage.filePackageInfo.getCategory() == 3) {
                        if ( Util.deleteFile( mFile ) )
                        {
                            continue;
                        }
                    }
                    break;
                }

                --tryCount;
            }
        }

        if ( mFileOutputStream != null )
        {
            try
            {
                // A chunk with no data only sets the end flag, so an empty file finishes on its
                // first chunk. The same data length is sent as the progress offset.
                if ( mFilePackageInfo.getDataLength() > 0 )
                {
                    mFileOutputStream.write( data );
                    mFileOutputStream.flush();

                    updateCurFileProgress();
                }
                else
                {
                    mFilePackageInfo.setFileEnd(true);
                }
                res = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.e(TAG, "writeBinData Exception: " + e.toString());

                // The partial file is removed by path here; recvData then closes and deletes once
                // more through mFile.
                safeClose();

                Util.deleteFile(destFilePathAndName);
            }
            finally {}
        }

        return res;
    }

    /**
     * Sends MSG_ONE_FILE_PROGRESS with the module id as arg1 and a JSON string holding offset,
     * total_size and package_name. A JSONException drops the update.
     */
    private void updateCurFileProgress()
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("offset", mFilePackageInfo.getDataLength());
            obj.put("total_size",mFilePackageInfo.getFileLength());
            obj.put("package_name", mFilePackageInfo.getPackageName());
            DMIMsgParam msgParam = new DMIMsgParam();
            msgParam.strData = obj.toString();
            sendMessage(Const.HANDLER_MSG.MSG_ONE_FILE_PROGRESS.ordinal(), mFileDataPackage.moduleId, 0, msgParam);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only category-files modules get MSG_ONE_FILE_TRANSFERRED, with an empty param; other modules
     * get no completion message from here.
     */
    private void updateCurFileTransferred()
    {
        /** Check the file type and send Finish if is a media!*/
        if ( Util.isCategoryFilesType(mFileDataPackage.moduleId) )
        {
            DMIMsgParam msgParam = new DMIMsgParam();
            sendMessage(Const.HANDLER_MSG.MSG_ONE_FILE_TRANSFERRED.ordinal(), mFileDataPackage.moduleId, 0, msgParam);
        }
    }

    private void endWrite()
    {
        try
        {
            // The stream is closed first, so no further write follows the timestamp change.
            safeClose();
            mFilePackageInfo.setUriOrPathOnTarget(mFile.getAbsolutePath());
            // A zero time is skipped; otherwise setLastModified is tried up to three times.
            if ( mFileDataPackage.filePackageInfo.getLastModifiedTime() != 0 &&
                 ! mFile.setLastModified(mFileDataPackage.filePackageInfo.getLastModifiedTime()) )
            {
                /** Retry in case of bad! */
                if ( !mFile.setLastModified(mFileDataPackage.filePackageInfo.getLastModifiedTime()) )
                {
                    mFile.setLastModified(mFileDataPackage.filePackageInfo.getLastModifiedTime());
                }
            }

            // Queues the finished file for scanning for category-files modules, and for app
            // modules when the category is 3.
            if (Util.isCategoryFilesType( mFileDataPackage.moduleId ) ||
                    (Util.isAppModule( mFileDataPackage.moduleId ) && mFileDataPackage.filePackageInfo.getCategory() == 3))
            {
                AppContext.dataComModule.getFileScanManager().addToScanQueue( mFile.getAbsolutePath() );
            }

            updateCurFileTransferred();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.e(TAG, String.format("endWrite: Exception %s", e.toString()));
        }
        finally
        {
            // free runs even after an exception, so the stream and references are released
            // whatever happened above.
            free();
        }
    }

    /**
     * Can be called repeatedly. An IOException on close is only printed, and the field is cleared
     * either way.
     */
    private void safeClose()
    {
        Logger.i(TAG, "safeClose");
        if ( mFileOutputStream != null )
        {
            try
            {
                mFileOutputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            mFileOutputStream = null;
        }
    }

    /**
     * Releases the stream and the chunk and file references, but keeps mFilePackageInfo and
     * isDummyWrite. After free, deleteFile has no file to act on.
     */
    public void free()
    {
        safeClose();
        mFileDataPackage = null;
        mFile = null;
    }

    /**
     * Any exception, including one from a null mFile, is swallowed, so callers can use this after
     * a failed open.
     */
    public void deleteFile()
    {
        try
        {
            safeClose();

            boolean res = Util.deleteFile( mFile );
            Logger.i(TAG, String.format("deleteFile %s : %b", mFile.getAbsolutePath(), res));
        }
        catch ( Exception e ){}
    }

    /**
     * Posts what, the module id as arg1, arg0 as arg2 and the object, plus a bundle that repeats
     * the module id under task_mod. With no handler the message is dropped.
     */
    private void sendMessage(int what, int taskModuleID, int arg0, Object object){
        if(AppContext.dataComModule.getTaskManager().getMsgHandler() !=null){
            Bundle data = new Bundle();
            data.putInt(TASK_MOD_ID, taskModuleID);
            Message m = AppContext.dataComModule.getTaskManager().getMsgHandler().obtainMessage(what, taskModuleID, arg0, object);
            m.setData(data);
            AppContext.dataComModule.getTaskManager().getMsgHandler().sendMessage(m);
        }

    }

    /**
     * Searches module 13's sub-items in order, casting each to AppInfo, for the sender's package
     * name. The first match wins and null means none. It requires the module map to hold an entry
     * for 13.
     */
    private AppInfo getAppInfoByPackageName () {
        AppInfo foundAppInfo = null;
        for(Object item : AppContext.moduleInfoMap.get(13).getSubItemList()) {
            AppInfo appInfo = (AppInfo)item;
            if ( appInfo.getPackageName().equals( mFileDataPackage.filePackageInfo.getPackageName() ) ) {
                foundAppInfo = appInfo;
                break;
            }
        }

        return  foundAppInfo;
    }
}
