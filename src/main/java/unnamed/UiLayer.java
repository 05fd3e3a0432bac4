/*
 * Keeps up to four framed panels in a static slot table, along with the letterbox mode, one
 * running transition and the shake offsets, all as shared static state. openPanel fills a slot and
 * clears panelReady. Each drawPanels call moves every open panel's opening counter one step, and
 * the next update sets panelReady only once every counter has reached its target, so panels become
 * ready only after enough drawn frames. update also counts the transition down, and drawOverlay
 * narrows its band from those same counters.
 */
package unnamed;

import game.GameCanvas;
import game.Util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Framed panels that open with an animation, the cinematic letterbox, transitions and the shake
 * offset. A panel is {kind, x, y, w, h, style, frames to open, frames opened}.
 */
public class UiLayer {
   public static int[][] panels = new int[4][];
   /**
    * -1 means no panel; closePanel ignores negative ids, so closing an unset id does nothing.
    */
   public static int mainPanel = -1;
   public static int sidePanel = -1;
   public static int defaultStyle = 0xA0102040;
   public static boolean panelReady;
   public static boolean slowMotion;
   public static int offsetX;
   public static int offsetY;
   public static int[] layout = new int[8];
   private static int mode = 3;
   /**
    * Holds {x, y, w, h, frames left, frames total}, or null while no transition runs.
    */
   private static int[] transition;
   private static byte transitionType;

   /**
    * Takes the first null slot. When slots 0 to 2 are all in use, the scan stops at slot 3 and
    * overwrites it even if it is taken. The opening target is speed * 2 draws, so speed 3 opens in
    * 6.
    */
   public static int openPanel(int x, int y, int w, int h, int kind, int style, int speed) {
      int id = 0;
      while (id < panels.length - 1 && panels[id] != null) {
         ++id;
      }

      panels[id] = new int[]{kind, x, y, w, h, style, speed * 2, 0};
      panelReady = false;
      return id;
   }

   public static void hidePanel(int id) {
      closePanel(id);
   }

   public static void closePanel(int id) {
      if (id >= 0) {
         panels[id] = null;
      }
   }

   public static void closeAll() {
      for (int i = 0; i < panels.length; ++i) {
         panels[i] = null;
      }

      mainPanel = -1;
      sidePanel = -1;
   }

   public static void reset() {
      closeAll();
      mode = 3;
      slowMotion = false;
      transition = null;
      offsetX = 0;
      offsetY = 0;
   }

   /** Once a frame: panelReady once every panel has been drawn fully open. */
   public static void update() {
      boolean ready = true;
      for (int i = 0; i < panels.length; ++i) {
         if (panels[i] != null && panels[i][7] < panels[i][6]) {
            ready = false;
         }
      }

      panelReady = ready;
      // Frames left starts equal to frames total: with 5 it reads 4, 3, 2, 1, 0 over five updates
      // and is cleared on the sixth.
      if (transition != null && --transition[4] < 0) {
         transition = null;
      }
   }

   public static void drawPanels(Graphics g) {
      for (int i = 0; i < panels.length; ++i) {
         int[] p = panels[i];
         if (p == null) {
            continue;
         }

         // the panel grows from its middle row to its full height, a step each time it is drawn
         if (p[7] < p[6]) {
            ++p[7];
         }

         // Height follows opened/target: with h 120 and target 6, one draw gives 20, then 40, and
         // so on up to 120. With a target of 0, max(1) avoids dividing by zero and gives full
         // height at once. y keeps the panel centred, so at h 20 it starts 50 below p[2].
         int h = p[4] * Math.max(1, p[7]) / Math.max(1, p[6]);
         int y = p[2] + (p[4] - h) / 2;
         g.setClip(0, 0, 240, 320);
         Util.fillTranslucentRect(g, p[1], y, p[3], h, p[5]);
         drawEdges(g, GameCanvas.topEdgeImages, p[1], y, p[3], true);
         drawEdges(g, GameCanvas.topEdgeImages, p[1], y + h, p[3], true);
         drawEdges(g, GameCanvas.leftEdgeImages, p[1], y, h, false);
         drawEdges(g, GameCanvas.leftEdgeImages, p[1] + p[3], y, h, false);
         // Each corner image is centred on a panel corner: index 0 top-left, 2 top-right, 1
         // bottom-left, 3 bottom-right. Only entry 0 is checked for null.
         Image[] corners = GameCanvas.borderImages;
         if (corners != null && corners[0] != null) {
            g.drawImage(corners[0], p[1], y, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(corners[2], p[1] + p[3], y, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(corners[1], p[1], y + h, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(corners[3], p[1] + p[3], y + h, Graphics.VCENTER | Graphics.HCENTER);
         }
      }
   }

   /**
    * Repeats the first image along the edge and crops the last copy, so a 16-pixel image over 40
    * pixels draws 16, 16 and 8. The anchors centre the images on the frame line.
    */
   private static void drawEdges(Graphics g, Image[] images, int x, int y, int length, boolean across) {
      if (images == null || images[0] == null) {
         return;
      }

      Image image = images[0];
      int step = across ? image.getWidth() : image.getHeight();
      for (int d = 0; d < length; d += step) {
         if (across) {
            g.drawRegion(image, 0, 0, Math.min(step, length - d), image.getHeight(), 0, x + d, y, Graphics.VCENTER | Graphics.LEFT);
         } else {
            g.drawRegion(image, 0, 0, image.getWidth(), Math.min(step, length - d), 0, x, y + d, Graphics.TOP | Graphics.HCENTER);
         }
      }
   }

   /** The shake: the offsets die down a pixel a frame. */
   public static void drawEffects(Graphics g) {
      // Moves each offset one step toward zero, so 3 becomes 2, 1, 0 over three calls and -2
      // becomes -1, 0. The Graphics is not used.
      offsetX -= offsetX > 0 ? 1 : (offsetX < 0 ? -1 : 0);
      offsetY -= offsetY > 0 ? 1 : (offsetY < 0 ? -1 : 0);
   }

   /** The letterbox in the cinematic mode and a running transition, a band that narrows. */
   public static void drawOverlay(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      if (mode == 0) {
         g.fillRect(0, 0, 240, 30);
         g.fillRect(0, 290, 240, 30);
      }

      if (transition != null) {
         // With w 240, 10 total frames and 5 left, the band is 120 wide. A height of zero or less
         // fills all 320 rows.
         int w = transition[2] * transition[4] / Math.max(1, transition[5]);
         g.fillRect(transition[0], transition[1], w, transition[3] > 0 ? transition[3] : 320);
      }
   }

   public static void drawTranslucentBox(Graphics g, int x, int y, int w, int h, int argb, int border) {
      g.setClip(0, 0, 240, 320);
      Util.fillTranslucentRect(g, x, y, w, h, argb);
      g.setColor(border);
      // Using w - 1 and h - 1 keeps the outline inside the filled area.
      g.drawRect(x, y, w - 1, h - 1);
   }

   public static boolean isFullScreenEffect() {
      return transition != null && transitionType != 0;
   }

   public static void startTransition(int x, int y, int w, int h, int frames, boolean reverse) {
      transition = new int[]{x, y, w, h, frames, frames};
   }

   public static void setTransitionType(byte type) {
      transitionType = type;
   }

   public static void setMode(int newMode) {
      mode = newMode;
   }

   /** The layout array the overlay and HUD read; entry 6 is set per map by GameCanvas. */
   public static int[] currentLayout() {
      // Returns the shared array itself, so anything a caller writes changes what every reader
      // sees.
      return layout;
   }
}
