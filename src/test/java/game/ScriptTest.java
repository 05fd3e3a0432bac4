/*
 * Plays level 0's NPC through the emulator and checks the script engine's commands end to end. It
 * covers dialog pages, signs and portraits, and the four-option question with its branches: walk,
 * cutscene and timelines, story, and status screen. It also covers the star key's status shortcut,
 * plus a hand-built script for the switch branch and an unknown command. Each test starts from a
 * new game, and the helpers read private UI fields by name through Emulator.field.
 */
package game;

import static game.Emulator.field;
import static game.Emulator.frames;
import static game.Emulator.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

import unnamed.GameActor;
import unnamed.GameData;
import unnamed.ScriptEngine;

public class ScriptTest {
   @Before
   public void play() {
      Emulator.newGame();
   }

   /**
    * Reads actor slot 1. On level 0 the tests expect this to be the NPC, whose x starts at 140.
    */
   private static GameActor npc() {
      return GameCanvas.actors[GameCanvas.actorSlots[1]];
   }

   /**
    * Reflection returns the value boxed, and going through Number accepts any integral field type.
    */
   private static int intField(String name) {
      return ((Number)field(name)).intValue();
   }

   /** Talks to the NPC through its dialogs up to its question, open. */
   private static void toQuestion() {
      // Standing at the NPC's own x puts the player inside its activation area, which reaches 40
      // px to each side and 80 px up.
      GameCanvas.player.setPosition(npc().posX >> 8, 272);
      frames(3);
      press(-5);
      // Each -5 advances one dialog page until the engine reaches the question state 18.
      while (GameCanvas.state != 18) {
         press(-5);
      }
      frames(10);
   }

   /** Answers the NPC's question with the given option. */
   private static void answer(int option) {
      toQuestion();
      // -2 moves the selection down one option and wraps after the last, so this ends for any
      // option from 0 to 3.
      while (intField("optionIndex") != option) {
         press(-2);
      }
      press(-5);
   }

   @Test
   public void dialogsShowPortraitsSignsPagesAndConfirmThemselves() throws Exception {
      GameCanvas.player.setPosition(140, 272);
      frames(3);
      press(-5);
      assertEquals(15, GameCanvas.state);
      assertEquals(0, GameCanvas.dialogVariant);
      assertNotNull("portrait", field("dialogBox"));
      frames(10);
      Field sequence = GameActor.class.getDeclaredField("sequence");
      sequence.setAccessible(true);
      // The first text's sign triple {0, 1, 3} asks for speaker action 3, after which the NPC's
      // sequence field reads 2.
      assertEquals("the speaker-action sign played action 3", 2, sequence.get(npc()));
      press(-5);
      assertEquals("mirrored on the right", 1, GameCanvas.dialogVariant);
      frames(10);
      // textEnd falls short of the text's length, so the next -5 turns the page instead of closing
      // the dialog.
      assertTrue("two pages", intField("textEnd") < ((String)field("dialogText")).length());
      press(-5);
      assertTrue(intField("textStart") > 0);
      assertEquals(15, GameCanvas.state);
      press(-5);
      // The radio dialog sets textMode 2, which advances without a key, so the question arrives on
      // its own.
      assertEquals(2, GameCanvas.textMode);
      assertTrue("mode 2 goes on by itself", Emulator.waitState(18, 5000));
   }

