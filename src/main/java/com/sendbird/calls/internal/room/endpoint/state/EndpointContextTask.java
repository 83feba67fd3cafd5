/*
 * Runs a deferred action on an EndpointStateContext: kind 0 resumes reconnection through
 * EndpointReconnectingState, and any other value calls EndpointStateContext.refreshState.
 */
package com.sendbird.calls.internal.room.endpoint.state;

public final class EndpointContextTask implements Runnable {

  // Selects which callback runs on the context.
  public final int kind;
  public final EndpointStateContext context;

  public EndpointContextTask(EndpointStateContext context, int kind) {
    this.kind = kind;
    this.context = context;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        EndpointReconnectingState.resumeReconnection(context);
        return;
      default:
        EndpointStateContext.refreshState(context);
        return;
    }
  }
}
