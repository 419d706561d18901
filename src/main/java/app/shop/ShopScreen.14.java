package app.shop;

import app.data.GameState;
import app.model.Entry;
import app.overlay.ButtonRenderer;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.Localizer;
import ralrarex.android.util.StringUtil;

public final class ShopScreen extends BasePage {
    private GameState game;
    private String message;
    private String[] choices;
    public Entry map;
    public int cursor;
    private int choiceIndex;
    private int waitCount;

    /**
     * メッセージとタブ区切りの選択肢を設定します。選択肢が空なら「了解」のみになります。
     */
    private void setMessage(String text, String s2) {
        // Every new message restarts the choice, wait counter and cursor at zero.
        choiceIndex = 0;
        waitCount = 0;
        cursor = 0;
        this.message = text;
        // An empty choice string falls back to a single default choice, so choices always holds at
        // least one entry. A null s2 throws here.
        choices = StringUtil.split(s2.length() == 0 ? "\u4e86\u89e3" : s2, "\t", true);
    }

    /**
     * 登録確認ダイアログ（はい／いいえ）を描画します。
     */
    private void drawDialog(Graphics g) {
        game.drawTitle(g, 212, 141, 25, "\u30e1\u30c3\u30bb\u30fc\u30b8");
        game.drawPanel(g, 26, 86, 212, 172);

        int frameColor = Graphics.rgb(234, 167, 3);
        int innerColor = Graphics.rgb(120, 66, 1);

        g.setColor(frameColor);
        // The 36x36 frame is filled first, then the 34x34 inner box inset one pixel per side,
        // leaving a one-pixel border; the icon sits two pixels inside the frame.
        g.fillRect(98.0f, 98.0f, 36.0f, 36.0f);
        g.setColor(innerColor);
        g.fillRect(99.0f, 99.0f, 34.0f, 34.0f);
        game.imageSetMain.images[116].draw(g, (float) 100, (float) 100, game.imageSetMain.sheet, map.category);
        g.setColor(GameState.colorGray);

        g.drawString(StringUtil.format(Localizer.translate("<0>\u306b\u767b\u9332\u3057\u307e\u3059"), map.name),
                (float) 120, (float) 150, 2);
        g.setColor(GameState.colorWhite);
        // 選択中のボタンを強調表示
        if (cursor == 0) {
            // Each 48x16 highlight is centred on its label: 72+24=96 and 120+24=144.
            g.fillRect((float) 72, (float) 177, (float) 48, (float) 16);
        } else {
            g.fillRect((float) 120, (float) 177, (float) 48, (float) 16);
        }
        g.setColor(GameState.colorGray);
        g.drawString("\u306f\u3044", (float) 96, (float) 179, 2);
        g.drawString("\u3044\u3044\u3048", (float) 144, (float) 179, 2);

        // Both buttons are 60 wide and sit side by side at x 60 and 120; their ids differ by one.
        ButtonRenderer.drawButton(g, 2, 60, 169, 60, 36, 131072);
        ButtonRenderer.drawButton(g, 2, 120, 169, 60, 36, 131073);
    }
}
