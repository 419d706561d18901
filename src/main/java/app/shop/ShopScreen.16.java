package app.shop;

import app.data.GameState;
import game.data.StageData;
import java.util.Vector;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.Localizer;
import ralrarex.android.util.StringFormat;
import app.overlay.ButtonRenderer;

public final class ShopScreen extends BasePage
{
    private GameState game;
    public Vector entries2;
    public int level;               // value mapped to one of five level icons (0-20, 21-40, 41-60, 61-80, above)
    public StageData shopData;
    public int selectedRow = -1;
    public int anchorX = -1;
    public int cursor;              // selected button of the yes/no prompt: 0 = yes, otherwise no

    // Creates the screen with the "no" button preselected.
    private static ShopScreen createChoice(String nameApp, String price2)
    {
        // Only cursor is changed after create, so a choice screen differs from a plain one just in
        // opening with the second button, "no", highlighted.
        ShopScreen s = create(nameApp, price2);
        s.cursor = 1;
        return s;
    }

    // Draws the completion message box with its yes/no buttons.
    private void drawScreen2(Graphics g)
    {
        // Starts at 1, so levels 21 to 40 keep icon 1 because neither branch below assigns it;
        // e.g. level 35 gives 1, 55 gives 2, 90 gives 4.
        int levelIndicator = 1;
        // Message box header
        game.drawTitledBox(g, 212, 141, 25, "\u30e1\u30c3\u30bb\u30fc\u30b8");

        game.drawFrame(g, 26, 86, 212, 172);
        g.setColor(Graphics.rgb(213, 175, 125));
        g.fillRect(93F, 91F, 50F, 50F);
        game.imageSetMain.frames[66].draw(g, 93F, 91F, game.imageSetMain.texture, 1);
        int font = Font.getStyle(false);
        Font.drawAt(g, font, anchorX, selectedRow, 118, 135, 1);

        // Level icon
        if(level <= 20)
            levelIndicator = 0;
        else if(level > 40)
            levelIndicator = level <= 60 ? 2 : level <= 80 ? 3 : 4;
        game.drawPortrait(g, 118, 101, GameState.levelIcons[levelIndicator]);

        g.setColor(GameState.textColor);
        g.drawString(StringFormat.format(Localizer.get("<0>\u306e\uff7a\uff70\uff83\uff9e\uff68\uff88\uff70\uff84\u5b8c\u4e86"), Font.getLabel()), 120F, 150F, 2);
        // Highlight behind the selected button
        g.setColor(GameState.selectColor);
        // Only 0 highlights the left button; any other cursor value, including negatives,
        // highlights the right one.
        if(cursor == 0)
            g.fillRect(72F, 177F, 48F, 16F);
        else
            g.fillRect(120F, 177F, 48F, 16F);
        // Reset after the highlight fill so the button labels are not drawn in the select color.
        g.setColor(GameState.textColor);
        g.drawString("\u306F\u3044", 96F, 179F, 2);
        g.drawString("\u3044\u3044\u3048", 144F, 179F, 2);

        // Yes / no buttons
        ButtonRenderer.draw(g, 2, 60, 169, 60, 36, 0x20000);
        // Same size as the left button and placed 60 pixels to its right, so the two buttons sit
        // side by side.
        ButtonRenderer.draw(g, 2, 120, 169, 60, 36, 0x20001);
    }

}
