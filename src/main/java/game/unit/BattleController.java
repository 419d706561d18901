/*
 * Moves a cursor one board index at a time through gameState.floors. At queued boards it stops to
 * drop off riders in activeUnits and take on units waiting in the cell's buckets. tick runs a
 * state machine timed by countdown and stepIndex: 0 waits, 1 travels, 2 exchanges units and 3
 * prepares to leave. sortQueue orders queue by direction. A board's priority doubles as its floors
 * index: cursor is compared with priorities and also indexes floors, and load reads saved
 * priorities back as indices, so floors and floorPeople must be filled before load.
 */
package game.unit;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import app.data.GameState;
import app.shop.GameScreen;
import ralrarex.android.util.StreamUtil;

public final class BattleController
{
	/**
	 * Shared by all instances and fetched once, by the first constructor call.
	 */
	private static GameState gameState;
	/**
	 * Counts up to 3 while stopped in state 2 and back down to 0 in state 3 before departure; the
	 * exchange in state 2 runs only while it is 3.
	 */
	public int stepIndex;
	public int cursor;
	public int state;
	public int countdown;
	public Vector queue;
	public Vector activeUnits;
	/**
	 * One static buffer shared by every instance; sortQueue empties it on each call.
	 */
	private static Vector sortedQueue;
	/**
	 * 0 means rising priority, 1 falling and 2 none; sortQueue sets it from the first queued
	 * board.
	 */
	public int direction;

	public BattleController()
	{
		if(gameState == null)
		{
			gameState = GameState.getInstance();
		}

		this.stepIndex = 0;
		this.cursor = 1;
		this.state = 0;
		this.queue = new Vector();
		this.activeUnits = new Vector();
		this.direction = 2;
	}

	private void setState(int newState)
	{
		this.stepIndex = 0;
		this.state = newState;
	}

	private void setStateWithStep(int newState, int step)
	{
		this.stepIndex = step;
		this.state = newState;
	}

	/**
	 * An empty queue leaves countdown untouched.
	 */
	private void startCountdown()
	{
		if(this.queue.size() > 0)
		{
			this.countdown = 10;
		}

	}

	// Orders the queue so boards are visited in the travel direction taken from the cursor.
	private void sortQueue()
	{
		// Insertion sort in which the first board fixes direction (below the cursor gives 1,
		// otherwise 0). Later boards ahead of the cursor are inserted in travel order and the rest
		// follow, so cursor 5 with queue 7, 3, 9 gives 7, 9, 3 with direction 0.
		this.direction = 2;
		sortedQueue.removeAllElements();

		for(int index = 0; index < this.queue.size(); ++index)
		{
			Board board = (Board)this.queue.elementAt(index);
			boolean inserted = false;

			for(int position = 0; position < sortedQueue.size(); ++position)
			{
				Board other = (Board)sortedQueue.elementAt(position);
				if(this.direction == 1)
				{
					if(board.priority > other.priority && board.priority < this.cursor)
					{
						sortedQueue.insertElementAt(board, position);
						inserted = true;
						break;
					}
				}
				else if(board.priority < other.priority && board.priority > this.cursor)
				{
					sortedQueue.insertElementAt(board, position);
					inserted = true;
					break;
				}
			}

			if(!inserted)
			{
				// Direction is still unset only for the first board, which is simply appended.
				if(this.direction == 2)
				{
					sortedQueue.addElement(board);
				}
				else
				{
					for(int position = sortedQueue.size() - 1; position >= 0; --position)
					{
						Board other = (Board)sortedQueue.elementAt(position);
						if(this.direction == 1)
						{
							if(board.priority < other.priority)
							{
								sortedQueue.insertElementAt(board, position);
								inserted = true;
								break;
							}
						}
						else if(board.priority > other.priority)
						{
							sortedQueue.insertElementAt(board, position);
							inserted = true;
							break;
						}
					}

					if(!inserted)
					{
						sortedQueue.addElement(board);
					}
				}
			}

			if(index == 0)
			{
				if(board.priority < this.cursor)
				{
					this.direction = 1;
				}
				else
				{
					this.direction = 0;
				}
			}
		}

		// Copies the sorted order back into queue, the list that tick and save read.
		this.queue.removeAllElements();

		for(int index = 0; index < sortedQueue.size(); ++index)
		{
			Board board = (Board)sortedQueue.elementAt(index);
			this.queue.addElement(board);
		}

	}

