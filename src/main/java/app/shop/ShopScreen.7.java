package app.shop;

import app.data.GameState;
import app.overlay.ButtonRenderer;
import game.data.Character;
import game.data.Stage;
import game.data.UnitData;
import game.unit.Unit;
import java.util.Vector;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.TextBox;
import ralrarex.android.util.Lang;
import ralrarex.android.util.TextFormat;

public final class ShopScreen extends BasePage {

	// Mode constants
	private static final int MODE_ENTRY = 18;
	private static final int ENTRY_ANIM_FRAMES = 34;
	private static final int ENTRY_ANIM_SPEED = 2;
	private static final int STAT_MAX_LEVEL = 50;
	private static final float SCALE_K = 0.07825f;

	private GameState game;
	private Screen input;

	private TextBox cursorWidget;
	private String description;
	private int animTick;          // アニメーションタイマー
	private int pageIndex;

	private int bonusExtra;

	private int bonusAmount;

	public game.data.Unit[] slots;
	private int cursorCount;
	public Vector entries2;
	public int mode;
	public int cursor;
	private int scrollOffset;
	private int baseX, baseY;
	public UnitData shop;
	public Character player;
	public Unit selectedStaff;

	public Stage currentAction;

	private String message;

	private void drawEntryPanel(Graphics g, Font f) {
		// ── Background ──
		game.drawTitledBox(g, 220, 180, 25, "才能習得");

		game.drawFrame(g, 18, 78, 220, 199);

		Unit chara = selectedStaff;
		Character spa = chara.board;

		// Name text
		g.setColor(GameState.colorGray);
		g.drawString(TextFormat.format(Lang.translate("<0>さん"),
				spa.fullDisplayName()), 95, 64, 2);

		// Weight icon
		game.imageSetMain.sprites[46].drawSprite(g, 164.0f, 65.0f, game.imageSetMain.palette, 0);
		// Weight value
		GameState.drawNumber(g, game.fontSet, 1,
				Integer.MAX_VALUE, spa.totalAssignedWeight(), Integer.MAX_VALUE, 198, 65, 4);
		// Sprite panel inner (x=78..158, y=96..136)
		g.setColor(Graphics.rgb(213, 175, 125));
		g.fillRect(78, 96, 80, 40);
		g.setClip(79, 97, 78, 37);
		// Sprite panel top bar, clipped to the panel
		game.imageSetMain.sprites[66].drawSprite(g, 79.0f, 86.0f, game.imageSetMain.palette, 0);
		// Clip is cleared so the unit sprite below can extend past the panel.
		g.clearClip();

		Unit.drawSpriteAnimated(g, 118, 131,
				chara.bodyIndex, chara.facing2,
				chara.capIndex, -1, 1, 1, 0);


		if (pageIndex == 0) {
			// Bobs the portrait up by one pixel every other 8-tick span.
			game.drawPortrait(g, 120, 103 - (animTick / 8) % 2, 109);
		} else if (pageIndex == 2) {
			// A positive bonus takes precedence over a negative extra when choosing the portrait.
			if (bonusExtra > 0 || bonusAmount > 0) {
				game.drawPortrait(g, 120, 103 - (animTick / 8) % 2, 53);
			} else if (bonusExtra < 0) {
				game.drawPortrait(g, 120, 103 - (animTick / 8) % 2, 60);
			} else {
				game.drawPortrait(g, 120, 103 - (animTick / 8) % 2, 80);
			}
		}

		// Skill name text, revealed by a clip that grows with the animation
		int t = (animTick * ENTRY_ANIM_SPEED < ENTRY_ANIM_FRAMES)
				? animTick * ENTRY_ANIM_SPEED : ENTRY_ANIM_FRAMES;
		g.beginClip(0, 149, DrawMode.image, t);

		g.setColor(GameState.colorBlue);
		if (Lang.isDefault())
			g.drawString(currentAction.name, 120, 149, 2);
		int textWidth = f.stringWidth(currentAction.name);
		game.imageSetMain.sprites[105].drawSprite(g, 120 - textWidth/2 - 20, 151, game.imageSetMain.palette, currentAction.level);

		g.setColor(GameState.colorGray);
		if (Lang.isDefault())
			g.drawString("の才能を覚えました", 120, 167, 2);
		else
			g.drawString("の才能を覚えました", 120, 120, 2);

		if (Lang.isAlternate())
			g.drawString(currentAction.name, 120, 149, 2);

		g.endClip();

		// 了解 button
		g.setColor(GameState.colorButton);
		g.fillRect(100, 202, 40, 16);
		g.setColor(GameState.colorGray);
		g.drawString("了解", 120, 204, 2);

		game.imageSetMain.sprites[6].drawSprite(g, 143.0f, 210.0f, game.imageSetMain.palette);

		ButtonRenderer.setMode(2);

	}

