package unnamed;

/**
 * An actor that belongs to another: ownerId is the owner's actor id (record parameter 15); it
 * keeps the offset it was placed at from its owner. Boss parts (52, 201) are moved, drawn and hit
 * through their boss.
 */
public class LinkedActor extends GameActor {
   public int offsetX;
   public int offsetY;
   public int cooldown;

   public boolean activate(int newSlot, int id, boolean force) {
      boolean active = super.activate(newSlot, id, force);
      if (active && id >= 0) {
         ownerId = getProperty(15);
         int owner = GameData.actorOffsets[ownerId];
         offsetX = posX - (GameData.actorData[owner + 8] << 8);
         offsetY = posY - (GameData.actorData[owner + 9] << 8);
      }

      return active;
   }

   public void damage(int amount) {
      attributes[1] = (short)Math.max(0, attributes[1] - amount);
   }
}
