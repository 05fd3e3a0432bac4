/*
 * Runs the game as one full-screen Canvas. The thread started by the constructor asks for a
 * repaint roughly every 60 ms, and paint dispatches on the integer state: it calls that state's
 * update routine and then, if the state did not change meanwhile, its draw routine. setState
 * changes screens in two steps, first releasing what the old state held and then building what the
 * new one needs, and keeps previousState so shared screens can return to it. A new map is loaded
 * in numbered stages by loadStep while the bar advances. initLevel then rebuilds a pool of 130
 * actor slots, linked by index into an active list and a free list. Each frame updateActors spawns
 * or releases map actors as their areas meet the camera view, while timelines, events, dialogs and
 * questions run on these same static fields.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Animation;
import unnamed.AudioEngine;
import unnamed.BossActor;
import unnamed.Camera;
import unnamed.DialogBox;
import unnamed.Effects;
import unnamed.EnemyActor;
import unnamed.FontSet;
import unnamed.GameActor;
import unnamed.GameData;
import unnamed.Input;
import unnamed.LinkedActor;
import unnamed.MusicPlayer;
import unnamed.NpcActor;
import unnamed.PlatformMenu;
import unnamed.PlayerActor;
import unnamed.ResourceMap;
import unnamed.SaveStore;
import unnamed.ScriptEngine;
import unnamed.Sprite;
import unnamed.TextScroller;
import unnamed.TileMapView;
import unnamed.UiLayer;

/**
 * Keeps its game state in static fields, so the constructor's null checks let images loaded by one
 * instance be reused by another.
 */
public final class GameCanvas extends Canvas implements Runnable {
   public static PlayerActor player;
   /**
    * Current screen number, which paint and the second switch of setState both use. For example, 2
    * runs updateMenu, 3 loading, 4 play and 7 the pause menu.
    */
   public static int state;
   /**
    * The state being left, recorded by setState; states 8, 9, 10 and 21 go back to it when they
    * close.
    */
   public static int previousState;
   public static Graphics graphics;
   public static DirectGraphics directGraphics;
   public static boolean loaded = false;
   public static AudioEngine audio = AudioFactory.create();
   public static GameData gameData = GameData.getInstance();
   public static TileMapView world;
   public static Effects effects = new Effects();
   /**
    * -1 while no boss is set up. initBattle fills it from a class-200 actor record, and drawWorld
    * and updateActors use battle only while it differs from -1.
    */
   public static short bossActorId = -1;
   private static PlatformMenu menu;
   /**
    * Frames left to show the end message in state 23; setState sets it to 30 and paint counts it
    * down.
    */
   private static short exitTimer = 0;
   private static Image background;
   /**
    * Runs 0 to 4, advanced each main-menu frame; the arrows beside the item are pushed outwards by
    * that many pixels.
    */
   private static int arrowFrame;
   /**
    * Position in this array is the number updateMenu switches on. moveSelection steps over null
    * entries, and entry 3 is set in the constructor after filtering.
    */
   private static String[] mainMenuItems = new String[]{"开始游戏", "继续游戏", null, null, "游戏帮助", "游戏关于", "退出游戏"};
   /**
    * Position is the number updatePauseMenu switches on; drawPauseMenu and pointerPressed give
    * null entries no row.
    */
   private static String[] pauseMenuItems = new String[]{"继续游戏", "游戏帮助", null, "回主菜单"};
   private static int menuIndex;
   private static boolean showNoSave;
   private static String noSaveMessage = "\u6ca1 \u6709 \u5b58 \u6863\u3002";
   private static boolean showDeleteConfirm;
   private static String deleteSaveMessage = "\u65b0\u6e38\u620f\u5c06\u5220\u9664\u5b58\u6863!";
   /**
    * Loader progress that also serves as the percentage. loadStep does the current stage's work
    * and adds one, and updateLoading finishes once it reaches 100.
    */
   private static int loadStage;
   /**
    * Value the bar shows. It rises by one in each update and each draw, but drawLoading caps it at
    * loadStage, so the bar cannot pass the work actually done.
    */
   private static int displayedProgress;
   /**
    * Pan speed in 8.8 fixed point: 1280 >> 8 is 5 pixels per frame. Entering state 17 puts it back
    * to 1280 when it is zero or negative.
    */
   public static int cameraScale = 1280;
   /**
    * Per-frame camera movement in the same 8.8 units as cameraX and cameraY, split from the angle
    * to the target.
    */
   private static int cameraStepX;
   private static int cameraStepY;
   /**
    * Pan target, compared directly with cameraX and cameraY, so it must be given in the same
    * pixels << 8 units.
    */
   public static int targetX;
   public static int targetY;
   private static int cameraX;
   private static int cameraY;
   /**
    * Frames the pan has left; paint moves the camera one step per frame while this is above zero.
    */
   private static int cameraSteps;
   /**
    * Picks the branch in updateLoading: 0 after clearData for a new game, 1 when the save is
    * continued, 2 when prepareLoad changes maps.
    */
   private static byte loadMode;
   private static int reserved = 0;
   private static String[] tips = new String[]{
         "\u5408\u7406\u7684\u5229\u7528\u5730\u5f62\u548c\u7075\u6d3b\u7684\u8dd1\u4f4d\u53ef\u4ee5\u6709\u6548\u5730\u8eb2\u907f\u654c\u4eba\u7684\u653b\u51fb",
         "\u95f8\u95e8\u9700\u8981\u627e\u5230\u5f00\u5173\u624d\u80fd\u5f00\u542f\uff0c\u65e0\u6cd5\u5f3a\u884c\u901a\u8fc7",
         "\u63097\u952e\u66f4\u6362\u6b66\u5668\uff0c\u83b7\u5f97\u6025\u6551\u5305\u540e\uff0c\u63099\u952e\u4f7f\u7528\u53ef\u4ee5\u6062\u590d\u8840\u91cf."};
   private static int tipIndex = 0;
   /**
    * Wrapped lines shared by the tip, help, about, bonus tally and story screens, which is why
    * several state exits set it to null.
    */
   private static String[] wrappedText;
   /**
    * Number of eight-line pages, recomputed by drawList on every draw.
    */
   private static int pageCount;
   private static int pageIndex = 0;
   public static int selectedWeapon = 0;
   public static boolean[] stateFlags = new boolean[3];
   private static Image uiImage = null;
   private static Image selectBoxImage = null;
   private static Image weaponsImage1 = null;
   private static Image weaponsImage2 = null;
   private static Image bulletCountImage = null;
   private static Image numbersImage = null;
   private static Image dangerImage = null;
   private static int blinkFrame = 0;
   /**
    * Countdown in milliseconds shown while showTimer is set. drawScene takes 70 off it each drawn
    * frame unless timerPaused is set, and enters state 23 once it falls below zero.
    */
   public static int playTime = 0;
   public static boolean showTimer = false;
   public static boolean timerPaused = false;
   private static boolean timerColorToggle = true;
   public static short textMode;
   public static short stageIndex;
   public static short dialogVariant;
   public static short dialogPortrait;
   public static short textIndex;
   private static GameActor dialogActor;
   private static String dialogText;
   private static short[] dialogSigns;
   /**
    * Colour the dialog page starts in. updateDialog copies savedColor into it when moving to the
    * next page, so a style change carries over.
    */
   private static int textColor;
   private static int savedColor;
   /**
    * textStart and textEnd bound the current page of dialog or question text, with the end
    * exclusive. The renderers pull textEnd back to the first character that does not fit, and the
    * update routines start the next page there.
    */
   private static int textStart;
   private static int textEnd;
   /**
    * Panel layout as {0, x, y, width, height}; the renderers read entries 1 to 3.
    */
   private static int[] dialogRect;
   private static int[] optionRect;
   private static int pulseCounter;
   public static int extra;
   /**
    * Selected answer row, 0-based into options.
    */
   private static int optionIndex;
   private static String[] options;
   private static String hintText;
   public static byte hintIndex;
   private static short[] hintSigns;
   /**
    * visibleRows answers fit in the panel at once, scrollOffset is the first one shown, and
    * optionCount is the total.
    */
   private static byte visibleRows;
   private static byte optionCount;
   private static byte scrollOffset;
   private static DialogBox dialogBox;
   private static int killsThisLevel;
   private static int comboCount;
   private static boolean bonusReady;
   private static boolean running;
   private static int[] animationIndex;
   private static int[] animIds;
   /**
    * Map whose animations stage 1 of loadStep releases. It is -1 before any map, which skips that
    * release.
    */
   private static int lastMapId;
   public static int mapId;
   /**
    * nextActor and prevActor thread the 130 slots into two doubly linked lists at once: the active
    * list from firstActor and the free list from freeActor, each ended by -1. spawnActor and
    * releaseActor move a slot from one list to the other.
    */
   public static int[] nextActor;
   private static int[] prevActor;
   /**
    * Head slot of the active list, -1 when no actor is active; spawnActor pushes new slots in
    * front of it.
    */
   public static int firstActor;
   /**
    * Head slot of the free list, -1 when all 130 slots are in use.
    */
   private static int freeActor;
   /**
    * Per-slot next pointer of the depth-sorted list that drawActors builds each frame. It is kept
    * apart from nextActor so sorting leaves the active list untouched.
    */
   private static int[] sortedNext;
   /**
    * Next slot, saved before an actor runs. Releasing that actor rewrites its nextActor entry, so
    * the loops advance through this copy instead.
    */
   public static int drawIndex;
   /**
    * Indexed by map actor id: the slot the actor occupies, or -1 while it is inactive.
    */
   public static short[] actorSlots;
   /**
    * Per map actor id, the map blocks its area covers, as built by buildMask; updateActors ANDs it
    * with the view's mask.
    */
   public static long[] actorMasks;
   public static GameActor[] actors;
   /**
    * Class used by the next spawnActor call with a negative actor id, or -1 when none; spawnActor
    * clears it after use.
    */
   private static int pendingClassId;
   public static boolean flicker;
   private static int flickerTick;
   private static boolean firstFrame;
   /**
    * Index of the running timeline, -1 when none. While timelineStep is -1, updateTimeline first
    * assigns the listed actors to it.
    */
   public static int timelineIndex;
   public static int timelineStep;
   /**
    * Sub-step counter: in slow motion the step advances on every third tick, otherwise this gains
    * 3 per step.
    */
   public static int timelineSub;
   /**
    * Map actor id of the timeline's focus, which resetTimeline looks up through actorSlots.
    */
   public static int focusSlot;
   public static GameActor focusActor;
   /**
    * Player position and heading index that loadMode 2 applies after the new map loads.
    */
   private static int loadX;
   private static int loadY;
   private static int loadIndex;
   /**
    * When set, a map change ends in state 16 instead of state 4.
    */
   private static boolean loadPending;
   /**
    * Saved actor values and tiles, keyed by the decimal string of the packed key built in
    * saveActorState; each value is a short array.
    */
   private static Hashtable savedActorData;
   private static Image[] hudImages;
   public static Image[] borderImages;
   public static Image[] leftEdgeImages;
   public static Image[] topEdgeImages;
   private static Image[] arrowImages;
   public static Image[] numberImages;
   private static Image statsImage;
   /**
    * Current offset of the scrolling item text on the stats screen. It drops by 2 each frame and
    * is reset to statsRect[3] once the text has fully scrolled by.
    */
   private static int statsScroll;
   private static int[] statsRect;
   private static int statsIndex;
   private static int statusCode;
   private static boolean paused;
   /**
    * Pause bookkeeping: entering state 7 stamps timerMark, and leaving it adds the elapsed
    * milliseconds to accumulatedTime.
    */
   private static long accumulatedTime;
   private static long timerMark;
   public static int[] scores;
   public static String[] names;
   /**
    * Typewriter cursor for drawText: charPos characters of row lineInPage on page pageNo are
    * shown. totalChars counts wrapped lines, not characters.
    */
   private static int charPos;
   private static int totalChars;
   private static int totalPages;
   private static int lineInPage;
   private static int pageNo;
   /**
    * Story texts left in state 27: 2 for the first text, 1 for the second.
    */
   private static short textStep;
   /**
    * Set by drawText once the last page has been confirmed.
    */
   private static boolean textDone;
   /**
    * One BossActor reused for every level; initLevel restarts it and initBattle sets it up again.
    */
   private static BossActor battle;
   /**
    * While set, state 16 shows the kill tally instead of running the script.
    */
   public static boolean bonusStage;
   /**
    * Kill count the tally climbs to, worth 100 points each.
    */
   public static short killBonus;
   private static String[] helpTexts;
   private static String[] aboutTexts;

