package app.shop;

import app.GameState;
import data.Agent;
import data.Contest;
import game.data.EventScript;
import data.Roster;
import game.data.ScriptStep;
import game.data.TaskNode;
import game.unit.ArrayUtils;
import game.unit.Board;
import game.unit.Cell;
import unit.Unit;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import ralrarex.android.util.StringUtil;

/**
 * Screen that advances the shop clock on each update and fires the hour-of-day, month and quarter
 * events; the hourly work runs only on the first update after the hour value changes.
 */
public final class GameScreen extends BasePage {
    // Markers recording which update ran and how far it got, to locate a failure.
    public static int traceMethod;
    public static int traceStep;
    private int actionTicks;
    public int frameCounter;
    public int downX;
    public int downY;
    public Vector eventList;
    public boolean monthChanged;
    public int scrollOffset;
    private Random random = new Random();
    public int dragTotalX = 0;
    public int dragTotalY = 0;
    private int[] dateSlots = new int[2];
    private int nextDir = -1;
    private GameState gameState = GameState.getInstance();

    private void updateTime() throws IOException {
        traceMethod = 300;
        traceStep = 0;
        int prevMonth = this.gameState.gameState.values[5];
        // The hour is read before the clock moves; it sets the size of this step and is compared
        // with the new hour further down to detect an hour change.
        int prevHour = this.gameState.getTimeOfDay() / 3600;

        int timePeriod = 0;
        boolean isNight = false;
        traceStep = 10;
        // The step length depends on the current period. Any hour outside 7 to 21 falls to the
        // late period, and only that branch sets isNight.
        if (prevHour >= 7 && prevHour < 9) {
            timePeriod = GameState.morningSeconds;
        } else if (prevHour >= 9 && prevHour < 12) {
            timePeriod = GameState.noonSeconds;
        } else if (prevHour >= 12 && prevHour < 17) {
            timePeriod = GameState.afternoonSeconds;
        } else if (prevHour >= 17 && prevHour < 20) {
            timePeriod = GameState.eveningSeconds;
        } else if (prevHour >= 20 && prevHour < 22) {
            timePeriod = GameState.nightSeconds;
        } else {
            timePeriod = GameState.lateSeconds;
            isNight = true;
        }

        traceStep = 20;
        // The clock is held during the late period while activeCount is above zero, and at hour 10
        // until dirty is set. The hour-10 block further down sets dirty, so the clock stops at 10
        // until that block has run.
        if (!(isNight == true && this.gameState.activeCount > 0) && (prevHour != 10 || this.gameState.dirty)) {
            int[] values = this.gameState.gameState.values;
            values[7] = timePeriod + values[7];

            // Carries whole days out of values[7], which holds seconds of the day: 86400 seconds
            // make a day in values[6], 4 of those make a month in values[5], 12 months make a year
            // in values[4]. With values[7] at 86000 and a step of 600, the loop leaves 200 and
            // adds one to values[6].
            while (this.gameState.gameState.values[7] >= 86400) {
                this.gameState.gameState.values[6]++;
                this.gameState.gameState.values[7] -= 86400;
                if (this.gameState.gameState.values[6] >= 4) {
                    this.gameState.gameState.values[6] = 0;
                    this.gameState.gameState.values[5]++;
                    if (this.gameState.gameState.values[5] >= 12) {
                        this.gameState.gameState.values[5] = 0;
                        this.gameState.gameState.values[4]++;
                    }
                }
            }
        }

        traceStep = 30;
        int year = this.gameState.gameState.values[4];
        int month = this.gameState.gameState.values[5];
        int hour = this.gameState.getTimeOfDay() / 3600;
        // Raised here and never cleared in this method; whoever reads monthChanged is expected to
        // reset it.
        if (month != prevMonth) {
            this.monthChanged = true;
        }

        int busyCount = 0;
        traceStep = 40;
        int customerCap;
        // The customer cap is taken from the hour after the clock moved, so a step that crosses
        // into a new period already uses the new cap.
        if (hour >= 7 && hour < 9) {
            customerCap = GameState.morningCustomerCap;
        } else if (hour >= 9 && hour < 12) {
            customerCap = GameState.noonCustomerCap;
        } else if (hour >= 12 && hour < 17) {
            customerCap = GameState.afternoonCustomerCap;
        } else if (hour >= 17 && hour < 20) {
            customerCap = GameState.eveningCustomerCap;
        } else if (hour >= 20 && hour < 22) {
            customerCap = GameState.nightCustomerCap;
        } else {
            customerCap = GameState.lateCustomerCap;
        }

        traceStep = 50;

        for (int i = 0; i < this.gameState.customerSlots.length; i++) {
            Unit slot = this.gameState.customerSlots[i];
            if (slot != null && slot.state != 0) {
                busyCount++;
            }
        }

        traceStep = 60;

        // Spawns at most one customer per update. It needs fewer busy slots than the cap, a
        // backlog under 10, and a roll under customerSpawnChance out of 100.
        if (busyCount < customerCap && this.gameState.backlog.size() < 10 && Math.abs(this.random.nextInt()) % 100 < GameState.customerSpawnChance) {
            for (int i = 0; i < this.gameState.customerSlots.length; i++) {
                Unit slot = this.gameState.customerSlots[i];
                // Unlike the count loop above, this loop does not check the slot for null, so
                // every entry in customerSlots must be non-null.
                if (slot.state == 0) {
                    // Starts at a random agent and walks forward with wrap-around to the first one
                    // that is available. If no agent is available the loop never exits, so at
                    // least one must be available whenever a spawn is allowed.
                    int agentIndex = Math.abs(this.random.nextInt()) % this.gameState.agents.length;
                    Agent agent;
                    while (true) {
                        agent = this.gameState.agents[agentIndex];
                        if (agent.available) {
                            break;
                        }
                        agentIndex++;
                        if (agentIndex >= this.gameState.agents.length) {
                            agentIndex = 0;
                        }
                    }

                    if (agent != null) {
                        slot.setTile(agent);
                        slot.resetState();
                        break;
                    }
                }
            }
        }

        traceStep = 70;
        if (hour >= 7 && hour <= 20) {
            int timeBonus = this.gameState.getTimeBonus();
            if (timeBonus != 0) {
                // The spawn interval in frames is the rating times 100 divided by the time bonus.
                // For example, a rating of 3 with a bonus of 50 gives an interval of 6, so
                // findUnitOf runs every 6th frame. An interval of 0 is skipped to avoid a modulo
                // by zero.
                int interval = this.gameState.computeRating() * 100 / timeBonus;
                if (interval != 0 && this.frameCounter % interval == 0) {
                    this.findUnitOf((Cell) null);
                }
            }
        }

        traceStep = 80;
        if (isNight == true) {
            traceStep = 90;
            // Counts the units still active plus the visitors on occupied boards. The units below
            // are sent home only once this total reaches zero.
            int activeTotal = this.gameState.activeCount;

            for (int i = 0; i < this.gameState.battles.length; i++) {
                if (this.gameState.battles[i].occupied && this.gameState.battles[i].cell != null) {
                    activeTotal += this.gameState.battles[i].cell.getVisitorCount();
                }
            }

            traceStep = 100;
            if (activeTotal == 0) {
                traceStep = 110;
                // Runs once per night: clearing dirty here lets the hour-10 block open the boards
                // again on the next day.
                if (this.gameState.dirty) {
                    if (this.gameState.gameState.values[53] == -1) {
                        this.gameState.setLevel(2);
                    }

                    this.gameState.dirty = false;

                    for (int i = 0; i < this.gameState.battles.length; i++) {
                        Cell cell = this.gameState.battles[i].cell;
                        if (cell != null) {
                            cell.setPhase(3);
                        }
                    }
                }

                traceStep = 120;

                for (int row = 0; row < this.gameState.grid.length; row++) {
                    for (int col = 0; col < this.gameState.grid[row].length; col++) {
                        Unit unit = this.gameState.grid[row][col];
                        if (unit.state != 0) {
                            Cell target = unit.target;
                            if (target == null || target.kindDef.code != 24) {
                                if (unit.queue.size() > 0) {
                                    target = (Cell) unit.queue.firstElement();
                                }

                                // Units are sent home unless they are heading for a code-20
                                // target, have no path, are in states 30, 16 or 40, or are
                                // inactive. A unit in state 20 is also kept once it has used 70%
                                // of its limit.
                                if ((target == null || target.kindDef.code != 20)
                                        && unit.path != null
                                        && unit.state != 30
                                        && unit.state != 16
                                        && unit.state != 40
                                        && unit.active
                                        && (unit.state != 20 || unit.elapsed < unit.limit * 70 / 100)) {
                                    // The teardown runs in this fixed order: detach from the
                                    // target, abort, finish, confirm, set state 2, then destroy.
                                    unit.detach();
                                    unit.abort();
                                    unit.finish();
                                    unit.confirm();
                                    unit.setState(2);
                                    unit.destroy();
                                }
                            }
                        }
                    }
                }

                traceStep = 130;
            }

            traceStep = 140;
        }

        traceStep = 150;
        // Runs on every update during hour 8, not only when the hour changes. Idle units are
        // spawned with a delay of ten times their column, so the columns enter one after another.
        if (hour == 8) {
            for (int row = 0; row < this.gameState.grid.length; row++) {
                for (int col = 0; col < this.gameState.grid[row].length; col++) {
                    Unit unit = this.gameState.grid[row][col];
                    if (!unit.disabled) {
                        if (unit.state == 0) {
                            unit.spawn(col * 10, false);
                        } else {
                            if (!unit.active) {
                                unit.active = true;
                            }

                            Cell target = unit.target;
                            if (unit.queue.size() > 0) {
                                target = (Cell) unit.queue.firstElement();
                            }

                            // Units bound for a code-20 target are moved to position (16, 2) and
                            // given command 25.
                            if (target != null && target.kindDef != null && target.kindDef.code == 20) {
                                unit.detach();
                                unit.setPosition(16, 2);
                                unit.queueCommand(25);
                            }
                        }
                    }
                }
            }
        }

        traceStep = 160;
        // The dirty flag limits this block to one run per day; the late-night block above is what
        // clears it.
        if (hour == 10 && !this.gameState.dirty) {
            traceStep = 170;

            for (int i = 0; i < this.gameState.battles.length; i++) {
                Cell cell = this.gameState.battles[i].cell;
                if (cell != null) {
                    cell.applyEffect(4, 30);
                    // Integer.MAX_VALUE is passed as the amount, with 20 as the last argument.
                    cell.applyEffect(6, Integer.MAX_VALUE, 20);
                }
            }

            this.gameState.dirty = true;
            traceStep = 180;

            for (int i = 0; i < this.gameState.battles.length; i++) {
                if (this.gameState.battles[i].memberId != Integer.MAX_VALUE
                        && (this.gameState.battles[i].role == 1 || this.gameState.battles[i].role == 2)) {
                    this.gameState.battles[i].open();
                }
            }

            traceStep = 190;
        }

        traceStep = 200;
        if (hour >= 18 && hour < 20) {
            // Dimming from 18:00 to 20:00: minutes counts 0 to 119 within the two hours, and
            // 1.0666667 is 128/120, so brightness falls from 255 to about 128.
            int minutes = this.gameState.getTimeOfDay() / 60 % 120;
            this.gameState.brightness = 255 - (int) (minutes * 1.0666667F);
        }

        traceStep = 210;
        if (hour == 7) {
            int minutes = this.gameState.getTimeOfDay() / 60 % 60;
            if (minutes < 30) {
                // Brightening from 7:00 to 7:30: 4.266667 is 128/30, so brightness rises from 128
                // toward 255. The % 256 keeps the value within a byte.
                this.gameState.brightness = ((int) (minutes * 4.266667F) + 128) % 256;
            }
        }

        traceStep = 220;
        if (hour >= 12) {
            traceStep = 230;

            for (int i = 0; i < this.gameState.battles.length; i++) {
                // A role-1 board whose current amount is above a third of its slot count spawns,
                // and its start hour is set 4 hours ahead but no later than 21. For example, at
                // hour 19 the start hour is capped at 21.
                if (this.gameState.battles[i].memberId != Integer.MAX_VALUE
                        && this.gameState.battles[i].role == 1
                        && this.gameState.battles[i].currentAmount > this.gameState.battles[i].slotCount / 3) {
                    this.gameState.battles[i].spawnAt(2);
                    this.gameState.battles[i].hourToStart = hour + 4;
                    // This block runs on every update from noon on, so these boards are
                    // retriggered on each pass while the condition holds.
                    if (this.gameState.battles[i].hourToStart > 21) {
                        this.gameState.battles[i].hourToStart = 21;
                    }

                    for (int j = 0; j < this.gameState.cooldowns[i].length; j++) {
                        this.gameState.cooldowns[i][j].trigger(38);
                    }
                }
            }

            traceStep = 240;

            for (int i = 0; i < this.gameState.battles.length; i++) {
                if (this.gameState.battles[i].occupied && this.gameState.battles[i].role == 2
                        && hour >= this.gameState.battles[i].hourToStart) {
                    finishBoard(this.gameState.battles[i]);
                }
            }

            traceStep = 250;
        }

        traceStep = 260;
        if (hour != prevHour) {
            traceStep = 270;
            int received = 0;
            int lastPrice = 0;

            // Walks the queue backward so that removing an entry does not skip the next one.
            for (int i = this.gameState.cellQueue.size() - 1; i >= 0; i--) {
                Cell cell = (Cell) this.gameState.cellQueue.elementAt(i);
                if (cell != null) {
                    // After one of these removals the loop keeps going and touches the cell's
                    // fields. A cell with no kindDef and no staff would be removed twice, and one
                    // with no staff reaches cell.staff.isReady() further down.
                    if (cell.kindDef == null) {
                        this.gameState.cellQueue.removeElementAt(i);
                    }

                    if (cell.staff == null) {
                        this.gameState.cellQueue.removeElementAt(i);
                    }

                    cell.delayTicks--;
                    if (cell.delayTicks <= 0) {
                        cell.delayTicks = -1;
                        if (cell.pendingAmount <= 0) {
                            cell.nextStage();
                        } else if (!cell.staff.isReady()) {
                            cell.nextStage();
                        } else {
                            received += cell.pendingAmount;
                            cell.staff.rankValue();
                            lastPrice = cell.staff.priceValue;
                            cell.earned += cell.pendingAmount;
                            // Earnings are capped at values[37]. Any excess is paid out through
                            // counter 1 at the staff rank value per unit. For example, with earned
                            // 120, a cap of 100 and a rank value of 3, counter 1 gains 60 and
                            // earned is set to 100.
                            if (cell.earned > this.gameState.gameState.values[37]) {
                                this.gameState.addCounter(1, (long) (cell.staff.rankValue() * (cell.earned - this.gameState.gameState.values[37])));
                                cell.earned = this.gameState.gameState.values[37];
                            }

                            cell.pendingAmount = 0;
                            this.gameState.cellQueue.removeElementAt(i);
                        }
                    }
                }
            }

            traceStep = 280;
            if (received > 0) {
                this.gameState.addTimedMessage(StringUtil.format(localize("商品を<co=0000FF><0>個</co>入荷しました。"), String.valueOf(received)), lastPrice);
            }

            traceStep = 290;

            // Each pair is a pending transfer of [kind, balance]. Kind 0 is happiness, 2 is funds
            // and 1 is penalty. Each hour moves at most 10 toward zero, and a pair is dropped once
            // its balance reaches 0. For example, a funds balance of 25 takes three hours: 15, 5,
            // then 0.
            for (int i = this.gameState.pairs.size() - 1; i >= 0; i--) {
                int[] pair = (int[]) this.gameState.pairs.elementAt(i);
                // A pair with any other kind is dropped only if its balance is already 0;
                // otherwise it stays in the list untouched.
                if (pair[0] == 0) {
                    if (pair[1] > 0) {
                        this.gameState.spendHappiness(10);
                        pair[1] -= 10;
                        if (pair[1] < 0) {
                            pair[1] = 0;
                        }
                    } else if (pair[1] < 0) {
                        this.gameState.addHappiness(10);
                        pair[1] += 10;
                        if (pair[1] > 0) {
                            pair[1] = 0;
                        }
                    }
                } else if (pair[0] == 2) {
                    if (pair[1] > 0) {
                        this.gameState.spendFunds(10);
                        pair[1] -= 10;
                        if (pair[1] < 0) {
                            pair[1] = 0;
                        }
                    } else if (pair[1] < 0) {
                        this.gameState.addFunds(10);
                        pair[1] += 10;
                        if (pair[1] > 0) {
                            pair[1] = 0;
                        }
                    }
                } else if (pair[0] == 1) {
                    if (pair[1] > 0) {
                        this.gameState.reducePenalty(10);
                        pair[1] -= 10;
                        if (pair[1] < 0) {
                            pair[1] = 0;
                        }
                    } else if (pair[1] < 0) {
                        this.gameState.addPenalty(10);
                        pair[1] += 10;
                        if (pair[1] > 0) {
                            pair[1] = 0;
                        }
                    }
                }

                if (pair[1] == 0) {
                    this.gameState.pairs.removeElementAt(i);
                }
            }

            traceStep = 300;
            traceStep = 310;
            if (hour == 0) {
                traceStep = 320;
                this.actionTicks = 0;
                this.gameState.onPhaseChanged(0);
                traceStep = 330;

                for (int i = 0; i < this.gameState.battles.length; i++) {
                    if (this.gameState.battles[i].memberId != Integer.MAX_VALUE) {
                        if (this.gameState.battles[i].role == 3) {
                            this.gameState.rosters[this.gameState.battles[i].role].visits++;
                            this.gameState.battles[i].addMember(Integer.MAX_VALUE);
                        } else if (this.gameState.battles[i].role == 0) {
                            this.gameState.battles[i].spawnAt(1);
                        }
                    }
                }

                traceStep = 340;

                for (int i = 0; i < this.gameState.counters.length; i++) {
                    TaskNode node = this.gameState.counters[i];
                    // At midnight, status 3 is cleared back to 0 unless the node is locked.
                    if (node.status == 3 && !node.locked) {
                        node.status = 0;
                    }
                }

                traceStep = 350;

                for (int i = 0; i < this.gameState.activeObjects.size(); i++) {
                    Cell cell = (Cell) this.gameState.activeObjects.elementAt(i);
                    if (cell.slots != null) {
                        for (int j = 0; j < cell.slots.length; j++) {
                            Vector slotList = cell.slots[j];

                            // Inactive units are pruned from each cell's slot lists, extra list
                            // and wait list. Each list is walked backward so removals do not skip
                            // entries.
                            for (int k = slotList.size() - 1; k >= 0; k--) {
                                Unit unit = (Unit) slotList.elementAt(k);
                                if (unit != null && !unit.active) {
                                    slotList.removeElementAt(k);
                                }
                            }
                        }
                    }

                    if (cell.extraList != null) {
                        Vector extraList = cell.extraList;

                        for (int j = extraList.size() - 1; j >= 0; j--) {
                            Unit unit = (Unit) extraList.elementAt(j);
                            if (unit != null && !unit.active) {
                                extraList.removeElementAt(j);
                            }
                        }
                    }

                    if (cell.waitList != null) {
                        Vector waitList = cell.waitList;

                        for (int j = waitList.size() - 1; j >= 0; j--) {
                            Unit unit = (Unit) waitList.elementAt(j);
                            if (unit != null && !unit.active) {
                                waitList.removeElementAt(j);
                            }
                        }
                    }
                }
            } else if (hour == 4) {
                traceStep = 360;
                // The phase advances to 1 only from phase 0, and at hour 6 to 2 only from 1, so a
                // skipped phase is not jumped over.
                if (this.gameState.getStatF() == 0) {
                    this.actionTicks = 0;
                    this.gameState.onPhaseChanged(1);
                }

                traceStep = 370;
            } else if (hour == 6) {
                traceStep = 380;
                if (this.gameState.getStatF() == 1) {
                    this.actionTicks = 0;
                    this.gameState.onPhaseChanged(2);
                }

                traceStep = 390;
            } else if (hour == 7) {
                traceStep = 400;
                boolean anyOpen = false;

                for (int i = 0; i < this.gameState.battles.length; i++) {
                    if (this.gameState.battles[i].memberId != Integer.MAX_VALUE && this.gameState.battles[i].role == 1) {
                        anyOpen = true;
                    }
                }

                traceStep = 410;
                if (anyOpen) {
                    this.gameState.rebuildOrder(true);

                    for (int i = 0; i < this.gameState.battles.length; i++) {
                        this.gameState.battles[i].slotCount = 0;
                        // The same memberId check appears twice, so only that one condition
                        // applies. slotCount is reset even for boards without a member.
                        if (this.gameState.battles[i].memberId != Integer.MAX_VALUE && this.gameState.battles[i].memberId != Integer.MAX_VALUE) {
                            Roster roster = this.gameState.rosters[this.gameState.battles[i].memberId];
                            int delay = 0;

                            for (int j = 0; j < roster.headcount; j++) {
                                Unit unit = this.findUnitOf(this.gameState.battles[i].spawnCell);
                                if (unit != null) {
                                    unit.schedule(0, delay, 0);
                                    this.gameState.battles[i].slotCount++;
                                }

                                // Each unit found in the roster is scheduled 5 ticks after the
                                // previous one. The delay also grows when no unit is found, which
                                // leaves a gap in the spacing.
                                delay += 5;
                            }
                        }
                    }
                }

                this.gameState.rebuildOrder(false);
                traceStep = 420;
            } else if (hour == 8) {
                traceStep = 430;
                this.gameState.onPhaseChanged(-1);
                traceStep = 440;
                long cost0 = this.gameState.sumValueType0();
                long cost1 = this.gameState.sumValueType1();
                long cost2 = this.gameState.sumValueType2();
                long gridCost = this.gameState.sumGridValue();
                // The four upkeep sums are charged under separate spending types, and their total
                // is shown once in alert 2. The alert is not shown again while it is already
                // present.
                long totalCost = cost0 + cost1 + cost2 + gridCost;
                this.gameState.spendByType(1, cost0);
                this.gameState.spendByType(2, cost1);
                this.gameState.spendByType(3, cost2);
                this.gameState.spendByType(5, gridCost);
                if (!this.gameState.containsAlert(this.gameState.alerts[2])) {
                    this.gameState.alerts[5].delay = 12;
                    this.gameState.alerts[5].expireTime = this.gameState.alerts[5].delay + 40;
                    this.gameState.alerts[2].message = StringUtil.format(localize("維持費  <co=FF0000><0></co>引かれました"), BasePage.formatMoney("円", totalCost));
                    this.gameState.showAlert(this.gameState.alerts[2]);
                }

                traceStep = 450;
                int preparedAmount = 0;
                int preparedCount = 0;

                for (int i = 0; i < this.gameState.scripts.length; i++) {
                    ScriptStep step = this.gameState.scripts[i];
                    if (step.phase != 0) {
                        // Script phases count down once a day at hour 8. A script is prepared when
                        // its phase reaches zero, and scripts already at 0 stay there.
                        step.phase--;
                        if (step.phase == 0) {
                            step.prepare();
                            preparedCount++;
                            preparedAmount += step.amount;
                        }
                    }
                }

                traceStep = 460;
                // values[78] allows one chosen script per quarter. It is cleared at hour 0 of
                // months where month % 3 == 0, and set when a script runs.
                if (this.gameState.gameState.values[78] == 0) {
                    ScriptStep chosen = null;

                    for (int i = 0; i < this.gameState.scripts.length; i++) {
                        ScriptStep step = this.gameState.scripts[i];
                        if (step.cooldown <= 0) {
                            if (month % 3 == 1 && chosen == null) {
                                // Maps the season index back by one with wrap-around. For example,
                                // index 0 becomes 3.
                                int season = (step.getSeasonIndex() - 1 + 4) % 4;
                                if (this.gameState.getLevelLimit() == season) {
                                    chosen = step;
                                }
                            } else if ((month % 2 != 0 || step.rank != 2) && (month % 2 != 1 || step.rank != 3)) {
                                if (step.rank == 1) {
                                    if (chosen == null) {
                                        // startMonth is the step's month minus 2, wrapped. For
                                        // example, month 1 gives 11, and then the year is taken
                                        // back one because the start falls in the previous year. A
                                        // year of -2 means the step matches in any year.
                                        int startMonth = (step.getMonth() - 2 + 12) % 12;
                                        int startYear = step.getYear();
                                        if (startYear != -2) {
                                            if (startMonth == 11) {
                                                startYear--;
                                            }

                                            if (startMonth == month && year >= startYear) {
                                                chosen = step;
                                            }
                                        } else if (startMonth == month) {
                                            chosen = step;
                                        }
                                    }
                                } else if (step.rank == 4) {
                                    continue;
                                }

                                if ((!step.isSpecial || step.repeatCount <= 0) && chosen != null) {
                                    if (GameState.randomInt(100) < chosen.kind) {
                                        // The target date is two months ahead. If it wraps to
                                        // month 0 or 1, the year moves forward one. For example,
                                        // month 11 gives month 1 of next year.
                                        this.dateSlots[0] = (month + 2 + 12) % 12;
                                        if (this.dateSlots[0] <= 1) {
                                            this.dateSlots[1] = year + 1;
                                        } else {
                                            this.dateSlots[1] = year;
                                        }

                                        if (this.gameState.findItem(chosen.effects, this.dateSlots) && chosen.effects.length > 0) {
                                            break;
                                        }
                                    }

                                    // A candidate that fails the roll or the item lookup is
                                    // discarded, so later scripts in the list can still be chosen.
                                    chosen = null;
                                }
                            }
                        }
                    }

                    if (chosen != null) {
                        chosen.run();
                        this.gameState.gameState.values[78] = 1;
                    }
                }

                traceStep = 470;
                if (preparedCount == 0) {
                    if (this.gameState.getStatB() == 4) {
                        if (this.gameState.gameState.values[53] == -1) {
                            this.gameState.setLevel(3);
                        }
                    } else if (this.gameState.gameState.values[53] == -1) {
                        this.gameState.setLevel(2);
                    }
                } else {
                    if (preparedAmount > 0 && this.gameState.gameState.values[53] == -1) {
                        this.gameState.setLevel(4);
                    }

                    this.gameState.rebuildOrder(false);
                }

                traceStep = 480;
            } else if (hour == 9) {
                traceStep = 490;
                boolean anyOpen = false;

                for (int i = 0; i < this.gameState.battles.length; i++) {
                    if (this.gameState.battles[i].memberId != Integer.MAX_VALUE && this.gameState.battles[i].role == 1) {
                        anyOpen = true;
                    }
                }

                // At 9:00 stage 63 starts when any board is open and the backlog holds more than 5
                // entries.
                if (anyOpen && this.gameState.backlog.size() > 5) {
                    this.gameState.startStage(63, (String) null, (int[]) null);
                }

                traceStep = 500;
            } else if (hour == 10) {
                traceStep = 510;

                for (int i = 0; i < this.gameState.armies.length; i++) {
                    if (this.gameState.armies[i].phase == 1) {
                        // Timers count down once a day. A timer moves to phase 2 only when it goes
                        // below zero, so a timer of 0 gets one more day.
                        this.gameState.armies[i].timer--;
                        if (this.gameState.armies[i].timer < 0) {
                            this.gameState.armies[i].phase = 2;
                        }
                    }
                }

                traceStep = 520;

                for (int i = 0; i < this.gameState.eventScripts.length; i++) {
                    if (this.gameState.eventScripts[i].index3 == 1) {
                        this.gameState.eventScripts[i].limit--;
                        if (this.gameState.eventScripts[i].limit < 0) {
                            this.gameState.eventScripts[i].index3 = 2;
                        }
                    }
                }

                traceStep = 530;

                for (int i = 0; i < this.gameState.activeObjects.size(); i++) {
                    Cell cell = (Cell) this.gameState.activeObjects.elementAt(i);
                    if (cell != null && cell.kindDef != null && cell.staff != null) {
                        if (cell.staff.item.primaryBonus != 0) {
                            cell.applyEffect(13, cell.staff.item.primaryBonus, 28);
                        }

                        if (cell.staff.item.secondaryBonus != 0) {
                            cell.applyEffect(5, cell.staff.item.secondaryBonus, 28);
                        }

                        if (cell.staff.item.tertiaryBonus != 0) {
                            cell.applyEffect(12, cell.staff.item.tertiaryBonus, 28);
                        }
                    }
                }
            } else if (hour == 13) {
                traceStep = 540;

                for (int i = 0; i < this.gameState.counters.length; i++) {
                    TaskNode node = this.gameState.counters[i];
                    // At 13:00 nodes advance unless they are in stage 2 or season 4. Season 0
                    // advances only in months divisible by 4, season 2 only in odd months, and
                    // season 3 only in even months.
                    if (node.stage != 2
                            && (month % 4 == 0 || node.season != 0)
                            && (month % 2 != 0 || node.season != 2)
                            && (month % 2 != 1 || node.season != 3)
                            && node.season != 4) {
                        node.advance();
                    }
                }

                traceStep = 550;
            } else if (hour == 16) {
                traceStep = 560;
                if (month == 2) {
                    traceStep = 570;
                    Contest winner = null;

                    for (int i = 0; i < this.gameState.contests.length; i++) {
                        if (this.gameState.contests[i].entered && this.gameState.contests[i].qualified) {
                            winner = this.gameState.contests[i];
                            break;
                        }
                    }

                    if (winner != null) {
                        this.gameState.createNamedItem(61, winner.name);
                        ShopEvent event = new ShopEvent(68);
                        event.linkedRecord = winner;
                        this.queueEvent(event);
                        this.gameState.showMessage(62);
                    }

                    traceStep = 580;
                } else if (month == 3) {
                    traceStep = 590;

                    for (int i = 0; i < this.gameState.contests.length; i++) {
                        if (this.gameState.contests[i].kind != 3) {
                            this.gameState.contests[i].finishRound();
                        }
                    }

                    traceStep = 600;
                } else if (month == 11) {
                    traceStep = 610;
                    int passed = 0;

                    for (int i = 0; i < this.gameState.contests.length; i++) {
                        if (this.gameState.contests[i].kind != 3) {
                            this.gameState.contests[i].computeResult(true);
                            // A contest counts as passed when it was entered and its result is at
                            // or below its sequence.
                            if (this.gameState.contests[i].entered && this.gameState.contests[i].result <= this.gameState.contests[i].sequence) {
                                passed++;
                            }
                        }
                    }

                    if (passed == 0) {
                        this.gameState.showMessage(42);
                    } else {
                        this.gameState.createNamedItem(41, passed + "");
                        this.queueEvent(new ShopEvent(67));
                    }

                    traceStep = 620;
                }
            } else if (hour == 21) {
                traceStep = 630;

                for (int i = 0; i < this.gameState.scripts.length; i++) {
                    ScriptStep step = this.gameState.scripts[i];
                    if (step.cooldown > 0) {
                        step.cooldown--;
                        if (step.cooldown <= 0) {
                            step.finishStep();
                        }
                    }
                }

                if (this.gameState.gameState.values[17] == 4) {
                    if (this.gameState.getStatB() == 4) {
                        if (this.gameState.gameState.values[53] == -1) {
                            this.gameState.setLevel(3);
                        }
                    } else if (this.gameState.gameState.values[53] == -1) {
                        this.gameState.setLevel(2);
                    }
                }

                traceStep = 640;
            } else if (hour == 23) {
                traceStep = 650;
                // Integer.MAX_VALUE in battleA or battleB means no pending assignment. When timerA
                // runs out, the board is assigned and all three fields are cleared.
                if (this.gameState.battleA != Integer.MAX_VALUE && this.gameState.battleB != Integer.MAX_VALUE) {
                    this.gameState.timerA--;
                    if (this.gameState.timerA < 0) {
                        Board board = this.gameState.battles[this.gameState.battleA];
                        board.assignMember(this.gameState.battleB);
                        board.occupied = true;
                        if (this.gameState.battleC == 0) {
                            this.gameState.startStage(57, Board.names[this.gameState.battleA], null);
                            this.gameState.alerts[9].delay = 0;
                            this.gameState.showAlert(this.gameState.alerts[9]);
                        } else {
                            this.gameState.startStage(59, Board.names[this.gameState.battleA], null);
                            this.gameState.showAlert(this.gameState.alerts[13]);
                        }

                        this.gameState.battleA = Integer.MAX_VALUE;
                        this.gameState.battleB = Integer.MAX_VALUE;
                        this.gameState.battleC = Integer.MAX_VALUE;
                        this.gameState.setCurrentUnit(null);
                    }
                }

                traceStep = 660;
            }

            traceStep = 670;
            if (hour == 14 || hour == 22) {
                traceStep = 680;
                int orderPrice = 0;
                int ordered = 0;
                long orderTotal = 0L;

                for (int i = 0; i < this.gameState.cellQueue.size(); i++) {
                    Cell cell = (Cell) this.gameState.cellQueue.elementAt(i);
                    // Counts only queued orders whose staff is ready and whose delay is at least
                    // 18. The message shows the last price seen.
                    if (cell.staff.isReady() && cell.delayTicks >= 18) {
                        ordered += cell.pendingAmount;
                        orderTotal += (long) (cell.pendingAmount * cell.staff.rankValue());
                        orderPrice = cell.staff.priceValue;
                    }
                }

                if (ordered > 0) {
                    this.gameState.addTimedMessage(StringUtil.format(localize("商品 <co=FF0000><0></co>分注文しました"), BasePage.formatMoney("円", orderTotal)), orderPrice);
                }

                traceStep = 690;
            }

            traceStep = 700;
            // Nodes stage-3 or stage-5 with status 2 are skipped every hour. At 22:00 they are
            // instead reset and updated.
            if (hour != 22) {
                for (int i = 0; i < this.gameState.counters.length; i++) {
                    TaskNode node = this.gameState.counters[i];
                    if (node.stage != 2 && (node.status != 2 || node.stage != 3) && node.stage != 5) {
                        node.update();
                    }
                }
            }

            if (hour == 22) {
                for (int i = 0; i < this.gameState.counters.length; i++) {
                    TaskNode node = this.gameState.counters[i];
                    if (node.status == 2 && node.stage == 3) {
                        node.reset();
                        node.update();
                    }

                    if (node.status == 2 && node.stage == 5) {
                        node.reset();
                        node.update();
                    }
                }
            }

            traceStep = 710;
            if (hour == 17) {
                traceStep = 720;
                // ids holds the last 12 daily rates, newest first. Once it is full, the oldest is
                // shifted out.
                if (this.gameState.ids.length < 12) {
                    this.gameState.ids = ArrayUtils.prepend(this.gameState.ids, this.gameState.getRate());
                } else {
                    for (int i = this.gameState.ids.length - 2; i >= 0; i--) {
                        this.gameState.ids[i + 1] = this.gameState.ids[i];
                    }

                    this.gameState.ids[0] = this.gameState.getRate();
                }

                traceStep = 730;
            }

            traceStep = 740;
            if (hour == 8 || hour == 17) {
                traceStep = 750;
                int rank = this.gameState.gameState.values[41];
                int threshold = GameState.rateThresholds[rank];
                // At 8:00 and 17:00, a rate below the threshold for rank values[41] costs 30000.
                // If buildings still produce, the turn resolves; otherwise defeat begins.
                if (this.gameState.getRate() < threshold && !this.gameState.isFinished()) {
                    this.gameState.spendByType(4, 30000L);
                    if (this.gameState.sumBuildingOutput() > 0) {
                        this.gameState.resolveTurn();
                    } else {
                        this.gameState.beginDefeat();
                    }
                }

                traceStep = 760;
            }

            traceStep = 770;
            if (month % 3 == 0) {
                traceStep = 780;
                if (hour == 0) {
                    this.gameState.gameState.values[78] = 0;
                } else if (hour == 1) {
                    traceStep = 790;
                    this.gameState.assignRanks(GameState.itemTypes[month]);
                    traceStep = 800;
                }
            }

            traceStep = 810;
            if (month == 2) {
                if (hour == 1) {
                    // The tax applies only when amounts[0] is at least 10,000,000. In the first
                    // year that qualifies, only a notice is given and values[135] is set. After
                    // that, each category-0 cell with total above 100 adds to the base, which is
                    // taxed at 5000 per unit. For example, a base of 150 gives 750000.
                    if (this.gameState.gameState.amounts[0] >= 10000000L) {
                        int taxBase = 0;
                        int taxedCount = 0;

                        for (int i = 0; i < this.gameState.activeObjects.size(); i++) {
                            Cell cell = (Cell) this.gameState.activeObjects.elementAt(i);
                            if (cell != null && cell.kindDef != null && cell.kindDef.category == 0) {
                                int bonus = cell.bonus;
                                int total = cell.earned + bonus;
                                if (total > 100) {
                                    taxBase += total;
                                    taxedCount++;
                                }
                            }
                        }

                        if (taxedCount > 0) {
                            if (this.gameState.gameState.values[135] == 0) {
                                if (this.gameState.gameState.values[131] == 0) {
                                    this.gameState.showMessage(156);
                                    this.gameState.gameState.values[131] = 1;
                                }

                                this.gameState.gameState.values[135] = 1;
                            } else {
                                // taxBase * 5000 is computed in int before the cast to long, so a
                                // base above about 429,000 overflows.
                                this.gameState.spendByType(4, (long) (taxBase * 5000));
                                if (this.isForeignLocale() && this.gameState.saveData.values[17] == 0) {
                                    this.gameState.addMessage(StringUtil.format(localize("税金で<co=FF0000><0></co>引かれました"), GameState.formatMoneyA((long) (taxBase * 5000))));
                                } else {
                                    this.gameState.addMessage(StringUtil.format(localize("税金で<co=FF0000><0></co>引かれました"), BasePage.formatMoney("円", taxBase * 5000)));
                                }

                                this.gameState.createNamedItem(158, taxedCount + "\t" + taxBase + "\t5000\t" + GameState.formatThousands((long) (taxBase * 5000)));
                            }
                        }
                    } else if (this.gameState.gameState.values[135] == 1) {
                        this.gameState.showMessage(157);
                    }
                }
            } else if (month == 3) {
                if (hour == 1) {
                    traceStep = 820;
                    this.gameState.rebuildPlanB(false);
                    this.gameState.rebuildPlanA(false);
                    this.gameState.setStatFromFlagB(month);
                    this.gameState.setStatFromFlagA(month);
                    this.gameState.resetCounters();
                    traceStep = 830;
                }
            } else if (month == 7) {
                traceStep = 840;
                if (hour == 19) {
                    traceStep = 850;
                    // Ties go to the earlier script, since only a strictly greater total replaces
                    // the best. If no script has a positive total, nothing runs.
                    int bestTotal = 0;
                    EventScript best = null;

                    for (int i = 0; i < this.gameState.eventScripts.length; i++) {
                        EventScript script = this.gameState.eventScripts[i];
                        int total = this.gameState.getTotalFor(script);
                        if (total > bestTotal) {
                            bestTotal = total;
                            best = script;
                        }
                    }

                    traceStep = 860;
                    if (best != null) {
                        traceStep = 870;
                        if (best.startEventId != -1) {
                            Agent agent = this.gameState.agents[best.agentIndex];
                            this.gameState.startStage(best.startEventId, best.title, new int[]{best.agentIndex, agent.getImageId(false), agent.getPaletteId(false), agent.getVariantId(false)});
                        }

                        traceStep = 880;
                        ShopEvent event = new ShopEvent(38);
                        event.linkedEvent = best;
                        this.queueEvent(event);
                        if (best.endEventId != -1) {
                            Agent agent = this.gameState.agents[best.agentIndex];
                            this.gameState.startStage(best.endEventId, null, new int[]{best.agentIndex, agent.getImageId(false), agent.getPaletteId(false), agent.getVariantId(false)});
                        }

                        traceStep = 890;
                    }

                    traceStep = 900;
                } else if (hour == 20) {
                    this.gameState.updateAllCities();
                }

                traceStep = 910;
            }

            traceStep = 940;
        }
    }
}
