/*
 * A fixed set of four tag constants. Each wraps a Tag from TagKeys and exposes its translated text
 * through both getTagName and toString. The class also keeps a static key string, which is set
 * once when the class loads.
 */
package feature.disaster;

import obtator.trader.common.tag.Tag;
import obtator.trader.common.tag.TagKeys;

public
class DisasterTag
{
    public String getTagName()          { return tag.getTranslated(); }

    /**
     * The constructor is private, so the four constants below are the only instances.
     */
    private DisasterTag( final Tag tag)
    {
        this.tag = tag;
    }

    @Override
    public String toString()
    {
        return tag.getTranslated();
    }

    public static final DisasterTag PRIMARY = new DisasterTag(TagKeys.DISASTER_PRIMARY);
    public static final DisasterTag SECONDARY = new DisasterTag(TagKeys.DISASTER_SECONDARY);
    public static final DisasterTag TERTIARY = new DisasterTag(TagKeys.DISASTER_TERTIARY);
    public static final DisasterTag QUATERNARY = new DisasterTag(TagKeys.DISASTER_QUATERNARY);

	public static void setKey(String key) {
		DisasterTag.key = key;
	}
	public static String getKey() {
		return key;
	}
	private final Tag tag;

	private static String key;

	static {
		// Static initializers run in textual order, so this block runs after the four constants
		// exist and sets key during class load.
		final String key="Q2xuac";
		setKey(key);
	}
}
