package unnamed;

/**
 * Key bits: 1 up, 2 down, 4 left, 8 right, 16384 fire, 4096 left soft, 8192 right soft, and one
 * bit each for the digit keys 0, 1, 3, 7, 9 and for '*' and '#'.
 */
public class Input {
   public static final int KEY_0 = 32;
   public static final int KEY_1 = 64;
   public static final int KEY_3 = 128;
   public static final int KEY_7 = 256;
   public static final int KEY_9 = 512;
   public static final int KEY_STAR = 1024;
   public static final int KEY_POUND = 2048;
   /** Bits of the keys held now. */
   public static int state;
   /** The held bits as setState last saw them; bits of state outside it count as new presses. */
   private static int known;
   private static int latched;
   private static int pressed;
   private static int heldBefore;

   public static int mapKey(int code) {
      switch (code) {
      case 1: case -1: case '2': return 1;
      case 2: case -2: case '8': return 2;
      case 3: case -3: case '4': return 4;
      case 4: case -4: case '6': return 8;
      case 5: case -5: case '5': return 16384;
      case 6: case -6: return 4096;
      case 7: case -7: return 8192;
      case '0': return KEY_0;
      case '1': return KEY_1;
      case '3': return KEY_3;
      case '7': return KEY_7;
      case '9': return KEY_9;
      case '*': return KEY_STAR;
      case '#': return KEY_POUND;
      default: return 0;
      }
   }

   /** Takes the new held bits; a bit that was not held before is a press, kept until update. */
   public static void setState(int newState) {
      latched |= newState & ~known;
      known = newState;
      state = newState;
   }

   /** Once a frame, before paint: the presses since the last frame become this frame's. */
   public static void update() {
      pressed = latched;
      latched = 0;
      heldBefore = state & known;
   }

   public static boolean isPressed(int mask) {
      return ((pressed | state & ~known) & mask) != 0;
   }

   public static boolean isHeld(int mask) {
      return (state & heldBefore & mask) != 0;
   }

   public static boolean anyPressed() {
      return (pressed | state & ~known) != 0;
   }

   public static void clear() {
      state = 0;
      known = 0;
      latched = 0;
      pressed = 0;
      heldBefore = 0;
   }
}
