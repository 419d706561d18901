package app.shop;

import game.core.GameState;
import game.data.Character;
import game.data.EventScript;
import game.data.Unit;
import app.overlay.ButtonRenderer;
import java.util.Vector;

import ralrarex.android.touch.TouchParams;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.RichText;
import ralrarex.android.ui.TextStyle;
import ralrarex.android.util.Lang;
import ralrarex.android.util.TextFormat;

// Menu screen: draws the clear-point summary, the customer list, the store settings
// and the maker list.
public final class ShopScreen extends BaseScene {

  // Index just past the last summary row of each summary page.
  private static final int[] summaryPageEnds = {5, 14};
  // Lines each summary row takes; a 2 puts the row's value on a line of its own.
  private static final int[] callResponseType = {2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1};

  private String[] labels;
  // Customers listed on each page of the customer info screen.
  private Vector[] buckets;
  private GameState game;
  private int pageIndex;
  private int pageCount;
  private int scrollOffset;
  private String[] labels2;
  private long[] currentScores;
  private int baseValue;
  private int animTick;
  public Vector entries2;
  public Unit currentItemType;
  public Character player;
  public int[] costTable;
  public int[] costs;
  public int selectedRow = -1;
  public int anchorX = -1;
  public int cursor;

  private void drawPriceSummary(Graphics g) {
    game.drawTitledBox(g, 224, 202, 25, "クリアポイント");
    game.imageSetMain.frames[3].draw(g, 195.0F, 78.0F, game.imageSetMain.image, 0, 0);
    game.imageSetMain.frames[72].draw(g, 30.0F, 78.0F, game.imageSetMain.image, 0, 1);
    game.drawFrame(g, 20, 67, 219, 214);
    int i = Graphics.rgb(216, 240, 240);
    Graphics.rgb(243, 235, 222);
    g.setColor(Graphics.rgb(30, 30, 30));
    // The letter after the title is the page: pageIndex 0 gives 'A' (65), 1 gives 'B'.
    g.drawText(TextStyle.style("12, , -2"),
        Lang.localize("ｸﾘｱﾎﾟｲﾝﾄの計算") + " " + (char) (pageIndex + 65),
        120.0F, 55.0F, 2);
    g.setColor(i);
    // Four stripes 32 px apart, each 16 px tall, shade every other 16 px line, so a two-line row
    // spans one stripe and the line after it.
    for (int m = 0; m < 4; m++) {
      g.fillRect(23.0F, m * 32 + 77, 192.0F, 16.0F);
    }
    // The page's first row is where the previous page ended, so page 1 starts at row 5.
    int k = 0;
    if (pageIndex > 0) {
      k = summaryPageEnds[pageIndex - 1];
    }
    int m = 0;
    // Rows appear one at a time: only rows up to the cursor are drawn, so moving the cursor
    // forward reveals the next row.
    for (int n = k; (n <= cursor) && (n < summaryPageEnds[pageIndex]); n++) {
      // The last row of each page (index 4, then 13) is drawn as a single centred total at the
      // bottom instead of in the list.
      if (n == summaryPageEnds[pageIndex] - 1) {
        g.setColor(Graphics.rgb(30, 30, 30));
        g.drawText(TextStyle.style("12"), Lang.localize(statLabels[n][0]) + " " + labels2[n], 120.0F, 217.0F, 2);
        break;
      }
      g.setColor(Graphics.rgb(60, 100, 200));
      // m counts text lines, not rows. Each line is 16 px, so line m sits at y = m*16 + 79.
      g.drawText(Lang.localize(statLabels[n][0]), 26.0F, m * 16 + 79);
      // A two-line row keeps its value right-aligned on the label line, and its "= points" part
      // goes on the next line.
      if (callResponseType[n] == 2) {
        g.drawText(labels2[n], 214.0F, m * 16 + 79, 4);
      } else {
        g.drawText(labels2[n], 138.0F, m * 16 + 79, 4);
      }
      if (callResponseType[n] == 2) {
        m++;
      }
      if (Lang.isWide()) {
        g.drawText("=", 145.0F, m * 16 + 79, 2);
        g.setColor(Graphics.rgb(0, 0, 60));
        g.drawText(" + " + GameState.formatThousands(currentScores[n]) + "P", 214.0F, m * 16 + 79, 4);
      } else {
        g.drawText("=", 145.0F, m * 16 + 79, 2);
        g.setColor(Graphics.rgb(0, 0, 60));
        g.drawText(GameState.formatThousands(currentScores[n]), 214.0F, m * 16 + 79, 4);
      }
      m++;
    }
    // When the cursor is one past the last row, every row of the page is shown, and the "next"
    // prompt gets the focus.
    if (cursor == summaryPageEnds[pageIndex]) {
      g.setColor(Graphics.rgb(255, 157, 187));
      g.fillRect(187.0F, 216.0F, 26.0F, 14.0F);
      g.setColor(Graphics.rgb(0, 0, 60));
      g.drawText("次へ", 188.0F, 217.0F);
      game.imageSetMain.frames[6].draw(g, 222.0F, 223.0F, game.imageSetMain.image);
      ButtonRenderer.setFocus(2);
    }
  }

