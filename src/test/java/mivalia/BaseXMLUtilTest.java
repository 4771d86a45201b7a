package mivalia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import obtator.jutils.XmlFactoryUtil;

public class BaseXMLUtilTest {

    @Test
    public void iteratesChildNodesInOrder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        XmlFactoryUtil.configure(factory);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(
                "<r><a/><b>t</b><c/></r>".getBytes(StandardCharsets.UTF_8)));
        List<String> names = new ArrayList<>();
        for (Node n : BaseXMLUtil.childNodesOf(doc.getDocumentElement())) {
            names.add(n.getNodeName());
        }
        assertEquals(List.of("a", "b", "c"), names);
        assertFalse(BaseXMLUtil.nodeIterable(null).iterator().hasNext());
        assertEquals("<a href='x'>", BaseXMLUtil.escape("&lt;a href=&#39;x&#39;&gt;"));
        assertEquals("&#39; &lt;", BaseXMLUtil.escape("&amp;#39; &amp;lt;"));
    }
}
