/*
 * Defers one of three endpoint state callbacks. Kinds 0 and 1 go to EndpointOfferingState
 * handlers, and any other value goes to an EndpointConnectedState handler.
 */
package com.sendbird.calls.internal.room.endpoint.state;

public final class EndpointStateTask implements Runnable {

  // Selects which state callback runs; the state is cast to match it.
  public final int kind;
  public final EndpointState state;

  public EndpointStateTask(EndpointState state, int kind) {
    this.kind = kind;
    this.state = state;
  }

  @Override
  public final void run() {
    // If kind is 0 or 1 and the state is not an EndpointOfferingState, or kind is anything else
    // and the state is not an EndpointConnectedState, run throws ClassCastException.
    switch (kind) {
      case 0:
        EndpointOfferingState$sendEndpointRequest$1.onRequestSent((EndpointOfferingState) state);
        return;
      case 1:
        EndpointOfferingState$createOffer$1.onOfferCreated((EndpointOfferingState) state);
        return;
      default:
        EndpointConnectedState$onCreate$3.onCreated((EndpointConnectedState) state);
        return;
    }
  }
}
