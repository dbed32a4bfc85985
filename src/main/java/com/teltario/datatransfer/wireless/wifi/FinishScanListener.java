/*
 * Callback that receives the clients found when a scan finishes.
 */
package com.teltario.datatransfer.wireless.wifi;

import java.util.ArrayList;

public interface FinishScanListener {
    void onFinishScan(ArrayList<ClientScanResult> clients);
}
