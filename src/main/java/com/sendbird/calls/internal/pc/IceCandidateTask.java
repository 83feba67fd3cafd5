/*
 * Carries one WebRTC IceCandidate to a PeerConnectionClient as a Runnable. Kind 0 runs
 * applyIceCandidate and every other value runs forwardIceCandidate; both are static methods that
 * take the client and the candidate.
 */
package com.sendbird.calls.internal.pc;

import org.webrtc.IceCandidate;

public final class IceCandidateTask implements Runnable {

  // Selects which PeerConnectionClient callback gets the candidate.
  public final int kind;
  public final PeerConnectionClient client;
  public final IceCandidate candidate;

  public IceCandidateTask(PeerConnectionClient client, IceCandidate candidate, int kind) {
    this.kind = kind;
    this.client = client;
    this.candidate = candidate;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        PeerConnectionClient.applyIceCandidate(client, candidate);
        return;
      default:
        PeerConnectionClient.forwardIceCandidate(client, candidate);
        return;
    }
  }
}
