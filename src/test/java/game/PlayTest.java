/*
 * Gameplay tests on map 0 after a new game. hold keeps a key down for a set number of frames;
 * placePlayer puts the player on the floor at y 272 and waits 12 frames for spawns and triggers to
 * react; x() drops the 8 fraction bits of posX. The cases cover movement, weapons and pickups,
 * enemies, the gate switch, the camera, the pause menu, hiding the canvas, game over and the
 * timer.
 */
package game;

import static game.Emulator.canvas;
import static game.Emulator.field;
import static game.Emulator.frames;
import static game.Emulator.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

import unnamed.Camera;
import unnamed.Effects;
import unnamed.GameActor;
import unnamed.PlayerActor;

public class PlayTest {
   private PlayerActor player;

   @Before
   public void play() {
      Emulator.newGame();
      player = GameCanvas.player;
   }

   private void hold(int key, int frameCount) {
      canvas.keyPressed(key);
      frames(frameCount);
      canvas.keyReleased(key);
      frames(2);
   }

   private void placePlayer(int x) {
      player.setPosition(x, 272);
      frames(12);
   }

   private int x() {
      return player.posX >> 8;
   }

   @Test
   public void walkJumpLandAndStopAtTheClosedGate() {
      // Starting from x 40, ten frames of right take the player past 60; -1 then jumps.
      hold(-4, 10);
      assertTrue(x() > 60);
      press(-1);
      assertTrue("in the air", player.posY >> 8 < 272);
      frames(30);
      assertEquals("back on the floor", 272, player.posY >> 8);
      player.setPosition(350, 150);
      frames(30);
      // Dropped from y 150 at x 350, the player lands on the ledge at 208.
      assertEquals("on the ledge", 208, player.posY >> 8);
      placePlayer(600);
      // High health keeps enemies from ending the walk.
      player.attributes[2] = player.attributes[1] = 10000;
      hold(-4, 40);
      assertTrue("the gate at 640 holds", x() < 640);
   }

   @Test
   public void fireWeaponsGrenadeMedkitAndPickups() {
      press(-5);
      assertTrue(Effects.pool != null && Effects.pool.size() > 0);
      press('7');
      assertEquals(1, GameCanvas.selectedWeapon);
      // Attribute 37 counts grenades and counter 3 counts medkits; '9' uses a medkit and heals
      // from 10 to 60.
      int grenades = player.attributes[37];
      press('0');
      assertEquals(grenades - 1, player.attributes[37]);
      player.attributes[1] = 10;
      PlayerActor.counters[3] = 1;
      press('9');
      assertEquals(60, player.attributes[1]);
      assertEquals(0, PlayerActor.counters[3]);
      placePlayer(200);
      assertEquals("the medkit was picked up", 1, PlayerActor.counters[3]);
      placePlayer(250);
      // After the throw the count is grenades - 1, so the pickup at 250 adds 3.
      assertEquals(grenades + 2, player.attributes[37]);
   }

   @Test
   public void enemiesSpawnInViewShootAndDieFromHits() {
      // Actor slot 5 spawns only once x 420 is in view.
      assertTrue("out of view", GameCanvas.actorSlots[5] < 0);
      player.attributes[2] = player.attributes[1] = 1000;
      placePlayer(420);
      assertTrue("in view", GameCanvas.actorSlots[5] >= 0);
      frames(40);
      assertTrue("shot by the enemy", player.attributes[1] < 1000);
      GameActor enemy = GameCanvas.actors[GameCanvas.actorSlots[5]];
      player.setFacing(1);
      // Fires from 60 pixels to the enemy's left, up to 20 times, until the slot empties.
      for (int i = 0; i < 20 && GameCanvas.actorSlots[5] >= 0; ++i) {
         player.setPosition((enemy.posX >> 8) - 60, 272);
         press(-5);
         frames(3);
      }
      assertTrue("dead", GameCanvas.actorSlots[5] < 0);
      assertTrue(PlayerActor.score >= 100);
      assertTrue(GameCanvas.killBonus >= 1);
      placePlayer(40);
      frames(10);
      // Going back to x 40 frees actor 6, which is then out of view.
      assertTrue("released out of view", GameCanvas.actorSlots[6] < 0);
      GameCanvas.setPendingClass(5);
      GameCanvas.setPendingClass(-1);
      assertEquals("a negative id clears the pending class", -1, field("pendingClassId"));
   }

   @Test
   public void switchOpensTheGateAndRecordsIt() {
      placePlayer(560);
      player.attributes[2] = player.attributes[1] = 10000;
      press(-5);
      assertEquals(0, GameCanvas.world.map.getTile(0, 40, 12));
      // Seven saved entries, one of which is the gate tile.
      assertEquals("one entry a gate tile", 7, ((Hashtable)field("savedActorData")).size());
      while (GameCanvas.state != 4) {
         press(-5);
      }
      placePlayer(620);
      hold(-4, 20);
      assertTrue("through the gate", x() > 660);
   }

   @Test
   public void cameraFollowsAndStaysInTheMap() {
      assertEquals(0, Camera.left);
      placePlayer(1000);
      frames(30);
      // The camera stops at the map width of 1024 minus the 240-pixel screen.
      assertEquals(1024 - 240, Camera.left);
      assertEquals(0, Camera.top);
   }

   @Test
   public void pauseMenuEntriesAndBackToMainMenu() {
      press(-7);
      assertEquals(7, GameCanvas.state);
      press(-5);
      assertEquals("continue", 4, GameCanvas.state);
      press(-7);
      // The pause menu keeps its index, so one more down each time reaches help, then settings,
      // then quit.
      press(-2);
      press(-5);
      assertEquals("help", 9, GameCanvas.state);
      press(-7);
      assertEquals(7, GameCanvas.state);
      press(-2);
      press(-5);
      assertEquals("settings", 21, GameCanvas.state);
      press(-7);
      assertEquals(7, GameCanvas.state);
      press(-2);
      press(-5);
      assertEquals(99, GameCanvas.state);
      press(-7);
      assertEquals(7, GameCanvas.state);
      // The index is still on entry 3, so fire asks again and -6 confirms.
      press(-5);
      press(-6);
      assertEquals(2, GameCanvas.state);
   }

   @Test
   public void hiddenCanvasPausesUntilTheRightSoftKey() {
      canvas.hideNotify();
      assertEquals(true, field("paused"));
      // Fire does not resume the game; only -7 does.
      press(-5);
      assertEquals(true, field("paused"));
      press(-7);
      assertEquals(false, field("paused"));
      assertEquals(4, GameCanvas.state);
   }

   @Test
   public void noHealthEndsTheGameAndYesReloadsTheMap() {
      player.attributes[1] = 0;
      assertTrue(Emulator.waitState(23, 2000));
      // Keys are pressed only after 35 frames. Here -6 reloads the map at full health.
      frames(35);
      press(-6);
      assertTrue(Emulator.waitState(4, 20000));
      assertEquals(player.attributes[2], player.attributes[1]);
      player.attributes[1] = 0;
      assertTrue(Emulator.waitState(23, 2000));
      frames(35);
      // The second time, -7 leaves for the main menu instead.
      press(-7);
      assertEquals(2, GameCanvas.state);
   }

   @Test
   public void runningTimerCountsDownAndEndsTheGame() {
      // When the countdown runs out, the game moves to state 23 and hides the timer.
      GameCanvas.playTime = 1500;
      GameCanvas.showTimer = true;
      frames(5);
      assertTrue(GameCanvas.playTime < 1500);
      assertTrue(Emulator.waitState(23, 5000));
      assertFalse(GameCanvas.showTimer);
   }
}
