/*
 * Returns a new AudioEngine on each call; no instance is shared.
 */
package game;

import unnamed.AudioEngine;

public class AudioFactory {
   public static AudioEngine create() {
      return new AudioEngine();
   }
}
