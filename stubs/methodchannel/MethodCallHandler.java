package methodchannel;

import channelresults.PendingResult;

import methodcall.MethodCall;

/** Stand-in for the Flutter engine's method-call handler (no Flutter engine here). */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, PendingResult result);
}