  private void drawCustomerInfo(Graphics g) {
    game.drawTitledBox(g, 222, 180, 25, Lang.localize("全お客情報 ") + (pageIndex + 1) + "/8");
    game.drawFrame(g, 14, 78, 222, 202);
    // animTick % 20 / 5 steps 0..3 and repeats every 20 ticks, so the arrows bob by up to 3 px.
    // Tick 47 gives 7 / 5 = 1.
    ButtonRenderer.draw(g, 1, 44 - animTick % 20 / 5, 49, game.imageSetMain.frames[4], 3, 16);
    ButtonRenderer.draw(g, 1, animTick % 20 / 5 + 193, 49, game.imageSetMain.frames[4], 1, 18);
    g.setColor(GameState.colorGray);
    Font font = g.getFont();
    font.setSize(12);
    g.setFont(font);
    g.drawText(Character.ageGroupLabels[pageIndex], 120.0F, 64.0F, 2);
    game.showHelp(g);
    int tint1 = Graphics.rgb(181, 228, 230);
    int tint2 = Graphics.rgb(190, 240, 241);
    int white = Graphics.rgb(255, 255, 255);
    int line1 = Graphics.rgb(199, 212, 213);
    int line2 = Graphics.rgb(208, 210, 212);
    int selOuter = Graphics.rgb(255, 173, 82);
    int selMid = Graphics.rgb(255, 190, 105);
    int selInner = Graphics.rgb(255, 216, 168);
    int baseX = 24;
    int j = 82;
    int k = 0;
    int m;
    int xPos;
    int n;
    int i2;
    // At most eight customers fit on one screen, in two columns of four rows.
    while ((k < buckets[pageIndex].size()) && (k < 8)) {
      // scrollOffset counts rows of two customers, so one scroll step skips two list entries.
      m = k + scrollOffset * 2;
      if (m >= buckets[pageIndex].size()) {
        break;
      }
      Character localCharacter = (Character) buckets[pageIndex].elementAt(m);
      // Even slots go in the left column and odd slots 98 px to the right.
      if (k % 2 == 0) {
        xPos = baseX;
      } else {
        xPos = baseX + 98;
      }
      g.setColor(GameState.colorBlack);
      // The selection is baseValue rows down plus the cursor within the view, in the same
      // row-of-two units as scrollOffset.
      if (m == baseValue * 2 + cursor) {
        g.fillRect(xPos + 26, j, 70.0F, 27.0F);
      }
      // The touch id keeps the customer's list index in its low bits, so a tap selects that entry.
      ButtonRenderer.draw(g, 3, xPos, j, 96, 27, 917504 | m);
      // Only locked customers get a portrait. The others get a placeholder icon on grey.
      if (localCharacter.isLocked) {
        int colorOuter;
        int colorMid;
        int colorInner;
        // The selected cell reverses the three border shades, so the strongest orange ends up in
        // the middle.
        if (m == baseValue * 2 + cursor) {
          colorOuter = selInner;
          colorMid = selMid;
          colorInner = selOuter;
        } else {
          colorOuter = white;
          colorMid = tint2;
          colorInner = tint1;
        }
        g.setColor(colorInner);
        g.fillRect(xPos, j, 26.0F, 27.0F);
        g.setColor(colorMid);
        g.fillRect(xPos + 1, j + 1, 24.0F, 25.0F);
        g.setColor(colorOuter);
        g.fillRect(xPos + 2, j + 2, 22.0F, 23.0F);
        // The clip keeps the portrait inside its own row. restore() must follow before anything
        // else is drawn.
        g.clipRect(0.0F, j - 4, 240.0F, 29.0F);
        n = localCharacter.effectiveCharm(false);
        i2 = localCharacter.effectiveWit(false);
        // A value of -1 in stageData means no override, and the character's own charm or wit is
        // used.
        if (localCharacter.stageData != null) {
          if (localCharacter.stageData.threshold != -1) {
            n = localCharacter.stageData.threshold;
          }
          if (localCharacter.stageData.cost != -1) {
            i2 = localCharacter.stageData.cost;
          }
        }
        localCharacter.drawPalettes(g, localCharacter.effectiveFocus(false), n, i2, xPos + 14, j + 30, 1);
        g.restore();
      } else {
        g.setColor(line1);
        g.fillRect(xPos, j, 26.0F, 27.0F);
        g.setColor(line2);
        g.fillRect(xPos + 1, j + 1, 24.0F, 25.0F);
        game.imageSetMain.frames[31].draw(g, xPos + 6, j + 6, game.imageSetMain.image, 0);
      }
      g.setColor(GameState.colorGray);
      font = g.getFont();
      font.setSize(12);
      g.setFont(font);
      g.drawText(TextFormat.format(Lang.localize("<0>回"), String.valueOf(localCharacter.visitCount)), xPos + 91,
          j + 2, 4);
      game.showHelp(g);
      game.imageSetMain.drawSprite(g, xPos + 28, j + 14, 34, 0);
      // fatigueProgress is scaled from 0..100 to the bar's 0..1000 range. For example, 37 becomes
      // 370.
      GameState.drawValueBar(g, xPos + 28, j + 14, game.imageSetMain.frames[34],
          game.imageSetMain.image, 2, localCharacter.fatigueProgress * 1000 / 100, 1000);
      // The row moves down 28 px only after the right-hand cell, so both cells of a row share y.
      if (k % 2 == 1) {
        j += 28;
      }
      k++;
    }
    g.setColor(GameState.colorGray);
    font = g.getFont();
    font.setSize(12);
    g.setFont(font);
    g.drawText("決定キーで情報を見れます", 120.0F, 206.0F, 2);
    game.showHelp(g);
  }

