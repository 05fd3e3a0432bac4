package game;

import unnamed.Animation;
import unnamed.GameData;
import unnamed.Sprite;

public class Resources {
   /** Allocates the arrays that the animation loader fills, with the sizes the tables gave. */
   public static void init() {
      if (GameData.animations == null) {
         GameData.animations = new Animation[GameData.animationCount];
      }

      if (GameData.sprites == null) {
         GameData.sprites = new Sprite[GameData.spriteCount];
      }
   }
}
