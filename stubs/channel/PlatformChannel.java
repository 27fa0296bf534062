package channel;

import channelresults.PendingResult;

import methodchannel.MethodCallHandler;

import pluginmessaging.Messenger;

/** Stand-in for the Flutter engine's method channel (no Flutter engine here), on the Messenger stand-in. */
public final class PlatformChannel {
    public final Messenger messenger;
    public final String name;

    public PlatformChannel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** Sends an event to the Dart side; its reply goes to result when one is given. */
    public void invokeMethod(String method, Object arguments, PendingResult result) {
        Object reply = messenger.send(name, method, arguments);
        // The reply goes to success even when no listener answers, so the result gets
        // success(null); Flutter's MethodChannel calls notImplemented when nothing handles the
        // call.
        if (result != null) {
            result.success(reply);
        }
    }
}
