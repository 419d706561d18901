package game.unit;
import java.util.Vector;

import game.data.Machine;

public final class Unit {

	public Vector		pending;

	/** 單位目前所佔用的地圖格 */
	public Cell			group;

	/** 有元素時，其首個元素優先於 group */
	public Vector		queue;

	public int			mode2;

	public RouteNode	location;

	public int			facing;

	public int			action;

	public int			animTime;

	public int			animFrame;

	public boolean		active;

	public int			cooldown;

	public int			cargo;

	public int			waitTicks;

	public int			mode;

	public int			targetIndex;

	public int			waitCount;

	public int[]		actionKinds;

	public int[]		actionArgs;

	public int[]		actionExtras;

	public int[]		path;

	public float		animSpeed;

	public Vector		attackCells	= new Vector<>();

	/**
	 * A unit in mode2 1 is fully detached first; otherwise only its queue and cell membership are
	 * cleared.
	 */
	public final void release() {
		if(this.mode2 == 1) {
			this.detach();
		}
		this.queue.removeAllElements();
		if(this.group != null) {
			this.group.removeUnit(this);
		}
		this.group = null;
	}

	public final void detach() {
		this.setAnchor(-1, -1, -1);
		for(int i = 0; i < this.actionKinds.length; i++) {
			// Integer.MAX_VALUE marks a slot as empty; all three arrays are cleared together, so
			// they must share one length.
			this.actionKinds[i] = Integer.MAX_VALUE;
			this.actionArgs[i] = Integer.MAX_VALUE;
			this.actionExtras[i] = Integer.MAX_VALUE;
		}

		this.path = null;

		Cell targetCell = this.group;
		// The first queued cell takes priority over group, the same rule abort, finish,
		// chainAttack and confirm follow.
		if(this.queue.size() > 0) {
			targetCell = (Cell)this.queue.firstElement();
		}
		if(targetCell != null) {
			Machine machine = targetCell.machine;
			targetCell.removeUnit(this);

			// A cell of kind 11, 12 or 7 goes to stage 11 whether or not it has a machine; only
			// other kinds need a machine to be reset to stage 0.
			if(targetCell.kind == 11 || targetCell.kind == 12 || targetCell.kind == 7) {
				targetCell.setStage(11);
			} else if(machine != null) {
				if(machine.kind == 36 || machine.kind == 37 || machine.kind == 38) {
					targetCell.setStage(0);
					// 從格子的單位列表與保留列表中移除本單位
					int idx = targetCell.units.indexOf(this);
					if(idx != -1) targetCell.units.removeElementAt(idx);
					if(targetCell.reserved != null) {
						idx = targetCell.reserved.indexOf(this);
						if(idx != -1) targetCell.reserved.removeElementAt(idx);
					}
				} else {
					targetCell.setStage(0);
				}
			}

			this.group = null;
			this.queue.removeAllElements();

			if(machine != null && !machine.armed) {
			}
		}
	}

	public final void abort() {
		Cell targetCell = this.group;
		if(this.queue.size() > 0) {
			targetCell = (Cell)this.queue.firstElement();
		}
		if(targetCell != null && (targetCell.kind == 7 || targetCell.kind == 12)) {
			targetCell.removeUnit(this);
			targetCell.setStage(11);
			this.group = null;
			this.queue.removeAllElements();
		}
	}

	public final void finish() {
		Cell targetCell = this.group;
		if(this.queue.size() > 0) {
			targetCell = (Cell)this.queue.firstElement();
		}
		if(targetCell != null && targetCell.machine != null && targetCell.machine.mode == 0) {
			if(targetCell.kind == 13 || targetCell.kind == 5) {
				targetCell.removeUnit(this);
				targetCell.setStage(0);
				this.group = null;
				this.queue.removeAllElements();
			}
		}
	}

	public final void chainAttack() {
		Cell targetCell = this.group;
		if(this.queue.size() > 0) {
			targetCell = (Cell)this.queue.firstElement();
		}
		if(targetCell == null || targetCell.machine == null) return;

		if(targetCell.machine.kind == 36 || targetCell.machine.kind == 37) {
			targetCell.setStage(0);
			if(this.action == 7 || this.action == 8 || this.action == 9) {
				// 本單位排在首位時，由第二個單位接續動作
				if(targetCell.units.firstElement() == this && targetCell.countUnits() != 0 && targetCell.units.size() > 1) {
					Unit nextUnit = (Unit)targetCell.units.elementAt(1);
					if(nextUnit.action == 7 || nextUnit.action == 8 || nextUnit.action == 9) {
						nextUnit.setState(2);
						nextUnit.playAnim(14, this.location.posX, this.location.posY, 230, 0);
						// Stages 0 and 1 give the follow-up command argument 2; any other stage
						// gives 1.
						if(targetCell.stage == 0 || targetCell.stage == 1) {
							nextUnit.queueCommand4(15, 2, 0, 1);
						} else {
							nextUnit.queueCommand4(15, 1, 0, 1);
						}
						nextUnit.queueCommandTriple(16, 8, 2);
					}
				}
			}
		} else if(targetCell.machine.kind == 38) {
			targetCell.setStage(0);
		}
	}

	public final void confirm() {
		Cell targetCell = this.group;
		if(this.queue.size() > 0) {
			targetCell = (Cell)this.queue.firstElement();
		}
		if(targetCell != null && targetCell.machine != null) {
			targetCell.setStage(0);
			if(this.action == 21) {
				targetCell.removeUnit(this);
			}
		}
	}

	public final void reset() {
		// detach runs before the counters are reset, while group and queue still point at the cell
		// to release.
		this.detach();
		this.setState(0);
		this.clearHistory();

		this.mode = -1;
		this.active = false;
		this.cooldown = 0;
		this.cargo = 0;
		this.waitTicks = 0;
		this.targetIndex = -1;
		this.waitCount = 0;

		this.pending.removeAllElements();

		if(this.mode2 == 1) {
			this.refreshState(0, false);
		}
	}

}
