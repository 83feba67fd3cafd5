// Stand-in for the calls SDK's compiled step of EndpointConnectedState.onCreate: the connected state is logged (not rebuilt).
package com.sendbird.calls.internal.room.endpoint.state;

import com.sendbird.calls.internal.util.Logger;

public final class EndpointConnectedState$onCreate$3 {
    private EndpointConnectedState$onCreate$3() {}

    public static void onCreated(EndpointConnectedState state) {
        Logger.INSTANCE.v("[EndpointConnectedState] connected");
    }
}
