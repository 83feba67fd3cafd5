// Stand-in for the calls SDK's com.sendbird.calls.internal.room.endpoint.state.EndpointStateContext (a hosted calling service, not rebuilt): holds a room endpoint's current state.
package com.sendbird.calls.internal.room.endpoint.state;

import com.sendbird.calls.internal.util.Logger;

public final class EndpointStateContext {
    private EndpointState state = new EndpointConnectingState(this);

    public synchronized EndpointState getState() {
        return state;
    }

    public synchronized void setState(EndpointState state) {
        Logger.INSTANCE.v("[EndpointStateContext] " + this.state.getName() + " -> " + state.getName());
        this.state = state;
    }

    /** Logs the state it is in. */
    public static void refreshState(EndpointStateContext context) {
        Logger.INSTANCE.v("[EndpointStateContext] state " + context.getState().getName());
    }
}
