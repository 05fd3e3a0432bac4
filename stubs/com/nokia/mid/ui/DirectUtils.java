/*
 * Stand-in for the phone maker's UI extension (com.nokia.mid.ui), which no registry serves.
 * getDirectGraphics wraps a MIDP Graphics; translucent fills are blended by drawRGB, one
 * processed row at a time.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
   public static DirectGraphics getDirectGraphics(final Graphics g) {
      return new DirectGraphics() {
         public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
            int top = Integer.MAX_VALUE;
            int bottom = Integer.MIN_VALUE;
            for (int i = 0; i < n; ++i) {
               top = Math.min(top, ys[yOffset + i]);
               bottom = Math.max(bottom, ys[yOffset + i]);
            }
            // scan each row and fill between the leftmost and rightmost edge crossing
            for (int y = top; y < bottom; ++y) {
               int left = Integer.MAX_VALUE;
               int right = Integer.MIN_VALUE;
               for (int i = 0; i < n; ++i) {
                  int x1 = xs[xOffset + i], y1 = ys[yOffset + i];
                  int x2 = xs[xOffset + (i + 1) % n], y2 = ys[yOffset + (i + 1) % n];
                  if (y1 == y2 || y < Math.min(y1, y2) || y >= Math.max(y1, y2)) {
                     continue;
                  }
                  int x = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
                  left = Math.min(left, x);
                  right = Math.max(right, x);
               }
               if (right > left) {
                  int[] row = new int[right - left];
                  for (int i = 0; i < row.length; ++i) {
                     row[i] = argb;
                  }
                  g.drawRGB(row, 0, row.length, left, y, row.length, 1, true);
               }
            }
         }
      };
   }
}
