package obtator.jutils;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hardens XML parser factories: no external DTDs or entities are loaded.
 */
public class XmlFactoryUtil {
    private static final Logger LOG = LogManager.getLogger(XmlFactoryUtil.class);

    public static void configure(DocumentBuilderFactory factory) {
        factory.setExpandEntityReferences(false);
        factory.setXIncludeAware(false);
        try {
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            LOG.warn("XML factory {} does not support a hardening feature", factory.getClass().getName(), e);
        }
    }
}
