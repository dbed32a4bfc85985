/*
 * Asks the user to pick the old device's platform from two single-choice entries and reports the
 * result through a callback. showChooser builds an AlertDialog in which each item click records
 * the row in curChoice and sends a tracking event. Confirm hands curChoice to onOK, while the
 * cancel button or a back-press cancel calls onCancel. The created dialog is kept in chooserDlg so
 * the item listener can tint it and dismiss can close it later.
 */
package com.quanonix.asusdatatransfer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quanonix.adtres.AdtApplication;

class OldDeviceOSChooser {
    private Context context = null;
    private OldDeviceOSChooserCallback callBack = null;
    private AlertDialog chooserDlg = null;
    /**
     * Index of the selected entry, 0 or 1. Because it is a field, it survives between showChooser
     * calls, so a rebuilt dialog preselects the last choice.
     */
    private int curChoice = 0;

    public static interface OldDeviceOSChooserCallback {
        void onOK(int nChoice);
        void onCancel();
    }

    public OldDeviceOSChooser(Context objContext, OldDeviceOSChooserCallback objCtlCallback) {

        context = objContext;
        callBack = objCtlCallback;
    }

    public void showChooser(final boolean isLandscape, final boolean isAnotherLandscape)
    {


        CharSequence[] chooseItems = new CharSequence[] {
                context.getString(R.string.android_platform_device),
                context.getString(R.string.apple_platform_device)

        };

        AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);

        aBuilder.setTitle(R.string.select_old_device_platform_r);
        // curChoice marks the preselected row, and each click overwrites it. If the user taps
        // Android, then iOS, then confirms, onOK receives 1.
        aBuilder.setSingleChoiceItems(chooseItems, curChoice, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int choiceItem) {

                // chooserDlg is assigned further down, before the dialog can receive any click, so
                // it is already set when this runs.
                com.quanonix.adtres.Utilities.tintCheckedTextViewOnChecked(chooserDlg, context);
                if (choiceItem == 0) {
                    AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_SourceDeviceType", "BtnClick_Android");
                } else if (choiceItem == 1) {
                    AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_SourceDeviceType", "BtnClick_iOS");
                }
                curChoice = choiceItem;
            }
        });
        // Runs when the dialog is cancelled, for example by the back key; touching outside is
        // disabled below and does not cancel.
        aBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_SourceDeviceType", "BtnClick_Cancel");
                callBack.onCancel();
            }
        });
        // A button click dismisses the dialog rather than cancelling it, so the cancel listener
        // above does not also fire and onCancel runs once on this path.
        aBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_SourceDeviceType", "BtnClick_Cancel");
                callBack.onCancel();
            }
        });
        aBuilder.setPositiveButton(R.string.real_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AdtApplication.trackActionEvent("Evt_BtnClick", "Dialogue_SourceDeviceType", "BtnClick_ConfirmOS");
                callBack.onOK(curChoice);
            }
        });
        chooserDlg = aBuilder.create();

        chooserDlg.setCanceledOnTouchOutside(false);
        com.quanonix.adtres.Utilities.tintDialog(chooserDlg, context, true);
        com.quanonix.adtres.Utilities.choosedecorateDialog(chooserDlg, isLandscape, isAnotherLandscape);
    }

    /**
     * Does nothing if showChooser has not yet created the dialog; any exception from dismissing is
     * printed, not rethrown.
     */
    public void dismiss()
    {
        try {
            if (chooserDlg != null) {
                chooserDlg.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
