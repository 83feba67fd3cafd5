// Stand-in for the calls SDK's com.sendbird.calls.internal.room.endpoint.state.EndpointConnectingState (a hosted calling service, not rebuilt): a room endpoint's connecting state.
package com.sendbird.calls.internal.room.endpoint.state;

public class EndpointConnectingState extends EndpointState {
    public EndpointConnectingState(EndpointStateContext context) {
        super(context);
    }
}
