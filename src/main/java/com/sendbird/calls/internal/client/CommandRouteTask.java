/*
 * Queues a Command for a CommandRouter. When run, it passes the router and command to
 * dispatchCommand if kind is 0, and to routeCommand for any other value.
 */
package com.sendbird.calls.internal.client;

import com.sendbird.calls.internal.command.Command;

public final class CommandRouteTask implements Runnable {

  // Selects which CommandRouter callback handles the command.
  public final int kind;
  public final CommandRouter router;
  /**
   * Stored as given; the task neither inspects nor replaces it.
   */
  public final Command command;

  public CommandRouteTask(CommandRouter router, Command command, int kind) {
    this.kind = kind;
    this.router = router;
    this.command = command;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        CommandRouter.dispatchCommand(router, command);
        return;
      default:
        CommandRouter.routeCommand(router, command);
        return;
    }
  }
}
