/*
 * Defers work on a DirectCallStateManager, using one Runnable class for fourteen static callbacks
 * chosen by kind. Kinds 0 to 11 call DirectCallStateManager methods directly, 12 reaches the
 * connection-timer callback, and every other value reaches the state-timer callback.
 */
package com.sendbird.calls.internal.state;

public final class DirectCallStateTask implements Runnable {

  // Selects which DirectCallStateManager callback runs.
  public final int kind;
  public final DirectCallStateManager manager;

  public DirectCallStateTask(DirectCallStateManager manager, int kind) {
    this.kind = kind;
    this.manager = manager;
  }

  @Override
  public final void run() {
    // Kind values are positional. Inserting or renumbering a case reroutes every call site that
    // uses the numbers after it.
    switch (kind) {
      case 0:
        DirectCallStateManager.applyPendingState(manager);
        return;
      case 1:
        DirectCallStateManager.refreshCallState(manager);
        return;
      case 2:
        DirectCallStateManager.resetCallState(manager);
        return;
      case 3:
        DirectCallStateManager.releaseCallState(manager);
        return;
      case 4:
        DirectCallStateManager.restoreCallState(manager);
        return;
      case 5:
        DirectCallStateManager.finalizeCallState(manager);
        return;
      case 6:
        DirectCallStateManager.updateCallState(manager);
        return;
      case 7:
        DirectCallStateManager.clearCallState(manager);
        return;
      case 8:
        DirectCallStateManager.syncCallState(manager);
        return;
      case 9:
        DirectCallStateManager.checkCallState(manager);
        return;
      case 10:
        DirectCallStateManager.commitCallState(manager);
        return;
      case 11:
        DirectCallStateManager.notifyCallState(manager);
        return;
      case 12:
        DirectCallStateManager$startConnectionTimer$1.onConnectionTimeout(manager);
        return;
      // Catch-all case: 13, any negative number and anything above 13 all run onStateTimeout.
      default:
        DirectCallStateManager$startStateTimer$1.onStateTimeout(manager);
        return;
    }
  }
}
