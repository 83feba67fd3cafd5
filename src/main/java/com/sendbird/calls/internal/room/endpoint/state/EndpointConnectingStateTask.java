/*
 * Holds an EndpointConnectingState so that a setRemoteDescription outcome can be reported later.
 * Running it calls onSetSuccess for kind 0 and onSetFailure for every other kind.
 */
package com.sendbird.calls.internal.room.endpoint.state;

public final class EndpointConnectingStateTask implements Runnable {

  // Selects which setRemoteDescription callback runs.
  public final int kind;
  public final EndpointConnectingState state;

  public EndpointConnectingStateTask(EndpointConnectingState state, int kind) {
    this.kind = kind;
    this.state = state;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        EndpointConnectingState$setRemoteDescription$1.onSetSuccess(state);
        return;
      default:
        EndpointConnectingState$setRemoteDescription$1.onSetFailure(state);
        return;
    }
  }
}
