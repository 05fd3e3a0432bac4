/*
 * Stand-in for the phone maker's UI extension (com.nokia.mid.ui), which no registry serves.
 * getDirectGraphics wraps a MIDP Graphics; a translucent fill is drawn as an ARGB image.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
   public static DirectGraphics getDirectGraphics(final Graphics g) {
      return new DirectGraphics() {
         public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
            int top = Integer.MAX_VALUE;
            int bottom = Integer.MIN_VALUE;
            int left = Integer.MAX_VALUE;
            int right = Integer.MIN_VALUE;
            for (int i = 0; i < n; ++i) {
               top = Math.min(top, ys[yOffset + i]);
               bottom = Math.max(bottom, ys[yOffset + i]);
               left = Math.min(left, xs[xOffset + i]);
               right = Math.max(right, xs[xOffset + i]);
            }
            if (right <= left || bottom <= top) {
               return;
            }
            // each row is filled between its leftmost and rightmost edge crossing
            int width = right - left;
            int[] pixels = new int[width * (bottom - top)];
            for (int y = top; y < bottom; ++y) {
               int from = Integer.MAX_VALUE;
               int to = Integer.MIN_VALUE;
               for (int i = 0; i < n; ++i) {
                  int x1 = xs[xOffset + i], y1 = ys[yOffset + i];
                  int x2 = xs[xOffset + (i + 1) % n], y2 = ys[yOffset + (i + 1) % n];
                  if (y1 == y2 || y < Math.min(y1, y2) || y >= Math.max(y1, y2)) {
                     continue;
                  }
                  int x = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
                  from = Math.min(from, x);
                  to = Math.max(to, x);
               }
               for (int x = Math.max(from, left); x < Math.min(to, right); ++x) {
                  pixels[(y - top) * width + x - left] = argb;
               }
            }
            // drawn as an image, so that the alpha blends with what is already on the screen
            g.drawImage(Image.createRGBImage(pixels, width, bottom - top, true), left, top, Graphics.TOP | Graphics.LEFT);
         }
      };
   }
}
