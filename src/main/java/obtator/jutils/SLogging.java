package obtator.jutils;

/**
 * Diagnostics types shared by the logging classes.
 */
public class SLogging {

    /** A throwable logged only for its stack trace, to mark where a warning was raised. */
    public static class Warning extends Throwable {
        private static final long serialVersionUID = 1L;

        public Warning(String message) {
            super(message);
        }
    }

    /** A report sent through IDiagnostics, named by its title. */
    public static class DiagnosticsReport {
        private final String title;

        public DiagnosticsReport(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
