package obtator.jtscomponents;

import java.awt.Color;
import java.awt.Image;

/**
 * Holds panel display settings as plain mutable fields with getters and setters. There is no
 * validation, and nothing here acts on the values.
 */
public class PanelOptions {

   private Color backgroundColor;
   private Image backgroundImage;
   private boolean canBeClose;
   private boolean visible;
   /**
    * Starts at 2, while every other field starts at its type default of null or false.
    */
   private int closeOperation = 2;
   private boolean takeWholeSpace;
   /**
    * Only stored and returned; this class never runs it.
    */
   private Runnable closeAction;

   public Color getBackgroundColor() {
      return backgroundColor;
   }

   public Image getBackgroundImage() {
      return backgroundImage;
   }

   public boolean isCanBeClose() {
      return canBeClose;
   }

   public boolean isVisible() {
      return visible;
   }

   public int getCloseOperation() {
      return closeOperation;
   }

   public boolean isTakeWholeSpace() {
      return takeWholeSpace;
   }

   public Runnable getCloseAction() {
      return closeAction;
   }

   public void setBackgroundColor(Color _backgroundColor) {
      this.backgroundColor = _backgroundColor;
   }

   public void setBackgroundImage(Image _backgroundImage) {
      this.backgroundImage = _backgroundImage;
   }

   public void setCanBeClose(boolean _canBeClose) {
      this.canBeClose = _canBeClose;
   }

   public void setVisible(boolean _visible) {
      this.visible = _visible;
   }

   public void setCloseOperation(int _closeOperation) {
      this.closeOperation = _closeOperation;
   }

   public void setCloseAction(Runnable _closeAction) {
      this.closeAction = _closeAction;
   }

   public void setTakeWholeSpace(boolean _takeSpace) {
      this.takeWholeSpace = _takeSpace;
   }

   @Override
   public String toString() {
      // Reports the background colour and image only as present or absent, and leaves out
      // closeAction.
      return "visible=" + visible +
         ", canBeClose=" + canBeClose +
         ", closeOperation=" + closeOperation +
         ", takeWholeSpace=" + takeWholeSpace +
         ", background=" + (backgroundColor != null) +
         ", backgroundImage=" + (backgroundImage != null);
   }

}
