/*
 * TraderIcon loads a named image through an ImageLoader and turns it into Swing icons and AWT
 * images at fixed, requested or source sizes, at full or reduced saturation, and optionally
 * tinted. The plain getters (getImage, getDimmedIcon, getNormalIcon, getHoverIcon, getLargeImage)
 * load once into per-instance fields. The sized getters go through loadIconVariant or
 * getScaledImage, which key the shared cache by name, type and scaled size. All pixel work ends in
 * renderTinted or processImage: the source is drawn onto an ABGR canvas, then each pixel gets mask
 * alpha, optional hard alpha, desaturation and an optional tint. Most entry points check
 * UiComponents sandbox state first, and when sandboxed they skip loading, caching or pixel
 * rewriting.
 */
package obtator.trader.common;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import trader.common.BaseImageProvider;
import trader.common.CachedImage;
import trader.common.IJtsImage.IconType;
import trader.common.IconResource;
import trader.common.IconSource;

import obtator.trader.common.BasicImageIcon.ImageType;

import obtator.jutils.ColorUtils;

/**
 * Icon loaded by name, with normal, dimmed and hover variants.
 * <p>
 * Scaled variants are generated from the source images and kept in the shared cache.
 * <p>
 * An optional alpha mask image (name + "_alpha") sets the transparency of rendered images.
 */
@SuppressWarnings("hiding")
public class TraderIcon extends BaseImageProvider implements IconSource, IconResource {
  /**
   * Loader used by every constructor that takes no ImageLoader argument.
   */
  public static final ImageLoader DEFAULT_SIZE = new DefaultImageLoader(false);
  public static final float FULL_SCALE = 1.0F;
  /**
   * Saturation factor for dimmed images: each colour channel keeps a quarter of its distance from
   * the pixel's brightness (red 200 at brightness 100 becomes 125).
   */
  public static final float DIMMED_SCALE = 0.25F;
  public static final String IMAGE_DIR = "images/";
  protected final ImageLoader loader;
  private final ImageLoader fallbackLoader;
  /**
   * dimmedName is the image that getNormalIcon and getNamedIcon load, and hoverName is the image
   * for hover icons; either may be null, and the getters then fall back to name or to the normal
   * icon.
   */
  private final String name, dimmedName, hoverName;
  /**
   * -1 means no fixed size: images keep their source size or are scaled per request, and several
   * getters switch branch on width != -1.
   */
  private final int width, height;
  private IconSource parent;
  /**
   * Multiplier applied to requested sizes in the sized getters; it does not touch icons already
   * held in the instance fields.
   */
  private double scale = 1;
  private final ImageType imageType;
  /**
   * Sentinel returned by loadImage for a null name; getImage stores it so the load is not repeated
   * and reports it to callers as null.
   */
  public static final Image BLANK_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
  /**
   * Sentinel for a failed icon load, stored in the icon fields so the load is not retried; the
   * getters map it to null.
   */
  public static final ImageIcon EMPTY_ICON = new ImageIcon(new byte[0]);

  /**
   * Shared by all instances: every source image passed to a render method is handed to track, and
   * getCacheCleaner exposes it.
   */
  private static final ImageTracker CACHE_PAINTER = new ImageTracker();
  
  /**
   * Unsized icon (width and height -1) using the default loader and the given image type.
   */
  public TraderIcon(String name, ImageType type) {
    this(name, null, null, DEFAULT_SIZE, -1, -1, type);
  }
  
  public TraderIcon(String name) {
    this(name, -1);
  }
  
  public TraderIcon(String name, int imgSize) {
    this(name, (String)null, imgSize);
  }
  
  public TraderIcon(String name, int imgWidth, int imgHeight) {
    this(name, (String)null, imgWidth, imgHeight);
  }
  
  public TraderIcon(String name, ImageLoader fallback, int imgWidth, int imgHeight) {
    this(name, null, null, fallback, imgWidth, imgHeight);
  }
  
