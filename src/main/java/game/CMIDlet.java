/*
 * MIDlet entry point that stores itself in instance, builds the GameCanvas only on the first
 * startApp, and shows it; later starts after a pause reuse that canvas.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
   public static CMIDlet instance;
   private static GameCanvas canvas;

   public CMIDlet() {
      instance = this;
   }

   protected void startApp() {
      if (canvas == null) {
         canvas = new GameCanvas();
      }

      Display.getDisplay(this).setCurrent(canvas);
   }

   protected void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
      this.notifyDestroyed();
   }
}
