/*
 * Reads an XML stream into a SupportedLocales collection. parse builds a DOM, walks the direct
 * children of the root, passes each SupportedLocale element to parseLocale and adds each non-null
 * result. parseLocale collects a name, a verified flag and a countries ArString from the element's
 * children. Both methods read SupportedLocale's shared initialized flag once on entry. parse adds
 * nothing unless that flag is false, and parseLocale returns a locale with no values on the first
 * child when the flag is true.
 */
package feature.configure.language;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.management.modelmbean.XMLParseException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jutils.ArString;

import mivalia.BaseXMLUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import obtator.jutils.XmlFactoryUtil;
import obtator.jutils.StringUtils;

public
class SupportedLocaleXmlParser
{
	/**
	 * Used only by logFactoryClass, to report which factory implementation was picked.
	 */
	private static final Logger LOG = LogManager.getLogger(SupportedLocaleXmlParser.class);
	private static final String NAME_TAG = "name";
	private static final String VERIFIED_TAG = "verified";
	private static final String ARSTRING_TAG = "ArString";
	private static final String STRING_TAG = "String";
	private static final String SUPPORTED_LOCALE_TAG = "SupportedLocale";

	public static
	void parse( final SupportedLocales supportedLocales, final InputStream inputStream )
	  throws XMLParseException
	{
		// This snapshot drives the whole loop. Flips made by SupportedLocale constructors during
		// parseLocale calls do not change it while the loop runs.
		boolean uninited = SupportedLocale.isUninitialized();
	   try
	   {
		   DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		   logFactoryClass(factory);
		   // The factory is configured before newDocumentBuilder, so the builder is created with
		   // those settings.
		   XmlFactoryUtil.configure(factory);
		   final DocumentBuilder builder = factory.newDocumentBuilder();
		   final Document document = builder.parse( inputStream );
		   final Element documentElement = document.getDocumentElement();
		   final NodeList childNodes = documentElement.getChildNodes();
		   final int length = childNodes.getLength();

		   int i = 0;
		   // The bound test comes first, so a root with no children returns at once. When the
		   // snapshot says the flag was set, the method returns at the first child and nothing is
		   // added.
		   do {
			   if ( i >= length )
				   return;
			   final Node node = childNodes.item( i );
			   if ( !uninited )
				   return;
			   // Only children named SupportedLocale are parsed. Whitespace text nodes between
			   // elements have node names such as "#text" and are skipped.
			   if ( SUPPORTED_LOCALE_TAG.equals( node.getNodeName() ) )
			   {
				   final SupportedLocale supportedLocale = parseLocale( node );
				   if ( supportedLocale != null )
					   supportedLocales.add( supportedLocale );
			   }
			   i++;
		   } while ( uninited );
		   StringUtils.setCheckToken( new int[5] );
	   }
	   catch( final Exception ex )
	   {
	      // Every failure is wrapped in XMLParseException, so callers deal with one checked type.
	      // That includes parser setup, I/O, malformed XML and runtime exceptions thrown by add.
	      throw new XMLParseException( ex, "Unable to parse XML" );
	   }
	}

	private static
	void logFactoryClass(DocumentBuilderFactory factory)
	{
		// When the flag is false, a null factory returns early with nothing logged.
		boolean uninited = SupportedLocale.isUninitialized();
		DocumentBuilderFactory factory1 = factory;
		if (uninited) {
			if (factory1 == null)
				return;
			factory1 = factory;
		}
		final Class<?> factoryClass = factory1.getClass();
		// Turns the class name into a classpath resource path: for example, a.b.Impl becomes
		// "/a/b/Impl.class". The resulting URL shows which jar or directory supplied the factory.
		// getResource gives null when no such resource is found, and that null is logged as it is.
		final URL mdfResource = factoryClass.getResource("/" + factoryClass.getName().replace('.', '/') + ".class");
		LOG.info("DocumentBuilderFactory={}", mdfResource);
	}

	private static
	SupportedLocale parseLocale( final Node localeNode )
	{
		// Read once, so one call returns consistently even though the constructor may flip the
		// flag.
		final boolean initialized = SupportedLocale.isInitialized();
		String name = null;
		boolean verified = false;
		ArString countriesArray = null;

	   final Iterator i = BaseXMLUtil.childNodesOf( localeNode ).iterator();
	   while ( i.hasNext() )
	   {
			final Node node = (Node) i.next();
			final String nodeName = node.getNodeName();
			// with the flag set, the first child yields a locale without any values
			if ( initialized )
				return new SupportedLocale(name, verified, countriesArray);
			// A repeated name tag overwrites the earlier value. The text is trimmed before it is
			// stored.
			if (NAME_TAG.equals(nodeName)) {
				name = node.getTextContent().trim();
			} else if (VERIFIED_TAG.equals(nodeName)) {
				// The comparison ignores case and surrounding whitespace, so " TRUE " gives true.
				// Any other text, such as "yes", gives false.
				verified = "true".equals(node.getTextContent().trim().toLowerCase());
			} else if (ARSTRING_TAG.equals(nodeName)) {
				// Only an ArString whose varName attribute is "countries" fills the list; other
				// varName values are ignored. A second countries element replaces the earlier
				// list.
				final String varName = ((Element)node).getAttribute("varName");
				if ("countries".equals(varName)) {
					countriesArray = new ArString();
					for (Node strNode : BaseXMLUtil.childNodesOf(node)) {
						// Only String children are added, each one trimmed and kept in document
						// order. An empty countries element gives an empty list, while a missing
						// one leaves null.
						if (STRING_TAG.equals(strNode.getNodeName())) {
							String key = strNode.getTextContent().trim();
							countriesArray.add(key);
						}
					}
				}
			}
	   }

		 // Without a name child the locale is dropped, and parse skips the null. An element with
		 // no children also ends up here, whatever the flag says.
		 if (name != null)
		 	return new SupportedLocale(name, verified, countriesArray);
		 return null;
	}
}
