/*
 * Serialises the continue state into one RMS record: the music flag, six ranking rows, map, score,
 * counters, player attributes, script switches and variables, and the selected item. load reads
 * the fields back in exactly the order save writes them. saved becomes true only after a save or
 * load completes without an exception.
 */
package unnamed;

import game.GameCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** The game's record store: what "continue" needs, the ranking and the music setting. */
public class SaveStore {
   private static boolean saved;

   /** Whether a game was saved. */
   public static boolean exists() {
      return saved;
   }

   public static void save(String name, int recordId) {
      try {
         // The field order here defines the record layout and must match load.
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeBoolean(MusicPlayer.enabled);
         for (int i = 0; i < 6; ++i) {
            out.writeInt(GameCanvas.scores[i]);
            out.writeUTF(GameCanvas.names[i]);
         }

         out.writeInt(GameCanvas.mapId);
         out.writeInt(PlayerActor.score);
         writeInts(out, PlayerActor.counters);
         short[] attributes = GameCanvas.player.attributes;
         out.writeShort(attributes.length);
         for (int i = 0; i < attributes.length; ++i) {
            out.writeShort(attributes[i]);
         }

         writeInts(out, ScriptEngine.switches);
         writeInts(out, ScriptEngine.variables);
         out.writeInt(ScriptEngine.selectedItem);
         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore(name, true);
         // When the store has fewer records than recordId, the data is appended and takes the next
         // free id; for example, an empty store with recordId 1 gets record 1. Otherwise the
         // existing record is overwritten.
         if (store.getNumRecords() < recordId) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(recordId, data, 0, data.length);
         }

         store.closeRecordStore();
         // Reached only when every write and the store call succeeded.
         saved = true;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** Reads the store back; with no store yet nothing changes. */
   public static void load(String name, int recordId) {
      try {
         // Opening with create set to true makes a first-run store, with 0 records, so it takes
         // the early return.
         RecordStore store = RecordStore.openRecordStore(name, true);
         if (store.getNumRecords() < recordId) {
            store.closeRecordStore();
            return;
         }

         DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
         store.closeRecordStore();
         MusicPlayer.enabled = in.readBoolean();
         for (int i = 0; i < 6; ++i) {
            GameCanvas.scores[i] = in.readInt();
            GameCanvas.names[i] = in.readUTF();
         }

         GameCanvas.mapId = in.readInt();
         PlayerActor.score = in.readInt();
         readInts(in, PlayerActor.counters);
         // Creates a player when none exists, so the attributes have somewhere to go.
         if (GameCanvas.player == null) {
            GameCanvas.player = new PlayerActor();
         }

         short[] attributes = GameCanvas.player.attributes;
         // Only the saved count of entries is overwritten; any later entries keep their current
         // values.
         int count = in.readShort();
         for (int i = 0; i < count; ++i) {
            attributes[i] = in.readShort();
         }

         readInts(in, ScriptEngine.switches);
         readInts(in, ScriptEngine.variables);
         ScriptEngine.selectedItem = in.readInt();
         saved = true;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Same shape as GameData.readShorts: a short count, then four-byte ints. readInts fills an
    * existing array, so the saved count must not exceed that array's length.
    */
   private static void writeInts(DataOutputStream out, int[] values) throws java.io.IOException {
      out.writeShort(values.length);
      for (int i = 0; i < values.length; ++i) {
         out.writeInt(values[i]);
      }
   }

   private static void readInts(DataInputStream in, int[] values) throws java.io.IOException {
      int count = in.readShort();
      for (int i = 0; i < count; ++i) {
         values[i] = in.readInt();
      }
   }
}
