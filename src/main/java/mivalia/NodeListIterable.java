package mivalia;

import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A DOM NodeList usable in a for-each loop.
 */
public class NodeListIterable implements Iterable<Node> {

    final NodeList nodeList;

    public NodeListIterable(NodeList nodeList) {
        this.nodeList = nodeList;
    }

    @Override
    public Iterator<Node> iterator() {
        return new NodeListIterator(this);
    }
}
