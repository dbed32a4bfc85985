package com.teltario.datatransfer.wireless.transfer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;

import com.galmezo.service.DMIMessage;
import com.google.android.mms.pdu.PduHeaders;
import com.galmezo.service.DMIMsgParam;
import com.galmezo.service.IRemoteServiceCallback;
import com.quanonix.stubs.provider.StandInProvider;
import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.Const;
import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.database.DBHelper;
import com.teltario.datatransfer.wireless.defaultsmsapp.Utils;
import com.teltario.datatransfer.wireless.server.ServerSocketManager;
import com.teltario.datatransfer.wireless.service.DataComModule;
import com.teltario.datatransfer.wireless.service.DataMoverService;
import com.teltario.datatransfer.wireless.task.Task;
import com.teltario.datatransfer.wireless.task.TaskParam;
import com.teltario.datatransfer.wireless.task.appdata.AppDataBackUp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Both phones in one process, paired over the loopback interface as in the wireless screen tests:
 * the service's hub is the new phone's engine (server, tasks, restore), and a module's runnable
 * run on the test thread with work type 2 is the old phone's engine (backup, then the control and
 * file connections). Each phone has its own providers and shared storage: a call from the test
 * thread or the old phone's file senders reaches the old phone's, any other thread (the new
 * phone's server and restore tasks) the new phone's. Tests using it run with
 * ConnectToOldDeviceActivityTest's WifiController and drop box shadows and with
 * {@link ShadowPhoneStorage}.
 */
public class TwoPhones {
    /** The shared storage of the phone whose thread asks (see {@link TwoPhones}). */
    @Implements(Environment.class)
    public static class ShadowPhoneStorage extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStorageDirectory() {
            File dir = ShadowEnvironment.getExternalStorageDirectory();
            return sOldPhone == null || onOldPhone() ? dir : new File(dir.getParentFile(), "newphone");
        }

        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            return type == null ? getExternalStorageDirectory() : new File(getExternalStorageDirectory(), type);
        }
    }

    static volatile Thread sOldPhone;

    /**
     * The old phone's threads: the test's, the senders of its file connections, its app-data
     * backup's workers (AppDataBackUp, which only a sending phone runs) and work done by
     * {@link #asOldPhone}, with the threads it starts.
     */
    static boolean onOldPhone() {
        Thread current = Thread.currentThread();
        return current == sOldPhone || current.getName().startsWith("SendThread-") || sActingForOldPhone.get()
                || current.getName().startsWith("Thread-") && runsAppDataBackup(current);
    }

    private static final ThreadLocal<Boolean> sActingForOldPhone = new InheritableThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };

    /** Runs the old phone's work on whatever thread calls, and in the threads the work starts. */
    static <T> T asOldPhone(Callable<T> work) {
        sActingForOldPhone.set(true);
        try {
            return work.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            sActingForOldPhone.set(false);
        }
    }

    private static boolean runsAppDataBackup(Thread thread) {
        StackTraceElement[] stack = thread.getStackTrace();
        return stack.length > 0 && stack[stack.length - 1].getClassName().startsWith(AppDataBackUp.class.getName() + "$");
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final Thread oldPhoneThread = Thread.currentThread();
    public ServiceController<DataMoverService> service;
    /** The new phone's app-data backup service (com.teltario.TransferData); none: unbindable. */
    public IBinder transferData;
    public DataComModule hub;
    private final List<DMIMessage> received = new ArrayList<>();

    public void pair() throws Exception {
        ServerSocketManager.sBindAddress = "::1";
        AppContext.appDataManager = null;
        // the databases open afresh in this test's folders (DBHelper keeps its connections)
        DBHelper.close();
        DBHelper.closeFile();
        DBHelper.closeFile2();
        ShadowEnvironment.addExternalDir("emulated/0");
        sOldPhone = oldPhoneThread;
        // the new phone's storage has room for what arrives
        File newPhoneStorage = new File(Environment.getExternalStorageDirectory().getParentFile(), "newphone");
        newPhoneStorage.mkdirs();
        ShadowStatFs.registerStats(newPhoneStorage, 100000, 90000, 90000);
        if (transferData == null) {
            shadowOf(app).declareActionUnbindable("com.teltario.TransferData");
        } else {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.teltario.TransferData").setPackage("com.android.settings"),
                    new ComponentName("com.android.settings", "TransferData"), transferData);
        }
        // as on a phone, unbinding reports no disconnection (else AppDataImpl rebinds forever)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        service = Robolectric.buildService(DataMoverService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DataMoverService.class), service.get().onBind(new Intent()));
        service.get().registerCallback(new IRemoteServiceCallback.Stub() {
            @Override
            public void valueChanged(DMIMessage msg) {
                synchronized (received) {
                    received.add(msg);
                }
            }
        });
        hub = service.get().getDataComModule();
        hub.startTCPServer("1");
        await(() -> find(Const.HANDLER_MSG.MSG_CALL_BACK_TCP_PORT) != null);
        hub.requestPhoneInfo(((DMIMsgParam) find(Const.HANDLER_MSG.MSG_CALL_BACK_TCP_PORT).obj).iData);
        await(() -> find(Const.HANDLER_MSG.MSG_PARING_SUCESS) != null);
    }

    public void close() {
        if (service != null) {
            service.destroy();
        }
        ServerSocketManager.sBindAddress = null;
        sOldPhone = null;
    }

    /**
     * The old phone sends the chosen modules: the new phone takes the selection, then each
     * module's runnable backs up and sends as the old phone, and the new phone restores what
     * arrived.
     */
    public void transfer(ModuleInfo... modules) throws Exception {
        AppContext.setWorkingMode(Const.WorkingMode.TARGET);
        AppContext.moduleInfoMap.clear();
        for (ModuleInfo module : modules) {
            module.setChoose(true);
            AppContext.moduleInfoMap.put(module.getModuleType(), module);
        }
        hub.notifyTargetDoTransfer(1, 1);
        await(() -> find(Const.HANDLER_MSG.MSG_DO_TRANSFER) != null);

        for (ModuleInfo module : modules) {
            TaskParam param = new TaskParam();
            param.setWorkType(2);
            param.setContentType(module.getModuleType());
            param.setModuleInfo(module);
            Task oldPhoneTask = new Task(param, hub.getTaskManager());
            ((Runnable) Class.forName(Task.RUNNABLE_PACKAGE_PATH + module.getRunnableClassName())
                    .getDeclaredConstructor(Task.class).newInstance(oldPhoneTask)).run();
        }
    }

    /** The new phone's task for the module: its status tells how the restore ended. */
    public String statusOnNewPhone(int moduleType) {
        return hub.getTaskManager().getTaskById(moduleType).getTaskStatus().getStatus();
    }

    /** Registers a provider per phone under the authority. Returns the old phone's. */
    public ContentProvider providers(String authority) {
        ContentProvider oldPhone = newProvider(authority);
        ContentProvider newPhone = newProvider(authority);
        ContentProvider byThread = new ContentProvider() {
            private ContentProvider phone() {
                return onOldPhone() ? oldPhone : newPhone;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                return phone().query(uri, projection, selection, args, sortOrder);
            }

            @Override
            public String getType(Uri uri) {
                return phone().getType(uri);
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return phone().insert(uri, values);
            }

            @Override
            public int bulkInsert(Uri uri, ContentValues[] values) {
                return phone().bulkInsert(uri, values);
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return phone().delete(uri, selection, args);
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return phone().update(uri, values, selection, args);
            }

            @Override
            public android.content.ContentProviderResult[] applyBatch(
                    ArrayList<android.content.ContentProviderOperation> operations)
                    throws android.content.OperationApplicationException {
                return phone().applyBatch(operations);
            }

            @Override
            public android.os.ParcelFileDescriptor openFile(Uri uri, String mode)
                    throws java.io.FileNotFoundException {
                return phone().openFile(uri, mode);
            }
        };
        // a stream (openInputStream/openOutputStream) reaches the provider through the
        // resolver, which needs its context
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        byThread.attachInfo(app, info);
        newPhoneProviders.put(authority, newPhone);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(authority, byThread);
        return oldPhone;
    }

    private final java.util.Map<String, ContentProvider> newPhoneProviders = new java.util.HashMap<>();

    public ContentProvider newPhone(String authority) {
        return newPhoneProviders.get(authority);
    }

    private ContentProvider newProvider(String authority) {
        StandInProvider provider = new StandInProvider();
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        provider.attachInfo(app, info);
        return provider;
    }

    /** Adds a phone contact with only a name ("given family"); returns its raw contact's id. */
    public static long addContact(ContentResolver resolver, String name) {
        ContentValues raw = new ContentValues();
        raw.put(RawContacts.DELETED, 0);
        raw.put(RawContacts.STARRED, 0);
        raw.putNull(RawContacts.ACCOUNT_TYPE);
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, raw));
        ContentValues row = new ContentValues();
        row.put(Data.RAW_CONTACT_ID, rawId);
        row.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.DISPLAY_NAME, name);
        row.put(StructuredName.GIVEN_NAME, name.split(" ")[0]);
        row.put(StructuredName.FAMILY_NAME, name.split(" ")[1]);
        // the phone's data table has every data column; the name row names the rest
        for (int i = 4; i <= 9; i++) {
            row.putNull("data" + i);
        }
        resolver.insert(Data.CONTENT_URI, row);
        return rawId;
    }

    /** The media provider's row of a file in shared storage. */
    public static ContentValues mediaRow(File file, String mimeType, int mediaType) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        row.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        row.put(MediaStore.Files.FileColumns.SIZE, file.length());
        row.put(MediaStore.Files.FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
        return row;
    }

    /** A calendar event of the phone's own (local) calendar. */
    public static ContentValues event(String title, String location, String description, long start, int hasAlarm) {
        ContentValues event = new ContentValues();
        event.put("title", title);
        event.put("eventLocation", location);
        event.put("description", description);
        event.put("dtstart", start);
        event.put("dtend", start + 3600000L);
        event.put("eventTimezone", "UTC");
        event.put("allDay", 0);
        event.put("hasAlarm", hasAlarm);
        event.put("deleted", 0);
        event.put("organizer", "me@example.org");
        event.put("account_type", "LOCAL");
        for (String column : new String[]{"_sync_id", "duration", "rrule"}) {
            event.putNull(column);
        }
        return event;
    }

    /** An SMS received from +15550001. */
    public static ContentValues sms() {
        ContentValues sms = new ContentValues();
        sms.put("type", 1);
        sms.put("address", "+15550001");
        sms.put("date", 1000L);
        sms.put("body", "see you at noon");
        sms.put("read", 1);
        sms.put("locked", 0);
        sms.putNull("thread_id");
        return sms;
    }

    /** An MMS received from +15550002, with an image part (the bytes given) and a text part; its id. */
    public static String addMms(ContentProvider mms, byte[] image) throws IOException {
        ContentValues pdu = new ContentValues();
        pdu.put("sub", "beach");
        pdu.put("date", 2000L);
        pdu.put("read", 1);
        pdu.put("thread_id", 1);
        String id = mms.insert(Uri.parse("content://mms/inbox"), pdu).getLastPathSegment();
        ContentValues from = new ContentValues();
        from.put("address", "+15550002");
        from.put("type", PduHeaders.FROM);
        mms.insert(Uri.parse("content://mms/" + id + "/addr"), from);
        Uri imagePart = mms.insert(Uri.parse("content://mms/" + id + "/part"), mmsPart("image/jpeg", "beach.jpg", null));
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(mms.openFile(imagePart, "w"))) {
            out.write(image);
        }
        mms.insert(Uri.parse("content://mms/" + id + "/part"), mmsPart("text/plain", "text_0.txt", "see the sea"));
        return id;
    }

    private static ContentValues mmsPart(String type, String name, String text) {
        ContentValues part = new ContentValues();
        part.put("ct", type);
        part.put("cl", name);
        part.put("text", text);
        part.putNull("_data");
        return part;
    }

    /**
     * The settings app's part in a message restore: it makes the app the SMS app, and takes the
     * role back, adding to handedBack the app it is handed back to.
     */
    public static void lendSmsRole(Context app, List<String> handedBack) {
        RoleManager roles = app.getSystemService(RoleManager.class);
        IntentFilter settings = new IntentFilter(Utils.ACTION_SET_AS_DEFAULT_MESSAGING_APP);
        settings.addAction(Utils.ACTION_RESTORE_DEFAULT_MESSAGING_APP);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Utils.ACTION_SET_AS_DEFAULT_MESSAGING_APP.equals(intent.getAction())) {
                    shadowOf(roles).addHeldRole(RoleManager.ROLE_SMS);
                } else {
                    shadowOf(roles).removeHeldRole(RoleManager.ROLE_SMS);
                    handedBack.add(intent.getStringExtra("original_messaging_app_package"));
                }
            }
        }, settings, Context.RECEIVER_EXPORTED);
    }

    public DMIMessage find(Const.HANDLER_MSG what) {
        synchronized (received) {
            for (DMIMessage msg : received) {
                if (msg.what == what.ordinal()) {
                    return msg;
                }
            }
        }
        return null;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }
}
