/*
 * Shows one row per restored content module in a RecyclerView and tracks each module's progress,
 * its final result and the overall restore progress. initData must run first: it builds the row
 * list, one progress record per module, the total size weight and the module count. Progress and
 * finish callbacks then find the row for a content type, update it and call notifyItemChanged;
 * file modules go through the download methods and base DB modules through the write methods.
 * Overall percent and completion go to the given Handler as messages 8001 and 8002.
 */
package com.teltario.datatransfer.icloud.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.datatransfer.icloud.R;
import com.teltario.datatransfer.icloud.ui.common.ModuleInfo;
import com.teltario.datatransfer.icloud.ui.common.ProgressInfo;
import com.teltario.datatransfer.icloud.ui.common.Util;
import com.quanonix.adtres.AnimalCallBack;
import com.quanonix.adtres.Logger;
import com.quanonix.adtres.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransferListViewAdapter extends RecyclerView.Adapter<TransferListViewAdapter.ViewHolder> {
    private static final String TAG = "TransferListViewAdapter";
    private Context 			mContext = null;
    /**
     * May be null, in which case the progress and completion messages are simply not sent.
     */
    private Handler mUIHandler = null;
    /**
     * Row state in display order; an index into this list is the adapter position.
     */
    private ArrayList<GroupViewData> mGroupViewDataList = new ArrayList<GroupViewData>();
    /**
     * One record per row, matched by content type, holding the last size reported for that module
     * so the overall total can be summed.
     */
    private ArrayList<ProgressInfo> progressInfos;
    //key: mContentType
    private Map<Integer, GroupViewData> mContentType_ViewHolderDataMap  = new HashMap<Integer, GroupViewData>();
    /**
     * Highest overall progress size sent so far; it only ever grows.
     */
    private long	mCurrentSize = 0;
    /**
     * Sum of module weights: 1024 per item for base DB modules, data size for the others.
     */
    private long    mTotalSize = 0;

    /**
     * mModuleCount is the number of rows; mCurrentCount is the number of finish reports, and can
     * be lowered again by isModuleNotDone.
     */
    private int mModuleCount = 0;
    private int mCurrentCount = 0;

    /**
     * Set by any failure and cleared by isModuleNotDone; it decides arg1 of the completion
     * message.
     */
    private boolean mHasFailed = false;

    public TransferListViewAdapter(Context context, Handler handler)
    {
        progressInfos = new ArrayList<ProgressInfo>();
        mContext = context;
        mUIHandler = handler;
    }

    /**
     * Looks up Integer keys 0 through size inclusive, so the map must be keyed by boxed ints;
     * missing keys give null and are skipped. Each ModuleInfo becomes a row, a progress record and
     * a share of the total weight.
     */
    public void initData(Map dataList, int size)
    {
        ModuleInfo dataInfo = null;

        for (int module_index = 0; module_index <= size; module_index ++) {
            dataInfo = (ModuleInfo)dataList.get(module_index);
            if (dataInfo == null) {
                continue;
            }

            GroupViewData data = new GroupViewData();
            data.mContentType = dataInfo.getModuleType();
            data.mContentSize = dataInfo.getDataSize();
            data.mTotalCount = dataInfo.getItemCount();
            data.mContentName = mContext.getResources().getString(Util.getModuleDisplayNameRsID(dataInfo.getModuleType()));
            // Plural string only when the count is above 1; 0 and 1 use the singular form. The
            // text starts as "0/N".
            if (data.mTotalCount > 1) {
                data.mCountPercent = mContext.getString(R.string.restoring_status) + " " + "0/" +
                        mContext.getString(R.string.items_r, data.mTotalCount);
            } else {
                data.mCountPercent = mContext.getString(R.string.restoring_status) + " " + "0/" +
                        mContext.getString(R.string.item_r, data.mTotalCount);
            }

            // Example: a base DB module with 50 items adds 51,200, the same 1024 per item that
            // updateUI_WriteProgress reports; a file module adds its data size.
            if (Util.isBaseDBModule(dataInfo.getModuleType())) {
                mTotalSize += (1024 * dataInfo.getItemCount());
            } else {
                mTotalSize += dataInfo.getDataSize();
            }

            mModuleCount++;

            ProgressInfo progressInfo = new ProgressInfo();
            progressInfo.setContentType(dataInfo.getModuleType());
            progressInfos.add(progressInfo);

            mGroupViewDataList.add(data);
            mContentType_ViewHolderDataMap.put(data.mContentType, data);
        }
    }

    /**
     * Clears isSetDone on every row that is not done, so a failed or pending row plays the finish
     * animation again the next time it is bound in a final state.
     */
    public void resetViewDataDone() {
        for (int i = 0; i < mGroupViewDataList.size(); i++) {
            GroupViewData viewData = mGroupViewDataList.get(i);
            if(viewData.mTransferResultResId != R.drawable.ic_asus_ic_done) {
                viewData.isSetDone = false;
            }
        }
    }

    /**
     * Prepares a module for retry. It returns true when the first row with that type is not done,
     * and false when it is done or the type is absent. It also clears mHasFailed for the whole
     * list. If any finish was counted, one is taken back and the row goes to in progress (0), so a
     * later finish can again reach the module count. The row is not notified here.
     */
    public boolean isModuleNotDone(int content){
        boolean retval = false;
        for (int i = 0; i < mGroupViewDataList.size(); ++i)
        {
            GroupViewData data = mGroupViewDataList.get(i);
            if (data.mContentType == content)
            {
                if (data.mTransferResultResId != R.drawable.ic_asus_ic_done) {
                    mHasFailed = false;
                    if(mCurrentCount > 0){
                        mCurrentCount--;
                        data.mTransferResultResId = 0;
                    }
                    retval = true;
                }
                break;
            }
        }
        return retval;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Sync Callback functions
    // ////////////////////////////////////////////////////////////////////////
    public void updateUI_TaskStart(int contentType) {
        // Puts the first row of this type into the in-progress state (0) and rebinds it, so the
        // result image hides and the bar shows. Rows already at 0 are skipped, which avoids a
        // redundant rebind.
        for (int i = 0; i < mGroupViewDataList.size(); ++i)
        {
            GroupViewData data = mGroupViewDataList.get(i);
            if (data.mContentType == contentType && data.mTransferResultResId != 0)
            {
                data.mTransferResultResId = 0;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Stores this module's new size, sums all records and sends the overall percent. Being
     * synchronized, it serializes updates to mCurrentSize.
     */
    private synchronized void updateUI_TotalProgress(int contentType, long tempCurrentSize) {
        long totalCurrentSize = 0;
        double percent = 0;
        for (int i = 0; i < progressInfos.size(); i++) {
            ProgressInfo progressInfo = progressInfos.get(i);
            if (progressInfo.getContentType() == contentType) {
                progressInfo.setCurrentSize(tempCurrentSize);
                totalCurrentSize += tempCurrentSize;
            } else {
                totalCurrentSize += progressInfo.getCurrentSize();
            }
        }
        // Only growth is sent, so a lower report, such as one after a retry, never moves the
        // overall percent back.
        if (totalCurrentSize > mCurrentSize) {
            mCurrentSize = totalCurrentSize;
            // Example: a total of 10,240 and a sum of 5,120 give 50.0, sent as the boxed obj of
            // message 8001.
            percent = (mCurrentSize * 100.0) / (float) mTotalSize;
            if (mUIHandler != null) {
                Message.obtain(mUIHandler, 8001, 0, 0, percent).sendToTarget();
            }
        }
    }

    /**
     * Counts one finish report. The completion message goes out only when the count equals
     * mModuleCount, with arg1 1 if any module failed and 0 otherwise. Example: with 3 modules, the
     * third report sends it; extra reports past that do not resend.
     */
    private synchronized void checkAllDone() {
        mCurrentCount++;
        Logger.d(TAG, "checkAllDone mCurrentCount:" + mCurrentCount + " mModuleCou:" + mModuleCount);
        if (mCurrentCount == mModuleCount) {
            int result = 0;
            if(mHasFailed == true){
                result = 1;
            }
            if (mUIHandler != null) {
                Message.obtain(mUIHandler, 8002, result, 0, null).sendToTarget();
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // Sync Callback functions
    // ////////////////////////////////////////////////////////////////////////
    public void updateUI_DownloadProgress(int contentType, int percent, long currentSize) {
        // Only file-module rows react; other content types leave everything unchanged. These byte
        // updates do not feed the overall total; updateUI_Downloaded adds the full size on
        // success.
        String statusFormatOriginal = mContext.getString(R.string.restoring_status) + " ";
        String currentSizeText = null;

        if (Util.isFileModule(contentType) == true) {
            for (int i = 0; i < mGroupViewDataList.size(); ++i)
            {
                GroupViewData data = mGroupViewDataList.get(i);
                if (data.mContentType == contentType)
                {
                    // Long integer math, for example 512 of 2,048 bytes gives 25; a currentSize
                    // beyond the module size is clamped to 100.
                    data.nCircleProgress = (int)(100 * currentSize / data.mContentSize);
                    if (data.nCircleProgress > 100)
                        data.nCircleProgress = 100;
                    currentSizeText = statusFormatOriginal+ Util.formatFileSize(currentSize) + "/" +  Util.formatFileSize(data.mContentSize);
                    data.mCountPercent = currentSizeText;
                    // The first progress on an untouched row (-1) switches it to in progress with
                    // a full rebind. Later updates send payload notifications, which let
                    // RecyclerView rebind the same holder in place; only the two-argument bind is
                    // overridden, so the whole row is rebound.
                    if(data.mTransferResultResId == -1) {
                        data.mTransferResultResId = 0;
                        notifyItemChanged(i);
                    } else {
                        notifyItemChanged(i, R.id.progress);
                        notifyItemChanged(i, R.id.txt_size);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Records the final result of a file module. Success marks the row done, shows the completed
     * text with item count and size, and counts the full size toward the overall total. Failure
     * marks it with the important drawable and sets mHasFailed. Either way one finish is counted
     * and the row rebinds.
     */
    public void updateUI_Downloaded(int contentType, boolean result, int itemCount){
        Logger.d(TAG, "updateUI_Downloaded contentType:" + contentType + " result:" + result);
        String formatString = mContext.getString(R.string.restore_completed) + " ";
        if (Util.isFileModule(contentType) == true) {
            for (int i = 0; i < mGroupViewDataList.size(); ++i) {
                GroupViewData data = mGroupViewDataList.get(i);
                if (data.mContentType == contentType) {
                    if(result){
                        data.mTransferResultResId = R.drawable.ic_asus_ic_done;
                        if (data.mTotalCount > 1) {
                            data.mCountPercent = formatString + mContext.getString(R.string.items_r, data.mTotalCount) + "/" + Util.formatFileSize(data.mContentSize);
                        } else {
                            data.mCountPercent = formatString + mContext.getString(R.string.item_r, data.mTotalCount) + "/" + Util.formatFileSize(data.mContentSize);
                        }
                        updateUI_TotalProgress(contentType, data.mContentSize);
                    } else {
                        data.mTransferResultResId = R.drawable.ic_asus_ic_important;
                        mHasFailed = true;
                    }
                    checkAllDone();
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * True while any file-module row is neither done nor failed, which includes rows still
     * untouched (-1).
     */
    public boolean hasDownloadTaskDoing() {
        Logger.d(TAG, "hasDownloadTaskDoing");
        boolean ret = false;
        for (int i = 0; i < mGroupViewDataList.size(); ++i) {
            GroupViewData data = mGroupViewDataList.get(i);
            if (Util.isFileModule(data.mContentType) == true) {
                if ((data.mTransferResultResId != R.drawable.ic_asus_ic_important) &&
                        (data.mTransferResultResId != R.drawable.ic_asus_ic_done)) {
                    ret = true;
                    break;
                }
            }
        }
        Logger.d(TAG, "hasDownloadTaskDoing : " + ret);
        return ret;
    }

    /**
     * Only base DB rows react. The caller's percent drives the ring directly, capped at 100, and
     * the text shows itemCount against the total.
     */
    public void updateUI_WriteProgress(int contentType, int percent, int itemCount) {
        String statusFormatOriginal = mContext.getString(R.string.restoring_status) + " ";
        String currentSizeText = null;

        if (Util.isBaseDBModule(contentType) == true) {
            for (int i = 0; i < mGroupViewDataList.size(); ++i)
            {
                GroupViewData data = mGroupViewDataList.get(i);
                if (data.mContentType == contentType)
                {
                    data.nCircleProgress = percent;
                    if (data.nCircleProgress > 100)
                        data.nCircleProgress = 100;
                    if (data.mTotalCount > 1) {
                        currentSizeText = statusFormatOriginal+ itemCount +"/" + mContext.getString(R.string.items_r, data.mTotalCount);
                    } else {
                        currentSizeText = statusFormatOriginal+ itemCount +"/" + mContext.getString(R.string.item_r, data.mTotalCount);
                    }
                    data.mCountPercent = currentSizeText;
                    // Uses the same 1024-per-item weight as initData, so 20 written items report
                    // 20,480.
                    updateUI_TotalProgress(contentType, 1024 * itemCount);
                    if(data.mTransferResultResId == -1) {
                        data.mTransferResultResId = 0;
                        notifyItemChanged(i);
                    } else {
                        notifyItemChanged(i, R.id.progress);
                        notifyItemChanged(i, R.id.txt_size);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Same pattern as updateUI_Downloaded, but base DB only. The text has no size and nothing is
     * added to the total here, so the overall total keeps whatever the last write progress
     * reported.
     */
    public void updateUI_WriteFinish(int contentType, boolean result){
        Logger.d(TAG, "updateUI_WriteFinish contentType:" + contentType + " result:" + result);
        String formatString = mContext.getString(R.string.restore_completed) + " ";
        if (Util.isBaseDBModule(contentType) == true) {
            for (int i = 0; i < mGroupViewDataList.size(); ++i) {
                GroupViewData data = mGroupViewDataList.get(i);
                if (data.mContentType == contentType) {
                    if(result){
                        data.mTransferResultResId = R.drawable.ic_asus_ic_done;
                        if (data.mTotalCount > 1) {
                            data.mCountPercent = formatString + mContext.getString(R.string.items_r, data.mTotalCount);
                        } else {
                            data.mCountPercent = formatString + mContext.getString(R.string.item_r, data.mTotalCount);
                        }
                    } else {
                        data.mTransferResultResId = R.drawable.ic_asus_ic_important;
                        mHasFailed = true;
                    }
                    checkAllDone();
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Marks a base DB row as failed and flags isNoPermission, so the bind shows the no-permission
     * text instead of the generic failure. It counts as a finish like any other result.
     */
    public void updateUI_NoWritePermission(int contentType){
        Logger.d(TAG, "updateUI_NoWritePermission contentType:" + contentType);
        mContext.getString(R.string.restore_completed);
        if (Util.isBaseDBModule(contentType) == true) {
            for (int i = 0; i < mGroupViewDataList.size(); ++i) {
                GroupViewData data = mGroupViewDataList.get(i);
                if (data.mContentType == contentType) {
                    data.mTransferResultResId = R.drawable.ic_asus_ic_important;
                    mHasFailed = true;
                    data.isNoPermission = true;
                    checkAllDone();
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(mContext).inflate(R.layout.icloud_transfer_progress_item_stytle, null);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GroupViewData viewData = mGroupViewDataList.get(position);
        getView(position, holder);
    }

    /**
     * Binds one row from its GroupViewData. The row's state code picks the in-progress layout or
     * the result layout, and the first bind of a final state animates the change.
     */
    private void getView(final int position, final ViewHolder finalHolder) {
        // The light-theme variant is picked when Utilities reports a light theme.
        int colorResid = -1;
        if (Utilities.isLightTheme(mContext)) {
            colorResid = R.color.bin_focus_color_unremovable_light;
        } else {
            colorResid = R.color.bin_focus_color_unremovable;
        }
        final int errorColor = mContext.getColor(colorResid);
        finalHolder.iView.setClickable(false);
        final GroupViewData viewData = mGroupViewDataList.get(position);
        finalHolder.mTxtContentName.setText(viewData.mContentName);
        finalHolder.mProgressBar.setAlpha(1);
        // Final states force the ring value: done gives 100 and failed gives 0. The ring is drawn
        // at the end of this method.
        if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_done) {
            viewData.nCircleProgress = 100;
            finalHolder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(Utilities.getAppColor(mContext, true)));
        } else if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
            viewData.nCircleProgress = 0;
            finalHolder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(errorColor));
        }

        // In progress: the result image is hidden, the bar is visible and the status text uses the
        // theme description color.
        if (viewData.mTransferResultResId == 0) {
            finalHolder.mImgTransferResult.setVisibility(View.GONE);
            finalHolder.mProgressBar.setAlpha(1);
            if (finalHolder.mProgressBar.getVisibility() != View.VISIBLE) {
                finalHolder.mProgressBar.setVisibility(View.VISIBLE);
            }
            int themeColor = Utilities.getContentItemDescriptionTextColor(mContext);
            finalHolder.mTxtContentSize.setTextColor(themeColor);
            finalHolder.mTxtContentSize.setText(viewData.mCountPercent);
        } else {
            // An untouched row (-1) has no drawable to set.
            if (viewData.mTransferResultResId != -1) {
                Util.setCompatVectorDrawable(mContext, finalHolder.mImgTransferResult, viewData.mTransferResultResId, false, false);
            }
            // Animate only the first time a finished state is shown
            if (viewData.isSetDone || !(viewData.mTransferResultResId == R.drawable.ic_asus_ic_important ||
                    viewData.mTransferResultResId == R.drawable.ic_asus_ic_done)) {
                // Untouched rows keep their current visibility here; the lines after this branch
                // decide it.
                if (viewData.mTransferResultResId != -1) {
                    finalHolder.mProgressBar.setVisibility(View.GONE);
                    finalHolder.mImgTransferResult.setVisibility(View.VISIBLE);
                }
                if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                    if(viewData.isNoPermission){
                        finalHolder.mTxtContentSize.setText(R.string.no_permission_to_restore);
                    } else {
                        finalHolder.mTxtContentSize.setText(R.string.target_restore_fail_status);
                    }
                    finalHolder.mTxtContentSize.setTextColor(errorColor);
                    finalHolder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(errorColor));
                } else {
                    int themeColor = Utilities.getContentItemDescriptionTextColor(mContext);
                    finalHolder.mTxtContentSize.setText(viewData.mCountPercent);
                    finalHolder.mTxtContentSize.setTextColor(themeColor);
                }
            } else {
                // First display of a final state: the text fades out and its callback fills in the
                // result text and color. The bar is animated toward the result image, whose
                // callback sets the drawable and tint.
                Utilities.doViewAnimal(finalHolder.mTxtContentSize, finalHolder.mTxtContentSize, new AnimalCallBack() {
                    @Override
                    public void onFadeOutAnimalEnd() {
                        if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                            if(viewData.isNoPermission){
                                finalHolder.mTxtContentSize.setText(R.string.no_permission_to_restore);
                            } else {
                                finalHolder.mTxtContentSize.setText(R.string.target_restore_fail_status);
                            }
                            finalHolder.mTxtContentSize.setTextColor(errorColor);
                        } else {
                            int themeColor = Utilities.getContentItemDescriptionTextColor(mContext);
                            finalHolder.mTxtContentSize.setText(viewData.mCountPercent);
                            finalHolder.mTxtContentSize.setTextColor(themeColor);
                        }
                    }
                });
                Utilities.doViewAnimal(finalHolder.mProgressBar, finalHolder.mImgTransferResult, new AnimalCallBack() {
                    @Override
                    public void onFadeOutAnimalEnd() {
                        finalHolder.mProgressBar.setVisibility(View.GONE);
                        Util.setCompatVectorDrawable(mContext, finalHolder.mImgTransferResult, viewData.mTransferResultResId, false, false);
                        if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                            finalHolder.mImgTransferResult.setImageTintList(ColorStateList.valueOf(errorColor));
                        }
                        finalHolder.mImgTransferResult.setVisibility(View.VISIBLE);
                    }
                });
                // Set at once, not in the callbacks, so any rebind before the animation ends takes
                // the static path.
                viewData.isSetDone = true;
            }
            // Whichever path ran, a row that is not in progress ends with the result image shown
            // and the bar hidden; for -1 rows the image is emptied below.
            finalHolder.mImgTransferResult.setVisibility(View.VISIBLE);
            finalHolder.mProgressBar.setVisibility(View.GONE);
            // An untouched row has no result icon, so one left from a reused row is cleared.
            if (viewData.mTransferResultResId == -1) {
                finalHolder.mImgTransferResult.setImageDrawable(null);
            }


            // This repeats the failure text and the theme error color set above.
            if (viewData.mTransferResultResId == R.drawable.ic_asus_ic_important) {
                finalHolder.mTxtContentSize.setText(viewData.isNoPermission ? R.string.no_permission_to_restore : R.string.target_restore_fail_status);
                int colorTest = errorColor;
                finalHolder.mTxtContentSize.setTextColor(colorTest);
            }

            if (viewData.mTransferResultResId != -1) {
                Util.setCompatVectorDrawable(mContext, finalHolder.mImgTransferResult, viewData.mTransferResultResId, false, false);
            }

        }
        // mProgress shows the row's percentage; Util.setProgressBar is applied after the value is
        // set.
        finalHolder.mProgress.setProgress(viewData.nCircleProgress);

        Util.setProgressBar(finalHolder.mProgress, mContext);
        // Icon chosen from the content type, not from the row position.
        finalHolder.mImgIcon.setImageResource(Util.getPlaceHolderIcon(viewData.mContentType));
    }

    @Override
    public int getItemCount() {
        return  mGroupViewDataList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    /**
     * Per-row state shared by the callbacks and the bind code. Callbacks change it in place and
     * then notify the row.
     */
    private final class GroupViewData {
        int mContentType = 0;
        String mContentName = null;
        String mCountPercent = null;
        /**
         * State code: -1 untouched, 0 in progress, or the done or important drawable id once
         * finished. Every method compares against these four values.
         */
        int mTransferResultResId = -1;
        long mContentSize = 0;
        int nCircleProgress = 0;
        int mTotalCount = 0;
        /**
         * Whether the finish animation has already been played for this row.
         */
        boolean isSetDone = false;
        boolean isNoPermission = false;
    }

    /**
     * mProgressBar (load_progress2) is the bar that swaps places with the result image, while
     * mProgress (progress) shows nCircleProgress.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder{
        TextView mTxtContentName = null;
        TextView mTxtContentSize = null;
        ImageView mImgTransferResult = null;
        ProgressBar mProgressBar = null;
        ProgressBar mProgress = null;
        protected View iView = null;
        ImageView mImgIcon = null;

        public ViewHolder(View view) {
            super(view);
            iView = view;
            mTxtContentName = (TextView) view.findViewById(R.id.txt_contentName);
            mImgTransferResult = (ImageView) view.findViewById(R.id.img_result);
            mTxtContentSize = (TextView) view.findViewById(R.id.txt_size);
            mImgIcon = (ImageView) view.findViewById(R.id.img_icon);
            mProgress = (ProgressBar) view.findViewById(R.id.progress);
            mProgressBar = (ProgressBar) view.findViewById(R.id.load_progress2);
        }
    }
}
