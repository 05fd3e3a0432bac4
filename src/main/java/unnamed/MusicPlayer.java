/*
 * Forwards music requests to GameCanvas.audio only while enabled is set: play loops with -1,
 * resume passes its own loop count, and stop always stops.
 */
package unnamed;

import game.GameCanvas;

public class MusicPlayer {
   public static boolean enabled;

   public static void play(int id) {
      if (enabled) {
         GameCanvas.audio.play(id, -1);
      }
   }

   public static void resume(int id, int loops) {
      if (enabled) {
         GameCanvas.audio.play(id, loops);
      }
   }

   public static void stop() {
      GameCanvas.audio.stop();
   }
}
