/*
 * Checks two things. With the platform layer in mode 0, the splash moves on to the sound question
 * (state 22), where -7 turns music off and -6 turns it on. Main-menu entry 2 holds the more-games
 * item, and its request leaves the game running. boot applies the JAD lines only on the JVM's
 * first boot.
 */
package game;

import static game.Emulator.field;
import static game.Emulator.frames;
import static game.Emulator.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MusicPlayer;
import unnamed.PlatformMenu;

/**
 * Started with a More-Games-URL and a Game-Mode attribute, which selects nothing: the purchase
 * mode stays on. Test code then puts the platform layer in mode 0.
 */
public class ModeZeroTest {
   @Test
   public void splashOnlyThenTheGameAsksAboutSoundAndOffersMoreGames() {
      Emulator.boot("Game-Mode: 0", "More-Games-URL: http://localhost/more");
      assertEquals(2, PlatformMenu.mode);
      frames(40);
      // In mode 2, the splash is still waiting even after 40 frames.
      assertEquals("the splash waits for the sound answer", 0, GameCanvas.state);
      PlatformMenu.mode = 0;
      assertTrue(Emulator.waitState(22, 5000));
      press(-7);
      assertEquals(2, GameCanvas.state);
      assertFalse(MusicPlayer.enabled);
      GameCanvas.setState(22);
      press(-6);
      assertEquals(2, GameCanvas.state);
      assertTrue(MusicPlayer.enabled);

      String[] items = (String[])field("mainMenuItems");
      assertEquals("\u66f4\u591a\u6e38\u620f", items[2]);
      while ((Integer)field("menuIndex") != 2) {
         press(-2);
      }
      press(-5);
      assertEquals("the platform request leaves the game running", true, field("running"));
      assertFalse(PlatformMenu.suspended);
   }
}