   /**
    * Builds shared data, texts and HUD images, configures the platform menu, enters state 0, then
    * starts the frame loop. The thread starts last, once every resource it draws with exists.
    */
   public GameCanvas() {
      this.setFullScreenMode(true);
      GameData.loadTables();
      this.loadHelpTexts();
      ScriptEngine.init();
      GameData.loadQuestions();
      GameData.loadTextStyles();
      // Arrays and entries are only created while still null, so a repeated construction reuses
      // the static images already loaded.
      if (hudImages == null) {
         hudImages = new Image[9];
      }

      if (hudImages[0] == null) {
         hudImages[0] = Util.loadImage("face");
      }

      if (hudImages[8] == null) {
         hudImages[8] = Util.loadImage("r_hp");
      }

      if (hudImages[2] == null) {
         hudImages[2] = Util.loadImage("hp");
      }

      if (hudImages[3] == null) {
         hudImages[3] = Util.loadImage("suzi");
      }

      if (hudImages[6] == null) {
         hudImages[6] = Util.loadImage("shoulei");
      }

      if (hudImages[7] == null) {
         hudImages[7] = Util.loadImage("fengshu");
      }

      if (borderImages == null) {
         borderImages = new Image[4];
      }

      // The border is loaded once, and three more orientations are derived with Sprite transform
      // codes 1, 2 and 3, so one resource fills all four entries.
      if (borderImages[0] == null) {
         borderImages[0] = Util.loadImage("border");
         int width = borderImages[0].getWidth();
         int height = borderImages[0].getHeight();
         borderImages[1] = Image.createImage(borderImages[0], 0, 0, width, height, 1);
         borderImages[2] = Image.createImage(borderImages[0], 0, 0, width, height, 2);
         borderImages[3] = Image.createImage(borderImages[0], 0, 0, width, height, 3);
      }

      if (leftEdgeImages == null) {
         leftEdgeImages = new Image[2];
      }

      if (leftEdgeImages[0] == null) {
         leftEdgeImages[0] = Util.loadImage("L_edge");
         int width = leftEdgeImages[0].getWidth();
         int height = leftEdgeImages[0].getHeight();
         // The second entry is the same edge turned with transform 3.
         leftEdgeImages[1] = Image.createImage(leftEdgeImages[0], 0, 0, width, height, 3);
      }

      if (topEdgeImages == null) {
         topEdgeImages = new Image[2];
      }

      if (topEdgeImages[0] == null) {
         topEdgeImages[0] = Util.loadImage("T_edge");
         int width = topEdgeImages[0].getWidth();
         int height = topEdgeImages[0].getHeight();
         topEdgeImages[1] = Image.createImage(topEdgeImages[0], 0, 0, width, height, 3);
      }

      if (arrowImages == null) {
         arrowImages = new Image[2];
      }

      if (arrowImages[0] == null) {
         arrowImages[0] = Util.loadImage("arrow");
         int width = arrowImages[0].getWidth();
         int height = arrowImages[0].getHeight();
         // Entry 1 is the mirror image (transform 2). paint draws it on the right of the selected
         // main menu item and entry 0 on the left.
         arrowImages[1] = Image.createImage(arrowImages[0], 0, 0, width, height, 2);
      }

      if (numberImages == null) {
         numberImages = new Image[2];
      }

      if (numberImages[0] == null) {
         numberImages[0] = Util.loadImage("num1");
      }

      if (numberImages[1] == null) {
         numberImages[1] = Util.loadImage("num2");
      }

      // Ranking rows never filled get an empty name and a zero score, so drawRanking can measure
      // and print all six.
      for(int i = 0; i < names.length; ++i) {
         if (names[i] == null) {
            names[i] = "";
            scores[i] = 0;
         }
      }

      ScreenAdapter.init();
      Resources.init();
      menu = new PlatformMenu(FontSet.screenWidth, FontSet.screenHeight);
      PlatformMenu.setSoftKeys(1, 2, 6, 7);
      menu.configure(true, false, true, CMIDlet.instance);
      // The filtered result replaces the field before entry 3 is set, so the assignments below
      // write into the array that is drawn.
      mainMenuItems = PlatformMenu.filterItems(mainMenuItems);
      MusicPlayer.enabled = false;
      pauseMenuItems[2] = "游戏设置";
      mainMenuItems[3] = "游戏设置";
      // State 0 is set before the thread starts, so the first paint finds the splash state.
      setState(0);
      // Reads the save slot before the frame loop starts; updateMenu reads it again before
      // continuing a game.
      SaveStore.load("CS_GAME", 1);
      (new Thread(this)).start();
   }

   /**
    * Switches screens in two steps: the first switch releases what the old state held, the second
    * prepares the new state, and previousState keeps the old number. Re-entering the same state
    * runs both steps for it.
    */
   public static void setState(int newState) {
      switch(previousState = state) {
      case 0:
      case 2:
         background = null;
         break;
      case 7:
         // Time spent on the pause screen is added to accumulatedTime; entering state 7 set
         // timerMark.
         accumulatedTime += System.currentTimeMillis() - timerMark;
         break;
      case 8:
         UiLayer.closeAll();
         break;
      case 9:
         // Leaving the help screen drops its lines and returns to page 0, so the next visit starts
         // at the beginning.
         wrappedText = null;
         pageIndex = 0;
         UiLayer.closeAll();
         break;
      case 10:
         wrappedText = null;
         break;
      case 15:
         dialogActor = null;
         dialogText = null;
         dialogSigns = null;
         dialogRect = null;
         // The portrait box is released on leaving the dialog, so the next dialog builds one at
         // its own position.
         if (dialogBox != null) {
            dialogBox.release();
            dialogBox = null;
         }
         break;
      case 16:
         // Leaving the script state stops the script and clears input, so keys held now do not act
         // in the next state.
         ScriptEngine.active = false;
         Input.clear();
         break;
      case 18:
         Input.clear();
         UiLayer.closePanel(UiLayer.mainPanel);
         UiLayer.closePanel(UiLayer.sidePanel);
         break;
      case 21:
         UiLayer.closeAll();
         break;
      case 25:
      case 26:
         wrappedText = null;
         pageIndex = 0;
         UiLayer.closeAll();
         break;
      case 27:
         // Leaving the story resets the typewriter and the page counter for the next visit.
         textDone = false;
         textStep = 2;
         background = null;
         resetStory();
      }

      state = newState;
      switch(newState) {
      case 0:
      default:
         break;
      case 2:
         // Entering the main menu stops and resets the countdown, puts the selection on the first
         // item and loads the cover image.
         playTime = 0;
         timerPaused = false;
         showTimer = false;
         wrappedText = null;
         MusicPlayer.play(0);
         showDeleteConfirm = false;
         menuIndex = 0;
         background = Util.loadImage("fengmian");
         break;
      case 3:
         // A random tip is wrapped to 200 pixels for the loading screen. Both counters go back to
         // 0 before the loader thread starts, so the bar restarts.
         tipIndex = Util.random(0, 2);
         wrappedText = Util.wrapText(tips[tipIndex], FontSet.plain, 200);

         loadStage = 0;
         displayedProgress = 0;
         (new LoaderThread()).start();
         break;
      case 4:
         Animation.sharedSprites = GameData.sprites;
         break;
      case 7:
         timerMark = System.currentTimeMillis();
         break;
      case 8:
         options = new String[]{"是", "否"};
         // setOptionRange sets optionIndex to 0, so the default of 1 must be assigned after it.
         setOptionRange((byte)2, (byte)options.length);
         optionIndex = 1;
         UiLayer.mainPanel = UiLayer.openPanel(15, 107, 210, 106, 1, UiLayer.defaultStyle, 3);
         break;
      case 9:
         pageIndex = 0;
         wrappedText = Util.wrapText(helpTexts[0], FontSet.plain, 200);
         break;
      case 10:
         pageIndex = 0;
         wrappedText = Util.wrapText(aboutTexts[0], FontSet.plain, 230);
         break;
      case 15:
         dialogActor = ScriptEngine.findActor(stageIndex);
         dialogText = ScriptEngine.dialogTexts[textIndex];
         dialogSigns = ScriptEngine.dialogSigns[textIndex];
         short portrait = dialogPortrait;
         // Portrait -1 means no portrait box. Otherwise the box stands at x 80, or 180 for variant
         // 1, and an existing box is kept.
         if (portrait != -1) {
            int portraitX = 80;
            if (dialogVariant == 1) {
               portraitX = 180;
            }

            if (dialogBox == null) {
               dialogBox = new DialogBox(GameData.animations[GameData.portraitAnimation], portraitX, 238, portrait);
            }
         }

         // The page starts as the whole text; drawDialogText pulls textEnd back to what fits.
         textStart = 0;
         textEnd = dialogText.length();
         textColor = 16777215;
         // Modes 0, 2 and 3 use a panel near the bottom; mode 1 uses one higher up.
         switch(textMode) {
         case 0:
         case 2:
         case 3:
            UiLayer.mainPanel = UiLayer.openPanel(20, 252, 200, 54, 6, UiLayer.defaultStyle, 3);
            dialogRect = new int[]{0, 20, 252, 190, 54};
            break;
         case 1:
            UiLayer.mainPanel = UiLayer.openPanel(20, 123, 180, 54, 6, UiLayer.defaultStyle, 3);
            dialogRect = new int[]{0, 25, 123, 170, 74};
         }
         break;
      case 16:
         break;
      case 17:
         // Shifts bind looser than addition, so this is (left + width / 2) << 8, the view centre
         // in 8.8 fixed point. With left 100 and width 240 it gives 220 << 8 = 56320.
         cameraX = Camera.left + FontSet.screenWidth / 2 << 8;
         cameraY = Camera.top + FontSet.screenHeight / 2 << 8;
         int angle = Util.angleOf(targetX - cameraX, targetY - cameraY);
         if (cameraScale <= 0) {
            cameraScale = 1280;
         }

         // Splits the pan speed along the angle to the target into per-frame x and y steps.
         cameraStepX = Util.cosScaled(cameraScale, angle);
         cameraStepY = Util.sinScaled(cameraScale, angle);

         // Frames needed: Util.distance of the whole-pixel deltas, divided by the pixels per frame
         // (cameraScale >> 8). With the default 1280 and a result of 200, the pan takes 40 frames.
         cameraSteps = Util.distance(Math.abs(cameraX - targetX) >> 8, Math.abs(cameraY - targetY) >> 8) / (cameraScale >> 8);
         break;
      case 18:
         // The question text, its signs and its answers all come from the same hintIndex.
         hintText = GameData.questionTexts[hintIndex];
         hintSigns = GameData.questionSigns[hintIndex];
         options = GameData.questionOptions[hintIndex];
         textStart = 0;
         textEnd = hintText.length();
         // Three answer rows are visible when there are three or more answers, otherwise two.
         if (options.length >= 3) {
            setOptionRange((byte)3, (byte)options.length);
         } else {
            setOptionRange((byte)2, (byte)options.length);
         }

         // A text panel near the bottom and an answers panel above it; the rects copy the panel
         // geometry for the renderers.
         UiLayer.mainPanel = UiLayer.openPanel(10, 230, 220, 80, 6, UiLayer.defaultStyle, 3);
         dialogRect = new int[]{0, 10, 230, 220, 80};
         UiLayer.sidePanel = UiLayer.openPanel(50, 128, 140, 64, 6, UiLayer.defaultStyle, 3);
         optionRect = new int[]{0, 50, 128, 140, 64};
         Input.clear();
         break;
      case 20:
         if (statsImage == null) {
            statsImage = Util.loadImage("UIshuxing");
         }

         statsIndex = ScriptEngine.currentItem();
         // The item text starts scrolling from statsRect[3].
         statsScroll = statsRect[3];
         break;
      case 21:
         break;
      case 22:
         break;
      case 23:
         // Shows 30 frames of the end message before the continue prompt.
         exitTimer = 30;
         break;
      case 25:
         UiLayer.mainPanel = UiLayer.openPanel(10, 16, 220, 288, 1, UiLayer.defaultStyle, 3);
         break;
      case 27:
         background = Util.loadImage("story");
         textStep = 2;
         // The transition starts only when the story image has loaded.
         if (background != null) {
            UiLayer.startTransition(0, 0, 240, 0, 16, false);
            UiLayer.setTransitionType((byte)0);
         }
         break;
      case 28:
         break;
      case 29:
         // Music stops before the purchase screen opens.
         MusicPlayer.stop();
         PlatformMenu.openPurchase();
      }

   }

   /**
    * Handles main menu input. Either message box takes input first. Otherwise a press of mask
    * 20480 acts on the selected item, and moveSelection runs only while no box is shown.
    */
   private static void updateMenu() {
      // The switch acts on the item that was selected when the key arrived.
      int currentSelection = menuIndex;
      if (showNoSave) {
         if (Input.anyPressed()) {
            showNoSave = false;
         }
      } else if (showDeleteConfirm) {
         // In the delete prompt, mask 20480 wipes progress and starts a new game on map 0, while
         // 8192 just closes the prompt.
         if (Input.isPressed(20480)) {
            Input.clear();
            clearData();
            loadMode = 0;
            startLoading(0);
            showDeleteConfirm = false;
         }

         if (Input.isPressed(8192)) {
            Input.clear();
            showDeleteConfirm = false;
         }
      } else if (Input.isPressed(20480)) {
         PlatformMenu.onKey(0);
         switch(currentSelection) {
         case 0:
            // Starting over while a save exists asks first; without a save it wipes progress and
            // starts map 0 at once.
            if (SaveStore.exists()) {
               showDeleteConfirm = true;
               return;
            }

            clearData();
            loadMode = 0;
            startLoading(0);
            break;
         case 1:
            if (SaveStore.exists()) {
               // Continuing rereads the save and loads mapId in mode 1; with no save the message
               // box is shown instead.
               SaveStore.load("CS_GAME", 1);
               loadMode = 1;
               startLoading(mapId);
            } else {
               showNoSave = true;
            }
            break;
         case 2:
            // If this returns false, running ends the frame loop and the app is destroyed.
            running = PlatformMenu.openMoreGames();
            break;
         case 3:
            setState(21);
            break;
         case 4:
            setState(9);
            break;
         case 5:
            setState(10);
            break;
         case 6:
            setState(8);
         }
      }

      if (!showDeleteConfirm && !showNoSave) {
         moveSelection(mainMenuItems);
      }

   }

   /**
    * Moves menuIndex up on mask 5 or down on mask 10, wrapping at both ends and stepping over null
    * entries. At least one non-null entry is needed, or the skip loop never ends. Example: items
    * {A, B, null, null, C} at index 1, moving down, passes 2 and 3 and lands on 4.
    */
   private static void moveSelection(String[] menuItems) {
      if (Input.isPressed(5)) {
         menuIndex = menuIndex == 0 ? menuItems.length - 1 : menuIndex - 1;

         while(menuItems[menuIndex] == null) {
            menuIndex = menuIndex == 0 ? menuItems.length - 1 : menuIndex - 1;
         }
      } else if (Input.isPressed(10)) {
         menuIndex = menuIndex == menuItems.length - 1 ? 0 : menuIndex + 1;

         while(menuItems[menuIndex] == null) {
            menuIndex = menuIndex == menuItems.length - 1 ? 0 : menuIndex + 1;
         }
      }

   }

   /**
    * Draws two soft key labels on the bottom line: label1 anchored top-left (20) at the left edge,
    * label2 anchored top-right (24) at the right edge.
    */
   private static void drawTwoLabels(Graphics g, String label1, String label2) {
      Util.drawOutlinedString(g, label1, 0, FontSet.screenHeight - FontSet.lineHeight, 20, 0, 16777215);
      Util.drawOutlinedString(g, label2, FontSet.screenWidth, FontSet.screenHeight - FontSet.lineHeight, 24, 0, 16777215);
   }

