package feature.search.recorder;

import java.util.Locale;

import javax.swing.UIDefaults;

/**
 * UI defaults that answer from a fallback table (when given) for keys they do not hold.
 */
class JtsUIDefaults extends UIDefaults
{
   private final UIDefaults fallback;

   JtsUIDefaults( UIDefaults fallback)
   {
      this.fallback = fallback;
   }

   @Override
   public Object get( Object key, Locale l)
   {
      Object value = super.get( key, l);
      return value == null && fallback != null ? fallback.get( key, l) : value;
   }
}
