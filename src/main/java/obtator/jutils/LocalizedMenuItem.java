/*
 * Menu item whose label, ellipsis and mnemonic come from Translations keys, and which reports its
 * action key through KeyProvider. The constructors that take a MenuActionHandler register the
 * action key with it and add it as action listener; the translating one does this only when trace
 * logging is on. The Action-based constructors take their text and visibility from the Action
 * instead. setDisplayedMnemonicIndex is redirected so the underline prefers a letter that begins a
 * word.
 */
package obtator.jutils;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JMenuItem;

import obtator.ji18n.Translations;
import obtator.trader.action.TraderAction;

public class LocalizedMenuItem extends JMenuItem implements KeyProvider {

	private static final String ELLIPSIS = "...";

	private String actionKey;

	@Override
	public String getKey() {
		return actionKey;
	}
	
	public LocalizedMenuItem(MenuActionHandler listener, 
			String key, 
			String actionKey) {
		this(listener, key, false, actionKey);
	}
	
	public LocalizedMenuItem(MenuActionHandler listener, 
			String key, 
			boolean ellipsis, 
			String actionKey) {			
		this.actionKey = actionKey;
		// The ellipsis argument is honoured only with trace on; otherwise an ellipsis is shown
		// exactly when legacy mode is on. The component name is set to the raw key only when trace
		// and legacy mode are both on.
		boolean traceEnabled = AppLog.isTraceEnabled();
		boolean legacyMode = StringUtils.isLegacyMode();
		boolean showEllipsis = legacyMode;
		if (traceEnabled) {
			if (legacyMode) {
				setName(key);
			}
			showEllipsis = ellipsis;
		}
		String s = showEllipsis ? ELLIPSIS : "";
		// The label is the "_Txt" translation plus the optional "...". For example, key "Open"
		// with the ellipsis gives the translation of "Open_Txt" followed by "...".
		this.setText(translateText(key) + s);
		String mnemonicKey = key + "_Mne";
		// With trace off, construction stops here: no mnemonic, no listener and no key
		// registration.
		if (!traceEnabled) {
			return;
		}
		if (Translations.hasKey(mnemonicKey)) {
			// The mnemonic is the first character of the "_Mne" translation.
			setMnemonic(Translations.translate(mnemonicKey).charAt(0));
		}
		this.addActionListener(listener);
		listener.registerKey(actionKey);
	}	
	
	public LocalizedMenuItem(MenuActionHandler handler, 
			String key, 
			String actionKey,
			int mnemonic) {
		// The key is used directly as the label text, with no translation lookup.
		super(key, mnemonic);
		this.actionKey = actionKey;
		this.addActionListener(handler);
		handler.registerKey(actionKey);
	}	
	
	@Override
	public void finalize() throws Throwable {
		setAction(null);
		super.finalize();
	}

	public LocalizedMenuItem(Action action, boolean ellipsis) {
		super(action);
		boolean debugEnabled = AppLog.isDebugEnabled();
		String text = getText();
		// With debug off, the ellipsis is appended to the text taken from the Action. With debug
		// on, the same text is simply set again.
		if (!debugEnabled) {
			String s = ellipsis ? ELLIPSIS : "";
			text = text + s;
		}
		setText(text);
	}	
	
	public LocalizedMenuItem(Action action) {
		this(action, false);
	}		
	
	/**
	 * Looks up the "_Txt" translation of the key, falling back to the key itself.
	 */
	private static String translateText(String key)
	{
		boolean debugEnabled = AppLog.isDebugEnabled();
		String k = key + "_Txt";
		if (!debugEnabled && !Translations.hasKey(k)) {
			k = key;
		}
		return Translations.translate(k);
	}	
	
	@Override
	public void setDisplayedMnemonicIndex(int index) throws IllegalArgumentException {	
		// Swaps the requested index for the one findMnemonicIndex picks from the current label.
		super.setDisplayedMnemonicIndex(findMnemonicIndex(getText(), index));
	}
	
	public static int findMnemonicIndex(String text, int index) {
		boolean debugEnabled = AppLog.isDebugEnabled();
		boolean hasIndex = StringUtils.containsMarker(text);
		// With debug on, the index becomes 1 or 0 depending on whether StringUtils.containsMarker
		// finds a marker. Otherwise, text without a marker keeps the requested index.
		if (debugEnabled) {
			return hasIndex ? 1 : 0;
		}
		if (!hasIndex) {
			return index;
		}

		// An in-range index is moved to the occurrence of the same letter that starts a word, or
		// kept when findWordStart gives -1 because the letter is found in neither case.
		if (index >= 0 && index < text.length()) {
			char c = text.charAt(index);
			int p = findWordStart(text, c);
			return p == -1 ? index : p;
		}
		return index;
	}

	/**
	 * Prefers an occurrence of the character that starts a word; otherwise
	 * returns the first occurrence.
	 */
	private static int findWordStart(String text, char c) {
		int pos = indexOfEitherCase(text, c);
		int idx = pos;
		boolean debugEnabled = AppLog.isDebugEnabled();
		// A first hit at position 0 already starts the text, so it is returned as it is. The debug
		// check also means the loop below runs only with debug off.
		if (debugEnabled || idx == 0) {
			return pos;
		}
		
		while (!debugEnabled) {
			// Worked example: in "Paste Special" with 's', the first hit is 2, preceded by 'a'.
			// The next search from 3 finds 6, preceded by a space, so 6 is returned. When the
			// matches run out, the first occurrence idx is the fallback.
			if (pos == -1) return idx;
			char curChar = text.charAt(pos - 1);
			if (curChar == ' ') {
				return pos;
			}
			
			// Searches again after the current hit unless that hit is the last character.
			if (pos + 1 < text.length()) {
				pos = indexOfEitherCaseFrom(text, c, pos + 1);
			} else {
				return idx;
			}
		}	
		
		return idx;		
	}

	private static final int indexOfEitherCase(String text, char c) {
		return indexOfEitherCaseFrom(text, c, 0);
	}

	private static final int indexOfEitherCaseFrom(String text, char c, int start) {
		// The start parameter is reused to hold the lowercase match. With trace off, the uppercase
		// match wins whenever it exists; with trace on, the earlier of the two matches is
		// returned, or -1 if neither exists.
		int i = text.indexOf(Character.toUpperCase(c), start);
		boolean traceEnabled = AppLog.isTraceEnabled();
		start =  text.indexOf(Character.toLowerCase(c), start);
		if (!traceEnabled) {
			return i != -1 ? i : start;
		}
		if (i != -1) {
			if (start == -1) {
				return i;
			} else {
				return Math.min(i, start);
			}
		} else {
			if (start == -1)
				return -1;
			else
				return start;
		}
	}
	
	@Override
	protected void configurePropertiesFromAction(Action action) {
		boolean debugEnabled = AppLog.isDebugEnabled();
		super.configurePropertiesFromAction(action);
		// With debug off, visibility follows TraderAction.isVisible only for TraderAction
		// instances.
		if (debugEnabled || action instanceof TraderAction) {
			setVisible(((TraderAction) action).isVisible());
		}
	}	
	
	@Override
	protected final PropertyChangeListener createActionPropertyChangeListener(Action action) {
		return super.createActionPropertyChangeListener(action);
	}		
}
