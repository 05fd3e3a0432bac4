/*
 * Static helpers shared by the game code: resource image loading, random numbers, character-level
 * text wrapping, integer trigonometry on a 1024-scaled quarter-wave sine table, integer distance,
 * and drawing routines for outlined text, translucent fills, digit strips and the message box. The
 * drawing helpers work in the 240x320 frame, and several switch the Graphics font to FontSet.plain
 * as they draw.
 */
package game;

import com.nokia.mid.ui.DirectUtils;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FontSet;

public class Util {
   private static final Random RANDOM = new Random();
   // sine of 0 to 90 degrees, scaled by 1024
   private static final short[] SINE = new short[]{
         0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316, 333,
         350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
         658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878,
         887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
         1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024};

   public static Image loadImage(String name) {
      try {
         return Image.createImage("/" + name + ".png");
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Masking with MAX_VALUE clears the sign bit, so the remainder is never negative and the result
    * spans min to max inclusive; random(3, 5) yields 3, 4 or 5.
    */
   public static int random(int min, int max) {
      return min + (RANDOM.nextInt() & Integer.MAX_VALUE) % (max - min + 1);
   }

   /** Breaks the text into lines no wider than width, by character; '|' forces a break. */
   public static String[] wrapText(String text, Font font, int width) {
      Vector lines = new Vector();
      StringBuffer line = new StringBuffer();
      for (int i = 0; i < text.length(); ++i) {
         char ch = text.charAt(i);
         if (ch == '|') {
            lines.addElement(line.toString());
            line.setLength(0);
            continue;
         }

         // A line always takes at least one character, so a single character wider than width
         // still gets a line; only '|' can produce empty lines, for example "a||b" gives "a", "",
         // "b".
         if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(ch) > width) {
            lines.addElement(line.toString());
            line.setLength(0);
         }

         line.append(ch);
      }

      if (line.length() > 0) {
         lines.addElement(line.toString());
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /**
    * Folds any angle, negative ones included, into the first quadrant by symmetry; -30 normalises
    * to 330, which becomes -SINE[30], or -512.
    */
   private static int sin1024(int angle) {
      angle = (angle % 360 + 360) % 360;
      if (angle <= 90) {
         return SINE[angle];
      } else if (angle <= 180) {
         return SINE[180 - angle];
      } else if (angle <= 270) {
         return -SINE[angle - 180];
      }

      return -SINE[360 - angle];
   }

   /**
    * Result is radius times sine, shifted down by 10 to remove the 1024 scale; radius 100 at 30
    * degrees gives 100 * 512 >> 10 = 50. cosScaled reuses the same table with a 90-degree shift.
    */
   public static int sinScaled(int radius, int angle) {
      return radius * sin1024(angle) >> 10;
   }

   public static int cosScaled(int radius, int angle) {
      return radius * sin1024(angle + 90) >> 10;
   }

   /** The whole degree (0-359) that points along dx, dy; y grows downwards as on the screen. */
   public static int angleOf(int dx, int dy) {
      int best = 0;
      long bestDot = Long.MIN_VALUE;
      for (int angle = 0; angle < 360; ++angle) {
         long dot = (long)dx * sin1024(angle + 90) + (long)dy * sin1024(angle);
         if (dot > bestDot) {
            bestDot = dot;
            best = angle;
         }
      }

      return best;
   }

   public static int distance(int dx, int dy) {
      // Squares are summed in long so large deltas cannot overflow, then a bit-by-bit integer
      // square root gives the floor; (3, 4) yields 5 and (1, 1) yields 1.
      long square = (long)dx * dx + (long)dy * dy;
      long root = 0;
      for (long bit = 1L << 62; bit > 0; bit >>= 2) {
         if (square >= root + bit) {
            square -= root + bit;
            root = (root >> 1) + bit;
         } else {
            root >>= 1;
         }
      }

      return (int)root;
   }

   public static void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
      // An anchor of 0 becomes TOP|LEFT, and an outline of -1 skips the four one-pixel offset
      // copies drawn underneath the main text.
      if (anchor == 0) {
         anchor = Graphics.TOP | Graphics.LEFT;
      }

      g.setFont(FontSet.plain);
      if (outline != -1) {
         g.setColor(outline);
         g.drawString(s, x + 1, y, anchor);
         g.drawString(s, x - 1, y, anchor);
         g.drawString(s, x, y + 1, anchor);
         g.drawString(s, x, y - 1, anchor);
      }

      g.setColor(color);
      g.drawString(s, x, y, anchor);
   }

   /**
    * Uses the shared GameCanvas.directGraphics when it is set, otherwise a DirectGraphics obtained
    * from g, and fills a four-corner polygon with the ARGB colour, so the top byte is the alpha.
    */
   public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int argb) {
      (GameCanvas.directGraphics != null ? GameCanvas.directGraphics : DirectUtils.getDirectGraphics(g))
            .fillPolygon(new int[]{x, x + w, x + w, x}, 0, new int[]{y, y, y + h, y + h}, 0, 4, argb);
   }

   /** Draws the digits from a strip of ten equal cells, from pos[1], pos[2]. */
   public static void drawImageNumber(Graphics g, Image strip, String digits, int[] pos) {
      if (strip == null) {
         return;
      }

      // Each digit character minus '0' selects its cell; with a 100-px strip the cell is 10, so
      // '7' is cut from x 70, and each digit is placed one cell further right.
      int cell = strip.getWidth() / 10;
      for (int i = 0; i < digits.length(); ++i) {
         g.drawRegion(strip, (digits.charAt(i) - '0') * cell, 0, cell, strip.getHeight(), 0, pos[1] + i * cell, pos[2], 20);
      }
   }

   public static void drawStringInRect(Graphics g, String s, int x, int y, int w, int h, int color, int outline) {
      // Vertical centring uses the font already set on g when the call is made, while
      // drawOutlinedString then draws in FontSet.plain.
      drawOutlinedString(g, s, x + w / 2, y + (h - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER, color, outline);
   }

   public static void drawLines(String[] lines, int x, int y, int color, int outline, int anchor) {
      for (int i = 0; i < lines.length; ++i) {
         drawOutlinedString(GameCanvas.graphics, lines[i], x, y + i * (FontSet.lineHeight + 2), anchor, color, outline);
      }
   }

   /** A box across the screen, text centred; soft-key labels in its bottom corners (y 183-213). */
   public static void drawMessageBox(Graphics g, String text, String left, String right, int color, int background) {
      // Resets the clip to the full frame first; the box spans y 107 to 212, and text is wrapped
      // to 220 px so 10 px margins remain at each side.
      g.setClip(0, 0, 240, 320);
      g.setColor(background);
      g.fillRect(0, 107, 240, 106);
      g.setColor(color);
      g.drawRect(0, 107, 239, 105);
      g.setFont(FontSet.plain);
      String[] lines = wrapText(text, FontSet.plain, 220);
      for (int i = 0; i < lines.length; ++i) {
         g.drawString(lines[i], 120, 130 + i * FontSet.lineHeight, Graphics.TOP | Graphics.HCENTER);
      }

      if (left != null) {
         g.drawString(left, 3, 210, Graphics.BOTTOM | Graphics.LEFT);
      }

      if (right != null) {
         g.drawString(right, 237, 210, Graphics.BOTTOM | Graphics.RIGHT);
      }
   }

   /**
    * Rectangles here are {left, top, right, bottom} with inclusive edges, so boxes that only share
    * an edge still count as intersecting.
    */
   public static boolean containsPoint(short[] rect, int x, int y) {
      return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
   }

   public static boolean intersects(short[] a, short[] b) {
      return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
   }
}