  public TraderIcon(String name, ImageLoader fallback, int imgSize) {
    this(name, null, null, fallback, imgSize, imgSize);
  }
  
  public TraderIcon(String name, ImageLoader fallback) {
    this(name, fallback, -1);
  }
  
  
  public TraderIcon(String name, String named, int imgWidth, int imgHeight) {
    this(name, named, null, DEFAULT_SIZE, imgWidth, imgHeight);
  }
  
  public TraderIcon(String name, String named, int imgSize) {
    this(name, named, DEFAULT_SIZE, imgSize, imgSize);
  }
  
  public TraderIcon(String name, String named, ImageLoader fallback, int imgWidth, int imgHeight) {
    this(name, named, null, fallback, imgWidth, imgHeight);
  }
  
  public TraderIcon(String name, String named, String hover, int imgWidth, int imgHeight) {
    this(name, named, hover, DEFAULT_SIZE, imgWidth, imgHeight);
  }
  
  public TraderIcon(String name, String named, String hover, ImageLoader fallback, int imgWidth, int imgHeight) {
    this(name, named, hover, fallback, imgWidth, imgHeight, ImageType.DEFAULT);
  }
  
  /**
   * fallback must be non-null, because getFallback is called on it here. fallbackLoader is the
   * loader's own fallback when it has one, else the loader itself, and is used only for alpha
   * masks. A null type becomes ImageType.DEFAULT.
   */
  public TraderIcon(String name, String named, String hover, ImageLoader fallback, int imgWidth, int imgHeight, ImageType type) {
    this.name = name;
    this.dimmedName = named;
    this.hoverName = hover;
    this.loader = fallback;
    this.fallbackLoader = fallback.getFallback() == null ? fallback : fallback.getFallback();
    this.width = imgWidth;
    this.height = imgHeight;
    this.imageType = (type == null) ? ImageType.DEFAULT : type;
  }
  
  private Image image = null;
  
  @Override
  public Image getImage() {
    // Loads once on first call. A null from the loader leaves the field null, so the load is
    // retried on every call, while BLANK_IMAGE is kept and returned as null.
    boolean isNotSandbox = UiComponents.isNotSandboxed();
    Image img = image;
    if (isNotSandbox) {
      if (image == null)
      image = loadImage(name);
      img = image != BLANK_IMAGE ? image : null;
    }
    return img;
  }

  @Override
  public Image getScaledImage(int imgSize) {
    boolean isNotSandbox = UiComponents.isNotSandboxed();
    if (imgSize < 0) return getImage();
    // Requested size times scale, truncated: 16 at scale 1.25 gives 20, and 15 at 1.1 gives 16
    // (16.5 truncated).
    int adjustedSize = (int)((double)imgSize * getScale());
    
    // IconType.IMAGE in the key keeps these entries apart from the NORMAL and DIMMED icon entries
    // for the same name and size.
    String cacheKey = cacheKey(name, IconType.IMAGE, adjustedSize);
    CachedImage entry = getCache().get(cacheKey);
    Image img;
    if (isNotSandbox && entry == null) {  // cache
      img = loadImage(name, adjustedSize);
      // Null and BLANK_IMAGE results are not cached, so a later call tries the load again.
      if (img != null && img != BLANK_IMAGE) {
        // only cache real images
        getCache().put(cacheKey, new CachedImage(img));
      }
    }
    else {
    // Cache hit: the stored image is returned without reloading.
    img = entry.getImage();
    }
    if (!isNotSandbox) return img;
    return img != BLANK_IMAGE ? img : null;
  }
  
  @Override
  public Icon getScaledIcon(int imgSize) {
    boolean isNotSandbox = UiComponents.isNotSandboxed();
    if (isNotSandbox) {
      // A negative size means the unscaled icon, which here is getDimmedIcon rather than
      // getNormalIcon.
      if (imgSize < 0) return getDimmedIcon();
      imgSize = (int)((double)imgSize * getScale());
    }
    // Without a dimmedName and with a loader that is not scalable, the sized icon is the
    // desaturated DIMMED variant; otherwise it is the full-colour NORMAL variant of the same
    // image.
    return isNotSandbox && dimmedName == null && !loader.isScalable() ? 
        loadIconVariant(name, IconType.DIMMED, imgSize) :
          loadIconVariant(name, IconType.NORMAL, imgSize);
      
  }
  
