/*
 * Adds nothing to MessagingReceiver; every behaviour comes from the parent unchanged.
 */
package com.teltario.datatransfer.wireless.defaultsmsapp.receiver;

public class SmsReceiverLegacy extends MessagingReceiver {

}
