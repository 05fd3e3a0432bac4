package game;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Boots MicroEmulator's headless device once per test JVM with the real game.CMIDlet. */
final class Emulator {
   static GameCanvas canvas;

   static synchronized GameCanvas boot() {
      if (canvas == null) {
         Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "game.CMIDlet"});
         long end = System.currentTimeMillis() + 20000;
         while (canvas == null && System.currentTimeMillis() < end) {
            if (CMIDlet.instance != null && Display.getDisplay(CMIDlet.instance).getCurrent() instanceof GameCanvas) {
               canvas = (GameCanvas)Display.getDisplay(CMIDlet.instance).getCurrent();
            }
            pause(50);
         }
      }
      return canvas;
   }

   static void pause(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   /** Waits a number of game frames (about 60 ms each). */
   static void frames(int count) {
      pause(count * 65L);
   }

   /** A short press: down, a frame, up, a frame. */
   static void press(int keyCode) {
      canvas.keyPressed(keyCode);
      frames(2);
      canvas.keyReleased(keyCode);
      frames(2);
   }

   static void tap(int x, int y) {
      canvas.pointerPressed(x, y);
      frames(2);
      canvas.pointerReleased(x, y);
      frames(2);
   }

   static boolean waitState(int state, int timeoutMs) {
      long end = System.currentTimeMillis() + timeoutMs;
      while (GameCanvas.state != state && System.currentTimeMillis() < end) {
         pause(20);
      }
      return GameCanvas.state == state;
   }
}
