// Stand-in for the calls SDK's compiled step of EndpointConnectingState.setRemoteDescription: the remote description set connects the endpoint, a failure has it reconnect (not rebuilt).
package com.sendbird.calls.internal.room.endpoint.state;

public final class EndpointConnectingState$setRemoteDescription$1 {
    private EndpointConnectingState$setRemoteDescription$1() {}

    public static void onSetSuccess(EndpointConnectingState state) {
        state.context.setState(new EndpointConnectedState(state.context));
    }

    public static void onSetFailure(EndpointConnectingState state) {
        state.context.setState(new EndpointReconnectingState(state.context));
    }
}
