package game;

import static game.Emulator.field;
import static game.Emulator.press;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Ending the MIDlet ends the game loop; this class has its own test JVM. */
public class ExitTest {
   @Test
   public void exitConfirmEndsTheMidlet() {
      Emulator.toMenu();
      while ((Integer)field("menuIndex") != 6) {
         press(-1);
      }
      press(-5);
      assertEquals(8, GameCanvas.state);
      press(-6);
      Emulator.frames(5);
      assertEquals(false, field("running"));
   }
}
