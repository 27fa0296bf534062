package pluginmessaging;

import channelresults.PendingResult;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import methodcall.MethodCall;

import methodchannel.MethodCallHandler;

/**
 * Stand-in for the Flutter engine's binary messenger (no Flutter engine and no Dart here). Channels
 * stay in this process: whoever plays the Dart side calls a method on a channel by name and gets
 * the platform side's answer, and sets a listener on a channel name to get what the platform side
 * sends there.
 */
public final class Messenger {
    /** What the Dart side sets on a channel name; what it returns is the reply. */
    public interface Listener {
        Object onMessage(String method, Object arguments);
    }

    private final Map<String, MethodCallHandler> handlers = new LinkedHashMap<>();
    private final Map<String, Listener> listeners = new HashMap<>();

    public void setMethodCallHandler(String channel, MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** The channel names with a platform handler, in the order they were registered. */
    public Set<String> channels() {
        return handlers.keySet();
    }

    public void setListener(String channel, Listener listener) {
        listeners.put(channel, listener);
    }

    /** Calls a platform method as the Dart side does; a channel nobody handles is not implemented. */
    public void call(String channel, String method, Map<String, Object> arguments, PendingResult result) {
        MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            // The handler runs synchronously on the caller's thread, while the Flutter engine
            // delivers platform calls on the main thread unless a task queue is set.
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    /** Sends from the platform side to the Dart side's listener; null when none listens. */
    public Object send(String channel, String method, Object arguments) {
        Listener listener = listeners.get(channel);
        return listener == null ? null : listener.onMessage(method, arguments);
    }
}
