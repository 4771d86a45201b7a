package obtator.jtscomponents.plaf.modern;

public class ModernUIUtils {
	public static final String BUTTON_STYLE_CLIENT_PROPERTY = "ButtonStyle";
	public static final String BUTTON_SIZE_CLIENT_PROPERTY = "ButtonSize";
	public static final String SUPPRESS_FOCUS_EFFECT = "SUPPRESS_FOCUS_EFFECT";
	/**
	 * Button style is set through BUTTON_STYLE_CLIENT_PROPERTY. The predicates below group styles
	 * for the painting decisions.
	 */
	public static enum ButtonStyle {
		DEFAULT,
		ICON_ONLY,
		TEXT_ONLY,
		BORDERLESS,
		COMBOBOX,
		SMALL_BUTTON_WITH_BORDER,
		TOGGLE_BUTTON;
		public boolean defaultStyle(){
			return this == DEFAULT;
		}
		/**
		 * These styles get the lighter hover fill and the darkened outline when pressed.
		 */
		public boolean hoverOverOrPressedHighlight() {
			return this == DEFAULT || this == BORDERLESS || this == ICON_ONLY;
		}

		/**
		 * Only these styles fill the gradient background when the content area is filled.
		 */
		public boolean renderDefaultBackground() {
			return this == DEFAULT || this == SMALL_BUTTON_WITH_BORDER || this == TOGGLE_BUTTON;
		}
		public boolean highlightUpperBorder() {
			return this == DEFAULT;
		}

		public boolean emptyBorderPadding() {
			return this == BORDERLESS || this == COMBOBOX;
		}
		
		/**
		 * Only TEXT_ONLY changes text color on hover and press. It is also the only style that
		 * skips the pressed outline.
		 */
		public boolean switchTextColorOnHover(){
			return this == TEXT_ONLY;
		}
		public boolean iconOnly(){
			return this == ICON_ONLY;
		}
		public boolean smallButtonWithBorder(){
			return this == SMALL_BUTTON_WITH_BORDER;
		}
		public boolean toggleButton(){
			return this == TOGGLE_BUTTON;
		}
		public boolean borderless(){
			return this == BORDERLESS;
		}
		public boolean textOnly(){
			return this == TEXT_ONLY;
		}
	}

}