  private ImageIcon dimmedIcon = null;
  
  @Override
  public Icon getDimmedIcon() {
    // Loaded once. Only a fixed-size icon with no dimmedName and a non-scalable loader is rendered
    // at DIMMED_SCALE; every other case loads name at full saturation, which is why getIcon can
    // return this icon.
    boolean isSandbox = UiComponents.isSandboxed();
    ImageIcon icon = dimmedIcon;
    if (!isSandbox) {
      if (icon == null) {
        if (dimmedName == null && width != -1 && !loader.isScalable()) {
          dimmedIcon = loadIcon(name, DIMMED_SCALE);
        }
        else {
          dimmedIcon = loadIcon(name, FULL_SCALE);
        }
      }
      icon = dimmedIcon != EMPTY_ICON ? dimmedIcon : null;
    }
    return icon;
  }
  
  /** The icon at full saturation (see getDimmedIcon). */
  @Override
  public Icon getIcon() {
    return getDimmedIcon();
  }

  /**
   * The type applies only when size is positive; any other size returns getDimmedIcon whatever
   * type was asked for.
   */
  public Icon getIcon(IconType type, int size) {
    return size > 0 ? loadIconVariant(name, type, size) : getDimmedIcon();
  }
  
  // Cached icon of the given type and size
  private Icon loadIconVariant(String name, IconType type, int size) {
    // A miss renders the icon with loadScaledIcon at 0.25 saturation for DIMMED and 1.0 otherwise,
    // then caches it. Unlike getScaledImage, EMPTY_ICON results are cached too, so a failed name
    // is not retried at that size.
    boolean isSandbox = UiComponents.isSandboxed();
    String cacheKey = cacheKey(name, type, size);
    CachedImage entry = getCache().get(cacheKey);
    if (!isSandbox && entry == null) {  // cache
      float useScale = type == IconType.DIMMED ? DIMMED_SCALE : FULL_SCALE;
      ImageIcon icon = loadScaledIcon(name, useScale, size);
      getCache().put(cacheKey, new CachedImage(icon));
      return icon;
    }
    return entry.getIcon();
  }
  
  private ImageIcon icon = null;
  
  /**
   * A null name or a failed load gives EMPTY_ICON. A fixed-size icon is rendered to width by
   * height. An ANIMATED icon first asks the loader for a ready ImageIcon and uses it when found,
   * because processImage draws a single frame into a BufferedImage. Everything else is processed
   * at source size.
   */
  private ImageIcon loadIcon(String name, float scale) {
    boolean isNotSandbox = UiComponents.isNotSandboxed();
    Image image = name != null ? loader.loadImage(name) : null;
    if (image == null) return EMPTY_ICON;
    if (isNotSandbox && width != -1) return new ImageIcon(scaleImage(image, scale));
    if (!isNotSandbox || imageType == ImageType.ANIMATED) {
      ImageIcon iconById = loader.loadIcon(name);
      if (!isNotSandbox || iconById != null) return iconById;
    }
    return new ImageIcon(processImage(image, scale));
  }
  
  // Load a scaled icon:
  // if the image's width matches the target size, create an ImageIcon
  // if the image is not square, scale to its aspect ratio
  // if the image is square, scale directly to target
  private ImageIcon loadScaledIcon(String name, float scale, int targetSize) {
    // Example: a 32x16 source with target 16 gives scaledHeight round(16 / (32 / 16)) = 8, while a
    // 24x24 source is scaled straight to 16x16.
    boolean sandbox = UiComponents.isSandboxed();
    Image img = name != null ? loader.loadImage(name) : null;
    if (!sandbox) {
      if (img == null) return EMPTY_ICON;
      img = processImage(img, scale);
    }
    int width = img.getWidth(null);
    int height = width;
    if (!sandbox) {
      // A processed image already at the target width is wrapped as it is; its height is not
      // checked.
      if (width == targetSize) return new ImageIcon(img);
      height = img.getHeight(null);
    }
    int scaledHeight = targetSize;
    if (sandbox || width != height) {
      // input image is not square,
      // ... scale to target using aspect ratio
      scaledHeight = (int)Math.round(height / ((double)width / targetSize));
    }
    return new ImageIcon(img.getScaledInstance(targetSize, scaledHeight, Image.SCALE_SMOOTH));
  }
  

