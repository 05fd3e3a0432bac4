/*
 * Parses a binary animation table and draws its frames. loadAll builds Animation objects and their
 * Sprite entries for a set of ids, which indicesForMap can take from GameData.mapAnimations. draw
 * reads images only from the static sharedSprites array, not the array passed to loadAll, so
 * nothing appears until that array is filled. release drops the frame data while keeping the
 * object, so a later loadAll fills it again.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sequences of frames cut from one sprite image. A frame is {x, y, w, h, anchorX, anchorY,
 * duration}: the region of the sprite, the point of the frame drawn at the actor's position,
 * and how many ticks it shows.
 */
public class Animation {
   /**
    * Indexed by each animation's sprite number; draw returns early when it or the needed entry is
    * null.
    */
   public static Sprite[] sharedSprites;
   private final int sprite;
   private short[][] sequences;

   private Animation(int sprite, short[][] sequences) {
      this.sprite = sprite;
      this.sequences = sequences;
   }

   /** Loads the listed animations that are missing or released, and the sprites they use. */
   public static void loadAll(String path, int[] indices, Animation[] animations, Sprite[] sprites) {
      try {
         // Stream layout: a count of sprite names in UTF, then a count of animations, each with a
         // sprite index, a sequence count and, per sequence, a frame count followed by seven
         // shorts for each frame. Any exception is printed and stops loading, leaving earlier
         // entries in place.
         DataInputStream in = new DataInputStream(Animation.class.getResourceAsStream(path));
         int spriteCount = in.readShort();
         String[] names = new String[spriteCount];
         for (int i = 0; i < spriteCount; ++i) {
            names[i] = in.readUTF();
         }

         int count = in.readShort();
         for (int id = 0; id < count; ++id) {
            int sprite = in.readShort();
            short[][] sequences = new short[in.readShort()][];
            for (int s = 0; s < sequences.length; ++s) {
               sequences[s] = new short[in.readShort() * 7];
               for (int k = 0; k < sequences[s].length; ++k) {
                  sequences[s][k] = in.readShort();
               }
            }

            // Every record is read in full, even when it is skipped, so that the stream stays
            // aligned with the next one; the record's position in the table is its id.
            if (contains(indices, id) && (animations[id] == null || animations[id].sequences == null)) {
               animations[id] = new Animation(sprite, sequences);
               if (sprites[sprite] == null) {
                  sprites[sprite] = new Sprite(names[sprite]);
               }

               // getImage is called for each sprite that a newly built animation uses, including
               // sprites that were already present.
               sprites[sprite].getImage();
            }
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private static boolean contains(int[] values, int value) {
      for (int i = 0; i < values.length; ++i) {
         if (values[i] == value) {
            return true;
         }
      }

      return false;
   }

   public static int[] indicesForMap(int map) {
      short[] list = GameData.mapAnimations[map];
      int[] result = new int[list.length];
      for (int i = 0; i < list.length; ++i) {
         result[i] = list[i];
      }

      return result;
   }

   public void markSprites(long[] bits) {
      // Sets one bit per sprite in a long bitset; sprite 70 sets bit 6 of bits[1].
      bits[sprite / 64] |= 1L << sprite % 64;
   }

   public boolean isLoaded() {
      return sequences != null;
   }

   public void release() {
      sequences = null;
   }

   public int frameCount(int sequence) {
      // A released animation, or a sequence number past the end, reports 0 frames, and draw then
      // returns without drawing.
      return sequences == null || sequence >= sequences.length ? 0 : sequences[sequence].length / 7;
   }

   public int frameWidth(int sequence, int frame) {
      return sequences[sequence][frame * 7 + 2];
   }

   public int frameHeight(int sequence, int frame) {
      return sequences[sequence][frame * 7 + 3];
   }

   public int frameDuration(int sequence, int frame) {
      return sequences[sequence][frame * 7 + 6];
   }

   /** Draws a frame with its anchor point at x, y; mirror < 0 flips it horizontally. */
   public void draw(Graphics g, int sequence, int frame, int x, int y, int mirror) {
      if (frame >= frameCount(sequence) || sharedSprites == null || sharedSprites[sprite] == null) {
         return;
      }

      Image image = sharedSprites[sprite].getImage();
      short[] f = sequences[sequence];
      int o = frame * 7;
      if (image == null) {
         return;
      }

      // When mirrored, the anchor is measured from the right edge; for w 30, anchorX 10 and x 100,
      // the left edge is 90 normally and 80 mirrored. Transform 2 mirrors the region, and 20 is
      // TOP|LEFT.
      int left = mirror < 0 ? x - (f[o + 2] - f[o + 4]) : x - f[o + 4];
      g.drawRegion(image, f[o], f[o + 1], f[o + 2], f[o + 3], mirror < 0 ? 2 : 0, left, y - f[o + 5], 20);
   }
}
