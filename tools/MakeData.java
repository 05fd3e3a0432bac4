// Writes the game's data files (src/main/resources/bin/*.bin), its silent music and its blank
// placeholder images. This source is the level data. Run from the project root:
//   java tools/MakeData.java
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Each writer opens a fresh buffer with begin, then writes big-endian shorts, ints and writeUTF
 * strings in a fixed order, and end saves the result under bin/. That order is the file format, so
 * a field added or moved here shifts everything the game reads after it.
 */
public class MakeData {
   /**
    * The path is relative to the working directory, which is why the tool runs from the project
    * root.
    */
   static final String RES = "src/main/resources/";

   // script commands, as unnamed.ScriptEngine reads them
   static final int END = 0, DIALOG = 1, QUESTION = 2, IF_ANSWER = 3, WALK = 4, CUTSCENE = 5,
         TIMELINE = 6, STATUS = 7, SCORE = 8, RANKING = 9, STORY = 10, VICTORY = 11, TIMER = 12,
         BONUS = 13, MAP = 14, TILE = 15, SWITCH = 16, VARIABLE = 17, IF_SWITCH = 18, FLICKER = 19,
         ITEM = 20, JUMP = 21;

   // templates: index -> class id
   static final int PLAYER = 0, SOLDIER = 1, GUNNER = 2, NPC = 3, MEDKIT = 4, GRENADES = 5,
         TOUCH = 6, PRESS = 7, BOSS_MARKER = 8, BOSS = 9, PART_A = 10, PART_B = 11;
   /**
    * Indexed by the template constants above, so CLASS_IDS[BOSS] is 3 and CLASS_IDS[PART_A] is 52.
    */
   static final short[] CLASS_IDS = {1, 21, 22, 2, 10, 10, 11, 12, 200, 3, 52, 201};

   // sprites (image name, width, height, colour) and animations (sprite, sequences, frames each)
   static final String[] SPRITES = {"player", "enemy1", "enemy2", "npc", "item", "switch", "door", "boss", "part", "portrait", "trigger"};
   /**
    * Each row follows SPRITES and gives {width, height} in pixels.
    */
   static final int[][] SPRITE_SIZE = {{24, 40}, {24, 40}, {24, 40}, {24, 40}, {16, 16}, {16, 24}, {32, 48}, {48, 64}, {20, 20}, {64, 80}, {16, 40}};
   /**
    * The last colour has alpha 0, so the trigger sprite's image is fully transparent.
    */
   static final int[] SPRITE_COLOR = {0xFF3060E0, 0xFFD03030, 0xFF802020, 0xFF30B040, 0xFFFFFFFF, 0xFFFFE000, 0xFF8B5A2B, 0xFF8030A0, 0xFFFF8000, 0xFFE0B090, 0x00000000};
   /**
    * Each row is {sprite, sequences, frames per sequence}. The portrait has 2 sequences of 3
    * frames, the player and NPC 3 sequences of one frame.
    */
   static final int[][] ANIMATIONS = {{0, 3, 1}, {1, 2, 1}, {2, 2, 1}, {3, 3, 1}, {4, 1, 1}, {5, 1, 1}, {6, 1, 1}, {7, 1, 1}, {8, 1, 1}, {9, 2, 3}, {10, 1, 1}};
   /**
    * Animation index written into tables.bin as the portrait animation.
    */
   static final int PORTRAIT = 9;
   /**
    * Per map, the animations its level uses; every animation given to an actor in level0 and
    * level1 appears in its map's list.
    */
   static final short[][] MAP_ANIMATIONS = {{0, 1, 2, 3, 4, 5, 6, 9, 10}, {0, 1, 4, 6, 7, 8, 9, 10}};

   /**
    * Tile codes have the top bit set, so written as bytes they are negative: (byte)0x81 is -127.
    */
   static final int FLOOR = 0x81, WALL = 0x82, GATE = 0x83;