  @Override
  public Icon getNormalIcon() {
    boolean isSandbox = UiComponents.isSandboxed();
    // Loads dimmedName unless the icon has a fixed size, no dimmedName and a non-scalable loader.
    // An unsized icon with no dimmedName therefore passes null to loadIcon, gets EMPTY_ICON and
    // returns null.
    ImageIcon icon = this.icon;
    if (!isSandbox) {
      if (icon == null) {
        if (dimmedName == null && width != -1 && !loader.isScalable()) {
          this.icon = loadIcon(name, FULL_SCALE);
        }
        else {
          this.icon = loadIcon(dimmedName, FULL_SCALE);
        }
      }
      icon = this.icon != EMPTY_ICON ? this.icon : null;
    }
    return icon;
  }
  
  @Override
  public Icon getNamedIcon(int imgSize) {
    boolean isSandbox = UiComponents.isSandboxed();
    // A negative size defers to getNormalIcon. Otherwise the cached NORMAL variant is used, of
    // dimmedName when set and of name when not.
    if (imgSize < 0) return getNormalIcon();
    int adjustedSize = (int)((double)imgSize * getScale());
    return loadIconVariant(!isSandbox && dimmedName == null ? name : dimmedName, IconType.NORMAL, adjustedSize);
  }
  
  private ImageIcon hoverIcon = null;
  
  @Override
  public Icon getHoverIcon() {
    // With no hoverName, a fixed size and a non-scalable loader, the normal icon is shared as the
    // hover icon. Otherwise hoverName is loaded, and a null hoverName ends as EMPTY_ICON, which is
    // returned as null.
    boolean isNotSandbox = UiComponents.isNotSandboxed();
    ImageIcon icon = hoverIcon;
    if (isNotSandbox) {
      if (icon == null) {
        if (hoverName == null && width != -1 && !loader.isScalable()) {
          hoverIcon = (ImageIcon)getNormalIcon();
        }
        else {
          hoverIcon = loadIcon(hoverName, FULL_SCALE);
        }
      }
      icon = hoverIcon != EMPTY_ICON ? hoverIcon : null;
    }
    return icon;
  }
  
  @Override
  public Icon getHoverIcon(int imgSize) {
    boolean isNotSandbox = UiComponents.isNotSandboxed();
    if (isNotSandbox) {
      if (imgSize < 0) return getHoverIcon();
      imgSize = (int)((double)imgSize * getScale());
    }
    // With a hoverName, the hover image comes from the shared cache at the scaled size; without
    // one it comes from getNamedIcon.
    if (!isNotSandbox || hoverName != null) 
      return loadIconVariant(hoverName, IconType.NORMAL, imgSize);
    return getNamedIcon(imgSize);
  }
  
  private Image loadImage(String name) {
    return loadImage(name, -1);
  }
    
    
  // Without a fixed icon width, a size other than -1 scales the image to that size
  private Image loadImage(String name, int size) {
    boolean isNotSandbox = UiComponents.isNotSandboxed();
    // A null name gives BLANK_IMAGE rather than null, so getImage can tell a missing name from a
    // failed load. A fixed-size icon is always rendered to width by height and the size argument
    // is ignored. Otherwise -1 returns the raw image, and any other size is processed and then
    // scaled.
    Image img = name != null ? loader.loadImage(name) : BLANK_IMAGE;
    if (isNotSandbox && img != BLANK_IMAGE && img != null) {
      if (width != -1) return scaleImage(img, FULL_SCALE);
      if (size == -1) return img;
      return scaleImage(size, processImage(img, FULL_SCALE));
    }
    return img;
  }
  
