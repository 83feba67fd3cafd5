// Stand-in for the calls SDK's com.sendbird.calls.internal.room.endpoint.state.EndpointConnectedState (a hosted calling service, not rebuilt): a room endpoint's connected state.
package com.sendbird.calls.internal.room.endpoint.state;

public class EndpointConnectedState extends EndpointState {
    public EndpointConnectedState(EndpointStateContext context) {
        super(context);
    }
}
