/*
 * Models a runner that walks left to right along a generated row of nodes. update advances it one
 * tick at a time and draw renders it. The constructor lays out the node row from a UnitData's
 * weight, or load restores the same fields from a stream of ints. update runs a timer-driven state
 * machine: rest, move to the next node's x, pause there to gain tokens, investigate or reach the
 * goal, then a service step that starts a stage and changes level. draw reads the same state,
 * progress, timer and node rows to pick sprites. load, draw and update all use the shared
 * GameObject.game, so it must be set before any of them runs.
 */
package game.data;

import app.data.GameState;
import java.io.InputStream;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.StreamUtil;

public final class Enemy 
{
	public final int 		KIND_START = 0,
							KIND_GOAL = 1,
							KIND_PASS = 2,
							KIND_NODE = 3;
	
	/**
	 * STATE_DONE has no branch in update, so once reached the enemy stays in it.
	 */
	private static final int	STATE_REST = 0,
								STATE_MOVE = 1,
								STATE_GOAL = 2,
								STATE_GAIN = 4,
								STATE_INVESTIGATE = 5,
								STATE_BOOK = 7,
								STATE_SERVICE = 8,
								STATE_DONE = 9;
	
	
	final Character owner;
	
	public UnitData		route;
	public int			bodyFrame;
	public int			legFrame;
	public int			headFrame;	
	public int			speed;
	public int			difficulty;
		
	public int			state;
	
	public int			progress;
	public int			bonus;
	public int			timer;
	
	/**
	 * Each row holds kind, x position, y (0 when generated), a marker frame and a second frame; -1
	 * in either of the last two means draw shows nothing for it. Rows built by load may have any
	 * length.
	 */
	public int [][]     nodes;	
	/**
	 * Index of the node being walked to or handled; starts at 1 because node 0 is the start at x
	 * 0.
	 */
	public int			currentNode;
	
	
	
