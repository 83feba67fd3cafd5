/*
 * Runs one of six static event handlers for a PeerConnectionClient, chosen by kind. The task holds
 * only the client, so each handler must read everything else it needs from that client.
 */
package com.sendbird.calls.internal.pc;

public final class PeerConnectionEventTask implements Runnable {

  // Selects which client or event callback runs.
  public final int kind;
  public final PeerConnectionClient client;

  public PeerConnectionEventTask(PeerConnectionClient client, int kind) {
    this.kind = kind;
    this.client = client;
  }

  @Override
  public final void run() {
    // Kinds 0 and 1 call PeerConnectionClient directly and kinds 2 to 4 go through
    // PeerConnectionEventsImpl; any value outside 0 to 4 reaches reportStatus.
    switch (kind) {
      case 0:
        PeerConnectionClient.processClientEvent(client);
        return;
      case 1:
        PeerConnectionClient.processClientUpdate(client);
        return;
      case 2:
        PeerConnectionClient.PeerConnectionEventsImpl.reportEvent(client);
        return;
      case 3:
        PeerConnectionClient.PeerConnectionEventsImpl.reportChange(client);
        return;
      case 4:
        PeerConnectionClient.PeerConnectionEventsImpl.reportUpdate(client);
        return;
      default:
        PeerConnectionClient.PeerConnectionEventsImpl.reportStatus(client);
        return;
    }
  }
}
