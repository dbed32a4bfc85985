package com.teltario.datatransfer.wireless.ui.adapter;

import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.datatransfer.wireless.bean.ModuleInfo;
import com.teltario.datatransfer.wireless.ui.status.TransferStatus;
import com.teltario.datatransfer.wireless.ui.status.TransferStatusInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The transfer screen's storage data row is drawn again when its last category ends. */
@RunWith(RobolectricTestRunner.class)
public class TransferListViewAdapterTest {
    @Test
    public void theStorageRowIsRedrawnWhenItsLastCategoryEnds() {
        ModuleInfo documents = new ModuleInfo();
        documents.setModuleType(9);
        documents.setItemCount(1);
        documents.setDataSize(28);
        documents.setChoose(true);
        Map<Integer, ModuleInfo> modules = new HashMap<>();
        modules.put(9, documents);
        TransferStatus.mFileTransferStatus.clear();
        TransferStatus.mFileTransferStatus.add(new TransferStatusInfo().setItemKeyValueOfInt(9).setTotalCount(1)
                .setSize(28).setCountPercent("0/1").setTransferStatus(TransferStatusInfo.TRANSFER_NOT_START));
        TransferListViewAdapter rows = new TransferListViewAdapter(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper()));
        rows.initData(modules, 15);
        final boolean[] redrawn = {false};
        rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                redrawn[0] = true;
            }
        });

        rows.updateUI_ResultImage(9, 0);

        assertTrue(redrawn[0]);
        TransferStatus.mFileTransferStatus.clear();
    }
}
