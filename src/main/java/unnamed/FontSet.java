/*
 * Shared fonts, the 240x320 frame size and its centre, line metrics, text colours and soft-key
 * labels, all fixed when the class is first initialised.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class FontSet {
   public static final Font plain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static final Font medium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
   public static final Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
   public static final int screenWidth = 240;
   public static final int screenHeight = 320;
   public static final int centerX = screenWidth / 2;
   public static final int centerY = screenHeight / 2;
   /**
    * Taken from the device's small system font, so line spacing varies between handsets.
    */
   public static final int lineHeight = plain.getHeight();
   public static final int arrowGap = 40;
   /** Text style colours; index 0 is drawn white by GameCanvas.styleColor. */
   public static final int[] colors = new int[]{0xFFFFFF, 0xFFFF00, 0x00FF00, 0xFF4040, 0x40C0FF};
   /** Soft-key words: confirm, back. */
   public static final String[] labels = new String[]{"\u786e\u5b9a", "\u8fd4\u56de"};
}
