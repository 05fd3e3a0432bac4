package game;

import javax.microedition.lcdui.Graphics;

/** Centres the 240x320 game frame on a canvas of any size. */
public class ScreenAdapter {
   public static int offsetX;
   public static int offsetY;
   public static Graphics graphics;

   public static void init() {
      offsetX = 0;
      offsetY = 0;
   }

   public static void attach(Graphics g) {
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      offsetX = Math.max(0, (g.getClipWidth() - 240) / 2);
      offsetY = Math.max(0, (g.getClipHeight() - 320) / 2);
      if (offsetX > 0 || offsetY > 0) {
         g.setColor(0);
         g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
      }

      g.translate(offsetX, offsetY);
      g.setClip(0, 0, 240, 320);
      graphics = g;
   }

   public static boolean contains(int x, int y, int[] rect) {
      return x >= rect[0] && y >= rect[1] && x < rect[0] + rect[2] && y < rect[1] + rect[3];
   }

   /** A touch outside the frame is clamped onto its nearest edge and handed back. */
   public static void forwardPointer(int x, int y, GameCanvas canvas) {
      canvas.pointerPressed(Math.max(offsetX, Math.min(x, offsetX + 239)), Math.max(offsetY, Math.min(y, offsetY + 319)));
   }
}
