/*
 * Static helpers that stand alone: date conversion from iOS reference-date seconds and Unix times,
 * file copy and recursive delete, network checks through ConnectivityManager, readable size text,
 * byte, hex and 7-bit varint conversions, and decompression of Base64 note payloads. Some methods
 * share logic: formatReadableSize and formatTransferredSize both scale through digitGroup, and the
 * two network checks share the list of non-mobile types. Decompress chains Base64 decoding, then
 * inflate or GZip, then getNoteRecord. sInternalStoragePath is shared mutable state that holds a
 * value only after isInternalStorageAvailable has run.
 */
package com.quanonix.idevicecloud;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.dd.plist.Base64;
import com.quanonix.adtres.Logger;
import com.quanonix.idevicecloud.icloud.iCloud;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

public class Utility {

    private static final String TAG = Utility.class.getSimpleName();
    /**
     * Assigned by isInternalStorageAvailable; it holds null until that method is called.
     */
    public static String sInternalStoragePath = null;
    public static String sRemovableSdcardPath = null;
    /**
     * Storage selector values: 0 means internal storage and 1 means a removable card.
     */
    public final static int STORAGE_INTERNAL_STORAGE = 0;
    public final static int STORAGE_REMOVABLE_SDCARD = 1;

    // *** 時間計算 ***
    public static String iosToAndroidDate(long time) {
        // 978307200 = seconds between 1970-01-01 and 2001-01-01
        time = time + 978307200L;
        // Seconds become milliseconds for Date. For example, iOS time 0 becomes 978307200000 ms,
        // which is the start of 2001 in UTC, shown in the device zone.
        time *= 1000;
        long lTime = time;
        Date expiry = new Date(lTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HHmmss");
        formatter.setTimeZone(TimeZone.getDefault());
        String date = formatter.format(expiry);
        return date;
    }

    /**
     * Uses the same 2001 epoch shift as iosToAndroidDate but takes a decimal string and keeps only
     * the date. Any failure returns the input unchanged, including non-numeric text, and a null
     * input comes back as null because the NPE is caught.
     */
    public static String convertiOSDateTime(String sNSDate){
        try
        {
            long unixDateTime = 0;
            String sDate = sNSDate;
            // The fraction is truncated, not rounded, so "12.9" parses as 12.
            int idx = sDate.indexOf(".");
            if ( -1 != idx ){
                sDate = sDate.substring(0, idx);
            }
            unixDateTime = Long.parseLong(sDate);
            Date expiry = new Date((unixDateTime+978307200) *1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            formatter.setTimeZone(TimeZone.getDefault());
            // Only a "1604-" prefix is rewritten to "--"; dates in every other year pass through
            // unchanged.
            String sRet  = formatter.format(expiry).replace("1604-", "--");
            return sRet;
        }
        catch (Exception e ) {
            e.printStackTrace();
        }
        return sNSDate;
    }

    /**
     * Treats the input as whole seconds since 1970, dropping any fraction, and formats to the
     * minute. For example, "0" gives 1970-01-01 00:00 when the default zone is UTC. Unparsable
     * input is returned as it is.
     */
    public static String convertUnixDateTime(String sUnixDateTime) {
        try  {
            long unixDateTime = 0;
            String sDate = sUnixDateTime;
            int idx = sDate.indexOf(".");
            if ( -1 != idx ){
                sDate = sDate.substring(0, idx);
            }
            unixDateTime = Long.parseLong(sDate);
            Date expiry = new Date(unixDateTime*1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            formatter.setTimeZone(TimeZone.getDefault());
            String sRet  = formatter.format(expiry);
            return sRet;
        }
        catch (Exception e ) {
            e.printStackTrace();
        }
        return sUnixDateTime;
    }

    /**
     * Unlike convertUnixDateTime, the value is read as milliseconds and a decimal point is not
     * stripped. So "1.5" fails to parse and is returned unchanged.
     */
    public static String convertUnixDateTime2(String sUnixDateTime) {
        try  {
            long unixDateTime = 0;
            unixDateTime = Long.parseLong(sUnixDateTime);
            Date expiry = new Date(unixDateTime);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            formatter.setTimeZone(TimeZone.getDefault());
            String sRet  = formatter.format(expiry);
            return sRet;
        }
        catch (Exception e ) {
            e.printStackTrace();
        }
        return sUnixDateTime;
    }

    /**
     * Joins the parts with File's parent-child constructor, which puts a separator between them.
     */
    public static String PathCombine(String path1, String path2) {
        File file1 = new File(path1);
        File file2 = new File(file1, path2);
        return file2.getPath();
    }

    public static void copyFileUsingChannel(File source, File dest) throws IOException {
        FileChannel sourceChannel = null;
        FileChannel destChannel = null;
        try {
            sourceChannel = new FileInputStream(source).getChannel();
            // FileOutputStream creates dest or truncates it before the copy starts writing at
            // position 0.
            destChannel = new FileOutputStream(dest).getChannel();
            destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
        }finally{
            if (sourceChannel != null) {
                sourceChannel.close();
            }
            if (destChannel != null) {
                destChannel.close();
            }
        }
    }


    public static boolean deleteDirectory(File path) {
        try {
            if( path.exists() ) {
                File[] files = path.listFiles();
                if (files == null) {
                    return true;
                }
                for(int i=0; i<files.length; i++) {
                    if(files[i].isDirectory()) {
                        // The result of the nested call is ignored. If anything is left inside,
                        // the final path.delete() on this directory returns false.
                        deleteDirectory(files[i]);
                    }
                    else {
                        files[i].delete();
                    }
                }
            }
            // A path that does not exist also ends here, and delete returns false for it.
            return( path.delete() );
        }
        catch(Exception err) {
        }
        return false;
    }

    // non-mobile network types
    static List<Integer> m_NonMobileNetworktype = Arrays.asList(ConnectivityManager.TYPE_ETHERNET,
            ConnectivityManager.TYPE_WIFI,
            ConnectivityManager.TYPE_WIMAX);
    /**
     * Any connected Ethernet, Wi-Fi or WiMAX network is enough for true; the mobile type is
     * checked only when none of those is connected. Only a false result is logged.
     */
    public static boolean is_network_connected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean bConnected = false;

        // fullTable scan priority for non-mobile-Network, of not exist then take cellular network.
        for ( Integer itNetworkType : m_NonMobileNetworktype){
            // getNetworkInfo returns null for a type the device does not have, hence the null
            // check.
            NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(itNetworkType);
            if ( activeNetwork != null && activeNetwork.isConnected()){
                bConnected = true;
            }
        }

        if (bConnected == false){
            NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ( activeNetwork != null && activeNetwork.isConnected() ){
                bConnected = true;
            }
        }
        if ( !bConnected ){
            Logger.i(TAG, "is_network_connected:" + bConnected);
        }
        return bConnected;
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when there is no
     * active network or it is not available.
     */
    public static int get_network_type(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        int networkType = -1;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isAvailable()){
            networkType = activeNetwork.getType();
            Logger.i(TAG, "using network:" + activeNetwork.getTypeName() + "type: " + activeNetwork.getType());
        }
        else
        {
            Logger.w(TAG, "Netwrok not available");
        }
        return networkType;
    }

    // *** 方便取得網路資訊 ***
    public static boolean is_non_mobile_network_available(Context context) {
        int iState = get_network_type(context);

        // A -1 from get_network_type is not in the list, so "no network" gives false, and a mobile
        // network gives false too.
        if (m_NonMobileNetworktype.contains(iState))
        {
            return  true;
        }
        return	false;
    }

    /**
     * Scales by the power of 1024 that digitGroup picks, formats with at most one decimal, and
     * appends the unit with no space. For example, 5000 gives group 1 and 4.88, shown as "4.9KB";
     * 99 gives "99Bytes".
     */
    public static String formatReadableSize ( long l_size ) {

        // Zero and negative sizes return this fixed string before any scaling is done.
        if ( l_size <= 0 ) return "0 Byte";
        String[] units = new String[] { "Bytes", "KB", "MB", "GB", "TB" };
        int digitgroups = digitGroup(l_size);
        Double size = l_size/Math.pow(1024, digitgroups);
        DecimalFormat df = new DecimalFormat("#,##0.#");
        String sSize = df.format(size);

        return sSize + units[digitgroups];
    }

    /**
     * Builds "done / total unit", with each figure scaled by its own digitGroup. The unit after
     * the transferred figure is printed only when its group differs from the total's. With a total
     * of 5000, transferred 50 gives "50 Bytes / 4.9 KB" and transferred 3000 gives "2.9 / 4.9 KB".
     */
    public static String formatTransferredSize ( long l_total, long l_Transferred  ) {

        // A non-positive total returns this placeholder even when some bytes were transferred.
        if ( l_total <= 0 ) return "0/0 B";
        String[] units = new String[] { "Bytes", "KB", "MB", "GB", "TB" };

        int iTotalDigitgroups = digitGroup(l_total);
        // When nothing is transferred yet, the figure is a bare 0 with no unit.
        if ( l_Transferred <= 0 ){
            Double total = l_total/Math.pow(1024, iTotalDigitgroups);
            String strtotal = new DecimalFormat("#,##0.#").format(total);
            return "0 / " + strtotal +  " " + units[iTotalDigitgroups];

        }

        int iTransDigitgroups = digitGroup(l_Transferred);

        Double total = l_total/Math.pow(1024, iTotalDigitgroups);
        DecimalFormat df = new DecimalFormat("#,##0.#");

        StringBuilder logTranspara = new StringBuilder(20);

        logTranspara.append(df.format(l_Transferred/Math.pow(1024, iTransDigitgroups)));
        if ( iTransDigitgroups != iTotalDigitgroups) {
            logTranspara.append(" " + units[iTransDigitgroups]);
        }
        logTranspara.append(" / ");
        logTranspara.append(df.format(total));
        logTranspara.append(" " + units[iTotalDigitgroups]);
        return logTranspara.toString();
    }

    /**
     * Returns the smallest power-of-1024 exponent at which the scaled value falls below 100, so
     * the shown figure has at most two integer digits. For example, 99 gives 0, 100 gives 1 (0.1
     * KB), and 102400 gives 2 (0.1 MB). Zero or negative input gives 0.
     */
    private static int digitGroup ( long l_total) {
        int digitgroups = 0;
        long l_temp = l_total;
        for (;;){
            Double dtemp = l_temp/Math.pow(1024, digitgroups);
            dtemp /= 100;
            if (dtemp < 1){
                break;
            }
            digitgroups++;
        }

        return digitgroups;
    }

    /**
     * As a side effect, stores the external storage root in sInternalStoragePath and always
     * reports true. Code that reads that field depends on this call having run first.
     */
    public static boolean isInternalStorageAvailable(Context context)
    {
        File root = Environment.getExternalStorageDirectory();
        sInternalStoragePath = root.getPath();
        return true;
    }


    /**
     * For a ByteArrayInputStream, one read fills an array sized exactly to the remaining bytes.
     * Any other stream is copied in 1 KB chunks until it ends. The stream is not closed here.
     */
    static public byte[] getBytes(InputStream is)  throws IOException {

        int len;
        int size = 1024;
        byte[] buf;

        if (is instanceof ByteArrayInputStream) {
            // For a ByteArrayInputStream, available() is the number of unread bytes, so bytes
            // already consumed are left out.
            size = is.available();
            buf = new byte[size];
            len = is.read(buf, 0, size);
        } else{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            buf = new byte[size];
            while ((len = is.read(buf, 0, size)) != -1)
                bos.write(buf, 0, len);
            buf = bos.toByteArray();
        }
        return buf;
    }

    final protected static char[] hexArray = "0123456789abcdef".toCharArray();

    // *** 方便列印 ***
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte into 0..255 before it is split into two
            // nibbles.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * A null element in the list fails to unbox and throws NullPointerException.
     */
    public static byte[] ArrayListToByteArray(ArrayList<Byte> m_byte) {
        int size = m_byte.size();
        byte[] array = new byte[size];
        for (int i = 0; i < size; i++) {
            array[i] = m_byte.get(i);
        }
        return array;
    }

    public static String ListByteToString(ArrayList<Byte> m_byte) {
        byte [] strBuf = ArrayListToByteArray(m_byte);
        if ( strBuf == null || strBuf.length == 0) return "";
        byte[] byte_data = new byte[strBuf.length];
        for (int i=0;i<strBuf.length;i++)
        {
            byte_data[i] = strBuf[i];
        }
        // Decodes the bytes as UTF-8; an empty list gives an empty string before any decoding.
        return new String(byte_data, Charset.forName("UTF-8"));
    }

    /// encode an unsigned value into a 7-bit-encoded byte list
    public static ArrayList<Byte> UInt32ToListByte(int value)
    {
        ArrayList<Byte> ans = new ArrayList<Byte>();
        // Emits the least significant 7 bits first and sets 0x80 on every byte except the last.
        // For example, 300 (0x12C) becomes [0xAC, 0x02]. Zero and negative values both give an
        // empty list, because the loop needs value > 0.
        while(value > 0x0)
        {
            byte b = (byte)(value & 0x7F);
            value = value >>> 7;
            if(value > 0x0)
            {
                b |= (byte)0x80;
            }
            ans.add(b);
        }
        return ans;
    }

    /// parse 7-bit-encoded byte list into unsigned 64 bit integer
    public static long ListByteToUInt64(ArrayList<Byte> m_byte) {
        long result = 0;
        try {
            if ( m_byte.size() < 1 ) {
                Logger.d(TAG, "\r\nListByteToUInt64 obj.Count() < 1\r\n");
                return 0;
            }
            // If the last byte still has its high bit set, the sequence is unterminated and 0 is
            // returned. An empty list also returns 0, so 0 cannot be told apart from a real zero.
            if ( ((byte)(m_byte.get(m_byte.size()-1) & (byte)0x80)) == (byte)0x80){
                Logger.d(TAG, "\r\nListByteToUInt64 (t & (byte)0x80) == (byte)0x80\r\n");
                return 0;
            }
            // Walks from the last byte back to the first so the first byte ends up in the low 7
            // bits, which reverses UInt32ToListByte. For example, [0xAC, 0x02] gives (2<<7)|0x2C =
            // 300.
            for ( int i = m_byte.size()-1; i >=0 ; i--) {
                // Only the low 7 bits of each byte are kept; the continuation flags on earlier
                // bytes are dropped and not checked.
                result = (result << 7) | ((long)m_byte.get(i) & 0x7F);
            }
        }
        catch(Exception ex)
        {
            Logger.e(TAG, ex.getMessage());
        }
        return result;
    }


    /**
     * Tests equality only and does not order the lists. It returns 0 when both lists have the same
     * length and equal Byte values in the same order, and 1 otherwise; it never returns a negative
     * value.
     */
    public static int CompareListByte(ArrayList<Byte> m_bytes, ArrayList<Byte> m_cmp) {

        if ( m_bytes.size() != m_cmp.size())
            return 1;
        int iCnt = m_bytes.size();
        for (int i = 0; i < iCnt; i++) {
            if ( !m_bytes.get(i).equals( m_cmp.get(i) ))
                return 1;
        }
        return 0;
    }

    /// parse 7-bit-encoded byte list into unsigned 32 bit integer
    public static int ListByteToUInt32(ArrayList<Byte> m_byte) {
        int result = 0;
        try {
            if ( m_byte.size() < 1 ){
                Logger.d(TAG, "\r\nListByteToUInt32 obj.Count() < 1\r\n");
                return 0;
            }
            if ( ((byte)(m_byte.get(m_byte.size()-1) & (byte)0x80)) == (byte)0x80){
                Logger.d(TAG, "\r\nListByteToUInt32 (t & (byte)0x80) == (byte)0x80\r\n");
                return 0;
            }
            for ( int i = m_byte.size()-1; i >=0 ; i--) {
                // Decodes the same way as ListByteToUInt64 but into an int, so the high bits of
                // any value needing more than 32 bits are lost.
                result = (result << 7) | ((int)m_byte.get(i) & 0x7F);
            }
        }
        catch (Exception ex)
        {
            Logger.e(TAG, ex.getMessage());
        }
        return result;
    }

    /**
     * Turns each pair of hex characters into one byte, high nibble first, in either letter case.
     * For example, "a0ff" gives {0xA0, 0xFF}. The string must have even length, or charAt(i+1)
     * throws.
     */
    public static byte[] HexStrToByteArray(String hexStr) {
        int len = hexStr.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexStr.charAt(i), 16) << 4)
                    + Character.digit(hexStr.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * A null str1 throws inside the try, and that is caught and logged as false. A non-null str1
     * with a null str2 gets false from equals itself.
     */
    public static boolean stringEquals(String str1, String str2)
    {
        try
        {
            return str1.equals(str2);
        }
        catch ( Exception ex)
        {
            Logger.e(TAG, "stringEquals str1="+str1+", str2="+str2);
        }
        return false;
    }

    public static boolean stringEqualsIgnoreCase(String str1, String str2)
    {
        try
        {
            return str1.equalsIgnoreCase(str2);
        }
        catch ( Exception ex)
        {
            Logger.e(TAG, "stringEqualsIgnoreCase str1="+str1+", str2="+str2);
        }
        return false;
    }

    public static String getAppVersionName(Context context) {
        String packageName = "";
        String versionName = "";
        try {
            packageName = context.getPackageName();

            // If the package lookup fails, the empty versionName set above is returned.
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;

            Logger.d(TAG, "package: " + packageName + ", version: " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getMyPackageName(Context context) {
        String packageName = "";
        packageName = context.getPackageName();
        Logger.i(TAG, "package: " + packageName);
        return packageName;
    }

    /**
     * Maps both null and the literal text "null" to an empty string; every other value, including
     * an empty string, is returned as it is.
     */
    public static String preventNull(String strOrigin)
    {
        if (null == strOrigin || strOrigin.equals("null")){
            return "";
        }

        return strOrigin;
    }

    /**
     * Reads the whole stream line by line, ending every line with "\n",
     * and closes the reader afterwards.
     */
    public static String convertStreamToString(java.io.InputStream is) throws Exception{
        // With no charset given, InputStreamReader uses the platform default encoding. Every line,
        // including a last line without a terminator, comes back ending in "\n".
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    public static String getStringFromFile (String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        // Reads the whole file as text through convertStreamToString, so the same "\n" line
        // endings apply.
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Hashes the UTF-8 bytes with SHA-1 and returns 40 lowercase hex characters. Any exception,
     * such as a null input, gives an empty string.
     */
    public static String computeSHA1Hash(String strSHA1)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");

            byte[] textBytes = strSHA1.getBytes("UTF-8");
            digest.update(textBytes);

            byte[] sha1hash = digest.digest();
            return Utility.bytesToHex(sha1hash);
        }
        catch (Exception ex)
        {
            return "";
        }

    }

    /**
     * Reads the file to its end and returns the number of lines the reader counted. Any failure
     * while opening or reading gives -1, but an exception from close in the finally block still
     * propagates.
     */
    public static int countLines(File aFile) throws IOException {
        LineNumberReader reader = null;
        try {
            reader = new LineNumberReader(new FileReader(aFile));
            while ((reader.readLine()) != null);
            return reader.getLineNumber();
        } catch (Exception ex) {
            return -1;
        } finally {
            if(reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Base64-decodes the input. If the first two bytes are 0x78 0x9C, the zlib header, it
     * inflates; otherwise it uses GZip. It then cuts out the record that starts at the first byte
     * of the Base64-decoded recordID. It returns an empty string when GZip yields null or recordID
     * cannot be decoded.
     */
    public static String Decompress(String sInput, String recordID) {
        byte[] byInput = null;
        byte[] byOutput = null;
        try {
            byInput = Base64.decode(sInput);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (byInput[0] == (byte)0x78 && byInput[1] == (byte)0x9c) {
            byOutput = decompressInflate(byInput);
        }else {
            byOutput = decompressGZip(byInput);
        }

        byte[] byRecordID = null;
        try {
            if (byOutput != null) {
                byRecordID = Base64.decode(recordID);
                return getNoteRecord(byRecordID, byOutput);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Skips bytes until one equals byRecordID[0], then copies from there up to, but not including,
     * the next 0x1A byte or the end. The copy is decoded as UTF-8. Only the first byte of the ID
     * is used. For example, content [5, 0x12, 'h', 'i', 0x1A] with ID byte 0x12 gives the 0x12
     * character followed by "hi". If no byte matches, the result is empty.
     */
    static String getNoteRecord ( byte[] byRecordID, byte[] recordContent) {

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        for( byte baRecContent : recordContent ){
            // Because of the size check, a 0x1A that comes before the record start does not end
            // the scan.
            if ( baRecContent == 0x1A && byteStream.size()>0 ) {
                break;
            }

            if ( baRecContent == byRecordID[0] || byteStream.size()>0 ) {
                byteStream.write(baRecContent );
            }
        }
        try {
            byteStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            return new String(byteStream.toByteArray(), "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    // input Base64.decode(sInput);
    static byte[] decompressGZip( byte[] byInput ) {
        try  {

            // The constructor reads the GZip header, so a bad header throws IOException here and
            // the method returns null.
            GZIPInputStream gis=new GZIPInputStream(new ByteArrayInputStream(byInput));

            int b;

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

            while ((b=gis.read())!=-1) {
                byteStream.write((byte)b);
            }

            gis.close();
            byteStream.close();

            return byteStream.toByteArray();

        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
    // input Base64.decode(sInput);
    static byte[] decompressInflate( byte[] byInput ) {
        // Inflates zlib data with a 1 KB buffer and stops at the stream end, on corrupt data, or
        // when no progress is possible. In each case it returns whatever was produced so far,
        // never null.
        Inflater inf = new Inflater();
        inf.setInput(byInput);

        // 1KB read buffer
        ByteArrayOutputStream bos = new ByteArrayOutputStream(byInput.length);
        byte[] buf = new byte[1*1024];
        while (!inf.finished()) {
            try {
                int count = inf.inflate(buf);
                bos.write(buf, 0, count);
                // A truncated stream never reaches finished(), so without this check the loop
                // would spin forever once more input or a preset dictionary is needed.
                if (count == 0 && (inf.needsInput() || inf.needsDictionary())) {
                    break;
                }
            } catch (DataFormatException e) {
                break;
            }
        }
        try {
            bos.close();
        } catch (IOException e) {
        }
        return bos.toByteArray();
    }

    public static String getDatetimeString() {
        // Gives 14 digits, year through second, in the default time zone, with no separators.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
    }

    public static String getContentUrl(String m_szContentUrl, String iclod_tokens)
    {
        int urlIndex = m_szContentUrl.indexOf("/", 20);
        return m_szContentUrl.substring(0, urlIndex);
    }

    // sorts file property maps by content length, largest first
    public static class SortBySize implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            HashMap lhsMap = (HashMap) lhs;
            HashMap rhsMap = (HashMap) rhs;
            // Both maps must hold a Long under iCloud.FILE_PROP_CONTENT_LENGTH; a missing entry
            // makes the unboxing throw NullPointerException.
            long lhsSize = (Long) lhsMap.get(iCloud.FILE_PROP_CONTENT_LENGTH);
            long rhsSize = (Long) rhsMap.get(iCloud.FILE_PROP_CONTENT_LENGTH);
            // Returning 1 when lhs is smaller puts larger entries first. The sizes are compared
            // directly rather than subtracted, so large longs cannot overflow the result.
            if (lhsSize < rhsSize) {
                return 1;
            }
            if (lhsSize == rhsSize) {
                return 0;
            }
            return -1;
        }
    }
}
