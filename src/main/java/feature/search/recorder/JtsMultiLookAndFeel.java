/*
 * A multiplexing Swing look and feel whose defaults table is a JtsUIDefaults filled with a copy of
 * the superclass defaults. installLookAndFeel registers this class under the
 * swing.plaf.multiplexinglaf system property. It then reaches into UIManager by reflection to
 * rerun its private setup steps with a Properties value. A static lookAndFeelArgs array, set to
 * three empty slots when the class loads, decides whether UIManager's properties are reloaded
 * first.
 */
package feature.search.recorder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.multi.MultiLookAndFeel;

import mivalia.DontObfuscate;

import obtator.jutils.StringUtils;

public
class JtsMultiLookAndFeel extends MultiLookAndFeel implements DontObfuscate
{
   @Override
   public
   UIDefaults getDefaults()
   {
      // Returns the table built in the constructor, the same instance on every call.
      return m_table;
   }

   private final UIDefaults m_table;
	private static String[] lookAndFeelArgs;

	public
   JtsMultiLookAndFeel()
   {
		String[] lookAndFeelArgs = getLookAndFeelArgs();
		m_table = new JtsUIDefaults( null);
		// super is needed here because getDefaults is overridden to return m_table.
		final UIDefaults defaults = super.getDefaults();
		m_table.putAll( defaults );
		// The static block sets a non-null array when the class loads. This branch therefore runs
		// only if setLookAndFeelArgs(null) has been called before construction.
		if (lookAndFeelArgs == null) {
			StringUtils.setCheckToken(new int[3]);
		}
	}
   
   public static
   void installLookAndFeel()
   {
      String[] lookAndFeelArgs=getLookAndFeelArgs();
		final String lafClassName = JtsMultiLookAndFeel.class.getName();
      // UIManager reads this property to decide which class backs its multiplexing look and feel,
      // so it is set before the reflective steps.
      System.setProperty( "swing.plaf.multiplexinglaf", lafClassName );

      try
      {
         // re-run UIManager's private initialization steps by reflection
         Method method = UIManager.class.getDeclaredMethod( "getLAFState", new Class[] {});
         method.setAccessible( true );
         Object lafState = method.invoke( null, new Object[] {} );
         // The field is looked up on the runtime class of the state object that getLAFState
         // returned.
         Field field = lafState.getClass().getDeclaredField( "initialized");
         field.setAccessible( true );
			Object loaded = field;
			// With args present, which is the state after class load, the steps run only when
			// UIManager's state already reports initialized. Otherwise the method returns with
			// nothing changed.
			if (lookAndFeelArgs != null) {
				if (!field.getBoolean( lafState))
					return;
				Method method1 = UIManager.class.getDeclaredMethod("loadSwingProperties", new Class[]{});
				method1.setAccessible(true);
				loaded = method1.invoke(null, new Object[]{});
			}
			// without the flag the field itself fails this cast and is reported below
			Properties props = (Properties) loaded;
			// The four steps run in a fixed order: system defaults, default look and feel,
			// auxiliary, then installed look and feels. Each method is looked up by name and
			// parameter type, so a JDK without one throws into the catch below.
			Method method2 = UIManager.class.getDeclaredMethod("initializeSystemDefaults", new Class[]{Properties.class});
			method2.setAccessible(true);
			method2.invoke(null, new Object[]{props});
			Method method3 = UIManager.class.getDeclaredMethod("initializeDefaultLAF", new Class[]{Properties.class});
			method3.setAccessible(true);
			method3.invoke(null, new Object[]{props});
			Method method4 = UIManager.class.getDeclaredMethod("initializeAuxiliaryLAFs", new Class[]{Properties.class});
			method4.setAccessible(true);
			method4.invoke(null, new Object[]{props});
			Method method5 = UIManager.class.getDeclaredMethod("initializeInstalledLAFs", new Class[]{Properties.class});
			method5.setAccessible(true);
			method5.invoke(null, new Object[]{props});
      }
      catch( Exception ex )
      {
         // Failures are only printed to standard error, and the method returns normally.
         ex.printStackTrace( System.err);
      }
   }

	public static void setLookAndFeelArgs(String[] lookAndFeelArgs) {
		JtsMultiLookAndFeel.lookAndFeelArgs = lookAndFeelArgs;
	}
	public static String[] getLookAndFeelArgs() {
		return lookAndFeelArgs;
	}
	static {
		// The field has no initializer, so it is null at this point and the array always gets
		// three null slots.
		final String[] lookAndFeelArgs = getLookAndFeelArgs();
		if (lookAndFeelArgs == null) {
			setLookAndFeelArgs(new String[3]);
		}
	}
}
