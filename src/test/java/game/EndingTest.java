/*
 * Drives the emulator through map 0's door, map 1's boss fight and the exit at that map's end.
 * Before each test, a Billing that approves every purchase replaces the service, a new game
 * starts, and the player's attributes 1 and 2 are set to 10000 so that enemies cannot end the run.
 * Static game state, such as PlatformMenu.purchased and the saved actor data, carries over between
 * tests that run in the same JVM.
 */
package game;

import static game.Emulator.field;
import static game.Emulator.frames;
import static game.Emulator.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

import billing.Billing;
import unnamed.BossActor;
import unnamed.GameActor;
import unnamed.PlatformMenu;
import unnamed.PlayerActor;
import unnamed.SaveStore;

/** Map change, boss and ending; the purchase gate is passed by paying through a test-side Billing. */
public class EndingTest {
   @Before
   public void play() {
      // Lets map 1's purchase prompt succeed without a real store.
      Billing.service = new Billing() {
         public boolean buy(String item) {
            return true;
         }
      };
      Emulator.newGame();
      GameCanvas.player.attributes[1] = 10000;
      GameCanvas.player.attributes[2] = 10000;
   }

   /** Presses fire at the press trigger (door) at x and waits until the next map plays on. */
   private static void useDoor(int x) {
      // y 272 is the floor. The 20 frames let the player settle before fire uses the trigger.
      GameCanvas.player.setPosition(x, 272);
      frames(20);
      press(-5);
      assertTrue(Emulator.waitState(3, 3000));
      // State 3 is the load; after it, the map reaches either 16 or the entry script's dialog in
      // state 15.
      assertTrue(Emulator.waitState(16, 20000) || GameCanvas.state == 15);
   }

   private static void toMapOne() {
      useDoor(990);
      assertTrue(Emulator.waitState(15, 3000));
      frames(10);
      press(-5);
      assertTrue(Emulator.waitState(4, 3000));
      GameCanvas.player.attributes[1] = 10000;
      // The purchase is made once per JVM, so an earlier test may already have paid. Walking to
      // 520 raises the prompt (state 29), and -6 accepts it.
      if (!PlatformMenu.purchased) {
         GameCanvas.player.setPosition(520, 272);
         assertTrue(Emulator.waitState(29, 3000));
         press(-6);
         assertTrue(PlatformMenu.purchased);
         assertEquals(4, GameCanvas.state);
      }
   }

   @Test
   public void doorsChangeMapsKeepingActorsAndTheOpenedGate() {
      GameCanvas.player.setPosition(560, 272);
      frames(20);
      press(-5);
      assertEquals(0, GameCanvas.world.map.getTile(0, 40, 12));
      while (GameCanvas.state != 4) {
         press(-5);
      }
      // The NPC is moved to 180, a position that only its saved state could bring back.
      GameActor npc = GameCanvas.actors[GameCanvas.actorSlots[1]];
      npc.setPosition(180, 272);
      useDoor(990);
      assertEquals(1, GameCanvas.mapId);
      assertEquals(40, GameCanvas.player.posX >> 8);
      assertTrue("the entry script's dialog", Emulator.waitState(15, 3000));
      assertTrue("the entry script's timer", GameCanvas.showTimer);
      int time = GameCanvas.playTime;
      frames(10);
      assertTrue(GameCanvas.playTime < time);
      press(-5);
      assertTrue(Emulator.waitState(4, 3000));
      // The switch left seven entries, and the map change added more.
      assertTrue(((Hashtable)field("savedActorData")).size() > 7);

      // A saved map 0 actor that is out of view on the way back (the soldier at 480) is skipped.
      GameCanvas.saveActorState(0, 0, 5, new short[]{8, 480, 272, 0, 1, 30});
      useDoor(110);
      Emulator.waitState(4, 3000);
      assertEquals(0, GameCanvas.mapId);
      assertEquals(960, GameCanvas.player.posX >> 8);
      assertEquals(-1, GameCanvas.player.facing);
      for (int row = 10; row <= 16; ++row) {
         assertEquals("the gate stays open", 0, GameCanvas.world.map.getTile(0, 40, row));
      }
      assertEquals("the NPC kept its place", 180, GameCanvas.actors[GameCanvas.actorSlots[1]].posX >> 8);
   }

   @Test
   public void bossWithTwoPartsFallsThenBonusRankingAndSaveSurviveAReload() {
      toMapOne();
      GameCanvas.player.setPosition(800, 272);
      frames(5);
      assertEquals(5, GameCanvas.bossActorId);
      BossActor boss = BossActor.current;
      assertNotNull(boss);
      assertEquals(2, boss.partCount());
      int offset = boss.part(0).posX - boss.posX;
      frames(10);
      assertEquals("parts move with the boss", offset, boss.part(0).posX - boss.posX);
      // Weapon 2 and a kill bonus of 500 are set directly, which keeps the fight short and makes
      // the bonus total known.
      GameCanvas.selectedWeapon = 2;
      GameCanvas.killBonus = 500;
      for (int i = 0; i < 100 && GameCanvas.bossActorId != -1; ++i) {
         GameCanvas.player.setPosition((boss.posX >> 8) - 60, 272);
         GameCanvas.player.setFacing(1);
         press(-5);
         frames(12);
      }
      assertEquals("the battle is over", -1, GameCanvas.bossActorId);
      assertEquals(0, boss.attributes[1]);
      assertTrue(GameCanvas.bonusStage);
      int score = PlayerActor.score;
      press(-5);
      // The first fire finishes the count at the kill bonus of 500 without changing the score; the
      // second fire adds exactly 50000.
      assertEquals("the first key finishes the count", 500, field("killsThisLevel"));
      assertEquals(score, PlayerActor.score);
      press(-5);
      assertFalse(GameCanvas.bonusStage);
      assertEquals(score + 50000, PlayerActor.score);
      while (GameCanvas.state != 4) {
         press(-5);
      }

      GameCanvas.player.setPosition(1240, 272);
      assertTrue(Emulator.waitState(18, 3000));
      frames(10);
      press(-5);
      assertEquals(25, GameCanvas.state);
      assertEquals(score + 50000, GameCanvas.scores[0]);
      press(-6);
      assertEquals(2, GameCanvas.state);

      // Both values are cleared and then read back from slot 1 of "CS_GAME", which shows they came
      // from storage rather than memory.
      GameCanvas.scores[0] = 0;
      GameCanvas.mapId = 0;
      SaveStore.load("CS_GAME", 1);
      assertEquals("the ranking was stored", score + 50000, GameCanvas.scores[0]);
      assertEquals("so was the map", 1, GameCanvas.mapId);
      assertTrue(SaveStore.exists());
   }

   @Test
   public void victoryScreenReturnsToTheMainMenu() {
      toMapOne();
      // Marks the boss as beaten so that the exit at 1240 opens state 18.
      GameCanvas.bossActorId = -1;
      GameCanvas.player.setPosition(1240, 272);
      assertTrue(Emulator.waitState(18, 3000));
      frames(10);
      // One step down before fire leads to state 28 instead of the ranking state 25 reached in the
      // other test.
      press(-2);
      press(-5);
      assertEquals(28, GameCanvas.state);
      press(-7);
      assertEquals(2, GameCanvas.state);
   }
}