   /**
    * Resets the actor pool for the loaded map, spawns the player, resets scripts and camera, sets
    * up the boss and saves. Every branch of updateLoading calls it before its own placement steps.
    */
   private static void initLevel() {
      int i;
      // Every slot gets a fresh shell before player is put back into slot 0.
      for(i = 0; i < actors.length; ++i) {
         actors[i] = new GameActor();
         if (actors[i].attachment != null) {
            actors[i].attachment.release();
            actors[i].attachment = null;
         }
      }

      // The player object outlives levels and is created only once.
      if (player == null) {
         player = new PlayerActor();
      }

      player.attachment = null;
      actors[0] = player;

      // Chains slots 0 to 129 into the free list and marks none as owned; the two list ends are
      // fixed just below.
      for(i = 0; i < 130; ++i) {
         nextActor[i] = i + 1;
         prevActor[i] = i - 1;
         actors[i].ownerSlot = -1;
      }

      prevActor[0] = -1;
      nextActor[129] = -1;
      firstActor = -1;
      freeActor = 0;

      // Each map actor starts inactive, and the block mask of its area is computed once from the
      // map data.
      for(i = 0; i < GameData.actorCount; ++i) {
         actorSlots[i] = -1;
         readActorArea(i, GameActor.tempRect);
         actorMasks[i] = buildMask(GameActor.tempRect);
      }

      Camera.locked = false;
      UiLayer.reset();
      // The free head is slot 0, which holds player. spawnActor's default class branch leaves
      // player in that slot rather than replacing it.
      spawnActor(0, true);
      player.init();
      GameActor.spawnCounter = 0;
      ScriptEngine.active = false;
      player.centerCamera();
      Camera.update(false);
      ScriptEngine.cutsceneCount = 0;
      ScriptEngine.eventCount = 0;
      firstFrame = true;
      UiLayer.offsetY = 0;
      UiLayer.offsetX = 0;
      Input.clear();
      // firstFrame is still true here, which marks this as the level's first scroll for the map
      // view.
      world.scrollTo(Camera.left, Camera.top, firstFrame);
      accumulatedTime = System.currentTimeMillis();
      bossActorId = -1;
      // The boss is restarted before initBattle looks for a boss actor and its parts.
      battle.restart();
      initBattle();
      SaveStore.save("CS_GAME", 1);
      System.gc();
   }

   /**
    * Counts the bar up. Once both the bar and the loader reach 100, it resets per-run flags and
    * starts play the way loadMode asks.
    */
   private static void updateLoading() {
      ++displayedProgress;
      // Finishing needs both the shown bar and the real stage at 100, so the bar visibly fills
      // before play starts.
      if (displayedProgress >= 100 && loadStage >= 100) {
         displayedProgress = 0;
         stateFlags[0] = true;
         stateFlags[1] = false;
         stateFlags[2] = false;

         // Switches of type 2 are reset on every map load; other switches keep their values.
         for(int i = 0; i < ScriptEngine.switches.length; ++i) {
            if (ScriptEngine.switchTypes[i] == 2) {
               ScriptEngine.switches[i] = 0;
            }
         }

         focusActor = null;
         selectedWeapon = 0;
         // Mode 0 also zeroes the score and counter 3. Mode 1 recentres the camera on the player.
         // Mode 2 places the player at loadX, loadY with heading loadIndex and replays the saved
         // data for this map.
         switch(loadMode) {
         case 0:
            initLevel();
            player.reset();
            PlayerActor.score = 0;
            PlayerActor.counters[3] = 0;
            setState(4);
            break;
         case 1:
            initLevel();
            player.reset();
            player.centerCamera();
            Camera.update(false);
            setState(4);
            break;
         case 2:
            initLevel();
            player.setPosition(loadX, loadY);
            player.setHeading(GameActor.headingOf(loadIndex));
            player.setAnimation(0, -1, true);
            // Actors near the new position are spawned before saved data is applied, because
            // restoring needs their slots.
            updateActors();
            // Key layout example: type 0, map 3, actor 17 packs to 3 << 24 | 17 = 50331665.
            // Entries whose map bits differ from the current map are skipped.
            int currentMap = mapId;
            Enumeration keys = savedActorData.keys();

            restore:
            while(keys.hasMoreElements()) {
               String key = (String)keys.nextElement();
               int packed = Integer.parseInt(key);
               if (currentMap != (packed >> 24 & 63)) {
                  continue;
               }

               int type = packed >> 30 & 3;
               int id = packed & 16777215;
               short[] value = (short[])savedActorData.get(key);
               switch(type) {
               case 0:
                  // A saved actor that is not active now is skipped; the other entries still apply.
                  if (actorSlots[id] < 0) {
                     continue restore;
                  }

                  GameActor actor;
                  byte[][] layout;
                  // This is the same flag test prepareLoad uses when saving, so values are only
                  // read back into actors that would have written them.
                  if ((actor = actors[actorSlots[id]]) != null && actor.hasFlags(-2147483628) && (layout = actor.getSaveLayout()) != null) {
                     // Values are read in the order prepareLoad wrote them: one per layout[0]
                     // property code, then one per layout[1] attribute index.
                     int valueIndex = 0;
                     if (layout[0] != null) {
                        int count = layout[0].length;

                        for(int i = 0; i < count; ++i) {
                           short saved = value[valueIndex++];
                           GameActor.storeProperty(actor.actorId, layout[0][i], saved);
                           // Property codes 2, 8, 9, 7 and 3 are also copied into the live fields.
                           // Positions are stored in whole pixels and shifted back to 8.8, so a
                           // saved 120 becomes 30720.
                           if (layout[0][i] == 2) {
                              actor.flags = saved;
                           } else if (layout[0][i] == 8) {
                              actor.posX = saved << 8;
                           } else if (layout[0][i] == 9) {
                              actor.posY = saved << 8;
                           } else if (layout[0][i] == 7) {
                              actor.action = saved;
                              actor.setAction(actor.action);
                           } else if (layout[0][i] == 3) {
                              actor.facing = saved;
                              actor.setFacing(actor.facing);
                           }
                        }
                     }

                     // Attribute values are not applied when the actor has flags -2147483520.
                     if (!actor.hasFlags(-2147483520) && layout[1] != null) {
                        int count = layout[1].length;

                        for(int i = 0; i < count; ++i) {
                           actor.attributes[layout[1][i]] = value[valueIndex++];
                        }
                     }
                  }
                  break;
               case 1:
                  // For tile entries the id packs two 12-bit coordinates, and the upper one is
                  // passed first; the two stored shorts are passed around them.
                  world.map.setTile(value[0], id >> 12 & 4095, id & 4095, value[1]);
                  break;
               default:
                  break;
               }
            }

            player.centerCamera();
            Camera.update(false);
            // A map change made through prepareLoad goes to state 16, where ScriptEngine.run
            // resumes.
            if (loadPending) {
               setState(16);
            } else {
               setState(4);
            }
         }

         // layout[6] is 1 on map 0 and 0 on every other map.
         if (mapId == 0) {
            UiLayer.layout[6] = 1;
         } else {
            UiLayer.layout[6] = 0;
         }

         Input.clear();
         Camera.update(false);
         // Progress is saved after every load, then the music restarts.
         SaveStore.save("CS_GAME", 1);
         MusicPlayer.play(0);
      }
   }

   /**
    * Draws the tip page and the bar. The fill is displayedProgress * 219 / 100 pixels, so 50
    * percent fills 109 pixels of the 220-wide frame.
    */
   private static void drawLoading(Graphics g) {
      clearScreen(g, 0);
      drawList(g);
      displayedProgress = Math.min(++displayedProgress, loadStage);
      g.setColor(16777215);
      g.drawRoundRect(10, 290, 220, 20, 10, 10);
      int progressWidth = displayedProgress * 219 / 100;
      g.setColor(16711680);
      g.fillRoundRect(11, 291, progressWidth, 19, 9, 9);
   }

   private static void drawHelpPage(Graphics g) {
      clearScreen(g, 0);
      drawList(g);
      drawTwoLabels(g, "", "返回");
   }

   /**
    * Shows wrappedText eight lines per page around the screen centre, with arrows when more pages
    * exist on either side.
    */
   private static void drawList(Graphics g) {
      // Ceiling of lines / 8: 17 lines give 16 / 8 + 1 = 3 pages. An empty array gives 1, because
      // -1 / 8 truncates to 0.
      pageCount = (wrappedText.length - 1) / 8 + 1;
      // An out-of-range page wraps, so -1 becomes the last page and pageCount becomes 0.
      if (pageIndex >= pageCount || pageIndex < 0) {
         pageIndex = (pageIndex + pageCount) % pageCount;
      }

      int k = pageIndex << 3;
      // Starts four rows above the centre, so the eight rows sit centred on it.
      int startY = FontSet.centerY - 4 * (FontSet.lineHeight + 5);

      for(int j = 0; j < 8 && k + j < wrappedText.length; ++j) {
         Util.drawOutlinedString(g, wrappedText[k + j], FontSet.centerX, startY + (FontSet.lineHeight + 5) * j, 33, 0, 16777215);
      }

      if (pageIndex != 0) {
         Util.drawOutlinedString(g, "<<", FontSet.centerX - FontSet.arrowGap, 300, 40, 0, 16777215);
      }

      if (pageIndex != pageCount - 1) {
         Util.drawOutlinedString(g, ">>", FontSet.centerX + FontSet.arrowGap, 300, 36, 0, 16777215);
      }

   }

   private static void drawAboutPage(Graphics g) {
      clearScreen(g, 0);
      drawList(g);
      drawTwoLabels(g, "", "返回");
   }

   /**
    * Uses the same selection movement as the main menu; index 3 opens the confirm screen 99 rather
    * than leaving at once.
    */
   private static void updatePauseMenu() {
      moveSelection(pauseMenuItems);
      if (Input.isPressed(20480)) {
         PlatformMenu.onKey(0);
         switch(menuIndex) {
         case 0:
            setState(4);
            break;
         case 1:
            setState(9);
            break;
         case 2:
            setState(21);
            break;
         case 3:
            setState(99);
         }
      }

   }

   /**
    * Draws the frozen world under a translucent layer, then the pause items. pointerPressed
    * repeats this row layout for touch, so the two must change together.
    */
   private static void drawPauseMenu(Graphics g) {
      drawWorld(g);
      Util.fillTranslucentRect(g, 0, 0, FontSet.screenWidth, FontSet.screenHeight, -2143272896);
      // offset gains -(lineHeight + 5) for each null entry, pulling later rows up.
      int offset = 0;
      // The items are centred on centerY in steps of lineHeight + 5. A null item takes up no space.
      int startY = FontSet.centerY - pauseMenuItems.length / 2 * (FontSet.lineHeight + 5);

      for(int i = 0; i < pauseMenuItems.length; ++i) {
         if (pauseMenuItems[i] == null) {
            offset -= FontSet.lineHeight + 5;
         } else {
            Util.drawOutlinedString(g, pauseMenuItems[i], FontSet.centerX, startY + (FontSet.lineHeight + 5) * i + offset, 17, menuIndex == i ? 16711680 : 0, 16777215);
         }
      }

      g.setColor(16777215);
      Util.drawOutlinedString(g, "确定", 5, 315, 36, 0, 16777215);
   }

   /**
    * Per-frame play logic: mask 8192 pauses. Otherwise it checks the purchase gate, updates the
    * world, and can fast-forward a timeline.
    */
   private static void updateGameInput() {
      if (Input.isPressed(8192)) {
         Input.clear();
         setState(7);
      } else {
         boolean flag;
         // past this point of a later map the purchase screen opens until the game is bought
         if (PlatformMenu.mode == 2 && !PlatformMenu.purchased) {
            flag = false;
            // x is in pixels (posX >> 8). If the purchase is not made, state 29 moves the player
            // back 100 pixels, taking them out of this zone.
            if (mapId > 0 && player.posX >> 8 >= 500) {
               flag = true;
            }
         } else {
            flag = false;
         }

         if (flag) {
            setState(29);
         } else {
            // Captured before updateCamera, which may end the timeline during this frame.
            boolean timelineRunning = timelineIndex >= 0;
            updateCamera();
            // With mask 4096 and the focus actor's property 16399 at 0, updateCamera runs
            // repeatedly within this frame until resetTimeline sets the indexes to -1.
            if (focusActor != null && focusActor.getProperty(16399) == 0 && timelineRunning && Input.isPressed(4096)) {
               while(timelineIndex >= 0 && timelineStep >= 0) {
                  updateCamera();
               }
            }
         }
      }
   }

   /**
    * Draws the scene, then the bottom bar: three weapon icons with the selected one highlighted,
    * counter 3 in image digits, and a blinking warning when health is low. The HUD images load on
    * first use.
    */
   private static void drawGameHud(Graphics g) {
      drawScene(g);
      if (uiImage == null) {
         uiImage = Util.loadImage("UI1");
      }

      if (selectBoxImage == null) {
         selectBoxImage = Util.loadImage("SelectBox");
      }

      if (weaponsImage1 == null) {
         weaponsImage1 = Util.loadImage("Weapons1");
      }

      if (weaponsImage2 == null) {
         weaponsImage2 = Util.loadImage("Weapons2");
      }

      if (bulletCountImage == null) {
         bulletCountImage = Util.loadImage("BulletCount");
      }

      if (numbersImage == null) {
         numbersImage = Util.loadImage("LNumbers");
      }

      if (dangerImage == null) {
         dangerImage = Util.loadImage("danger");
      }

      g.setClip(0, 0, FontSet.screenWidth, FontSet.screenHeight);
      g.drawImage(uiImage, 0, FontSet.screenHeight, 36);

      // Icons are 23x21 cells 25 pixels apart in Weapons1, drawn 26 pixels apart from x 4.
      for(int i = 0; i < 3; ++i) {
         g.drawRegion(weaponsImage1, i * 25 + 1, 0, 23, 21, 0, 4 + i * 26, 294, 0);
      }

      // The highlight cell for selectedWeapon is drawn over the row at 25-pixel spacing.
      g.drawRegion(weaponsImage2, selectedWeapon * 25, 0, 25, 21, 0, 4 + selectedWeapon * 25, 294, 0);
      g.drawRegion(weaponsImage2, 77, 0, 23, 21, 0, 171, 294, 0);
      g.setColor(16777215);
      int[] countArea = new int[]{0, 119, 300, 100, hudImages[3].getHeight()};
      Util.drawImageNumber(g, hudImages[3], String.valueOf(PlayerActor.counters[3]), countArea);
      // Shown while attribute 1 is below a third of attribute 2. With 30 of 100, 30 < 33, so the
      // warning blinks, switching between the two 30-pixel rows of the image each frame.
      if (player.attributes[1] < player.attributes[2] / 3) {
         g.drawRegion(dangerImage, 0, blinkFrame % 2 * 30, 84, 30, 0, 0, 46, 0);
      }

      ++blinkFrame;
   }

