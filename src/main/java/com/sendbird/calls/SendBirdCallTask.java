/*
 * Wraps a CallCompletion as a Runnable so it can be handed to an executor; when it runs, kind
 * chooses which of three static methods receives the target.
 */
package com.sendbird.calls;

import callbacks.CallCompletion;
import com.sendbird.calls.internal.pc.PeerConnection;

public final class SendBirdCallTask implements Runnable {

  // Selects which static callback runs the completion.
  public final int kind;
  public final CallCompletion target;

  public SendBirdCallTask(CallCompletion target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    // Kinds 0 and 1 go to SendBirdCall, and any other value goes to PeerConnection.runCompletion.
    switch (kind) {
      case 0:
        SendBirdCall.dispatchCompletion(target);
        return;
      case 1:
        SendBirdCall.dispatchPendingCompletion(target);
        return;
      default:
        PeerConnection.runCompletion(target);
        return;
    }
  }
}
