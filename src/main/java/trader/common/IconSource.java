package trader.common;

import java.awt.Image;

import javax.swing.Icon;

/**
 * Source of an icon in its normal, dimmed, named and hover variants.
 */
public interface IconSource {

    Icon getNormalIcon();

    Icon getDimmedIcon();

    Icon getScaledIcon(int imgSize);

    Icon getNamedIcon(int imgSize);

    Icon getHoverIcon();

    Icon getHoverIcon(int imgSize);

    void setScale(double scale);

    Image getLargeImage();

    Image createLargeImage();

    IconSource getParent();

    Image getImageOfSize(int desiredSize);

    Image getScaledImage(int desiredSize, float alpha);

    Image getAlphaImage();
}
