/*
 * Shows a single-choice dialog of trusted phone numbers for verification and reports the outcome
 * through TrustedNumberChooserCallback. Clicking an item only records its index in curChoice; the
 * confirm button passes that index to onOK, while the cancel button or a back-key cancel calls
 * onCancel. curChoice lives on the instance, so building the dialog again with the same chooser
 * preselects the last pick.
 */
package com.teltario.datatransfer.icloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.teltario.datatransfer.icloud.R;
import com.teltario.datatransfer.icloud.ui.common.AppContext;
import com.quanonix.adtres.Utilities;

class TrustedNumberChooser {
    private Context context;
    private AlertDialog chooserDlg;
    private TrustedNumberChooserCallback callBack;

    /**
     * onOK receives an index into the array given to showChooser.
     */
    public interface TrustedNumberChooserCallback {
        public void onCancel();

        public void onOK(int selection);
    }

    /**
     * Starts at 0, so the first number is preselected and is what OK reports if the user clicks no
     * item.
     */
    private int curChoice = 0;

    public TrustedNumberChooser(Context context,
                                TrustedNumberChooserCallback cb) {
        this.context = context;
        this.callBack = cb;
    }

    /**
     * Creates chooserDlg and hands it to Utilities for tinting and decoration; bTwoFactor is used
     * only by that decoration call, and the checked-item tint is reapplied on each click.
     */
    public void showChooser(boolean bTwoFactor, CharSequence[] choiceArr) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.icloud_select_verification_number)
                .setSingleChoiceItems(choiceArr, curChoice, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Utilities.tintCheckedTextViewOnChecked(chooserDlg, context);

                        curChoice = which;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        callBack.onCancel();
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                callBack.onCancel();
                            }
                        })
                .setPositiveButton(R.string.real_confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callBack.onOK(curChoice);
                            }
                        });

        chooserDlg = builder.create();
        // Outside touches are ignored, so only the buttons or the back key close it.
        chooserDlg.setCanceledOnTouchOutside(false);
        Utilities.tintDialog(chooserDlg, context, true);
        Utilities.choosedecorateDialog(chooserDlg, AppContext.isLaunchFromOOBE, bTwoFactor);
    }

    public void dismiss() {
        // Does nothing before showChooser has built the dialog; any exception from dismiss is
        // printed rather than thrown.
        try {
            if (chooserDlg != null)
                chooserDlg.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
