package com.galmezo.pim;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.Set;

/**
 * The Telephony provider members the SMS/MMS code uses. Columns, URIs and thread lookup hand on
 * to android.provider.Telephony; the SMS add-message helpers, hidden in the framework, insert
 * through the ContentResolver themselves.
 */
public final class Telephony {

    private Telephony() {
    }

    public static final class Sms {
        public static final Uri CONTENT_URI = android.provider.Telephony.Sms.CONTENT_URI;

        private static int sLocked = 0;

        private Sms() {
        }

        /** Marks the next message added through these helpers as locked (1) or not (0). */
        public static synchronized void setSmsLocked(int locked) {
            sLocked = locked;
        }

        public static Uri addMessageToUri(ContentResolver resolver, Uri uri, String address,
                String body, String subject, Long date, boolean read, boolean deliveryReport) {
            return addMessageToUri(resolver, uri, address, body, subject, date, read, deliveryReport, -1L);
        }

        /**
         * Inserts one message into the box that uri names, with the given columns; the status is
         * pending when a delivery report is asked for, and a thread id of -1 is left out.
         */
        public static synchronized Uri addMessageToUri(ContentResolver resolver, Uri uri,
                String address, String body, String subject, Long date, boolean read,
                boolean deliveryReport, long threadId) {
            ContentValues values = new ContentValues();
            values.put(android.provider.Telephony.Sms.ADDRESS, address);
            if (date != null) {
                values.put(android.provider.Telephony.Sms.DATE, date);
            }
            values.put(android.provider.Telephony.Sms.READ, read ? 1 : 0);
            values.put(android.provider.Telephony.Sms.SUBJECT, subject);
            values.put(android.provider.Telephony.Sms.BODY, body);
            if (deliveryReport) {
                values.put(android.provider.Telephony.Sms.STATUS,
                        android.provider.Telephony.Sms.STATUS_PENDING);
            }
            if (threadId != -1L) {
                values.put(android.provider.Telephony.Sms.THREAD_ID, threadId);
            }
            values.put(android.provider.Telephony.Sms.LOCKED, sLocked);
            sLocked = 0;
            return resolver.insert(uri, values);
        }

        public static final class Inbox {
            public static final Uri CONTENT_URI = android.provider.Telephony.Sms.Inbox.CONTENT_URI;

            private Inbox() {
            }

            public static Uri addMessage(ContentResolver resolver, String address, String body,
                    String subject, Long date, boolean read) {
                return addMessageToUri(resolver, CONTENT_URI, address, body, subject, date, read, false);
            }
        }

        public static final class Sent {
            public static final Uri CONTENT_URI = android.provider.Telephony.Sms.Sent.CONTENT_URI;

            private Sent() {
            }

            public static Uri addMessage(ContentResolver resolver, String address, String body,
                    String subject, Long date) {
                return addMessageToUri(resolver, CONTENT_URI, address, body, subject, date, true, false);
            }
        }

        public static final class Draft {
            public static final Uri CONTENT_URI = android.provider.Telephony.Sms.Draft.CONTENT_URI;

            private Draft() {
            }

            public static Uri addMessage(ContentResolver resolver, String address, String body,
                    String subject, Long date) {
                return addMessageToUri(resolver, CONTENT_URI, address, body, subject, date, true, false);
            }
        }

        public static final class Outbox {
            public static final Uri CONTENT_URI = android.provider.Telephony.Sms.Outbox.CONTENT_URI;

            private Outbox() {
            }

            public static Uri addMessage(ContentResolver resolver, String address, String body,
                    String subject, Long date, boolean deliveryReport, long threadId) {
                return addMessageToUri(resolver, CONTENT_URI, address, body, subject, date, true,
                        deliveryReport, threadId);
            }
        }
    }

    public static final class Mms {
        public static final Uri CONTENT_URI = android.provider.Telephony.Mms.CONTENT_URI;
        public static final String _ID = android.provider.Telephony.Mms._ID;
        public static final String THREAD_ID = android.provider.Telephony.Mms.THREAD_ID;
        public static final String DATE = android.provider.Telephony.Mms.DATE;
        public static final String READ = android.provider.Telephony.Mms.READ;
        public static final String SUBJECT = android.provider.Telephony.Mms.SUBJECT;
        public static final String SUBJECT_CHARSET = android.provider.Telephony.Mms.SUBJECT_CHARSET;
        public static final String CONTENT_TYPE = android.provider.Telephony.Mms.CONTENT_TYPE;
        public static final String MESSAGE_CLASS = android.provider.Telephony.Mms.MESSAGE_CLASS;
        public static final String MMS_VERSION = android.provider.Telephony.Mms.MMS_VERSION;
        public static final String PRIORITY = android.provider.Telephony.Mms.PRIORITY;
        public static final String TRANSACTION_ID = android.provider.Telephony.Mms.TRANSACTION_ID;
        public static final String MESSAGE_TYPE = android.provider.Telephony.Mms.MESSAGE_TYPE;
        public static final String RESPONSE_STATUS = android.provider.Telephony.Mms.RESPONSE_STATUS;
        public static final int MESSAGE_BOX_INBOX = android.provider.Telephony.Mms.MESSAGE_BOX_INBOX;
        public static final int MESSAGE_BOX_SENT = android.provider.Telephony.Mms.MESSAGE_BOX_SENT;
        public static final int MESSAGE_BOX_DRAFTS = android.provider.Telephony.Mms.MESSAGE_BOX_DRAFTS;
        public static final int MESSAGE_BOX_OUTBOX = android.provider.Telephony.Mms.MESSAGE_BOX_OUTBOX;

        private Mms() {
        }

        public static final class Draft {
            public static final Uri CONTENT_URI = android.provider.Telephony.Mms.Draft.CONTENT_URI;

            private Draft() {
            }
        }

        public static final class Addr {
            public static final String ADDRESS = android.provider.Telephony.Mms.Addr.ADDRESS;
            public static final String CHARSET = android.provider.Telephony.Mms.Addr.CHARSET;
            public static final String TYPE = android.provider.Telephony.Mms.Addr.TYPE;

            private Addr() {
            }
        }

        public static final class Part {
            public static final String MSG_ID = android.provider.Telephony.Mms.Part.MSG_ID;
            public static final String CONTENT_TYPE = android.provider.Telephony.Mms.Part.CONTENT_TYPE;
            public static final String CONTENT_ID = android.provider.Telephony.Mms.Part.CONTENT_ID;
            public static final String CONTENT_LOCATION = android.provider.Telephony.Mms.Part.CONTENT_LOCATION;
            public static final String TEXT = android.provider.Telephony.Mms.Part.TEXT;

            private Part() {
            }
        }
    }

    public static final class Threads {
        private Threads() {
        }

        public static long getOrCreateThreadId(Context context, Set<String> recipients) {
            return android.provider.Telephony.Threads.getOrCreateThreadId(context, recipients);
        }
    }
}
