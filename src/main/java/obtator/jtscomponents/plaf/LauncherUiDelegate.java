package obtator.jtscomponents.plaf;

/**
 * Told when a launcher field needs its surroundings refreshed.
 */
public interface LauncherUiDelegate {
	void refreshUi();
}
