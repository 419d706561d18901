/*
 * Gives tests in other packages access to the package-private GameRun. newGame turns a start that
 * never reaches the floor into an AssertionError.
 */
package app;

/** Lets the tests of other packages start a new game as the player does. */
public final class GameRunAccess {

  private GameRunAccess() {
  }

  /** Starts the program, as the start does. */
  public static void start() {
    new GameRun();
  }

  public static void newGame() {
    if (!new GameRun().newGame()) {
      throw new AssertionError("no new game");
    }
  }
}
