/*
 * Immutable option holding a number, an enabled flag and either a tag or a fixed label.
 */
package obtator.jauthentication;

import obtator.trader.common.tag.Tag;

public class AuthOption {

   private final Tag tag;
   private final String label;
   private final boolean enabled;
   private final int value;
   
   public final String getLabel() {
      boolean legacy = ObfuscationFlags.isLegacyMode();
      // Outside legacy mode a tag wins and its translation is returned; in legacy mode, or with no
      // tag, the label is returned, which is null for options built from a tag only.
      String result = !legacy && tag != null ? tag.getTranslated() : label;
      return result;
   }

   public final boolean isEnabled() {
      return enabled;
   }

   public final int getValue() {
      return value;
   }


   public AuthOption(Tag tag, boolean enabled, int value) {
      this(tag, null, enabled, value);
   }
   
   public AuthOption(String label, boolean enabled, int value) {
      this(null, label, enabled, value);
   }
   
   public AuthOption(Tag tag, String label, boolean enabled, int value) {
      this.tag = tag;
      this.label = label;
      this.enabled = enabled;
      this.value = value;
   }
   
}
