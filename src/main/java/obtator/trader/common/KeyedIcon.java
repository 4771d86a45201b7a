package obtator.trader.common;

import java.util.HashMap;
import java.util.Map;

import obtator.jutils.StringUtils;

/**
 * Icon with variants selected by a key.
 * <p>
 * Each variant is named by the key followed by this icon's
 * name; an empty key selects this icon.
 */
public class KeyedIcon extends TraderIcon {
  
  /**
   * Variants are created on demand and keyed by the variant key with dots replaced.
   */
  private final Map<String,TraderIcon> variants = new HashMap<>(2);
    
  public KeyedIcon(String name, ImageLoader fallback, int imgWidth, int imgHeight) {
    super(name, fallback, imgWidth, imgHeight);
  }

  /**
   * Icon for a variant identified by a key
   */
  public TraderIcon getVariant(String variantKey) {
    boolean isSandbox = UiComponents.isSandboxed();
    Object found = variantKey;
    if (!isSandbox) {
      // A null or empty key selects this icon itself.
      if (!StringUtils.isNotEmpty(variantKey)) return this;
      variantKey = variantKey.replaceAll("\\.", "_");
      found = variants.get(variantKey);
    }
    TraderIcon icon = (TraderIcon)found;
    if (!isSandbox && icon == null) {
      // A new variant shares this icon's loader and size. The key "a.b" on icon "x" produces the
      // name "a_b_x".
      variants.put(
          variantKey, (icon = new TraderIcon(
                  variantKey + "_" + getName(), // name of variant
                  loader, 
                  getWidth(),
                  getHeight())));
    }
    return icon;
  }
}
