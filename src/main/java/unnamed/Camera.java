package unnamed;

import game.GameCanvas;

/** The view onto the map: its top-left corner in px, kept inside the map. */
public class Camera {
   public static int left;
   public static int top;
   public static short[] viewRect = new short[4];
   /** The point to centre, in px. */
   public static int targetX;
   public static int targetY;
   /** The actor followed, or null for the player. */
   public static GameActor target;
   public static boolean locked;

   public static void update(boolean smooth) {
      if (locked) {
         return;
      }

      int wantLeft = targetX - FontSet.screenWidth / 2;
      int wantTop = targetY - FontSet.screenHeight / 2;
      if (smooth) {
         left += (wantLeft - left) / 4;
         top += (wantTop - top) / 4;
      } else {
         left = wantLeft;
         top = wantTop;
      }

      clamp();
   }

   public static void moveTo(int x, int y) {
      targetX = x;
      targetY = y;
      left = x - FontSet.screenWidth / 2;
      top = y - FontSet.screenHeight / 2;
      clamp();
   }

   private static void clamp() {
      ResourceMap map = GameCanvas.world == null ? null : GameCanvas.world.map;
      if (map != null) {
         left = Math.max(0, Math.min(left, map.width - FontSet.screenWidth));
         top = Math.max(0, Math.min(top, map.height - FontSet.screenHeight));
      }

      viewRect[0] = (short)left;
      viewRect[1] = (short)top;
      viewRect[2] = (short)(left + FontSet.screenWidth - 1);
      viewRect[3] = (short)(top + FontSet.screenHeight - 1);
   }
}
