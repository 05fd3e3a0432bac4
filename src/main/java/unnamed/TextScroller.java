package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextScroller {
   /** Draws one line shifted by offset and clipped to the box; answers the text's width. */
   public static int drawScrolling(Graphics g, String text, int offset, int x, int y, int w, int h, int anchor) {
      g.setClip(x, y, w, h);
      g.setFont(FontSet.plain);
      g.setColor(0);
      g.drawString(text, x + offset, y + (h - FontSet.lineHeight) / 2, anchor);
      g.setClip(0, 0, 240, 320);
      return FontSet.plain.stringWidth(text);
   }
}
