package game.unit;

import game.data.Card;
import game.data.Stage;
import game.data.Character;
import app.shop.GameScreen;
import app.data.GameState;
import java.util.Random;
import java.util.Vector;

public final class Unit {
    private static GameState gameState;
    private static Random random;

    public static int debugStep;
    public static int STATE_IDLE = 0;
    public static int STATE_WALK = 1;
    public static int STATE_ATTACK = 2;
    public static int STATE_RETREAT = 4;
    public static int STATE_HARVEST = 5;

    public static int TICKS_PER_STEP = 30;
    public static int PATH_RADIUS = 20;

    // extra ticks added after the last transfer before the unit moves on
    public static int panelOffset = Unit.frameCount
            + (Unit.totalTicks - Unit.shortFrameCount * Unit.shortFrameTicks
            - (Unit.frameCount - Unit.shortFrameCount) * Unit.longFrameTicks);

    public Unit linked;
    public Unit childUnit;
    public Vector cells;
    public int carried;
    public boolean looping;
    public boolean finished;
    public int historyCount;
    public int cargo;
    public int waitTicks;
    public int maxValue;
    public int[] path;
    public int countdown;
    public int mode;
    public int modeTicks;
    private int idleTicks;
    public Character board;
    public int mode2;
    public int cityIndex;
    public float posX;
    public float posY;
    public int facing;
    public int action;
    public int animTime;
    public boolean active;
    public int facing2;
    public int animFrame;
    public int cooldown2;
    public int anchorX;
    public int anchorY;
    public RouteNode location;
    public RouteNode goal;
    public RouteNode home;
    public Cell group;
    public Vector queue;
    public Vector pending;
    public int attackTicks;
    public Vector pending2 = new Vector<>();

