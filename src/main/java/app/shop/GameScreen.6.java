package app.shop;

import game.unit.Board;
import game.unit.Cell;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.Device;
import app.data.GameState;

public final class GameScreen extends BaseScene {
    private void drawStatus(Graphics graphics) {
        // Narrow screens use a 10-point font so the status labels fit.
        if (!Device.isWide()) {
            Font font = graphics.getFont();
            font.setSize(10);
            graphics.setFont(font);
        }
        graphics.setColor(1, 159, 96);
        state.statusSprites.frames[54].draw(graphics, 0.0f, 190.0f, state.statusSprites.image, 0);
        graphics.setColor(0, 255, 0);
        // These clamps keep values[79] in step with boardIndex so the six-row window below always
        // includes the current board; board 6 needs at least 1, board 7 needs 2.
        if (state.boardIndex == 6 && state.progress.values[79] <= 0) {
            state.progress.values[79] = 1;
        }
        if (state.boardIndex == 7 && state.progress.values[79] < 2) {
            state.progress.values[79] = 2;
        }
        // Going back to board 1 or 0 pulls the window down again so low indices stay in range.
        if (state.boardIndex == 1 && state.progress.values[79] > 1) {
            state.progress.values[79] = 1;
        }
        if (state.boardIndex == 0 && state.progress.values[79] > 0) {
            state.progress.values[79] = 0;
        }
        int row = 0;
        for (int i = 0; i < 6; i++) {
            // With values[79] clamped to 0..2, i runs 0..5 so index spans length-3-i+values[79];
            // e.g. length 8, values[79]=2 gives indices 7 down to 2.
            int index = (state.boards.length - 1) - (2 - state.progress.values[79]) - i;
            Board board = state.boards[index];
            // Row counts only unlocked boards, so locked ones leave no gap and rows stack 8 pixels
            // apart from y 191.
            if (board.unlocked) {
                row++;
                int frameId1;
                int frameId2;
                if (index == state.boardIndex) {
                    frameId1 = 38;
                    state.uiSprites.frames[40].draw(graphics, 0.0f, (row * 8) + 183, state.uiSprites.image, 0);
                    frameId2 = 36;
                } else {
                    frameId1 = 37;
                    frameId2 = 35;
                }
                state.uiSprites.frames[34].draw(graphics, 1.0f, (row * 8) + 183, state.uiSprites.image, board.kind);
                int valueX;
                if (Device.isWide()) {
                    valueX = 46;
                    state.uiSprites.frames[frameId1].draw(graphics, 52.0f, (row * 8) + 184, state.uiSprites.image, 0);
                } else {
                    valueX = 61;
                }
                // The current board gets frames 38 and 36 and a highlight bar; other boards use 37
                // and 35.
                GameState.drawValue(graphics, state.uiSprites, frameId2, Integer.MAX_VALUE, state.kindCounts[board.kind], Integer.MAX_VALUE, valueX, (row * 8) + 184, 4);
            }
        }
        graphics.setColor(GameState.textColor);
        graphics.drawString("\u4eca\u6708\u53ce\u652f", Device.isWide() ? 77.0f : 69.0f, 193.0f);
        // A negative monthly balance is drawn in the negative colour; the colour is reset before
        // the next label.
        long cost = state.getMonthlyBalance();
        if (cost < 0) {
            graphics.setColor(GameState.negativeColor);
        }
        graphics.drawString(formatMoney("\u5186", cost), Device.isWide() ? 227.0f : 232.0f, 194.0f, 4);

        graphics.setColor(GameState.textColor);
        graphics.drawString("\u30d6\u30e9\u30f3\u30c9", Device.isWide() ? 77.0f : 69.0f, 209.0f);
        GameState.drawValue(graphics, state.uiSprites, 1, Integer.MAX_VALUE, state.getBrand(), Integer.MAX_VALUE, Device.isWide() ? 155 : 141, 210, 4);

        int bunretsuNum = 0;
        for (int shopIndex = 0; shopIndex < state.cells.size(); shopIndex++) {
            Cell cell = (Cell) state.cells.elementAt(shopIndex);
            // Only cells whose owner is inactive count, and kinds 7, 11, 12 and 16 are left out of
            // the total.
            if (cell.owner.active == 0
                    && cell.kind != 7 && cell.kind != 12 && cell.kind != 11 && cell.kind != 16) {
                bunretsuNum += cell.score;
            }
        }
        graphics.drawString("\u9673\u5217\u6570", Device.isWide() ? 77.0f : 69.0f, 225.0f);
        state.drawNumber(graphics, state.uiSprites, bunretsuNum, Device.isWide() ? 155 : 141);

        // 話題性・清潔度
        if (Device.isWide()) {
            graphics.drawString("\u8a71\u984c\u6027", 164.0f, 209.0f);
            GameState.drawValue(graphics, state.uiSprites, 1, Integer.MAX_VALUE, state.getPopularity(), Integer.MAX_VALUE, 227, 210, 4);

            graphics.drawString("\u6e05\u6f54\u5ea6", 164.0f, 225.0f);
            GameState.drawValue(graphics, state.uiSprites, 1, Integer.MAX_VALUE, state.getCleanliness(), Integer.MAX_VALUE, 227, 226, 4);
        } else {
            graphics.drawString("\u8a71\u984c\u6027", 153.0f, 209.0f);
            GameState.drawValue(graphics, state.uiSprites, 1, Integer.MAX_VALUE, state.getPopularity(), Integer.MAX_VALUE, 234, 210, 4);

            graphics.drawString("\u6e05\u6f54\u5ea6", 153.0f, 225.0f);
            GameState.drawValue(graphics, state.uiSprites, 1, Integer.MAX_VALUE, state.getCleanliness(), Integer.MAX_VALUE, 234, 226, 4);
        }
    }

    private void nextStage() {
        // Clamped at 0, so on the first board idx equals boardIndex and nothing changes.
        int idx = state.boardIndex - 1;
        if (idx < 0) idx = 0;
        if (state.boards[idx].unlocked && idx != state.boardIndex) {
            state.boardIndex = idx;
            animTimer = 100;
            state.setCurrentUnit(null);
            abort();
        }
    }

    private void takeTurn() {
        // Clamped to the last of 8 boards, so on board 7 the switch is skipped.
        int idx = state.boardIndex + 1;
        if (idx >= 8) idx = 8 - 1;
        if (state.boards[idx].unlocked && idx != state.boardIndex) {
            state.boardIndex = idx;
            animTimer = 100;
            state.setCurrentUnit(null);
            abort();
        }
        // This flag makes item 87 be granted once; it is set even if findItem throws.
        if (state.progress.values[65] == 0) {
            try {
                state.findItem(87);
            } catch (Exception e) {
                e.printStackTrace();
            }
            state.progress.values[65] = 1;
        }
    }

    private int animTimer = -1;
    public int hoveredRow;
    public int cursor;
    private GameState state = GameState.getInstance();
}
