package game;
public class BootTry { public static void main(String[] a) throws Exception {
  GameCanvas c = Emulator.boot();
  Emulator.frames(30); Emulator.press(-6); Emulator.frames(5); System.out.println("state " + GameCanvas.state);
  java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("menuIndex"); f.setAccessible(true);
  Emulator.press(-2); System.out.println("menu " + f.get(null));
  Emulator.press(-2); System.out.println("menu " + f.get(null));
  System.exit(0);
}}
