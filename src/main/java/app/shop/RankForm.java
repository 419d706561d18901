package app.shop;

import java.io.IOException;
import java.util.Vector;

import app.data.GameState;
import app.overlay.ButtonRenderer;
import app.overlay.Particle;
import ralrarex.android.h.f_2;
import ralrarex.android.h.g;
import ralrarex.android.ui.o;
import ralrarex.android.ui.p;
import ralrarex.android.ui.t;

/**
 * Rank screen showing one of two high-score pages, switched with left/right keys; it ignores touch
 * hits and closes when flag 3 is set.
 */
public final class RankForm extends BaseScene
{
	private int frame;
	private t sprites;

	public RankForm()
	{
		super(3);
	}

	@Override
	public final int countAt(int x, int y)
	{
		return 0;
	}

	@Override
	public final void paint(p graphics)
	{
		// Centres a 240x240 area on screen, shifted down 13; the finally block restores the origin
		// to 0,0 even if drawing throws.
		graphics.a((Screen.getWidth() - 240) / 2 + 0, (Screen.getHeight() - 240) / 2 + 13);

		try
		{
			graphics.h();
			this.gameData.getTotalCount();
			long score = this.gameData.getTotalScore();
			// Page 1 shows total time instead of total score; the count and won values are fetched
			// but not used.
			if(this.choice == 1)
			{
				this.gameData.getTotalWon();
				score = this.gameData.getTotalTime();
			}

			if(this.mode == 0)
			{
				this.gameData.drawTitledBox(graphics, 200, 170, 0, ralrarex.android.util.h.b("ハイスコア") + " " + (this.choice + 1) + "/2");
				// The two arrows bob by frame % 20 / 5, so each moves 0 to 3 pixels every 20
				// frames in opposite directions.
				ButtonRenderer.drawButton(graphics, 1, 44 - this.frame % 20 / 5, 42, this.gameData.imageSetMain.b[4], 3, 16);
				ButtonRenderer.drawButton(graphics, 1, this.frame % 20 / 5 + 193, 42, this.gameData.imageSetMain.b[4], 1, 18);
				String caption = "最高クリアポイント";
				if(this.choice == 1)
				{
					caption = "15年までの最高資金";
				}

				o font = graphics.h();
				font.a(12);
				graphics.a(font);
				graphics.a(p.a(60, 100, 200));
				graphics.a(caption, 120.0F - (float)font.b(caption) / 2.0F, 59.0F);
				this.sprites.a(graphics, 29.0F, 78.0F, 0);
				// Save-data record index follows the page, so page 0 reads d[0] and page 1 reads
				// d[1].
				String record = this.gameData.saveData.d[this.choice + 0];
				// frame / 2 % 15 steps through 15 animation frames at half the tick rate.
				this.gameData.imageSetMain.b[97].a(graphics, 48.0F, 147.0F, this.gameData.imageSetMain.a, this.frame / 2 % 15);
				this.gameData.imageSetMain.b[99].a(graphics, 191.0F, 147.0F, this.gameData.imageSetMain.a, this.frame / 2 % 15);
				graphics.a(p.a(0, 0, 60));
				graphics.a(record, 120.0F - (float)font.b(record) / 2.0F, 166.0F);
				graphics.a(p.a(60, 100, 200));
				graphics.a("ﾊｲｽｺｱ", 58.0F, 186.0F);
				String scoreText = "";
				if(this.choice == 0)
				{
					scoreText = formatPrice("P", score);
				}
				else if(this.choice == 1)
				{
					scoreText = formatMoney("円", score);
				}

				graphics.a(p.a(200, 100, 60));
				// The score is right-aligned so it ends at x = 186.
				graphics.a(scoreText, 186 - font.a(scoreText), 186.0F);
				this.gameData.showHelp(graphics);
			}
		}
		finally
		{
			graphics.a(0, 0);
		}

	}

	@Override
	public final boolean enter() throws IOException
	{
		super.enter();
		// The candidate list is always empty here, so cursor stays -1.
		Vector candidates = new Vector();
		this.cursor = -1;
		if(candidates.size() > 0)
		{
			this.cursor = ((Integer)candidates.elementAt(GameState.randomInt(candidates.size()))).intValue();
		}

		this.sprites = new t("img.inf", "seb.inf");
		this.sprites.a(ralrarex.android.d.e_2.a(1, 5));
		this.mode = 0;
		// Only mode 0 has a step entry; it places the cursor at grid columns 0 and 3.
		int[] step = steps[this.mode];
		if(step != null)
		{
			setPosition(GameState.cursorGrid[step[0]], GameState.cursorGrid[step[1]]);
		}

		return true;
	}

	@Override
	public final boolean enterCell(g event)
	{
		f_2 touch = event.i;
		switch(touch.b)
		{
			case 1:
			case 18:
				switch(event.a)
				{
					case 0:
						// A press on touch kinds 1 or 18 spawns a particle pushed at speed 10,
						// sent left when touch.g is 16.
						Particle particle = Screen.spawnParticle(0, touch.i, touch.j, touch.k == 3 ? 2 : 3, touch);
						particle.vx = 10.0F;
						if(touch.g == 16)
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

	@Override
	public final void onResize(int width, int height)
	{
	}

	@Override
	public final boolean update()
	{
		// The modulo keeps frame from going negative on overflow.
		this.frame = (this.frame + 1) % Integer.MAX_VALUE;
		if(this.mode == 0)
		{
			if(Keys.isHeld(65536))
			{
				// Adding 2 before % 2 keeps the page index from going negative when moving left
				// from 0.
				this.choice = (this.choice - 1 + 2) % 2;
			}
			else if(Keys.isHeld(262144))
			{
				this.choice = (this.choice + 1) % 2;
			}
			else if(this.gameData.isFlagSet(3))
			{
				return SceneStack.pop();
			}
		}

		return true;
	}

	@Override
	public final boolean keepsBackground()
	{
		return true;
	}

	/**
	 * Releases the sprite set and drops the reference so a later enter reloads it.
	 */
	@Override
	public final boolean exit()
	{
		if(this.sprites != null)
		{
			this.sprites.a();
		}

		this.sprites = null;
		return true;
	}

	@Override
	public final String toString()
	{
		return "RankForm:" + this.mode;
	}

	private static final int[][] steps = {{0, 3}};
	private int choice;
	private int cursor;
	private int mode;
}
