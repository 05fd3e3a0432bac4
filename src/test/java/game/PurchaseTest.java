/*
 * Drives the emulated game to the purchase gate on map 1 and checks both answers of the billing
 * service. With the default service the player is pushed back to x 420, and the gate comes back on
 * a second approach. With the service replaced to answer paid, the purchased flag is set and the
 * player stays at or past x 500.
 */
package game;

import static game.Emulator.frames;
import static game.Emulator.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import billing.Billing;
import unnamed.PlatformMenu;

/** The default mode's purchase gate on map 1 at x 500. */
public class PurchaseTest {
   /**
    * Starts a new game and sets attributes 1 and 2 to 10000. It loads map 1 at (40, 272), waits
    * for state 15 and presses -5 to reach state 4. It then places the player at x 520, past the
    * gate, so that the gate state 29 opens.
    */
   private static void toGate() {
      Emulator.newGame();
      GameCanvas.player.attributes[2] = GameCanvas.player.attributes[1] = 10000;
      GameCanvas.prepareLoad(1, 40, 272, 0, true);
      assertTrue(Emulator.waitState(15, 20000));
      frames(10);
      press(-5);
      assertTrue(Emulator.waitState(4, 3000));
      GameCanvas.player.setPosition(520, 272);
      assertTrue(Emulator.waitState(29, 3000));
   }

   @Test
   public void unpaidPushesThePlayerBack() {
      toGate();
      assertEquals(2, PlatformMenu.mode);
      press(-6);
      assertEquals(4, GameCanvas.state);
      assertFalse(PlatformMenu.purchased);
      // posX holds pixels times 256, and the shift drops the fraction: 420 is 80 px left of the
      // gate at 500.
      assertEquals(420, GameCanvas.player.posX >> 8);
      GameCanvas.player.setPosition(520, 272);
      assertTrue("the gate stays", Emulator.waitState(29, 3000));
      // A second refusal, this time with key -7, puts the player back at 420 again.
      press(-7);
      assertEquals(420, GameCanvas.player.posX >> 8);
   }

   @Test
   public void paidOpensTheWay() {
      // Must be set before toGate, because buy is only called by the press(-6) that follows.
      Billing.service = new Billing() {
         public boolean buy(String item) {
            return true;
         }
      };
      toGate();
      press(-6);
      assertTrue(PlatformMenu.purchased);
      assertEquals(4, GameCanvas.state);
      // Five more frames show that the state stays at 4 while the player is past x 500.
      frames(5);
      assertEquals(4, GameCanvas.state);
      assertTrue(GameCanvas.player.posX >> 8 >= 500);
   }
}