   /**
    * Layers each frame as: clear, UI update, world, UI effects, panels and overlay, and on top the
    * countdown when showTimer is set.
    */
   private static void drawScene(Graphics g) {
      clearScreen(g, 0);
      UiLayer.update();
      drawWorld(g);
      UiLayer.drawEffects(g);
      UiLayer.drawPanels(g);
      UiLayer.drawOverlay(g);
      if (showTimer) {
         g.setClip(0, 0, FontSet.screenWidth, FontSet.screenHeight);
         // The colour alternates every frame, so the countdown flashes.
         if (timerColorToggle) {
            g.setColor(16777215);
            timerColorToggle = false;
         } else {
            g.setColor(10027059);
            timerColorToggle = true;
         }

         g.setFont(FontSet.large);
         long timeMs = playTime;
         String timeString = "";
         long totalSeconds;
         // Hours appear only from 3600 s and minutes only from 60 s, while seconds always appear.
         // 3725000 ms is 3725 s, shown as 1 hour, 2 minutes and 5 seconds.
         if ((totalSeconds = timeMs / 1000L) / 3600L > 0L) {
            timeString = timeString + totalSeconds / 3600L + "小时";
            totalSeconds %= 3600L;
         }

         if (totalSeconds / 60L > 0L) {
            timeString = timeString + totalSeconds / 60L + "分";
            totalSeconds %= 60L;
         }

         timeString = timeString + totalSeconds + "秒";
         g.drawString(timeString, FontSet.centerX, 60, 33);
         g.setFont(FontSet.plain);
         if (!timerPaused) {
            // Takes 70 ms per frame, against the run loop's 60 ms frame target.
            playTime -= 70;
         }

         // When the countdown runs out, the timer is hidden and the game goes to state 23.
         if (playTime < 0) {
            showTimer = false;
            setState(23);
         }

      }
   }

   /**
    * Used by state 19. Unlike updateCamera it calls updateTimeline unconditionally and skips
    * Effects.updateAll, so a timeline must be set.
    */
   private static void updateWorld() {
      updateActors();
      updateTimeline();
      world.scrollTo(Camera.left, Camera.top, firstFrame);
      firstFrame = false;
   }

   /**
    * Sets how many answers show and how many exist, and puts the cursor and scroll back at the
    * top.
    */
   private static void setOptionRange(byte rows, byte count) {
      visibleRows = rows;
      optionCount = count;
      optionIndex = 0;
      scrollOffset = 0;
   }

   /**
    * Moves the answer cursor with scrolling and wrap-around, and pages the question text on mask
    * 8. On mask 16384 it stores the answer for hintIndex and returns to state 16. Nothing happens
    * until the panel is ready.
    */
   private static void updateQuestion() {
      animateActors();
      if (!UiLayer.panelReady) {
         return;
      }

      if (!Input.isPressed(1) && !Input.isHeld(1)) {
         if (Input.isPressed(2) || Input.isHeld(2)) {
            // With 5 answers and 3 rows, moving to 3 and then to 4 scrolls by one each time.
            // Stepping past 4 wraps to 0 and resets the scroll.
            if (++optionIndex >= visibleRows && optionIndex <= optionCount && scrollOffset + visibleRows < optionCount) {
               scrollOffset++;
            }

            if (optionIndex == options.length) {
               optionIndex = 0;
               scrollOffset = 0;
            }

            Input.clear();
         }
      } else {
         // Moving up past 0 wraps to the last answer and scrolls to the bottom window, here offset
         // 5 - 3 = 2.
         if (--optionIndex < optionCount - visibleRows && scrollOffset >= optionCount - visibleRows) {
            scrollOffset--;
         }

         if (optionIndex == -1) {
            optionIndex = options.length - 1;
            scrollOffset = (byte)(optionCount - visibleRows);
         }

         Input.clear();
      }

      if (Input.isPressed(8)) {
         // At the end of the text the first page is shown again; otherwise the next page starts
         // where the last draw stopped.
         if (textEnd == hintText.length()) {
            textStart = 0;
            textEnd = hintText.length();
         } else {
            textStart = textEnd;
            textEnd = hintText.length();
         }

         Input.clear();
      }

      if (Input.isPressed(16384)) {
         GameData.answers[hintIndex] = optionIndex;
         setState(16);
         Input.clear();
      }

   }

   /**
    * Draws the question page one character at a time with a four-way outline, applying signs as
    * their positions are reached, then draws the answers.
    */
   private static void drawQuestion(Graphics g) {
      drawScene(g);
      if (UiLayer.panelReady) {
         String text = hintText;
         short[] signs = hintSigns;
         int[] rect = dialogRect;
         int x = rect[1];
         int y = rect[2] + 3;
         int lines = 0;
         g.setColor(textColor);
         g.setFont(FontSet.plain);

         for(int index = textStart; index < textEnd; ++index) {
            boolean newLine = false;
            int signPos = 0;
            int signCount = 0;

            // each sign is a triple: text position, sign type, argument
            while(signCount < signs.length / 3) {
               if (index != signs[signPos]) {
                  signPos += 3;
                  ++signCount;
                  continue;
               }

               // Only the first sign found at this position is applied; the break after the switch
               // leaves the search.
               switch(signs[signPos + 1]) {
               case 0:
                  newLine = true;
                  break;
               case 1:
                  break;
               case 2:
                  short style = signs[signPos + 2];
                  g.setColor(styleColor(style));
                  g.setFont(styleFont(style));
                  break;
               case 3:
                  g.setColor(styleColor(0));
                  g.setFont(styleFont(0));
                  break;
               default:
                  System.out.println("matchDialogSign():no match the dialog text sign = " + signs[signCount + 1]);
               }
               break;
            }

            char ch = text.charAt(index);
            // A new row starts on a type 0 sign, or when the character would pass the panel's
            // right edge.
            if (newLine || x + g.getFont().charWidth(ch) > rect[1] + rect[3]) {
               ++lines;
               x = rect[1];
               y += FontSet.lineHeight;
               // On the fourth row break the page ends here: textEnd becomes this index, and the
               // loop condition stops at the next step.
               if (lines >= 4) {
                  textEnd = index;
                  continue;
               }
            }

            // Four copies offset by one pixel in colour 65535 form the outline, then the character
            // is drawn in the current style colour.
            savedColor = g.getColor();
            g.setColor(65535);
            g.drawChar(ch, x + 1, y, 20);
            g.drawChar(ch, x - 1, y, 20);
            g.drawChar(ch, x, y + 1, 20);
            g.drawChar(ch, x, y - 1, 20);
            g.setColor(savedColor);
            g.drawChar(ch, x, y, 20);
            x += g.getFont().charWidth(ch);
            // Drawing the last character moves textEnd to the text end, which is how
            // updateQuestion tells that the whole text has been seen.
            if (index == text.length() - 1) {
               textEnd = text.length();
            }
         }

         drawOptions(g, optionRect, 65535, 11010048);
      }
   }

   /**
    * Draws visibleRows answers starting at scrollOffset, one lineHeight apart. The selected row
    * uses colour 126 and the others 65535.
    */
   private static void drawOptions(Graphics g, int[] rect, int color, int outline) {
      int x = rect[1];
      int y = rect[2] + 3;
      int width = rect[3];
      int lineHeight = FontSet.lineHeight;

      for(int row = scrollOffset; row < visibleRows + scrollOffset; ++row) {
         if (optionIndex == row) {
            Util.drawStringInRect(g, options[row], x, y + lineHeight * (row - scrollOffset), width, FontSet.lineHeight, 126, 11010048);
         } else {
            Util.drawStringInRect(g, options[row], x, y + lineHeight * (row - scrollOffset), width, FontSet.lineHeight, 65535, 11010048);
         }
      }

   }

   /**
    * Advances the animation of every active actor in list order, reading the next slot into
    * drawIndex first.
    */
   public static void animateActors() {
      for(int i = firstActor; i >= 0; i = drawIndex) {
         drawIndex = nextActor[i];
         actors[i].animate();
      }

   }

   /**
    * Runs actor animation under the dialog and, once the panel is ready, handles page advance on
    * mask 16384.
    */
   private static void updateDialog() {
      animateActors();
      if (!UiLayer.panelReady) {
         return;
      }

      switch(textMode) {
      case 2:
         if (Input.isPressed(16384)) {
            pulseCounter = 0;
            break;
         }

         // this mode confirms itself after a short delay
         if (++pulseCounter > 18) {
            pulseCounter = 0;
            // Counts to 19 frames and then sets bit 16384 in the input state; a real press resets
            // the count.
            Input.state |= 16384;
         }
         break;
      default:
         break;
      }

      if (Input.isPressed(16384)) {
         // On the last page the panel closes and the script resumes in state 16. Otherwise the
         // next page starts at textEnd, in the colour the last page ended with.
         if (textEnd == dialogText.length()) {
            UiLayer.hidePanel(UiLayer.mainPanel);
            setState(16);
         } else {
            textStart = textEnd;
            textEnd = dialogText.length();
            textColor = savedColor;
         }

         Input.clear();
      }

   }

   /**
    * Draws the scene, then, once the panel is ready, the portrait and text. Modes 0 and 3 show a
    * portrait, mirrored by setMirror(-1) for variant 1; mode 1 shows text only; mode 2 adds
    * nothing beyond the scene.
    */
   private static void drawDialog(Graphics g) {
      drawScene(g);
      switch(textMode) {
      case 0:
      case 3:
         if (dialogVariant == 0) {
            if (UiLayer.panelReady) {
               drawPortrait(g, dialogBox);
               drawDialogText(g, 2, -1, dialogRect, 2302755);
               return;
            }
            break;
         }

         if (UiLayer.panelReady) {
            dialogBox.setMirror(-1);
            drawPortrait(g, dialogBox);
            drawDialogText(g, 2, -1, dialogRect, 2302755);
            return;
         }
         break;
      case 1:
         if (UiLayer.panelReady) {
            drawDialogText(g, 2, -1, dialogRect, 2302755);
         }
         break;
      case 2:
         return;
      default:
         break;
      }

   }

   /**
    * The two-row counterpart of the question renderer, drawing through CharRenderer with an
    * outline in colour 2302755. The first row starts 8 pixels in and later rows 4 pixels in.
    */
   private static void drawDialogText(Graphics g, int maxLines, int unusedArg, int[] rect, int outlineColor) {
      int x = rect[1] + 8;
      int y = rect[2] + 8;
      int lines = 0;
      g.setColor(textColor);
      g.setFont(FontSet.plain);

      for(int index = textStart; index < textEnd; ++index) {
         boolean newLine = false;
         int signPos = 0;
         int signCount = 0;

         // each sign is a triple: text position, sign type, argument
         while(signCount < dialogSigns.length / 3) {
            if (index != dialogSigns[signPos]) {
               signPos += 3;
               ++signCount;
               continue;
            }

            switch(dialogSigns[signPos + 1]) {
            case 0:
               newLine = true;
               break;
            case 1:
               // A type 1 sign passes its argument minus one to dialogActor.playDialogAction while
               // this character is drawn.
               if (dialogActor != null) {
                  dialogActor.playDialogAction(dialogSigns[signPos + 2] - 1);
               }
               break;
            case 2:
               short style = dialogSigns[signPos + 2];
               g.setColor(styleColor(style));
               g.setFont(styleFont(style));
               break;
            case 3:
               g.setColor(styleColor(0));
               g.setFont(styleFont(0));
               break;
            default:
               System.out.println("matchDialogSign():no match the dialog text sign = " + dialogSigns[signCount + 1]);
            }
            break;
         }

         char ch = dialogText.charAt(index);
         if (newLine || x + g.getFont().charWidth(ch) > rect[1] + rect[3]) {
            ++lines;
            x = rect[1] + 4;
            y += FontSet.lineHeight;
            // The second row break ends the page, so a page holds two rows.
            if (lines >= 2) {
               textEnd = index;
               continue;
            }
         }

         savedColor = g.getColor();
         g.setColor(2302755);
         CharRenderer.drawString(g, "" + ch, x + 1, y, 20, 2302755);
         CharRenderer.drawString(g, "" + ch, x - 1, y, 20, 2302755);
         CharRenderer.drawString(g, "" + ch, x, y + 1, 20, 2302755);
         CharRenderer.drawString(g, "" + ch, x, y - 1, 20, 2302755);
         g.setColor(savedColor);
         CharRenderer.drawString(g, "" + ch, x, y, 20, savedColor);
         x += g.getFont().charWidth(ch);
         if (index == dialogText.length() - 1) {
            textEnd = dialogText.length();
         }
      }

      // Kept so updateDialog can start the next page in the colour this one ended with.
      savedColor = g.getColor();
   }

   /**
    * Maps entry 1 of a text style to a font: 0 plain, 1 medium, 2 large, and any other value
    * plain.
    */
   private static Font styleFont(int index) {
      switch(GameData.textStyles[index][1]) {
      case 0:
         return FontSet.plain;
      case 1:
         return FontSet.medium;
      case 2:
         return FontSet.large;
      default:
         return FontSet.plain;
      }
   }

   /**
    * Entry 0 of a text style indexes FontSet.colors, except that 0 gives 16777215.
    */
   private static int styleColor(int index) {
      short style = GameData.textStyles[index][0];
      switch(style) {
      case 0:
         return 16777215;
      default:
         return FontSet.colors[style];
      }
   }

   /**
    * Advances and renders the box, then returns whether it is now in state 4; a null box gives
    * false.
    */
   public static boolean drawDialogBox(Graphics g, DialogBox box) {
      if (box == null) {
         return false;
      }

      box.nextFrame();
      box.render(g, null);
      return box.isInState(4);
   }

   /**
    * Draws first and then advances the frame, the reverse order of drawDialogBox; a null box is
    * ignored.
    */
   private static void drawPortrait(Graphics g, DialogBox box) {
      if (box == null) {
         return;
      }

      box.draw(g);
      box.nextFrame();
   }

