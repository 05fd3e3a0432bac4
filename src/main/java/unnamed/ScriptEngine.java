/*
 * Interprets each map's script commands. load reads the map's label table, flat command stream,
 * dialog texts with their signs and item texts, and arms the entry script. run, called while
 * GameCanvas is in state 16, steps through commands with pc until the script ends or a command
 * moves the game into a waiting state. A later run resumes from pc. start jumps to a label from
 * outside. Ranking insertion and checks on scripted walks and cutscenes are also kept here.
 */
package unnamed;

import game.Debug;
import game.GameCanvas;

import java.io.DataInputStream;

/**
 * Runs the map's scripts: a list of commands, each an opcode and its arguments in scriptData;
 * scriptLabels holds where each label starts (label 0: the map's entry script, -1 for none).
 * Switches and variables are kept across maps.
 */
public class ScriptEngine {
   /**
    * Each command is its opcode followed by a fixed number of operands that step reads in order
    * with next.
    */
   public static final int END = 0, DIALOG = 1, QUESTION = 2, IF_ANSWER = 3, WALK = 4, CUTSCENE = 5,
         TIMELINE = 6, STATUS = 7, SCORE = 8, RANKING = 9, STORY = 10, VICTORY = 11, TIMER = 12,
         BONUS = 13, MAP = 14, TILE = 15, SWITCH = 16, VARIABLE = 17, IF_SWITCH = 18, FLICKER = 19,
         ITEM = 20, JUMP = 21;
   public static boolean active;
   public static int[] switches;
   public static int[] switchTypes;
   public static int[] variables;
   public static short[] scriptData;
   public static short[] scriptLabels;
   public static String[] dialogTexts;
   /** Per text: {position, type, argument} triples; 0 new line, 1 speaker action, 2 style, 3 plain. */
   public static short[][] dialogSigns;
   /** {name, description} pairs. */
   public static String[] itemTexts;
   public static int eventCount;
   public static int cutsceneCount;
   public static GameActor eventActor;
   public static int selectedItem = -1;
   /**
    * -1 means no script is running.
    */
   private static int pc = -1;
   /**
    * Set by load so that the first run starts label 0, unless start picked a label first.
    */
   private static boolean entryPending;

   /**
    * Must run before any script uses switches or variables; each table holds 16 entries.
    */
   public static void init() {
      switches = new int[16];
      switchTypes = new int[16];
      variables = new int[16];
   }

