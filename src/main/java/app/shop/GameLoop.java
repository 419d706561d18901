/*
 * Runs the frames as a single shared SceneManager. Each update spends the rest of the frame time
 * updating widgets, counts frames per second, runs a two-step screen refresh asked for by
 * requestRedraw, advances tick, and then calls SceneManager.update. The frame rate is stored one
 * higher than requested. onSceneChanged keeps the previous scene id so that it can restart a
 * ShopScreen timer.
 */
package app.shop;

import app.data.GameState;
import ralrarex.android.scene.Scene;
import ralrarex.android.scene.SceneManager;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Screen;
import ralrarex.android.widget.WidgetManager;

public final class GameLoop extends SceneManager {
    private long lastFrameTime = System.currentTimeMillis();
    private boolean paused;
    private int frameRate = 21;
    private int framesThisSecond;
    private int fpsShown = 1;
    private long lastSecondTime;
    private int lastIndex = -1;
    private int waitMillis;
    public int tick;
    private static GameLoop instance = null;
    private int phase;
    private int lastState = -1;

    protected GameLoop() {
    }

    public static GameLoop getInstance() {
        if (instance == null) {
            instance = new GameLoop();
        }
        return instance;
    }

    /**
     * setFrameRate(20) stores 21, giving 1000 / 21 = 47 ms per frame; getFrameRate subtracts the 1
     * again.
     */
    public final void setFrameRate(int fps) {
        frameRate = fps + 1;
    }

    @Override
    public final void begin() {
        super.begin();
    }

    @Override
    protected final void onSceneChanged() {
        super.onSceneChanged();

        Scene current = getCurrentScene();
        // A scene with id 4 is cast to ShopScreen. Its timer restarts only when the previous scene
        // had id 2 and the screen is in mode 0.
        if (current.getId() == 4) {
            ShopScreen screen = (ShopScreen) current;
            if (lastState == 2 && screen.mode == 0) {
                screen.lastUpdateTime = System.currentTimeMillis();
            }
        }
        lastState = current.getId();
    }

    @Override
    protected final void update() {
        GameState.getInstance();
        int frameMillis = 1000 / frameRate;
        if (!paused) {
            try {
                // Keep processing widgets until the frame time is used up.
                WidgetManager widgets = Screen.getInstance().getWidgetManager();
                // Any exception from the sleep or the widget updates ends the wait silently, and
                // the frame goes on.
                while (System.currentTimeMillis() - lastFrameTime < frameMillis) {
                    Thread.sleep(0L);
                    widgets.update();
                }
            } catch (Exception e) {
            }
        }

        lastFrameTime = System.currentTimeMillis();
        long elapsed = System.currentTimeMillis() - lastFrameTime;
        if (elapsed < 0L) {
            elapsed = frameMillis;
        }

        // Once a second the frame count is moved to fpsShown, which is kept at 1 or more.
        if (System.currentTimeMillis() - lastSecondTime >= 1000L) {
            fpsShown = framesThisSecond;
            if (fpsShown <= 0) {
                fpsShown = 1;
            }
            framesThisSecond = 0;
            lastSecondTime = System.currentTimeMillis();
        } else {
            framesThisSecond++;
        }

        // Phase 1 refreshes now and moves to 2. Phase 2 refreshes again once waitMillis, lowered
        // by elapsed, is at or below zero, then returns to 0.
        if (phase == 1) {
            Screen.refresh();
            phase = 2;
        } else if (phase == 2) {
            waitMillis = (int) (waitMillis - elapsed);
            if (waitMillis <= 0) {
                Screen.refresh();
                phase = 0;
                waitMillis = 0;
            }
        }

        // Wraps to 0 before Integer.MAX_VALUE, like the scene counters.
        tick = (tick + 1) % Integer.MAX_VALUE;
        super.update();
    }

    /** Starts over from the title: every open scene closes. */
    public final boolean restart() {
        return setScene(GameState.getInstance().titlePage);
    }

    /** Ends the program: the frames stop and the Activity closes. */
    public final boolean exitGame() {
        end();
        IApplication.getInstance().getActivity().finish();
        // Always returns false after ending the loop and finishing the Activity.
        return false;
    }

    public final int getFrameRate() {
        return frameRate - 1;
    }

    /** Asks for the screen to be shown anew: phase 1 refreshes on the next frame (see update). */
    public final void requestRedraw() {
        phase = 1;
    }
}