	/**
	 * Runs one step of the state machine; along the way each branch writes a progress value to
	 * GameScreen.cursorY, while cursorX is always set to 3000.
	 */
	public final void tick()
	{
		GameScreen.cursorX = 3000;
		GameScreen.cursorY = 10;
		// When getTimeOfDay() / 3600 is 22, no active board holds units and nothing is queued or
		// riding, units on machine kind 24 are reset. Units with action 30 are always reset; units
		// with action 1 are reset only when group.indexOfUnit(0, unit) misses them and they have
		// no logged command, or exactly one of kind 9 or 0.
		if(gameState.getTimeOfDay() / 3600 == 22)
		{
			GameScreen.cursorY = 20;
			boolean allIdle = true;

			for(int index = 0; index < gameState.floors.length; ++index)
			{
				if(gameState.floors[index].active && gameState.floors[index].resourceData.count() > 0)
				{
					allIdle = false;
				}
			}

			GameScreen.cursorY = 30;
			if(allIdle)
			{
				GameScreen.cursorY = 40;
				if(this.activeUnits.size() == 0 && this.queue.size() == 0)
				{
					for(int index = 0; index < gameState.floorPeople.size(); ++index)
					{
						Unit unit = (Unit)gameState.floorPeople.elementAt(index);
						if((unit.mode2 == 0 || unit.mode2 == 1) && unit.linked == null && unit.group != null && unit.group.machine != null && unit.group.machine.kind == 24)
						{
							if(unit.action == 30)
							{
								unit.reset();
								System.out.println(index + "__D__" + unit.mode2);
							}
							else if(unit.action == 1)
							{
								if(unit.group.indexOfUnit(0, unit) == -1 && (unit.historyCount == 0 || unit.historyCount == 1 && (unit.commandLog[0][0] == 9 || unit.commandLog[0][0] == 0)))
								{
									unit.reset();
									System.out.println("__E__" + unit.mode2);
								}
							}
						}
					}
				}
			}

			GameScreen.cursorY = 50;
		}

		GameScreen.cursorY = 60;
		if(this.state == 1)
		{
			GameScreen.cursorY = 70;
			// An emptied queue drops back to state 0; otherwise countdown paces each cursor step.
			if(this.queue.size() == 0)
			{
				this.setState(0);
			}
			else
			{
				--this.countdown;
				if(this.countdown == 0 && this.queue.size() > 0)
				{
					Board next = (Board)this.queue.firstElement();
					// Only a board one step away is reached: the cursor lands on it, dequeues it
					// and stops with countdown 40. A farther board moves the cursor one step in
					// direction and restarts the countdown at 10, so cursor 1 with board 4 at the
					// head lands after three 10-tick countdowns.
					if(Math.abs(this.cursor - next.priority) == 1)
					{
						this.cursor = next.priority;
						this.queue.removeElementAt(0);
						this.countdown = 40;
						this.setState(2);

						for(int index = 0; index < this.activeUnits.size(); ++index)
						{
							((Unit)this.activeUnits.elementAt(index)).queueCommandTriple(16, 30, 0);
						}
					}
					else
					{
						if(this.direction == 0)
						{
							++this.cursor;
						}
						else if(this.direction == 1)
						{
							--this.cursor;
						}

						this.sortQueue();
						this.startCountdown();
					}
				}
			}

			GameScreen.cursorY = 80;
		}
		else
		{
			if(this.state == 2)
			{
				GameScreen.cursorY = 90;
				Cell cell = gameState.floors[this.cursor].resourceData;
				--this.countdown;
				// Once countdown runs out, the stop moves to state 3 and keeps stepIndex for state
				// 3 to count down.
				if(this.countdown < 0)
				{
					GameScreen.cursorY = 100;
					this.setStateWithStep(3, this.stepIndex);
				}
				else
				{
					GameScreen.cursorY = 110;
					// stepIndex rises by one per tick and is capped at 3, so the exchange below
					// repeats on every tick from then until countdown runs out.
					this.stepIndex = (this.stepIndex + 1) % Integer.MAX_VALUE;
					if(this.stepIndex > 3)
					{
						this.stepIndex = 3;
					}

					if(this.stepIndex == 3)
					{
						GameScreen.cursorY = 120;
						int maxCount = 0;

						// Riders are scanned from the end, so removeElement shifts only entries
						// already visited. A rider gets off when its first queued cell lies on
						// this board; one with no target cell or machine is first cleared,
						// detached and released, then also removed.
						for(int index = this.activeUnits.size() - 1; index >= 0; --index)
						{
							GameScreen.cursorY = 130;
							Unit unit = (Unit)this.activeUnits.elementAt(index);
							GameScreen.cursorY = 140;
							Cell target = null;
							game.data.Machine machine = null;
							GameScreen.cursorY = 150;
							if(unit.queue.size() > 0)
							{
								target = (Cell)unit.queue.firstElement();
							}

							GameScreen.cursorY = 160;
							if(target != null)
							{
								machine = target.machine;
							}

							GameScreen.cursorY = 170;
							int targetIndex;
							if(target == null || machine == null)
							{
								unit.clearHistory();
								unit.detach();
								unit.release();
								System.out.println("__C__" + unit.mode2);
								targetIndex = -1;
							}
							else
							{
								targetIndex = target.board.priority;
							}

							GameScreen.cursorY = 180;
							if(targetIndex == this.cursor || targetIndex == -1)
							{
								this.activeUnits.removeElement(unit);
								unit.cityIndex = this.cursor;
								GameScreen.cursorY = 190;
								unit.removeFirstHistory();
								GameScreen.cursorY = 200;
								int x = cell.toPixelX(game.data.Machine.entryPoints[0][0]);
								int y = cell.toPixelY(game.data.Machine.entryPoints[0][1]);
								unit.location = gameState.floors[this.cursor].graph.findNode(x, y);
								unit.setState(1);
								unit.queueCommand4(0, index * 5, 0, 0);
								unit.queueCommandTriple(16, 2, 1);
								unit.playAnim(14, x, y, unit.board.getPerformance(), 2);
								unit.queueTimedCommand(3, 3);
								++maxCount;
								GameScreen.cursorY = 210;
							}

							GameScreen.cursorY = 220;
						}

						GameScreen.cursorY = 230;
						if(this.queue.size() > 0)
						{
							// This board has been served, so it is taken off the queue.
							this.queue.removeElement(gameState.floors[this.cursor]);
						}

						GameScreen.cursorY = 240;

						for(int bucket = 0; bucket < cell.buckets.length; ++bucket)
						{
							GameScreen.cursorY = 250;
							int x = cell.toPixelX(game.data.Machine.pairInts[0]);
							int y = cell.toPixelY(game.data.Machine.pairInts[1]);
							Vector waiting = cell.buckets[bucket];
							// maxCount ends as the larger of the riders dropped off and the
							// fullest bucket; 2 dropped off with buckets of 3 and 1 gives 3.
							if(waiting.size() > maxCount)
							{
								maxCount = waiting.size();
							}

							GameScreen.cursorY = 260;

							for(int slot = 0; slot < waiting.size(); ++slot)
							{
								GameScreen.cursorY = 270;
								Unit unit = (Unit)waiting.elementAt(slot);
								GameScreen.cursorY = 280;
								unit.clearHistory();
								unit.queueTimedCommand(11, 0);
								unit.queueCommandTriple(16, 2, 1);
								unit.playAnim(14, x, y, unit.board.getPerformance(), 2);
								unit.queueCommand4(15, 2, 0, 3);
								unit.queueCommand4(15, 1, 0, 4);
								unit.queueCommandTriple(16, 1, 5);
								unit.queueCommand4(0, Integer.MAX_VALUE, 0, 6);
								unit.animations.removeAllElements();
								GameScreen.cursorY = 290;
								Cell route;
								// A waiting unit's route is its first queued cell, or failing that
								// its group. With neither, it goes back into this cell with
								// command 25 (and state 2) when mode2 is 1, or command 3
								// otherwise. With a route, it rides and its route's board is
								// queued once.
								if(unit.queue.size() > 0)
								{
									route = (Cell)unit.queue.firstElement();
								}
								else
								{
									route = unit.group;
								}

								if(route == null)
								{
									unit.release();
									unit.clearHistory();
									if(unit.mode2 == 1)
									{
										unit.queueCommand(25);
										unit.setState(2);
									}
									else
									{
										unit.queueCommand(3);
									}

									cell.addUnit(unit);
								}
								else
								{
									GameScreen.cursorY = 300;
									int position = this.queue.indexOf(route.board);
									GameScreen.cursorY = 310;
									if(position == -1)
									{
										this.queue.addElement(route.board);
									}

									this.activeUnits.addElement(unit);
									GameScreen.cursorY = 320;
								}
							}

							GameScreen.cursorY = 330;
						}

						GameScreen.cursorY = 340;
						if(maxCount > 0)
						{
							// Extends the stop by 8 ticks per unit plus 20, so maxCount 3 gives
							// 44; when no unit moved, the countdown keeps running down.
							this.countdown = maxCount * 8 + 20;
						}

						GameScreen.cursorY = 350;
					}

					GameScreen.cursorY = 360;
				}

				GameScreen.cursorY = 370;
			}
			else if(this.state == 3)
			{
				GameScreen.cursorY = 380;
				if(gameState.floors[this.cursor].resourceData == null)
				{
					return;
				}

				GameScreen.cursorY = 390;
				if(this.queue.size() > 0)
				{
					// Mirrors state 2: stepIndex falls by one per tick, floored at 0, and
					// departure happens on reaching 0, which is the third tick when starting from
					// 3.
					this.stepIndex = (this.stepIndex - 1) % Integer.MAX_VALUE;
					if(this.stepIndex < 0)
					{
						this.stepIndex = 0;
					}

					if(this.stepIndex == 0)
					{
						this.sortQueue();
						this.startCountdown();
						this.setState(1);

						for(int index = 0; index < this.activeUnits.size(); ++index)
						{
							((Unit)this.activeUnits.elementAt(index)).queueCommandTriple(16, 30, 0);
						}
					}
				}
				else
				{
					// With nothing left to visit, the controller goes back to waiting with no
					// travel direction.
					this.setState(0);
					this.direction = 2;
				}

				GameScreen.cursorY = 400;
			}
			else if(this.state == 0)
			{
				GameScreen.cursorY = 410;
				if(gameState.floors[this.cursor].resourceData == null)
				{
					return;
				}

				Cell current = gameState.floors[this.cursor].resourceData;
				// Units at the cursor's own board start a stop at once; otherwise every other
				// board holding units is queued and travel begins.
				if(current.count() > 0)
				{
					this.countdown = 40;
					this.setStateWithStep(2, this.stepIndex);
				}
				else
				{
					for(int index = 0; index < gameState.floors.length; ++index)
					{
						Board board = gameState.floors[index];
						if(board.resourceData != null && board.resourceData != current && this.queue.indexOf(board) == -1 && board.resourceData.count() > 0)
						{
							this.queue.addElement(board);
						}
					}

					if(this.queue.size() > 0)
					{
						this.sortQueue();
						this.startCountdown();
						this.setState(1);
					}
				}

				GameScreen.cursorY = 420;
			}
		}

		GameScreen.cursorY = 430;

	}

