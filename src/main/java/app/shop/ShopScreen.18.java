package app.shop;

import app.data.GameState;
import app.overlay.ButtonRenderer;

import game.data.ScriptCommand;
import game.data.Stage;
import game.unit.Cell;
import game.unit.Unit;

import ralrarex.android.ui.Fonts;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Tileset;
import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.TextUtil;

/**
 * Draws the result panel shown after an item is used. The fields clothesInfo, selectedStaff,
 * currentAction, activeRoom and currentItemType are read without null checks, so each must be set
 * for the item types that use it before paintResult runs.
 */
public final class ShopScreen extends BasePage {

    // --- Fields ---

    private GameState game;
    private Tileset[] buttons;

    // --- Animation / state fields ---

    private int animTick;

    // Item-use result fields (used by paintResult)
    public game.data.Unit currentItemType;
    public Unit selectedStaff;
    public Stage currentAction;
    public ScriptCommand clothesInfo;
    public Cell activeRoom;

    // --- Rendering ---

    private void paintResult(Graphics g) {
        game.drawTitledBox(g, 220, 180, 25, "アイテムの使用");
        game.drawFrame(g, 18, 78, 220, 196);
        g.setColor(GameState.colorGray);
        if (LocaleUtil.useFontRendering()) {
            g.drawFontText(Fonts.getFont("12, ,"), clothesInfo.name, (120), 64, 2);
        } else {
            g.drawText(clothesInfo.name, (120), 64, 2);
        }

        buttons[0].sprites[0].draw(g, 28, 96, buttons[0].palette, 0);
        // animTick drives a fixed timeline: card slides in from 10, effect sprite plays 18-27,
        // "成功" appears at 28, the gauge animates 48-57, and from 58 everything holds and the
        // confirm button shows.
        if (animTick < 58) {
            game.imageSetMain.sprites[3].draw(g, (120 + 57), 173, game.imageSetMain.palette, 0, 0);
            game.imageSetMain.sprites[72].draw(g, 48, 173, game.imageSetMain.palette, 0, 1);
        } else {
            // After tick 58 the two side sprites cycle through 5 frames, advancing every 5 ticks;
            // tick 83 gives frame 5 % 5 = 0, so the loop repeats every 25 ticks.
            int frame = (animTick - 58) / 5;
            int val = frame % 5;
            game.imageSetMain.sprites[95].draw(g, (120 + 57), 173, game.imageSetMain.palette, val, 2);
            game.imageSetMain.sprites[95].draw(g, (120 + 57), 173, game.imageSetMain.palette, val, 0);
            game.imageSetMain.sprites[96].draw(g, 48, 173, game.imageSetMain.palette, val, 2);
            game.imageSetMain.sprites[96].draw(g, 48, 173, game.imageSetMain.palette, val, 1);
        }

        if (animTick >= 28) {
            g.setColor(GameState.colorGray);
            g.drawFontText(Fonts.getFont("12, ,"), "成功", 120, 83, 2);
        }

        String disp = "";
        g.setColor(Graphics.makeColor(152, 255, 177));
        g.fillRect(21, 177, 195, 15);

        int delta = clothesInfo.amount;
        int target = 0;
        int current = 0;
        String disp2 = null;
        switch (clothesInfo.type) {
            case 0: disp = "いつもよりお客さんが来そうです"; break;
            case 1: disp = "いつもよりお客さんが来そうです"; break;
            case 2: disp = "速さ"; current = selectedStaff.board.getSpeed(); break;
            case 3: disp = "補充"; current = selectedStaff.board.getSupplement(); break;
            case 4: disp = "ｶﾘｽﾏ"; current = selectedStaff.board.getPower(); break;
            case 5: disp = "ｾﾝｽ"; current = selectedStaff.board.getStock(); break;
            case 6:
                disp = "愛情";
                current = selectedStaff.board.mode;
                // affection is capped at 10
                int max = 10;
                // Affection cannot exceed 10. With current 8 and amount 5, target is 10.
                target = current + delta > max ? max : current + delta;
                // When the cap cuts the gain, delta becomes the real gain (10 - 8 = 2). Otherwise
                // delta is set to current, not to the amount.
                delta = (target - current) < delta ? (target - current) : current;
                break;
            case 7: disp = "才能"; disp2 = TextUtil.format(LocaleUtil.translate("<0>を習得"), currentAction.name); break;
            case 8: disp = "倉庫"; current = game.gameState.values[37]; break;
            // Types 9 and 25 set target without a cap here, and the later 999 clamp skips them, so
            // their target is current plus the full amount.
            case 9: disp = "価格"; current = activeRoom.getPrice(true); target = current + delta; break;
            case 10: disp = "集客"; current = activeRoom.getCount(true); break;
            case 11: disp = "売行"; current = activeRoom.getSales(true); break;
            case 12: disp = "ｶｼﾞｭｱﾙ"; current = activeRoom.getRate(); break;
            case 13: disp = "高級"; current = activeRoom.getRating(); break;
            case 14: disp = "渋さ"; current = activeRoom.getAppeal(); break;
            case 15: disp = "色気"; current = activeRoom.getColorLevel(); break;
            case 16: disp = LocaleUtil.isJapanese() ? "男性 1〜20" : "Men  1 to 20"; current = activeRoom.getAgeCount(0); break;
            case 17: disp = LocaleUtil.isJapanese() ? "男性21〜35" : "Men 21 to 35"; current = activeRoom.getAgeCount(1); break;
            case 18: disp = LocaleUtil.isJapanese() ? "男性36〜45" : "Men 36 to 45"; current = activeRoom.getAgeCount(2); break;
            case 19: disp = LocaleUtil.isJapanese() ? "男性46〜" : "Men over 45"; current = activeRoom.getAgeCount(3); break;
            case 20: disp = LocaleUtil.isJapanese() ? "女性 1〜20" : "Women  1 to 20"; current = activeRoom.getAgeCount(4); break;
            case 21: disp = LocaleUtil.isJapanese() ? "女性21〜35" : "Women 21 to 35"; current = activeRoom.getAgeCount(5); break;
            case 22: disp = LocaleUtil.isJapanese() ? "女性36〜45" : "Women 36 to 45"; current = activeRoom.getAgeCount(6); break;
            case 23: disp = LocaleUtil.isJapanese() ? "女性46〜" : "Women over 45"; current = activeRoom.getAgeCount(7); break;
            case 24: disp = "ピカピカになりました"; break;
            case 25: disp = "価格"; current = currentItemType.getMaxSp(); target = current + delta; break;
            case 26: disp = "集客"; current = currentItemType.getHpCap(); break;
            case 27: disp = "売行"; current = currentItemType.getSpCap(); break;
            case 28: disp = "ｶｼﾞｭｱﾙ"; current = currentItemType.getSpeed(true); break;
            case 29: disp = "高級"; current = currentItemType.getMp(true); break;
            case 30: disp = "渋さ"; current = currentItemType.getHitRate(true); break;
            case 31: disp = "色気"; current = currentItemType.getEvade(true); break;
            case 32: disp = LocaleUtil.isJapanese() ? "男性 1〜20" : "Men  1 to 20"; current = currentItemType.getTotalStats()[0]; break;
            case 33: disp = LocaleUtil.isJapanese() ? "男性21〜35" : "Men 21 to 35"; current = currentItemType.getTotalStats()[1]; break;
            case 34: disp = LocaleUtil.isJapanese() ? "男性36〜45" : "Men 36 to 45"; current = currentItemType.getTotalStats()[2]; break;
            case 35: disp = LocaleUtil.isJapanese() ? "男性46〜" : "Men over 45"; current = currentItemType.getTotalStats()[3]; break;
            case 36: disp = LocaleUtil.isJapanese() ? "女性 1〜20" : "Women  1 to 20"; current = currentItemType.getTotalStats()[4]; break;
            case 37: disp = LocaleUtil.isJapanese() ? "女性21〜35" : "Women 21 to 35"; current = currentItemType.getTotalStats()[5]; break;
            case 38: disp = LocaleUtil.isJapanese() ? "女性36〜45" : "Women 36 to 45"; current = currentItemType.getTotalStats()[6]; break;
            case 39: disp = LocaleUtil.isJapanese() ? "女性46〜" : "Women over 45"; current = currentItemType.getTotalStats()[7]; break;
            case 40: disp = "来月 快晴になりそうです!!"; break;
            case 41: disp = "来月 バブルになりそうです!!"; break;
            case 42: disp = "予想確率"; current = game.gameState.values[39]; break;
            case 43: disp = "予報確率"; current = game.gameState.values[38]; break;
            case 44: disp = "ライバルへ攻撃" + "まだだよー"; break;
        }
        g.setColor(GameState.colorGray);
        // Message-only types are centred, types with a prefix label or number range are
        // left-aligned at 61, and the rest are right-aligned at 98 beside the gauge.
        if (clothesInfo.type == 40 || clothesInfo.type == 41 || clothesInfo.type == 0 || clothesInfo.type == 1 || clothesInfo.type == 24) {
            g.drawText(disp, (120), 179, 2);
        } else if (clothesInfo.type == 25 || clothesInfo.type == 9 || clothesInfo.type == 7) {
            g.drawText(disp, 61, 179, 1);
        } else {
            g.drawText(disp, 98, 179, 4);
        }
        if (animTick >= 48) {
            // A zero amount draws no gauge or number, which suits the message-only types that
            // carry no stat change.
            if (clothesInfo.amount != 0) {
                switch (clothesInfo.type) {
                    case 0:
                    case 1:
                    case 6:
                    case 9:
                    case 25:
                        break;
                    // Default stat targets are clamped to 999. Types 0 and 1 keep target 0, 6
                    // keeps its affection-capped target, and 9 and 25 keep the uncapped target set
                    // above.
                    default: target = current + delta > 999 ? 999 : current + delta; break;
                }
                int animFrame = animTick - 48;
                // Once the timeline reaches 58 the gauge is pinned at its last frame (10 of 10),
                // so it shows the final value instead of replaying.
                if (animTick >= 58) animFrame = 10;
                // Types 9 and 25 show a from-to number range instead of a gauge, with the amount
                // and its sprite shifted further right.
                if (clothesInfo.type != 9 && clothesInfo.type != 25) {
                    game.drawGauge(g, game.fontSet, 39, current, target, 120, 179, 2, animFrame, 10);
                    GameState.drawNumber(g, game.fontSet, 1, 26, clothesInfo.amount, Integer.MAX_VALUE, 170, 181, 4);
                    game.imageSetMain.sprites[92].draw(g, 172, 179, game.imageSetMain.palette, 1);
                } else {
                    game.drawNumberRange(g, game.fontSet, 39, Integer.MAX_VALUE, current, target, 45, 120 + 20, 179, 4, animFrame, 10, true);
                    game.drawNumber(g, clothesInfo.amount, -1, 0, 120 + 70, 181, 4, true);
                    game.imageSetMain.sprites[92].draw(g, 192, 179, game.imageSetMain.palette, 1);
                }
            }
            if (disp2 != null) {
                g.drawText(disp2, 92, 179, 1);
            }
        }
        // ScriptCommand.categories picks the target drawn in the middle of the panel: 1 draws the
        // staff unit, 2 the room sprite, 3 the item sprite, and 0 draws nothing. The index is the
        // item type, so the table must cover every type in use.
        if (ScriptCommand.categories[clothesInfo.type] != 0) {
            if (ScriptCommand.categories[clothesInfo.type] == 1) {
                Unit.drawUnitSprite(g, 120, 137 + 34, selectedStaff.bodyIndex, selectedStaff.facing2, selectedStaff.capIndex, -1, 1, 1, 0);
            } else if (ScriptCommand.categories[clothesInfo.type] == 2) {
                int[] sz = activeRoom.sprite.getSize();
                int x = 78;
                int y;
                // Room sprites with more than one part are drawn 30 px further right and 10 px
                // higher. The vertical position is set by half of sz[3] from the base 137.
                if (activeRoom.sprite.count > 1) {
                    x = 108;
                    y = (137 + (sz[3] / 2)) - 10;
                } else {
                    y = 137 + (sz[3] / 2);
                }
                activeRoom.sprite.draw(g, x, y);
            } else if (ScriptCommand.categories[clothesInfo.type] == 3) {
                game.imageSetMain.sprites[23].draw(g, 112, 152, game.imageSetMain.palette, currentItemType.dodge);
            }
        }
        if (animTick >= 10) {
            int animFrame = animTick - 10;
            // The card rises 5 px every 2 ticks from y 134 and stops at 112. For example, tick 20
            // gives 134 - 5*5 = 109, which is clamped to 112, so the card is at rest from tick 18.
            int drawY = 134 - ((animFrame / 2) * 5);
            if (drawY < 112) drawY = 112;
            int cardX = 103;
            game.imageSetMain.sprites[65].draw(g, cardX, drawY, game.imageSetMain.palette, 0);
            game.drawItemCard(g, cardX, drawY, clothesInfo);
        }
        if (animTick >= 18 && animTick < 28) {
            int animFrame = animTick - 18;
            // The effect sprite moves on one frame every 2 ticks, giving frames 0-4 over ticks
            // 18-27.
            int frame = animFrame / 2;
            game.imageSetMain.sprites[71].draw(g, 103 + 16, 128, game.imageSetMain.palette, frame);
        }
        if (animTick >= 58) {
            g.setColor(GameState.colorDark);
            g.fillRect(99, 199, 40, 16);
            g.setColor(GameState.colorGray);
            g.drawFontText(Fonts.getFont("12, ,"), "了解", 120, 199 + 3, 2);
            game.imageSetMain.sprites[6].draw(g, 120 + 23, 199 + 9, game.imageSetMain.palette);
            // Button mode 2 is set only once the timeline has finished, so the result cannot be
            // dismissed before it has fully played.
            ButtonRenderer.setMode(2);
        }
    }

}
