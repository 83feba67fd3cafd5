// Stand-in for the calls SDK's compiled connection timer of DirectCallStateManager (not rebuilt):
// a call whose connection did not come up in time ends as connection lost.
package com.sendbird.calls.internal.state;

import com.sendbird.calls.internal.command.directcall.ConnectionLostResponse;

public final class DirectCallStateManager$startConnectionTimer$1 {
    private DirectCallStateManager$startConnectionTimer$1() {}

    public static void onConnectionTimeout(DirectCallStateManager manager) {
        manager.handleReceivedCommand(new ConnectionLostResponse(), null);
    }
}
