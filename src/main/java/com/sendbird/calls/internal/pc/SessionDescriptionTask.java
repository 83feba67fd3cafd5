/*
 * Defers the delivery of a WebRTC SessionDescription to a PeerConnectionClient by running one of
 * two static client methods; kind is never passed in by the caller.
 */
package com.sendbird.calls.internal.pc;

import org.webrtc.SessionDescription;

public final class SessionDescriptionTask implements Runnable {

  // The constructor's argument order decides which callback runs.
  public final int kind;
  public final PeerConnectionClient client;
  public final SessionDescription description;

  public SessionDescriptionTask(PeerConnectionClient client, SessionDescription description) {
    // Client-first order yields 0, so run calls applySessionDescription.
    this.kind = 0;
    this.client = client;
    this.description = description;
  }

  public SessionDescriptionTask(SessionDescription description, PeerConnectionClient client) {
    // Description-first order yields 1, so run calls forwardSessionDescription; swapping the
    // arguments at a call site silently changes which handler runs.
    this.kind = 1;
    this.description = description;
    this.client = client;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        PeerConnectionClient.applySessionDescription(client, this.description);
        return;
      default:
        {
          SessionDescription description = this.description;
          PeerConnectionClient.forwardSessionDescription(client, description);
          return;
        }
    }
  }
}
