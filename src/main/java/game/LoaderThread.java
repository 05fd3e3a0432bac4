package game;

/** Runs the load stages of GameCanvas until it reports 100, yielding between steps. */
public class LoaderThread extends Thread {
   public void run() {
      while (GameCanvas.getLoadStage() < 100) {
         GameCanvas.loadStep();
         try {
            Thread.sleep(5L);
         } catch (InterruptedException e) {
         }
      }
   }
}
