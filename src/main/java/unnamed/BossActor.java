package unnamed;

import game.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The boss of a battle: set up from its record (the index a class-200 marker names), it hovers
 * over the player's side of the arena and shoots; its parts (classes 52 and 201, owned by it)
 * follow it and shoot too. At 0 health the battle ends and its script label (record 4) starts.
 */
public class BossActor extends GameActor {
   /** The boss whose battle runs, for hit tests. */
   public static BossActor current;
   public int maxHealth;
   public int targetSlot = -1;
   private final Vector parts = new Vector();
   private int cooldown;

   public void setup(int index) {
      activate(-1, index, true);
      current = this;
   }

   public void restart() {
      parts.removeAllElements();
      current = null;
      cooldown = 30;
   }

   public void reset() {
      attributes[1] = attributes[2] = (short)maxHealth;
   }

   public void addPart(int partSlot) {
      parts.addElement(new Integer(partSlot));
   }

   public LinkedActor part(int index) {
      return (LinkedActor)GameCanvas.actors[((Integer)parts.elementAt(index)).intValue()];
   }

   public int partCount() {
      return parts.size();
   }

   public void updateParts() {
      GameActor player = GameCanvas.player;
      int dx = (player.posX - posX) >> 8;
      facing = (short)(dx < 0 ? -1 : 1);
      int home = getProperty(8);
      int wanted = Math.max(home - 80, Math.min(home + 80, player.posX >> 8));
      posX += wanted > posX >> 8 ? 256 : (wanted < posX >> 8 ? -256 : 0);
      animate();
      if (--cooldown <= 0 && Math.abs(dx) < 240) {
         cooldown = 25;
         Effects.fire(this, -1);
      }

      for (int i = 0; i < parts.size(); ++i) {
         LinkedActor part = part(i);
         part.posX = posX + part.offsetX;
         part.posY = posY + part.offsetY;
         part.facing = facing;
         part.animate();
         if (part.attributes[1] > 0 && --part.cooldown <= 0 && Math.abs(dx) < 240) {
            part.cooldown = 40 + i * 10;
            Effects.fire(part, -1);
         }
      }
   }

   public void draw(Graphics g) {
      super.draw(g);
      for (int i = 0; i < parts.size(); ++i) {
         if (part(i).attributes[1] > 0) {
            part(i).draw(g);
         }
      }
   }

   public void damage(int amount) {
      attributes[1] = (short)Math.max(0, attributes[1] - amount);
      if (attributes[1] == 0 && GameCanvas.bossActorId != -1) {
         GameCanvas.bossActorId = -1;
         current = null;
         PlayerActor.score += 1000;
         for (int i = 0; i < parts.size(); ++i) {
            GameCanvas.releaseActor(part(i).slot);
         }

         parts.removeAllElements();
         ScriptEngine.start(getProperty(4));
      }
   }
}
