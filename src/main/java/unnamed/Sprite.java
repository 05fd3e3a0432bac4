package unnamed;

import game.Util;

import javax.microedition.lcdui.Image;

/** One sprite image, loaded when first drawn and dropped by release. */
public class Sprite {
   private final String name;
   private Image image;

   public Sprite(String name) {
      this.name = name;
   }

   public Image getImage() {
      if (image == null) {
         image = Util.loadImage(name);
      }

      return image;
   }

   public void release() {
      image = null;
   }
}
