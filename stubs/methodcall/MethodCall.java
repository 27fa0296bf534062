package methodcall;

import java.util.Map;

/** Stand-in for the Flutter engine's method call (no Flutter engine here): a name and its arguments. */
public final class MethodCall {
    public final String method;
    public final Map<String, Object> arguments;

    public MethodCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument of that key, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments == null ? null : (T) arguments.get(key);
    }
}
