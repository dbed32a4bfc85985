/*
 * Reads the phone_accounts XML resource with a pull parser and builds one PhoneAccount holding
 * manufacturers, each with phone models, and content types, each with modules. Start tags create
 * the current object for their level and fill it from attributes. The matching end tag appends it
 * to its parent's list and clears the slot. The loop advances one event at a time until
 * END_DOCUMENT, and any parser error propagates to the caller.
 */
package com.teltario.datatransfer.wireless.xmlparser;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.teltario.datatransfer.wireless.R;
import com.quanonix.adtres.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class PhoneAccountParser {
    private static final String TAG = "PhoneAccountParser";

    /**
     * Example: <Manufacturer value="M"><PhoneModel type="t" value="v"/></Manufacturer> yields a
     * carrier whose manufacturerList holds one Manufacturer with value M and one PhoneModel of
     * type t and value v. The pull parser reports an empty element as a start tag followed by an
     * end tag.
     */
    public static PhoneAccount parse(Context context) throws Exception {
        XmlResourceParser parser = context.getResources().getXml(R.xml.phone_accounts);
        PhoneAccount carrier = null;
        PhoneAccount.Manufacturer manufacturer = null;
        PhoneAccount.PhoneModel pModel = null;
        PhoneAccount.ContentType contentType = null;
        PhoneAccount.Module module = null;

        // A fresh resource parser first reports START_DOCUMENT, so the carrier and its two lists
        // exist before any tag is handled.
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("Manufacturer")) {
                        manufacturer = new PhoneAccount.Manufacturer();
                        // Only the first attribute is checked for Manufacturer. If it is not named
                        // "value", the manufacturer keeps no value but still gets an empty model
                        // list.
                        String key = parser.getAttributeName(0);
                        String value = parser.getAttributeValue(0);
                        if (key.equals("value")) {
                            manufacturer.setValue(value);
                        }
                        manufacturer.phoneModelList = new ArrayList<PhoneAccount.PhoneModel>();

                    } else if (parser.getName().equals("PhoneModel")) {
                        pModel = new PhoneAccount.PhoneModel();
                        // PhoneModel and Module go through every attribute; unknown names are only
                        // logged.
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            String key = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            if (key.equals("type")) {
                                pModel.setType(value);
                            } else if (key.equals("value")) {
                                pModel.setValue(value);
                            } else 
                                Logger.d(TAG, "unused attribute" + " [" + key + "=" + value + "]");
                        }

                    } else if (parser.getName().equals("ContentType")) {
                        contentType = new PhoneAccount.ContentType();

                        // ContentType, like Manufacturer, reads only attribute 0 and then gets an
                        // empty module list for its Module children.
                        String key = parser.getAttributeName(0);
                        String value = parser.getAttributeValue(0);
                        if (key.equals("value")) {
                            contentType.setValue(value);
                        }
                        contentType.moduleList = new ArrayList<PhoneAccount.Module>();
                    } else if (parser.getName().equals("Module")) {
                        module = new PhoneAccount.Module();
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            String key = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            if (key.equals("value")) {
                                module.setValue(value);

                            } else if (key.equals("name")) {
                                module.setName(value);

                            } else if (key.equals("type")) {
                                module.setType(value);

                            } else 
                                Logger.d(TAG, "unused attribute" + " [" + key + "=" + value + "]");
                        }
                    }

                    break;
                case XmlPullParser.END_TAG:

                    if (parser.getName().equals("PhoneModel")) {
                        // A PhoneModel end tag expects an open Manufacturer, just as a Module end
                        // tag below expects an open ContentType. The nesting in the resource must
                        // follow that order.
                        manufacturer.phoneModelList.add(pModel);
                        pModel = null;
                    } else if (parser.getName().equals("Manufacturer")) {
                        // Manufacturer and ContentType are added to the carrier only when they
                        // close, after all their children have been appended.
                        carrier.manufacturerList.add(manufacturer);
                        manufacturer = null;
                    } else if (parser.getName().equals("Module")) {
                        contentType.moduleList.add(module);
                        module = null;
                    } else if (parser.getName().equals("ContentType")) {
                        carrier.contentTypeList.add(contentType);
                        contentType = null;
                    }
                    break;
                case XmlPullParser.START_DOCUMENT:
                    carrier = new PhoneAccount();
                    carrier.manufacturerList = new ArrayList<PhoneAccount.Manufacturer>();
                    carrier.contentTypeList = new ArrayList<PhoneAccount.ContentType>();
                    break;
                // Text and other events are passed over; only tag boundaries and the document
                // start build the result.
                default:
                    break;
            }
            // next() moves to the following event and throws if the XML is malformed, which ends
            // the parse with an exception.
            eventType = parser.next();
        }
        return carrier;
    }
}
