package unnamed;

import javax.microedition.lcdui.Graphics;

/** A speaker's portrait: plays one sequence of an animation at a fixed point. */
public class DialogBox {
   private Animation animation;
   private final int x;
   private final int y;
   private final int sequence;
   private int frame;
   private int tick;
   private int mirror = 1;
   private int state;

   public DialogBox(Animation animation, int x, int y, int sequence) {
      this.animation = animation;
      this.x = x;
      this.y = y;
      this.sequence = sequence;
   }

   public void setMirror(int mirror) {
      this.mirror = mirror;
   }

   /** Advances the sequence; at its end the box is in state 4 and stays on the last frame. */
   public void nextFrame() {
      if (animation == null || state == 4) {
         return;
      }

      if (++tick >= animation.frameDuration(sequence, frame)) {
         tick = 0;
         if (frame + 1 < animation.frameCount(sequence)) {
            ++frame;
         } else {
            state = 4;
         }
      }
   }

   public boolean isInState(int value) {
      return state == value;
   }

   public void draw(Graphics g) {
      render(g, null);
   }

   public void render(Graphics g, Object unused) {
      if (animation != null) {
         g.setClip(0, 0, 240, 320);
         animation.draw(g, sequence, frame, x, y, mirror);
      }
   }

   public void release() {
      animation = null;
   }
}
