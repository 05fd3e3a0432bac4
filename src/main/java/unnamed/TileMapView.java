package unnamed;

import game.Util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws the visible part of the current map's tiles. */
public class TileMapView {
   public ResourceMap map;

   public TileMapView(ResourceMap map) {
      this.map = map;
   }

   public static void init() {
      ResourceMap.cache = null;
   }

   /** Cuts the tile images from the tile strip, once until released. */
   public static void load(int mapId) {
      if (ResourceMap.cache != null) {
         return;
      }

      Image strip = Util.loadImage("tiles");
      int count = strip == null ? 0 : strip.getWidth() / ResourceMap.TILE;
      ResourceMap.cache = new Image[count];
      for (int i = 0; i < count; ++i) {
         ResourceMap.cache[i] = Image.createImage(strip, i * ResourceMap.TILE, 0, ResourceMap.TILE, ResourceMap.TILE, 0);
      }
   }

   /** Nothing is kept between frames: draw reads the whole view from the map each time. */
   public void scrollTo(int newLeft, int newTop, boolean force) {
   }

   public void draw(Graphics g, int viewLeft, int viewTop) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0x303848);
      g.fillRect(0, 0, 240, 320);
      Image[] images = ResourceMap.cache;
      if (images == null || map.layers == null) {
         return;
      }

      int t = ResourceMap.TILE;
      for (int l = 0; l < map.layers.length; ++l) {
         for (int row = viewTop / t; row <= (viewTop + 319) / t; ++row) {
            for (int col = viewLeft / t; col <= (viewLeft + 239) / t; ++col) {
               int image = (map.getTile(l, col, row) & 127) - 1;
               if (image >= 0 && image < images.length) {
                  g.drawImage(images[image], col * t - viewLeft, row * t - viewTop, 20);
               }
            }
         }
      }
   }
}
