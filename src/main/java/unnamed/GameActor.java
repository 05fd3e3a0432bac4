package unnamed;

import game.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * A level actor: its record in GameData.actorData (0 template, 1 animation, 2 flags, 3 facing,
 * 4 script label, 5 health, 6 value, 7 action, 8 x, 9 y, 10-13 activation area, 15 parameter),
 * its live state, animation and tile physics. Plain actors are the player's record, items
 * (class 10: parameter 1 medkit, 2 grenades), touch triggers (11) and press triggers (12: doors and
 * switches), which start their script label.
 */
public class GameActor {
   public static short[] tempRect = new short[4];
   public static int spawnCounter;
   public int actorId = -1;
   public int templateId;
   public int slot = -1;
   public int ownerSlot = -1;
   /** The owner's actor id, for actors that belong to another. */
   public int ownerId = -1;
   /** The record's data flags in the low byte, status bits above. */
   public int flags;
   public int posX;
   public int posY;
   public short facing = 1;
   public short action;
   public short[] attributes = new short[40];
   public int depth;
   public int timelineSlot = -1;
   public int timelineFrame;
   public boolean inEvent;
   public boolean inCutscene;
   public boolean requestsDialog;
   public DialogBox attachment;
   public boolean focused;
   protected int animationId = -1;
   protected int sequence;
   protected int frame;
   protected int tick;
   protected boolean loop = true;
   protected int nextSequence = -1;
   protected int velocityX;
   protected int velocityY;
   protected boolean onGround;
   protected boolean gravity;
   protected int walkTargetX;

   public boolean activate(int newSlot, int id, boolean force) {
      if (id >= 0 && (GameData.actorData[GameData.actorOffsets[id] + 2] & 2) != 0 && !force) {
         return false;
      }

      slot = newSlot;
      actorId = id;
      timelineSlot = -1;
      inEvent = false;
      inCutscene = false;
      requestsDialog = false;
      focused = false;
      velocityX = 0;
      velocityY = 0;
      if (id >= 0) {
         templateId = getProperty(0);
         animationId = getProperty(1);
         flags = getProperty(2) & 255;
         facing = getProperty(3);
         action = getProperty(7);
         posX = getProperty(8) << 8;
         posY = getProperty(9) << 8;
         if (!hasFlags(0x80000080)) {
            loadAttributes();
         }

         setAnimation(action, -1, true);
      }

      return true;
   }

   protected void loadAttributes() {
      attributes[1] = attributes[2] = getProperty(5);
   }

   public boolean deactivate() {
      return true;
   }

   public void init() {
   }

   public void onRemoved() {
   }

   protected int classId() {
      return GameData.classIds[templateId];
   }

   public void think() {
      int kind = classId();
      if ((kind != 10 && kind != 11 && kind != 12) || !touches(GameCanvas.player)) {
         return;
      }

      if (kind == 10) {
         if (getProperty(15) == 1) {
            ++PlayerActor.counters[3];
         } else {
            GameCanvas.player.attributes[37] += getProperty(6);
         }

         spend();
      } else if (kind == 11 || Input.isPressed(16384)) {
         spend();
         ScriptEngine.start(getProperty(4));
      }
   }

   /** Marks the record dormant, so the actor does not come back on its own, and releases it. */
   protected void spend() {
      storeProperty(actorId, (short)2, getProperty(2) | 2);
      GameCanvas.releaseActor(slot);
   }

   public boolean touches(GameActor other) {
      short[] mine = new short[4];
      getBounds(1, mine);
      other.getBounds(1, tempRect);
      return game.Util.intersects(mine, tempRect);
   }

   /** Moves by the velocity; walls and floors of solid tiles stop it. */
   public void move() {
      ResourceMap map = GameCanvas.world.map;
      getBounds(1, tempRect);
      int halfWidth = (tempRect[2] - tempRect[0]) / 2;
      int height = tempRect[3] - tempRect[1];
      int x = posX >> 8;
      int y = posY >> 8;
      if (velocityX != 0) {
         int newX = (posX + velocityX) >> 8;
         int edge = newX + (velocityX > 0 ? halfWidth : -halfWidth);
         if (!map.isSolid(edge, y - 2) && !map.isSolid(edge, y - height + 2) && !map.isSolid(edge, y - height / 2)) {
            posX += velocityX;
            x = newX;
         } else {
            velocityX = 0;
         }
      }

      if (!gravity) {
         return;
      }

      velocityY = Math.min(velocityY + 160, 2560);
      int newY = (posY + velocityY) >> 8;
      onGround = false;
      if (velocityY > 0 && (map.isSolid(x - halfWidth + 1, newY) || map.isSolid(x + halfWidth - 1, newY))) {
         posY = (newY / ResourceMap.TILE * ResourceMap.TILE) << 8;
         velocityY = 0;
         onGround = true;
      } else if (velocityY < 0 && (map.isSolid(x - halfWidth + 1, newY - height) || map.isSolid(x + halfWidth - 1, newY - height))) {
         velocityY = 0;
      } else if (newY < map.height + 64) {
         posY += velocityY;
      }
   }