	// ================================================================
	//  Shared helpers
	// ================================================================

	/** Value for the given level, scaled by the rarity; zero when no slot is filled. */
	private int calcStatAt(int level) {
		int totalCost = 0;
		boolean hasStaff = false;

		// Scans every slot; one non-null entry is enough for a nonzero result.
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) hasStaff = true;
		}

		if (!hasStaff) return 0;

		// Quadratic in level and inversely scaled by rarity: rarity 1, level 10 gives 0.07825 *
		// 100 = 7.825, truncated to 7.
		totalCost = (int) (SCALE_K / shop.rarity * (level * level)) + 0;

		// The top level always yields exactly the rarity, whatever the formula gives.
		if (level == STAT_MAX_LEVEL) totalCost = shop.rarity;
		// Any positive level costs at least 1, so small levels never truncate to zero.
		if (level > 0 && totalCost == 0) totalCost = 1;
		return totalCost;
	}

	public static ShopScreen forSlot(int mode, String description) {
		String title;

		GameState st = GameState.getInstance();
		title = st.formatName(st.titles[mode], description);

		ShopScreen screen = new ShopScreen();
		// Every screen from this factory starts in entry mode regardless of the slot passed in.
		screen.mode = MODE_ENTRY;
		screen.baseX = 0;
		screen.baseY = 0;
		screen.cursor = 0;
		screen.message = title;
		screen.cursorWidget = new TextBox(false);
		screen.cursorWidget.setSize(159.0f, 106.0f);
		screen.cursorWidget.reset();
		screen.cursorWidget.setTextColor(Graphics.rgb(37, 35, 54));
		screen.cursorWidget.setLineSpacing(6);
		screen.cursorWidget.setText(title);
		// Layout must run before getHeight below, or the page count uses a stale height.
		screen.cursorWidget.layout();
		screen.description = st.formatName(st.memos[mode], null);

		screen.pageIndex = 0;
		// Number of pages, from the laid-out text height and the line height
		if (Lang.isDefault()) {
			// Each line takes 18 px including spacing, so height + 6 counts lines, and pages hold
			// 6 lines rounded up: height 102 gives 6 lines and 1 page, height 120 gives 7 lines
			// and 2 pages.
			screen.cursorCount = ((screen.cursorWidget.getHeight() + 6) / 18 + 5) / 6;
		} else {
			// Same page count as above, with 16 px lines outside the default language.
			screen.cursorCount = ((screen.cursorWidget.getHeight() + 6) / 16 + 5) / 6;
		}
		return screen;
	}

	// ================================================================
	//  Factory methods
	// ================================================================

	public static ShopScreen fromName(String name) { return create(name, ""); }

	// ================================================================
	//  Cursor movement helper
	// ================================================================

	private void moveCursor(int count, int visible) {
		// With no entries the cursor and scroll offset are left untouched, avoiding a modulo by
		// zero.
		if (count > 0) {
			if (input.isKeyPressed(131072))
				cursor = (cursor - 1 + count) % count;
			else if (input.isKeyPressed(524288))
				cursor = (cursor + 1) % count;
			// Keeps the cursor inside the visible window of rows, scrolling just enough in either
			// direction.
			if (cursor >= scrollOffset + visible)
				scrollOffset = cursor - (visible - 1);
			if (cursor < scrollOffset)
				scrollOffset = cursor;
		}
	}
}
