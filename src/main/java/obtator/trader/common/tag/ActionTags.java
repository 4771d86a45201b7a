package obtator.trader.common.tag;

/**
 * Tags of the standard dialog actions.
 */
public class ActionTags {

    public static final Tag CLOSE = new Tag("Close");
}
