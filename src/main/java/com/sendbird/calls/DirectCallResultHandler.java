/*
 * Adapts a CompletionHandler so its result is sent to one of two static DirectCallImpl methods,
 * chosen by kind, with the wrapped handler and the exception passed on unchanged.
 */
package com.sendbird.calls;

import com.sendbird.calls.handler.CompletionHandler;

public final class DirectCallResultHandler implements CompletionHandler {

  // Selects which DirectCallImpl callback receives the result.
  public final int kind;
  public final CompletionHandler handler;

  public DirectCallResultHandler(CompletionHandler handler, int kind) {
    this.kind = kind;
    this.handler = handler;
  }

  @Override
  public final void onResult(SendBirdException e) {
    // Only 0 selects notifyResult; every other value, negatives included, falls through to
    // notifyFinalResult.
    switch (kind) {
      case 0:
        DirectCallImpl.notifyResult(handler, e);
        return;
      default:
        DirectCallImpl.notifyFinalResult(handler, e);
        return;
    }
  }
}
