/*
 * Console reporting: check prints an ERROR line when its condition is false, and actorAdded counts
 * into actorCount.
 */
package game;

public class Debug {
   public static int actorCount;

   public static void check(boolean condition, String message) {
      if (!condition) {
         error(message);
      }
   }

   public static void error(String message) {
      System.out.println("ERROR: " + message);
   }

   public static void actorAdded() {
      ++actorCount;
   }
}
