/*
 * Rewrites product and company names in text through a fixed chain of regex replacements, and
 * checks text for those names; both behaviours apply only while ArgOverrides.current() is null.
 */
package obtator.ji18n;

import obtator.jutils.StringUtils;

/**
 * Branding translator that replaces product and company names in text.
 *
 */
final class BrandingTranslator implements Translator
{
    @Override
    public String brand(String text)
    {
        String[] overrides = ArgOverrides.current();
        
        String x = text;
        
        // Each replacement runs on the previous result, so order matters: brokersPattern is
        // applied twice, and its second pass, to AM, sees text already changed by the earlier
        // passes.
        if (overrides == null)
        {
            if (StringUtils.isEmpty(x))
                return text;

            x = workstationPattern.matcher(text)
              .replaceAll("Trader Workstation");
            x = brokersPattern.matcher(x)
                 .replaceAll("Acme Markets");
            x = twsPattern.matcher(x)
                 .replaceAll("TWS");
            x = brokersPatternAlt.matcher(x)
                 .replaceAll("Acme Markets");
            x = brokersPattern.matcher(x)
                 .replaceAll("AM");
            x = marketplacePattern.matcher(x)
                 .replaceAll("Model Marketplace");
        }
        
        return x;
    }

    @Override
    public boolean containsBrandName(String text)
    {
        String[] overrides = ArgOverrides.current();
        
        boolean empty = StringUtils.isEmpty(text);
        if (overrides != null)
            return empty;
        if (empty)
            return false;

        // Each pattern's source is tested as a literal substring, so any regex metacharacters in
        // it are compared as plain characters.
        return text.contains(workstationPattern.pattern())
                || text.contains(brokersPattern.pattern())
                || text.contains(twsPattern.pattern())
                || text.contains(brokersPatternAlt.pattern())
                || text.contains(marketplacePattern.pattern());
    }
}
