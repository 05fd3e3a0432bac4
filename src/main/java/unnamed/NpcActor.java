package unnamed;

import game.GameCanvas;

/** A friendly actor: fire while touching it starts its script label (a talk). */
public class NpcActor extends GameActor {
   public NpcActor() {
      gravity = true;
      depth = 4;
   }

   public void think() {
      if (touches(GameCanvas.player) && Input.isPressed(16384) && getProperty(4) >= 0) {
         Input.clear();
         ScriptEngine.start(getProperty(4));
      }
   }
}
