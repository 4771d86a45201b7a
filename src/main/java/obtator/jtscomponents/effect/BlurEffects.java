package obtator.jtscomponents.effect;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Focus effects: components register the task that redraws them, and the shared focus listener
 * runs it whenever the component gains or loses focus.
 */
public final class BlurEffects {
	private static final Map<Component, Runnable> EFFECTS = new WeakHashMap<>();
	private static final FocusAdapter FOCUS_LISTENER = new FocusAdapter() {
		@Override
		public void focusGained(FocusEvent e) {
			run(e.getComponent());
		}

		@Override
		public void focusLost(FocusEvent e) {
			run(e.getComponent());
		}
	};

	private BlurEffects() {
	}

	public static FocusAdapter getFocusListener() {
		return FOCUS_LISTENER;
	}

	public static void register(Component component, Runnable effect) {
		EFFECTS.put(component, effect);
	}

	public static void unregister(Component component) {
		EFFECTS.remove(component);
	}

	private static void run(Component component) {
		Runnable effect = EFFECTS.get(component);
		if (effect != null) {
			effect.run();
		}
	}
}
