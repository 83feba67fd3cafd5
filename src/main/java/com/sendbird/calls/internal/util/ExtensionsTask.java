/*
 * Delivers a string to a ListenerCallback as a deferred task. Kind 0 calls
 * ExtensionsKt.postToListener and any other value calls sendToListener; each takes the text first
 * and the listener second.
 */
package com.sendbird.calls.internal.util;

import callbacks.ListenerCallback;

public final class ExtensionsTask implements Runnable {

  // Selects which ExtensionsKt callback gets the text.
  public final int kind;
  public final ListenerCallback listener;
  /**
   * Not checked here, so a null value reaches the target method unchanged.
   */
  public final String text;

  public ExtensionsTask(ListenerCallback listener, String text, int kind) {
    this.kind = kind;
    this.listener = listener;
    this.text = text;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        {
          ListenerCallback listener = this.listener;
          ExtensionsKt.postToListener(text, listener);
          return;
        }
      default:
        {
          ListenerCallback listener = this.listener;
          ExtensionsKt.sendToListener(text, listener);
          return;
        }
    }
  }
}
