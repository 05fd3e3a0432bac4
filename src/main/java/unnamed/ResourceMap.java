package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * The current map's tiles in 16 px cells. A tile byte holds the image index in its low seven bits
 * and the solid bit (128) for collision; 0 is empty.
 */
public class ResourceMap {
   public static final int TILE = 16;
   public static final int SOLID = 128;
   /** Tile images, cut from the tile strip. */
   public static Image[] cache;
   private static ResourceMap instance;
   public int width;
   public int height;
   public int columns;
   public int rows;
   public byte[][] layers;

   public static ResourceMap getInstance() {
      if (instance == null) {
         instance = new ResourceMap();
      }

      return instance;
   }

   public void load(int map, String path) {
      try {
         DataInputStream in = GameData.open(path);
         int count = in.readShort();
         for (int m = 0; m < count; ++m) {
            int cols = in.readShort();
            int rowCount = in.readShort();
            byte[][] data = new byte[in.readShort()][cols * rowCount];
            for (int l = 0; l < data.length; ++l) {
               in.readFully(data[l]);
            }

            if (m == map) {
               columns = cols;
               rows = rowCount;
               layers = data;
               width = cols * TILE;
               height = rowCount * TILE;
               break;
            }
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void setTile(int layer, int col, int row, int tile) {
      layers[layer][row * columns + col] = (byte)tile;
   }

   public int getTile(int layer, int col, int row) {
      if (layers == null || col < 0 || row < 0 || col >= columns || row >= rows) {
         return 0;
      }

      return layers[layer][row * columns + col] & 255;
   }

   /** Whether the point (px) lies in a solid tile of any layer; outside the map sides is solid. */
   public boolean isSolid(int x, int y) {
      if (x < 0 || x >= width) {
         return true;
      }

      for (int l = 0; layers != null && l < layers.length; ++l) {
         if ((getTile(l, x / TILE, y / TILE) & SOLID) != 0) {
            return true;
         }
      }

      return false;
   }

   public void release(boolean all) {
      layers = null;
   }
}