   /**
    * Draws the kill tally while bonusStage is set. killsThisLevel rises by one per frame up to
    * killBonus, at 100 points each, so a killBonus of 12 ends on 1200. The text is built before
    * the increment, so the shown count lags one frame.
    */
   private static void drawBonus(Graphics g) {
      drawScene(g);
      animateActors();
      if (battle != null && bonusStage) {
         String tally = "\u6d88\u706d\u654c\u4eba: " + killsThisLevel + " X 100 |\u672c\u5173\u79ef\u5206 : " + killsThisLevel * 100;
         if (++killsThisLevel > killBonus) {
            killsThisLevel = killBonus;
         }

         UiLayer.drawTranslucentBox(g, 0, 100, 240, 60, -1507646685, 0);
         Util.drawLines(wrappedText = Util.wrapText(tally, FontSet.plain, 200), 10, 110, 65310, 0, 20);
      }

   }

   /**
    * Runs once per frame from run. While paused it draws only the paused screen and waits for mask
    * 8192. Otherwise each case updates, then draws only if the state is unchanged, because the
    * update may have called setState and the old drawing code does not fit the new state.
    */
   protected final void paint(Graphics graphics) {
      if (!running) {
         return;
      }

      // ScreenAdapter wraps the system Graphics, and all drawing goes through its graphics object.
      ScreenAdapter.attach(graphics);
      Graphics screen = ScreenAdapter.graphics;
      if (paused) {
         screen.setColor(0);
         screen.fillRect(0, 0, FontSet.screenWidth, FontSet.screenHeight);
         screen.setColor(16777215);
         screen.drawString("\u6e38\u620f\u6682\u505c", FontSet.centerX, FontSet.centerY, 17);
         screen.drawString("\u8fd4\u56de", 235, FontSet.screenHeight, 40);
         if (Input.isPressed(8192)) {
            paused = false;
            Input.clear();
            PlatformMenu.onKey(0);
            if (state == 4) {
               player.setAnimation(0, -1, true);
            }

            if (MusicPlayer.enabled) {
               MusicPlayer.play(0);
            }
         }

         return;
      }

      GameCanvas.graphics = screen;
      directGraphics = DirectUtils.getDirectGraphics(screen);
      UiLayer.layout = UiLayer.currentLayout();
      switch(state) {
      case 0:
         // On leaving the splash, platform mode 0 asks about music in state 22; other modes take
         // the platform's sound choice and go to the menu.
         if (PlatformMenu.finished) {
            PlatformMenu.finished = false;
            if (PlatformMenu.mode == 0) {
               setState(22);
               return;
            }

            MusicPlayer.enabled = PlatformMenu.soundChoice;
            setState(2);
            return;
         }

         PlatformMenu.updateSplash();
         PlatformMenu.drawSplash(screen);
         return;
      case 2:
         updateMenu();
         if (state == 2) {
            if (running) {
               clearScreen(screen, 0);
               if (background != null) {
                  screen.drawImage(background, 0, 0, 20);
               }

               // Index 2 is drawn in a different colour from the other items.
               if (menuIndex == 2) {
                  screen.setColor(16711680);
               } else {
                  screen.setColor(16777215);
               }

               screen.setFont(FontSet.plain);
               int stringWidth = screen.getFont().stringWidth(mainMenuItems[menuIndex]);
               // Pre-increment then modulo keeps arrowFrame in the range 0 to 4.
               arrowFrame = ++arrowFrame % 5;
               if (arrowImages[0] != null) {
                  screen.drawImage(arrowImages[0], FontSet.centerX - arrowImages[0].getWidth() - stringWidth / 2 - arrowFrame, 294, 36);
                  screen.drawImage(arrowImages[1], FontSet.centerX + arrowImages[1].getWidth() + stringWidth / 2 + arrowFrame, 294, 40);
               }

               screen.drawString(mainMenuItems[menuIndex], FontSet.centerX, 297, 33);
               if (showNoSave) {
                  Util.drawMessageBox(screen, noSaveMessage, null, null, 16777215, 0);
               }

               if (showDeleteConfirm) {
                  Util.drawMessageBox(screen, deleteSaveMessage, "\u786e\u5b9a", "\u8fd4\u56de", 16777215, 0);
               }
            }

            return;
         }
         break;
      case 3:
         updateLoading();
         if (state == 3) {
            drawLoading(screen);
            return;
         }
         break;
      case 4:
         updateGameInput();
         if (state == 4) {
            drawGameHud(screen);
            return;
         }
         break;
      case 7:
         updatePauseMenu();
         if (state == 7) {
            drawPauseMenu(screen);
            return;
         }
         break;
      case 8:
         if (PlatformMenu.finished) {
            PlatformMenu.finished = false;
            // When the exit dialog finishes, the game returns to the previous state; running turns
            // false if the exit goes ahead.
            setState(previousState);
            return;
         }

         running = PlatformMenu.updateExit();
         PlatformMenu.drawExit(screen);
         return;
      case 9:
         if (Input.isPressed(8192)) {
            Input.clear();
            setState(previousState);
         } else if (Input.isPressed(8)) {
            // Mask 8 pages forward and mask 4 pages back, stopping at the ends; drawList
            // recomputes pageCount.
            if (pageIndex < pageCount - 1) {
               ++pageIndex;
            }
         } else if (Input.isPressed(4) && pageIndex > 0) {
            --pageIndex;
         }

         if (state == 9) {
            drawHelpPage(screen);
            return;
         }
         break;
      case 10:
         if (Input.isPressed(8192)) {
            Input.clear();
            setState(previousState);
         } else if (Input.isPressed(8)) {
            if (pageIndex < pageCount - 1) {
               ++pageIndex;
            }
         } else if (Input.isPressed(4) && pageIndex > 0) {
            --pageIndex;
         }

         if (state == 10) {
            drawAboutPage(screen);
            return;
         }
         break;
      case 15:
         updateDialog();
         if (state == 15) {
            drawDialog(screen);
            return;
         }
         break;
      case 16:
         // While bonusStage is set the script waits. The first key fills the tally at once; a
         // second key adds killBonus * 100 to the score and ends the bonus.
         if (!bonusStage) {
            ScriptEngine.run();
         }

         if (battle != null && bonusStage && Input.anyPressed()) {
            if (killsThisLevel < killBonus) {
               killsThisLevel = killBonus;
            } else {
               bonusStage = false;
               PlayerActor.score += killBonus * 100;
               killsThisLevel = 0;
            }
         }

         if (state == 16) {
            drawBonus(screen);
            return;
         }
         break;
      case 17:
         if (cameraSteps == 0) {
            setState(17);
         } else {
            // Each frame the fixed-point position advances one step, and the camera is placed at
            // its pixel part before the world updates.
            --cameraSteps;
            cameraX += cameraStepX;
            cameraY += cameraStepY;
            Camera.moveTo(cameraX >> 8, cameraY >> 8);
            updateCamera();
         }

         if (state == 17) {
            drawScene(screen);
            return;
         }
         break;
      case 18:
         updateQuestion();
         if (state == 18) {
            drawQuestion(screen);
            return;
         }
         break;
      case 19:
         updateWorld();
         if (state == 19) {
            drawScene(screen);
            return;
         }
         break;
      case 20:
         if (Input.isPressed(8192)) {
            setState(4);
         }

         if (state == 20) {
            // Player attributes are printed at fixed positions over the stats image.
            screen.drawImage(statsImage, 0, 0, 0);
            screen.setColor(0);
            screen.drawString(player.attributes[19] + "", 141, 36, 0);
            screen.drawString(player.attributes[7] + "/" + player.attributes[15], 141, 59, 0);
            screen.drawString(player.attributes[1] + "/" + player.attributes[2], 76, 92, 0);
            screen.drawString(player.attributes[3] + "/" + player.attributes[4], 76, 112, 0);
            screen.drawString(player.attributes[5] + "", 76, 134, 0);
            screen.drawString(player.attributes[6] + "", 76, 155, 0);
            if (statsIndex >= 0) {
               // The item text scrolls 2 pixels per frame. Once its offset passes minus its width,
               // it restarts from statsRect[3].
               int textWidth = TextScroller.drawScrolling(screen, ScriptEngine.itemTexts[2 * statsIndex + 1], statsScroll -= 2, statsRect[0], statsRect[1], statsRect[2], statsRect[3], 20);
               if (-statsScroll > textWidth) {
                  statsScroll = statsRect[3];
               }
            }

            return;
         }
         break;
      case 21:
         if (Input.isPressed(20480)) {
            // The assignment toggles the flag. Music stops when the flag becomes false, and
            // restarts on leaving if it is enabled.
            if (!(MusicPlayer.enabled = !MusicPlayer.enabled)) {
               MusicPlayer.stop();
            }
         } else if (Input.isPressed(8192)) {
            if (MusicPlayer.enabled) {
               MusicPlayer.play(0);
            }

            setState(previousState);
         }

         if (state == 21) {
            clearScreen(screen, 0);
            screen.setColor(16777215);
            screen.drawString("\u97f3\u4e50: " + (MusicPlayer.enabled ? "\u5f00\u542f" : "\u5173\u95ed"), FontSet.centerX, FontSet.centerY, 33);
            screen.drawString(!MusicPlayer.enabled ? "\u5f00\u542f" : "\u5173\u95ed", 5, 315, 36);
            screen.drawString("\u8fd4\u56de", 235, 315, 40);
            return;
         }
         break;
      case 22:
         if (Input.isPressed(4096)) {
            MusicPlayer.enabled = true;
            setState(2);
         } else if (Input.isPressed(8192)) {
            MusicPlayer.enabled = false;
            setState(2);
         }

         if (state == 22) {
            clearScreen(screen, 0);
            screen.setColor(16777215);
            screen.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", FontSet.centerX, FontSet.centerY, 33);
            screen.drawString("\u662f", 5, 315, 36);
            screen.drawString("\u5426", 235, 315, 40);
            return;
         }
         break;
      case 23:
         // During the 30 countdown frames, any key skips the message and unloads the level with
         // all its resources.
         if (exitTimer > 0) {
            --exitTimer;
            if (Input.anyPressed()) {
               exitTimer = 0;
               unloadLevel(true);
            }
         } else {
            // At the prompt, mask 20480 resets the countdown and the boss and reloads the current
            // map in mode 1, while 8192 goes to the main menu.
            if (Input.isPressed(20480)) {
               Input.clear();
               if (battle != null) {
                  battle.restart();
               }

               playTime = 0;
               showTimer = false;
               loadPending = false;
               loadMode = 1;
               setState(3);
            }

            if (Input.isPressed(8192)) {
               Input.clear();
               setState(2);
            }
         }

         if (state == 23) {
            clearScreen(screen, 0);
            if (exitTimer > 0) {
               Util.drawOutlinedString(screen, "\u6e38\u620f\u7ed3\u675f", FontSet.centerX, FontSet.centerY, 33, 16777215, 2302755);
               break;
            }

            Util.drawMessageBox(screen, "\u662f\u5426\u7ee7\u7eed\u6e38\u620f?", "\u662f", "\u5426", 0, 16777215);
            return;
         }
         break;
      case 25:
         // Either key saves and returns to the pause menu or the main menu, depending on where the
         // ranking was opened.
         if (Input.isPressed(4096)) {
            SaveStore.save("CS_GAME", 1);
            if (previousState == 7) {
               setState(7);
            } else {
               setState(2);
            }
         }

         if (Input.isPressed(8192)) {
            SaveStore.save("CS_GAME", 1);
            if (previousState == 7) {
               setState(7);
            } else {
               setState(2);
            }
         }

         if (state == 25) {
            drawRanking(screen);
         }
         break;
      case 27:
         // After the first text finishes, the second image loads and the typewriter restarts.
         // After the second, a new game starts on map 0.
         if (textStep == 2 && textDone) {
            background = Util.loadImage("story2");
            textDone = false;
            resetStory();
            --textStep;
         }

         if (textStep == 1 && textDone) {
            clearData();
            loadMode = 0;
            startLoading(0);
         }

         if (state == 27) {
            clearScreen(screen, 0);
            if (textStep == 2) {
               // Both texts use the area {0, 0, 50, 230, 0}: x 0, y 50 and 230 pixels wide, plus
               // the 4-pixel inset in drawText.
               drawText(screen, "\u67d0\u5546\u4e1a\u5927\u53a6\u906d\u5230\u6050\u6016\u5206\u5b50\u52ab\u6301\uff0c\u5927\u53a6\u5185\u7684\u4eba\u5458\u6210\u4e3a\u4eba\u8d28\uff0c\u52ab\u532a\u8981\u6c42\u653f\u5e9c\u572824\u4e2a\u5c0f\u65f6\u4e4b\u5185\u4ea4\u51fa\u5927\u91cf\u8d4e\u91d1\u5e76\u63d0\u4f9b\u76f4\u5347\u98de\u673a\u4f9b\u4ed6\u4eec\u9003\u8dd1\u3002\u7531\u4e8e\u52ab\u532a\u7684\u706b\u529b\u5f3a\u5927\u548c\u8857\u9053\u7684\u5c01\u95ed\u5730\u5f62\uff0c\u6574\u4e2a\u5546\u4e1a\u5927\u53a6\u88ab\u4e25\u5bc6\u7684\u9632\u5b88\u8d77\u6765.", new int[]{0, 0, 50, 230, 0});
               break;
            }

            drawText(screen, "\u6b64\u65f6\u6211\u4eec\u7684\u4e3b\u89d2\uff0c\u4e00\u540d\u4fbf\u8863\u8b66\u5bdf\u963f\u6f6e\u5b64\u519b\u6df1\u5165\uff0c\u8bef\u6253\u8bef\u649e\uff0c\u667a\u53d6\u8d3c\u5bc7\uff0c\u89e3\u6551\u4e86\u5927\u91cf\u4eba\u8d28\u3002\u7a76\u7adf\u7279\u8b66\u963f\u6f6e\u80fd\u4e0d\u80fd\u572824\u5c0f\u65f6\u4e4b\u5185\u6b7c\u706d\u532a\u9996\u5462\uff1f", new int[]{0, 0, 50, 230, 0});
            return;
         }
         break;
      case 28:
         if (Input.isPressed(8192)) {
            Input.clear();
            setState(2);
         }

         if (state == 28) {
            clearScreen(screen, 0);
            screen.setColor(16777215);
            screen.drawString("\u606d\u559c\u901a\u5173\uff01", FontSet.centerX, FontSet.centerY, 33);
            screen.drawString("\u8fd4\u56de", 235, 315, 40);
            return;
         }
         break;
      case 29:
         if (PlatformMenu.finished) {
            PlatformMenu.finished = false;
            // After the purchase screen, a buyer resumes in place. Otherwise the player is moved
            // 100 pixels left, back below the x 500 line that updateGameInput checks.
            if (PlatformMenu.purchased) {
               player.setAnimation(0, -1, true);
               player.resetPose();
               setState(4);
            } else {
               int playerX = player.posX >> 8;
               int playerY = player.posY >> 8;
               playerX -= 100;
               player.setPosition(playerX, playerY);
               setState(4);
            }

            if (MusicPlayer.enabled) {
               MusicPlayer.play(0);
               return;
            }
            break;
         }

         PlatformMenu.updatePurchase();
         PlatformMenu.drawPurchase(screen);
         return;
      case 99:
         // Mask 20480 confirms: everything is unloaded and the game goes to the menu. Mask 8192
         // returns to the pause menu.
         if (Input.isPressed(20480)) {
            Input.clear();
            unloadLevel(true);
            setState(2);
         }

         if (Input.isPressed(8192)) {
            Input.clear();
            setState(7);
         }

         if (state == 99) {
            clearScreen(screen, 0);
            Util.drawOutlinedString(screen, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", FontSet.centerX, FontSet.centerY, 33, 240895, -1);
            screen.drawString("\u786e\u5b9a", 0, FontSet.screenHeight, 36);
            screen.drawString("\u8fd4\u56de", FontSet.screenWidth, FontSet.screenHeight, 40);
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * ORs the key's mapped bits into Input.state, so several keys can be held at once; keyReleased
    * clears them again. pointerPressed also calls this to fake keys. While paused, a key code of 7
    * or -7 resumes the music and play.
    */
   protected final void keyPressed(int keyCode) {
      PlatformMenu.onKey(keyCode);
      int mapped = Input.mapKey(keyCode);
      Input.setState(Input.state |= mapped);
      int abs = Math.abs(keyCode);
      if (paused) {
         if (abs == 7) {
            MusicPlayer.resume(0, -1);
            paused = false;
            Input.clear();
            if (PlatformMenu.keyState == 1) {
               PlatformMenu.keyState = 0;
            }
         }
      }
   }

   /**
    * Clears only this key's mapped bits, leaving other held keys set.
    */
   protected final void keyReleased(int keyCode) {
      int mapped = Input.mapKey(keyCode);
      Input.setState(Input.state &= ~mapped);
   }

   /**
    * Turns touches inside the game area into keyPressed calls, using coordinates local to
    * ScreenAdapter's offset; touches outside are forwarded. On several screens the 50-pixel
    * squares at the bottom corners act as codes 6 and 7.
    */
   protected final void pointerPressed(int x, int y) {
      if (ScreenAdapter.contains(x, y, new int[]{ScreenAdapter.offsetX, ScreenAdapter.offsetY, FontSet.screenWidth, FontSet.screenHeight})) {
         int localX = x - ScreenAdapter.offsetX;
         int localY = y - ScreenAdapter.offsetY;
         if (paused) {
            if (localX > 190 && localX < 240 && localY > 270 && localY < 320) {
               keyPressed(7);
            }

            if (localX > 0 && localX < 50 && localY > 270 && localY < 320) {
               keyPressed(6);
            }

            return;
         }

         switch(state) {
         case 0:
         case 8:
         case 21:
            if (localX > 190 && localX < 240 && localY > 270 && localY < 320) {
               keyPressed(7);
            }

            if (localX > 0 && localX < 50 && localY > 270 && localY < 320) {
               keyPressed(6);
               return;
            }
            break;
         case 2:
            if (showNoSave) {
               keyPressed(5);
               return;
            }

            if (showDeleteConfirm) {
               if (localX < 30 && localY > 183 && localY < 213) {
                  keyPressed(6);
                  return;
               }

               if (localX > 210 && localX < 240 && localY > 183 && localY < 213) {
                  keyPressed(7);
                  return;
               }
               break;
            }

            // On the menu, zones left of, right of and on the item send the Canvas KEY_NUM4,
            // KEY_NUM6 and KEY_NUM5 codes (52, 54, 53).
            if (localX > FontSet.centerX - 50 && localX < FontSet.centerX - 20 && localY > 270 && localY < 310) {
               keyPressed(52);
            }

            if (localX > FontSet.centerX + 20 && localX < FontSet.centerX + 50 && localY > 270 && localY < 310) {
               keyPressed(54);
            }

            if (localX > FontSet.centerX - 20 && localX < FontSet.centerX + 20 && localY > 270 && localY < 310) {
               keyPressed(53);
               return;
            }
            break;
         case 4:
            // In play, fixed zones send code 7, KEY_NUM0, KEY_STAR, KEY_NUM7 and KEY_NUM9 before
            // any steering is tried.
            if (localX > 205 && localX < 240 && localY > 290 && localY < 320) {
               keyPressed(7);
               return;
            }

            if (localX > 200 && localX < 240 && localY > 0 && localY < 50) {
               keyPressed(48);
               return;
            }

            if (localX < 120 && localY < 50) {
               keyPressed(42);
               return;
            }

            if (localX < 50 && localY > 250 && localY < 300) {
               keyPressed(55);
               return;
            }

            if (localX > FontSet.centerX && localX < 205 && localY > 300) {
               keyPressed(57);
               return;
            }

            // other touches steer relative to the player's bounds in world coordinates
            int worldX = localX + Camera.left;
            int worldY = localY + Camera.top;
            player.getBounds(1, GameActor.tempRect);
            int midX = (GameActor.tempRect[0] + GameActor.tempRect[2]) / 2;
            int midY = (GameActor.tempRect[1] + GameActor.tempRect[3]) / 2;
            // A touch on the player sends code 5. Beside the player (y within its bounds) it sends
            // KEY_NUM6 or KEY_NUM4 by side; above or below (x within the bounds widened by 10)
            // KEY_NUM2 or KEY_NUM8; otherwise, above the centre, KEY_NUM3 or KEY_NUM1. Touches at
            // world x 20 or less skip the two band tests.
            if (Util.containsPoint(GameActor.tempRect, worldX, worldY)) {
               keyPressed(5);
               return;
            }

            if (worldY > GameActor.tempRect[1] && worldY < GameActor.tempRect[3] && worldX > 20) {
               keyPressed(worldX > midX ? 54 : 52);
               return;
            }

            if (worldX > GameActor.tempRect[0] - 10 && worldX < GameActor.tempRect[2] + 10 && worldX > 20) {
               keyPressed(worldY < midY ? 50 : 56);
               return;
            }

            if (worldX > midX && worldY < midY) {
               keyPressed(51);
               return;
            }

            if (worldX < midX && worldY < midY) {
               keyPressed(49);
            }
            break;
         case 7:
            if (localX > 190 && localX < 240 && localY > 270 && localY < 320) {
               keyPressed(7);
               return;
            }

            if (localX > 0 && localX < 50 && localY > 270 && localY < 320) {
               keyPressed(6);
               return;
            }

            int offset = 0;
            // Uses the same row layout as drawPauseMenu: tapping a row selects it, and tapping the
            // selected row confirms with KEY_NUM5.
            int startY = FontSet.centerY - pauseMenuItems.length / 2 * (FontSet.lineHeight + 5);

            for(int i = 0; i < pauseMenuItems.length; ++i) {
               if (pauseMenuItems[i] == null) {
                  offset -= FontSet.lineHeight + 5;
               } else if (localX > FontSet.centerX - 50 && localX < FontSet.centerX + 50 && localY > startY + i * (FontSet.lineHeight + 5) + offset && localY < startY + (i + 1) * (FontSet.lineHeight + 5) + offset) {
                  if (menuIndex == i) {
                     keyPressed(53);
                  } else {
                     menuIndex = i;
                  }
               }
            }

            return;
         case 9:
         case 10:
            // On the help and about screens, touches left and right of centre send KEY_NUM4 and
            // KEY_NUM6.
            if (localX > FontSet.centerX - 30 && localX < FontSet.centerX && localY > 270 && localY < 300) {
               keyPressed(52);
            } else if (localX > FontSet.centerX && localX < FontSet.centerX + 30 && localY > 270 && localY < 300) {
               keyPressed(54);
            }

            if (localX > 190 && localX < 240 && localY > 270 && localY < 320) {
               keyPressed(7);
               return;
            }

            if (localX > 0 && localX < 50 && localY > 270 && localY < 320) {
               keyPressed(6);
               return;
            }
            break;
         case 15:
         case 16:
            // Any touch in the dialog or script state sends code 5.
            keyPressed(5);
            return;
         case 23:
            if (localX < 40 && localY > 183 && localY < 213) {
               keyPressed(6);
               return;
            }

            if (localX > 200 && localY > 183 && localY < 213) {
               keyPressed(7);
               return;
            }
            break;
         case 27:
            keyPressed(5);
            return;
         case 28:
         case 99:
            if (localX > 190 && localX < 240 && localY > 270 && localY < 320) {
               keyPressed(7);
            }

            if (localX > 0 && localX < 50 && localY > 270 && localY < 320) {
               keyPressed(6);
               return;
            }
            break;
         case 29:
            PlatformMenu.onPointer(localX, localY);
            return;
         default:
            break;
         }

         return;
      }

      ScreenAdapter.forwardPointer(x, y, this);
   }

   protected final void pointerReleased(int x, int y) {
      Input.clear();
   }

   /**
    * Frame loop: polls input, paints synchronously through serviceRepaints, then yields until 60
    * ms after the frame began. A slow frame is not made up later. When running turns false, the
    * MIDlet is destroyed.
    */
   public final void run() {
      while(running) {
         long frameEnd = System.currentTimeMillis() + 60L;
         Input.update();
         this.repaint();
         this.serviceRepaints();

         while(frameEnd > System.currentTimeMillis()) {
            Thread.yield();
         }
      }

      CMIDlet.instance.destroyApp(true);
   }

   /**
    * Resets the clip to the full screen before filling, so an earlier clip cannot limit the clear.
    */
   private static void clearScreen(Graphics g, int color) {
      g.setColor(color);
      g.setClip(0, 0, FontSet.screenWidth, FontSet.screenHeight);
      g.fillRect(0, 0, FontSet.screenWidth, FontSet.screenHeight);
   }

   /**
    * Drops per-map data; with releaseAll it also releases animations, sprites and the resource
    * cache. Timeline and focus go back to -1 and the bonus is cleared.
    */
   public static void unloadLevel(boolean releaseAll) {
      GameData.actorData = null;
      GameData.actorOffsets = null;
      actorSlots = null;
      actorMasks = null;
      if (world != null) {
         world.map.release(releaseAll);
      }

      if (releaseAll) {
         for(int i = 0; i < GameData.animationCount; ++i) {
            if (GameData.animations[i] != null) {
               GameData.animations[i].release();
               GameData.animations[i] = null;
               System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
            }
         }

         for(int i = 0; i < GameData.sprites.length; ++i) {
            if (GameData.sprites[i] != null) {
               GameData.sprites[i].release();
               GameData.sprites[i] = null;
            }
         }

         ResourceMap.cache = null;
      }

      GameData.timelineLengths = null;
      GameData.timelineActorCounts = null;
      GameData.timelineActors = null;
      GameData.timelineFrames = null;
      timelineIndex = -1;
      timelineStep = -1;
      focusSlot = -1;
      ScriptEngine.scriptData = null;
      ScriptEngine.scriptLabels = null;
      ScriptEngine.dialogTexts = null;
      Effects.clearAll();
      Effects.pool = null;
      killBonus = 0;
      bonusStage = false;
      System.gc();
   }

   /**
    * For a map actor this is the class of its template; a negative id clears it to -1.
    */
   public static void setPendingClass(int actorId) {
      pendingClassId = actorId < 0 ? -1 : GameData.classIds[GameData.actorData[0 + GameData.actorOffsets[actorId]]];
   }

   /**
    * Takes the head of the free list and builds there the object that the actor's class needs. On
    * successful activation it links the slot at the head of the active list. A negative id uses
    * pendingClassId. Returns null if activation fails.
    */
   public static GameActor spawnActor(int actorId, boolean force) {
      Debug.check(freeActor >= 0, "No available actor shells!");
      Debug.check(actorId < 0 || actorSlots[actorId] < 0, "actor #" + actorId + " has been already activated.");
      short slot = (short)freeActor;

      create: {
         if (actorId >= 0 || force) {
            int classId;
            if (actorId >= 0) {
               // An actor with bit 2 set is not built unless forced; the shell already in the slot
               // is activated as it is.
               if ((GameData.actorData[2 + GameData.actorOffsets[actorId]] & 2) != 0 && !force) {
                  break create;
               }

               short templateId = GameData.actorData[0 + GameData.actorOffsets[actorId]];
               classId = GameData.classIds[templateId];
            } else {
               classId = pendingClassId;
            }

            if (classId < 0) {
               Debug.error("ClassID \u4e0d\u5b58\u5728 ");
            } else {
               switch(classId) {
               case 2:
                  actors[slot] = new NpcActor();
                  break;
               case 3:
                  actors[slot] = new BossActor();
                  break;
               case 21:
               case 22:
               case 23:
               case 24:
               case 25:
               case 26:
               case 29:
               case 30:
               case 31:
               case 32:
               case 33:
               case 34:
               case 68:
                  actors[slot] = new EnemyActor();
                  break;
               case 27:
               case 28:
               case 52:
               case 53:
               case 54:
               case 55:
               case 201:
                  actors[slot] = new LinkedActor();
                  break;
               default:
                  // Slot 0 keeps the player object when the class is not listed.
                  if (actors[slot] != player) {
                     actors[slot] = new GameActor();
                  }
               }

               actors[slot].ownerSlot = -1;
               if (pendingClassId >= 0) {
                  pendingClassId = -1;
               }
            }
         }
      }

      if (slot < 0) {
         return null;
      }

      // The slot leaves the free list only when activate succeeds; otherwise it stays free for the
      // next spawn.
      if (actors[slot].activate(slot, actorId, force)) {
         if (actorId >= 0) {
            actorSlots[actorId] = slot;
         }

         // move the slot from the free list to the head of the active list
         if ((freeActor = nextActor[slot]) >= 0) {
            prevActor[freeActor] = -1;
         }

         nextActor[slot] = firstActor;
         if (firstActor >= 0) {
            prevActor[firstActor] = slot;
         }

         firstActor = slot;
         Debug.actorAdded();
         return actors[slot];
      }

      return null;
   }

   /**
    * Deactivates the actor in a slot. If that succeeds, it clears the actorSlots entry and moves
    * the slot from the active list to the head of the free list. Returns the released actor, or
    * null.
    */
   public static GameActor releaseActor(int slot) {
      int actorId;
      Debug.check((actorId = actors[slot].actorId) < 0 || actorSlots[actorId] >= 0, "actor " + actorId + " has not been activated yet.");
      if (actors[slot].deactivate()) {
         if (actorId >= 0) {
            actorSlots[actorId] = -1;
         }

         // unlink from the active list and push onto the free list
         if (prevActor[slot] >= 0) {
            nextActor[prevActor[slot]] = nextActor[slot];
         } else {
            firstActor = nextActor[slot];
         }

         if (nextActor[slot] >= 0) {
            prevActor[nextActor[slot]] = prevActor[slot];
         }

         prevActor[slot] = -1;
         nextActor[slot] = freeActor;
         if (freeActor >= 0) {
            prevActor[freeActor] = slot;
         }

         freeActor = slot;
         Debug.actorCount--;
         return actors[slot];
      }

      return null;
   }

   /**
    * Returns the actor for a map id, spawning it by force and calling init when it is inactive.
    * Any exception there is dropped, and the lookup below still runs.
    */
   public static GameActor getActor(int actorId) {
      try {
         if (actorSlots[actorId] < 0) {
            spawnActor(actorId, true).init();
         }
      } catch (Exception e) {
      }

      return actors[actorSlots[actorId]];
   }

   /**
    * Draws the map, boss, actors and effects, or only the actors during a full-screen UI effect;
    * the HUD goes on top in both cases.
    */
   private static void drawWorld(Graphics g) {
      if (UiLayer.isFullScreenEffect()) {
         drawActors(g);
      } else {
         world.draw(g, Camera.left, Camera.top);
         if (flicker) {
            // Flicker covers the whole screen in white for four frames, then in black for four,
            // over the map.
            if (flickerTick++ % 8 >= 4) {
               clearScreen(g, 0);
            } else {
               clearScreen(g, 16777215);
            }
         }

         if (bossActorId != -1) {
            battle.draw(g);
         }

         drawActors(g);
         if (!bonusStage) {
            effects.drawBack(g);
            effects.drawFront(g);
            UiLayer.drawEffects(g);
         }
      }

      drawHud(g);
   }

   /**
    * Draws active actors that have depth 0 or more and pass the flag test, from the smallest depth
    * up. An actor whose depth equals one already listed goes before it. Classes 52 and 201 are
    * sorted but not drawn here.
    */
   private static void drawActors(Graphics g) {
      int head = -1;

      // insertion sort of the visible actors by depth into the sortedNext list
      for(int i = firstActor; i >= 0; i = nextActor[i]) {
         int depth;
         if ((depth = actors[i].depth) >= 0 && actors[i].hasFlags(-2147483640)) {
            int next = head;
            int prev = -1;

            while(next >= 0 && actors[next].depth < depth) {
               prev = next;
               next = sortedNext[next];
            }

            if (prev < 0) {
               head = i;
            } else {
               sortedNext[prev] = i;
            }

            sortedNext[i] = next;
         }
      }

      drawIndex = head;

      while(drawIndex >= 0) {
         short classId;
         if ((classId = GameData.classIds[actors[drawIndex].templateId]) != 52 && classId != 201) {
            actors[drawIndex].draw(g);
         }

         drawIndex = sortedNext[drawIndex];
      }

   }

   /**
    * One play frame: actors, effects, then either the timeline or the camera. State 17 passes
    * false to Camera.update and other states pass true.
    */
   private static void updateCamera() {
      updateActors();
      Effects.updateAll();
      if (timelineIndex >= 0) {
         updateTimeline();
      } else if (state == 17) {
         Camera.update(false);
      } else {
         Camera.update(true);
      }

      world.scrollTo(Camera.left, Camera.top, firstFrame);
      firstFrame = false;
   }

   /**
    * Works in two passes. The first walks map actors from the last id down and spawns those that
    * are always active (flag 4) or whose block mask and area meet the view, releasing the rest.
    * The second runs each active actor through timeline, event, cutscene or normal logic,
    * returning early on a switch to state 16 or while a scene holds the player.
    */
   private static void updateActors() {
      // A cheap block test comes first, and the exact rectangle test follows.
      long mask = buildMask(Camera.viewRect);

      for(int actorId = GameData.actorCount - 1; actorId >= 0; --actorId) {
         short flags;
         boolean alwaysActive = ((flags = GameData.actorData[2 + GameData.actorOffsets[actorId]]) & 4) == 4;
         boolean inMask = (actorMasks[actorId] & mask) != 0L;
         boolean visible = Util.intersects(Camera.viewRect, readActorArea(actorId, GameActor.tempRect));
         boolean active = alwaysActive || inMask && visible;
         short slot = actorSlots[actorId];
         short templateId = GameData.actorData[0 + GameData.actorOffsets[actorId]];
         short classId;
         if ((classId = GameData.classIds[templateId]) != 52 && classId != 201) {
            if (active) {
               GameActor actor;
               if (slot < 0 && (actor = spawnActor(actorId, false)) != null) {
                  try {
                     actor.init();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            } else {
               GameActor actor;
               if (slot >= 0 && (actor = releaseActor(slot)) != null) {
                  actor.onRemoved();
               }

               // When an actor is released with both bits of 66 set, property 2 is stored with bit
               // 2 cleared.
               if ((flags & 66) == 66) {
                  GameActor.storeProperty(actorId, (short)2, flags & -3);
               }
            }
         }
      }

      // The second pass steps through drawIndex because think, move or script steps may release
      // the current actor.
      boolean inTimeline = timelineStep >= 0 && timelineIndex >= 0;
      int i = firstActor;

      while(i >= 0) {
         drawIndex = nextActor[i];
         GameActor actor = actors[i];
         if (GameData.classIds[actor.templateId] != 52 && GameData.classIds[actor.templateId] != 201) {
            if (inTimeline && actor.timelineSlot >= 0) {
               actor.animate();
               actor.stepTimeline();
            } else if (ScriptEngine.eventCount > 0 && actor.inEvent && state != 19) {
               actor.animate();
               actor.updateEvent();
               if (!ScriptEngine.updateEvents() && ScriptEngine.eventActor != null && ScriptEngine.eventActor.requestsDialog) {
                  setState(16);
                  return;
               }
            } else if (ScriptEngine.cutsceneCount > 0 && actor.inCutscene && state != 19) {
               actor.updateCutscene();
               if (!ScriptEngine.updateCutscenes() && ScriptEngine.eventActor != null && ScriptEngine.eventActor.requestsDialog) {
                  setState(16);
                  return;
               }
            } else {
               actor.animate();
               // During a pan the player stands still, while other actors keep thinking and
               // moving.
               if (state == 17) {
                  if (actor != player) {
                     actor.think();
                     actor.move();
                  }
               } else {
                  // While a cutscene or event runs, reaching the player ends the pass, so actors
                  // after it in the list are not updated this frame.
                  if ((ScriptEngine.cutsceneCount > 0 || ScriptEngine.eventCount > 0) && actor == player) {
                     return;
                  }

                  actor.think();
                  actor.move();
                  if (state == 16) {
                     return;
                  }

                  // The camera follows Camera.target if it is set; otherwise the player centres it
                  // after moving.
                  if (Camera.target != null) {
                     Camera.target.centerCamera();
                  } else if (player == actor) {
                     player.centerCamera();
                  }
               }
            }
         }

         i = drawIndex;
      }

      if (bossActorId != -1) {
         battle.updateParts();
      }

   }

   // one bit per map block, row by row, covering the blocks touched by the area
   public static long buildMask(short[] area) {
      long mask = 0L;
      int maxX = world.map.width - 1 >> 8;
      int maxY = world.map.height - 1 >> 8;
      int right;
      if ((right = area[2] >> 8) > maxX) {
         right = maxX;
      }

      int bottom;
      if ((bottom = area[3] >> 8) > maxY) {
         bottom = maxY;
      }

      int top;
      if ((top = area[1] >> 8) < 0) {
         top = 0;
      }

      int left;
      if ((left = area[0] >> 8) < 0) {
         left = 0;
      }

      // Blocks are 256 pixels, and bits are numbered row * stride + column after clamping to the
      // map. With a 1024-wide map the stride is 4, and an area from x 300 to 600 on row 0 covers
      // columns 1 and 2, giving mask 6.
      int stride = maxX + 1;
      long rowBit = 1L << top * stride;

      for(; top <= bottom; ++top) {
         for(int column = left; column <= right; ++column) {
            mask |= rowBit << column;
         }

         rowBit <<= stride;
      }

      return mask;
   }

   /**
    * Copies the four shorts at offset 10 of the actor's record, which buildMask reads as left,
    * top, right and bottom.
    */
   private static short[] readActorArea(int actorId, short[] area) {
      System.arraycopy(GameData.actorData, GameData.actorOffsets[actorId] + 10, area, 0, 4);
      return area;
   }

   /**
    * Returns the first timeline that lists the actor among its actors, or -1.
    */
   public static int findTimeline(int actorId) {
      for(int timeline = 0; timeline < GameData.timelineCount; ++timeline) {
         for(int i = 0; i < GameData.timelineActorCounts[timeline]; ++i) {
            if (GameData.timelineActors[timeline][i] == actorId) {
               return timeline;
            }
         }
      }

      return -1;
   }

   /**
    * Ends the timeline: clears the indexes, unfocuses and forgets the focus actor, sets UI mode 3,
    * and returns the player to its normal pose if it took part. focusSlot must still be a valid
    * actor id when this is called, since it is read before being cleared.
    */
   public static void resetTimeline() {
      timelineIndex = -1;
      timelineStep = -1;
      timelineSub = -1;
      short slot;
      if ((slot = actorSlots[focusSlot]) >= 0) {
         actors[slot].setFocused(false);
      }

      focusSlot = -1;
      focusActor = null;
      UiLayer.setMode(3);
      if (player.timelineSlot >= 0) {
         player.resetPose();
         player.setAnimation(0, -1, true);
         player.flags &= 805306623;
         player.setStatus(1077936128);
      }

   }

   /**
    * The first call, with timelineStep at -1, gives each listed actor its slot in the timeline and
    * clears every other actor's slot. Later calls advance the step and steer the camera by the
    * focus actor's property 16399.
    */
   private static void updateTimeline() {
      if (timelineStep < 0) {
         for(int i = firstActor; i >= 0; i = nextActor[i]) {
            actors[i].timelineSlot = -1;
         }

         timelineStep = 0;
         timelineSub = 0;

         for(int i = 0; i < GameData.timelineActorCounts[timelineIndex]; ++i) {
            GameActor actor = getActor(GameData.timelineActors[timelineIndex][i]);
            actor.timelineSlot = i;
            actor.timelineFrame = 0;
            actor.stepTimeline();
         }

         if (focusActor.getProperty(16399) == 0 || focusActor.getProperty(16399) == 1) {
            UiLayer.setMode(0);
         }

         return;
      }

      if (UiLayer.slowMotion) {
         // Slow motion advances a step on every third call, so a 30-step timeline lasts 90 frames;
         // normal speed advances on every call.
         if (++timelineSub % 3 == 0) {
            ++timelineStep;
         }
      } else {
         timelineSub += 3;
         ++timelineStep;
      }

      // At the end the timeline resets, and state 19 returns to the state it came from.
      if (timelineStep >= GameData.timelineLengths[timelineIndex]) {
         resetTimeline();
         if (state == 19) {
            setState(previousState);
         }
      } else if (focusActor.getProperty(16399) != 2 && focusActor.getProperty(16399) != 1) {
         Camera.targetX = focusActor.posX >> 8;
         Camera.targetY = focusActor.posY >> 8;
         if (focusActor.timelineFrame == 0) {
            Camera.update(true);
            return;
         }

         Camera.update(false);
      } else {
         Camera.update(true);
         if (focusActor.getProperty(16399) == 1) {
            player.centerCamera();
         }
      }
   }

   /**
    * Before a map change, records the live state of flagged actors and packs their save layouts
    * under the current map in savedActorData. It then loads targetMap in mode 2, which restores
    * them when the player returns.
    */
   public static void prepareLoad(int targetMap, int playerX, int playerY, int angle, boolean saveExisting) {
      loadX = playerX;
      loadY = playerY;
      loadIndex = angle;
      loadPending = true;

      for(int slot = firstActor; slot >= 0; slot = nextActor[slot]) {
         GameActor actor;
         if ((actor = actors[slot]) != null && actor.hasFlags(-2147483628)) {
            GameActor.storeProperty(actor.actorId, (short)2, actor.flags);
            GameActor.storeProperty(actor.actorId, (short)8, actor.posX >> 8);
            GameActor.storeProperty(actor.actorId, (short)9, actor.posY >> 8);
            GameActor.storeProperty(actor.actorId, (short)7, actor.action);
            GameActor.storeProperty(actor.actorId, (short)3, actor.facing);
         }
      }

      // Entries are keyed by the map being left. updateLoading applies those whose map matches the
      // one being entered, so they come back when the player returns.
      int currentMap = mapId;
      int slot = firstActor;

      while(slot >= 0) {
         GameActor actor;
         byte[][] layout;
         if ((actor = actors[slot]) != null && actor.hasFlags(-2147483628) && (layout = actor.getSaveLayout()) != null) {
            if (layout.length != 2) {
               System.out.println("ERROR: " + actor + ", 获得保存信息出错！约定返回为2维数组");
               continue;
            }

            // Values are packed as the layout[0] properties followed by the layout[1] attributes,
            // the order updateLoading reads them back in.
            int propertyCount = layout[0] == null ? 0 : layout[0].length;
            int attributeCount = layout[1] == null ? 0 : layout[1].length;
            short[] values = new short[propertyCount + attributeCount];
            int index = 0;
            if (layout[0] != null) {
               for(int i = 0; i < propertyCount; ++i) {
                  values[index++] = actor.getProperty(layout[0][i]);
               }
            }

            if (layout[1] != null) {
               for(int i = 0; i < attributeCount; ++i) {
                  values[index++] = actor.attributes[layout[1][i]];
               }
            }

            saveActorState(0, currentMap, actor.actorId, values);
         }

         slot = nextActor[slot];
      }

      loadMode = 2;
      startLoading(targetMap);
   }

   /**
    * Remembers the old map for loadStep's release stage, then enters the loading state.
    */
   private static void startLoading(int newMap) {
      lastMapId = mapId;
      mapId = newMap;
      setState(3);
   }

   // key packs type (2 bits), map (6 bits) and actor or tile id (24 bits)
   public static final void saveActorState(int type, int map, int actorId, short[] data) {
      // Type 2 or 3 sets the sign bit and gives a negative key. Integer.parseInt reads that back,
      // and the & 3 after >> 30 still recovers the type.
      savedActorData.put(String.valueOf((type & 3) << 30 | (map & 63) << 24 | actorId & 16777215), data);
   }

   /**
    * Draws the face, the health bar, the score right-aligned at the top and counter 37 with its
    * icon.
    */
   private static void drawHud(Graphics g) {
      if (hudImages[0] != null) {
         g.drawImage(hudImages[0], 0, 0, 20);
         int barHeight = hudImages[2].getHeight();
         // Bar width scales with attribute 1 over attribute 2, so a 60-pixel image at 25 of 100
         // draws 15 pixels.
         int barWidth = hudImages[2].getWidth() * player.attributes[1] / player.attributes[2];
         if (player.attributes[1] > 0) {
            g.drawRegion(hudImages[2], 0, 0, barWidth, barHeight, 0, 25, 31, 20);
         }

         // The digits are ten equal cells of the image, and the score ends at x 238: a score of
         // 1234 with 8-pixel digits starts at 206.
         int digitWidth = hudImages[3].getWidth() / 10;
         int scoreWidth = String.valueOf(PlayerActor.score).length() * digitWidth;
         int[] scorePos = new int[]{0, 238 - scoreWidth, 30};
         Util.drawImageNumber(g, hudImages[3], String.valueOf(PlayerActor.score), scorePos);
         int grenadeWidth = String.valueOf(player.attributes[37]).length() * digitWidth;
         int grenadeX;
         // Below 100 points the count sits at the right edge. Otherwise it is placed from the
         // score's left edge, so 206 gives 206 + 15 - 5 = 216.
         if (PlayerActor.score < 100) {
            grenadeX = 237 - grenadeWidth;
         } else {
            grenadeX = scorePos[1] + (240 - scorePos[1] - 3) / 2 - 5;
         }

         int[] grenadePos = new int[]{0, grenadeX, 10};
         Util.drawImageNumber(g, hudImages[3], String.valueOf(player.attributes[37]), grenadePos);
         // The icon is anchored top-right (24) on the left edge of the count, or of the score.
         if (PlayerActor.score < 100) {
            g.drawImage(hudImages[6], grenadePos[1], 8, 24);
         } else {
            g.drawImage(hudImages[6], scorePos[1], 8, 24);
         }

      }
   }

   /**
    * Zeroes switches, variables and the score, and forgets all saved actor and tile data; both
    * new-game paths call it first.
    */
   private static void clearData() {
      int i;
      for(i = 0; i < ScriptEngine.switches.length; ++i) {
         ScriptEngine.switches[i] = 0;
      }

      for(i = 0; i < ScriptEngine.variables.length; ++i) {
         ScriptEngine.variables[i] = 0;
      }

      savedActorData.clear();
      PlayerActor.score = 0;
   }

   /**
    * When the canvas is hidden, play pauses, music stops and input is cleared, unless the purchase
    * screen is open or the platform menu is suspended. On the purchase screen it waits 500 ms
    * first.
    */
   protected final void hideNotify() {
      if (state == 29) {
         try {
            Thread.sleep(500L);
         } catch (Exception e) {
         }
      }

      if (state != 29 && !PlatformMenu.suspended) {
         paused = true;
         if (MusicPlayer.enabled) {
            MusicPlayer.stop();
         }

         Input.clear();
         if (state == 4) {
            player.setAnimation(0, -1, true);
         }

      }
   }

   /**
    * Input is cleared on return, so keys released while the canvas was hidden are not left set.
    */
   protected final void showNotify() {
      Input.clear();
   }

   /**
    * Draws six "name: score" rows centred 20 pixels apart under the title, inside the panel opened
    * on entering state 25.
    */
   private static void drawRanking(Graphics g) {
      clearScreen(g, 0);
      UiLayer.drawOverlay(g);
      int top = UiLayer.panels[UiLayer.mainPanel][2] + 10;
      Font font = FontSet.plain;
      int titleWidth = font.stringWidth("排行榜");
      g.setColor(2302755);
      g.drawLine(FontSet.centerX / 2, top + 20, FontSet.centerX / 2 + FontSet.centerX, top + 20);
      UiLayer.drawPanels(g);
      Util.drawOutlinedString(g, "排行榜:", (FontSet.screenWidth - titleWidth) / 2, top, 0, 0, 10180602);
      g.setColor(4252415);

      for(int i = 0; i < 6; ++i) {
         int rowWidth = font.stringWidth(scores[i] + ": ") + font.stringWidth(names[i]);
         g.drawString(names[i] + ": ", (FontSet.screenWidth - rowWidth) / 2, top + 20 + i * 20, 0);
         g.drawString(scores[i] + "", (FontSet.screenWidth - rowWidth) / 2 + font.stringWidth(names[i]) + 3, top + 20 + i * 20, 0);
      }

      g.setColor(16777215);
      Util.drawOutlinedString(g, FontSet.labels[1], 225, 295, 40, 2302755, 16777215);
   }

   /**
    * Puts drawText's cursor back at the first character of page 0.
    */
   private static void resetStory() {
      pageNo = 0;
      lineInPage = 0;
      totalPages = 0;
      totalChars = 0;
      charPos = 0;
      wrappedText = null;
   }

   // types the text out a character at a time, five lines per page
   private static boolean drawText(Graphics g, String text, int[] area) {
      if (text == null) {
         System.out.println("m_showString is null");
         return false;
      }

      int xOffset = area[1] + 4;
      int yOffset = area[2] + 4;
      int width = area[3];
      // The text is wrapped again on every call. Pages are the ceiling of lines / 5, so 12 lines
      // give 3 pages.
      totalPages = (totalChars = (wrappedText = Util.wrapText(text, FontSet.plain, width)).length) % 5 == 0 ? totalChars / 5 : totalChars / 5 + 1;
      // The current row shows its first charPos characters; the rows above it on the page are
      // drawn in full.
      Util.drawOutlinedString(g, wrappedText[lineInPage + pageNo * 5].substring(0, charPos), xOffset, yOffset + lineInPage * (FontSet.lineHeight + 5), 20, 16777215, 2302755);
      if (lineInPage > 0) {
         for(int line = 0; line < lineInPage; ++line) {
            Util.drawOutlinedString(g, wrappedText[line + pageNo * 5], xOffset, yOffset + line * (FontSet.lineHeight + 5), 20, 16777215, 2302755);
         }
      }

      int length = wrappedText[lineInPage + pageNo * 5].length();
      int endLine;
      // The last page may hold fewer rows: with 12 lines, page 2 ends after 12 % 5 = 2 rows.
      if (totalChars >= (pageNo + 1) * 5) {
         endLine = 5;
      } else {
         endLine = totalChars % 5;
      }

      // Mask 16384 pressed while the text is still typing shows the rest of the page at once.
      if (charPos != length && Input.isPressed(16384)) {
         lineInPage = endLine - 1;
         charPos = wrappedText[lineInPage + pageNo * 5].length();
         Input.clear();
         return false;
      }

      if (charPos <= length) {
         ++charPos;
      }

      // After a row is done the next one starts. At the end of a page it waits for mask 16384, and
      // on the last page that press sets textDone and returns true.
      if (charPos > length) {
         if (++lineInPage < endLine) {
            charPos = 0;
         }

         if (lineInPage == endLine && pageNo < totalPages) {
            lineInPage = endLine - 1;
            charPos = length;
            if (Input.isPressed(16384)) {
               lineInPage = 0;
               ++pageNo;
               charPos = 0;
               if (pageNo == totalPages) {
                  pageNo = totalPages - 1;
                  lineInPage = endLine - 1;
                  charPos = length;
                  textDone = true;
                  return true;
               }
            }

            return false;
         }
      }

      return false;
   }

   /**
    * True when any bit of id is also set in GameData.featureFlags.
    */
   public static boolean hasFlag(byte id) {
      return (GameData.featureFlags & id) != 0;
   }

   /**
    * Finds the boss and its parts. If bossActorId is already set, the boss is set up at once.
    * Otherwise the first class-200 actor found, scanning ids downward, supplies the boss from
    * field 15 and the scan restarts. Once the boss is known, class 52 and 201 actors whose ownerId
    * matches it are added as parts.
    */
   private static void initBattle() {
      boolean found = false;
      if (bossActorId != -1) {
         found = true;
         battle.setup(bossActorId);
         battle.targetSlot = -1;
         battle.maxHealth = battle.getProperty(5);
         battle.reset();
      }

      for(int actorId = GameData.actorCount - 1; actorId >= 0; --actorId) {
         short templateId = GameData.actorData[0 + GameData.actorOffsets[actorId]];
         short classId;
         if ((classId = GameData.classIds[templateId]) == 200 && !found) {
            bossActorId = GameData.actorData[15 + GameData.actorOffsets[actorId]];
            battle.setup(bossActorId);
            battle.targetSlot = -1;
            battle.maxHealth = battle.getProperty(5);
            battle.reset();
            // rescan all actors now that the boss is known
            actorId = GameData.actorCount;
            // The restarted scan now takes the parts branch for class 52 and 201 actors.
            found = true;
         } else if ((classId == 52 || classId == 201) && found) {
            // freeActor is read before getActor because getActor spawns into that free head, so
            // the index names the new part's slot.
            int actorSlot = freeActor;
            GameActor part;
            if (actorSlots[actorId] >= 0) {
               actorSlot = actorSlots[actorId];
               part = (LinkedActor)actors[actorSlot];
            } else {
               part = (LinkedActor)getActor(actorId);
            }

            if (part.ownerId == battle.actorId) {
               battle.addPart(actorSlot);
            }
         }
      }

   }

   /**
    * Reads two string tables from /bin/help_about.bin: an int count and that many UTF strings for
    * help, then the same for about. A read error is printed, and whatever was read before it is
    * kept.
    */
   private void loadHelpTexts() {
      DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/bin/help_about.bin"));

      try {
         int length;
         helpTexts = new String[length = dis.readInt()];

         for(int i = 0; i < length; ++i) {
            helpTexts[i] = dis.readUTF();
         }

         aboutTexts = new String[length = dis.readInt()];

         for(int i = 0; i < length; ++i) {
            aboutTexts[i] = dis.readUTF();
         }

         dis.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Exposes the stage value to other code in the package.
    */
   static int getLoadStage() {
      return loadStage;
   }

   /**
    * Does the work for the current stage and moves on. Stage 1 releases the previous map's data,
    * 15 loads the map, 25 lists its animations, 59 loads them, and 80 loads scripts and level
    * data. Other stages only count, so the stage climbs to 100 like a percentage.
    */
   static int loadStep() {
      if (loadStage == 1) {
         unloadLevel(false);
         if (lastMapId != -1) {
            // collect the animations used by the previous map as a bit set
            long[] bits = new long[GameData.animationCount / 64 + 1];

            // Marks each animation of the previous map in a bit set, so a repeated id counts once;
            // for example, animation 70 sets bit 6 of word 1. The ids are then listed in ascending
            // order.
            for(int i = GameData.mapAnimations[lastMapId].length - 1; i >= 0; --i) {
               short animation = GameData.mapAnimations[lastMapId][i];
               bits[animation / 64] |= 1L << animation % 64;
            }

            int[] all = new int[GameData.animationCount];
            int count = 0;

            for(int i = 0; i < GameData.animationCount; ++i) {
               int word = i / 64;
               int bit = i % 64;
               if ((bits[word] & 1L << bit) != 0L) {
                  all[count] = i;
                  ++count;
               }
            }

            int[] ids = new int[count];
            System.arraycopy(all, 0, ids, 0, count);
            animIds = ids;
            Animation[] animations = GameData.animations;
            Sprite[] sprites = GameData.sprites;
            long[] usedSprites = new long[sprites.length / 64 + 1];

            // Each of these animations marks its sprites before it is released; the marked sprites
            // are released afterwards.
            for(int i = 0; i < ids.length; ++i) {
               if (animations[ids[i]] != null) {
                  animations[ids[i]].markSprites(usedSprites);
                  animations[ids[i]].release();
                  System.out.println("DEBUG >>\u3000\release m_animations[" + i + "]");
               }
            }

            for(int i = 0; i < sprites.length; ++i) {
               if ((usedSprites[i / 64] & 1L << i % 64) != 0L) {
                  sprites[i].release();
               }
            }
         }
      } else if (loadStage == 15) {
         ResourceMap map = ResourceMap.getInstance();
         map.load(mapId, "/bin/map.bin");
         world = new TileMapView(map);
      } else if (loadStage == 25) {
         animationIndex = Animation.indicesForMap(mapId);
      } else if (loadStage == 59) {
         Animation.loadAll("/bin/animation.bin", animationIndex, GameData.animations, GameData.sprites);
         Animation.sharedSprites = GameData.sprites;
      } else if (loadStage == 80) {
         ScriptEngine.load(mapId);
         gameData.loadLevel(mapId);
         TileMapView.load(mapId);
      }

      return ++loadStage;
   }

   static  {
      // Creates the fixed 130-slot actor arrays and the shared objects before any instance exists;
      // running starts true so the frame loop can begin.
      killsThisLevel = 0;
      comboCount = 0;
      bonusReady = false;
      running = true;
      lastMapId = -1;
      mapId = 0;
      actors = new GameActor[130];
      nextActor = new int[130];
      prevActor = new int[130];
      sortedNext = new int[130];
      TileMapView.init();
      pendingClassId = -1;
      flicker = false;
      flickerTick = 0;
      firstFrame = true;
      savedActorData = new Hashtable();
      statsScroll = 0;
      statsRect = new int[]{29, 213, 176, 76};
      statusCode = 0;
      paused = false;
      scores = new int[6];
      names = new String[6];
      battle = new BossActor();
      bonusStage = false;
      killBonus = 0;
      helpTexts = null;
      aboutTexts = null;
   }
}
