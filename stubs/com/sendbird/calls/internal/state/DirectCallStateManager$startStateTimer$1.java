// Stand-in for the calls SDK's compiled state timer of DirectCallStateManager (not rebuilt): a
// call that stayed too long in one state ends as timed out.
package com.sendbird.calls.internal.state;

import com.sendbird.calls.internal.command.directcall.TimeoutResponse;

public final class DirectCallStateManager$startStateTimer$1 {
    private DirectCallStateManager$startStateTimer$1() {}

    public static void onStateTimeout(DirectCallStateManager manager) {
        manager.handleReceivedCommand(new TimeoutResponse(), null);
    }
}