  private void drawStoreSettings(Graphics g) {
    game.drawTitledBox(g, 222, 181, 25, Lang.localize("店舗の設定") + " " + (pageIndex + 1) + "/3");
    game.drawFrame(g, 15, 78, 221, 220);
    int outerBorder = Graphics.rgb(207, 207, 239);
    int rowHighlight = Graphics.rgb(244, 199, 184);
    int white = Graphics.rgb(255, 255, 255);
    int infoTint = Graphics.rgb(218, 242, 255);
    int yPos = 85;
    if (pageIndex == 0) {
      // price settings
      if (cursor == GameState.priceOptions.length) {
        g.setColor(GameState.colorBlack);
        g.fillRect(70.0F, 61.0F, 100.0F, 16.0F);
        game.imageSetMain.frames[6].draw(g, 176.0F, 68.0F, game.imageSetMain.image);
      } else {
        ButtonRenderer.draw(g, 22, 40, 61, 160, 20, 131072 | GameState.priceOptions.length);
      }
      Font font = g.getFont();
      font.setSize(12);
      g.setFont(font);
      g.setColor(GameState.colorGray);
      g.drawText("商品の価格設定", 120.0F, 62.0F, 2);
      game.showHelp(g);
      for (int index = 0; index < GameState.priceOptions.length; index++) {
        // flags[40] holds the chosen price option. Only that row gets the filled bar and markers.
        if (index == game.gameState.flags[40]) {
          if (cursor == GameState.priceOptions.length) {
            g.setColor(rowHighlight);
          } else {
            g.setColor(GameState.colorBlack);
          }
          g.fillRect(47.0F, yPos - 2, 143.0F, 16.0F);
          game.imageSetMain.frames[23]
              .draw(g, 50.0F, yPos - 2, game.imageSetMain.image, 2);
          game.imageSetMain.frames[23]
              .draw(g, 172.0F, yPos - 2, game.imageSetMain.image, 2);
        }
        ButtonRenderer.draw(g, 22, 40, yPos - 2, 160, 20, 131072 | index);
        g.setColor(GameState.colorGray);
        g.drawText(GameState.priceOptions[index], 120.0F, yPos, 2);
        yPos += 18;
      }
    } else if (pageIndex == 1) {
      if (cursor == GameState.cleanerOptions.length) {
        g.setColor(GameState.colorBlack);
        g.fillRect(70.0F, 61.0F, 100.0F, 16.0F);
        game.imageSetMain.frames[6].draw(g, 176.0F, 68.0F, game.imageSetMain.image);
      } else {
        ButtonRenderer.draw(g, 22, 40, 61, 160, 20, 131072 | GameState.cleanerOptions.length);
      }
      g.setColor(GameState.colorGray);
      Font font = g.getFont();
      font.setSize(12);
      g.setFont(font);
      g.drawText("清掃業者の設定", 120.0F, 62.0F, 2);
      game.showHelp(g);
      for (int index = 0; index < GameState.cleanerOptions.length; index++) {
        // flags[41] holds the chosen cleaner option.
        if (index == game.gameState.flags[41]) {
          if (cursor == GameState.cleanerOptions.length) {
            g.setColor(rowHighlight);
          } else {
            g.setColor(GameState.colorBlack);
          }
          g.fillRect(47.0F, yPos - 2, 143.0F, 16.0F);
          game.imageSetMain.frames[23].draw(g, 38.0F, yPos - 2, game.imageSetMain.image, 2);
          game.imageSetMain.frames[23].draw(g, 184.0F, yPos - 2, game.imageSetMain.image, 2);
        }
        ButtonRenderer.draw(g, 22, 40, yPos, 160, 20, 131072 | index);
        g.setColor(GameState.colorGray);
        g.drawText(GameState.cleanerOptions[index], 120.0F, yPos, 2);
        yPos += 18;
      }
    } else if (pageIndex == 2) {
      // On this page the header button is always registered, and each row's button only when it is
      // not being edited.
      if (cursor == GameState.staffPolicyItems.length) {
        g.setColor(GameState.colorBlack);
        g.fillRect(70.0F, 61.0F, 100.0F, 16.0F);
        game.imageSetMain.frames[6].draw(g, 176.0F, 68.0F, game.imageSetMain.image);
      }
      g.setColor(GameState.colorGray);
      Font font = g.getFont();
      font.setSize(12);
      g.setFont(font);
      g.drawText("店員の方針", 120.0F, 62.0F, 2);
      game.showHelp(g);
      ButtonRenderer.draw(g, 22, 40, 61, 160, 20, 131072 | GameState.staffPolicyItems.length);
      for (int index = 0; index < GameState.staffPolicyItems.length; index++) {
        g.setColor(GameState.colorBlue);
        g.drawText(GameState.staffPolicyItems[index], 36.0F, yPos, 1);
        int xPos = 124;
        if (cursor != GameState.staffPolicyItems.length) {
          if (cursor == index) {
            game.imageSetMain.frames[15].draw(g, 100 - animTick % 20 / 5, yPos,
                game.imageSetMain.image, 0);
            game.imageSetMain.frames[15].draw(g, animTick % 20 / 5 + 205, yPos, game.imageSetMain.image, 1);
          }
        }
        g.setColor(GameState.colorGray);
        for (int type = 0; type < Character.policyLabels.length; type++) {
          // The policy for item index is kept in flags[42 + index]. Its label is boxed among the
          // choices, which sit 29 px apart from x = 124.
          if (game.gameState.flags[index + 42] == type) {
            if (cursor == GameState.staffPolicyItems.length) {
              g.setColor(rowHighlight);
            } else {
              g.setColor(GameState.colorBlack);
            }
            if (Lang.isWide()) {
              g.fillRect(xPos - 3, yPos - 3, 18.0F, 16.0F);
            } else {
              g.fillRect(xPos - 3, yPos - 3, 28.0F, 16.0F);
            }
          }
          // Only the row under the cursor gets one touch button per choice, so a choice can be
          // tapped directly.
          if (cursor != GameState.staffPolicyItems.length) {
            if (cursor == index) {
              ButtonRenderer.draw(g, 23, xPos - 16, yPos - 5, 40, 20,
                  851968 | type, TouchParams.of(4));
            }
          }
          g.setColor(GameState.colorGray);
          g.drawText(Character.policyLabels[type], xPos, yPos, 1);
          xPos += 29;
        }
        // The other rows, or every row while the header is focused, get one wide button that
        // selects the row.
        if (cursor == GameState.staffPolicyItems.length || cursor != index) {
          ButtonRenderer.draw(g, 22, 30, yPos - 3, 180, 16, 131072 | index);
        }
        yPos += 18;
      }
    }
    ButtonRenderer.draw(g, 1, 44 - animTick % 20 / 5, 49, game.imageSetMain.frames[4], 3, 16);
    ButtonRenderer.draw(g, 1, animTick % 20 / 5 + 193, 49, game.imageSetMain.frames[4], 1, 18);
    g.setColor(white);
    g.fillRect(29.0F, 177.0F, 176.0F, 37.0F);
    g.setColor(infoTint);
    g.fillRect(30.0F, 178.0F, 174.0F, 35.0F);
    g.setColor(GameState.colorGray);
    int textY = 181;
    // Text with a <br> takes two lines, so the offset added for languages that need it is larger,
    // 15 instead of 10.
    int baseY = labels[0].indexOf("<br>") == -1 ? 10 : 15;
    if (Lang.useTextOffset()) {
      textY += baseY;
    }
    RichText.drawText(g, labels[0], 120, textY, GameState.colorGray, 2);
    g.setColor(outerBorder);
    g.drawLine(18.0F, 174.0F, 215.0F, 174.0F);
    // The clip keeps the two corner images at y 225 inside the strip from 195 to 216.
    g.clipRect(0.0F, 195.0F, DrawMode.lineWidth, 21.0F);
    game.imageSetMain.frames[72].draw(g, 19.0F, 225.0F, game.imageSetMain.image, 0, 1);
    game.imageSetMain.frames[3].draw(g, 199.0F, 225.0F, game.imageSetMain.image, 0, 0);
    g.restore();
  }

