package app.data;

/**
 * The game's central state: the loaded tables, the save records, the images and the drawing
 * helpers that every scene and data class reaches through getInstance().
 */
public final class GameState {

  private static GameState instance;

  public static GameState getInstance() {
    if (instance == null) {
      instance = new GameState();
    }
    return instance;
  }
}
