package obtator.ji18n;

import java.util.regex.Pattern;

/**
 * Replaces the brand placeholders in a text.
 */
interface Translator
{
    Pattern workstationPattern = Pattern.compile("@WORKSTATION@");
    Pattern brokersPattern     = Pattern.compile("@BROKER@");
    Pattern twsPattern         = Pattern.compile("@TWS@");
    Pattern brokersPatternAlt  = Pattern.compile("@BROKER_ALT@");
    Pattern marketplacePattern = Pattern.compile("@MARKETPLACE@");

    String brand(String text);

    boolean containsBrandName(String text);
}
