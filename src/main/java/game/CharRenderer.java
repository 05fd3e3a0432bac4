/*
 * Sets the colour, then draws the string in the current font at the anchor.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class CharRenderer {
   public static void drawString(Graphics g, String s, int x, int y, int anchor, int color) {
      g.setColor(color);
      g.drawString(s, x, y, anchor);
   }
}