  /**
   * An unsized icon is recoloured at the dimmed icon's own dimensions. A fixed-size icon becomes a
   * width-by-width square. If the dimmed icon is missing, the delegate call finds it missing again
   * and returns null.
   */
  public Icon recolor(Color toColor) {
    Icon base = width == -1 ? getDimmedIcon() : null;
    if (base != null) return recolor(toColor, base.getIconWidth(), base.getIconHeight());
    return recolor(toColor, width);
  }
  
  public Icon recolor(Color toColor, int targetSize) {
    return recolor(toColor, targetSize, targetSize);
  }
  
  public Icon recolor(Color toColor, int targetWidth, int targetHeight) {
    return recolor(toColor, targetWidth, targetHeight, false, FULL_SCALE);
  }
  
  /**
   * Works from the image of the dimmed icon, so the cast assumes getDimmedIcon yields an
   * ImageIcon.
   */
  public Icon recolor(Color toColor, int targetWidth, int targetHeight, boolean hardAlpha, float saturation) {
    Icon dimmed = getDimmedIcon();
    if (dimmed == null) return null;
    return new ImageIcon(
        renderTinted(
            ((ImageIcon)dimmed).getImage(),
            targetWidth, targetHeight, 
            hardAlpha, saturation, 
            toColor
            )
        );
  }
  
  @Override
  public void setScale(double scale) {
    // Affects only later sized lookups; icons already held in the instance fields and entries
    // already cached keep their size.
    this.scale = scale;
  }
  
  private double getScale() {
    return scale;
  }
  
  public String getName() {
    return name;
  }
  
  public int getWidth() {
    return width;
  }
  
  public int getHeight() {
    return height;
  }

  private Image largeImage;

  @Override
  public Image getLargeImage() {
    // Created once at 36 pixels wide by getImageOfSize; the sandboxed path only returns what is
    // already stored.
    if (UiComponents.isSandboxed()) return largeImage;
    if (largeImage == null) {
      largeImage = createLargeImage();
    }
    return largeImage;
  }
  
  @Override
  public Image createLargeImage() {
    return getImageOfSize(36);
  }
  
  public void setParent(IconSource parentIcon) {
    this.parent = parentIcon;
  }

  @Override
  public IconSource getParent() {
    return parent;
  }
  
  @Override
  public Image getImageOfSize(int desiredSize) {
    // Passes 1, which renderImage uses as the saturation factor, so colours are unchanged.
    return getScaledImage(desiredSize, 1);
  }

  /**
   * Return an image of width desiredSize, using the aspect ratio to set the
   * height.
   */
  @Override
  public Image getScaledImage(int desiredSize, float alpha) {
    // An unsized icon delegates to getScaledImage(int), which does not use alpha. A fixed-size
    // icon loads the source on every call without the cache and renders it with hard alpha, using
    // alpha as the saturation.
    boolean isNotSandbox = UiComponents.isNotSandboxed();
    
    if (isNotSandbox && width == -1) {
      return getScaledImage(desiredSize);
    }
    
    // A null name uses the 1x1 BLANK_IMAGE, so the result is a blank square of the desired size.
    Image srcImage = isNotSandbox && name == null ? BLANK_IMAGE : loader.loadImage(name);
    CACHE_PAINTER.track(srcImage);
    double range = srcImage.getWidth(null);
    int srcHeight = srcImage.getHeight(null);
    int height = desiredSize;
    if (isNotSandbox) {
      // Only non-square sources adjust the height: a 40x20 source at desired size 20 gives
      // round(20 / (40 / 20)) = 10.
      if (range != srcHeight) {
        height = (int)Math.round(srcHeight / (range / desiredSize));
      }
    }
    else {
      height = (int)Math.round(srcHeight / (range / srcHeight));
    }
    return renderImage(srcImage, desiredSize, height, true, alpha);
  }
  
