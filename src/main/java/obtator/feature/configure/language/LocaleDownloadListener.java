/*
 * Logs how a locale pack download ended: a result of 0 is reported as already up to date, any
 * other result as a finished download. Error text has the certificate exception class name
 * replaced by "Certificate Error" when the server bridge asks to hide certificate details.
 */
package obtator.feature.configure.language;

import obtator.iserver.ServerBridgeLocator;
import obtator.jutils.AppLog;
import obtator.jutils.FileDownloader;

final class LocaleDownloadListener extends FileDownloader {

	/**
	 * Text used only in the log lines; LocaleLoader passes the absolute path of the local jar.
	 */
	final String localeName;

	LocaleDownloadListener(String localeName) {
		this.localeName = localeName;
	}

	// a result of 0 means the local file was already current
	@Override
	protected void onFinished(int result) {
		if (result == 0) {
			AppLog.debug("LOCALE: " + localeName + " already up-to-date");
		} else {
			AppLog.debug("LOCALE: finished downloading " + localeName);
		}
	}

	@Override
	protected void onError(String error) {
		if (ServerBridgeLocator.getBridge().hideCertificateDetails()) {
			error = error.replace("java.security.cert.CertificateException", "Certificate Error");
		}
		AppLog.debug("LOCALE: error downloading " + localeName + "; " + error);
	}
}
