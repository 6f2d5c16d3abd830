package common;

/**
 * Text of a caught exception for the log.
 */
public final class ExportStatus {

    private ExportStatus() {
    }

    /** The exception's class name and message, e.g. "IllegalStateException: not allowed". */
    public static String describeException(Throwable e) {
        if (e == null) {
            return "null";
        }
        return e.getClass().getSimpleName() + ": " + e.getMessage();
    }
}
