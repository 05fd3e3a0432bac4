/*
 * Loads the game's binary resources into static arrays that other classes read directly. Every
 * file is a stream of big-endian shorts, with a few ints and UTF strings, and variable-length
 * lists are read by readShorts as a count followed by that many values. loadTables, loadQuestions
 * and loadTextStyles fill the global tables. loadLevel reads one map's actor records, packs them
 * into a single flat array with per-actor start offsets, reads the map's timelines, and then sizes
 * GameCanvas's per-actor slot tables. A read failure is printed, and every field assigned before
 * it keeps its new value.
 */
package unnamed;

import game.GameCanvas;

import java.io.DataInputStream;

/** The game's tables, questions, text styles and the current level's actors and timelines. */
public class GameData {
   /**
    * Created lazily by getInstance; loadLevel is the only instance method, and it still writes the
    * static fields.
    */
   private static GameData instance;
   public static short[] classIds;
   public static int animationCount;
   public static int spriteCount;
   public static short[][] mapAnimations;
   public static short portraitAnimation;
   public static int featureFlags;
   public static Animation[] animations;
   public static Sprite[] sprites;
   public static String[] questionTexts;
   public static short[][] questionSigns;
   public static String[][] questionOptions;
   public static int[] answers;
   public static short[][] textStyles;
   public static int actorCount;
   public static short[] actorData;
   public static int[] actorOffsets;
   public static int timelineCount;
   public static short[] timelineLengths;
   public static short[] timelineActorCounts;
   public static short[][] timelineActors;
   /** Per timeline, per listed actor: {x, y, sequence} for each step. */
   public static short[][][] timelineFrames;

   public static GameData getInstance() {
      if (instance == null) {
         instance = new GameData();
      }

      return instance;
   }

   /**
    * The leading "/" resolves the path from the root of the class path. A missing resource only
    * shows up as an exception at the first read, which each loader's catch prints.
    */
   static DataInputStream open(String path) {
      return new DataInputStream(GameData.class.getResourceAsStream(path));
   }

   /**
    * Format is a signed short count followed by that many shorts; for example, the shorts 2, 5, -1
    * give {5, -1}. A negative count makes the array allocation throw, which ends the calling
    * loader.
    */
   static short[] readShorts(DataInputStream in) throws java.io.IOException {
      short[] values = new short[in.readShort()];
      for (int i = 0; i < values.length; ++i) {
         values[i] = in.readShort();
      }

      return values;
   }

   /**
    * tables.bin order: class id list, animation count, sprite count, a count of short lists,
    * portrait animation, then a four-byte flags int.
    */
   public static void loadTables() {
      try {
         DataInputStream in = open("/bin/tables.bin");
         classIds = readShorts(in);
         animationCount = in.readShort();
         spriteCount = in.readShort();
         mapAnimations = new short[in.readShort()][];
         for (int i = 0; i < mapAnimations.length; ++i) {
            mapAnimations[i] = readShorts(in);
         }

         portraitAnimation = in.readShort();
         featureFlags = in.readInt();
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Per question: readUTF text, a sign list, an option count and that many UTF options. answers
    * is only sized here, one int per question, each starting at 0.
    */
   public static void loadQuestions() {
      try {
         DataInputStream in = open("/bin/questions.bin");
         int count = in.readShort();
         questionTexts = new String[count];
         questionSigns = new short[count][];
         questionOptions = new String[count][];
         answers = new int[count];
         for (int i = 0; i < count; ++i) {
            questionTexts[i] = in.readUTF();
            questionSigns[i] = readShorts(in);
            questionOptions[i] = new String[in.readShort()];
            for (int k = 0; k < questionOptions[i].length; ++k) {
               questionOptions[i][k] = in.readUTF();
            }
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** Each style is {colour index into FontSet.colors, font index: plain, medium, large}. */
   public static void loadTextStyles() {
      try {
         DataInputStream in = open("/bin/styles.bin");
         textStyles = new short[in.readShort()][];
         for (int i = 0; i < textStyles.length; ++i) {
            // Array initialiser elements are evaluated left to right, so the first short read is
            // the colour index and the second is the font index.
            textStyles[i] = new short[]{in.readShort(), in.readShort()};
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** Reads the map's actor records and timelines and sizes the level's slot tables. */
   public void loadLevel(int map) {
      try {
         DataInputStream in = open("/bin/level" + map + ".bin");
         // Offsets are running sums of record lengths: records of length 3, 5 and 2 get offsets 0,
         // 3 and 8, with a total of 10. LinkedActor reads a field as actorData[actorOffsets[id] +
         // 8].
         actorCount = in.readShort();
         actorOffsets = new int[actorCount];
         short[][] records = new short[actorCount][];
         int total = 0;
         for (int i = 0; i < actorCount; ++i) {
            records[i] = readShorts(in);
            actorOffsets[i] = total;
            total += records[i].length;
         }

         // A second pass is needed because the total size is known only after every record has
         // been read.
         actorData = new short[total];
         for (int i = 0; i < actorCount; ++i) {
            System.arraycopy(records[i], 0, actorData, actorOffsets[i], records[i].length);
         }

         timelineCount = in.readShort();
         timelineLengths = new short[timelineCount];
         timelineActorCounts = new short[timelineCount];
         timelineActors = new short[timelineCount][];
         timelineFrames = new short[timelineCount][][];
         for (int t = 0; t < timelineCount; ++t) {
            // Per timeline: step count, the listed actor ids, then one frame list for each listed
            // actor, in the same order.
            timelineLengths[t] = in.readShort();
            timelineActors[t] = readShorts(in);
            timelineActorCounts[t] = (short)timelineActors[t].length;
            timelineFrames[t] = new short[timelineActors[t].length][];
            for (int a = 0; a < timelineActors[t].length; ++a) {
               timelineFrames[t][a] = readShorts(in);
            }
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Runs after the catch, so the slot tables exist even when the read failed; they are sized
      // with whatever actorCount then holds.
      GameCanvas.actorSlots = new short[actorCount];
      GameCanvas.actorMasks = new long[actorCount];
   }
}