   public static void load(int map) {
      try {
         DataInputStream in = GameData.open("/bin/script" + map + ".bin");
         scriptLabels = GameData.readShorts(in);
         scriptData = GameData.readShorts(in);
         dialogTexts = new String[in.readShort()];
         dialogSigns = new short[dialogTexts.length][];
         for (int i = 0; i < dialogTexts.length; ++i) {
            dialogTexts[i] = in.readUTF();
            dialogSigns[i] = GameData.readShorts(in);
         }

         itemTexts = new String[in.readShort()];
         for (int i = 0; i < itemTexts.length; ++i) {
            itemTexts[i] = in.readUTF();
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Reset after the catch, so a failed load still leaves no running script and a pending
      // entry.
      pc = -1;
      entryPending = true;
   }

   /** Starts the label's script; state 16 runs it. */
   public static void start(int label) {
      // A negative label, or no loaded scripts, is ignored and leaves the game state alone.
      if (label < 0 || scriptLabels == null) {
         return;
      }

      pc = scriptLabels[label];
      entryPending = false;
      GameCanvas.setState(16);
   }

   /** Runs commands until one waits or the script ends, which returns to play. */
   public static void run() {
      // WALK and CUTSCENE set requestsDialog on their actor; the flag is cleared at the next run.
      if (eventActor != null) {
         eventActor.requestsDialog = false;
         eventActor = null;
      }

      if (pc < 0 && entryPending) {
         entryPending = false;
         // With no labels, or a negative label 0, pc stays -1 and run goes straight back to play.
         pc = scriptLabels.length > 0 && scriptLabels[0] >= 0 ? scriptLabels[0] : -1;
      }

      active = true;
      // The loop stops when the script ends, when a command switches away from state 16 to wait,
      // or once BONUS has set bonusStage.
      while (pc >= 0 && GameCanvas.state == 16 && !GameCanvas.bonusStage) {
         step();
      }

      // Play resumes only if the script ended while still in state 16; a final command such as
      // STATUS keeps the state it chose.
      if (pc < 0 && GameCanvas.state == 16) {
         active = false;
         GameCanvas.setState(4);
      }
   }

   private static int next() {
      return scriptData[pc++];
   }

   private static void step() {
      int op = next();
      switch (op) {
      case END:
         pc = -1;
         break;
      // Five operands; pc stays just past them, so the next run continues after the dialog.
      case DIALOG:
         GameCanvas.stageIndex = (short)next();
         GameCanvas.textIndex = (short)next();
         GameCanvas.textMode = (short)next();
         GameCanvas.dialogVariant = (short)next();
         GameCanvas.dialogPortrait = (short)next();
         GameCanvas.setState(15);
         break;
      case QUESTION:
         GameCanvas.hintIndex = (byte)next();
         GameCanvas.setState(18);
         break;
      case IF_ANSWER: {
         int question = next();
         int answer = next();
         int label = next();
         // Jumps only on a match; otherwise execution falls through to the next command.
         if (GameData.answers[question] == answer) {
            pc = scriptLabels[label];
         }
         break;
      }
      case WALK:
      case CUTSCENE: {
         // Operands are the actor's slot and a target x.
         GameActor actor = GameCanvas.getActor(next());
         int x = next();
         actor.walkTo(x);
         actor.requestsDialog = true;
         eventActor = actor;
         if (op == WALK) {
            actor.inEvent = true;
            eventCount = 1;
            GameCanvas.targetX = x << 8;
            // Subtraction binds tighter than shift: posY 51200 is 200 px, minus 100 gives 100,
            // which becomes 25600.
            GameCanvas.targetY = (actor.posY >> 8) - 100 << 8;
            GameCanvas.setState(17);
         } else {
            actor.inCutscene = true;
            cutsceneCount = 1;
            // Play resumes while the actor walks, and the state change ends the run loop.
            GameCanvas.setState(4);
         }
         break;
      }
      case TIMELINE: {
         GameCanvas.timelineIndex = next();
         GameCanvas.timelineStep = -1;
         GameCanvas.focusSlot = next();
         GameCanvas.focusActor = GameCanvas.getActor(GameCanvas.focusSlot);
         // With a third operand other than 1 the state stays 16, and the script goes on while the
         // timeline is set up.
         if (next() == 1) {
            GameCanvas.setState(19);
         }
         break;
      }
      case STATUS:
         pc = -1;
         GameCanvas.setState(20);
         break;
      case SCORE:
         enterScore(PlayerActor.score, "\u73a9\u5bb6");
         break;
      case RANKING:
         pc = -1;
         GameCanvas.setState(25);
         break;
      case STORY:
         pc = -1;
         GameCanvas.setState(27);
         break;
      case VICTORY:
         pc = -1;
         GameCanvas.setState(28);
         break;
      case TIMER:
         // The operand is in seconds: 30 becomes 30000.
         GameCanvas.playTime = next() * 1000;
         GameCanvas.showTimer = true;
         GameCanvas.timerPaused = false;
         break;
      case BONUS:
         // pc is left on the following command, so the script can continue from there once
         // bonusStage is cleared.
         GameCanvas.bonusStage = true;
         break;
      case MAP: {
         int map = next();
         int x = next();
         int y = next();
         int angle = next();
         // Ends the script before the map change, so no command of the old map runs after
         // prepareLoad.
         pc = -1;
         GameCanvas.prepareLoad(map, x, y, angle, true);
         break;
      }
      case TILE: {
         int layer = next();
         int col = next();
         int row = next();
         int tile = next();
         GameCanvas.world.map.setTile(layer, col, row, tile);
         // The change is also recorded under the key col << 12 | row; for example, column 3 and
         // row 5 give 12293, with the layer and tile as data.
         GameCanvas.saveActorState(1, GameCanvas.mapId, col << 12 | row, new short[]{(short)layer, (short)tile});
         break;
      }
      case SWITCH:
         // Java evaluates the index before the right-hand side, so the first operand is the index
         // and the second is the value.
         switches[next()] = next();
         break;
      case VARIABLE:
         variables[next()] = next();
         break;
      case IF_SWITCH: {
         int index = next();
         int label = next();
         if (switches[index] != 0) {
            pc = scriptLabels[label];
         }
         break;
      }
      case FLICKER:
         GameCanvas.flicker = next() != 0;
         break;
      case ITEM:
         selectedItem = next();
         break;
      case JUMP:
         pc = scriptLabels[next()];
         break;
      default:
         // An unknown opcode is reported and stops the script, because its operand count is
         // unknown.
         Debug.error("unknown script command " + op);
         pc = -1;
      }
   }

   /** Puts the score into the ranking (six rows, highest first) under the name. */
   public static void enterScore(int score, String name) {
      int row = 0;
      // row becomes the first entry with a lower score, so a tie goes below the existing equal
      // scores.
      while (row < 6 && GameCanvas.scores[row] >= score) {
         ++row;
      }

      // Shifts rows down from the bottom and drops row 5. With scores {900, 500, 300, 0, 0, 0} and
      // a score of 500, row is 2, rows 2 to 4 move to 3 to 5, and row 2 becomes 500. A score no
      // higher than all six gives row 6, and nothing changes.
      for (int i = 5; i > row; --i) {
         GameCanvas.scores[i] = GameCanvas.scores[i - 1];
         GameCanvas.names[i] = GameCanvas.names[i - 1];
      }

      if (row < 6) {
         GameCanvas.scores[row] = score;
         GameCanvas.names[row] = name;
      }
   }

   public static GameActor findActor(int id) {
      // actorSlots maps an actor id to its slot; a negative slot means the actor is not active.
      return id >= 0 && GameCanvas.actorSlots[id] >= 0 ? GameCanvas.actors[GameCanvas.actorSlots[id]] : null;
   }

   public static int currentItem() {
      return selectedItem;
   }

   /** Whether a scripted walk still runs; when none does, the event is over. */
   public static boolean updateEvents() {
      return stillRunning(true);
   }

   public static boolean updateCutscenes() {
      return stillRunning(false);
   }

   private static boolean stillRunning(boolean event) {
      // Walks the active-actor list through firstActor and nextActor; the count is zeroed only
      // when no actor still carries the flag.
      for (int i = GameCanvas.firstActor; i >= 0; i = GameCanvas.nextActor[i]) {
         if (event ? GameCanvas.actors[i].inEvent : GameCanvas.actors[i].inCutscene) {
            return true;
         }
      }

      if (event) {
         eventCount = 0;
      } else {
         cutsceneCount = 0;
      }

      return false;
   }
}