  /**
   * Render the image at this icon's size with hard alpha.
   */
  public Image scaleToFit(Image image) {
    // Hard alpha and full saturation at this icon's fixed width and height; for an unsized icon
    // both are -1.
    return renderImage(image, width, height, true, FULL_SCALE);
  }

  /**
   * Render the image at this.width x this.height 
   * with the given saturation
   */
  private Image scaleImage(Image image,float scale) {
    // Soft alpha at the fixed width and height, with scale used as the saturation factor.
    return renderImage(image, width , height, false, scale);
  }

  private Image renderImage(Image imageURL, int w, int h,boolean hardAlpha, float saturation) {
    return renderTinted(imageURL, w, h, hardAlpha, saturation, null);
  }
  
  /**
   * Method supports rendering coloring icons:
   * desaturating and colorizing an image, with the alpha mask applied.
   * 
   * @param srcImage Original image to render
   * @param w Width
   * @param h Height
   * @param hardAlpha After resize, force alpha to zero or 255
   * @param saturation Saturation factor, 1 leaves the colors unchanged
   * @param tineColor Tint color, or null
   * @return BufferedImage matching srcImage, plus tinting, resized
   */
  public Image renderTinted(Image srcImage, int w, int h, boolean hardAlpha, float saturation, Color tineColor) {
    
    // Every hint favours quality over speed, because the result is rendered once and then cached
    // or kept in the instance fields.
    RenderingHints rh = new RenderingHints(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);

    rh.put(
        RenderingHints.KEY_ALPHA_INTERPOLATION, 
        RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

    rh.put(
        RenderingHints.KEY_COLOR_RENDERING, 
        RenderingHints.VALUE_COLOR_RENDER_QUALITY);

    rh.put(
        RenderingHints.KEY_INTERPOLATION, 
        RenderingHints.VALUE_INTERPOLATION_BICUBIC);

    rh.put(
        RenderingHints.KEY_RENDERING, 
        RenderingHints.VALUE_RENDER_QUALITY);

    rh.put(
        RenderingHints.KEY_STROKE_CONTROL, 
        RenderingHints.VALUE_STROKE_PURE);

    rh.put(
        RenderingHints.KEY_TEXT_ANTIALIASING, 
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

    // The mask comes from getAlphaImage and may be null, in which case the source's own alpha is
    // kept.
    Image alphaImage = getAlphaImage();
    CACHE_PAINTER.track(srcImage);
    boolean isSandbox = UiComponents.isSandboxed();

    // In this ABGR image the raster hands each pixel back as red, green, blue, alpha, so index 3
    // is alpha throughout the loop.
    BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
    
    // Gray canvas holding the alpha mask
    BufferedImage alphaMaskImage = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);

    Graphics2D g2d = result.createGraphics();
    Graphics2D ag2d = alphaMaskImage.createGraphics();

    g2d.setRenderingHints(rh);
    ag2d.setRenderingHints(rh);

    g2d.drawImage(srcImage, 0, 0, w, h, null);
    ag2d.drawImage(alphaImage, 0, 0, w,h, null);
    g2d.dispose();
    ag2d.dispose();
    
    // loop through the pixels of the image, adding colors and the alpha mask:
    WritableRaster raster = result.getRaster();
    WritableRaster alphaRaster = alphaMaskImage.getRaster();
    int[] img = new int[4];
    int[] alpha = new int[4];
    
    for (int tx = 0; tx < w; tx++) {
      for (int ty = 0; ty < h; ty++) {
        img = raster.getPixel(tx, ty, img);
        alpha = alphaRaster.getPixel(tx, ty, alpha);
        // The mask is inverted: black gives full opacity and white full transparency. When a mask
        // is present, the source's own alpha is replaced.
        if (alphaImage != null) img[3] = 0xFF - alpha[0];
        if (isSandbox) break;
        
        // Force alpha to fully opaque or fully transparent:
        if (hardAlpha) img[3] = img[3] > 200 ? 255 : 0;
        
        // Each channel moves toward the brightness value by the factor: 0 gives gray, and 1 is
        // skipped because nothing changes.
        if (saturation != FULL_SCALE) {
          double brightness = ColorUtils.brightness(img);
          img[0] = (int)(brightness + (img[0] - brightness) * saturation);
          img[1] = (int)(brightness + (img[1] - brightness) * saturation);
          img[2] = (int)(brightness + (img[2] - brightness) * saturation);
        }
        // Only red, green and blue are blended with the tint; the alpha already set is kept.
        if (tineColor != null) {
          Color tintColor = new Color(img[0], img[1], img[2]);
          Color blendedColor = ColorUtils.blend(tintColor, tineColor);
          img[0] = blendedColor.getRed();
          img[1] = blendedColor.getGreen();
          img[2] = blendedColor.getBlue();
        }
        raster.setPixel(tx, ty, img);
      }
      // Sandboxed, the inner loop stops before writing a pixel and the method returns after the
      // first column, so the result is the drawn image unchanged.
      if (isSandbox) return result;
    }

    return result;
  }
  
  /**
   * Process image:<br>
   * - Apply the alpha mask image, if any, and the saturation
   * @return BufferedImage 
   */
  private Image processImage(Image image, float saturation) {
    // No hard alpha and no tint; the saturation factor and the mask are applied at the source's
    // own size.
    return processImage(image, saturation, false, null);
  }
  
  /**
   * Process image:<br>
   * - Apply the alpha mask image, if any, as the alpha channel
   * 
   * @param srcImage
   * @param saturation
   * @param hardAlpha Set all alpha values to 0 or 255
   * @param toColor Tint all colors
   * @return BufferedImage 
   */
  private Image processImage(Image srcImage, float saturation, boolean hardAlpha, Color toColor) {
      
    RenderingHints rh = new RenderingHints(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);

    rh.put(
        RenderingHints.KEY_ALPHA_INTERPOLATION, 
        RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

    rh.put(
        RenderingHints.KEY_COLOR_RENDERING, 
        RenderingHints.VALUE_COLOR_RENDER_QUALITY);

    rh.put(
        RenderingHints.KEY_INTERPOLATION, 
        RenderingHints.VALUE_INTERPOLATION_BICUBIC);

    boolean isSandbox = UiComponents.isSandboxed();

    rh.put(
        RenderingHints.KEY_RENDERING, 
        RenderingHints.VALUE_RENDER_QUALITY);

    rh.put(
        RenderingHints.KEY_STROKE_CONTROL, 
        RenderingHints.VALUE_STROKE_PURE);

    rh.put(
        RenderingHints.KEY_TEXT_ANTIALIASING, 
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

    CACHE_PAINTER.track(srcImage);
    // Unlike renderTinted, the canvas takes the source's own dimensions and no resizing happens.
    int w = srcImage.getWidth(null);
    int h = srcImage.getHeight(null);
    
    BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
    Graphics2D g2d = result.createGraphics();
    g2d.setRenderingHints(rh);
    g2d.drawImage(srcImage, 0, 0, w, h, null);
    g2d.dispose();
    
    WritableRaster raster = result.getRaster();
    // The mask is cached in alphaImage on first load, so the hardAlpha flag of whichever call
    // loads it first, this one or getAlphaImage, is the one that applies.
    Image alphaImage = loadAlphaImage(false);
    
    // No mask: the source's alpha is kept and only the hard-alpha, saturation and tint steps run.
    if (alphaImage == null) {
      int[] img = new int[4];
      for (int tx = 0; tx < w; tx++) {
        if (isSandbox) return result;
        for (int ty = 0; ty < h; ty++) {
          img = raster.getPixel(tx, ty, img);
          // Force alpha to fully opaque or fully transparent:
          if (hardAlpha) img[3] = img[3] > 200 ? 255 : 0;
                  
          if (saturation != FULL_SCALE) {
            double brightness = ColorUtils.brightness(img);
            img[0] = (int)(brightness + (img[0] - brightness) * saturation);
            img[1] = (int)(brightness + (img[1] - brightness) * saturation);
            img[2] = (int)(brightness + (img[2] - brightness) * saturation);
          }
          if (toColor != null) {
            Color tintColor = new Color(img[0], img[1], img[2]);
            Color blendedColor = ColorUtils.blend(tintColor, toColor);
            img[0] = blendedColor.getRed();
            img[1] = blendedColor.getGreen();
            img[2] = blendedColor.getBlue();
          }
          raster.setPixel(tx, ty, img);
        }
      }
    }
    
    else {
    // Set the alpha value from the mask image:
    BufferedImage alphaMaskImage = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
    Graphics2D ag2d = alphaMaskImage.createGraphics();
    ag2d.setRenderingHints(rh);
    ag2d.drawImage(alphaImage, 0, 0, w , h, null);
    ag2d.dispose();
    WritableRaster alphaRaster = alphaMaskImage.getRaster();
    int img[] = new int[4];
    int[] alpha = new int[4];
    for (int tx = 0; tx < w; tx++) {
      for (int ty = 0; ty < h; ty++) {
        img = raster.getPixel(tx, ty, img);
        alpha = alphaRaster.getPixel(tx, ty, alpha);
        img[3] = 0xFF - alpha[0];
        if (isSandbox) break;
        if (hardAlpha) img[3] = img[3] > 200 ? 255 : 0;
                
        if (saturation != FULL_SCALE) {
          double brightness = ColorUtils.brightness(img);
          img[0] = (int)(brightness + (img[0] - brightness) * saturation);
          img[1] = (int)(brightness + (img[1] - brightness) * saturation);
          img[2] = (int)(brightness + (img[2] - brightness) * saturation);
        }
        if (toColor != null) {
          Color tintColor = new Color(img[0], img[1], img[2]);
          Color blendedColor = ColorUtils.blend(tintColor, toColor);
          img[0] = blendedColor.getRed();
          img[1] = blendedColor.getGreen();
          img[2] = blendedColor.getBlue();
        }
        raster.setPixel(tx, ty, img);
      }
      if (isSandbox) return result;
    }
    }
    
    return result;
  }

  /**
   * Lazily loaded mask shared by getAlphaImage and processImage; a null result leaves it null, so
   * the load is retried.
   */
  private Image alphaImage;

  @Override
  public Image getAlphaImage() {
    return loadAlphaImage(true);
  }
  
  private Image loadAlphaImage(boolean hardAlpha) {
    if (!UiComponents.isSandboxed() && alphaImage == null) {
    // Masks always come from fallbackLoader, the loader's fallback when it has one, not from the
    // loader that supplies the icon image.
    alphaImage = fallbackLoader.loadAlpha(getAlphaName(), hardAlpha);
    }
    return alphaImage;
  }
  
  /**
   * Name of the alpha mask image for this icon.
   */
  protected String getAlphaName() {
    // Example: an icon named "buy" takes its mask from "buy_alpha".
    return name + "_alpha";
  }

  /**
   * Flushes the resources of the loaded images.
   */
  public void flushImages() {
    // Calls Image.flush on the images of the dimmed and normal icons and on the large image, when
    // they are loaded. The fields are not cleared, so the getters keep returning the same objects
    // afterwards.
    boolean isNotSandbox = UiComponents.isNotSandboxed();
    ImageIcon toFlush = dimmedIcon;
    if (isNotSandbox) {
      if (dimmedIcon != null) dimmedIcon.getImage().flush();
      toFlush = icon;
    }
    if (toFlush != null) icon.getImage().flush();
    if (isNotSandbox && largeImage == null) return;
    largeImage.flush();
  }

  /**
   * Shared image tracker.
   */
  static ImageTracker getCacheCleaner() {
    // Package-level access to the shared tracker that every render method feeds.
    return CACHE_PAINTER;
  }

  
}
