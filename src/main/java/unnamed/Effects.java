package unnamed;

import game.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Shots, grenades and blasts. Each is {kind, x, y, velocityX, velocityY, from the player,
 * damage, frames left}, positions in 24.8 fixed point; kinds: 0 shot, 1 grenade, 2 blast.
 */
public class Effects {
   public static Vector pool;
   /** Per weapon: damage and frames until the next shot. */
   private static final int[] WEAPON_DAMAGE = new int[]{10, 6, 25};
   private static final int[] WEAPON_COOLDOWN = new int[]{6, 3, 14};

   private static void add(int[] effect) {
      if (pool == null) {
         pool = new Vector();
      }

      pool.addElement(effect);
   }

   /** Fires a shot from the actor; weapon -1 is an enemy's, its damage from its record. */
   public static int fire(GameActor shooter, int weapon) {
      boolean fromPlayer = shooter == GameCanvas.player;
      int damage = weapon >= 0 ? WEAPON_DAMAGE[weapon] : Math.max(1, shooter.getProperty(6));
      add(new int[]{0, shooter.posX + shooter.facing * (10 << 8), shooter.posY - (20 << 8), shooter.facing * (fromPlayer ? 2048 : 1280), 0, fromPlayer ? 1 : 0, damage, 60});
      return weapon >= 0 ? WEAPON_COOLDOWN[weapon] : 0;
   }

   public static void throwGrenade(GameActor thrower) {
      add(new int[]{1, thrower.posX, thrower.posY - (24 << 8), thrower.facing * 1024, -1536, 1, 50, 40});
   }

   public static void updateAll() {
      if (pool == null) {
         return;
      }

      ResourceMap map = GameCanvas.world.map;
      for (int i = pool.size() - 1; i >= 0; --i) {
         int[] e = (int[])pool.elementAt(i);
         e[1] += e[3];
         e[2] += e[4];
         int x = e[1] >> 8;
         int y = e[2] >> 8;
         boolean done = --e[7] < 0;
         if (e[0] == 1) {
            e[4] += 96;
            if (done || map.isSolid(x, y)) {
               e[0] = 2;
               e[3] = e[4] = 0;
               e[7] = 8;
               hitArea(x - 40, y - 40, x + 40, y + 40, e[6], true, true);
               done = false;
            }
         } else if (e[0] == 0) {
            done |= map.isSolid(x, y) || hitArea(x - 2, y - 2, x + 2, y + 2, e[6], e[5] == 1, false);
         }

         if (done) {
            pool.removeElementAt(i);
         }
      }
   }

   /**
    * Damages what the box touches: enemies and the boss for the player's side, else the player.
    * A shot stops at the first it hits; a blast (all) hits everything in it.
    */
   static boolean hitArea(int left, int top, int right, int bottom, int damage, boolean fromPlayer, boolean all) {
      short[] box = new short[]{(short)left, (short)top, (short)right, (short)bottom};
      if (!fromPlayer) {
         return hit(GameCanvas.player, box, damage);
      }

      boolean any = false;
      for (int i = GameCanvas.firstActor; i >= 0; i = GameCanvas.nextActor[i]) {
         GameActor actor = GameCanvas.actors[i];
         if (actor instanceof EnemyActor && hit(actor, box, damage)) {
            any = true;
            if (!all) {
               break;
            }
         }
      }

      BossActor boss = BossActor.current;
      if ((all || !any) && boss != null && GameCanvas.bossActorId != -1) {
         for (int i = 0; i < boss.partCount() && (all || !any); ++i) {
            LinkedActor part = boss.part(i);
            any |= part.attributes[1] > 0 && hit(part, box, damage);
         }

         if (all || !any) {
            any |= hit(boss, box, damage);
         }
      }

      return any;
   }

   private static boolean hit(GameActor actor, short[] box, int damage) {
      actor.getBounds(1, GameActor.tempRect);
      if (game.Util.intersects(box, GameActor.tempRect)) {
         actor.damage(damage);
         return true;
      }

      return false;
   }

   public static void clearAll() {
      if (pool != null) {
         pool.removeAllElements();
      }
   }

   /** Blasts, behind the shots. */
   public void drawBack(Graphics g) {
      draw(g, true);
   }

   /** Shots and grenades. */
   public void drawFront(Graphics g) {
      draw(g, false);
   }

   private void draw(Graphics g, boolean blasts) {
      if (pool == null) {
         return;
      }

      g.setClip(0, 0, 240, 320);
      for (int i = 0; i < pool.size(); ++i) {
         int[] e = (int[])pool.elementAt(i);
         int x = (e[1] >> 8) - Camera.left;
         int y = (e[2] >> 8) - Camera.top;
         if (blasts && e[0] == 2) {
            g.setColor(0xFF8000);
            g.fillArc(x - 40 + e[7] * 3, y - 40 + e[7] * 3, 80 - e[7] * 6, 80 - e[7] * 6, 0, 360);
         } else if (!blasts && e[0] != 2) {
            g.setColor(e[0] == 1 ? 0x40FF40 : (e[5] == 1 ? 0xFFFF00 : 0xFF3030));
            g.fillRect(x - 2, y - 2, e[0] == 1 ? 6 : 5, e[0] == 1 ? 6 : 3);
         }
      }
   }
}
