package unnamed;

import game.GameCanvas;

/**
 * An enemy: it turns to the player, closes in (class 21 and others) or holds its ground (class 22),
 * and shoots when level with the player. Its record's value (6) is its damage per shot.
 */
public class EnemyActor extends GameActor {
   private int cooldown = 20;

   public EnemyActor() {
      gravity = true;
      depth = 5;
   }

   public void think() {
      GameActor player = GameCanvas.player;
      int dx = (player.posX - posX) >> 8;
      int dy = (player.posY - posY) >> 8;
      facing = (short)(dx < 0 ? -1 : 1);
      velocityX = classId() != 22 && Math.abs(dx) > 70 && Math.abs(dx) < 260 ? facing * 256 : 0;
      if (--cooldown <= 0 && Math.abs(dx) < 220 && Math.abs(dy) < 40) {
         cooldown = classId() == 22 ? 15 : 30;
         Effects.fire(this, -1);
      }

      int wanted = velocityX != 0 ? 1 : 0;
      if (wanted != sequence) {
         setAnimation(wanted, -1, true);
      }
   }

   /** Dies at 0 health: +100 score, one more kill for the bonus; it stays dead on this map. */
   public void damage(int amount) {
      attributes[1] -= amount;
      if (attributes[1] <= 0 && slot >= 0) {
         PlayerActor.score += 100;
         ++GameCanvas.killBonus;
         spend();
      }
   }
}
