/*
 * Backs up and restores MMS messages in the Android telephony provider using a private
 * tag-length-value file. For backup, initRead collects message ids from the main MMS table plus
 * drafts not already listed. Each readItem then takes the next id, loads its row fields and
 * addresses, and writes a header, those fields and every part into a new .mms file whose path goes
 * into the JSON as mms_local_path. For restore, writeItem parses such a file, extracts each part
 * into a sibling directory, skips messages whose box/date/subject/from/to key already exists on
 * the device, inserts the message, its addresses and its parts, and deletes the file and
 * directory. mMMSIDs and index hold the read position, and localRecordMap is built once on the
 * first restore.
 */
package com.teltario.datatransfer.wireless.content.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.teltario.datatransfer.wireless.StringUtils;
import com.teltario.datatransfer.wireless.Util;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.util.SqliteWrapper;
import com.galmezo.pim.Telephony;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MMSDAO implements InterfaceDAO {
    private static final String TAG = "MMSDAO";
    /**
     * Tag numbers written as four bytes before each field of the .mms file. parseMMSFile switches
     * on the same values, so renumbering one makes files written earlier unreadable. The shown
     * writers emit only the subject, address, body, date, read, box and attachment tags.
     */
    private final int TID_MMS_IDS = 1;
    private final int TID_MMS_ID = 2;
    private final int TID_MMS_ADDRESS_FROM = 3;
    private final int TID_MMS_BODY = 4;
    private final int TID_MMS_DATE = 5;
    private final int TID_MMS_READ = 6;
    private final int TID_MMS_TYPE = 7;
    private final int TID_MMS_STATUS = 8;
    private final int TID_MMS_SUBJECT = 9;
    private final int TID_MMS_BOX = 10;
    private final int TID_MMS_ATTACH_TEXT = 11;
    private final int TID_MMS_ATTACH_IMAGE = 12;
    private final int TID_MMS_ATTACH_AUDIO = 13;
    private final int TID_MMS_ATTACH_VIDEO = 14;
    private final int TID_MMS_ATTACH_SMIL = 15;
    private final int TID_MMS_ATTACH_GIF = 16;
    private final int TID_MMS_ADDRESS_TO = 17;
    private final int TID_MMS_ATTACH_VCARD = 18;
    /**
     * Appended to the storage path and package name to give the directory where each message's
     * .mms file is created.
     */
    private final String MESSAGE_PATH = "/Message/Parts/";
    /**
     * Prefix for a part row id; readPart opens the part's stored data through this content URI.
     */
    private final String MMS_PART_URI = "content://mms/part/";
    /**
     * Written at the start of every .mms file and followed by one zero byte. parseMMSFile rejects
     * any file that is shorter than this string plus one byte or does not start with it.
     */
    private final String HEADER = "03f107a4d94d189538de09cdbf86c0f1";
    /**
     * Used both to encode strings into the file and to decode them in parseMMSFile, so the two
     * sides must keep the same value.
     */
    private final String DEFAULT_CHARSET = "utf-8";

    private ContentResolver mContentResolver = null;
    private Context mContext = null;
    /**
     * mMMSIDs is filled by initRead. index is the next position that readItem or readMMSEntry
     * consumes, and each call advances it by one.
     */
    private List<String> mMMSIDs = null;
    private int index = 0;
    /**
     * Only the keys matter; every value is null, so the map serves as a set of message keys
     * already present on the device.
     */
    private Map<String, Object> localRecordMap = null;

    public MMSDAO(Context context) {
        mContext = context;
        mContentResolver = mContext.getContentResolver();
    }

    /**
     * Counts the rows of the main MMS URI, then adds each draft id not already seen. For example,
     * if the main table returns ids 1 to 5 and the draft URI returns 3 and 6, only 6 is new and
     * the count is 6. An exception is printed and the count reached so far is returned.
     */
    @Override
    public int getCount() {
        int count = 0;
        Cursor cursor = null;

        try {
            List<String> ids = new ArrayList<>();
            Uri uri = Telephony.Mms.CONTENT_URI;
            cursor = mContentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The ids are kept only so that the draft pass below can skip drafts already
                    // counted from the main table.
                    ids.add(cursor.getString(cursor.getColumnIndex(Telephony.Mms._ID)));
                }
                count = cursor.getCount();
                cursor.close();
                Logger.d(TAG, "mms_total_uri => count = " + count);
            }
            uri = Telephony.Mms.Draft.CONTENT_URI;
            cursor = mContentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                Logger.d(TAG, "draftCount = " + cursor.getCount());
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(Telephony.Mms._ID));
                    if (!isExistsId(id, ids)) {
                        ids.add(id);
                        count += 1;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "getCount:" + String.valueOf(count));

        return count;
    }

    /**
     * Must run before readItem or readMMSEntry. It restarts reading at the first id and reloads
     * the list from the provider, and it always returns 0.
     */
    @Override
    public int initRead() {
        index = 0;
        mMMSIDs = inquireMMSIds();
        return 0;
    }

    //inquire MMS Ids
    private List<String> inquireMMSIds() {
        // Builds the same union as getCount: main-table ids in provider order, then draft ids not
        // already present. initLocalRecordMap relies on the list having as many entries as
        // getCount returns. The projection array declared here is not passed to the query.
        Uri uri = android.provider.Telephony.Mms.CONTENT_URI;
        String[] mms_projection = new String[]{
                Telephony.Mms._ID
        };
        Cursor cursor = null;
        List<String> idList = new ArrayList<>();
        try {
            cursor = SqliteWrapper.query(mContext, mContentResolver, uri,
                    null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(Telephony.Mms._ID));
                    idList.add(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Logger.i(TAG, "inquireMMSIds out: " + idList.toString());

        // Runs even if the first query failed, since that failure is only printed. The list may
        // then hold drafts alone.
        try {
            uri = Telephony.Mms.Draft.CONTENT_URI;
            cursor = SqliteWrapper.query(mContext, mContentResolver, uri,
                    null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(Telephony.Mms._ID));
                    if (!isExistsId(id, idList)) {
                        idList.add(id);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Logger.i(TAG, "inquireMMSIds2_out: " + idList.toString());

        return idList;
    }

    /**
     * Linear search using equals, so each draft id costs one pass over the ids gathered so far.
     */
    private boolean isExistsId(String tid, List<String> idList) {
        boolean bRet = false;
        for (String id : idList) {
            if (id.equals(tid)) {
                return true;
            }
        }
        return bRet;
    }

    /**
     * Reads every address row of the message. The last non-empty FROM and the last non-empty TO
     * row win, CC and BCC rows are ignored, and other types are only logged. Both fields start as
     * empty strings in MMSEntry, so the placeholder checks at the end never see null.
     */
    private void loadAddress(String id, MMSEntry mmsEntry) {
        Cursor cursor = SqliteWrapper.query(mContext, mContentResolver,
                Uri.parse("content://mms/" + id + "/addr"),
                new String[]{
                        Telephony.Mms.Addr.ADDRESS, Telephony.Mms.Addr.CHARSET, Telephony.Mms.Addr.TYPE
                },
                null, null, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String address = cursor.getString(0);
                    if (!TextUtils.isEmpty(address)) {
                        int type = cursor.getInt(2);
                        switch (type) {
                            case PduHeaders.FROM:
                                mmsEntry.setAddressFrom(address);
                                break;

                            case PduHeaders.TO:
                                mmsEntry.setAddressTo(address);
                                break;

                            case PduHeaders.CC:
                            case PduHeaders.BCC:
                                break;

                            default:
                                Logger.e(TAG, "Unknown address type: " + type);
                                break;
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // The provider's placeholder token, matched case-insensitively, is replaced by an empty
        // string, so the file and the duplicate key carry "" for a missing address.
        if (mmsEntry.getAddressFrom().compareToIgnoreCase("insert-address-token") == 0) {
            mmsEntry.setAddressFrom("");
        }
        if (mmsEntry.getAddressTo().compareToIgnoreCase("insert-address-token") == 0) {
            mmsEntry.setAddressTo("");
        }
    }

    //create Message Part File
    private File createMMSPartsFile() {
        // The directory is the storage path, "/", the package name and MESSAGE_PATH. The file name
        // is the formatted time from Util.getFormatDateToMill plus ".mms". A failed createNewFile
        // is only printed and the File is still returned; the caller's FileOutputStream creates
        // the file on open.
        String partsPath = Util.getStoragePath(mContext, false) + "/" +
                mContext.getPackageName() + MESSAGE_PATH;
        Util.createDir(partsPath);
        String fileName = partsPath + Util.getFormatDateToMill() + ".mms";
        File file = new File(fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    //write Part Value from DataBase to file
    private void writeToFile(String id, String contentType, String name, String filePath,
                             String text, FileOutputStream fileOut) {
        try {
            if (contentType.startsWith("text")) {
                // This check is case-insensitive and must stay inside the text branch: a vCard is
                // stored by the provider as part data rather than in the text column, so it is
                // read with readPart and tagged separately.
                if (contentType.toLowerCase().contains("text/x-vCard".toLowerCase())) {

                    byte[] tempData = readPart(id);

                    fileOut.write(Util.intToBytes4(TID_MMS_ATTACH_VCARD));
                    // The round trip through UTF-8 yields the same string. The final getBytes uses
                    // the platform default charset, which is UTF-8 on Android, so these bytes
                    // match the other branches.
                    byte[] tempArr = new String(name.getBytes(DEFAULT_CHARSET), DEFAULT_CHARSET).getBytes();
                    fileOut.write(Util.intToBytes4(tempArr.length));
                    fileOut.write(tempArr);

                    fileOut.write(Util.intToBytes4(tempData.length));
                    fileOut.write(tempData);
                } else {

                    fileOut.write(Util.intToBytes4(TID_MMS_ATTACH_TEXT));
                    byte[] nameArr = name.getBytes(DEFAULT_CHARSET);
                    fileOut.write(Util.intToBytes4(nameArr.length));
                    fileOut.write(nameArr);

                    byte[] tempArr = text.getBytes(DEFAULT_CHARSET);
                    fileOut.write(Util.intToBytes4(tempArr.length));
                    fileOut.write(tempArr);
                }

            } else if (contentType.startsWith("application/smil")) {

                fileOut.write(Util.intToBytes4(TID_MMS_ATTACH_SMIL));
                byte[] nameArr = name.getBytes(DEFAULT_CHARSET);
                fileOut.write(Util.intToBytes4(nameArr.length));
                fileOut.write(nameArr);
                byte[] tempArr = text.getBytes(DEFAULT_CHARSET);
                fileOut.write(Util.intToBytes4(tempArr.length));
                fileOut.write(tempArr);
            } else if (contentType.startsWith("image")) {
                byte[] tempData = readPart(id);

                // Any image type containing "gif" gets its own tag. All other images share one tag
                // and are restored as image/jpeg by parseMMSFile.
                if (contentType.indexOf("gif") != -1) {
                    fileOut.write(Util.intToBytes4(TID_MMS_ATTACH_GIF));
                } else {
                    fileOut.write(Util.intToBytes4(TID_MMS_ATTACH_IMAGE));
                }
                byte[] tempArr = new String(name.getBytes(DEFAULT_CHARSET), DEFAULT_CHARSET).getBytes();
                fileOut.write(Util.intToBytes4(tempArr.length));
                fileOut.write(tempArr);

                fileOut.write(Util.intToBytes4(tempData.length));
                fileOut.write(tempData);
            } else if (contentType.startsWith("audio")) {

                byte[] tempData = readPart(id);

                fileOut.write(Util.intToBytes4(TID_MMS_ATTACH_AUDIO));
                byte[] tempArr = new String(name.getBytes(DEFAULT_CHARSET), DEFAULT_CHARSET).getBytes();
                fileOut.write(Util.intToBytes4(tempArr.length));
                fileOut.write(tempArr);

                fileOut.write(Util.intToBytes4(tempData.length));
                fileOut.write(tempData);

            } else if (contentType.startsWith("video")) {

                byte[] tempData = readPart(id);

                fileOut.write(Util.intToBytes4(TID_MMS_ATTACH_VIDEO));
                byte[] tempArr = new String(name.getBytes(DEFAULT_CHARSET), DEFAULT_CHARSET).getBytes();
                fileOut.write(Util.intToBytes4(tempArr.length));
                fileOut.write(tempArr);

                fileOut.write(Util.intToBytes4(tempData.length));
                fileOut.write(tempData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "writeTextToFile(), Exception: " + e.toString());
        }
    }

    /** The whole data of part id, read to its end. */
    private byte[] readPart(String id) throws IOException {
        // Copies the stream in 4 KB chunks until read returns -1, so the whole part is held in
        // memory. IOException propagates to writeToFile, which catches it.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream is = mContentResolver.openInputStream(Uri.parse(MMS_PART_URI + id))) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        }
        return bos.toByteArray();
    }

    private void writeToFile(FileOutputStream fileOut, MMSEntry mmsEntry) {
        try {
            // The header is the HEADER bytes plus a single zero byte, which is exactly the
            // HEADER.length() + 1 bytes that parseMMSFile reads and checks.
            fileOut.write(HEADER.getBytes());
            fileOut.write(0x00);

            // Subject, addresses and body are written only when non-null. An empty string is still
            // written, with length 0, and parseMMSFile then skips the value and keeps its default
            // "". readItem never sets the body, so it always goes out with length 0.
            if (mmsEntry.getSubject() != null) {
                fileOut.write(Util.intToBytes4(TID_MMS_SUBJECT));
                byte[] tempArr = new String(mmsEntry.getSubject().getBytes(DEFAULT_CHARSET), DEFAULT_CHARSET).getBytes();
                fileOut.write(Util.intToBytes4(tempArr.length));
                fileOut.write(tempArr);
            }

            if (mmsEntry.getAddressFrom() != null) {
                fileOut.write(Util.intToBytes4(TID_MMS_ADDRESS_FROM));
                byte[] tempArr = new String(mmsEntry.getAddressFrom().getBytes(DEFAULT_CHARSET), DEFAULT_CHARSET).getBytes();
                fileOut.write(Util.intToBytes4(tempArr.length));
                fileOut.write(tempArr);
            }

            if (mmsEntry.getAddressTo() != null) {
                fileOut.write(Util.intToBytes4(TID_MMS_ADDRESS_TO));
                byte[] tempArr = new String(mmsEntry.getAddressTo().getBytes(DEFAULT_CHARSET), DEFAULT_CHARSET).getBytes();
                fileOut.write(Util.intToBytes4(tempArr.length));
                fileOut.write(tempArr);
            }

            if (mmsEntry.getBody() != null) {
                fileOut.write(Util.intToBytes4(TID_MMS_BODY));
                byte[] tempArr = new String(mmsEntry.getBody().getBytes(DEFAULT_CHARSET), DEFAULT_CHARSET).getBytes();
                fileOut.write(Util.intToBytes4(tempArr.length));
                fileOut.write(tempArr);
            }
            //msg Date
            fileOut.write(Util.intToBytes4(TID_MMS_DATE));
            fileOut.write(Util.intToBytes4(mmsEntry.getDate().length()));
            fileOut.write(mmsEntry.getDate().getBytes());

            //Read
            fileOut.write(Util.intToBytes4(TID_MMS_READ));
            fileOut.write(Util.intToBytes4(mmsEntry.getRead().length()));
            fileOut.write(mmsEntry.getRead().getBytes());

            //MSG_BOX
            fileOut.write(Util.intToBytes4(TID_MMS_BOX));
            fileOut.write(Util.intToBytes4(mmsEntry.getBox().length()));
            fileOut.write(mmsEntry.getBox().getBytes());

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "writeTextToFile(),Exception");
        }
    }

    //Read One MMS from DataBase
    @Override
    public int readItem(JSONObject jsonObject) {
        // Consumes the next id from the list built by initRead. It reads only the first row of the
        // message and loads its addresses. Once the id list is exhausted, get throws, the outer
        // catch runs and 1 is returned. A failure inside the parts block is caught there, so 0 can
        // be returned without mms_local_path having been set.
        try {
            String thread_id = "", id = "";
            MMSEntry mmsEntry = new MMSEntry();
            Cursor cursor = null;
            id = mMMSIDs.get(index++);
            Uri uri = Uri.withAppendedPath(android.provider.Telephony.Mms.CONTENT_URI, "" + id);
            Logger.i(TAG, "readOneMessage(),uri_pdu: " + uri);
            cursor = SqliteWrapper.query(mContext, mContentResolver, uri, null, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {

                    }
                    // moveToFirst rewinds after the loop above, so only the first row supplies
                    // subject, date, box and read.
                    if (cursor.moveToFirst()) {
                        String subject = cursor.getString(cursor.getColumnIndex("sub"));
                        String date = cursor.getString(cursor.getColumnIndex("date"));
                        String box = cursor.getString(cursor.getColumnIndex("msg_box"));
                        String read = cursor.getString(cursor.getColumnIndex("read"));

                        thread_id = cursor.getString(cursor.getColumnIndex("thread_id"));

                        mmsEntry.setSubject(subject);
                        mmsEntry.setDate(date);
                        mmsEntry.setBox(box);
                        mmsEntry.setRead(read);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "readOneMessage(),Exception");
                } finally {
                    cursor.close();
                }

            }
            loadAddress(id, mmsEntry);
            Logger.d(TAG, "thread_id: " + thread_id);
            uri = Uri.parse(android.provider.Telephony.Mms.CONTENT_URI + "/" + id + "/part");
            cursor = SqliteWrapper.query(mContext, mContentResolver, uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // The file is created only when the parts query returns a cursor. The header
                    // and message fields are written before any part, so a file always starts with
                    // HEADER.
                    File file = createMMSPartsFile();
                    FileOutputStream fileOut = new FileOutputStream(file);

                    writeToFile(fileOut, mmsEntry);
                    while (cursor.moveToNext()) {
                        // Appending "" turns a null column into the string "null" instead of null.
                        String part_id = cursor.getString(cursor.getColumnIndex("_id")) + "",
                                ctType = cursor.getString(cursor.getColumnIndex("ct")) + "",
                                partName = cursor.getString(cursor.getColumnIndex("cl")) + "",
                                filePath = cursor.getString(cursor.getColumnIndex("_data")) + "";
                        String text = cursor.getString(cursor.getColumnIndex("text")) + "";

                        // Because of that concatenation, a null name arrives as "null" and is
                        // checked along with the empty name. The fallback is the formatted time,
                        // an underscore and the part id, e.g. "<time>_17" for part 17.
                        if (StringUtils.isEmpty(partName) || partName.equals("null")) {
                            partName = Util.getFormatDateToMill() + "_" + part_id;
                        }

                        writeToFile(part_id, ctType, partName, filePath, text, fileOut);
                    }
                    // The stream is closed before the path is published, so the JSON only ever
                    // names a file that has been fully written up to that point.
                    fileOut.close();

                    jsonObject.put("mms_local_path", file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "readOnePart Exception:: " + e.toString());
                } finally {
                    cursor.close();
                }

            }
        } catch (Exception e) {
            Logger.e(TAG, "readItem Exception: " + e.toString());
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     * Performs the same row and address loading as readItem but writes no file, and it also
     * advances index. On any exception it returns the entry as filled so far, which may still hold
     * only the empty-string defaults.
     */
    public MMSEntry readMMSEntry() {
        String thread_id = "", id = "";
        MMSEntry mmsEntry = new MMSEntry();
        try {
            id = mMMSIDs.get(index++);
            Uri uri = Uri.withAppendedPath(android.provider.Telephony.Mms.CONTENT_URI, "" + id);
            Logger.i(TAG, "readOneMessage(),uri_pdu: " + uri);
            Cursor cursor = SqliteWrapper.query(mContext, mContentResolver, uri, null, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                    }
                    if (cursor.moveToFirst()) {
                        String subject = cursor.getString(cursor.getColumnIndex("sub"));
                        String date = cursor.getString(cursor.getColumnIndex("date"));
                        String box = cursor.getString(cursor.getColumnIndex("msg_box"));
                        String read = cursor.getString(cursor.getColumnIndex("read"));

                        thread_id = cursor.getString(cursor.getColumnIndex("thread_id"));

                        mmsEntry.setSubject(subject);
                        mmsEntry.setDate(date);
                        mmsEntry.setBox(box);
                        mmsEntry.setRead(read);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "readOneMessage(),Exception");
                } finally {
                    cursor.close();
                }
            }
            loadAddress(id, mmsEntry);
            Logger.i(TAG, "thread_id: " + thread_id);
        } catch (Exception e) {
            Logger.e(TAG, "readItemNoParty Exception: " + e.toString());
            e.printStackTrace();
        }
        return mmsEntry;
    }

    /**
     * Empties the map but leaves it non-null. initLocalRecordMap builds only when the map is null,
     * so after this call later writeItem calls compare against an empty set.
     */
    public void clearLocalRecordMap() {
        if (localRecordMap != null) {
            localRecordMap.clear();
        }
    }

    /**
     * Builds the duplicate set once, reading getCount() entries through readMMSEntry. It calls
     * initRead, which replaces mMMSIDs and resets index, so a backup read in progress loses its
     * position if a first writeItem runs in between.
     */
    private void initLocalRecordMap() {
        if (localRecordMap == null) {
            localRecordMap = new HashMap<>();
            int totalCount = getCount();
            if (totalCount > 0) {
                initRead();
                for (int i = 0; i < totalCount; ++i) {
                    try {
                        MMSEntry mmsEntry = readMMSEntry();

                        // The key joins box, date, subject, from and to with underscores, and %s
                        // renders null as "null". For box "1", date "1234", subject "Hi", from
                        // "+100" and to "", the key is "1_1234_Hi_+100_". writeItem builds the
                        // same format from parsed files.
                        String key = String.format("%s_%s_%s_%s_%s",
                                mmsEntry.getBox(),
                                mmsEntry.getDate(),
                                mmsEntry.getSubject(),
                                mmsEntry.getAddressFrom(),
                                mmsEntry.getAddressTo());
                        localRecordMap.put(key, null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                unInitRead();
            }
        }

    }

    /**
     * Returns null when the file is missing, too short or lacks the header. After any later
     * exception it returns the entry built so far, which may be partial. Each extracted part is
     * written to disk, and its path and content type are recorded in one of the two part lists.
     */
    private MMSEntry parseMMSFile(String filePath) {
        MMSEntry mmsEntry = null;
        FileInputStream fileIn = null;
        try {
            File file = new File(filePath);
            if (!file.exists() || file.length() < HEADER.length() + 1) {
                return null;
            }
            // The parts directory is the file path with "." plus the extension removed and "/"
            // added. For example, /d/Parts/abc.mms gives /d/Parts/abc/. writeItem derives the same
            // directory to delete it.
            String parts_Path = file.getPath().replace("." + Util.getFileExtension(file.getName(), "mms"), "") + "/";
            fileIn = new FileInputStream(file);
            DataInputStream inputStream = new DataInputStream(fileIn);
            byte[] tempArr = new byte[HEADER.getBytes().length + 1];
            inputStream.read(tempArr);

            String tempStr = new String(tempArr);
            Logger.i(TAG, "parse mms file => header: " + tempStr);

            // The check covers only the HEADER characters; the trailing zero byte read with them
            // is not compared.
            if (tempStr.startsWith(HEADER)) {
                mmsEntry = new MMSEntry();
            } else {
                return null;
            }
            int partid = 1;

            // Each record starts with a four-byte tag, and the tag must be decoded with
            // Util.byte4ToInt in the byte order written by Util.intToBytes4. A tag not listed
            // below consumes only its own four bytes.
            while (inputStream.available() > 0) {
                byte[] tidArr = new byte[4];
                inputStream.read(tidArr);

                int tid = Util.byte4ToInt(tidArr);

                Logger.i(TAG, "tid = " + tid);

                byte[] lengthArr;
                switch (tid) {
                    case TID_MMS_SUBJECT:
                        lengthArr = new byte[4];
                        inputStream.read(lengthArr);
                        int subject_length = Util.byte4ToInt(lengthArr);
                        // A zero length means the writer wrote no value bytes, so nothing more is
                        // read and the field keeps its default "".
                        if (subject_length > 0) {
                            tempArr = new byte[subject_length];
                            inputStream.read(tempArr);
                            mmsEntry.setSubject(new String(tempArr, DEFAULT_CHARSET));
                        }
                        break;

                    case TID_MMS_ADDRESS_FROM:
                        lengthArr = new byte[4];
                        inputStream.read(lengthArr);
                        int addr_from_length = Util.byte4ToInt(lengthArr);
                        if (addr_from_length > 0) {
                            tempArr = new byte[addr_from_length];
                            inputStream.read(tempArr);
                            mmsEntry.setAddressFrom(new String(tempArr, DEFAULT_CHARSET));

                            if (mmsEntry.getAddressFrom().length() == 0) {
                                mmsEntry.setAddressFrom("insert-address-token");
                            }
                        }
                        break;

                    case TID_MMS_ADDRESS_TO:
                        lengthArr = new byte[4];
                        inputStream.read(lengthArr);
                        int addr_to_length = Util.byte4ToInt(lengthArr);
                        if (addr_to_length > 0) {
                            tempArr = new byte[addr_to_length];
                            inputStream.read(tempArr);
                            mmsEntry.setAddressTo(new String(tempArr, DEFAULT_CHARSET));
                        }
                        break;

                    case TID_MMS_BODY:
                        lengthArr = new byte[4];
                        inputStream.read(lengthArr);
                        int bodyLength = Util.byte4ToInt(lengthArr);
                        if (bodyLength > 0) {
                            tempArr = new byte[bodyLength];
                            inputStream.read(tempArr);
                            mmsEntry.setBody(new String(tempArr, DEFAULT_CHARSET));
                        }
                        break;

                    case TID_MMS_DATE:
                        lengthArr = new byte[4];
                        inputStream.read(lengthArr);
                        int dateLength = Util.byte4ToInt(lengthArr);
                        if (dateLength > 0) {
                            tempArr = new byte[dateLength];
                            inputStream.read(tempArr);
                            mmsEntry.setDate(new String(tempArr, DEFAULT_CHARSET));
                        }
                        break;

                    case TID_MMS_READ:
                        lengthArr = new byte[4];
                        inputStream.read(lengthArr);
                        int readLength = Util.byte4ToInt(lengthArr);
                        if (readLength > 0) {
                            tempArr = new byte[readLength];
                            inputStream.read(tempArr);
                            mmsEntry.setRead(new String(tempArr, DEFAULT_CHARSET));
                        }
                        break;

                    case TID_MMS_BOX:
                        lengthArr = new byte[4];
                        inputStream.read(lengthArr);
                        int boxLength = Util.byte4ToInt(lengthArr);
                        if (boxLength > 0) {
                            tempArr = new byte[boxLength];
                            inputStream.read(tempArr);
                            mmsEntry.setBox(new String(tempArr, DEFAULT_CHARSET));
                        }
                        break;

                    case TID_MMS_ATTACH_IMAGE:
                    case TID_MMS_ATTACH_TEXT:
                    case TID_MMS_ATTACH_SMIL:
                    case TID_MMS_ATTACH_AUDIO:
                    case TID_MMS_ATTACH_VIDEO:
                    case TID_MMS_ATTACH_GIF:
                    case TID_MMS_ATTACH_VCARD:

                        byte[] cidLength = new byte[4];
                        inputStream.read(cidLength);
                        byte[] cl = new byte[Util.byte4ToInt(cidLength)];
                        inputStream.read(cl);
                        // new File(...).getName() keeps only the last path segment of the stored
                        // name, so the extracted file stays inside parts_Path.
                        String partName = new File(new String(cl, DEFAULT_CHARSET)).getName();

                        byte[] tempLengthArr = new byte[4];
                        inputStream.read(tempLengthArr);
                        tempArr = new byte[Util.byte4ToInt(tempLengthArr)];
                        inputStream.read(tempArr);

                        PartEntry partEntry = null;
                        // Parts are numbered from 1 within each file, so the third part named
                        // pic.jpg is saved as part_3_pic.jpg. The prefix keeps two parts with the
                        // same name from overwriting each other.
                        String absFilePath = saveMMSPartFileStream(parts_Path, "part_" + partid++ + "_" + partName, tempArr);

                        partEntry = new PartEntry();
                        // The content type is fixed by the tag, because the file stores no
                        // subtype: every non-GIF image becomes image/jpeg and all audio and video
                        // become 3gpp. A vCard goes to mediaPartList, so it is restored as a
                        // streamed part rather than through the text column.
                        if (tid == TID_MMS_ATTACH_SMIL) {
                            partEntry.contentType = "application/smil";
                            partEntry.path = absFilePath;
                            mmsEntry.textPartList.add(partEntry);
                        } else if (tid == TID_MMS_ATTACH_TEXT) {
                            partEntry.contentType = "text/plain";
                            partEntry.path = absFilePath;
                            mmsEntry.textPartList.add(partEntry);
                        } else if (tid == TID_MMS_ATTACH_VCARD) {
                            partEntry.contentType = "text/x-vCard";
                            partEntry.path = absFilePath;
                            mmsEntry.mediaPartList.add(partEntry);
                        } else if (tid == TID_MMS_ATTACH_IMAGE) {
                            partEntry.contentType = "image/jpeg";
                            partEntry.path = absFilePath;
                            mmsEntry.mediaPartList.add(partEntry);
                        } else if (tid == TID_MMS_ATTACH_GIF) {
                            partEntry.contentType = "image/gif";
                            partEntry.path = absFilePath;
                            mmsEntry.mediaPartList.add(partEntry);
                        } else if (tid == TID_MMS_ATTACH_VIDEO) {
                            partEntry.contentType = "video/3gpp";
                            partEntry.path = absFilePath;
                            mmsEntry.mediaPartList.add(partEntry);
                        } else if (tid == TID_MMS_ATTACH_AUDIO) {
                            partEntry.contentType = "audio/3gpp";
                            partEntry.path = absFilePath;
                            mmsEntry.mediaPartList.add(partEntry);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mmsEntry;
    }

    /**
     * Returns the address column of every row in the mms-sms canonical-addresses table, in
     * provider order, or an empty list when the query returns no cursor.
     */
    private ArrayList<String> getCanonicalAddresses() {
        ArrayList<String> cAddresses = new ArrayList<>();
        Cursor c = mContext.getContentResolver().query(
                Uri.parse("content://mms-sms/canonical-addresses"),
                null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                String s = c.getString(c.getColumnIndex("address"));
                cAddresses.add(s);
            }
            c.close();
        }
        return cAddresses;
    }

    /**
     * Returns 0 when the JSON has no mms_local_path or the message already exists, and 1 when
     * parsing fails or any later step throws. Keys of inserted messages are not added to
     * localRecordMap, so duplicates within one restore batch are not detected here.
     */
    @Override
    public int writeItem(JSONObject jsonArr) {
        try {
            if (!jsonArr.has("mms_local_path"))
                return 0;

            String mmsFilePath = String.valueOf(jsonArr.get("mms_local_path"));

            MMSEntry tempEntry = parseMMSFile(mmsFilePath);
            if (tempEntry == null) {
                return 1;
            }

            initLocalRecordMap();

            String key = String.format("%s_%s_%s_%s_%s",
                    tempEntry.getBox(),
                    tempEntry.getDate(),
                    tempEntry.getSubject(),
                    tempEntry.getAddressFrom(),
                    tempEntry.getAddressTo());

            if (localRecordMap.containsKey(key)) {
                return 0;// 重复数据已经存在，不再插入 content uri
            }
            // The thread recipient is the sender for inbox messages and the recipient for sent and
            // all other boxes.
            String to[] = new String[]{tempEntry.getAddressTo()};
            if (tempEntry.getBox().equals(String.valueOf(Telephony.Mms.MESSAGE_BOX_INBOX))) {
                to = new String[]{tempEntry.getAddressFrom()};
            } else if (tempEntry.getBox().equals(String.valueOf(Telephony.Mms.MESSAGE_BOX_SENT))) {
                to = new String[]{tempEntry.getAddressTo()};
            }
            // Matching ignores spaces and case and accepts containment either way. For example, to
            // "+1 555 0100" becomes "+15550100", which matches a canonical "+15550100", and to[0]
            // takes that canonical form. An empty string on either side matches the first address,
            // since every string contains "".
            if (Build.VERSION.SDK_INT >= 35 && Utilities.isSKU_CN(mContext)) {
                // use the canonical form of a matching known address as recipient
                outerLoop:
                for (String s : getCanonicalAddresses()) {
                    String s1 = s.trim().replace(" ", "").toLowerCase();
                    String s2 = to[0].trim().replace(" ", "").toLowerCase();
                    if (s1.contains(s2) || (s2.contains(s1))) {
                        to[0] = s;
                        break outerLoop;
                    }
                }
            }

            // Delegates to Telephony.Threads.getOrCreateThreadId with a set built from the
            // recipient array.
            long threadId = getOrCreateThreadId(mContext, to);
            Logger.i(TAG, ">>>>>>> thread_id " + threadId);
            long timeNow = System.currentTimeMillis();
            ContentValues mmsValues = new ContentValues();
            mmsValues.put(Telephony.Mms.THREAD_ID, threadId);
            mmsValues.put(Telephony.Mms.DATE, tempEntry.getDate());
            mmsValues.put("msg_box", tempEntry.getBox());
            // The read flag is always set to 1; the read value parsed from the file is not used.
            mmsValues.put(Telephony.Mms.READ, 0x1);
            mmsValues.put(Telephony.Mms.SUBJECT, tempEntry.getSubject());
            mmsValues.put(Telephony.Mms.SUBJECT_CHARSET, CharacterSets.UTF_8);
            // Content type of the mms
            mmsValues.put(Telephony.Mms.CONTENT_TYPE,"application/vnd.wap.multipart.related");
            mmsValues.put(Telephony.Mms.MESSAGE_CLASS, "personal");
            mmsValues.put(Telephony.Mms.MMS_VERSION, 0x10);
            mmsValues.put(Telephony.Mms.PRIORITY, 0x81);
            // The transaction id is "T" plus the current time in hex milliseconds, e.g. "Tff" for
            // 255.
            mmsValues.put(Telephony.Mms.TRANSACTION_ID,"T" + java.lang.Long.toHexString(timeNow));
            // An empty box defaults to Drafts before parsing. A non-numeric box makes
            // Integer.valueOf throw, and the outer catch then returns 1.
            if (tempEntry.getBox().isEmpty()) {
                tempEntry.setBox(String.valueOf(Telephony.Mms.MESSAGE_BOX_DRAFTS));
            }
            int msgBox = Integer.valueOf(tempEntry.getBox());

            Uri insertUri = null;
            // Inbox rows get a retrieve-conf message type and sent rows a send-req type with a
            // response status. Outbox and drafts get no message type, and any unknown box number
            // is inserted into Drafts.
            switch (msgBox) {
                case Telephony.Mms.MESSAGE_BOX_INBOX:
                    mmsValues.put(Telephony.Mms.MESSAGE_TYPE, PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF);
                    insertUri = android.provider.Telephony.Mms.Inbox.CONTENT_URI;
                    break;
                case Telephony.Mms.MESSAGE_BOX_OUTBOX:
                    insertUri = android.provider.Telephony.Mms.Outbox.CONTENT_URI;
                    break;
                case Telephony.Mms.MESSAGE_BOX_SENT:
                    mmsValues.put(Telephony.Mms.MESSAGE_TYPE, PduHeaders.MESSAGE_TYPE_SEND_REQ);
                    mmsValues.put(Telephony.Mms.RESPONSE_STATUS, 0x80);
                    insertUri = android.provider.Telephony.Mms.Sent.CONTENT_URI;
                    break;
                case Telephony.Mms.MESSAGE_BOX_DRAFTS:
                    insertUri = android.provider.Telephony.Mms.Draft.CONTENT_URI;
                    break;
                default:
                    insertUri = android.provider.Telephony.Mms.Draft.CONTENT_URI;
                    break;
            }

            // This looks like this: content://mms/40
            insertUri = mContext.getContentResolver().insert(insertUri, mmsValues);
            Logger.i(TAG, ">>>>>>> Message saved as " + insertUri);
            // This is used to get the "40" portion
            String messageId = insertUri.getLastPathSegment().trim();

            // Create address record in the db.
            Uri address = createAddr(mContext, messageId, new String[]{tempEntry.getAddressTo()}[0],
                    PduHeaders.TO);
            address = createAddr(mContext, messageId, new String[]{tempEntry.getAddressFrom()}[0],
                    PduHeaders.FROM);

            // All media parts are inserted before the text parts, so the provider's part order can
            // differ from the order in the file.
            for (PartEntry entry : tempEntry.mediaPartList) {
                Uri uri = createPart_Media(mContext, messageId, entry.path, entry.contentType);
            }

            for (PartEntry entry : tempEntry.textPartList) {
                Uri uri = createPart_TEXT(mContext, messageId, entry.path, entry.contentType);
            }

            // Removes the extracted parts directory and the .mms file only after every insert has
            // been attempted. A failure here is only logged and 0 is still returned.
            try {
                File file = new File(mmsFilePath);
                String tmpFileDir = file.getPath().replace("." + Util.getFileExtension(file.getName(), "mms"), "") + "/";
                File fileDir = new File(tmpFileDir);
                Util.deleteDir(fileDir);
                file.delete();
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
            }
        } catch (Exception e) {
            Logger.e(TAG, "writeItem exception!", e);
            return 1;
        }
        return 0;
    }

    /**
     * Writes the bytes to parts_Path/fileName and closes the stream in finally. The returned path
     * is built whether or not the write succeeded, so the file it names may be missing or empty.
     */
    private String saveMMSPartFileStream(String parts_Path, String fileName, byte[] partArr) {
        String absFilePath = "";
        FileOutputStream fos = null;
        try {
            Util.createDir(parts_Path);
            File file = new File(parts_Path + "/" + fileName);
            file.createNewFile();
            if (file.exists()) {
                fos = new FileOutputStream(file);
                fos.write(partArr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "saveMMSPartFileStream(), Exception: " + e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        absFilePath = parts_Path + "/" + fileName;
        Logger.i(TAG, "Out saveMMSPartFileStream(), filename:" + parts_Path + "/" + fileName);

        return absFilePath;
    }

    /**
     * The set drops duplicate recipients before the thread lookup.
     */
    private long getOrCreateThreadId(Context context, String[] to) {
        Set<String> recipients = new HashSet<>();
        recipients.addAll(Arrays.asList(to));
        return Telephony.Threads.getOrCreateThreadId(context, recipients);
    }

    private Uri createAddr(Context context, String messageId, String address,
                           int type) throws Exception {
        ContentValues addrValues = new ContentValues();
        addrValues.put(Telephony.Mms.Addr.ADDRESS, address);
        addrValues.put(Telephony.Mms.Addr.TYPE, type);
        Uri addrUri = Uri.parse("content://mms/" + messageId + "/addr");
        addrUri = context.getContentResolver().insert(addrUri, addrValues);
        Logger.i(TAG, ">>>>>>> Addr uri is " + addrUri.toString());

        return addrUri;
    }

    /**
     * Inserts the part row first, then streams the file into the part's data through the returned
     * URI in 256-byte chunks. The content id is the current millisecond count in angle brackets. A
     * copy error is printed and the row remains, while failing to open the file throws to
     * writeItem.
     */
    private Uri createPart_Media(Context context, String messageId, String filePath, String contentType) throws Exception {
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.Part.MSG_ID, messageId);
        values.put(Telephony.Mms.Part.CONTENT_TYPE, contentType);
        values.put(Telephony.Mms.Part.CONTENT_ID, "<" + System.currentTimeMillis() + ">");
        Uri uri = Uri.parse("content://mms/" + messageId + "/part");
        uri = context.getContentResolver().insert(uri, values);
        Logger.i(TAG, ">>>>>>> Media Part uri is " + uri.toString());

        OutputStream os = context.getContentResolver().openOutputStream(uri);
        FileInputStream is = new FileInputStream(filePath);
        try {
            byte[] buffer = new byte[256];
            for (int len = 0; (len = is.read(buffer)) != -1; ) {
                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "createPart_Media(), Exception: " + e.toString());
        } finally {
            if (os != null) {
                os.flush();
                os.close();
            }
            is.close();
        }

        return uri;
    }

    /**
     * The content id is the file name without "." and the extension from Util.getFileExtension, in
     * angle brackets, and the content location is the full file name. The file is read with
     * FileReader, whose default charset is UTF-8 on Android, matching how the text was written. A
     * read error leaves the text partial or empty, and the row is still inserted with it in the
     * TEXT column.
     */
    private Uri createPart_TEXT(Context context, String messageId, String filePath, String contentType) throws Exception {
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.Part.MSG_ID, messageId);
        values.put(Telephony.Mms.Part.CONTENT_TYPE, contentType);
        File file = new File(filePath);
        values.put(Telephony.Mms.Part.CONTENT_ID, "<" + file.getName().replace("." + Util.getFileExtension(file.getName(), ""), "") + ">");
        values.put(Telephony.Mms.Part.CONTENT_LOCATION, file.getName());
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            char[] charBuf = new char[1024];
            int charLen;
            while ((charLen = reader.read(charBuf)) != -1) {
                sb.append(charBuf, 0, charLen);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        values.put(Telephony.Mms.Part.TEXT, sb.toString());
        Uri uri = Uri.parse("content://mms/" + messageId + "/part");
        uri = context.getContentResolver().insert(uri, values);
        Logger.i(TAG, ">>>>>>> TEXT Part uri is " + uri.toString());
        return uri;
    }

    //the end read operation
    @Override
    public int unInitRead() {
        // No resources are held between reads, so this always returns 0 and leaves mMMSIDs and
        // index as they are.
        return 0;
    }

    /**
     * All string fields start as "", so getters return null only after a setter receives null, for
     * instance from a null provider column. Both part lists are filled only by parseMMSFile.
     */
    class MMSEntry {
        private String subject, addressFrom, addressTo, body, date, read, box;
        public List<PartEntry> mediaPartList;
        public List<PartEntry> textPartList;

        public MMSEntry() {
            this.subject = "";
            this.addressFrom = "";
            this.addressTo = "";
            this.body = "";
            this.date = "";
            this.read = "";
            this.box = "";
            mediaPartList = new ArrayList<>();
            textPartList = new ArrayList<>();
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getAddressFrom() {
            return addressFrom;
        }

        public void setAddressFrom(String addressFrom) {
            this.addressFrom = addressFrom;
        }

        public String getAddressTo() {
            return addressTo;
        }

        public void setAddressTo(String addressTo) {
            this.addressTo = addressTo;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getRead() {
            return read;
        }

        public void setRead(String read) {
            this.read = read;
        }

        public String getBox() {
            return box;
        }

        public void setBox(String box) {
            this.box = box;
        }
    }

    /**
     * Holds the path of an extracted part file and the content type parseMMSFile assigned from its
     * tag.
     */
    class PartEntry {
        public String path;
        public String contentType;
    }
}
