/*
 * Stand-in for the phone maker's UI extension (com.nokia.mid.ui), which no registry serves.
 * Only the member the game calls, drawn with plain MIDP Graphics by DirectUtils.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
   /** Fills a polygon with a colour that carries its alpha in the top byte (0xAARRGGBB). */
   void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
