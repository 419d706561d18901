/*
 * Shows a two-page high score screen as a scene. update advances a frame counter, flips the page
 * with two key codes and pops the scene once game flag 3 is set. draw renders the page selected by
 * choice: page 0 shows the total score in points, and page 1 shows the total time value through
 * the money formatter, each with its saved name from saveData.names. init loads the sprite tileset
 * that draw uses and applies the scene parameters for mode 0, and dispose releases that tileset
 * again.
 */
package app.shop;

import java.io.IOException;
import java.util.Vector;

import app.data.GameState;
import app.overlay.ButtonRenderer;
import app.overlay.Particle;
import ralrarex.android.io.ResourcePack;
import ralrarex.android.panel.TouchArea;
import ralrarex.android.panel.TouchEvent;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Tileset;

public final class RankForm extends BaseScene
{
	/**
	 * Advanced once per update; draw derives the arrow bob and the sprite animation frames from
	 * it.
	 */
	private int frame;
	private Tileset sprites;

	public RankForm()
	{
		super(3);
	}

	public final int countAt(int x, int y)
	{
		return 0;
	}

	@Override
	public final void draw(Graphics graphics)
	{
		// Centres a 240-pixel-wide area and places it 13 pixels below centre; on a 480x320 display
		// the offset is (120, 53).
		graphics.setTranslate((display.getWidth() - 240) / 2 + 0, (display.getHeight() - 240) / 2 + 13);

		try
		{
			graphics.getFont();
			this.gameData.getTotalCount();
			long score = this.gameData.getTotalScore();
			// Page 1 swaps the score for the total time value, which the money formatter renders
			// further down.
			if(this.choice == 1)
			{
				this.gameData.getTotalWon();
				score = this.gameData.getTotalTime();
			}

			if(this.mode == 0)
			{
				this.gameData.drawTitledBox(graphics, 200, 170, 0, ralrarex.android.util.LocaleUtil.translate("ハイスコア") + " " + (this.choice + 1) + "/2");
				// frame % 20 / 5 steps from 0 to 3 over 20 frames, so the left arrow moves from x
				// 44 to 41 and the right one from 193 to 196 before snapping back.
				ButtonRenderer.drawArrow(graphics, 1, 44 - this.frame % 20 / 5, 42, this.gameData.imageSetMain.sprites[4], 3, 16);
				ButtonRenderer.drawArrow(graphics, 1, this.frame % 20 / 5 + 193, 42, this.gameData.imageSetMain.sprites[4], 1, 18);
				String caption = "最高クリアポイント";
				if(this.choice == 1)
				{
					caption = "15年までの最高資金";
				}

				Font font = graphics.getFont();
				font.setSize(12);
				graphics.setFont(font);
				graphics.setColor(Graphics.rgb(60, 100, 200));
				graphics.drawString(caption, 120.0F - (float)font.stringWidth(caption) / 2.0F, 59.0F);
				this.sprites.draw(graphics, 29.0F, 78.0F, 0);
				// Save-data record index follows the page, so page 0 reads names[0] and page 1 reads
				// names[1].
				String record = this.gameData.saveData.names[this.choice + 0];
				// frame / 2 % 15 advances both sprites one animation frame every two updates,
				// looping through frames 0 to 14.
				this.gameData.imageSetMain.sprites[97].draw(graphics, 48.0F, 147.0F, this.gameData.imageSetMain.images, this.frame / 2 % 15);
				this.gameData.imageSetMain.sprites[99].draw(graphics, 191.0F, 147.0F, this.gameData.imageSetMain.images, this.frame / 2 % 15);
				graphics.setColor(Graphics.rgb(0, 0, 60));
				graphics.drawString(record, 120.0F - (float)font.stringWidth(record) / 2.0F, 166.0F);
				graphics.setColor(Graphics.rgb(60, 100, 200));
				graphics.drawString("ﾊｲｽｺｱ", 58.0F, 186.0F);
				String scoreText = "";
				if(this.choice == 0)
				{
					scoreText = formatPrice("P", score);
				}
				else if(this.choice == 1)
				{
					scoreText = formatMoney("円", score);
				}

				graphics.setColor(Graphics.rgb(200, 100, 60));
				// Subtracting the text width right-aligns the score so that it ends at x 186.
				graphics.drawString(scoreText, 186 - font.stringWidth(scoreText), 186.0F);
				GameState.drawOverlay(graphics);
			}
		}
		finally
		{
			// Resetting in finally keeps later drawing unshifted even when this page throws.
			graphics.setTranslate(0, 0);
		}

	}

	@Override
	public final boolean init() throws IOException
	{
		super.init();
		Vector candidates = new Vector();
		this.cursor = -1;
		if(candidates.size() > 0)
		{
			this.cursor = ((Integer)candidates.elementAt(GameState.randomInt(candidates.size()))).intValue();
		}

		this.sprites = new Tileset();
		this.sprites.load(ResourcePack.readEntry(1, 5));
		this.mode = 0;
		// Each row of steps holds two indices into GameState.sceneParams, so mode 0 passes entries
		// 0 and 3; a null row skips the call.
		int[] step = steps[this.mode];
		if(step != null)
		{
			setSceneParams(GameState.sceneParams[step[0]], GameState.sceneParams[step[1]]);
		}

		return true;
	}

	@Override
	public final boolean enterCell(TouchEvent event)
	{
		TouchArea touch = event.area;
		// Only touch ids 1 and 18 react, and every event returns true whether it is handled or
		// not.
		switch(touch.id)
		{
			case 1:
			case 18:
				switch(event.action)
				{
					case 0:
						// A press on touch kinds 1 or 18 spawns a particle pushed at speed 10,
						// sent left when touch.keyMask is 16.
						Particle particle = this.drawing.addEffect(0, touch.x, touch.y, touch.direction == 3 ? 2 : 3, touch);
						particle.vx = 10.0F;
						if(touch.keyMask == 16)
						{
							particle.vx *= -1.0F;
						}

						return true;
					default:
						return true;
				}
			default:
		}

		return true;
	}

	public final void onResize(int width, int height)
	{
	}

	@Override
	public final boolean update()
	{
		// Wrapping at Integer.MAX_VALUE keeps frame non-negative, which keeps the modulo results
		// in draw in range.
		this.frame = (this.frame + 1) % Integer.MAX_VALUE;
		if(this.mode == 0)
		{
			if(this.uiManager.isPressed(65536))
			{
				// Adding 2 before the modulo keeps the result non-negative, so page 0 goes to 1
				// rather than -1; with two pages both keys simply toggle.
				this.choice = (this.choice - 1 + 2) % 2;
			}
			else if(this.uiManager.isPressed(262144))
			{
				this.choice = (this.choice + 1) % 2;
			}
			else if(this.gameData.isFlagSet(3))
			{
				// Flag 3 closes the screen by popping this scene; update returns false only when
				// popState returned null.
				return this.loop.popState() != null;
			}
		}

		return true;
	}

	public final boolean keepsBackground()
	{
		return true;
	}

	/**
	 * Releases the sprite set and drops the reference so a later init reloads it.
	 */
	@Override
	public final boolean dispose()
	{
		if(this.sprites != null)
		{
			this.sprites.release();
		}

		this.sprites = null;
		return true;
	}

	@Override
	public final String toString()
	{
		return "RankForm:" + this.mode;
	}

	/**
	 * One row per mode, read by init.
	 */
	private static final int[][] steps = {{0, 3}};
	private int choice;
	private int cursor;
	private int mode;
}
