/*
 * Batch form of the single-candidate task: when run, the IceCandidate array goes to
 * applyIceCandidates if kind is 0, and otherwise to forwardIceCandidates.
 */
package com.sendbird.calls.internal.pc;

import org.webrtc.IceCandidate;

public final class IceCandidatesTask implements Runnable {

  // Selects which PeerConnectionClient callback gets the candidates.
  public final int kind;
  public final PeerConnectionClient client;
  /**
   * Only the array reference is stored, so any change the caller makes to its elements before run
   * executes is what the target method sees.
   */
  public final IceCandidate[] candidates;

  public IceCandidatesTask(PeerConnectionClient client, IceCandidate[] candidates, int kind) {
    this.kind = kind;
    this.client = client;
    this.candidates = candidates;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        PeerConnectionClient.applyIceCandidates(client, candidates);
        return;
      default:
        PeerConnectionClient.forwardIceCandidates(client, candidates);
        return;
    }
  }
}
