/*
 * Checked exception with a message and an optional cause.
 */
package ads.internal;

public final class AdException extends Exception {
    public AdException(String str) {
        super(str);
    }

    public AdException(String str, ErrorCause errorCause) {
        super(str, errorCause);
    }

    public AdException(String str, Throwable th) {
        super(str, th);
    }

    /**
     * The int argument is dropped; only the message is kept.
     */
    public AdException(String str, int i) {
        super(str);
    }
}