   @Test
   public void questionScrollsWrapsPagesAndBranchesOnTheAnswer() {
      toQuestion();
      // Three moves down reach option 3 and scroll the list by one row. One more wraps to 0 and
      // clears the scroll, and -1 from 0 wraps back to 3.
      press(-2);
      press(-2);
      press(-2);
      assertEquals(3, intField("optionIndex"));
      assertEquals(1, intField("scrollOffset"));
      press(-2);
      assertEquals(0, intField("optionIndex"));
      assertEquals(0, intField("scrollOffset"));
      press(-1);
      assertEquals(3, intField("optionIndex"));
      assertEquals(1, intField("scrollOffset"));
      // -4 pages the question text while keeping the selected option.
      press(-4);
      assertTrue("next page of the question", intField("textStart") > 0);
      press(-5);
      // The chosen option is stored under question 0 before IF_ANSWER branches; option 3 falls
      // through to JUMP 8, the status screen.
      assertEquals(3, GameData.answers[0]);
      assertEquals("the branch to the status screen", 20, GameCanvas.state);
      assertEquals(0, intField("statsIndex"));
      press(-7);
      assertEquals(4, GameCanvas.state);
   }

   @Test
   public void walkWithTheCameraEndsBackInTheScript() {
      // Option 0 runs label 5. WALK moves actor 1 to x 330 under the camera (state 17), and then a
      // dialog brings state 15.
      answer(0);
      assertEquals(17, GameCanvas.state);
      assertTrue(Emulator.waitState(15, 10000));
      // Allows 2 px of slack at the walk's end.
      assertEquals(330, npc().posX >> 8, 2);
      frames(10);
      press(-5);
      assertEquals(4, GameCanvas.state);
   }

   @Test
   public void cutsceneThenAWaitedTimelineThenASkippableOne() {
      // Option 1 runs label 6. CUTSCENE counts once, TIMELINE 0 is waited for, and TIMELINE 1
      // keeps playing after the script ends.
      answer(1);
      assertEquals(4, GameCanvas.state);
      assertEquals(1, ScriptEngine.cutsceneCount);
      assertTrue("the timeline after the cutscene", Emulator.waitState(19, 10000));
      assertTrue("back in the script, which starts the next", Emulator.waitState(4, 10000));
      assertEquals(1, GameCanvas.timelineIndex);
      frames(5);
      // Skipping the running timeline leaves timelineIndex at -1 and the NPC at that timeline's
      // last key, x 140.
      press(-6);
      assertEquals("skipped", -1, GameCanvas.timelineIndex);
      assertEquals(140, npc().posX >> 8);
   }

   @Test
   public void storyTypesTwoTextsThenStartsANewGame() {
      // Option 2 runs STORY (state 27). A press during typing shows the page at once, and further
      // presses page through until a new game loads map 0.
      answer(2);
      assertEquals(27, GameCanvas.state);
      press(-5);
      assertTrue("the page shows at once", intField("charPos") > 0);
      while (GameCanvas.state == 27) {
         press(-5);
         frames(5);
      }
      assertTrue(Emulator.waitState(4, 20000));
      assertEquals(0, GameCanvas.mapId);
   }

   @Test
   public void statusScreenFromTheStarKey() {
      // The star key opens the status screen straight from play, and -7 closes it back to state 4.
      press('*');
      assertEquals(20, GameCanvas.state);
      press(-7);
      assertEquals(4, GameCanvas.state);
   }

   @Test
   public void switchBranchAndUnknownCommand() {
      // Labels 1, 2 and 3 point at offsets 0, 4 and 7 of the script below.
      ScriptEngine.scriptLabels = new short[]{-1, 0, 4, 7};
      // With switch 5 set, IF_SWITCH jumps to label 2, whose JUMP goes to label 3, where 99 is no
      // known command and the engine stops. With the switch clear, control falls through to STATUS
      // at offset 3.
      ScriptEngine.scriptData = new short[]{ScriptEngine.IF_SWITCH, 5, 2, ScriptEngine.STATUS, ScriptEngine.JUMP, 3, 0, 99, ScriptEngine.STATUS};
      ScriptEngine.switches[5] = 1;
      ScriptEngine.start(1);
      frames(3);
      assertEquals("switch set: jump past the status screen to the unknown command", 4, GameCanvas.state);
      assertFalse(ScriptEngine.active);
      ScriptEngine.switches[5] = 0;
      ScriptEngine.start(1);
      frames(3);
      assertEquals(20, GameCanvas.state);
   }
}
