package obtator.gstat;

import netscape.javascript.JSObject;

/**
 * The "$app" object of a status page, with the page's JSON object at hand.
 */
public class JsBridge {

    final BridgeFactory factory;
    final JSObject json;

    JsBridge(BridgeFactory factory, JSObject json) {
        this.factory = factory;
        this.json = json;
    }
}
