/*
 * Drives a RecyclerView list of per-content transfer rows, each backed by one GroupViewData that
 * holds its name, size text, progress value and result state. initSystemSettings must run first to
 * build the rows from TransferStatusInfo entries. After that, the updateUI_ methods find rows by
 * content type, change that row's data and ask RecyclerView to rebind it. getView then turns that
 * data into visible state, with a fade animation when a row first switches from in progress to a
 * result. A result state of 0 means in progress (spinner shown), -1 means no result yet, and
 * otherwise it holds the done or important drawable id.
 */
package com.teltario.datatransfer.wireless.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.datatransfer.wireless.AppContext;
import com.teltario.datatransfer.wireless.R;
import com.teltario.datatransfer.wireless.Util;
import com.teltario.datatransfer.wireless.ui.status.TransferStatusInfo;
import com.quanonix.adtres.AnimalCallBack;
import com.quanonix.adtres.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsListViewAdapter extends RecyclerView.Adapter<SettingsListViewAdapter.ViewHolder> {
    private Context mContext = null;
    private Handler mUIHandler = null;
    private ArrayList<GroupViewData> mGroupViewDataList = new ArrayList<GroupViewData>();
    /**
     * Keyed by content type; put overwrites, so with duplicate content types only the last row is
     * kept here, while the list keeps all of them.
     */
    private Map<Integer, GroupViewData> mContentType_ViewHolderDataMap = new HashMap<Integer, GroupViewData>();

    /**
     * The only install status string that changes a row in updateUI_ZenUIAPKInstallStatus; every
     * other value is ignored.
     */
    public static final String INSTALL_STATUS_INSTALL_FAIL = "INSTALL_FAIL";



    public int nCurrentProgress = 0;

    private static final String TAG = "SettingsListViewAdapter";

    public SettingsListViewAdapter(Context context, Handler handler) {
        this.mContext = context;
        this.mUIHandler = handler;
    }

    /**
     * Appends to the existing list without clearing it, so calling this twice shows each entry
     * twice. It does not notify the adapter, so call it before the adapter is attached or notify
     * afterwards.
     */
    public void initSystemSettings(ArrayList<TransferStatusInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            TransferStatusInfo info = list.get(i);
            GroupViewData viewData = new GroupViewData();
            viewData.mContentType = info.getItemKeyToInt();
            viewData.mCountPercent = info.getCountPercent();
            viewData.mTotalCount = info.getTotalCount();
            viewData.nCircleProgress = info.getCircleProgress();
            viewData.mContentName = info.getAppName();
            viewData.mCountPercent = info.getCountPercent();
            viewData.mTransferResultResId = info.getTransferStatus();
            viewData.mContentTotalSizeForCalProgress = info.getSize();
            viewData.mFailedResult = info.getErrorCode();
            mGroupViewDataList.add(viewData);
            mContentType_ViewHolderDataMap.put(viewData.mContentType, viewData);
        }
    }


    /**
     * Any row not already marked done, including rows in progress (0) and rows with no result
     * (-1), is switched to the important icon, and then the whole list is rebound.
     */
    public void updateUI_DeviceDisconnected() {
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData data = mGroupViewDataList.get(i);
            if (data.mTransferResultResId != R.drawable.ic_asus_ic_done) {
                data.mTransferResultResId = R.drawable.ic_asus_ic_important;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike the backup-start method below, this does not break after the first match, so every
     * row with this content type is reset to in progress.
     */
    public void updateUI_TaskStart(int content) {
        if (!Util.isZenUIAppModule(content)) {
            return;
        }
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData data = mGroupViewDataList.get(i);
            if (data.mContentType != content) {
                continue;
            }
            // A value of 0 already means in progress, so rebinding it again would only redo work.
            if (data.mTransferResultResId == 0) {
                //skip if animation is already started
                continue;
            }
            data.mTransferResultResId = 0;
            final int index = i;
            notifyItemChanged(index);
        }
    }

    /**
     * The JSON string is not read here; only the first matching row that is not already in
     * progress is reset to 0 and rebound.
     */
    public void updateUI_ZenUIBackupStart(String jstr, int content) {
        if (!Util.isZenUIAppModule(content)) {
            return;
        }
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData data = mGroupViewDataList.get(i);
            if (data.mContentType != content) {
                continue;
            }
            if (data.mTransferResultResId == 0) {
                //skip if animation is already started
                continue;
            }
            data.mTransferResultResId = 0;
            final int index = i;
            notifyItemChanged(index);
            break;
        }
    }

    /**
     * If the JSON cannot be parsed, both values stay 0 and the exception is only printed.
     */
    public void updateUI_ZenUIBackupProgress(String jstr, int content) {
        if (!Util.isZenUIAppModule(content)) {
            return;
        }
        long transferred = 0;
        long totalSize = 0;
        try {
            JSONObject jsonObject = new JSONObject(jstr);
            transferred = jsonObject.getLong("transferred");
            totalSize = jsonObject.getLong("total_size");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData data = mGroupViewDataList.get(i);
            if (data.mContentType != content) {
                continue;
            }
            // Backup covers the first tenth of the bar, for example 500 of 1000 bytes gives 0.5 *
            // 10 = 5.
            data.nCircleProgress = (int) (((float) transferred / totalSize) * 10);
            final int index = i;
            // The payload is not read by this adapter, because only the two-argument
            // onBindViewHolder is overridden, so the whole row is rebound.
            notifyItemChanged(index, R.id.progress);
            break;
        }
    }

    public void updateUI_ZenUIRestoreProgress(String jstr, int content) {
        if (!Util.isZenUIAppModule(content)) {
            return;
        }
        long transferred = 0;
        long totalSize = 0;
        try {
            JSONObject jsonObject = new JSONObject(jstr);
            transferred = jsonObject.getLong("transferred");
            totalSize = jsonObject.getLong("total_size");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData data = mGroupViewDataList.get(i);
            if (data.mContentType != content) {
                continue;
            }
            // Restore covers the last tenth of the bar, for example 500 of 1000 bytes gives 90 + 5
            // = 95.
            data.nCircleProgress = 90 + (int) (((float) transferred / totalSize) * 10);
            final int index = i;
            notifyItemChanged(index, R.id.progress);
            break;
        }
    }

    /**
     * The reported percent is used as is, so a missing or bad JSON value sets the bar to 0.
     */
    public void updateUI_TunnelProgress(String jstr, int content) {
        if (!Util.isTunnelAppModule(content)) {
            return;
        }
        int percent = 0;
        try {
            JSONObject jsonObject = new JSONObject(jstr);
            percent = jsonObject.getInt("percent");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData data = mGroupViewDataList.get(i);
            if (data.mContentType != content) {
                continue;
            }
            data.nCircleProgress = percent;
            final int index = i;
            // A row that still shows a result or no-result state is first switched to in progress
            // with a full rebind; a row already in progress only gets a progress payload rebind.
            if (data.mTransferResultResId != 0) {
                data.mTransferResultResId = 0;
                notifyItemChanged(index);
            } else {
                notifyItemChanged(index,R.id.progress);
            }
            break;
        }
    }

    public void updateUI_ZenUIRestoreFinish(String jstr, int content) {
        if (!Util.isZenUIAppModule(content)) {
            return;
        }
        // These defaults apply when parsing fails, so a bad JSON string marks the row failed with
        // error 1.
        boolean stt = false;
        int nResult = 1;
        try {
            JSONObject jsonObject = new JSONObject(jstr);
            stt = jsonObject.getBoolean("result");
            // Without an error_code key, nResult stays 1, which getFailText maps to the generic
            // failure text.
            if (jsonObject.has("error_code")) {
                nResult = jsonObject.getInt("error_code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData data = mGroupViewDataList.get(i);
            if (data.mContentType != content) {
                continue;
            }
            if (stt == true) {
                data.mTransferResultResId = R.drawable.ic_asus_ic_done;
            } else {
                data.mTransferResultResId = R.drawable.ic_asus_ic_important;
                data.mFailedResult = nResult;
            }
            final int index = i;
            notifyItemChanged(index);
            break;
        }
    }


    /**
     * stt must not be null, because equals is called on it before any check.
     */
    public void updateUI_ZenUIAPKInstallStatus(int content, String stt) {
        if (!Util.isZenUIAppModule(content)) {
            return;
        }
        if (!stt.equals(INSTALL_STATUS_INSTALL_FAIL)) {
            return;
        }

        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData data = mGroupViewDataList.get(i);
            if (data.mContentType == content) {
                data.mTransferResultResId = R.drawable.ic_asus_ic_important;
                final int index = i;
                notifyItemChanged(index);
                break;
            }
        }
    }

    /**
     * nCurrentProgress is reset on every call, even if no row matches the content type.
     */
    public void updateUI_ResultImage(int content, int errorCode) {
        nCurrentProgress = 0;
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData data = mGroupViewDataList.get(i);
            if (data.mContentType != content) {
                continue;
            }
            if (errorCode == 0) {
                data.mTransferResultResId = R.drawable.ic_asus_ic_done;
            } else {
                data.mTransferResultResId = R.drawable.ic_asus_ic_important;
                // keep a more specific error code already recorded
                if (data.mFailedResult == 1) {
                    data.mFailedResult = errorCode;
                }
            }
            final int index = i;
            notifyItemChanged(index);
            break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed as null, so the root layout params from the item layout are not
        // applied against the RecyclerView.
        View iView = LayoutInflater.from(mContext).inflate(R.layout.transfer_progress_item_stytle, null);
        return new ViewHolder(iView);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay tied to a row if rows are added or moved.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GroupViewData data = mGroupViewDataList.get(position);
        getView(position, holder);
    }

    @Override
    public int getItemCount() {
        return mGroupViewDataList.size();
    }

    private Map<Integer, View> mMapView = new HashMap<Integer, View>();

    /**
     * Every visible property is set on each bind, because holders are recycled and otherwise would
     * keep the icon, colour or visibility of an earlier row.
     */
    private void getView(final int position, final ViewHolder finalHolder) {
        int nColorFocus;
        // This colour is used for failure text and for the failure icon tint, and it depends on
        // the current theme.
        if(Utilities.isLightTheme(mContext)) {
            nColorFocus = mContext.getColor(R.color.bin_focus_color_unremovable_light);
        }else{
            nColorFocus = mContext.getColor(R.color.bin_focus_color_unremovable);
        }
        finalHolder.mImgIcon.setVisibility(View.GONE);
        final GroupViewData viewData = mGroupViewDataList.get(position);
        finalHolder.mTxtContentName.setText(viewData.mContentName);
        finalHolder.mTxtContentSize.setText(viewData.mCountPercent);
        finalHolder.mImgMore.setVisibility(View.GONE);
        finalHolder.mProgressBar2.setAlpha(1);
        // In progress: the spinner is shown, the result icon is hidden and the size text uses the
        // normal description colour.
        if (viewData.mTransferResultResId == 0) {
            finalHolder.mImgTransferResult.setVisibility(View.GONE);
            finalHolder.mProgressBar2.setVisibility(View.VISIBLE);
            finalHolder.mTxtContentSize.setTextColor(Utilities.getContentItemDescriptionTextColor(mContext));
        } else {
            // -1 has no drawable, so the image is left alone for rows that have no result.
            if (viewData.mTransferResultResId != -1) {
                Util.setCompatVectorDrawable(mContext, finalHolder.mImgTransferResult, viewData.mTransferResultResId);
            }

            // On a row's first bind, or after its result has already been animated, the result is
            // shown at once with no animation. For example, a row built with the done icon is
            // shown as done on its first bind, and bFirstShow then becomes false.
            if (viewData.bFirstShow || viewData.isSetDone) {
                if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                    finalHolder.mTxtContentSize.setText(getFailText(viewData.mContentType, viewData.mFailedResult));
                    finalHolder.mTxtContentSize.setTextColor(nColorFocus);
                } else {
                    finalHolder.mTxtContentSize.setText(viewData.mCountPercent);
                }
                finalHolder.mImgTransferResult.setVisibility(View.VISIBLE);
                if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_done) {
                    finalHolder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(Utilities.getAppColor(mContext, true)));
                }
                finalHolder.mProgressBar2.setVisibility(View.GONE);
                viewData.bFirstShow = false;
                // A row first shown with -1 keeps isSetDone false, so a later done or important
                // result will still run the fade animation once.
                if (viewData.mTransferResultResId != -1) {
                    viewData.isSetDone = true;
                }

            } else if (!viewData.isSetDone) {
                // Only done and important trigger the animation; any other non-zero id on a later
                // bind leaves the row unchanged here.
                if (!viewData.isSetDone && (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important || viewData.mTransferResultResId == R.drawable.ic_asus_ic_done)) {
                    // The size text fades out and the failure text or size text is set in the
                    // callback, so the change happens while the text is hidden.
                    Utilities.doViewAnimal(finalHolder.mTxtContentSize, finalHolder.mTxtContentSize, new AnimalCallBack() {
                        @Override
                        public void onFadeOutAnimalEnd() {
                            if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                                finalHolder.mTxtContentSize.setText(getFailText(viewData.mContentType, viewData.mFailedResult));
                                finalHolder.mTxtContentSize.setTextColor(nColorFocus);
                            } else {
                                finalHolder.mTxtContentSize.setText(viewData.mCountPercent);
                            }
                        }
                    });
                    // The spinner is replaced by the result icon in the callback. The callback
                    // reads viewData when it runs, so it uses the result that is current at that
                    // moment.
                    Utilities.doViewAnimal(finalHolder.mProgressBar2, finalHolder.mImgTransferResult, new AnimalCallBack() {
                        @Override
                        public void onFadeOutAnimalEnd() {
                            finalHolder.mImgTransferResult.setVisibility(View.VISIBLE);
                            Util.setCompatVectorDrawable(mContext, finalHolder.mImgTransferResult, viewData.mTransferResultResId);
                            if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_done) {
                                finalHolder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(Utilities.getAppColor(mContext, true)));
                            }
                            finalHolder.mProgressBar2.setVisibility(View.GONE);
                        }
                    });

                    // Set right after the animations start, so a rebind during the fade takes the
                    // static branch above and does not start the animation again.
                    viewData.isSetDone = true;
                }
            }
        }
        // These overrides set the stored progress, so done always shows 100 and important shows 0
        // on the bar, whatever progress was reported before.
        if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_done) {
            finalHolder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(Utilities.getAppColor(mContext, true)));
            viewData.nCircleProgress = 100;
        } else if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
            viewData.nCircleProgress = 0;
            finalHolder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(nColorFocus));
        } else if (viewData.mTransferResultResId == -1) {
            finalHolder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(mContext.getColor(R.color.recent_hostory)));
        }

        // The bar is restyled on every bind before the progress is applied.
        Util.setProgressBar(finalHolder.mProgressBar, mContext);

        finalHolder.mProgressBar.setProgress(viewData.nCircleProgress);
    }

    // working mode 2 is backup; error 3 is storage shortage, error 4 is a lost connection
    private String getFailText(int content, int error) {
        // Outside mode 2, only error 4 has its own text; every other code, including the default
        // 1, gets the generic restore failure text.
        if (AppContext.workingMode == 2) {
            if (error == 3) {
                return mContext.getString(R.string.device_storage_not_enough_backup);
            } else if (error == 4) {
                return mContext.getString(R.string.transfer_fail_code_2003);
            }
            return mContext.getString(R.string.transfer_fail_v2);
        } else {
            if (error == 4) {
                return mContext.getString(R.string.restore_fail_code_2003);
            }
            return mContext.getString(R.string.transfer_failed_0903);
        }
    }

    /**
     * Holds the row views looked up once from the inflated item layout, so binding does not need
     * to search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected View iView = null;
        TextView mTxtContentName = null;
        TextView mTxtContentSize = null;
        ImageView mImgTransferResult = null;

        ImageView mImgMore = null;
        ImageView mImgIcon = null;
        /**
         * mProgressBar is the bar that shows nCircleProgress, while mProgressBar2 is the spinner
         * that is shown while a row is in progress.
         */
        ProgressBar mProgressBar = null;
        ProgressBar mProgressBar2 = null;

        public ViewHolder(View itemView) {
            super(itemView);
            iView = itemView;
            this.mTxtContentName = (TextView) itemView.findViewById(R.id.txt_contentName);
            this.mImgTransferResult = (ImageView) itemView.findViewById(R.id.img_result);
            this.mTxtContentSize = (TextView) itemView.findViewById(R.id.txt_size);
            this.mProgressBar2 = (ProgressBar) itemView.findViewById(R.id.load_progress2);

            this.mImgMore = (ImageView) itemView.findViewById(R.id.img_more);
            this.mImgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
            this.mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }
    }

    /**
     * Mutable per-row state, shared by the list, the content-type map and the animation callbacks,
     * which read it after the bind has finished.
     */
    private final class GroupViewData {
        int mContentType = 0;
        String mContentName = null;
        String mCountPercent = null;
        /**
         * 0 means in progress, -1 means no result yet, and any other value is a drawable id.
         */
        int mTransferResultResId = -1;
        long mContentTotalSizeForCalProgress = 0;
        int nCircleProgress = 0;
        int mTotalCount = 0;
        /**
         * isSetDone and bFirstShow together decide in getView whether a result is shown at once or
         * with the one-time fade animation.
         */
        boolean isSetDone = false;
        boolean bFirstShow = true;
        /**
         * 1 is the default that updateUI_ResultImage is allowed to overwrite with a more specific
         * code.
         */
        int mFailedResult = 1;
    }
}