   public void animate() {
      Animation animation = animationId < 0 ? null : GameData.animations[animationId];
      if (animation == null || animation.frameCount(sequence) == 0) {
         return;
      }

      if (++tick >= animation.frameDuration(sequence, frame)) {
         tick = 0;
         if (++frame >= animation.frameCount(sequence)) {
            if (nextSequence >= 0) {
               setAnimation(nextSequence, -1, true);
            } else {
               frame = loop ? 0 : frame - 1;
            }
         }
      }
   }

   public void draw(Graphics g) {
      Animation animation = animationId < 0 ? null : GameData.animations[animationId];
      if (animation != null) {
         g.setClip(0, 0, 240, 320);
         animation.draw(g, sequence, frame, (posX >> 8) - Camera.left, (posY >> 8) - Camera.top, facing);
      }
   }

   /** The actor's box in world px {left, top, right, bottom}: its frame's size on its feet. */
   public void getBounds(int kind, short[] rect) {
      int w = 16;
      int h = 32;
      Animation animation = animationId < 0 ? null : GameData.animations[animationId];
      if (animation != null && animation.frameCount(sequence) > 0) {
         w = animation.frameWidth(sequence, frame);
         h = animation.frameHeight(sequence, frame);
      }

      int x = posX >> 8;
      int y = posY >> 8;
      rect[0] = (short)(x - w / 2);
      rect[1] = (short)(y - h);
      rect[2] = (short)(x + w / 2);
      rect[3] = (short)y;
   }

   public void centerCamera() {
      Camera.targetX = posX >> 8;
      Camera.targetY = (posY >> 8) - 40;
   }

   public void setPosition(int x, int y) {
      posX = x << 8;
      posY = y << 8;
   }

   public void setHeading(int heading) {
      facing = (short)heading;
   }

   /** The facing for an angle in degrees: left for angles pointing left, else right. */
   public static int headingOf(int angle) {
      angle = (angle % 360 + 360) % 360;
      return angle > 90 && angle < 270 ? -1 : 1;
   }

   public void setAnimation(int newSequence, int next, boolean looping) {
      sequence = newSequence;
      nextSequence = next;
      loop = looping;
      frame = 0;
      tick = 0;
   }

   public void setAction(int newAction) {
      action = (short)newAction;
      setAnimation(newAction, -1, true);
   }

   public void setFacing(int newFacing) {
      facing = (short)newFacing;
   }

   public void resetPose() {
      velocityX = 0;
      velocityY = 0;
      setAnimation(0, -1, true);
   }

   public void setStatus(int status) {
      flags |= status;
   }

   public void setFocused(boolean value) {
      focused = value;
   }

   /**
    * One step along this actor's track in the running timeline: keys of {step, x, y, sequence},
    * positions eased linearly between keys.
    */
   public void stepTimeline() {
      short[] keys = GameData.timelineFrames[GameCanvas.timelineIndex][timelineSlot];
      int f = timelineFrame++;
      int k = 0;
      while (k + 4 < keys.length && keys[k + 4] <= f) {
         k += 4;
      }

      int x = keys[k + 1];
      int y = keys[k + 2];
      if (k + 4 < keys.length) {
         int span = keys[k + 4] - keys[k];
         x += (keys[k + 5] - x) * (f - keys[k]) / span;
         y += (keys[k + 6] - y) * (f - keys[k]) / span;
      }

      setPosition(x, y);
      if (keys[k + 3] != sequence) {
         setAnimation(keys[k + 3], -1, true);
      }
   }

   /** A scripted walk to walkTargetX; ends the event on arrival. */
   public void updateEvent() {
      inEvent = walk();
   }

   public void updateCutscene() {
      animate();
      inCutscene = walk();
   }

   public void walkTo(int x) {
      walkTargetX = x;
   }

   private boolean walk() {
      int dx = walkTargetX - (posX >> 8);
      if (Math.abs(dx) <= 2) {
         velocityX = 0;
         return false;
      }

      facing = (short)(dx > 0 ? 1 : -1);
      velocityX = facing * 512;
      int before = posX;
      move();
      return posX != before;
   }

   public void playDialogAction(int index) {
      setAnimation(index, 0, false);
   }

   /** What prepareLoad keeps of this actor: {properties, attributes}. */
   public byte[][] getSaveLayout() {
      return new byte[][]{{2, 8, 9, 7, 3}, {1}};
   }

   public boolean hasFlags(int mask) {
      if (mask < 0) {
         mask &= 0x7FFFFFFF;
         return (flags & mask) == mask;
      }

      return (flags & mask) != 0;
   }

   /** A record field of this actor; the bit 16384 only marks a raw record read. */
   public short getProperty(int property) {
      return actorId < 0 || GameData.actorData == null ? 0 : GameData.actorData[GameData.actorOffsets[actorId] + (property & 0x3FFF)];
   }

   public static void storeProperty(int id, short property, int value) {
      GameData.actorData[GameData.actorOffsets[id] + property] = (short)value;
   }

   /** Takes damage; at 0 health the actor dies. */
   public void damage(int amount) {
   }
}
