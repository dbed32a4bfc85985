package com.quanonix.idevicecloud.common;

/**
 * Codes are grouped by origin; the groups use separate ranges: general 0 to 4, PIM 20002 to 20036,
 * parser 0x2711 to 0x2719, communication 0x64 to 0x6e.
 */
public class RetCode {
    // Success
    public static final int DERR_SUCCEED = 0;
    // Error unknown
    public static final int DERR_UNKNOWN = 1;
    // Error Parameters
    public static final int ERROR_PARAMETER = 2;
    // Error parsing xml
    public static final int ERROR_PARSEXML = 3;

    // 请求中断
    public static final int ERROR_CANCEL = 4;

    /**
     * PIM codes skip 20001 and 20029; reuse neither without checking other code.
     */
    public class PIMError {
        // Device type error
        public static final int DERR_DEVICETYPE = 20003;
        // No right to operate
        public static final int DERR_ACCESS = 20022;
        // Failed to open port
        public static final int DERR_OPENPORT = 20007;
        // Module error
        public static final int DERR_MODULE = 20002;
        // Phone is full and can't add
        public static final int DERR_FULL = 20012;
        // Exception while reading the port
        public static final int DERR_READPORT = 20010;
        // Failed to link phone
        public static final int DERR_LINKPHONE = 20008;
        // Failure to send the data package
        public static final int DERR_PACKAGE = 20011;
        // Exception while decoding
        public static final int DERR_DECODE = 20013;
        // Exception while encoding
        public static final int DERR_ENCODE = 20014;
        // 当没有指定文件
        public static final int DERR_NOFILE = 20023;
        // Exception while writting the port
        public static final int DERR_WRITEPORT = 20009;
        // Failure to verify the data
        public static final int DERR_CHECKSUM = 20005;
        // Timeout
        public static final int DERR_TIMEOUT = 20006;
        // Request error
        public static final int DERR_REQUEST = 20015;
        // Data type error
        public static final int DERR_DATATYPE = 20004;
        // The request is cancelled
        public static final int DERR_CANCEL = 20021;
        // Initialize failure
        public static final int DERR_INITIALIZE = 20025;
        // Inquire error
        public static final int DERR_INQUIRE = 20016;
        // Phone no more response exception
        public static final int DERR_NORESPONSE = 20017;
        // There is an incoming call
        public static final int DERR_COMINGCALL = 20018;
        // Exception while writting the data
        public static final int DERR_WRITEDATA = 20019;
        // Exception while reading the data
        public static final int DERR_READDATA = 20020;

        // Loading DLL file error
        public static final int DERR_LOADDLL = 20024;

        // Repeating data
        public static final int DERR_DUPLICATE = 20026;
        // the name has been used.
        public static final int DERR_DUPLICATENAME = 20027;
        // no network.
        public static final int DERR_NONETWORK = 20028;
        // not permit to access default folder.
        public static final int DERR_ACCESSDEFFOLDER = 20030;
        // over long file name.
        public static final int DERR_OVERLONGFILENAME = 20031;
        // directory is not empty
        public static final int DERR_DIRECTORYNOTEMPTY = 20032;
        // copyright protected
        public static final int DERR_COPYRIGHTPROTECTED = 20033;
        // data structure disaccord
        public static final int DERR_DISMATCHDATA = 20034;
        // too large for special exception.
        public static final int DERR_TOOLARGEEXCEPTION = 20035;
        // operate to file error.
        public static final int DERR_OPERAPPEXCEPTION = 20036;
    }

    /**
     * 0x2711 is 10001, so parser codes run 10001 to 10009 and stay clear of PIM codes.
     */
    public class ParserError {
        // Data type error
        public static final int DERR_DATATYPE = 0x2711;
        // Data isn't full
        public static final int DERR_DATANOTFULL = 0x2712;
        // Long sms data isn't full
        public static final int DERR_LSMSNOTFULL = 0x2713;
        // Long sms udhi
        public static final int DERR_LSMSUDHI = 0x2714;
        // Failed to parse PDU
        public static final int DERR_PARSEPDU = 0x2715;
        // Failed to parse out the sms number
        public static final int DERR_PARSESMSNUM = 0x2716;
        // Some one left the data
        public static final int DERR_PARTOFDATA = 0x2717;
        // No data left
        public static final int DERR_NODATALEFT = 0x2718;
        // Exception while decoding
        public static final int DERR_DECODING = 0x2719;
    }

    /**
     * 0x64 is 100, so communication codes run 100 to 110 and do not overlap the other groups.
     */
    public class CommucationError {
        // Exception while receiving data
        public static final int DERR_RECVDATA = 0x65;
        // Exception while sending data
        public static final int DERR_SENDDATA = 0x66;
        public static final int DERR_TIMEOUT = 0x64;
        // Failed to connect
        public static final int DERR_CONNECT = 0x67;
        public static final int DERR_OPENBT = 0x68;
        public static final int DERR_NEEDPW = 0x69;
        public static final int DERR_SDFAIL = 0x6a;
        public static final int DERR_CONREFUSED = 0x6b;
        public static final int DERR_ABORTBYPEER = 0x6c;
        // fetchuuids error
        public static final int DERR_FETCHUUIDS = 0x6d;
        // connection aborted
        public static final int DERR_CONNECTIONAORT = 0x6e;
    }

    // 0: no connect; 1: Wifi; 2: Mobile Net; 3: Other
    public class NetWorkState {
        /**
         * Network state values run 0 to 3 in the order given in the comment above the class.
         */
        public static final int Network_Noconnect = 0;
        public static final int Network_WIFI = 1;
        public static final int Network_MOBILE = 2;
        public static final int Network_Other = 3;
    }
}
