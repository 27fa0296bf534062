/*
 * A result wrapper that stores a success value as it is and a failure as a private Failure marker,
 * so exceptionOf can tell the two apart.
 */
package results;

/** A result that holds either a value or, wrapped by failure(), the exception that ended it. */
public final class Outcome {
    public final Object value;

    public Outcome(Object value) {
        this.value = value;
    }

    /**
     * This returns the marker itself, not an Outcome; callers pass it to the constructor, as
     * UiResultDispatcher does.
     */
    public static Object failure(Throwable exception) {
        return new Failure(exception);
    }

    public static Throwable exceptionOf(Object value) {
        // Any value that is not a Failure, null included, gives null.
        return value instanceof Failure ? ((Failure) value).exception : null;
    }

    private static final class Failure {
        final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
