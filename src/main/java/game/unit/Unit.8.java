package game.unit;

import app.data.GameState;
import app.shop.GameScreen;
import game.data.Character;
import game.data.Facility;
import game.data.TaskNode;
import java.util.Random;
import java.util.Vector;

import ralrarex.android.util.Strings;
import ralrarex.android.util.TextFormat;

public final class Unit
{

    private static GameState world;
    private static Random random;
    public Character board;
    public RouteNode home;
    public RouteNode location;
    public RouteNode goal;
    public float posX;
    public float posY;
    public int cooldown;
    public int waitTicks;
    public int facing;
    public int mode;
    public Cell group;
    public Vector pending;
    public int cooldown2;
    public int modeStep;
    public int focus;
    public int bodyIndex;
    public int[][] commandLog;
    public int historyCount;
    public int action;
    public int mode2;
    public Vector animations = new Vector();
    public int[] actionKinds;
    public int statusIcon;
    public int animTime;
    public int[] path;
    public boolean active;
    public int cityIndex;
    public int facing2;
    public static int STATE_RETREAT = 4;
    public static int STATE_HARVEST = 5;
    public Vector queue;
    public Vector enemies;
    public static final int unitCosts[] = {
        24, 50, 24, 54, 12, 40, 20
    };

    // Runs the commands at the head of commandLog until one of them has to wait for a later tick.
    // GameScreen.cursorY records the last step that was reached.
    public final void executeScript()
    {
        GameScreen.cursorX = 1700;
        GameScreen.cursorY = 10;
        GameScreen.cursorY = 20;
        // Each pass handles the command at commandLog[0]; "continue" runs the next command in the
        // same tick, "break" ends the tick and leaves the rest for later.
        while(historyCount > 0)
        {
            GameScreen.cursorY = 30;
            // args[0] is the command code; the slots after it are that command's own parameters
            // and are read differently by each branch.
            int args[] = commandLog[0];
            GameScreen.cursorY = 40;
            // Code 0 is a wait: args[1] counts ticks down, and once it reaches zero or below the
            // command is dropped and the next one runs at once.
            if(args[0] == 0)
            {
                GameScreen.cursorY = 50;
                // A flag of 1 in args[2] restarts animTime on every waiting tick, so animation
                // time counts only after the wait ends.
                if(args[2] == 1)
                {
                    animTime = 0;
                }
                args[1]--;
                if(args[1] <= 0)
                {
                    removeFirstHistory();
                    continue;
                }
                break;
            }
            // Code 2 walks node by node using board.computeCost() as the speed; animations holds
            // the nodes still to visit and its last element is always the next goal.
            if(args[0] == 2)
            {
                GameScreen.cursorY = 60;
                if(moveToward(posX, posY, goal.posX, goal.posY, board.computeCost()))
                {
                    GameScreen.cursorY = 70;
                    location = goal;
                    // The node just reached is removed from animations before the size check, so
                    // an empty list means the whole route is done.
                    animations.removeElement(location);
                    if(animations.size() == 0)
                    {
                        setState(0);
                        removeFirstHistory();
                    } else
                    {
                        goal = (RouteNode)animations.lastElement();
                    }
                    GameScreen.cursorY = 80;
                }
                GameScreen.cursorY = 90;
                break;
            }
            // Code 3 stays at the head of the log; when planMove() fails the unit is released and
            // cooldown grows by one each tick.
            if(args[0] == 3)
            {
                GameScreen.cursorY = 100;
                if(!planMove())
                {
                    GameScreen.cursorY = 110;
                    release();
                    cooldown++;
                    GameScreen.cursorY = 120;
                } else
                {
                    GameScreen.cursorY = 130;
                    // Extra moves are queued only in mode2 0 and only while actionKinds[0] still
                    // holds Integer.MAX_VALUE.
                    if(mode2 == 0 && actionKinds[0] == 0x7fffffff)
                    {
                        if(board.partner != null)
                        {
                            // Math.abs of nextInt() can stay negative for Integer.MIN_VALUE; with
                            // % 2 that gives 0, which takes the first branch.
                            if(Math.abs(random.nextInt()) % 2 == 0)
                            {
                                queueCommandTriple(21, 4, 0);
                            } else
                            {
                                setAnchor(96, 20, 0);
                            }
                        }
                        // A morale above 80 queues a second entry, so a unit with a partner can
                        // get two entries in one pass.
                        if(board.moraleValue() > 80)
                        {
                            queueCommandTriple(21, 5, 0);
                        }
                    }
                    GameScreen.cursorY = 140;
                }
                GameScreen.cursorY = 150;
                break;
            }
            // Code 5 picks a random spawn node on the board of the nearby group's owner and keeps
            // retrying on later ticks until findRoute succeeds.
            if(args[0] == 5)
            {
                GameScreen.cursorY = 160;
                Cell tmpGroup = findNearbyUnit(cityIndex);
                // The remainder is taken before Math.abs, so the index is in 0..length-1; an empty
                // spawnNodes array would throw on the division by zero.
                int roll = Math.abs(random.nextInt() % world.battles[tmpGroup.owner.boardIndex].spawnNodes.length);
                RouteNode tmpLocation = world.battles[tmpGroup.owner.boardIndex].spawnNodes[roll];
                GameScreen.cursorY = 170;
                if(findRoute(location, tmpLocation))
                {
                    group = tmpGroup;
                    removeFirstHistory();
                    // Units below y 240 first step back onto the route: facing is set to 0, a code
                    // 14 walk back to location is inserted, and the unit is pushed 5 units off
                    // along that direction.
                    if(posY > 240F)
                    {
                        facing = 0;
                        insertCommand(14, location.posX, location.posY, board.computeCost(), 0);
                        posX += Character.directionOffsets[facing][0] * 5;
                        posY += Character.directionOffsets[facing][1] * 5;
                    }
                }
                GameScreen.cursorY = 180;
                break;
            }
            // Code 4 spawns the unit at the last node of a random route and sends it toward that
            // route's first node; the command is removed even if findRoute fails.
            if(args[0] == 4)
            {
                GameScreen.cursorY = 190;
                // location is cleared before findRoute so a stale node from an earlier board is
                // not used as the start.
                location = null;
                int roll2 = Math.abs(random.nextInt() % world.battles[cityIndex].routes.length);
                GameScreen.cursorY = 195;
                RouteNode routeLast = (RouteNode)world.battles[cityIndex].routes[roll2].lastElement();
                GameScreen.cursorY = 200;
                RouteNode routeFirst = (RouteNode)world.battles[cityIndex].routes[roll2].firstElement();
                GameScreen.cursorY = 205;
                posX = routeLast.posX;
                posY = routeLast.posY;
                if(findRoute(routeLast, routeFirst))
                {
                    setState(2);
                    if(posY > 240F)
                    {
                        facing = 0;
                        insertCommand(14, location.posX, location.posY, board.computeCost(), 1);
                        posX += Character.directionOffsets[facing][0] * 5;
                        posY += Character.directionOffsets[facing][1] * 5;
                    }
                }
                removeFirstHistory();
                GameScreen.cursorY = 210;
                break;
            }
            // Code 1 is the main walk along animations; the labelled try lets nested arrival cases
            // leave with "break arrival" and still reach the shared exit below.
            if(args[0] == 1) {
                GameScreen.cursorY = 220;
                int speed = args[1];
                arrival:
                try {
                    // With no goal the walk is abandoned: history and reservations are cleared and
                    // a replan is queued, code 25 for mode2 1 and code 3 otherwise.
                    if(goal == null) {
                        clearHistory();
                        release();
                        if(mode2 == 1) {
                            queueCommand(25);
                        } else {
                            queueCommand(3);
                        }
                    } else if(moveToward(posX, posY, goal.posX, goal.posY, speed)) {
                        location = goal;
                        animations.removeElement(goal);
                        if(mode2 == 5) {
                            if(animations.size() == 0) {
                                removeFirstHistory();
                            } else {
                                goal = (RouteNode)animations.lastElement();
                            }
                        } else {
                            // In mode2 0 an active unit drops an item on about 8 of every 100
                            // arrivals while the game is not finished; world.consumeRate() runs on
                            // each such roll, even when nothing is placed.
                            if(mode2 == 0 && !world.isFinished() && active && Math.abs(random.nextInt()) % 100 < 8) {
                                Board tmpBoard = world.battles[cityIndex];
                                if(tmpBoard.getAt(location.posX, location.posY) == null) {
                                    // The cap shrinks as the rate grows: a rate of 30 gives 10 - 3
                                    // = 7 items per board, and a rate of 100 or more gives 0, so
                                    // nothing is placed.
                                    int limit = 10 - world.getRate() / 10;
                                    if(tmpBoard.count() < limit) {
                                        tmpBoard.addAt(location.posX, location.posY);
                                    }
                                }
                                world.consumeRate();
                            }
                            // Only the final two nodes matter: with one left the goal moves to it,
                            // with none the unit is at home, and the cases below decide what
                            // happens on arrival.
                            if(animations.size() == 0 || animations.size() == 1) {
                                if(animations.size() == 0) {
                                    goal = null;
                                    location = home;
                                } else
                                if(animations.size() == 1) {
                                    goal = (RouteNode)animations.lastElement();
                                }
                                // Most of these cases act only once animations is empty; with one
                                // node left they fall through and keep walking.
                                if(mode2 == 3) {
                                    if(animations.size() == 0) {
                                        removeFirstHistory();
                                    }
                                } else
                                if(mode2 == 4) {
                                    if(animations.size() == 0) {
                                        removeFirstHistory();
                                    }
                                } else
                                if(action == 34) {
                                    if(animations.size() == 0) {
                                        removeFirstHistory();
                                    }
                                } else
                                if(group == null && (home.kind == 9 || home.kind == 10)) {
                                    if(animations.size() == 0) {
                                        removeFirstHistory();
                                    }
                                } else
                                if(home.kind == 19 && mode2 == 0) {
                                    if(animations.size() == 0) {
                                        removeFirstHistory();
                                        setState(1);
                                        applyAction(group, home);
                                    }
                                } else
                                if(group == null) {
                                    if(animations.size() == 0) {
                                        removeFirstHistory();
                                        setState(1);
                                        queueCommand(25);
                                    }
                                } else
                                if(group.ready) {
                                    if(animations.size() == 0) {
                                        cooldown = 0;
                                        cooldown2 = 0;
                                        waitTicks = 0;
                                        mode = -1;
                                        modeStep = 0;
                                        pending.removeAllElements();
                                        // Facing 2 with stateKind 0 or 2 makes the unit back off 4
                                        // units against its facing and then switch to state 0
                                        // through code 16, instead of stopping where it is.
                                        if(facing == 2 && (board.stateKind == 0 || board.stateKind == 2)) {
                                            float curX = posX;
                                            float curY = posY;
                                            float backX = curX - Character.directionOffsets[facing][0] * 4;
                                            float backY = curY - Character.directionOffsets[facing][1] * 4;
                                            clearHistory();
                                            setBounds(14, (int)backX, (int)backY, board.computeCost());
                                            setPosition(16, 0);
                                        } else {
                                            setState(0);
                                            clearHistory();
                                        }
                                    }
                                } else
                                if(group == world.battles[cityIndex].hub) {
                                    if(animations.size() == 0) {
                                        removeFirstHistory();
                                        applyAction(group, location);
                                    }
                                } else {
                                    // stop stays true while the unit still has to walk or the arrival was handled already
                                    boolean stop = true;
                                    if(mode2 == 1 && group.type == 12) {
                                        // A type 12 group also counts as reached when home has at
                                        // most one edge, even with one node still queued.
                                        if(home.edges.length <= 1 || animations.size() == 0) {
                                            stop = false;
                                        }
                                    } else
                                    if(mode2 == 1 && (group.definition.kind == 36 || group.definition.kind == 37 || group.definition.kind == 38)) {
                                        if(animations.size() == 0) {
                                            stop = false;
                                        }
                                    } else
                                    if(mode2 == 1 && group == world.battles[cityIndex].hovered) {
                                        if(animations.size() == 0) {
                                            stop = false;
                                        }
                                    } else
                                    if(mode2 == 1 && group.type == 5) {
                                        if(animations.size() == 0) {
                                            stop = false;
                                        }
                                    } else
                                    if(group.definition.kind == 62) {
                                        if(animations.size() == 0) {
                                            stop = false;
                                        }
                                    } else
                                    if(group.definition.kind == 21) {
                                        if(animations.size() == 0) {
                                            removeFirstHistory();
                                            // Kind 21 steps back a stage when home is the owner's
                                            // target and forward otherwise, before the action is
                                            // applied.
                                            if(home == group.owner.target) {
                                                previousStage();
                                            } else {
                                                nextStage();
                                            }
                                            applyAction(group, location);
                                        }
                                    } else
                                    if(group.definition.kind == 22) {
                                        if(animations.size() == 0) {
                                            removeFirstHistory();
                                            previousStage();
                                            applyAction(group, location);
                                        }
                                    } else
                                    if(group.definition.kind == 23) {
                                        if(animations.size() == 0) {
                                            removeFirstHistory();
                                            nextStage();
                                            applyAction(group, location);
                                        }
                                    } else
                                    if(group.definition.kind == 24) {
                                        if(animations.size() == 0) {
                                            stop = false;
                                        }
                                    } else
                                    if(group.definition.kind == 27) {
                                        if(animations.size() == 0) {
                                            stop = false;
                                        }
                                    } else
                                    if(group == world.battles[cityIndex].hovered) {
                                        // At the hovered group, an inactive unit one node away
                                        // turns back with code 20 when the board has no active
                                        // eligible entry or the hour is 20 or later.
                                        if(animations.size() == 1 && !active) {
                                            if(!board.hasActiveEligible(false)) {
                                                clearHistory();
                                                release();
                                                queueCommand(20);
                                                break arrival;
                                            }
                                            // getTimeOfDay() is read in seconds; dividing by 3600
                                            // gives the hour, so 72000 is hour 20.
                                            int hour = world.getTimeOfDay() / 3600;
                                            if(hour >= 20) {
                                                clearHistory();
                                                release();
                                                queueCommand(20);
                                                break arrival;
                                            }
                                            stop = false;
                                        } else {
                                            if(animations.size() == 0) {
                                                stop = false;
                                            }
                                        }
                                    } else
                                    if(animations.size() == 0) {
                                        stop = false;
                                    }
                                    if(stop) {
                                        break arrival;
                                    }
                                    // The level is read from the home tile before applyAction
                                    // runs, so the later check uses the value as it was on
                                    // arrival.
                                    int mapLevel = 0;
                                    int idx = group.indexOfTile(home);
                                    if(idx != -1) {
                                        mapLevel = group.costAt(idx);
                                    }
                                    animations.removeAllElements();
                                    goal = null;
                                    location = home;
                                    removeFirstHistory();
                                    applyAction(group, location);
                                    // Integer.MAX_VALUE as maxLevel means no limit; above the
                                    // limit the unit clears its log and replans with code 3.
                                    if(group.definition.maxLevel != 0x7fffffff && mapLevel > group.definition.maxLevel) {
                                        clearHistory();
                                        queueCommand(3);
                                    } else
                                    if(group == world.battles[cityIndex].hovered) {
                                        // Reaching a kind 2 node ends the active visit; reaching
                                        // any other node starts one, and one time in three queues
                                        // an ambient effect with a delay of 20 to 89 ticks.
                                        if(location.kind == 2) {
                                            if(active) {
                                                active = false;
                                                if(world.getStatA() == 3) {
                                                    if(board.variant == 0) {
                                                        statusIcon = 111;
                                                    } else {
                                                        statusIcon = 110;
                                                    }
                                                }
                                            }
                                        } else
                                        if(!active) {
                                            active = true;
                                            board.notifyVisit();
                                            if(Math.abs(random.nextInt()) % 3 == 0) {
                                                int delay = Math.abs(random.nextInt()) % 70 + 20;
                                                int effectRoll = Math.abs(random.nextInt()) % GameState.ambientEffects.length;
                                                setBounds(22, GameState.ambientEffects[effectRoll], 20, delay);
                                            }
                                        }
                                        if(group.type == 10) {
                                            // The timer is raised by 20 only while it is under 20,
                                            // so it never goes above 39 from here.
                                            if(group.timer < 20) {
                                                group.timer += 20;
                                            }
                                        } else
                                        if(group.type != 1 && group.type == 2) {
                                            group.applyStep(1, group.facing);
                                        }
                                    }
                                }
                            } else {
                                // More than one node left: just advance to the next goal.
                                goal = (RouteNode)animations.lastElement();
                            }
                        }
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    reset();
                }
                GameScreen.cursorY = 230;
                break;
            }
            if(args[0] == 8) {
                GameScreen.cursorY = 240;
                RouteNode tmpLastLocation = location;
                RouteNode newTarget = null;
                // Take the first neighbour of kind 2 or 3 whose kind differs from the current node
                for(int i = 0; i < tmpLastLocation.edges.length; i++)
                {
                    Segment edge = tmpLastLocation.edges[i];
                    RouteNode other;
                    if(edge.ends[0] == tmpLastLocation) {
                        other = edge.ends[1];
                    } else {
                        other = edge.ends[0];
                    }
                    if((other.kind == 3 || other.kind == 2) && tmpLastLocation.kind != other.kind) {
                        newTarget = other;
                        break;
                    }
                }
                animations.removeAllElements();
                animations.addElement(newTarget);
                home = newTarget;
                goal = newTarget;
                removeFirstHistory();
                setState(2);
                GameScreen.cursorY = 250;
                continue;
            }
            if(args[0] == 9)
            {
                GameScreen.cursorY = 260;
                // Code 9 stays at the head until advanceIdle() reports it is done, and then the
                // next command runs in the same tick.
                if(advanceIdle())
                    continue;
                break;
            }
            if(args[0] == 10)
            {
                GameScreen.cursorY = 270;
                // Code 10 needs a group; without one the log is cleared and a code 3 replan is
                // queued instead.
                if(group != null)
                {
                    GameScreen.cursorY = 280;
                    int index2 = group.indexOfTile(home);
                    group.applyTo(index2, this);
                    removeFirstHistory();
                    GameScreen.cursorY = 290;
                } else
                {
                    GameScreen.cursorY = 300;
                    clearHistory();
                    queueCommand(3);
                    GameScreen.cursorY = 310;
                }
                GameScreen.cursorY = 320;
                continue;
            }
            if(args[0] == 11)
            {
                GameScreen.cursorY = 330;
                // The definition is refreshed only when it is not ready and its tag matches this
                // person.
                if(!group.definition.isReady() && group.definition.tag == board.personId)
                    group.definition.refresh();
                group.finishWith(this);
                removeFirstHistory();
                GameScreen.cursorY = 340;
                continue;
            }
            if(args[0] == 13)
            {
                GameScreen.cursorY = 350;
                // Code 13 spans ticks: with animTime 0 it makes one transfer, and on later ticks
                // it waits until the transfer has had time to play out.
                if(group.definition.tier == 0)
                {
                    GameScreen.cursorY = 360;
                    if(animTime == 0)
                    {
                        GameScreen.cursorY = 370;
                        // An empty group gives nothing; the unit shows anchor 97 and leaves with
                        // codes 11 and 3.
                        if(group.capacity == 0)
                        {
                            GameScreen.cursorY = 380;
                            setAnchor(97, 20, 0);
                            setState(2);
                            clearHistory();
                            queueCommand(11);
                            queueCommand(3);
                            GameScreen.cursorY = 390;
                        } else
                        {
                            GameScreen.cursorY = 400;
                            int statC = world.getRate();
                            // A rate of zero or below is raised to 1 so the quantity below is
                            // never zero.
                            if(statC <= 0)
                                statC = 1;
                            int statB = world.getStatB();
                            // Each power term rounds up to the next hundred step: an attack of 250
                            // gives 251/100 + 1 = 3 and a defence of 99 gives 1 + 1 = 2, plus
                            // health.
                            int bonus = (group.attackPower(true) + 1) / 100 + 1 + 0 + ((group.defensePower(board.timeSlot) + 1) / 100 + 1) + board.healthValue();
                            if(statB == 2)
                                bonus += 2;
                            else
                            if(statB == 0)
                                bonus++;
                            // Example: a rate of 50 and a bonus of 6 give 300 / 100 = 3, so the
                            // first roll is 1..3, plus at most 2 for earlier transfers and at most
                            // the grid length.
                            int resValue = statC * bonus / 100;
                            if(resValue <= 0)
                                resValue = 1;
                            if(enemies.size() > 0)
                            {
                                int extra = enemies.size();
                                if(extra > 2)
                                    extra = 2;
                                resValue += extra;
                            }
                            int amount = Math.abs(random.nextInt() % resValue) + 1;
                            if(world.grid[cityIndex].length > 0)
                                amount += Math.abs(random.nextInt() % world.grid[cityIndex].length) + 1;
                            // The amount is then capped at the group's capacity before the cost is
                            // taken.
                            if(amount > group.capacity)
                                amount = group.capacity;
                            int power = group.basePower(true);
                            board.recordTransfer(group.target, amount, power);
                            group.deductCost(amount);
                            enemies.addElement(new Transfer(this, group.target, amount, power));
                            statusIcon = 19;
                            GameScreen.cursorY = 410;
                        }
                        GameScreen.cursorY = 420;
                    } else
                    {
                        GameScreen.cursorY = 430;
                        // The wait grows with the last transfer: an amount of 5 means leaving
                        // after more than 50 ticks.
                        int waitLimit = ((Transfer)enemies.lastElement()).amount * 6 + 20;
                        if(animTime > waitLimit)
                        {
                            setState(2);
                            removeFirstHistory();
                            queueCommand(11);
                            queueCommand(3);
                        }
                        GameScreen.cursorY = 440;
                    }
                    GameScreen.cursorY = 450;
                } else
                {
                    GameScreen.cursorY = 460;
                    clearHistory();
                    queueCommand(11);
                    queueCommand(3);
                    GameScreen.cursorY = 470;
                }
                GameScreen.cursorY = 480;
                break;
            }
            if(args[0] == 7)
            {
                GameScreen.cursorY = 490;
                // An empty units or targets array would throw here on the division by zero; if the
                // route fails the command stays and the loop continues, so it is retried at once.
                int unitRoll = Math.abs(random.nextInt() % world.battles[cityIndex].units.length);
                Cell group2 = world.battles[cityIndex].units[unitRoll];
                int targetRoll = Math.abs(random.nextInt() % group2.targets.length);
                RouteNode tgt = group2.targets[targetRoll];
                if(findRoute(location, tgt))
                {
                    GameScreen.cursorY = 500;
                    group = group2;
                    setState(2);
                    removeFirstHistory();
                    if(world.getStatA() == 3)
                    {
                        if(board.variant == 0)
                            statusIcon = 111;
                        else
                            statusIcon = 110;
                    }
                    GameScreen.cursorY = 510;
                }
                GameScreen.cursorY = 520;
                continue;
            }
            if(args[0] == 14)
            {
                GameScreen.cursorY = 530;
                // Code 14 moves to the point (args[1], args[2]) at speed args[3]; while not there
                // yet the tick ends.
                int speed = args[3];
                if(moveToward(posX, posY, args[1], args[2], speed))
                {
                    removeFirstHistory();
                    GameScreen.cursorY = 540;
                    continue;
                }
                GameScreen.cursorY = 550;
                break;
            }
            if(args[0] == 15)
            {
                GameScreen.cursorY = 560;
                // Code 15 waits args[2] ticks and only then turns to facing args[1].
                args[2]--;
                if(args[2] > 0)
                {
                    GameScreen.cursorY = 570;
                } else
                {
                    facing = args[1];
                    removeFirstHistory();
                    GameScreen.cursorY = 580;
                }
                break;
            }
            if(args[0] == 16)
            {
                GameScreen.cursorY = 590;
                setState(args[1]);
                removeFirstHistory();
                GameScreen.cursorY = 600;
                GameScreen.cursorY = 1040;
                continue;
            }
            if(args[0] == 17)
            {
                GameScreen.cursorY = 610;
                facing = args[1];
                removeFirstHistory();
                GameScreen.cursorY = 620;
                continue;
            }
            if(args[0] == 18)
            {
                GameScreen.cursorY = 630;
                world.battles[cityIndex].clear();
                removeFirstHistory();
                GameScreen.cursorY = 640;
                boolean anyLeft = false;
                // A defeat starts when no ready board has anything left on it, or once the rate
                // has reached 99.
                for(int i = 0; i < world.battles.length; i++)
                    if(world.battles[i].ready && world.battles[i].count() > 0)
                    {
                        anyLeft = true;
                        break;
                    }

                GameScreen.cursorY = 650;
                if(!anyLeft || world.getRate() >= 99)
                    world.beginDefeat();
                GameScreen.cursorY = 660;
                continue;
            }
            if(args[0] == 19)
            {
                GameScreen.cursorY = 670;
                Board battle = world.battles[cityIndex];
                int openCount = world.openBattleCount();
                int remaining = 100 - world.getRate();
                // With one open battle or fewer the rate goes straight to 100; otherwise it gains
                // an even share of what is left, for example 60 remaining over 3 battles gives 20.
                if(openCount <= 1)
                {
                    world.setRate(100);
                } else
                {
                    int share = remaining / openCount;
                    world.addRate(share);
                }
                battle.placeAt((int)posX, (int)posY);
                path = null;
                removeFirstHistory();
                GameScreen.cursorY = 680;
                continue;
            }
            if(args[0] == 20)
            {
                GameScreen.cursorY = 690;
                removeFirstHistory();
                int hour = world.getTimeOfDay() / 3600;
                if(pending.size() == 0)
                    if(hour >= 20)
                        playAnim(22, 105, 20, 0, 0);
                // Facing 2 and facing 0 leave along a 240 by 120 diagonal and switch to state 0;
                // any other facing returns through a code 7 route walk.
                if(facing == 2)
                {
                    setBounds(14, (int)posX - 240, (int)posY + 120, board.computeCost());
                    setPosition(16, 0);
                } else
                if(facing == 0)
                {
                    setBounds(14, (int)posX + 240, (int)posY - 120, board.computeCost());
                    setPosition(16, 0);
                } else
                {
                    queueCommand(7);
                    setPosition(1, board.computeCost());
                }
                GameScreen.cursorY = 700;
                continue;
            }
            if(args[0] == 21)
            {
                GameScreen.cursorY = 710;
                // unitCosts is indexed by args[1], so the value must be in 0..6.
                enqueueSlot(args[1], args[2], unitCosts[args[1]]);
                removeFirstHistory();
                GameScreen.cursorY = 720;
                continue;
            }
            if(args[0] == 22)
            {
                GameScreen.cursorY = 70;
                setAnchor(args[1], args[2], args[3]);
                removeFirstHistory();
                GameScreen.cursorY = 740;
                continue;
            }
            if(args[0] == 23)
            {
                GameScreen.cursorY = 750;
                group.setTimer(args[1]);
                int statIndex = 0;
                if(group.definition.kind == 27)
                    statIndex = 3;
                else
                if(group.definition.tier == 2)
                    statIndex = 3;
                else
                if(group.definition.tier == 1)
                    statIndex = 2;
                int statValue = args[1];
                // params[40] adds a percentage: 20 turns a value of 50 into 60.
                statValue += world.gameState.params[40] * statValue / 100;
                world.addCounter(statIndex, statValue);
                removeFirstHistory();
                GameScreen.cursorY = 760;
                continue;
            }
            if(args[0] == 24)
            {
                GameScreen.cursorY = 770;
                int openCount = world.openBattleCount();
                world.battles[cityIndex].placeAt(args[1], args[2]);
                int bonus = world.rateBonus();
                int gain = bonus + 4;
                gain += board.sumByKind(0);
                // While any battle is open the rate stops at 99, so only code 19 can bring it to
                // 100.
                if(world.getRate() + gain >= 100 && openCount > 0)
                    world.setRate(99);
                else
                    world.addRate(gain);
                path = null;
                removeFirstHistory();
                GameScreen.cursorY = 780;
                continue;
            }
            if(args[0] == 25)
            {
                GameScreen.cursorY = 790;
                // Code 25 stays at the head; planTurn() decides what replaces it.
                planTurn();
                GameScreen.cursorY = 800;
                break;
            }
            if(args[0] == 26)
            {
                GameScreen.cursorY = 810;
                int slotBoard = args[1];
                int slotCol = args[2];
                int slotRow = args[3];
                release();
                queue.addElement(world.battles[slotBoard].slots[slotRow][slotCol]);
                removeFirstHistory();
                GameScreen.cursorY = 820;
                continue;
            }
            if(args[0] == 27)
            {
                GameScreen.cursorY = 830;
                world.effects[args[1]].revealed = true;
                world.effects[args[1]].addCount(1);
                world.startStage(58, null, new int[] {
                    args[1], board.personId, cityIndex
                });
                removeFirstHistory();
                GameScreen.cursorY = 840;
                break;
            }
            if(args[0] == 28)
            {
                GameScreen.cursorY = 850;
                world.effects[args[1]].revealed = true;
                world.effects[args[1]].addCount(1);
                // Code 28 matches code 27 but starts stage 58 only when it is not already
                // available.
                if(!world.isAvailable(58))
                {
                    world.startStage(58, null, new int[] {
                        args[1], board.personId, cityIndex
                    });
                }
                removeFirstHistory();
                GameScreen.cursorY = 860;
                break;
            }
            if(args[0] == 29)
            {
                GameScreen.cursorY = 870;
                facing2 = args[1];
                bodyIndex = args[2];
                mode = STATE_RETREAT;
                removeFirstHistory();
                GameScreen.cursorY = 880;
                continue;
            }
            if(args[0] == 30)
            {
                GameScreen.cursorY = 890;
                int route[] = null;
                if(world.battles[cityIndex].count() > 0)
                    route = chooseRoute(world.battles[cityIndex], true);
                GameScreen.cursorY = 900;
                // With nothing chosen, the unit walks to the hub's first target and clears the
                // board there with code 18; if no route is found it clears the board where it
                // stands.
                if(route == null)
                {
                    RouteNode startNode = world.battles[cityIndex].blocks.nodeAt((int)posX, (int)posY);
                    RouteNode hubNode = world.battles[cityIndex].hub.targets[0];
                    if(!findRoute(startNode, hubNode))
                    {
                        queueCommand(18);
                        setState(0);
                    } else
                    {
                        queueCommand(18);
                        setPosition(1, 330);
                        setPosition(16, 0);
                    }
                    removeFirstHistory();
                    break;
                }
                removeFirstHistory();
                GameScreen.cursorY = 910;
                continue;
            }
            if(args[0] == 31)
            {
                GameScreen.cursorY = 920;
                statusIcon = args[1];
                removeFirstHistory();
                GameScreen.cursorY = 930;
                continue;
            }
            if(args[0] == 32)
            {
                GameScreen.cursorY = 935;
                GameScreen.cursorY = 940;
                if(board.info.changeFlag == 1)
                {
                    world.findItem(40);
                    world.startStage(25, null, new int[] {
                        board.personId, args[1], args[2], args[3]
                    });
                }
                GameScreen.cursorY = 950;
                if(board.info.eventId >= 0 && !world.isAvailable(board.info.eventId))
                {
                    world.startStage(board.info.eventId, null, new int[] {
                        board.personId, focus, bodyIndex, facing2
                    });
                }
                GameScreen.cursorY = 960;
                world.addValueLabel(TextFormat.format(Strings.get("<co=000080><0></co>\u304C<1>\u306B\u5909\u66F4"), (new StringBuilder()).append(board.fullDisplayName()).append("\t").append(board.info.title).toString()), board.personId, 76);
                removeFirstHistory();
                GameScreen.cursorY = 970;
                GameScreen.cursorY = 1040;
                continue;
            }
            if(args[0] == 33)
            {
                GameScreen.cursorY = 980;
                Facility effectInfo = world.tiles[args[1]];
                board.setFacility(effectInfo);
                effectInfo.hidden = true;
                focus = board.effectiveFocus(false);
                if(effectInfo.cost != -1)
                    facing2 = effectInfo.cost;
                if(effectInfo.duration != -1)
                    bodyIndex = effectInfo.duration;
                mode = STATE_HARVEST;
                removeFirstHistory();
                GameScreen.cursorY = 990;
                GameScreen.cursorY = 1040;
                continue;
            }
            if(args[0] == 34)
            {
                GameScreen.cursorY = 1000;
                if(world.gameState.params[53] == -1)
                {
                    for(int k = 0; k < world.counters.length; k++)
                    {
                        TaskNode info = world.counters[k];
                        if(info.state == 2)
                            info.tryStart(board);
                    }

                }
                removeFirstHistory();
                GameScreen.cursorY = 1010;
                GameScreen.cursorY = 1040;
                continue;
            }
            // An unknown code clears the whole log so the loop cannot stall on it.
            GameScreen.cursorY = 1020;
            clearHistory();
            GameScreen.cursorY = 1030;
            break;
        }
        GameScreen.cursorY = 1050;
    }

}
