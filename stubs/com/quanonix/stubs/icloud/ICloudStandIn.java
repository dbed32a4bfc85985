/*
 * Stand-in for the iCloud web services, for runs and tests on this machine. Not part of the
 * product. An HTTP server on the loopback interface that serves, from a folder of data:
 *   - the sign-in page at "/" and "/signin" (form with Apple ID and password, checked against
 *     account.json). A good sign-in sets the session cookies and returns a page whose script
 *     calls the contacts, calendar, key-value and CloudKit services with clientId and dsid, as the
 *     real page does (each such URL names its service host in its first path segment, which the
 *     server ignores, so one origin serves every service), plus a "reportStats" call;
 *   - /json/sync (the session check), /co/startup and /co/contacts/ (contacts.json, with the
 *     photo of a contact that names a "photoFile"), /co/photo/<contactId>;
 *   - /ca/startup (the events of events.json whose start falls between startDate and endDate;
 *     a bound not given leaves that side open) and /ca/eventdetail/<pGuid>/<guid>;
 *   - the Photos CloudKit queries (item count, master records by rank) computed from the files in
 *     photos/ and videos/, and /media/<rank>/<name>, the file itself (honouring "Range").
 * Every service answers 401 without the session cookie of a sign-in.
 * Run: mvn -q exec:java -Dexec.mainClass=com.quanonix.stubs.icloud.ICloudStandIn
 *      -Dexec.classpathScope=compile -Dexec.args="<data folder> [port]"
 * and start the app with -Dicloud.url=<the printed address>.
 */
