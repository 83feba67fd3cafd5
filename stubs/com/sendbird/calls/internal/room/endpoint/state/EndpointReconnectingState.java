// Stand-in for the calls SDK's com.sendbird.calls.internal.room.endpoint.state.EndpointReconnectingState (a hosted calling service, not rebuilt): a room endpoint's reconnecting state.
package com.sendbird.calls.internal.room.endpoint.state;

public class EndpointReconnectingState extends EndpointState {
    public EndpointReconnectingState(EndpointStateContext context) {
        super(context);
    }

    /** Tries to connect again. */
    public static void resumeReconnection(EndpointStateContext context) {
        context.setState(new EndpointConnectingState(context));
    }
}