  private void drawMemberInfo(Graphics g) {
    game.drawTitledBox(g, 222, 180, 25, "メーカー情報");
    game.drawFrame(g, 14, 78, 222, 220);
    g.setColor(GameState.colorGray);
    g.drawText("ﾒｰｶｰ名", 65.0F, 64.0F, 1);
    if (Lang.isWide()) {
      g.drawText("提供数", 174.0F, 64.0F, 1);
    } else {
      g.drawStyledText(TextStyle.style("9, , +1"), "提供数", 170.0F, 64.0F, 1);
    }
    int headerBg = Graphics.rgb(218, 223, 182);
    int rowBg = Graphics.rgb(235, 255, 219);
    int rowAlt = Graphics.rgb(255, 229, 157);
    int selectEdge = Graphics.rgb(36, 255, 41);
    int selectInner = Graphics.rgb(187, 255, 190);
    g.setColor(headerBg);
    g.fillRect(23.0F, 82.0F, 189.0F, 133.0F);
    int yPos = 82;
    // Four maker rows are drawn, each 33 px tall. Slots past the end of the list still get their
    // background and empty stars.
    for (int i = 0; i < 4; i++) {
      int xPos = yPos + 1;
      g.setColor(rowBg);
      g.fillRect(24.0F, xPos, 187.0F, 32.0F);
      g.setColor(rowAlt);
      g.fillRect(24.0F, xPos + 16, 187.0F, 15.0F);
      drawStars(g, null, 27, xPos);
      // scrollOffset here counts single makers, unlike the two-per-row customer list.
      int i4 = i + scrollOffset;
      if (i4 >= entries2.size()) {
        yPos += 33;
      } else {
        EventScript eventScript = (EventScript) entries2.elementAt(i4);
        Vector items = game.collectUnitsFor(eventScript);
        g.setColor(GameState.colorGray);
        g.drawText(eventScript.name, 65.0F, xPos + 3, 1);
        g.drawText(TextFormat.format(Lang.localize("<0>品"), String.valueOf(items.size())), 207.0F,
            xPos + 3, 4);
        game.imageSetMain.frames[104].draw(g, 35.0F, xPos + 8, game.imageSetMain.image, eventScript.type);
        // Only makers with isRepeat show the affinity stars. The others show a not-contracted
        // note.
        if (eventScript.isRepeat) {
          g.setColor(GameState.colorPink);
          g.drawText("親密", 65.0F, xPos + 18, 1);
          if (Lang.isWide()) {
            drawStars(g, eventScript.selected, 123, xPos + 16);
          } else {
            drawStars(g, eventScript.selected, 118, xPos + 16);
          }
        } else {
          g.setColor(GameState.colorDim);
          g.drawText("契約してません", 65.0F, xPos + 18, 1);
        }
        if (i4 == cursor) {
          g.setColor(selectEdge);
          g.drawRect(23.0F, yPos, 189.0F, 33.0F);
          g.setColor(selectInner);
          g.drawRect(24.0F, yPos + 1, 187.0F, 31.0F);
          g.setColor(selectEdge);
          g.drawRect(25.0F, yPos + 2, 185.0F, 29.0F);
          game.imageSetMain.frames[7].draw(g, 18.0F, yPos + 20, game.imageSetMain.image);
        }
        // The touch id carries the maker's list index, which matches the cursor numbering used at
        // the selection check above.
        ButtonRenderer.draw(g, 11, 23, yPos, 189, 33, 131072 | scrollOffset + i);
        yPos += 33;
      }
    }
    // The scroll bar is given the page count and four visible rows.
    ButtonRenderer.draw(g, 12, 224, 79, 3, 139, 262144, TouchParams.of(new int[]{pageCount, 4, 131072}));
  }
}