   /**
    * The writers run one after another and share the static buffer, so each must call begin before
    * writing. level0 and level1 also refill the shared texts and signs arrays before calling
    * level.
    */
   public static void main(String[] args) throws IOException {
      // mkdirs leaves existing folders as they are, so a second run simply overwrites the files.
      new File(RES + "bin").mkdirs();
      new File(RES + "music").mkdirs();
      tables();
      animations();
      questions();
      styles();
      maps();
      level0();
      level1();
      helpAbout();
      images();
      // a MIDI file with one empty track: the music placeholder is silent
      write("music/0.mid", new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte)0xFF, 0x2F, 0});
   }

   /**
    * Replaced by begin and flushed by end; only one file is built at a time.
    */
   static ByteArrayOutputStream bytes;
   static DataOutputStream out;

   static void begin() {
      bytes = new ByteArrayOutputStream();
      out = new DataOutputStream(bytes);
   }

   /**
    * Writes under RES with no bin/ prefix, which lets main use it directly for the MIDI file.
    */
   static void write(String name, byte[] data) throws IOException {
      try (FileOutputStream file = new FileOutputStream(RES + name)) {
         file.write(data);
      }
   }

   /**
    * Flushing first makes sure everything written through out has reached bytes.
    */
   static void end(String name) throws IOException {
      out.flush();
      write("bin/" + name, bytes.toByteArray());
   }

   /**
    * A length-prefixed list: the count as a short, then each value, so an empty list writes only
    * 0.
    */
   static void shorts(short... values) throws IOException {
      out.writeShort(values.length);
      for (short v : values) {
         out.writeShort(v);
      }
   }

   /**
    * The narrowing cast keeps the low 16 bits, so any value above 32767 would become negative.
    */
   static void shorts(int... values) throws IOException {
      short[] s = new short[values.length];
      for (int i = 0; i < values.length; ++i) {
         s[i] = (short)values[i];
      }
      shorts(s);
   }

   /**
    * tables.bin holds the class-id list, the counts of animations, sprites and map lists, each
    * map's list, then the portrait index and a trailing int 0.
    */
   static void tables() throws IOException {
      begin();
      shorts(CLASS_IDS);
      out.writeShort(ANIMATIONS.length);
      out.writeShort(SPRITES.length);
      out.writeShort(MAP_ANIMATIONS.length);
      for (short[] list : MAP_ANIMATIONS) {
         shorts(list);
      }
      out.writeShort(PORTRAIT);
      out.writeInt(0);
      end("tables.bin");
   }

   // every frame shows the whole one-colour sprite, anchored at its bottom centre
   static void animations() throws IOException {
      begin();
      out.writeShort(SPRITES.length);
      for (String s : SPRITES) {
         out.writeUTF(s);
      }
      out.writeShort(ANIMATIONS.length);
      for (int[] a : ANIMATIONS) {
         // The frame size comes from the animation's sprite, a[0].
         int w = SPRITE_SIZE[a[0]][0], h = SPRITE_SIZE[a[0]][1];
         out.writeShort(a[0]);
         out.writeShort(a[1]);
         // Each sequence writes its frame count, then its frames.
         for (int s = 0; s < a[1]; ++s) {
            out.writeShort(a[2]);
            for (int f = 0; f < a[2]; ++f) {
               // Each frame is seven shorts; for the 24x40 player it is 0, 0, 24, 40, 12, 40, 4.
               for (int v : new int[]{0, 0, w, h, w / 2, h, 4}) {
                  out.writeShort(v);
               }
            }
         }
      }
      end("animation.bin");
   }

   /**
    * questions.bin holds a count of 2. Each question has a text, its sign list, an option count
    * and the option texts: 4 options for the first, 2 for the second.
    */
   static void questions() throws IOException {
      begin();
      out.writeShort(2);
      out.writeUTF("\u8b66\u5b98\uff0c\u6211\u5728\u8fd9\u5ea7\u5927\u697c\u91cc\u5de5\u4f5c\u4e86\u5f88\u591a\u5e74\uff0c\u54ea\u91cc\u6709\u5f00\u5173\u3001\u54ea\u91cc\u6709\u95f8\u95e8\u6211\u90fd\u6e05\u6e05\u695a\u695a\u3002\u52ab\u532a\u5c01\u6b7b\u4e86\u524d\u9762\u7684\u8d70\u5eca\uff0c\u4f46\u53ea\u8981\u627e\u5230\u5f00\u5173\u5c31\u80fd\u6253\u5f00\u95f8\u95e8\u3002\u6211\u8fd8\u77e5\u9053\u8fd9\u5ea7\u5927\u697c\u51fa\u4e8b\u7684\u6765\u9f99\u53bb\u8109\u3002\u4f60\u60f3\u8ba9\u6211\u505a\u4ec0\u4e48\uff1f\u8bf7\u9009\u62e9\u5427\u3002");
      // Sign triples {position, type, argument} for question 0: style 1 at position 26 and plain
      // at 28.
      shorts(26, 2, 1, 28, 3, 0);
      out.writeShort(4);
      for (String s : new String[]{"\u5e26\u6211\u53bb\u5f00\u5173", "\u770b\u770b\u56db\u5468", "\u8bb2\u8bb2\u6545\u4e8b", "\u67e5\u770b\u72b6\u6001"}) {
         out.writeUTF(s);
      }
      out.writeUTF("\u606d\u559c\u51fb\u8d25\u532a\u9996\uff01\u8981\u67e5\u770b\u6392\u884c\u699c\u5417\uff1f");
      // The second question has no signs, so only a zero count is written.
      shorts(new short[0]);
      out.writeShort(2);
      out.writeUTF("\u67e5\u770b\u6392\u884c\u699c");
      out.writeUTF("\u4e0d\u7528\u4e86");
      end("questions.bin");
   }

   // {colour index into FontSet.colors, font: 0 plain, 1 medium, 2 large}
   static void styles() throws IOException {
      begin();
      // Three styles as {colour, font} pairs: {0, 0}, {3, 1} and {2, 2}.
      out.writeShort(3);
      out.writeShort(0);
      out.writeShort(0);
      out.writeShort(3);
      out.writeShort(1);
      out.writeShort(2);
      out.writeShort(2);
      end("styles.bin");
   }

   static byte[] map0;
   static byte[] map1;

   /**
    * The grid has cols by 20 tiles stored row by row at r * cols + c. Rows 17 to 19 are floor and
    * row 0 is wall.
    */
   static byte[] floorMap(int cols) {
      byte[] tiles = new byte[cols * 20];
      for (int c = 0; c < cols; ++c) {
         for (int r = 17; r < 20; ++r) {
            tiles[r * cols + c] = (byte)FLOOR;
         }
         tiles[c] = (byte)WALL;
      }
      return tiles;
   }

   // 20 rows of 16 px; the floor's top is at y 272
   static void maps() throws IOException {
      map0 = floorMap(64);
      // Row 13 spans y 208 to 224, and columns 20 to 23 cover x 320 to 384.
      for (int c = 20; c < 24; ++c) {
         map0[13 * 64 + c] = (byte)FLOOR; // a ledge to jump onto, above head height
      }
      // Column 40 (x 640 to 656) is walled from rows 1 to 9 and gated from rows 10 to 16. The
      // switch script later sets rows 10 to 16 to tile 0.
      for (int r = 1; r < 17; ++r) {
         map0[r * 64 + 40] = (byte)(r < 10 ? WALL : GATE); // the gate that the switch opens
      }
      map1 = floorMap(80);
      begin();
      out.writeShort(2);
      for (byte[] m : new byte[][]{map0, map1}) {
         // The column count comes back from the length: map0's 1280 bytes give 64 columns. Each
         // map writes its columns, 20 rows, then 1 and the raw tiles.
         out.writeShort(m.length / 20);
         out.writeShort(20);
         out.writeShort(1);
         out.write(m);
      }
      end("map.bin");
   }

   // record: template, animation, flags, facing, label, health, value, action, x, y,
   // activation area l, t, r, b, 0, parameter. Flags: 2 dormant, 4 always active, 8 drawn,
   // 16 kept across maps, 64 re-arm on release.
   static short[] actor(int template, int animation, int flags, int label, int health, int value, int x, int y, int parameter) {
      // Facing is fixed at 1 and action at 0. The activation area reaches 40 px to each side of x
      // and 80 px above y, so an actor at (140, 272) gets 100, 192, 180, 272.
      return new short[]{(short)template, (short)animation, (short)flags, 1, (short)label, (short)health, (short)value, 0,
            (short)x, (short)y, (short)(x - 40), (short)(y - 80), (short)(x + 40), (short)y, 0, (short)parameter};
   }

   /**
    * Filled by text before each level call, then written into that level's script file.
    */
   static String[] texts;
   static short[][] signs;

   /**
    * Signs are stored flat in order, three values per sign.
    */
   static void text(int index, String text, int... signTriples) {
      texts[index] = text;
      signs[index] = new short[signTriples.length];
      for (int i = 0; i < signTriples.length; ++i) {
         signs[index][i] = (short)signTriples[i];
      }
   }

   /**
    * Writes levelN.bin with the actors and timelines, then scriptN.bin with labels, script, the
    * texts and their signs, and one item given as a name and description.
    */
   static void level(int map, short[][] actors, short[][] timelines, short[] labels, short[] script) throws IOException {
      begin();
      out.writeShort(actors.length);
      for (short[] a : actors) {
         shorts(a);
      }
      // The count has to be written before the timelines, so a first pass only counts them.
      int count = 0;
      // The timelines are flat. Each has a {length} row, a row of actor ids and one key row per
      // actor, so the step is 2 + the actor count; level 0's two timelines start at rows 0 and 3.
      for (int t = 0; t < timelines.length; t += 2 + timelines[t + 1].length) {
         ++count;
      }
      out.writeShort(count);
      for (int t = 0; t < timelines.length; t += 2 + timelines[t + 1].length) {
         // Only the first value of the length row is written.
         out.writeShort(timelines[t][0]);
         shorts(timelines[t + 1]);
         for (int a = 0; a < timelines[t + 1].length; ++a) {
            shorts(timelines[t + 2 + a]);
         }
      }
      end("level" + map + ".bin");
      begin();
      shorts(labels);
      shorts(script);
      out.writeShort(texts.length);
      for (int i = 0; i < texts.length; ++i) {
         out.writeUTF(texts[i]);
         shorts(signs[i]);
      }
      out.writeShort(2);
      out.writeUTF("\u5bf9\u8bb2\u673a");
      out.writeUTF("\u53ef\u4ee5\u548c\u6307\u6325\u4e2d\u5fc3\u8054\u7cfb\u7684\u5bf9\u8bb2\u673a\uff0c\u4fe1\u53f7\u65f6\u597d\u65f6\u574f\u3002");
      end("script" + map + ".bin");
   }

   static void level0() throws IOException {
      // Flags add up: the player's 12 is always active (4) plus drawn (8), the NPC's 28 adds kept
      // across maps (16), and the doors' 72 is drawn plus re-arm on release (64). The label is the
      // script label an actor runs, or -1 for none.
      short[][] actors = {
            actor(PLAYER, 0, 12, -1, 100, 0, 40, 272, 0),
            actor(NPC, 3, 28, 1, 50, 0, 140, 272, 0),
            actor(MEDKIT, 4, 8, -1, 1, 0, 200, 272, 1),
            actor(GRENADES, 4, 8, -1, 1, 3, 250, 272, 2),
            actor(TOUCH, 10, 0, 4, 1, 0, 340, 272, 0),
            actor(SOLDIER, 1, 8, -1, 30, 8, 480, 272, 0),
            actor(GUNNER, 2, 8, -1, 20, 5, 600, 272, 0),
            actor(PRESS, 5, 8, 2, 1, 0, 560, 272, 0),
            actor(PRESS, 6, 72, 3, 1, 0, 990, 272, 0)};
      // The DIALOG commands refer to these six texts by index.
      texts = new String[6];
      signs = new short[6][];
      // sign triples {position, type, argument}: 0 new line, 1 speaker action, 2 style, 3 plain
      text(0, "\u4f60\u597d\uff0c\u8b66\u5b98\uff01\u5927\u697c\u91cc\u5230\u5904\u90fd\u662f\u52ab\u532a\uff0c\u5343\u4e07\u5c0f\u5fc3\u3002",
            0, 1, 3, 6, 0, 0, 13, 2, 1, 15, 3, 0);
      text(1, "\u52ab\u532a\u5360\u636e\u4e86\u6574\u5ea7\u5927\u697c\uff0c\u4eba\u8d28\u90fd\u88ab\u5173\u5728\u9876\u5c42\u3002\u524d\u9762\u7684\u8d70\u5eca\u88ab\u95f8\u95e8\u5c01\u4f4f\u4e86\uff0c\u5f00\u5173\u5c31\u5728\u95f8\u95e8\u524d\u9762\uff0c\u6309\u4e0b\u5b83\u5c31\u80fd\u901a\u8fc7\u3002\u8fd8\u6709\uff0c\u5f53\u5fc3\u90a3\u4e9b\u62ff\u7740\u673a\u67aa\u7684\u5bb6\u4f19\u3002");
      text(2, "\uff08\u5bf9\u8bb2\u673a\uff09\u5404\u5355\u4f4d\u6ce8\u610f\uff0c\u4fdd\u6301\u8b66\u6212\u3002");
      text(3, "\u5c31\u662f\u8fd9\u91cc\u4e86\uff0c\u5f00\u5173\u5c31\u5728\u524d\u9762\u3002");
      text(4, "\u5c0f\u5fc3\uff0c\u524d\u65b9\u6709\u654c\u4eba\uff01");
      text(5, "\u95f8\u95e8\u6253\u5f00\u4e86\uff01");
      // labels: 0 entry (none), 1 the NPC's talk, 2 the switch, 3 the door, 4 the warning,
      // 5 the walk, 6 the cutscene and timelines, 7 the story, 8 the status screen
      short[] script = {
            DIALOG, 1, 0, 0, 0, 0, DIALOG, 1, 1, 0, 1, 1, DIALOG, -1, 2, 2, 0, -1,
            QUESTION, 0, IF_ANSWER, 0, 0, 5, IF_ANSWER, 0, 1, 6, IF_ANSWER, 0, 2, 7, JUMP, 8,
            // 34: the switch opens the gate
            TILE, 0, 40, 10, 0, TILE, 0, 40, 11, 0, TILE, 0, 40, 12, 0, TILE, 0, 40, 13, 0,
            TILE, 0, 40, 14, 0, TILE, 0, 40, 15, 0, TILE, 0, 40, 16, 0, SWITCH, 1, 1,
            DIALOG, -1, 5, 1, 0, -1, END,
            // 79: the door
            MAP, 1, 40, 272, 0,
            // 84: the warning
            DIALOG, -1, 4, 1, 0, -1, SWITCH, 0, 1, END,
            // 94: the walk
            WALK, 1, 330, DIALOG, 1, 3, 1, 0, -1, END,
            // 104: the cutscene, then a timeline that the script waits for and one that plays on
            CUTSCENE, 1, 100, TIMELINE, 0, 1, 1, TIMELINE, 1, 1, 0, END,
            // 116: the story
            STORY,
            // 117: the status screen with the radio
            ITEM, 0, STATUS};
      // Each entry is an offset into script, counted from 0. The three six-value DIALOGs fill 0 to
      // 17, QUESTION starts at 18 and JUMP 8 sits at 32. Seven five-value TILE commands run from
      // 34 to 68. Inserting a single value shifts every later offset here.
      short[] labels = {-1, 0, 34, 79, 84, 94, 104, 116, 117};
      // timelines: {length}, {actor ids}, then per actor its keys {step, x, y, sequence}
      short[][] timelines = {
            {40}, {1}, {0, 100, 272, 1, 40, 220, 272, 0},
            {60}, {1}, {0, 220, 272, 1, 60, 140, 272, 0}};
      // Timeline 0 moves actor 1 from x 100 to 220 over 40 steps. Timeline 1 moves it from 220 to
      // 140 over 60 steps.
      level(0, actors, timelines, labels, script);
   }

   static void level1() throws IOException {
      // Flags 10 are dormant (2) plus drawn (8), so the boss and both parts start dormant, and the
      // marker's 2 leaves it dormant and undrawn. The touch actor at 1240 runs label 2.
      short[][] actors = {
            actor(PLAYER, 0, 12, -1, 100, 0, 40, 272, 0),
            actor(PRESS, 6, 72, 4, 1, 0, 110, 272, 0),
            actor(SOLDIER, 1, 8, -1, 30, 8, 320, 272, 0),
            actor(MEDKIT, 4, 8, -1, 1, 0, 400, 272, 1),
            actor(BOSS_MARKER, 10, 2, -1, 1, 0, 900, 272, 5),
            actor(BOSS, 7, 10, 1, 200, 10, 900, 272, 0),
            actor(PART_A, 8, 10, -1, 40, 6, 870, 220, 5),
            actor(PART_B, 8, 10, -1, 40, 6, 930, 220, 5),
            actor(TOUCH, 10, 0, 2, 1, 0, 1240, 272, 0)};
      texts = new String[2];
      signs = new short[2][];
      text(0, "\u5fc5\u987b\u5728\u9650\u5b9a\u65f6\u95f4\u5185\u51fb\u8d25\u532a\u9996\uff01");
      text(1, "\u532a\u9996\u5df2\u88ab\u51fb\u8d25\uff01");
      // labels: 0 entry, 1 the boss's end, 2 the exit, 3 the ranking, 4 the door back
      short[] script = {
            TIMER, 300, DIALOG, -1, 0, 1, 0, -1, END,
            // 9
            BONUS, DIALOG, -1, 1, 1, 0, -1, END,
            // 17
            SCORE, QUESTION, 1, IF_ANSWER, 1, 0, 3, VICTORY,
            // 25
            RANKING,
            // 26
            MAP, 0, 960, 272, 180};
      // TIMER 300 and a DIALOG fill 0 to 8, BONUS and a DIALOG fill 9 to 16, and SCORE, QUESTION 1
      // and IF_ANSWER lead to VICTORY at 24. RANKING is at 25, and MAP 0 at 26 returns the player
      // to (960, 272) next to map 0's door.
      short[] labels = {0, 9, 17, 25, 26};
      // With no timelines, both counting loops skip, so only a zero count is written.
      level(1, actors, new short[0][], labels, script);
   }

   /**
    * Writes an int 1 and one writeUTF string, twice. writeUTF limits each string to 65535 encoded
    * bytes.
    */
   static void helpAbout() throws IOException {
      begin();
      out.writeInt(1);
      out.writeUTF("\u64cd\u4f5c\u8bf4\u660e\uff1a\u65b9\u5411\u952e\u62164\u30016\u952e\u5de6\u53f3\u79fb\u52a8\uff0c\u4e0a\u952e\u62162\u952e\u8df3\u8dc3\uff0c1\u30013\u952e\u5411\u5de6\u3001\u5411\u53f3\u8df3\u3002\u786e\u5b9a\u952e\u62165\u952e\u5c04\u51fb\uff0c\u4e0e\u4eba\u7269\u5bf9\u8bdd\uff0c\u6253\u5f00\u5f00\u5173\u548c\u95e8\u30027\u952e\u66f4\u6362\u6b66\u5668\uff0c0\u952e\u6254\u624b\u96f7\uff0c9\u952e\u4f7f\u7528\u6025\u6551\u5305\uff0c*\u952e\u67e5\u770b\u72b6\u6001\u3002\u53f3\u8f6f\u952e\u6682\u505c\u6e38\u620f\u3002|\u6e38\u620f\u76ee\u6807\uff1a\u6d88\u706d\u52ab\u532a\uff0c\u627e\u5230\u5f00\u5173\u6253\u5f00\u95f8\u95e8\uff0c\u7a7f\u8fc7\u5927\u697c\uff0c\u5728\u9650\u5b9a\u65f6\u95f4\u5185\u51fb\u8d25\u532a\u9996\u3002\u6bcf\u6d88\u706d\u4e00\u540d\u654c\u4eba\u5f97100\u5206\uff0c\u5173\u5361\u7ed3\u675f\u65f6\u8fd8\u6709\u5956\u52b1\u79ef\u5206\u3002|\u63d0\u793a\uff1a\u751f\u547d\u503c\u4f4e\u4e8e\u4e09\u5206\u4e4b\u4e00\u65f6\uff0c\u5c4f\u5e55\u4e0a\u4f1a\u51fa\u73b0\u5371\u9669\u6807\u5fd7\uff0c\u8bf7\u53ca\u65f6\u4f7f\u7528\u6025\u6551\u5305\u3002\u624b\u96f7\u53ef\u4ee5\u540c\u65f6\u4f24\u5bb3\u5468\u56f4\u7684\u6240\u6709\u654c\u4eba\u3002\u6e38\u620f\u4f1a\u5728\u6bcf\u6b21\u8fdb\u5165\u5173\u5361\u65f6\u81ea\u52a8\u5b58\u6863\u3002|\u72b6\u6001\u680f\uff1a\u5de6\u4e0a\u89d2\u662f\u5934\u50cf\u548c\u751f\u547d\u503c\uff0c\u53f3\u4e0a\u89d2\u662f\u79ef\u5206\u548c\u624b\u96f7\u6570\u91cf\uff0c\u4e0b\u65b9\u662f\u4e09\u79cd\u6b66\u5668\u548c\u6025\u6551\u5305\u6570\u91cf\u3002");
      out.writeInt(1);
      out.writeUTF("\u4e00\u6b3e\u6a2a\u7248\u52a8\u4f5c\u5c04\u51fb\u6e38\u620f\u3002|\u7248\u672c\uff1a1.0|\u5ba2\u670d\u90ae\u7bb1\u4e0e\u7f51\u5740\u89c1\u6e38\u620f\u5305\u8bf4\u660e\u3002|\u7b56\u5212\uff1a\u5f00\u53d1\u7ec4|\u7a0b\u5e8f\uff1a\u5f00\u53d1\u7ec4|\u7f8e\u672f\uff1a\u5f00\u53d1\u7ec4|\u97f3\u4e50\uff1a\u5f00\u53d1\u7ec4|\u6d4b\u8bd5\uff1a\u5f00\u53d1\u7ec4|\u611f\u8c22\u60a8\u7684\u652f\u6301\uff01");
      end("help_about.bin");
   }

   /**
    * Every pixel gets the same ARGB colour, and the PNG is named after the image under RES.
    */
   static void png(String name, int w, int h, int argb) throws IOException {
      BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      for (int y = 0; y < h; ++y) {
         for (int x = 0; x < w; ++x) {
            image.setRGB(x, y, argb);
         }
      }
      ImageIO.write(image, "png", new File(RES + name + ".png"));
   }

   static void images() throws IOException {
      // Rows are {name, width, height, colour}; the numbers are autoboxed, so the casts below
      // unbox them.
      Object[][] plain = {
            {"face", 24, 30, 0xFFE0B090}, {"r_hp", 80, 8, 0xFF600000}, {"hp", 80, 8, 0xFFE02020},
            {"suzi", 70, 10, 0xFFFFFFFF}, {"shoulei", 12, 12, 0xFF40A040}, {"fengshu", 12, 12, 0xFF4080FF},
            {"border", 8, 8, 0xFFC0C0C0}, {"L_edge", 4, 8, 0xFF808080}, {"T_edge", 8, 4, 0xFF808080},
            {"arrow", 10, 12, 0xFFFFFF00}, {"num1", 80, 10, 0xFFFFFFFF}, {"num2", 80, 10, 0xFFFFD000},
            {"fengmian", 240, 320, 0xFF182848}, {"UI1", 240, 30, 0xFF202020}, {"SelectBox", 25, 21, 0xFFFFFF00},
            {"Weapons1", 75, 21, 0xFF707070}, {"Weapons2", 100, 21, 0xFFFFD000}, {"BulletCount", 20, 10, 0xFFFFFFFF},
            {"LNumbers", 70, 10, 0xFFFFFFFF}, {"UIshuxing", 240, 320, 0xFFD8D0B0}, {"story", 240, 320, 0xFF101018},
            {"story2", 240, 320, 0xFF181010}};
      for (Object[] p : plain) {
         png((String)p[0], (Integer)p[1], (Integer)p[2], (Integer)p[3]);
      }
      // Each sprite image takes its name from SPRITES and its size and colour from the matching
      // rows.
      for (int i = 0; i < SPRITES.length; ++i) {
         png(SPRITES[i], SPRITE_SIZE[i][0], SPRITE_SIZE[i][1], SPRITE_COLOR[i]);
      }
      // the danger sign blinks between its two 30 px rows: one red, one clear
      BufferedImage danger = new BufferedImage(84, 60, BufferedImage.TYPE_INT_ARGB);
      // Rows 30 to 59 are never set and keep the image's default of 0 in every channel.
      for (int y = 0; y < 30; ++y) {
         for (int x = 0; x < 84; ++x) {
            danger.setRGB(x, y, 0xFFFF2020);
         }
      }
      ImageIO.write(danger, "png", new File(RES + "danger.png"));
      // tile cells: floor, wall, gate
      int[] colors = {0xFF6B4A2B, 0xFF505868, 0xFFB02020};
      // A strip with one 16 px cell per colour, where x / 16 picks the cell: x 0 to 15 floor, 16
      // to 31 wall, 32 to 47 gate.
      BufferedImage tiles = new BufferedImage(16 * colors.length, 16, BufferedImage.TYPE_INT_ARGB);
      for (int x = 0; x < tiles.getWidth(); ++x) {
         for (int y = 0; y < 16; ++y) {
            tiles.setRGB(x, y, colors[x / 16]);
         }
      }
      ImageIO.write(tiles, "png", new File(RES + "tiles.png"));
   }
}
