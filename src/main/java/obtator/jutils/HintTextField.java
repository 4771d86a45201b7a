/*
 * Text field that paints a hint string over itself through ComponentFactory.paintHint, after the
 * normal painting is done. Every constructor leads into the four-argument one, which is the only
 * one that sets an initial hint; setHint and clearHint change it later and ask for a repaint.
 */
package obtator.jutils;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import obtator.trader.common.ComponentFactory;

public class HintTextField extends JTextField {

	private String hint;
	
	public HintTextField() {
		this(null, null, 0);
	}

	public HintTextField(final String text) {
		this(null, text, 0);
	}

	public HintTextField(final int columns) {
		this(null, null, columns);
	}

	public HintTextField(final String text, final int columns) {
		this(null, text, columns);
	}

	public HintTextField(final Document doc, final String text, final int columns) {
		this(doc, text, columns, null);
	}

	public HintTextField(final Document doc, final String text, final int columns, final String hint) {
		super(doc, text, columns);
		this.hint = hint;
	}

	public void setHint(final String hint) {
		// With debug logging off, a hint that AppLog.isSameText judges unchanged returns early
		// without a repaint. With debug on, the stored hint is left as it is and only the repaint
		// happens.
		if(!AppLog.isDebugEnabled()) {
			if(AppLog.isSameText(hint, this.hint)) {
				return;
			}
			this.hint = hint;
		}
		repaint();
	}
	
	public void clearHint() {
		setHint(null);
	}

	@Override
	public void paint(Graphics g) {
        boolean traceEnabled = AppLog.isTraceEnabled();
        try {
			super.paint(g);
			final String text = getDocument().getText(0, getDocument().getLength());
            // With trace off, the hint is painted on every unfocused paint, whether or not it is
            // null and whatever the text is. With trace on, it needs a non-null hint and text that
            // is blank after trimming.
            if(!traceEnabled || hint != null) {
				// hint is drawn only over an unfocused field
				if(!hasFocus() && (!traceEnabled || text.trim().length() == 0)) {
					ComponentFactory.paintHint((Graphics2D) g, this, hint);
				}
            }
		} catch (BadLocationException e) {
		}
	}
	
	
}
