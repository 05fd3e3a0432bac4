package game;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Boots MicroEmulator's headless device once per test JVM with the real game.CMIDlet. */
final class Emulator {
   static GameCanvas canvas;

   /** Boots the device; JAD attributes ("Name: value" lines) are handed in through a JAD file. */
   static synchronized GameCanvas boot(String... jadLines) {
      if (canvas == null) {
         String[] args = {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "game.CMIDlet"};
         if (jadLines.length > 0) {
            try {
               File jad = File.createTempFile("game", ".jad");
               jad.deleteOnExit();
               Files.write(jad.toPath(), (String.join("\n", jadLines) + "\n").getBytes("UTF-8"));
               args = Arrays.copyOf(args, args.length + 2);
               args[args.length - 2] = "--propertiesjad";
               args[args.length - 1] = jad.getPath();
            } catch (IOException e) {
               throw new RuntimeException(e);
            }
         }
         Headless.main(args);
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

   /** A touch held for a few frames: the release forgets all keys, seen or not. */
   static void tap(int x, int y) {
      canvas.pointerPressed(x, y);
      frames(4);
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

   /** Boots and answers the splash's sound question (yes), reaching the main menu. */
   static GameCanvas toMenu(String... jadLines) {
      if (canvas != null && GameCanvas.state != 2) {
         // a test before this one left a game running: leave it as state 99's confirm does
         GameCanvas.unloadLevel(true);
         GameCanvas.setState(2);
         frames(2);
      }
      boot(jadLines);
      long end = System.currentTimeMillis() + 10000;
      while (GameCanvas.state == 0 && System.currentTimeMillis() < end) {
         press(-6);
      }
      frames(5);
      return canvas;
   }

   /** Starts a new game from the main menu and waits for play (state 4). */
   static void newGame() {
      toMenu();
      while ((Integer)field("menuIndex") != 0) {
         press(-1);
      }
      press(-5);
      if (GameCanvas.state == 2) {
         press(-6);
      }
      waitState(4, 20000);
      frames(3);
   }

   static Object field(String name) {
      try {
         java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
         f.setAccessible(true);
         return f.get(null);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }
}
