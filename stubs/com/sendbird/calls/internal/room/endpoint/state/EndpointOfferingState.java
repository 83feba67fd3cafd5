// Stand-in for the calls SDK's com.sendbird.calls.internal.room.endpoint.state.EndpointOfferingState (a hosted calling service, not rebuilt): a room endpoint's offering state.
package com.sendbird.calls.internal.room.endpoint.state;

public class EndpointOfferingState extends EndpointState {
    public EndpointOfferingState(EndpointStateContext context) {
        super(context);
    }
}
