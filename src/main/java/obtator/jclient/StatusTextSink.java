package obtator.jclient;

import java.util.Locale;

/**
 * Takes the language chosen in the login form: it is saved and used from the next start on.
 */
interface StatusTextSink {

    void setStatusText(Locale locale);
}
