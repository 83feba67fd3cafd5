/*
 * Defers a retry of a direct-call signaling request. When run, it hands the call, the request and
 * the attempt number to the scheduling method that matches kind.
 */
package com.sendbird.calls;

import com.sendbird.calls.internal.command.directcall.AnswerRequest;
import com.sendbird.calls.internal.command.directcall.OfferRequest;
import com.sendbird.calls.internal.command.directcall.SignalingRequest;

public final class SignalingRequestTask implements Runnable {

  // 0 sends an answer request, anything else an offer request.
  public final int kind;
  public final DirectCallImpl impl;
  public final SignalingRequest request;
  /**
   * Attempt number, passed unchanged to the retry scheduler.
   */
  public final int attempt;

  public SignalingRequestTask(DirectCallImpl impl, SignalingRequest request, int attempt, int kind) {
    this.kind = kind;
    this.impl = impl;
    this.request = request;
    this.attempt = attempt;
  }

  @Override
  public final void run() {
    // The cast must agree with kind. A task built with 0 must carry an AnswerRequest, and any
    // other kind an OfferRequest, or run throws ClassCastException.
    switch (kind) {
      case 0:
        {
          int attempt = this.attempt;
          DirectCallImpl$sendAnswerRequest$1.scheduleAnswerRetry(impl, (AnswerRequest) request, attempt);
          return;
        }
      default:
        {
          int attempt = this.attempt;
          DirectCallImpl$sendOfferRequest$1.scheduleOfferRetry(impl, (OfferRequest) request, attempt);
          return;
        }
    }
  }
}
