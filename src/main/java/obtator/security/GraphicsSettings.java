/*
 * Static helpers that change JVM-wide graphics and networking settings through system properties,
 * plus a Java version check. applyPixelFormatFix also reaches into the JDK's Windows graphics
 * device class by reflection. A static pixelFormatDisabled flag, read through isActive, decides
 * whether that reflective write happens and whether checkJavaFxVersion sets the StringUtils flags
 * that ThrottledErrorLog and TaggedTraderAction test.
 */
package obtator.security;

import java.lang.reflect.Field;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.Version;
import obtator.jutils.StringUtils;

public class GraphicsSettings {
	private static final Logger logger = LogManager.getLogger(GraphicsSettings.class);
	
	private static boolean pixelFormatDisabled = false;
	
	private GraphicsSettings() {
		
	}

	public static void applyPixelFormatFix() {
		// On Windows, sets sun.awt.nopixfmt and also forces the cached pfDisabled field of Win32GraphicsDevice
		boolean active = isActive();
		
		try {
			if (StringUtils.isWindows()) {
				String propName = "sun.awt.nopixfmt";
				// Boolean.getBoolean is true only if the property exists and equals "true"
				// ignoring case, so any other value gets overwritten.
				boolean pixfrmtProperty = Boolean.getBoolean(propName);
				
				if (!pixfrmtProperty) {
					System.setProperty(propName, Boolean.TRUE.toString());
			    }
				
				Class<?> clazz = Class.forName("sun.awt.Win32GraphicsDevice");
				
				if(active) {
					if(clazz == null) return;
				}
				
				Field pfDisabledField = clazz.getDeclaredField("pfDisabled");
				
				if(null != pfDisabledField) {
					Object value = boolean.class;
					
					// Only when active is the field's type checked to be boolean, made accessible
					// and set to true with a null receiver because the field is static, then read
					// back.
					if(active) {
						if(!value.equals(pfDisabledField.getType())) return;
						pfDisabledField.setAccessible(true);
						pfDisabledField.set(null, true);
						value = pfDisabledField.get(null);
						}
					
					Boolean v = (Boolean) value;
					
					// A confirmed true value returns without logging; otherwise the value read is
					// logged.
					if (active) if(null != v) 
						if(v == true)
							return;
					
					logger.info("nopixfmt real value:" + v);
				} 
			}
		}
		catch (Throwable t) {
			// Any failure, for example a missing class or field or a refused setAccessible, lands
			// here and is only logged at info level.
			logger.info("Unable to push sun.awt.nopixfmt:" + t.getMessage());
		}
	}
	
	/**
	 * Allows restricted HTTP headers to be set by setting the property
	 * 'sun.net.http.allowRestrictedHeaders' to 'true'.
	 */
	public static void allowRestrictedHeaders() {
		String propName = "sun.net.http.allowRestrictedHeaders";
		String propValue = "true";
		
		System.setProperty(propName, propValue);
	}
	
	public static void disableUiScaling() {
		System.setProperty("sun.java2d.uiScale.enabled", "false");
	}

	public static void checkJavaFxVersion() {
		boolean active = isActive();
		// The check only logs; a lower version does not stop the caller.
		Version minJavaFxVersion = new Version("1.8.0_131");
		
		if (!Version.current().isAtLeast(minJavaFxVersion)) {
			StringBuilder sb = new StringBuilder();
			sb.append("Java version is lower than the minimum required version to safely run JavaFx webviews.");
			sb.append("\nVersion detected : ");
			sb.append(Version.current().toString());
			sb.append("\nMin Version supported : ");
			sb.append(minJavaFxVersion.toString());
			
			// The new Exception gives the fatal log entry a stack trace of the call site.
			logger.fatal(sb.toString(), new Exception());
		}
		// When pixel-format handling is disabled, this sets the StringUtils flags to a
		// three-element array, and other classes test those flags for non-null.
		if (!active) StringUtils.setFlags(new int[3]);
	}
	
	public static void setDisabled(boolean pixelFormatDisabled) {
		GraphicsSettings.pixelFormatDisabled = pixelFormatDisabled;
	}
	
	public static boolean isDisabled() {
		return pixelFormatDisabled;
	}
	
	public static boolean isActive() {
		// Simply the inverse of isDisabled.
		return isDisabled() ? false : true;
	}
}
