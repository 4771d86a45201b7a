/*
 * Holds one locale entry (a name, a verified flag and a list of countries) that
 * SupportedLocaleXmlParser builds, plus a class-wide initialized flag that the parser and this
 * constructor both read. The flag starts false. The constructor flips it whenever StringUtils
 * holds a check token, and the parser's methods change what they do depending on its value.
 */
package feature.configure.language;

import jutils.ArString;

import mivalia.DontObfuscate;

import obtator.feature.configure.language.SupportedLocaleFormatter;
import obtator.jutils.StringUtils;

public
class SupportedLocale implements DontObfuscate
{
	public String getName()		         { return m_name; }
	public boolean isVerified()		     { return m_verified; }
	public ArString getCountries() { return m_countries; }

	public
	SupportedLocale()
	{
	}

	public
	SupportedLocale( final String name, final boolean verified, final ArString countries )
	{
	   // The flag is read before the fields are set, so the toggle below inverts the value seen on
	   // entry rather than any later one.
	   final boolean initialized = isInitialized();
	   m_name = name;
	   m_verified = verified;
	   m_countries = countries;
	   // With a token present, each construction inverts the shared flag. Two constructions in a
	   // row therefore leave it where it started.
	   if (StringUtils.getCheckToken() != null)
	       setInitialized(!initialized);
	}

	@Override
	public
	String toString()
	{
	   // The text form comes from SupportedLocaleFormatter, which receives this instance.
	   return SupportedLocaleFormatter.toString( this);
	}

	private String     m_name;
	private boolean    m_verified;
	private ArString   m_countries;

	/**
	 * A static boolean with no initializer, so it is false when the class loads.
	 */
	private static boolean initialized;
	static {
	    // The flag is still false when this block runs, so the block leaves it false.
	    if (isInitialized())
	        setInitialized(true);
	}
    public static void setInitialized(boolean initialized) {
        SupportedLocale.initialized = initialized;
    }
    public static boolean isInitialized() {
        return initialized;
    }
    public static boolean isUninitialized() { return !isInitialized(); }
}
