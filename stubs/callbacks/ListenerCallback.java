// Stand-in for callbacks.ListenerCallback, a listener the calls SDK's helpers hand text to
// (outside code under a short name, not served).
package callbacks;

public interface ListenerCallback {
    void onMessage(String text);
}
