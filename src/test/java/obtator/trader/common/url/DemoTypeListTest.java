package obtator.trader.common.url;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DemoTypeListTest {

    @Test
    public void parsesSortsAndDecodesEntries() {
        DemoTypeList list = new DemoTypeList("paper=prio:2/name:Paper+Demo, live=prio:1/name:Live%2C+Demo");
        assertEquals(2, list.size());
        assertEquals(new DemoType("live", 1, "Live, Demo"), list.get(0));
        assertEquals(new DemoType("paper", 2, "Paper Demo"), list.get(1));
    }

    @Test
    public void badAttributeKeepsDefaultButBadEntryRejectsAll() {
        DemoTypeList list = new DemoTypeList("x=prio/name:N");
        assertEquals(new DemoType("x", -1, "N"), list.get(0));
        assertEquals(0, new DemoTypeList("a=prio:1,b").size());
        assertEquals(0, new DemoTypeList(" ").size());
    }
}