    public final void update() {
        // Each branch writes its own cursorX and a rising sequence of cursorY values as it passes
        // each point.
        GameScreen.cursorX = 1100;
        GameScreen.cursorY = 10;

        // This check runs before the finished and linked checks, so it applies to units that
        // otherwise skip their update.
        if (mode2 == 3 &&
                gameState.saveData.values[49] == 0 &&
                action == 17) {
            clearHistory();
            release();
            setState(0);
        }

        if (finished){
            return ;
        }
        GameScreen.cursorY = 20;

        // A unit with a linked unit skips its own update. Its fields are set from outside, as this
        // method does for childUnit below.
        if (linked != null){
            return ;
        }
        GameScreen.cursorY = 30;
        // Wrapping at Integer.MAX_VALUE keeps both counters non-negative instead of letting them
        // overflow.
        animTime = (animTime + 1) % Integer.MAX_VALUE;
        idleTicks = (idleTicks + 1) % Integer.MAX_VALUE;
        popCommand(true);
        GameScreen.cursorY = 40;
        tickCooldown(true);
        GameScreen.cursorY = 50;
        int hour = gameState.getTimeOfDay() / 3600;
        if (mode2 == 2) {
            GameScreen.cursorY = 60;
            GameScreen.cursorX = 1200;
            GameScreen.cursorY = 10;

            executeScript();
            GameScreen.cursorY = 20;

            GameScreen.cursorY = 70;
        } else if (mode2 == 1) {
            GameScreen.cursorY = 80;
            if (!active && looping) {
                return;
            }

            GameScreen.cursorX = 1500;
            GameScreen.cursorY = 10;

            dispatch:
            {
                if (action == 7) {
                    GameScreen.cursorY = 20;
                    if (group.state == 0 || group.state == 1) {
                        facing = 2;
                    } else {
                        facing = 1;
                    }
                    GameScreen.cursorY = 30;
                    // This runs only on the first tick. If the unit is alone in the group and not
                    // standing on the first route point, it queues a walk there before the rest.
                    if (animTime == 1 && group.units.size() == 1 && group.route.length > 1
                            && ((int) posX != group.route[0].posX ||
                            (int) posY != group.route[0].posY)) {
                        setState(2);

                        queueMoveCommand(14, group.route[0].posX, group.route[0].posY,
                                board.computeCost(), 0);
                        queueCommand4(15, 2, 0, 1);
                        queueCommandTriple(16, 8, 2);
                    } else {
                        GameScreen.cursorY = 40;

                        if (group.leaderCount() == 0) {
                            setState(14);
                        }
                        GameScreen.cursorY = 50;
                        GameScreen.cursorY = 290;

                        executeScript();
                        GameScreen.cursorY = 300;
                    }

                } else if (action == 8) {
                    if (group.leaderCount() != 0) {
                        group.leader().finished = false;
                    }

                    GameScreen.cursorY = 290;

                    executeScript();
                    GameScreen.cursorY = 300;

                } else if (action == 9) {
                    GameScreen.cursorY = 60;
                    if (animTime == 1) {
                        int position = group.indexOf(this);

                        if (gameState.depth == cityIndex && position == 0) {
                            gameState.playSound2(10);
                        }
                    } else {
                        // Group speeds below 6 are treated as a factor of 1, so progress never
                        // runs slower than animTime. At speed 12, progress reaches 10 at animTime
                        // 5 and 20 at animTime 10.
                        float speedFactor = group.speed / 6.0F;
                        int progress = (int) ((speedFactor < 1.0F ? 1.0F : speedFactor) * animTime);
                        if (progress >= 10) {
                            if (progress < 20) {
                                // nextInt() % 2 can be -1, 0 or 1, so testing for 0 gives about
                                // half. A face is only played when cooldown2 is -1.
                                if (cooldown2 == -1 && random.nextInt() % 2 == 0) {
                                    int faceIndex = Math.abs(random.nextInt()) % GameState.faceIds.length;
                                    playAnim(GameState.faceIds[faceIndex],
                                            15, 5);
                                }
                            } else {
                                setState(14);
                            }
                        }
                    }
                    GameScreen.cursorY = 70;

                    GameScreen.cursorY = 290;
                    executeScript();
                    GameScreen.cursorY = 300;

                } else if (action == 13) {
                    GameScreen.cursorY = 80;
                    if (animTime <= 1) {
                        if (group.remaining <= 0) {
                            group.addUnit(this);
                            setState(1);
                            queueCommand(25);
                            break dispatch;
                        }
                        if (group.state == 0 || group.state == 1) {
                            facing = 0;
                        } else {
                            facing = 3;
                        }

                        group.setMode(13);
                    } else if (animTime >= 24 && (animTime - 24) % 22 == 0) {
                        // The unit stops loading when the source is empty or the group is full.
                        // carried is reset so the unit leaves with nothing marked.
                        if (group.remaining <= 0 || group.loaded == group.capacity) {
                            carried = 0;
                            group.addUnit(this);
                            group.setMode(0);
                            setState(1);
                            queueCommand(25);
                            break dispatch;
                        }
                        if (group.loaded != group.capacity) {
                            // Each transfer is strength/10 + 1, capped by free capacity and by
                            // what remains. For example, strength 45 gives 5. With loaded 18 of
                            // capacity 20 that becomes 2, and with only 1 remaining it becomes 1.
                            int amount = board.strengthValue() / 10 + 1;
                            if (group.loaded + amount > group.capacity) {
                                amount = group.capacity - group.loaded;
                            }
                            if (group.remaining - amount < 0) {
                                amount = group.remaining;
                            }

                            group.consume(amount);
                            group.loaded += amount;
                            carried = amount;
                        }
                    }
                    GameScreen.cursorY = 90;

                    GameScreen.cursorY = 290;

                    executeScript();
                    GameScreen.cursorY = 300;

                } else if (action == 16) {
                    GameScreen.cursorY = 100;
                    selectTarget();
                    GameScreen.cursorY = 110;
                    GameScreen.cursorY = 290;

                    executeScript();
                    GameScreen.cursorY = 300;

                } else {
                    if (action == 14) {
                        GameScreen.cursorY = 120;
                        int slotCount = 0;

                        // Inactive units are removed from each slot. slotCount still counts every
                        // entry visited, including the removed ones.
                        for (int slot = 0; slot < group.slots.length; slot++) {
                            Vector slotUnits = group.slots[slot];

                            for (int index = slotUnits.size() - 1; index >= 0; index--) {
                                if (!((Unit) slotUnits.elementAt(index)).active) {
                                    slotUnits.removeElementAt(index);
                                }

                                slotCount++;
                            }
                        }

                        int position = group.indexOf(this);
                        GameScreen.cursorY = 130;
                        if (slotCount == 0) {
                            // A unit that is not at the front, or the front unit with no other
                            // members and nobody waiting, leaves the group and drops its
                            // reference.
                            if (position != 0 || group.units.size() <= 1 && group.waiting.size() <= 0) {
                                group.setMode(0);
                                group.units.removeElement(this);
                                setState(1);
                                queueCommand(25);
                                group = null;
                            }
                        } else if (position == 0) {
                            Unit leader = group.leader();
                            // The front unit acts only once per leader completion. Clearing
                            // leader.finished consumes that completion.
                            if (leader != null && leader.finished) {
                                leader.finished = false;
                                animTime = 0;
                                if (leader.action == 10) {
                                    setState(7);
                                    break dispatch;
                                }
                                if (leader.action == 11) {
                                    setState(8);
                                    break dispatch;
                                }
                                if (leader.action == 12) {
                                    setState(9);
                                }
                                break dispatch;
                            }
                        }

                        GameScreen.cursorY = 140;

                    } else if (action == 20) {
                        GameScreen.cursorY = 150;
                        if (animTime == 1) {
                            GameScreen.cursorY = 160;
                            group.setMode(7);
                            int power = group.totalPower();
                            int cost = gameState.avgCost[group.character.classId] / 10;

                            // The group's total power is divided by a tenth of the class's average
                            // cost, with a floor of 30 on that divisor. For example, power 90 with
                            // average cost 500 gives 90*100/50 = 180 ticks. With average cost 200
                            // the cost would be 20, so 30 is used and the result is 300 ticks. The
                            // same value becomes the group's limit.
                            maxValue = power * 100 / (cost < 30 ? 30 : cost);
                            group.limit = maxValue;
                            GameScreen.cursorY = 170;
                        } else {
                            // The unit waits in this state until animTime passes maxValue. Only
                            // then are the results applied.
                            if (animTime <= maxValue) {
                                break dispatch;
                            }
                            GameScreen.cursorY = 180;
                            // The group is refilled to capacity with 30 remaining only when it has
                            // no retries and no cooldown, and its owner's code is not kind 1.
                            if (group.retries == 0 &&
                                    group.cooldown == 0 &&
                                    !(group.owner != null &&
                                    group.owner.code != null &&
                                    group.owner.code.kind == 1)) {
                                group.loaded = group.capacity;
                                group.remaining = 30;
                            }

                            group.addUnit(this);
                            setPosition(16, 2);
                            setBounds(14,
                                    location.posX, location.posY,
                                    board.computeCost());
                            setPosition(16, 1);
                            queueCommand(25);

                            if (group.occupant.animFrame == 0 && group.cooldown == 0) {
                                gameState.startStage(90, null,
                                        new int[]{group.character.classId, group.cityId, group.areaId, gameState.indexOfTarget(this)});
                            }

                            group.setMode(0);
                            group.scheduleAt(0, Integer.MAX_VALUE, 26);
                            group.setLocked(true);
                            gameState.battles[cityIndex].setTurnOver(true);

                            GameScreen.cursorY = 190;
                        }

                        GameScreen.cursorY = 200;

                    } else if (action == 21) {
                        GameScreen.cursorY = 210;
                        countdown = (countdown + 1) % Integer.MAX_VALUE;
                        // countdown wraps at Integer.MAX_VALUE and only triggers after more than
                        // 2000 ticks. It is reset to 0 after each attempt.
                        if (countdown > 2000) {
                            GameScreen.cursorY = 220;
                            // The search starts at a random assignment and then tries each one
                            // once, wrapping around. An empty assignment list makes this modulo
                            // throw ArithmeticException.
                            int entryIndex = Math.abs(random.nextInt()) % board.assignments.size();
                            GameScreen.cursorY = 230;
                            int found = Integer.MAX_VALUE;
                            int lastActive = Integer.MAX_VALUE;
                            int picked = Integer.MAX_VALUE;

                            for (int tries = 0; tries < board.assignments.size(); tries++) {
                                Stage stage = ((CharEntry) board.assignments.elementAt(entryIndex)).host;
                                int totalWeight = 0;

                                for (int n = 0; n < stage.assetRefs.length; n++) {
                                    totalWeight += stage.borderGroup[n];
                                }

                                if (totalWeight != 0) {
                                    // The roll picks entry n with probability
                                    // borderGroup[n]/totalWeight. Hitting an active effect ends
                                    // the search with found. Otherwise fishQuality[n] percent of
                                    // the time the effect is picked.
                                    int roll = Math.abs(random.nextInt()) % totalWeight;
                                    int weightSum = 0;

                                    for (int n = 0; n < stage.assetRefs.length; n++) {
                                        int effectId = stage.assetRefs[n];
                                        if (gameState.effects[effectId].active) {
                                            // lastActive keeps the last active effect seen across
                                            // all tries. It is used as the fallback below.
                                            lastActive = effectId;
                                        }

                                        if (roll < stage.borderGroup[n] + weightSum) {
                                            if (gameState.effects[effectId].active) {
                                                found = stage.assetRefs[n];
                                                break;
                                            }

                                            if (Math.abs(random.nextInt()) % 100 < stage.fishQuality[n]) {
                                                picked = effectId;
                                                break;
                                            }
                                        }

                                        weightSum += stage.borderGroup[n];
                                    }
                                }

                                if (found != Integer.MAX_VALUE || picked != Integer.MAX_VALUE) {
                                    break;
                                }

                                // Adding the size before the modulo keeps the index non-negative
                                // as it wraps to the next assignment.
                                entryIndex = (entryIndex + 1 + board.assignments.size()) % board.assignments.size();
                            }

                            GameScreen.cursorY = 240;
                            // Unless both a found and a picked effect exist, found is replaced by
                            // lastActive. lastActive stays Integer.MAX_VALUE if no active effect
                            // was ever seen.
                            if (found == Integer.MAX_VALUE || picked == Integer.MAX_VALUE) {
                                found = lastActive;
                            }

                            if (picked != Integer.MAX_VALUE) {
                                setState(35);
                                queueCommand3(21, 3, gameState.effects[picked].index);
                                setPosition(0, 54);
                                setPosition(27, picked);
                            } else {
                                if (found != Integer.MAX_VALUE) {
                                    group.setMode(0);
                                    setPosition(28, found);
                                }

                                queueCommand(11);
                                queueCommand(25);
                                setState(1);
                            }

                            countdown = 0;
                            GameScreen.cursorY = 250;
                        }

                        GameScreen.cursorY = 260;

                    } else if (action == 35) {
                        GameScreen.cursorY = 270;
                        if (animTime > 54) {
                            group.setMode(0);
                            queueCommand(11);
                            queueCommand(25);
                            setState(1);
                        }

                        GameScreen.cursorY = 280;
                    }
                    GameScreen.cursorY = 290;
                    executeScript();
                    GameScreen.cursorY = 300;
                }
            }
            GameScreen.cursorY = 90;

            // The night reset needs hour 22 or later, more than 2400 idle ticks and no active
            // count left.
            if (hour >= 22 && idleTicks > 2400 &&
                    gameState.activeCount <= 0) {
                reset();
                idleTicks = 0;
            }
        } else if (mode2 == 0) {
            GameScreen.cursorY = 100;
            GameScreen.cursorX = 1400;
            GameScreen.cursorY = 10;
            dispatch:
            {
                if (action == 0) {
                    GameScreen.cursorY = 200;

                    executeScript();
                    GameScreen.cursorY = 210;

                } else if (action == 1) {
                    // A unit with no group, or a busy group, just runs its script. Otherwise it
                    // hands the group mode 11 and restarts with command 3.
                    if (group == null || group.isBusy()) {
                        GameScreen.cursorY = 200;

                        executeScript();
                        GameScreen.cursorY = 210;

                    } else {
                        group.setMode(11);
                        clearHistory();
                        release();
                        queueCommand(3);
                    }
                } else if (action == 10) {

                    GameScreen.cursorY = 20;
                    // In the first tick or two the unit waits here until finished is set, and then
                    // refills the group.
                    if (animTime <= 1) {
                        if (!finished) {
                            break dispatch;
                        }
                        group.refill();
                        // The item is given at most once, tracked by saveData[77], and only after
                        // more than 500 wait ticks.
                        if (waitTicks > 500 &&
                                gameState.saveData.values[77] == 0) {
                            gameState.findItem(13);
                            gameState.saveData.values[77] = 1;
                        }
                    } else {
                        float speedFactor = group.speed / 6.0F;
                        if ((int) ((speedFactor < 1.0F ? 1.0F : speedFactor) * animTime) >= 10) {
                            if (group.units.size() == 0) {
                                finished = true;
                                animTime = 0;
                                break dispatch;
                            }
                            group.setMode(6);
                            group.refill();
                            // The group speed is capped at 30. This keeps TICKS_PER_STEP / speed
                            // at 1 or more when the default TICKS_PER_STEP of 30 is used.
                            if (group.speed > 30.0F) {
                                group.speed = 30.0F;
                            }
                            setState(11);

                            for (int index = 0; index < group.units.size(); index++) {
                                Unit member = (Unit) group.units.elementAt(index);
                                if (group.contains(member)) {
                                    member.setState(8);
                                }
                            }
                        }
                    }
                    GameScreen.cursorY = 30;
                    GameScreen.cursorY = 200;

                    executeScript();
                    GameScreen.cursorY = 210;

                } else if (action == 11) {
                    GameScreen.cursorY = 40;

                    // The integer cast truncates. A group speed above TICKS_PER_STEP gives 0, and
                    // the modulo below would then throw ArithmeticException.
                    int interval = (int) (TICKS_PER_STEP / group.speed);
                    if (this.pending.size() > 0) {
                        if ((animTime - 1) % interval == 0) {
                            if (group.units.size() == 0) {
                                finished = true;
                                animTime--;
                                break dispatch;
                            }
                            Unit first = (Unit) group.units.firstElement();
                            if (first.action != 8 &&
                                    first.action != 14 &&
                                    first.action != 7) {
                                finished = true;
                                animTime--;
                                break dispatch;
                            }
                            // For interval > 1 the step is animTime / interval. Steps are only
                            // taken when (animTime - 1) % interval == 0, so with interval 5 the
                            // steps are at animTime 1, 6, 11, which give steps 0, 1, 2. With
                            // interval 1 that division would start at 1, so it is shifted back to
                            // animTime - 1 to keep step 0.
                            int step = animTime / interval;
                            if (interval == 1) {
                                step = animTime - 1;
                            }

                            if (step >= 0) {
                                if (step < this.pending.size()) {
                                    Transfer transfer = (Transfer) this.pending.elementAt(step);
                                    int amount = transfer.amount;
                                    int reward = transfer.delay * transfer.amount;
                                    int endurance = 0;

                                    for (int index = 0; index < group.units.size(); index++) {
                                        endurance += ((Unit) group.units.elementAt(index))
                                                .board.enduranceValue();
                                    }

                                    // A combined group endurance of at least 1700 multiplies the
                                    // reward by 8. The item is only granted if it is not already
                                    // available.
                                    if (endurance >= 1700) {
                                        reward *= 8;
                                        if (!gameState.isAvailable(165)) {
                                            gameState.findItem(165);
                                        }
                                    }

                                    // The growth bonus goes through /100/100*100 in integer
                                    // arithmetic, so it is rounded down to a multiple of 100. For
                                    // example, reward 5000 with table value 30 gives 5000 +
                                    // 30*5000/100/100*100 = 5000 + 1500 = 6500.
                                    int total = reward + GameState.growthTable[gameState.saveData.values[40]]
                                            * reward / 100 / 100 * 100;
                                    group.addCargo(amount);
                                    group.setReward(total);
                                    gameState.addCounter(1, (long) total);
                                    gameState.addCash((long) total);
                                    gameState.addBonus((long) amount);
                                    transfer.target.reserve(amount);

                                    int cellIndex = 0;
                                    Cell cell;
                                    while (true) {
                                        if (cellIndex >= cells.size()) {
                                            cell = null;
                                            break;
                                        }
                                        cell = (Cell) cells.elementAt(cellIndex);
                                        if (cell.owner == transfer.target) {
                                            break;
                                        }
                                        cellIndex++;
                                    }

                                    if (cell != null) {
                                        cell.assign(amount, transfer.delay);
                                    }

                                    if (cityIndex == gameState.depth) {
                                        int[] sounds = {11, 12, 13, 14, 15, 16};
                                        int soundIndex = step >= sounds.length ? sounds.length - 1 : step;
                                        gameState.playSound2(sounds[soundIndex]);
                                    }
                                } else if (step == this.pending.size()) {
                                    // Once every transfer has been handled, the group's phase and
                                    // pending markers are advanced to their end values. The same
                                    // thing is done again on exit below.
                                    group.phaseStart = group.phaseEnd;
                                    group.pendingStart = group.pendingEnd;
                                }
                            }
                        }

                        GameScreen.cursorY = 50;
                        // The unit leaves this state only once the last transfer's slot,
                        // panelOffset, the path term and two spare ticks have all passed. For
                        // example, with 3 transfers, interval 5, speed 4 and PATH_RADIUS 20,
                        // animTime must exceed 2*5 + panelOffset + 5 + 2.
                        if ((this.pending.size() - 1) * interval + panelOffset + (int) (PATH_RADIUS / group.speed) + 2 < animTime) {
                            group.phaseStart = group.phaseEnd;
                            group.pendingStart = group.pendingEnd;
                            Vector transfers = this.pending;
                            int index = transfers.size() - 1;
                            int sum = 0;

                            for (; index >= 0; index--) {
                                Transfer transfer = (Transfer) transfers.elementAt(index);
                                int delay = transfer.delay;
                                sum = transfer.amount * delay + sum;
                            }

                            // board.funds is only ever raised to the total of amount*delay over
                            // all transfers, never lowered.
                            if (sum >= board.funds) {
                                board.funds = sum;
                            }

                            // The transfers are cleared before the state change, so the next entry
                            // into state 11 goes straight to the else branch.
                            this.pending.removeAllElements();
                            setState(12);

                            for (int unitIndex = 0; unitIndex < group.units.size(); unitIndex++) {
                                Unit member = (Unit) group.units.elementAt(unitIndex);
                                if (group.contains(member)) {
                                    member.setState(9);
                                }
                            }
                        }

                        GameScreen.cursorY = 60;
                        GameScreen.cursorY = 200;

                        executeScript();
                        GameScreen.cursorY = 210;

                    } else {
                        setState(12);

                        for (int index = 0; index < group.units.size(); index++) {
                            Unit member = (Unit) group.units.elementAt(index);
                            if (group.contains(member)) {
                                member.setState(9);
                            }
                        }
                        GameScreen.cursorY = 200;

                        executeScript();
                        GameScreen.cursorY = 210;

                    }
                } else if (action == 12) {

                    GameScreen.cursorY = 70;
                    float speedFactor = group.speed / 6.0F;
                    int progress = (int) ((speedFactor < 1.0F ? 1.0F : speedFactor) * animTime);
                    GameScreen.cursorY = 80;
                    // progress must be strictly above 10, and at least 20 ticks must have passed
                    // regardless of speed.
                    if (progress >= 10 && progress != 10 && animTime >= 20) {
                        int stamina = 0;
                        int charm = 0;
                        int endurance = 0;
                        int wit = 0;

                        for (int index = 0; index < cells.size(); index++) {
                            Cell cell = (Cell) cells.elementAt(index);
                            if (cell.occupant != null) {
                                endurance += cell.totalEndurance();
                                stamina += cell.totalStamina();
                                wit += cell.totalWit();
                                charm += cell.totalCharm();
                            }
                        }

                        // Every 50 ticks of waiting takes one point off each stat gain. Each gain
                        // is then clamped to 0..10, so statGain is at most 40. For example,
                        // endurance 12 against vigor 3 with waitTicks 120 gives 12 - 2 - 3 = 7.
                        int penalty = waitTicks / 50;
                        int enduranceGain = endurance - penalty - board.totalVigor();
                        int staminaGain = stamina - penalty - board.totalFocus();
                        int witGain = wit - penalty - board.totalCharm();
                        int charmGain = charm - penalty - board.totalWit();
                        if (enduranceGain < 0) {
                            enduranceGain = 0;
                        } else if (enduranceGain > 10) {
                            enduranceGain = 10;
                        }

                        if (staminaGain < 0) {
                            staminaGain = 0;
                        } else if (staminaGain > 10) {
                            staminaGain = 10;
                        }

                        if (witGain < 0) {
                            witGain = 0;
                        } else if (witGain > 10) {
                            witGain = 10;
                        }

                        if (charmGain < 0) {
                            charmGain = 0;
                        } else if (charmGain > 10) {
                            charmGain = 10;
                        }

                        int statGain = witGain + (staminaGain + enduranceGain) + charmGain;
                        int bonus = 0;

                        for (int index = 0; index < group.units.size(); index++) {
                            bonus += ((Unit) group.units.elementAt(index)).board.sumByKind(4);
                        }

                        // The +1 means the slot is queued even when all gains are 0, unless the
                        // kind-4 bonus is negative.
                        int slotValue = statGain + bonus + 1;
                        if (slotValue > 0) {
                            enqueueSlot(1, slotValue, 50);
                        }

                        group.waiting.removeElement(this);
                        group.setMode(0);
                        group.clearQueue();

                        for (int index = 0; index < group.units.size(); index++) {
                            Unit member = (Unit) group.units.elementAt(index);
                            if (group.contains(member)) {
                                member.setState(14);
                            }
                        }

                        int currentHour = gameState.getTimeOfDay() / 3600;
                        // The remainder can be negative, so only a value of exactly 0 (about one
                        // in three) allows a drop. Drops are also only possible before hour 22.
                        int chance = random.nextInt() % 3;
                        Cell dropCell;
                        int useDrop;
                        if (currentHour < 22 &&
                                gameState.drops[cityIndex].size() > 0 &&
                                chance == 0) {
                            int dropIndex = Math.abs(random.nextInt()) % gameState.drops[cityIndex].size();
                            dropCell = (Cell) gameState.drops[cityIndex].elementAt(dropIndex);
                            // A drop cell is used only when it is busy and not kind 16. Otherwise
                            // the unit command is queued instead.
                            if (dropCell.isBusy() && dropCell.kind != 16) {
                                useDrop = 1;
                            } else {
                                useDrop = 0;
                            }
                        } else {
                            dropCell = null;
                            useDrop = 0;
                        }

                        queueTimedCommand(11, 0);
                        animFrame = 20;
                        if (useDrop == 1) {
                            queue.addElement(dropCell);
                            queueCommand(3);
                        } else {
                            addUnitCommand();
                        }

                        queueTimedCommand(34, 0);
                        int decline = 0;
                        int period;
                        // Values 1 and 3 of saveData[40] use a 40-tick period, and every other
                        // value uses 20. The effect below fires only when saveData[81] is a
                        // multiple of the period.
                        if (gameState.saveData.values[40] != 0) {
                            if (gameState.saveData.values[40] == 1) {
                                period = 40;
                            } else if (gameState.saveData.values[40] == 3) {
                                period = 40;
                            } else {
                                int[] values = gameState.saveData.values;
                                period = 20;
                            }
                        } else {
                            period = 20;
                        }

                        // Each branch moves saveData[129] and saveData[130] one step towards their
                        // limit and counts the move in saveData[81] and saveData[82]. The limits
                        // are +20 for value 0, +10 for 1, -10 for 3 and -20 for 4. For any other
                        // value they move one step towards 0. Hitting a limit sets period to -1,
                        // which blocks the funds and happiness change.
                        if (gameState.saveData.values[81] % period == 0) {
                            if (gameState.saveData.values[81] != Integer.MAX_VALUE) {
                                if (gameState.saveData.values[40] == 0) {
                                    if (gameState.saveData.values[129] < 20) {
                                        gameState.saveData.values[129]++;
                                        gameState.saveData.values[81]++;
                                    } else {
                                        period = -1;
                                    }
                                } else if (gameState.saveData.values[40] == 1) {
                                    if (gameState.saveData.values[129] < 10) {
                                        gameState.saveData.values[129]++;
                                        gameState.saveData.values[81]++;
                                    } else {
                                        period = -1;
                                    }
                                } else if (gameState.saveData.values[40] == 3) {
                                    if (gameState.saveData.values[129] > -10) {
                                        gameState.saveData.values[129]--;
                                        gameState.saveData.values[81]++;
                                    } else {
                                        period = -1;
                                    }
                                } else if (gameState.saveData.values[40] == 4) {
                                    if (gameState.saveData.values[129] > -20) {
                                        gameState.saveData.values[129]--;
                                        gameState.saveData.values[81]++;
                                    } else {
                                        period = -1;
                                    }
                                } else if (gameState.saveData.values[129] == 0) {
                                    period = -1;
                                } else if (gameState.saveData.values[129] > 0) {
                                    gameState.saveData.values[129]--;
                                    gameState.saveData.values[81]++;
                                } else if (gameState.saveData.values[129] < 0) {
                                    gameState.saveData.values[129]++;
                                    gameState.saveData.values[81]++;
                                    // decline marks that the value was raised back up from below
                                    // zero. With saveData[40] == 2 this turns the gain into a
                                    // loss.
                                    decline = 1;
                                }
                            }

                            if (gameState.saveData.values[82] != Integer.MAX_VALUE) {
                                if (gameState.saveData.values[40] == 0) {
                                    if (gameState.saveData.values[130] < 20) {
                                        gameState.saveData.values[130]++;
                                        gameState.saveData.values[82]++;
                                    }
                                } else if (gameState.saveData.values[40] == 1) {
                                    if (gameState.saveData.values[130] < 10) {
                                        gameState.saveData.values[130]++;
                                        gameState.saveData.values[82]++;
                                    }
                                } else if (gameState.saveData.values[40] == 3) {
                                    if (gameState.saveData.values[130] > -10) {
                                        gameState.saveData.values[130]--;
                                        gameState.saveData.values[82]++;
                                    }
                                } else if (gameState.saveData.values[40] == 4) {
                                    if (gameState.saveData.values[130] > -20) {
                                        gameState.saveData.values[130]--;
                                        gameState.saveData.values[82]++;
                                    }
                                } else if (gameState.saveData.values[130] == 0) {
                                    period = -1;
                                } else if (gameState.saveData.values[130] > 0) {
                                    gameState.saveData.values[130]--;
                                    gameState.saveData.values[82]++;
                                } else if (gameState.saveData.values[130] < 0) {
                                    gameState.saveData.values[130]++;
                                    gameState.saveData.values[82]++;
                                    decline = 1;
                                }
                            }

                            // The change applies only while saveData[81] / period is at most 20.
                            // Funds and happiness are only added below 950 and only spent above
                            // 50.
                            if (period != -1 && gameState.saveData.values[81] / period <= 20) {
                                if (gameState.saveData.values[40] == 2) {
                                    if (decline == 0) {
                                        if (gameState.chainAttack() < 950) {
                                            gameState.addFunds(10);
                                        }

                                        if (gameState.confirm() < 950) {
                                            gameState.addHappiness(10);
                                        }
                                    } else {
                                        if (gameState.chainAttack() > 50) {
                                            gameState.spendFunds(10);
                                        }

                                        if (gameState.confirm() > 50) {
                                            gameState.spendHappiness(10);
                                        }
                                    }
                                } else if (gameState.saveData.values[40] != 0 && gameState.saveData.values[40] != 1) {
                                    if (gameState.chainAttack() < 950) {
                                        gameState.addFunds(10);
                                    }

                                    if (gameState.confirm() < 950) {
                                        gameState.addHappiness(10);
                                    }
                                } else {
                                    if (gameState.chainAttack() > 50) {
                                        gameState.spendFunds(10);
                                    }

                                    if (gameState.confirm() > 50) {
                                        gameState.spendHappiness(10);
                                    }
                                }
                            }
                        }
                    }
                    GameScreen.cursorY = 90;
                    GameScreen.cursorY = 200;

                    executeScript();
                    GameScreen.cursorY = 210;

                } else if (action == 16) {
                    GameScreen.cursorY = 100;

                    selectTarget();

                    GameScreen.cursorY = 110;
                    GameScreen.cursorY = 200;

                    executeScript();
                    GameScreen.cursorY = 210;

                } else if (action == 18) {
                    GameScreen.cursorY = 120;
                    if (animTime == 1) {
                        GameScreen.cursorY = 130;
                        Unit partner = null;
                        // The partner is the first grid unit in action 17 standing on a kind-9
                        // node with an edge that touches this unit's location.
                        for (int index = 0; index < gameState.grid[cityIndex].length; index++) {
                            Unit candidate = gameState.grid[cityIndex][index];
                            if (candidate.action == 17 && candidate.location.kind == 9) {
                                int edgeIndex = 0;
                                int touching;
                                while (true) {
                                    if (edgeIndex >= candidate.location.edges.length) {
                                        touching = 0;
                                        break;
                                    }
                                    Segment edge = candidate.location.edges[edgeIndex];
                                    if (edge.ends[0] == location ||
                                            edge.ends[1] == location) {
                                        touching = 1;
                                        partner = candidate;
                                        break;
                                    }
                                    edgeIndex++;
                                }

                                if (touching == 1) {
                                    break;
                                }
                            }
                        }

                        GameScreen.cursorY = 140;
                        if (partner == null) {
                            clearHistory();
                            setPosition(16, 1);
                            queueCommand(3);
                        } else {
                            RouteNode own = location;
                            RouteNode other = partner.location;
                            int direction = 0;
                            // Direction is derived from the quadrant of the partner relative to
                            // this unit. Equal X or Y leaves direction at 0. The partner is given
                            // the opposite facing.
                            if (own.posX < other.posX &&
                                    own.posY > other.posY) {
                                direction = 0;
                            } else if (own.posX < other.posX &&
                                    own.posY < other.posY) {
                                direction = 1;
                            } else if (own.posX > other.posX &&
                                    own.posY < other.posY) {
                                direction = 2;
                            } else if (own.posX > other.posX &&
                                    own.posY > other.posY) {
                                direction = 3;
                            }

                            facing = direction;
                            if (direction == 0) {
                                partner.facing = 2;
                            } else if (direction == 2) {
                                partner.facing = 0;
                            } else if (direction == 1) {
                                partner.facing = 3;
                            } else {
                                partner.facing = 1;
                            }

                            partner.clearHistory();
                            partner.setState(18);
                            int lineIndex = Math.abs(random.nextInt()) % GameState.positionTable.length;
                            partner.setBounds(22,
                                    GameState.positionTable[lineIndex][0], 15, 0);
                            partner.setPosition(0, 20);
                            partner.setBounds(22,
                                    GameState.positionTable[lineIndex][1], 15, 0);
                            partner.setPosition(0, 60);
                            partner.setPosition(16, 1);
                            partner.queueCommand(25);
                            setPosition(0, 40);
                            // A roll of 0 (one in six) picks reply table 1. Rolls of 1 to 5 also
                            // queue command 21 with that roll.
                            int roll = Math.abs(random.nextInt()) % 6 + 0;
                            int table;
                            if (roll == 0) {
                                table = 1;
                            } else {
                                table = 0;
                            }

                            int replyIndex = Math.abs(random.nextInt()) % GameState.altTable[table].length;
                            setBounds(22,
                                    GameState.altTable[table][replyIndex], 15, 0);
                            setPosition(0, 20);
                            if (roll > 0) {
                                queueCommand3(21, 0, roll);
                            }

                            setPosition(0, 20);
                            queueCommand(34);
                            queueCommand(3);
                        }

                        GameScreen.cursorY = 150;
                    } else {
                        int currentTime = animTime;
                    }

                    GameScreen.cursorY = 160;
                    GameScreen.cursorY = 200;

                    executeScript();
                    GameScreen.cursorY = 210;

                } else if (action == 36) {
                    GameScreen.cursorY = 170;
                    gameState.getTimeOfDay();
                    PlayerState player = gameState.battles[cityIndex];
                    GameScreen.cursorY = 180;
                    if (player.state == 3) {
                        playAnim(-1, -1, -1);
                        setState(1);
                        removeFirstHistory();
                        int slot = gameState.battles[cityIndex].slot;
                        Card card = gameState.agentRoutes[slot];
                        int bonusSlot = 0;
                        // When card.minValue is positive, two commands are queued first and the
                        // bonus is put in slot 2 instead of slot 0.
                        if (card.minValue > 0) {
                            queueCommandTriple(23, card.minValue, 0);
                            queueCommand4(21, 6, card.minValue, 1);
                            bonusSlot = 2;
                        }

                        int bonus = card.rollBonus();
                        if (bonus > 0) {
                            queueCommand4(21, 0, bonus, bonusSlot);
                        }
                    } else if (player.state == 2) {
                        // Each action lasts for modeTicks ticks. One in twenty choices plays an
                        // attack animation for 30 ticks, and the rest walk for 1 to 20 ticks.
                        if (modeTicks <= 0) {
                            if (random.nextInt() % 20 == 0) {
                                int param = Math.abs(random.nextInt()) % 100;
                                int soundIndex = Math.abs(random.nextInt()) % GameState.bcTable.length;
                                playAnim(GameState.bcTable[soundIndex], 30, param);
                                mode = STATE_ATTACK;
                                modeTicks = 30;
                            } else {
                                mode = STATE_WALK;
                                modeTicks = Math.abs(random.nextInt()) % 20 + 1;
                            }
                        }
                        modeTicks--;
                    } else {
                        mode = STATE_IDLE;
                        modeTicks = 0;
                    }
                    GameScreen.cursorY = 190;
                    GameScreen.cursorY = 200;

                    executeScript();
                    GameScreen.cursorY = 210;

                } else if (action == 21 || action == 35) {
                    // The unit drops its group and all route nodes before going to state 16, so
                    // nothing it held is referred to afterwards.
                    clearHistory();
                    release();
                    group = null;
                    goal = null;
                    home = null;
                    location = null;
                    setState(16);

                } else {
                    GameScreen.cursorY = 200;
                    executeScript();
                    GameScreen.cursorY = 210;
                }
            }

            GameScreen.cursorY = 110;

            if (hour >= 22) {
                int longStay = 0;
                // A unit whose group occupant is in mode 24 is allowed twice the idle time (4800
                // ticks) after hour 22 before being reset.
                if (group != null &&
                        group.occupant != null &&
                        group.occupant.mode2 == 24) {
                    longStay = 1;
                }

                if (longStay == 0 && idleTicks > 2400 ||
                        longStay == 1 && idleTicks > 4800) {
                    reset();
                    idleTicks = 0;
                }
            }
        } else if (mode2 == 3) {
            GameScreen.cursorY = 120;
            GameScreen.cursorX = 1300;
            GameScreen.cursorY = 10;

            executeScript();
            GameScreen.cursorY = 20;

            GameScreen.cursorY = 130;

            // Any unit that is not idle is told to run command 18 and has its script run once
            // before it is reset.
            if (idleTicks > 2400 && action != 0) {
                queueCommand(18);
                executeScript();
                reset();
                setState(0);
                idleTicks = 0;
            }
        } else if (mode2 == 4) {
            GameScreen.cursorY = 140;

            takeTurn();
            GameScreen.cursorY = 150;

            if (hour >= 22 && action != 0 && idleTicks > 2400 &&
                    gameState.activeCount <= 0) {
                reset();
                idleTicks = 0;
            }
        }
        GameScreen.cursorY = 160;

        // mirror this unit's state onto the linked child unit
        if (childUnit != null) {
            // While this unit is in any of the listed actions, the child is shown in action 1 from
            // tick 0. Otherwise it copies the action and timing exactly.
            if (action != 3 &&
                    action != 10 &&
                    action != 11 &&
                    action != 12 &&
                    action != 23 &&
                    action != 24 &&
                    action != 27) {
                childUnit.action = action;
                childUnit.animTime = animTime;
            } else {
                childUnit.action = 1;
                childUnit.animTime = 0;
            }

            // The group, city, facing, activity and position are copied every tick, so the child
            // never drifts from this unit.
            childUnit.group = group;
            childUnit.cityIndex = cityIndex;
            childUnit.facing = facing;
            childUnit.active = active;
            childUnit.posX = posX;
            childUnit.posY = posY;
        }

        GameScreen.cursorY = 170;
    }
}