	/**
	 * Boards already queued are ignored, and a new board re-sorts the whole queue.
	 */
	public final void enqueue(Board board)
	{
		if(this.queue.indexOf(board) == -1)
		{
			this.queue.addElement(board);
			this.sortQueue();
		}

	}

	/**
	 * Reads the fields in the order save writes them; queue entries are floor indices, active
	 * units are floorPeople indices, and -1 entries are skipped.
	 */
	public final void load(InputStream stream)
	{
		this.stepIndex = StreamUtil.readShort(stream);
		this.cursor = StreamUtil.readShort(stream);
		this.state = StreamUtil.readShort(stream);
		this.countdown = StreamUtil.readShort(stream);
		this.direction = StreamUtil.readShort(stream);
		short queueSize = StreamUtil.readShort(stream);

		int index;
		short value;
		for(index = 0; index < queueSize; ++index)
		{
			value = StreamUtil.readShort(stream);
			this.queue.addElement(gameState.floors[value]);
		}

		value = StreamUtil.readShort(stream);

		for(index = 0; index < value; ++index)
		{
			short unitIndex = StreamUtil.readShort(stream);
			if(unitIndex != -1)
			{
				this.activeUnits.addElement(gameState.floorPeople.elementAt(unitIndex));
			}
		}

	}

	/**
	 * Every value is cast to short; a rider missing from floorPeople is written as -1.
	 */
	public final void save(OutputStream stream)
	{
		StreamUtil.write(stream, (short)this.stepIndex);
		StreamUtil.write(stream, (short)this.cursor);
		StreamUtil.write(stream, (short)this.state);
		StreamUtil.write(stream, (short)this.countdown);
		StreamUtil.write(stream, (short)this.direction);
		StreamUtil.write(stream, (short)this.queue.size());

		int index;
		for(index = 0; index < this.queue.size(); ++index)
		{
			StreamUtil.write(stream, (short)((Board)this.queue.elementAt(index)).priority);
		}

		StreamUtil.write(stream, (short)this.activeUnits.size());

		for(index = 0; index < this.activeUnits.size(); ++index)
		{
			Unit unit = (Unit)this.activeUnits.elementAt(index);
			int unitIndex = -1;

			for(int position = 0; position < gameState.floorPeople.size(); ++position)
			{
				if(unit == (Unit)gameState.floorPeople.elementAt(position))
				{
					unitIndex = position;
					break;
				}
			}

			StreamUtil.write(stream, (short)unitIndex);
		}

	}

	static
	{
		sortedQueue = new Vector();
	}
}
