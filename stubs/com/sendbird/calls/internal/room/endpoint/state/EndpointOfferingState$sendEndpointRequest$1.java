// Stand-in for the calls SDK's compiled step of EndpointOfferingState.sendEndpointRequest: once the offer is sent the endpoint waits, connecting (not rebuilt).
package com.sendbird.calls.internal.room.endpoint.state;

public final class EndpointOfferingState$sendEndpointRequest$1 {
    private EndpointOfferingState$sendEndpointRequest$1() {}

    public static void onRequestSent(EndpointOfferingState state) {
        state.context.setState(new EndpointConnectingState(state.context));
    }
}
