/*
 * Stand-in for the operator's billing (purchase) service, which is not rebuilt here.
 * It always answers unpaid. The game asks it through PlatformMenu's purchase screen.
 */
package billing;

public class Billing {
   /** The service the game asks; the stand-in below. */
   public static Billing service = new Billing();

   /** Asks to buy the item; answers whether it was paid. This stand-in never takes payment. */
   public boolean buy(String item) {
      return false;
   }
}
