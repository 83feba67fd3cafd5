// Stand-in for callbacks.CallCompletion, a completion the calls SDK's tasks run (outside code
// under a short name, not served): one step to run when something is done.
package callbacks;

public interface CallCompletion {
    void onComplete();
}
