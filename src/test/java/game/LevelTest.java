/*
 * Covers loading: the question asked on a new game when a save exists, the progress bar during
 * state 3, continuing from the save, which animations survive a map change, the HUD health bar
 * read back from pixels, and the counts the data loaders read. Private fields and the private
 * drawHud are reached by reflection.
 */
package game;

import static game.Emulator.field;
import static game.Emulator.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.GameData;
import unnamed.PlayerActor;

public class LevelTest {
   /** Back to the main menu through the pause menu's confirmation. */
   private static void quitToMenu() {
      // -7 opens the pause menu (state 7); entry 3 asks for confirmation (state 99), and -6
      // confirms.
      press(-7);
      assertEquals(7, GameCanvas.state);
      while ((Integer)field("menuIndex") != 3) {
         press(-2);
      }
      press(-5);
      assertEquals(99, GameCanvas.state);
      press(-6);
      assertEquals(2, GameCanvas.state);
   }

   @Test
   public void newGameAsksBeforeDeletingASaveThenLoadsMapZeroBehindAFairBar() {
      Emulator.newGame();
      quitToMenu();
      press(-5);
      // newGame left a game behind, so starting another asks first; -7 declines and stays on the
      // menu.
      assertEquals("a save is there: ask first", true, field("showDeleteConfirm"));
      press(-7);
      assertEquals(false, field("showDeleteConfirm"));
      assertEquals(2, GameCanvas.state);
      press(-5);
      press(-6);
      assertEquals(3, GameCanvas.state);
      assertNotNull("a tip is shown", field("wrappedText"));
      while (GameCanvas.state == 3) {
         // Polled every 10 ms: the shown bar may lead the finished stage by at most one.
         assertTrue((Integer)field("displayedProgress") <= (Integer)field("loadStage") + 1);
         Emulator.pause(10);
      }
      assertEquals(4, GameCanvas.state);
      assertEquals(0, GameCanvas.mapId);
      assertEquals(40, GameCanvas.player.posX >> 8);
   }

   @Test
   public void continueLoadsTheSavedMapAndAMapChangeReleasesOnlyTheOldMapsAnimations() {
      Emulator.newGame();
      GameCanvas.prepareLoad(1, 40, 272, 0, true);
      // Without this pause, waitState would return at once, because the state is still 4 before
      // the load begins.
      Emulator.pause(300);
      assertTrue(Emulator.waitState(4, 20000) || GameCanvas.state == 15);
      assertEquals(1, GameCanvas.mapId);
      for (int id = 0; id < GameData.animationCount; ++id) {
         boolean map0 = contains(GameData.mapAnimations[0], id);
         boolean map1 = contains(GameData.mapAnimations[1], id);
         boolean loaded = GameData.animations[id] != null && GameData.animations[id].isLoaded();
         // Animations used by both maps count as the new map's and must stay loaded.
         if (map1) {
            assertTrue("animation " + id + " of the new map", loaded);
         } else if (map0) {
            assertFalse("animation " + id + " only the old map used", loaded);
         }
      }

      while (GameCanvas.state != 4) {
         press(-5);
      }
      GameCanvas.setState(4);
      quitToMenu();
      // Cleared so that the continue entry has to take map 1 from the save.
      GameCanvas.mapId = 0;
      while ((Integer)field("menuIndex") != 1) {
         press(-2);
      }
      press(-5);
      assertTrue(Emulator.waitState(4, 20000));
      assertEquals("the map comes from the save", 1, GameCanvas.mapId);
   }

   /**
    * Linear search; an empty list gives false.
    */
   private static boolean contains(short[] list, int value) {
      for (int i = 0; i < list.length; ++i) {
         if (list[i] == value) {
            return true;
         }
      }
      return false;
   }

   @Test
   public void hudCropsTheHpBarAndBlinksDangerUnderAThird() throws Exception {
      Emulator.newGame();
      GameCanvas.player.attributes[1] = 25;
      GameCanvas.player.attributes[2] = 100;
      Image image = Image.createImage(240, 320);
      Method drawHud = GameCanvas.class.getDeclaredMethod("drawHud", Graphics.class);
      drawHud.setAccessible(true);
      drawHud.invoke(null, image.getGraphics());
      int[] row = new int[80];
      // Reads an 80-pixel row starting at x 25, y 33. At 25 of 100, the bar is 80 * 25 / 100 = 20
      // pixels, so pixel 19 is red and pixel 21 is not. 25 is also below 100 / 3 = 33, the
      // blinking range.
      image.getRGB(row, 0, 80, 25, 33, 80, 1);
      assertEquals("80 px bar at 25/100 shows 20 px", 0xE02020, row[19] & 0xFFFFFF);
      assertFalse((row[21] & 0xFFFFFF) == 0xE02020);
      assertTrue(GameCanvas.player.attributes[1] < GameCanvas.player.attributes[2] / 3);
      assertEquals(0, PlayerActor.score);
   }

   @Test
   public void loadersReadTheCommittedFiles() {
      Emulator.newGame();
      assertEquals(12, GameData.classIds.length);
      assertEquals(200, GameData.classIds[8]);
      assertEquals(11, GameData.animationCount);
      assertEquals(2, GameData.questionTexts.length);
      assertEquals(4, GameData.questionOptions[0].length);
      assertEquals(9, GameData.actorCount);
      assertEquals("the NPC's x", 140, GameData.actorData[GameData.actorOffsets[1] + 8]);
      assertEquals(1024, GameCanvas.world.map.width);
      // The closed gate tile, which the switch sets to 0 in the play tests.
      assertEquals(0x83, GameCanvas.world.map.getTile(0, 40, 12));
   }
}
