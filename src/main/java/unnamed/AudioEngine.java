package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays MIDI music from /music/<id>.mid; stays silent where there is no file or no device. */
public class AudioEngine {
   private Player player;

   public void play(int id, int loops) {
      stop();
      try {
         player = Manager.createPlayer(getClass().getResourceAsStream("/music/" + id + ".mid"), "audio/midi");
         player.setLoopCount(loops);
         player.start();
      } catch (Throwable e) {
         player = null;
      }
   }

   public void stop() {
      if (player != null) {
         try {
            player.close();
         } catch (Throwable e) {
         }

         player = null;
      }
   }
}
