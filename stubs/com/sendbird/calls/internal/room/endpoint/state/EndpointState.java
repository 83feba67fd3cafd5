// Stand-in for the calls SDK's room endpoint state, com.sendbird.calls.internal.room.endpoint.state.EndpointState (a hosted calling service, not rebuilt): a state of a room endpoint's media connection, in its context.
package com.sendbird.calls.internal.room.endpoint.state;

public abstract class EndpointState {
    public final EndpointStateContext context;

    protected EndpointState(EndpointStateContext context) {
        this.context = context;
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}
