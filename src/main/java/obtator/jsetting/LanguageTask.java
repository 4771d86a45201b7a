package obtator.jsetting;

/**
 * Stores the chosen language as Logon/language.
 */
final class LanguageTask implements Runnable {
    final String language;

    LanguageTask(String language) {
        this.language = language;
    }

    @Override
    public void run() {
        IniFile.setSingleValue(IniFile.LOGON_SECTION, IniFile.LANGUAGE, language);
    }
}
