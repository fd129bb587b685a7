package italy.mlsac.net.console;

/**
 * A throwable whose message and whose every ancestor's are scrubbed at capture time,
 * so registered secrets don't reach the console through a printed trace.
 */
final class RedactedThrowable extends Throwable {

    private static final long serialVersionUID = 1L;

    RedactedThrowable(Throwable original, SecretRedactor redactor) {
        // The class name goes into the message because toString returns only the message. A null
        // message prints as "null".
        super(original.getClass().getName() + ": " + redactor.redact(String.valueOf(original.getMessage())),
                original.getCause() == null ? null : new RedactedThrowable(original.getCause(), redactor),
                false,
                true);
        // Suppression is disabled, but the stack trace stays writable so the original frames can
        // be copied in.
        setStackTrace(original.getStackTrace());
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
