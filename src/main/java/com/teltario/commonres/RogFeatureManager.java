/*
 * Identifies the device by a product codename read once from a sticky broadcast, and answers
 * checks against a fixed set of codename strings. One shared instance is created lazily on the
 * first getInstance call, using that call's context; contexts passed later are ignored.
 */
package com.teltario.commonres;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

class RogFeatureManager {
    private static final String TAG = RogFeatureManager.class.getSimpleName();

    private static final String PRODUCT_CODENAME_ACTION = "asus.intent.action.PRODUCT_CODENAME";
    private static final String PRODUCT_CODENAME = "product_codename";
    private static RogFeatureManager sRogFeatureManager;
    private String mCodeName;

    private RogFeatureManager(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registering a null receiver listens for nothing; it only returns the current sticky
            // intent for the action, or null if none has been sent. From API 33 an export flag is
            // required, hence the branch.
            intent = context.registerReceiver(null,
                    new IntentFilter(PRODUCT_CODENAME_ACTION), Context.RECEIVER_EXPORTED);
        } else {
            intent = context.registerReceiver(null,
                    new IntentFilter(PRODUCT_CODENAME_ACTION));
        }
        if (intent != null) {
            mCodeName = new String(intent.getStringExtra(PRODUCT_CODENAME));
        }
        // Without a sticky intent mCodeName stays null, and every isROG check returns false.
        Log.i(TAG, "Code Name = " + mCodeName);
    }

    static RogFeatureManager getInstance(Context context) {
        if (sRogFeatureManager == null) {
            sRogFeatureManager = new RogFeatureManager(context);
        }
        return sRogFeatureManager;
    }

    boolean isROG() {
        // True for any one of the four codenames recognized below.
        return isROGI() || isROGII() || isROGIII() || isROGV();
    }

    boolean isROGI() {
        return "jedi".equals(mCodeName);
    }

    boolean isROGII() {
        return "yoda".equals(mCodeName);
    }

    boolean isROGIII() {
        return "obiwan".equals(mCodeName);
    }

    boolean isROGV() {
        return "anakin".equals(mCodeName);
    }
}
