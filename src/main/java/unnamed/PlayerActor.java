/*
 * Controls the player each frame: reads Input to set horizontal speed, facing and jumps, then
 * fires, cycles weapons, throws grenades, uses medkits or opens the status state, and finally
 * picks sequence 0 standing, 1 walking or 2 in the air. START holds the default attributes that
 * fresh copies in; loadAttributes and reset decide when that happens, so attributes survive map
 * changes.
 */
package unnamed;

import game.GameCanvas;

/**
 * The player. Attributes: 1 health, 2 maximum, 3/4 ammunition, 5 attack, 6 defence, 7/15
 * experience, 19 level, 37 grenades. counters[3] counts medkits.
 */
public class PlayerActor extends GameActor {
   /**
    * Static, so score and counters outlast any single PlayerActor and are what SaveStore writes.
    */
   public static int score;
   public static int[] counters = new int[8];
   /**
    * Entries not set in the static block stay 0; fresh then overwrites 1 and 2 with the record's
    * property 5, at least 1.
    */
   private static final short[] START = new short[40];
   private int cooldown;
   private int jumpDirection;

   static {
      START[3] = START[4] = 99;
      START[5] = 10;
      START[6] = 5;
      START[15] = 100;
      START[19] = 1;
      START[37] = 3;
   }

   public PlayerActor() {
      gravity = true;
      depth = 10;
   }

   /** The player keeps its attributes between maps; a fresh player takes them from its record. */
   protected void loadAttributes() {
      // A maximum health of 0 marks attributes that were never filled.
      if (attributes[2] == 0) {
         fresh();
      }
   }

   private void fresh() {
      System.arraycopy(START, 0, attributes, 0, START.length);
      attributes[1] = attributes[2] = (short)Math.max(1, getProperty(5));
   }

   /** Back on its feet with full health; a player without score starts afresh. */
   public void reset() {
      if (score == 0 || attributes[2] == 0) {
         fresh();
      }

      attributes[1] = attributes[2];
      cooldown = 0;
      resetPose();
   }

   public void think() {
      // At zero health the frame only switches to state 23, and no input is handled.
      if (attributes[1] <= 0) {
         GameCanvas.setState(23);
         return;
      }

      if (cooldown > 0) {
         --cooldown;
      }

      // Cleared every frame, so releasing left or right stops the player; left wins when both are
      // held.
      velocityX = 0;
      if ((Input.state & 4) != 0) {
         facing = -1;
         velocityX = -640;
      } else if ((Input.state & 8) != 0) {
         facing = 1;
         velocityX = 640;
      }

      if (onGround) {
         jumpDirection = 0;
         if (Input.isPressed(1 | Input.KEY_1 | Input.KEY_3)) {
            velocityY = -2600;
            // KEY_1 jumps left and KEY_3 right; up, or both at once resolved as left, keeps the
            // jump's direction. The chosen direction overrides steering until the player lands.
            jumpDirection = Input.isPressed(Input.KEY_1) ? -1 : (Input.isPressed(Input.KEY_3) ? 1 : 0);
         }
      }

      if (jumpDirection != 0) {
         facing = (short)jumpDirection;
         velocityX = jumpDirection * 640;
      }

      if (Input.isPressed(16384) && cooldown == 0) {
         cooldown = Effects.fire(this, GameCanvas.selectedWeapon);
      }

      if (Input.isPressed(Input.KEY_7)) {
         GameCanvas.selectedWeapon = (GameCanvas.selectedWeapon + 1) % 3;
      }

      if (Input.isPressed(Input.KEY_0) && attributes[37] > 0) {
         --attributes[37];
         Effects.throwGrenade(this);
      }

      if (Input.isPressed(Input.KEY_9) && counters[3] > 0 && attributes[1] < attributes[2]) {
         --counters[3];
         // Heals 50, capped at the maximum: 80 of 100 becomes 100, and 30 of 100 becomes 80.
         attributes[1] = (short)Math.min(attributes[2], attributes[1] + 50);
      }

      if (Input.isPressed(Input.KEY_STAR)) {
         GameCanvas.setState(20);
      }

      // Compared with the current sequence so the animation restarts only on a change.
      int wanted = !onGround ? 2 : (velocityX != 0 ? 1 : 0);
      if (wanted != sequence) {
         setAnimation(wanted, -1, true);
      }
   }

   public void damage(int amount) {
      // Defence takes off a fifth of its value, but at least 1 point always lands: amount 10 with
      // defence 5 costs 9, and amount 1 costs 1. Health never goes below 0.
      attributes[1] = (short)Math.max(0, attributes[1] - Math.max(1, amount - attributes[6] / 5));
   }

   public byte[][] getSaveLayout() {
      return null;
   }
}
