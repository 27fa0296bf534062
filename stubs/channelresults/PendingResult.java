package channelresults;

/**
 * Stand-in for the Flutter engine's method-call result (no Flutter engine here): the one answer a
 * channel call gets, a value, an error, or not implemented.
 */
public interface PendingResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