	/**
	 * Leaves route and nodes null, so load must run before draw, update or countWalkers.
	 */
	public Enemy(Character owner) {
		this.owner = owner;
	}
	
	
	public Enemy(Character owner, UnitData route, int bodyFrame, int legFrame, int headFrame, int speed, int difficulty) 
	{
		this.owner = owner;
		
		this.route = route;
		this.bodyFrame = bodyFrame;
		this.legFrame = legFrame;
		this.headFrame = headFrame;		
		this.speed = speed;	
		this.difficulty = difficulty;
		
		state = STATE_REST;	
		progress = 0;
		bonus = 0;
		timer = 0;
		
		
		nodes = new int [3 + route.weight + GameState.randomInt(3)][5];
		int rollAir = 0;
		// Spreads the middle nodes over 162 pixels. With 4 rows there are 2 middle nodes and
		// minSpacing is 81, so node 1 sits at 20 plus randomInt(60) and node 2 at 101 plus its own
		// jitter, both before the goal at 212.
		int minSpacing = 162 / (nodes.length - 2);		
		
		for (int i = 0; i < nodes.length; i++)
		{
			nodes[i][3] = -1;
			nodes[i][4] = -1;
			
			//start
			if (i == 0) {
				nodes[i][0] = KIND_START;
				nodes[i][1] = 0;
				nodes[i][2] = 0;
			}
			
			//goal
			else if (i == nodes.length - 1) {
				nodes[i][0] = KIND_GOAL;
				nodes[i][1] = 212;
				nodes[i][2] = 0;
				nodes[i][3] = 3;
			}
			
			//between start and goal
			else 
			{
				// A middle node becomes a PASS on a 50% roll unless its index equals
				// nodes.length-1-(weight-rollAir), which forces a NODE; each NODE raises rollAir
				// and pushes that index one later. With 4 rows and weight 1, index 2 is forced
				// unless node 1 already rolled a NODE, which moves the forced index to 3, the
				// goal, which this branch never sees.
				if (GameState.randomInt(100) >= 50 && i != nodes.length - 1 - (route.weight - rollAir)) 
				{
					nodes[i][0] = KIND_PASS;
					nodes[i][3] = 1;
				}	
				else 
				{
					nodes[i][0] = KIND_NODE;
					nodes[i][3] = 0;
					rollAir++;
				}
				
				int dx = GameState.randomInt((minSpacing * 75) / 100);
				nodes[i][1] = 20 + (i - 1) * minSpacing + dx;
				nodes[i][2] = 0;
			}
		}
		
		currentNode = 1;
	}
	
	
		
	
	/**
	 * Counts middle nodes of KIND_NODE, the ones that send update into investigation.
	 */
	public final int countWalkers()
	{
		int c = 0;
		
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i][0] == KIND_NODE) c++;
		}
		
		return c;
	}
	
	
	
	

	/**
	 * Reads ints in a fixed order: route index, the three frames, progress, bonus, timer, speed,
	 * difficulty, state, currentNode, then the row count and each row as a length followed by its
	 * values. The stream must hold them in exactly this order; owner is not read and stays as
	 * constructed.
	 */
	public final void load(InputStream in)
	{
		GameState game = GameObject.game;
		
		int gid = StreamUtil.readInt(in);
		// The group id must be a valid index into game.coordinations or this throws.
		route = game.coordinations[gid];
		
		bodyFrame = StreamUtil.readInt(in);
		legFrame = StreamUtil.readInt(in);
		headFrame = StreamUtil.readInt(in);
		progress = StreamUtil.readInt(in);
		
		bonus = StreamUtil.readInt(in);
		timer = StreamUtil.readInt(in);
		speed = StreamUtil.readInt(in);
		difficulty = StreamUtil.readInt(in);
		
		state = StreamUtil.readInt(in);
		currentNode = StreamUtil.readInt(in);
				
		int nc = StreamUtil.readInt(in);
		nodes = new int [nc] [];
		
		for (int i = 0; i < nc; i++) 
		{ 
			int rc = StreamUtil.readInt(in);
			nodes[i] = new int [rc];
			
			for (int j = 0; j < rc; j++) {
				nodes[i][j] = StreamUtil.readInt(in);
			}
		}
	}
	

	
	
	
	
	
	
	public final void draw(Graphics g, int ofsX, int ofsY, int tick)
	{
		GameState game = GameObject.game;
		
		// Background strip first, framed by the owner's training route icon, so nodes and figure
		// draw over it.
		game.imageSetMain.sprites[114].draw(g, ofsX, ofsY, game.imageSetMain.images, owner.training.route.icon);
		
		//nodes - in between sprites
		int X = 0, Y = 0;
		
		// Node 0 is skipped, and Y stays 0 so every node sits on one line.
		for (int i = 1; i < nodes.length; i++) 
		{
			int type = nodes[i][0];
			X = nodes[i][1];
			
			if (nodes[i][3] >= 0) 
			{
				game.imageSetMain.sprites[113].draw(g, ofsX + nodes[i][1], ofsY + Y + 21, game.imageSetMain.images, nodes[i][3]);

				// Only the current node shows its second frame, which update sets on arrival or at
				// timer 40.
				if (nodes[i][4] >= 0 && i == currentNode)
				{
					// (timer / 8) % 2 bobs the icon by one pixel every 8 updates.
					if (type == KIND_GOAL) 
						game.imageSetMain.sprites[113].draw(g, ofsX + X, ofsY + Y + 3 + (timer / 8) % 2, game.imageSetMain.images, nodes[i][4]);
					
					else if (type == KIND_PASS) 
					{
						// Rises out of the PASS node from tick 40. Tick 50 gives offsY 10, halved
						// to 5, so sprite 59 frame 5 draws 15 pixels above the row. From tick 54
						// it holds frame 6 at 17 pixels up, and drawSpriteRow shows the token
						// count 10 pixels below it.
						int offsY = tick - 40;
						
						if (offsY < 14) 
						{
							offsY = offsY / 2;
							int aY = Y - 10 - offsY * 1;
							game.imageSetMain.sprites[59].draw(g, ofsX + X, ofsY + aY, game.imageSetMain.images, offsY);
							game.drawSpriteRow(g, nodes[i][4], 10, 3, ofsX + X + 4, ofsY + aY + 10, 1);
						}
						else {
							offsY = 7;
							int aY = Y - 10 - offsY;
							game.imageSetMain.sprites[59].draw(g, ofsX + X, ofsY + aY, game.imageSetMain.images, 6);
							game.drawSpriteRow(g, nodes[i][4], 10, 3, ofsX + X + 4, ofsY + aY + 10, 1);
						}
					}
					else if (type == KIND_NODE)
					{
						game.imageSetMain.sprites[113].draw(g, ofsX + X + 10, ofsY + Y + 3 + (timer / 8) % 2, game.imageSetMain.images, nodes[i][4]);
					}
				}
			}
		}
		
		
		// Figure baseline 29 pixels below ofsY; x is the walked distance, progress.
		int ofsBase = 29;
		
		//standing at a node
		if ((state == STATE_GAIN && tick < 40) || 
			(state == STATE_INVESTIGATE && tick < 40)) 
		{
			int colorBody = Character.bodyPalette[0];
			int colorLeg = Character.sideFrames[0];
			int colorShoe = Character.hairPalette[0];
			
			game.drawSprite(g, ofsX + progress, ofsY + ofsBase, game.tabSide.sprites[colorBody], game.tabSide.images[headFrame], 0);
			game.drawSprite(g, ofsX + progress, ofsY + ofsBase, game.tabMenu.sprites[colorLeg], game.tabMenu.images[legFrame], tick / 8 % 2);
			game.drawSprite(g, ofsX + progress, ofsY + ofsBase + 1 - tick / 8 % 2, game.tabInfo.sprites[colorShoe], game.tabInfo.images[bodyFrame], 0);
		}
		
		//goal
		else if (state == STATE_GOAL) 
		{
			int colorBody = Character.bodyPalette[2];
			int colorLeg = Character.sideFrames[2];
			int colorShoe = Character.hairPalette[2];
			
			game.drawSprite(g, ofsX + progress, ofsY + ofsBase, game.tabSide.sprites[colorBody], game.tabSide.images[headFrame], 0);
			game.drawSprite(g, ofsX + progress, ofsY + ofsBase, game.tabMenu.sprites[colorLeg], game.tabMenu.images[legFrame], tick / 8 % 2);
			game.drawSprite(g, ofsX + progress, ofsY + ofsBase + 1 - tick / 8 % 2, game.tabInfo.sprites[colorShoe], game.tabInfo.images[bodyFrame], 0);
			
			// Four bursts of sprite 71 at staggered ticks around the figure. Each lasts 15 ticks
			// (23 to 37 for the first), and (tick - start) / 4 steps its frame from 0 to 3.
			if (tick > 22)
			{
				if (tick < 38) {
					game.imageSetMain.sprites[71].draw(g, ofsX + progress, ofsY + ofsBase - 25, game.imageSetMain.images, ((tick - 22) / 4));
				}
				
				if (tick > 30 && tick < 46) {
					game.imageSetMain.sprites[71].draw(g, ofsX + progress - 10, ofsY + ofsBase - 20, game.imageSetMain.images, ((tick - 30) / 4));
				}
				
				if (tick > 50 && tick < 66) {
					game.imageSetMain.sprites[71].draw(g, ofsX + progress + 10, ofsY + ofsBase - 15, game.imageSetMain.images, ((tick - 50) / 4));
				}
				
				if (tick > 62 && tick < 78) {
					game.imageSetMain.sprites[71].draw(g, ofsX + progress - 5, ofsY + ofsBase - 25, game.imageSetMain.images, ((tick - 62) / 4));
				}				
			}
		}
		
		else 
		{
			// Palette set 1 while resting or walking, set 2 once booking, serving or done. This
			// branch also covers the pausing states from tick 40 on.
			int set = 1;
			if (state == STATE_DONE || state == STATE_BOOK || state == STATE_SERVICE) set = 2;
				
			int colorBody = Character.bodyPalette[set];
			int colorLeg = Character.walkFrames[set];
			int colorShoe = Character.shoePalette[set];
			
			// Zeroing tick freezes the cycle on its first frame; when moving, tick / 8 % 4 steps
			// through four frames, one every 8 ticks.
			if (state != STATE_MOVE) tick = 0;
			
			game.drawSprite(g, ofsX + progress, ofsY + ofsBase, game.tabSide.sprites[colorBody], game.tabSide.images[headFrame], tick / 8 % 4);
			game.drawSprite(g, ofsX + progress, ofsY + ofsBase, game.tabMenu.sprites[colorLeg], game.tabMenu.images[legFrame], tick / 8 % 4);
			game.drawSprite(g, ofsX + progress, ofsY + ofsBase + tick / 8 % 2, game.tabInfo.sprites[colorShoe], game.tabInfo.images[bodyFrame], 0);
		}		
	}
	
	
	public final void update() 	
	{
		GameState game = GameObject.game;
		
		// timer counts updates since the last state change; every transition below resets it to 0.
		timer++;
		
		
		//---------------------------------
		//MOVE
		//---------------------------------
		if (state == STATE_MOVE) 
		{
			// One pixel per update; arrival is when progress reaches or passes the current node's
			// x.
			progress++;
			
			//ARRIVED
			if (progress >= nodes[currentNode][1])
			{
				//check the reached node
				if (nodes[currentNode][0] == KIND_START) {
					// A start node keeps the walk going without advancing currentNode.
					state = STATE_MOVE;
					timer = 0;
				}
				
				//GOAL
				else if (nodes[currentNode][0] == KIND_GOAL) {
					state = STATE_GOAL;
					timer = 0;
					
					// Frame 5 on the goal makes draw show its bobbing icon.
					nodes[currentNode][4] = 5;
				}
				
				//GAIN TOKENS
				else if (nodes[currentNode][0] == KIND_PASS) {
					state = STATE_GAIN;
					timer = 0;
				}
				
				else if (nodes[currentNode][0] == KIND_NODE) {
					state = STATE_INVESTIGATE;
					timer = 0;
				}
			}
		}
		
		
		else if (state == STATE_GAIN) 
		{
			// Tokens are rolled at timer 40 and paid at 60, so draw can show the count in between;
			// currentNode++ then sends the walk to the next node.
			if (timer >= 60) 
			{
				//deal out gained tokens
				game.addMedals(nodes[currentNode][4]);		
				state = STATE_MOVE;
				timer = 0;
				currentNode++;
			}
			
			else if (timer == 40) 
			{
				nodes[currentNode][3] = 2;
				
				// A range of 0 is replaced by 1: speed 25 gives randomInt(2) + 1 tokens, speed 9
				// gives randomInt(1) + 1.
				int range = speed / 10;
				int tokens = GameState.randomInt(range != 0 ? range : 1) + 1;
				nodes[currentNode][4] = tokens;
			}
		}
		
		
		else if (state == STATE_INVESTIGATE) 
		{
			if (timer >= 60) 
			{
				//proceed to next node			
				state = STATE_MOVE;
				timer = 0;
				currentNode++;
			}
			
			else if (timer == 40) 
			{
				//investigate
				int rollPear = GameState.randomInt(100);
				
				int lastSpot = -1;
				
				// Scans back from the node before the goal for the last KIND_NODE; lastSpot stays
				// -1 if there is none.
				for (int i = nodes.length - 2; i >= 0; i--) 
				{
					if (nodes[i][0] == KIND_NODE) 
					{
						lastSpot = i;
						break;
					}
				}
				
				//with difficulty 0, book on the last walker node or with a 30% chance
				if (difficulty == 0 && (rollPear < 30 || lastSpot == currentNode))
				{
					nodes[currentNode][4] = 6;
					state = STATE_BOOK;
					timer = 0;
					return;
				}
				
				// Any other outcome marks frame 5 and stays in INVESTIGATE until timer 60, then
				// walks on; a difficulty above 0 never books.
				nodes[currentNode][4] = 5;
				return;
			}
		}
		
		else if (state == STATE_REST)
		{
			if (timer >= 12) {
				state = STATE_MOVE;
				timer = 0;
			}
		}
		
		else if (state == STATE_GOAL) 
		{
			// After 60 updates at the goal, or 40 after booking, both paths end in SERVICE.
			if (timer >= 60) {
				state = STATE_SERVICE;
				timer = 0;
			}
		}
		
		else if (state == STATE_BOOK)
		{
			if (timer >= 40) {
				state = STATE_SERVICE;
				timer = 0;
			}
		}
		
		else if (state == STATE_SERVICE)
		{
			if (timer >= 12) 
			{
				state = STATE_DONE;
				timer = 0;
				
				// options[5] reads owner.lastService before it is stopped and nulled below, so
				// this must stay ahead of those lines, and lastService must not be null here.
				int [] options = new int [6];
				options[0] = route.index;
				options[1] = difficulty;
				options[2] = owner.personId;
				options[3] = legFrame;
				options[4] = headFrame;
				options[5] = owner.lastService.index;
				
				game.startStage(89, null, options);
				// The coordination's plan ends with its result (difficulty 0 is a failure).
				owner.lastService.stop(difficulty > 0);
				owner.lastService = null;
					
				// Runs once, because the state is now DONE and update no longer handles it.
				game.setLevel(2);
			}
		}
	}
}
