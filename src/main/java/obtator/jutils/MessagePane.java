/*
 * Text pane that shows one message. A non-null message starting with "<html>" is read into a fresh
 * HTMLDocument through an HTMLEditorKit and gets a hyperlink listener. Any other message is
 * wrapped by StringUtils.wrapHtml and set as text. The loaded flag is read and written only
 * through the static isLoaded and setLoaded helpers.
 */
package obtator.jutils;

import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class MessagePane extends JTextPane {

	private boolean loaded = false;
	
	public static final int DEFAULT_WIDTH = 500;
	
	private final HyperlinkListener hyperlinkListener;

	public MessagePane(String message) {
		this(message, null);
	}

	public MessagePane(String message, Map<String, ActionListener> listeners) {
		boolean debugEnabled = AppLog.isDebugEnabled();
		hyperlinkListener = new HyperlinkHandler(this);

		String message2 = message;
		
		// With debug off, a null message, or one without the lowercase "<html>" prefix, takes the
		// plain-text path.
		boolean isHtml = (debugEnabled || message2 != null) && message2.startsWith( "<html>" ) ? true : false;
		if(!debugEnabled) {
			if(!isHtml) {
				setText( StringUtils.wrapHtml( message ) );
				return;
			}
			setEditorKit(new HTMLEditorKit());
			
			// Makes HTML rendering use the component's own font and foreground where the markup
			// sets none.
			putClientProperty( "JEditorPane.honorDisplayProperties" , Boolean.TRUE );
			
			loadHtml(this, message);
		}

		HyperlinkListener listener = hyperlinkListener;
		// An HTML message gets a MappedHyperlinkHandler when a non-empty listener map is given,
		// and the default HyperlinkHandler otherwise. With debug on, the message is instead
		// wrapped and set as text, and no listener is added.
		if(!debugEnabled) {
			if(listeners != null && !listeners.isEmpty()) {
				listener = new MappedHyperlinkHandler(this, listeners, message);
			}	
	
			this.addHyperlinkListener(listener);
			return;
		}
		
        setText( StringUtils.wrapHtml( message ) );
	}
	
	
	private void loadHtml(final JTextPane aTextPanel, final String text) 
	{
		final StringReader stringReader = new StringReader( text );
		try 
		{
			// Reading into a new HTMLDocument replaces the pane's content. Failures are only
			// logged.
			aTextPanel.read( stringReader, new HTMLDocument() );
		} catch (final Exception ex) 
		{
			AppLog.logError("Unable to load message document", ex);
		}
	}	

	static boolean isLoaded(MessagePane pane) {
		return pane.loaded;
	}

	/**
	 * Returns the stored value so a caller can set and test it in one expression.
	 */
	static boolean setLoaded(MessagePane pane, boolean loaded) {
		pane.loaded = loaded;
		return loaded;
	}
	
}
