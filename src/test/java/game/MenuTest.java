/*
 * Main-menu tests: the entries wrap, entry 2 is skipped without a more-games link, taps left and
 * right of centre move the selection and a tap at the centre selects, and help, about, settings,
 * continue and exit each open and return. Before each test, -7 is pressed until the menu shows,
 * backing out of any screen an earlier test left open.
 */
package game;

import static game.Emulator.field;
import static game.Emulator.press;
import static game.Emulator.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.MusicPlayer;

public class MenuTest {
   @Before
   public void menu() {
      Emulator.toMenu();
      while (GameCanvas.state != 2) {
         press(-7);
      }
   }

   private static int menuIndex() {
      return (Integer)field("menuIndex");
   }

   /**
    * Presses down until the index matches; because the list wraps, any entry can be reached.
    */
   private static void moveTo(int index) {
      while (menuIndex() != index) {
         press(-2);
      }
   }

   private static void select(int index) {
      moveTo(index);
      press(-5);
   }

   @Test
   public void splashSoundAnswerLeadsToMenuWithMusic() {
      assertEquals(2, GameCanvas.state);
      assertTrue(MusicPlayer.enabled);
   }

   @Test
   public void menuWrapsAndSkipsTheEmptyEntry() {
      moveTo(0);
      press(-1);
      assertEquals(6, menuIndex());
      press(-2);
      assertEquals(0, menuIndex());
      press(-2);
      press(-2);
      // Down from 0 reaches 1, then the next down reaches 3, skipping the empty entry 2.
      assertEquals("entry 2 is empty without a more-games link", 3, menuIndex());
      press(-1);
      assertEquals(1, menuIndex());
   }

   @Test
   public void touchesMoveAndSelect() {
      moveTo(0);
      // Taps 35 pixels left of centre move up; taps 35 pixels right of centre move down.
      tap(120 - 35, 290);
      assertEquals(6, menuIndex());
      tap(120 + 35, 290);
      assertEquals(0, menuIndex());
      tap(120 + 35, 290);
      tap(120, 290);
      assertEquals("the centre selects: continue without a save", true, field("showNoSave"));
   }

   @Test
   public void helpAndAboutPageAndReturn() {
      for (int entry = 4; entry <= 5; ++entry) {
         select(entry);
         assertEquals(entry == 4 ? 9 : 10, GameCanvas.state);
         press(-4);
         // Two presses right followed by one left land on page 0, so the text has two pages and
         // the index stops at the last one.
         assertEquals("more than eight lines make a second page", 1, field("pageIndex"));
         press(-4);
         press(-3);
         assertEquals(0, field("pageIndex"));
         press(-7);
         assertEquals(2, GameCanvas.state);
      }
   }

   @Test
   public void settingsToggleMusicAndReturn() {
      select(3);
      assertEquals(21, GameCanvas.state);
      press(-5);
      assertFalse(MusicPlayer.enabled);
      press(-5);
      assertTrue(MusicPlayer.enabled);
      press(-7);
      assertEquals(2, GameCanvas.state);
   }

   @Test
   public void continueWithoutSaveShowsMessageUntilKey() {
      select(1);
      assertEquals(true, field("showNoSave"));
      assertEquals(2, GameCanvas.state);
      // Any key, here down, clears the message.
      press(-2);
      assertEquals(false, field("showNoSave"));
   }

   @Test
   public void exitQuestionCancelReturnsToMenu() {
      select(6);
      assertEquals(8, GameCanvas.state);
      press(-7);
      assertEquals(2, GameCanvas.state);
   }
}
