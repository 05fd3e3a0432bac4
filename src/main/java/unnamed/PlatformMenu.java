/*
 * Drives the platform screens: a splash with an optional sound question, the exit question and the
 * purchase prompt. Each is an update/draw pair that the caller runs once per frame until finished
 * is set. Keys arrive through onKey or onPointer, and takeKey consumes each one once to compare it
 * with the soft-key codes set by setSoftKeys. All state is static, so the constructor and
 * configure only fill shared fields.
 */
package unnamed;

import billing.Billing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import game.Util;

/**
 * The platform layer: splash, exit question, more games and purchase. The mode comes from
 * configure alone; the application property "More-Games-URL" gives the more-games link.
 */
public class PlatformMenu {
   /**
    * 0 means a plain splash, 1 asks about sound, and 2 is the billing build, which also asks about
    * sound.
    */
   public static int mode;
   public static boolean finished;
   public static boolean soundChoice;
   public static boolean purchased;
   public static boolean suspended;
   public static int keyState;
   private static int lastKey;
   private static int upKey = 1;
   private static int downKey = 2;
   private static int leftSoftKey = 6;
   private static int rightSoftKey = 7;
   private static int width;
   private static int height;
   private static int splashFrames;
   private static String moreGamesUrl;
   private static MIDlet midlet;

   /**
    * Writes the static size, so every instance and the static draw methods share one screen size.
    */
   public PlatformMenu(int screenWidth, int screenHeight) {
      width = screenWidth;
      height = screenHeight;
   }

   public static void setSoftKeys(int up, int down, int leftSoft, int rightSoft) {
      upKey = up;
      downKey = down;
      leftSoftKey = leftSoft;
      rightSoftKey = rightSoft;
   }

   public void configure(boolean askSound, boolean moreGames, boolean billing, MIDlet owner) {
      midlet = owner;
      // Billing takes precedence: configure(false, false, true, m) gives 2, and configure(true,
      // false, false, m) gives 1.
      mode = billing ? 2 : (askSound ? 1 : 0);
      // getAppProperty returns null when the property is absent, so null here means there is no
      // more-games entry.
      moreGamesUrl = owner == null ? null : owner.getAppProperty("More-Games-URL");
      splashFrames = 0;
      finished = false;
   }

   public static void onKey(int raw) {
      // The absolute value lets negative device codes match the positive defaults; for example, -6
      // becomes 6, which equals leftSoftKey.
      lastKey = Math.abs(raw);
      // A raw code of 0 drops any key still waiting.
      keyState = raw == 0 ? 0 : 1;
   }

   /** The key that waits, once; 0 when none. */
   private static int takeKey() {
      if (keyState != 1) {
         return 0;
      }

      // Clearing the flag makes one press act on exactly one update.
      keyState = 0;
      return lastKey;
   }

   public static String[] filterItems(String[] items) {
      // Writes in place into the caller's array, which needs at least three entries; slot 2
      // becomes null, hiding the item, when no link is configured.
      items[2] = moreGamesUrl == null ? null : "\u66f4\u591a\u6e38\u620f";
      return items;
   }

   /** Opens the more-games link; answers whether the game keeps running. */
   public static boolean openMoreGames() {
      // suspended is true only while platformRequest runs, and finally clears it on every path,
      // including the exception path.
      suspended = true;
      try {
         // platformRequest answers true when the MIDlet must exit before the request is served, so
         // the negation yields false in that case; any exception keeps the game running.
         return !midlet.platformRequest(moreGamesUrl);
      } catch (Exception e) {
         return true;
      } finally {
         suspended = false;
      }
   }

   public static void updateSplash() {
      // The key is taken before the frame check, so presses during the waiting frames are
      // discarded rather than answering the question.
      int key = takeKey();
      // The answer is read from the 20th update on; updates 1 to 19 only count frames.
      if (++splashFrames < 20) {
         return;
      }

      if (mode == 0) {
         finished = true;
      } else if (key == leftSoftKey) {
         soundChoice = true;
         finished = true;
      } else if (key == rightSoftKey) {
         soundChoice = false;
         finished = true;
      }
   }

   public static void drawSplash(Graphics g) {
      clear(g);
      if (splashFrames < 20) {
         g.drawString("\u8bf7\u7a0d\u5019...", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
      } else if (mode != 0) {
         drawQuestion(g, "\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", "\u662f", "\u5426");
      }
   }

   /** Exit question: answers false when the game is to end; cancel sets finished. */
   public static boolean updateExit() {
      int key = takeKey();
      // The left soft key means yes, so false tells the caller to end; the right soft key closes
      // the question with true.
      if (key == leftSoftKey) {
         return false;
      }

      if (key == rightSoftKey) {
         finished = true;
      }

      return true;
   }

   public static void drawExit(Graphics g) {
      clear(g);
      drawQuestion(g, "\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f", "\u662f", "\u5426");
   }

   public static void openPurchase() {
      // Drops any key left from the previous screen so it cannot answer the prompt.
      finished = false;
      keyState = 0;
   }

   public static void updatePurchase() {
      int key = takeKey();
      if (key == leftSoftKey) {
         // finished is set whatever buy answers; purchased records the result.
         purchased = Billing.service.buy("full_game");
         finished = true;
      } else if (key == rightSoftKey) {
         finished = true;
      }
   }

   public static void drawPurchase(Graphics g) {
      clear(g);
      drawQuestion(g, "\u8d2d\u4e70\u5b8c\u6574\u7248\u540e\u624d\u80fd\u7ee7\u7eed\u6e38\u620f\u3002\u662f\u5426\u8d2d\u4e70\uff1f", "\u8d2d\u4e70", "\u8fd4\u56de");
   }

   public static void onPointer(int x, int y) {
      // Fixed pixel regions, not derived from width or height: the bottom strip below y 270, with
      // x under 50 for the left soft key or above 190 for the right.
      if (y > 270 && x < 50) {
         onKey(leftSoftKey);
      } else if (y > 270 && x > 190) {
         onKey(rightSoftKey);
      }
   }

   private static void clear(Graphics g) {
      // Resets the clip to the full screen before filling, so a clip left by earlier drawing
      // cannot hide the screen.
      g.setClip(0, 0, width, height);
      g.setColor(0);
      g.fillRect(0, 0, width, height);
      g.setColor(0xFFFFFF);
      g.setFont(FontSet.plain);
   }

   private static void drawQuestion(Graphics g, String text, String left, String right) {
      // Wraps to 10 px inside each side; line i is drawn 20 px above the centre plus i line
      // heights, and the two answer labels sit 5 px in from the bottom corners.
      String[] lines = Util.wrapText(text, FontSet.plain, width - 20);
      for (int i = 0; i < lines.length; ++i) {
         g.drawString(lines[i], width / 2, height / 2 - 20 + i * FontSet.lineHeight, Graphics.TOP | Graphics.HCENTER);
      }

      g.drawString(left, 5, height - 5, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString(right, width - 5, height - 5, Graphics.BOTTOM | Graphics.RIGHT);
   }
}
