package com.quanonix.adtres;

/**
 * The one setting that points the maker's server addresses (update check, app blacklist) at
 * another server, such as the stand-in file server on this machine: the Java system property
 * "datatransfer.server", e.g. http://127.0.0.1:8080, replaces the scheme, host and port of each
 * address; its path and query stay. Unset, every address is used as it is.
 */
public class ServerUrl {
    public static final String PROPERTY = "datatransfer.server";

    public static String of(String url) {
        String server = System.getProperty(PROPERTY);
        int hostStart = url.indexOf("://");
        if (server == null || server.isEmpty() || hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        return server.replaceAll("/+$", "") + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
