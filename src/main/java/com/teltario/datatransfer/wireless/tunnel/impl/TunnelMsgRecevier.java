package com.teltario.datatransfer.wireless.tunnel.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the tunnel apps' answers (ACTION_TUNNEL_RESPONSE) and hands them to the tunnel.
 */
public class TunnelMsgRecevier extends BroadcastReceiver {
    private final Tunnel tunnel;

    public TunnelMsgRecevier(Tunnel tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Tunnel.ACTION_TUNNEL_RESPONSE.equals(intent.getAction())) {
            tunnel.processTunnelMsg(intent);
        }
    }
}
