package obtator.jtscomponents.plaf;

/**
 * A LauncherUiDelegate named after its event.
 */
public interface UiUpdateListener extends LauncherUiDelegate {
	void uiUpdated();

	@Override
	default void refreshUi() {
		uiUpdated();
	}
}