package com.quanonix.stubs.icloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ICloudStandIn {
    private static final String PHOTOS_DB = "/database/1/com.apple.photos.cloud/production/private";
    private static final int STARTUP_CONTACTS = 500;

    private final File mData;
    private final Set<String> mSessions = new HashSet<>();
    private HttpServer mServer;
    private String mBase;

    public ICloudStandIn(File dataFolder) {
        mData = dataFolder;
    }

    /** Starts on the loopback interface (port 0: any free port) and returns the address. */
    public String start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mBase = "http://localhost:" + mServer.getAddress().getPort();
        return mBase + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ICloudStandIn server = new ICloudStandIn(new File(args[0]));
        System.out.println(server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            // "/p31-contactsws.icloud.com/co/startup" is served as "/co/startup"
            String[] parts = path.split("/", 3);
            if (parts.length > 1 && parts[1].endsWith(".icloud.com")) {
                path = parts.length > 2 ? "/" + parts[2] : "/";
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/") || path.equals("/signin")) {
                signIn(ex, path.equals("/signin"));
            } else if (path.endsWith("reportStats")) {
                send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (!hasSession(ex)) {
                send(ex, 401, "application/json", "{\"error\":\"unauthorized\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/json/sync")) {
                json(ex, new JSONObject().put("dsid", query.get("dsid")));
            } else if (path.equals("/co/startup")) {
                json(ex, contacts(true));
            } else if (path.startsWith("/co/contacts")) {
                json(ex, contacts(false));
            } else if (path.startsWith("/co/photo/")) {
                contactPhoto(ex, path.substring("/co/photo/".length()));
            } else if (path.equals("/ca/startup")) {
                json(ex, calendarPage(query.get("startDate"), query.get("endDate")));
            } else if (path.startsWith("/ca/eventdetail/")) {
                eventDetail(ex, path.substring("/ca/eventdetail/".length()));
            } else if (path.equals(PHOTOS_DB + "/internal/records/query/batch")) {
                json(ex, mediaCount());
            } else if (path.equals(PHOTOS_DB + "/records/query")) {
                json(ex, mediaRecords(new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8))));
            } else if (path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- sign-in

    private void signIn(HttpExchange ex, boolean submitted) throws Exception {
        JSONObject account = new JSONObject(read("account.json"));
        if (submitted) {
            Map<String, String> form = query(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            if (account.getString("appleId").equals(form.get("appleId"))
                    && account.getString("password").equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                synchronized (mSessions) {
                    mSessions.add(token);
                }
                ex.getResponseHeaders().add("Set-Cookie", "X-APPLE-WEBAUTH-TOKEN=" + token + "; Path=/");
                ex.getResponseHeaders().add("Set-Cookie", "X-APPLE-WEBAUTH-PCS-Photos=" + token + "; Path=/");
                send(ex, 200, "text/html", homePage(dsid(account)).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        String page = "<html><body><form method=\"post\" action=\"" + mBase + "/signin\">"
                + (submitted ? "<p>Your Apple ID or password was incorrect.</p>" : "")
                + "<input name=\"appleId\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Sign In</button></form></body></html>";
        send(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    private String homePage(String dsid) {
        String params = "?clientBuildNumber=2420Hotfix12&clientId=" + UUID.randomUUID() + "&dsid=" + dsid;
        String[] urls = {
                mBase + "/p31-contactsws.icloud.com/co/startup" + params,
                mBase + "/p31-calendarws.icloud.com/ca/startup" + params,
                mBase + "/p31-keyvalueservice.icloud.com/json/sync" + params,
                mBase + "/p31-ckdatabasews.icloud.com" + PHOTOS_DB + "/internal/records/query/batch" + params,
                mBase + "/feedbackws.icloud.com/reportStats",
        };
        StringBuilder sb = new StringBuilder("<html><body><p>Signed in.</p><script>\nvar requests = [\n");
        for (String url : urls) {
            sb.append("  \"").append(url).append("\",\n");
        }
        sb.append("];\nrequests.forEach(function (u) { fetch(u, {credentials: \"include\"}); });\n</script></body></html>");
        return sb.toString();
    }

    private static String dsid(JSONObject account) throws Exception {
        return account.optString("dsid", String.valueOf(Math.abs((long) account.getString("appleId").hashCode())));
    }

    private boolean hasSession(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) {
            return false;
        }
        for (String header : cookies) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("X-APPLE-WEBAUTH-TOKEN")) {
                    synchronized (mSessions) {
                        if (mSessions.contains(kv[1])) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // ---- contacts

    private JSONArray contactList() throws Exception {
        File file = new File(mData, "contacts.json");
        JSONArray contacts = file.exists() ? new JSONArray(read("contacts.json")) : new JSONArray();
        JSONArray out = new JSONArray();
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = new JSONObject(contacts.getJSONObject(i).toString());
            if (!contact.has("contactId")) {
                contact.put("contactId", "C" + (i + 1));
            }
            contact.put("etag", "E" + contact.toString().hashCode());
            Object photoFile = contact.remove("photoFile");
            if (photoFile != null && new File(mData, photoFile.toString()).exists()) {
                contact.put("photo", new JSONObject().put("url", mBase + "/co/photo/" + contact.getString("contactId")));
            }
            out.put(contact);
        }
        return out;
    }

    private JSONObject contacts(boolean startup) throws Exception {
        JSONArray all = contactList();
        JSONArray order = new JSONArray();
        JSONArray page = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            order.put(all.getJSONObject(i).getString("contactId"));
            if (!startup || i < STARTUP_CONTACTS) {
                page.put(all.getJSONObject(i));
            }
        }
        String token = "T" + all.toString().hashCode();
        return new JSONObject().put("contactsOrder", order).put("contacts", page)
                .put("syncToken", token).put("prefToken", token);
    }

    private void contactPhoto(HttpExchange ex, String contactId) throws Exception {
        JSONArray contacts = new JSONArray(read("contacts.json"));
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            if (contactId.equals(contact.optString("contactId", "C" + (i + 1))) && contact.has("photoFile")) {
                File photo = new File(mData, contact.getString("photoFile"));
                if (photo.exists()) {
                    send(ex, 200, "image/jpeg", Files.readAllBytes(photo.toPath()));
                    return;
                }
            }
        }
        send(ex, 404, "text/plain", new byte[0]);
    }

    // ---- calendar

    private JSONArray eventList() throws Exception {
        File file = new File(mData, "events.json");
        JSONArray events = file.exists() ? new JSONArray(read("events.json")) : new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            event.put("pGuid", event.optString("pGuid", "home"));
            event.put("guid", event.optString("guid", "EV" + (i + 1)));
        }
        return events;
    }

    /** Events whose start day is in [start, end), a missing bound left open; dates are yyyy-MM-dd. */
    private JSONObject calendarPage(String start, String end) throws Exception {
        JSONArray page = new JSONArray();
        JSONArray events = eventList();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            JSONArray date = event.getJSONArray("startDate");
            String day = String.format("%04d-%02d-%02d", date.getInt(1), date.getInt(2), date.getInt(3));
            if ((start == null || day.compareTo(start) >= 0) && (end == null || day.compareTo(end) < 0)) {
                page.put(new JSONObject().put("pGuid", event.getString("pGuid")).put("guid", event.getString("guid"))
                        .put("title", event.optString("title")).put("startDate", date));
            }
        }
        return new JSONObject().put("Event", page)
                .put("Collection", new JSONArray().put(new JSONObject().put("guid", "home").put("title", "Home")));
    }

    private void eventDetail(HttpExchange ex, String key) throws Exception {
        JSONArray events = eventList();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (key.equals(event.getString("pGuid") + "/" + event.getString("guid"))) {
                JSONArray alarms = (JSONArray) event.remove("alarms");
                JSONObject recurrence = (JSONObject) event.remove("recurrence");
                JSONObject detail = new JSONObject().put("Event", new JSONArray().put(event))
                        .put("Alarm", alarms != null ? alarms : new JSONArray());
                if (recurrence != null) {
                    detail.put("Recurrence", new JSONArray().put(recurrence));
                }
                json(ex, detail);
                return;
            }
        }
        send(ex, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
    }

    // ---- photos and videos

    /** Photos, then videos, each sorted by name; the rank is the position in this list. */
    private List<File> mediaFiles() {
        List<File> all = new ArrayList<>();
        for (String folder : new String[]{"photos", "videos"}) {
            File[] files = new File(mData, folder).listFiles(File::isFile);
            if (files != null) {
                Arrays.sort(files);
                all.addAll(Arrays.asList(files));
            }
        }
        return all;
    }

    private JSONObject mediaCount() throws Exception {
        JSONObject record = new JSONObject().put("recordName", "CPLAssetByAssetDateWithoutHiddenOrDeleted")
                .put("recordType", "HyperionIndexCountLookup")
                .put("fields", new JSONObject().put("itemCount",
                        new JSONObject().put("value", mediaFiles().size()).put("type", "INT64")));
        return new JSONObject().put("batch", new JSONArray().put(new JSONObject().put("records", new JSONArray().put(record))));
    }

    private JSONObject mediaRecords(JSONObject body) throws Exception {
        long startRank = 0;
        JSONArray filters = body.getJSONObject("query").optJSONArray("filterBy");
        for (int i = 0; filters != null && i < filters.length(); i++) {
            if ("startRank".equals(filters.getJSONObject(i).getString("fieldName"))) {
                startRank = filters.getJSONObject(i).getJSONObject("fieldValue").getLong("value");
            }
        }
        int limit = body.optInt("resultsLimit", 100);
        List<File> files = mediaFiles();
        JSONArray records = new JSONArray();
        for (long rank = startRank; rank < files.size() && rank < startRank + limit; rank++) {
            File file = files.get((int) rank);
            boolean photo = file.getParentFile().getName().equals("photos");
            String name = file.getName();
            JSONObject original = new JSONObject()
                    .put("downloadURL", mBase + "/media/" + rank + "/${f}")
                    .put("fileChecksum", sha1(file))
                    .put("size", file.length());
            JSONObject fields = new JSONObject()
                    .put("filenameEnc", new JSONObject().put("value",
                            Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8))).put("type", "ENCRYPTED_BYTES"))
                    .put("mediaMetaDataType", new JSONObject().put("value", photo ? "CGImageProperties" : "VideoProperties"))
                    .put("resOriginalRes", new JSONObject().put("value", original).put("type", "ASSETID"));
            records.put(new JSONObject().put("recordName", "M" + rank).put("recordType", "CPLMaster").put("fields", fields));
            records.put(new JSONObject().put("recordName", "A" + rank).put("recordType", "CPLAsset")
                    .put("fields", new JSONObject().put("masterRef",
                            new JSONObject().put("value", new JSONObject().put("recordName", "M" + rank)))));
        }
        return new JSONObject().put("records", records);
    }

    private void media(HttpExchange ex, String rest) throws Exception {
        int slash = rest.indexOf('/');
        int rank = Integer.parseInt(slash < 0 ? rest : rest.substring(0, slash));
        List<File> files = mediaFiles();
        if (rank >= files.size() || !files.get(rank).exists()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        File file = files.get(rank);
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        byte[] bytes = new byte[(int) Math.max(0, file.length() - from)];
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(from);
            raf.readFully(bytes);
        }
        if (from > 0) {
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
        }
        send(ex, from > 0 ? 206 : 200, "application/octet-stream", bytes);
    }

    // ---- helpers

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(mData, name).toPath()), StandardCharsets.UTF_8);
    }

    private static String sha1(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file.toPath()));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JSONObject body) throws IOException {
        send(ex, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }
}
