package game.unit;

import app.data.GameState;
import app.shop.GameScreen;
import game.data.Character;
import game.data.Machine;
import java.util.Random;
import java.util.Vector;

public final class Unit {
    private static GameState gameState;
    private static Random random;
    public static int sharedValue;
    public static int STATE_ATTACK = 1;
    public static int PLAN_DEPTH = 3;
    public static int STATE_RETREAT = 4;
    public static int aggression = 100;
    public Unit linkedUnit;
    public int cooldown;
    public Vector pending;
    public int bodyIndex;
    public int waitTicks;
    public int cargo;
    public int[] path;
    public int capIndex;
    public Character board;
    public int mode2;
    public int cityIndex;
    public float posX;
    public float posY;
    public int facing;
    public int action;
    public int animTime;
    public boolean active;
    public int mode;
    public int facing2;
    public int slotIndex;
    public int animFrame;
    public int tickCount;
    public int tickLimit;
    public RouteNode location;
    public RouteNode goal;
    public RouteNode home;
    public Cell group;
    public Vector queue;
    public Vector enemies;
    public Vector entries = new Vector<>();
    public Vector animations = new Vector<>();

    // Picks the next target cell and starts moving towards it. GameScreen.debugStep marks how far
    // planning got; false means no move was planned this time.
    private boolean planMove() {
        RouteNode enemyPort;
        try {
            GameScreen.debugLimit = 1800;
            GameScreen.debugStep = 10;
            Cell targetCell = null;
            GameScreen.debugStep = 20;

            if (this.queue.size() > 0) {
                GameScreen.debugStep = 30;
                targetCell = (Cell) this.queue.lastElement();
                this.queue.removeElementAt(this.queue.size() - 1);
                GameScreen.debugStep = 40;
                if (targetCell.machine == null) {
                    this.cooldown++;
                    GameScreen.debugStep = 45;
                    return false;
                }
            } else {
                GameScreen.debugStep = 50;

                if (this.location != null && this.location.kind == 12 && this.mode2 == 0) {
                    GameScreen.debugStep = 60;
                    Cell cell = gameState.battles[this.cityIndex].entry;
                    RouteNode tile = gameState.battles[this.cityIndex].nodeAt(19);
                    GameScreen.debugStep = 70;

                    if (findRoute(this.location, tile)) {
                        GameScreen.debugStep = 80;
                        this.group = cell;
                        setState(2);
                        removeFirstHistory();
                        setPosition(1, this.board.computeCost());
                        GameScreen.debugStep = 90;
                    } else {
                        GameScreen.debugStep = 100;
                        clearHistory();
                        setState(16);
                        GameScreen.debugStep = 110;
                    }

                    GameScreen.debugStep = 120;
                    return true;
                } else if (this.mode2 != 0) {
                    GameScreen.debugStep = 320;
                    clearHistory();
                    setState(1);
                    queueCommand(25);
                    GameScreen.debugStep = 330;
                    return true;
                } else {
                    GameScreen.debugStep = 130;

                    GameScreen.debugStep = 140;
                    if (this.waitTicks > 0) {
                        // The roll is compared against a chance that grows with morale and shrinks
                        // as waitTicks rises. Setting cooldown to 100 forces the leave branch
                        // below, because that branch runs whenever cooldown is over 5.
                        int roll = Math.abs(random.nextInt()) % 100;
                        // Morale adds at most 20 points. For example, morale 50 gives 10, so with
                        // waitTicks 1 the chance is 80, and a roll of 80 to 99 (about one in five)
                        // makes the unit give up.
                        int attackChance = (this.board.moraleValue() * 20) / 100;
                        if (attackChance > 20) {
                            attackChance = 20;
                        }

                        if (this.waitTicks == 1) {
                            attackChance += 70;
                            if (roll >= attackChance) {
                                this.cooldown = 100;
                            }
                        } else if (this.waitTicks == 2) {
                            attackChance += 40;
                            if (roll >= attackChance) {
                                this.cooldown = 100;
                            }
                        } else if (this.waitTicks == 3) {
                            attackChance += 10;
                            if (roll >= attackChance) {
                                this.cooldown = 100;
                            }
                        } else if (this.waitTicks == 4) {
                            attackChance++;
                            if (roll >= attackChance) {
                                this.cooldown = 100;
                            }
                        } else {
                            this.cooldown = 100;
                        }
                    }

                    GameScreen.debugStep = 150;
                    // The unit stops picking cells after 21:00 of game time, when nothing is
                    // eligible, or once cooldown has built past 5 from failed attempts.
                    if (this.gameState.getTimeOfDay() / 3600 >= 21
                            || this.board.eligibleParticipants.size() == 0
                            || this.cooldown > 5) {
                        GameScreen.debugStep = 160;
                        if (this.active && this.enemies.size() > 0) {
                            GameScreen.debugStep = 170;
                            int cityId = this.cityIndex;
                            // The search checks the unit's own city first, then cities with lower
                            // indexes going down, then cities with higher indexes going up. The
                            // first cell found wins. If none is found, targetCell stays null.
                            Cell enemyCell = findCellInCity(this.gameState.cities[this.cityIndex]);

                            if (enemyCell == null) {
                                int i = this.cityIndex - 1;
                                boolean found = false;

                                while (i >= 0 && !found) {
                                    Cell nearby = findCellInCity(this.gameState.cities[i]);
                                    if (nearby != null) {
                                        enemyCell = nearby;
                                        found = true;
                                    } else {
                                        i--;
                                    }
                                }

                                if (!found) {
                                    int j = this.cityIndex + 1;
                                    while (j < this.gameState.cities.length && !found) {
                                        Cell nearby = findCellInCity(this.gameState.cities[j]);
                                        if (nearby != null) {
                                            enemyCell = nearby;
                                            found = true;
                                        }
                                        j++;
                                    }
                                }
                            }

                            targetCell = enemyCell;

                            GameScreen.debugStep = 180;

                            GameScreen.debugStep = 230;
                        } else if (this.active && this.enemies.size() == 0) {
                            GameScreen.debugStep = 190;
                            release();
                            clearHistory();
                            addUnitCommand();
                            GameScreen.debugStep = 200;
                            return true;
                        } else {
                            GameScreen.debugStep = 210;
                            release();
                            clearHistory();
                            queueCommand(7);
                            setPosition(1, this.board.computeCost());
                            GameScreen.debugStep = 220;
                            return true;
                        }
                    } else {
                        GameScreen.debugStep = 240;
                        // The ally check runs on roughly one call in five. A negative remainder
                        // can still be zero, so both signs count.
                        if (random.nextInt() % 5 == 0) {
                            for (int i = 0; i < this.gameState.grid[this.cityIndex].length; i++) {
                                Unit ally = this.gameState.grid[this.cityIndex][i];
                                // This looks for an ally in action 17 standing on a kind 9 node.
                                // The unit then follows to a kind 10 node joined to that node by a
                                // segment, if one exists and is reachable.
                                if (ally.location != null
                                        && ally.action == 17
                                        && ally.location.kind == 9) {
                                    int j = 0;
                                    RouteNode oasis = null;

                                    while (j < ally.location.edges.length) {
                                        Segment segment = ally.location.edges[j];
                                        RouteNode node;

                                        // A segment stores two ends, so the neighbour is whichever
                                        // end is not the ally's own node.
                                        if (segment.ends[0] == ally.location) {
                                            node = segment.ends[1];
                                        } else {
                                            node = segment.ends[0];
                                        }

                                        if (node.kind == 10) {
                                            oasis = node;
                                            // Setting j to the length ends the scan at the first
                                            // kind 10 neighbour.
                                            j = ally.location.edges.length;
                                        }

                                        j++;
                                    }

                                    if (oasis != null && findRoute(this.location, oasis)) {
                                        release();
                                        removeFirstHistory();
                                        setState(2);
                                        setPosition(1, this.board.computeCost());
                                        setPosition(16, 18);
                                        return true;
                                    }
                                }
                            }
                        }

                        GameScreen.debugStep = 250;
                        int participantsCount = this.board.eligibleParticipants.size();

                        if (participantsCount == 0) {
                            this.cooldown = 100;
                            return false;
                        }

                        // Squared roll: later entries of the list are picked more often.
                        int n = Math.abs(random.nextInt()) % (participantsCount * participantsCount);
                        // n is below p squared, so n*n/p^3 stays below p and the index stays in
                        // range. For example, with p = 4, n from 0 to 7 gives 0, 8 to 11 gives 1,
                        // 12 to 13 gives 2, and 14 to 15 gives 3.
                        int strategyIndex = (int) ((1.0f / (participantsCount * (participantsCount * participantsCount))) * (n * n));

                        GameScreen.debugStep = 260;
                        Cell firstCandidate = (Cell) this.board.eligibleParticipants.elementAt(strategyIndex);
                        Cell candidate;
                        // Candidates are scanned in a ring starting at the rolled index. After one
                        // full lap with every candidate skipped, the method gives up and adds to
                        // cooldown.
                        int idx = strategyIndex;
                        boolean done = false;

                        do {
                            candidate = (Cell) this.board.eligibleParticipants.elementAt(idx);
                            boolean skip = false;

                            if (candidate.machine.kind == 39 && this.enemies.size() == 0) {
                                skip = true;
                            }

                            if (candidate.machine.kind == 62 && this.linkedUnit != null) {
                                skip = true;
                            }

                            if (candidate.machine.kind == 38) {
                                skip = true;
                            }

                            if (this.waitTicks == 0 && !candidate.machine.available) {
                                skip = true;
                            }

                            // Unarmed machines and kinds 36 to 38 bypass the pending and enemy
                            // checks. Armed machines must be in state 0 and must not already be
                            // pending, either directly or through a pending machine of the same
                            // kind in non-zero mode.
                            if (!skip) {
                                if (!candidate.machine.armed
                                        || candidate.machine.kind == 36
                                        || candidate.machine.kind == 37
                                        || candidate.machine.kind == 38) {
                                    skip = false;
                                } else {
                                    if (candidate.state != 0) {
                                        skip = true;
                                    } else {
                                        boolean blocked = false;

                                        int k = 0;
                                        while (k < this.pending.size()) {
                                            Cell pendingCell = (Cell) this.pending.elementAt(k);
                                            if (pendingCell == candidate) {
                                                k = this.pending.size();
                                                blocked = true;
                                            } else if (pendingCell.machine != null
                                                    && pendingCell.machine.mode != 0
                                                    && pendingCell.machine.kind == candidate.machine.kind) {
                                                k = this.pending.size();
                                                blocked = true;
                                            }
                                            k++;
                                        }

                                        if (blocked) {
                                            skip = true;
                                        } else {
                                            if (candidate.machine != null && candidate.machine.mode == 0) {
                                                for (int j = 0; j < this.enemies.size(); j++) {
                                                    // An armed mode 0 machine is also refused when an
                                                    // enemy transfer already targets its slot.
                                                    if (((Transfer) this.enemies.elementAt(j)).target == candidate.slot) {
                                                        j = this.enemies.size();
                                                        blocked = true;
                                                    }
                                                }
                                            }

                                            if (blocked) {
                                                skip = true;
                                            }
                                        }
                                    }
                                }
                            }

                            if (!skip) {
                                // A mode 0 machine is accepted only when occupied and when the
                                // first rolled candidate is clear and not in state 16. The first
                                // candidate is checked, not the current one.
                                if (candidate.machine.mode == 0) {
                                    if (candidate.occupied == 0
                                            || !firstCandidate.isClear()
                                            || firstCandidate.state == 16) {
                                        skip = true;
                                    }
                                } else if (candidate.machine.kind == 27) {
                                    skip = true;
                                }
                            }

                            // A layout of 0 rules a candidate out, whatever the earlier checks
                            // decided.
                            if (candidate.machine.layout == 0) {
                                skip = true;
                            }

                            if (skip == true) {
                                idx++;
                                if (idx >= this.board.eligibleParticipants.size()) {
                                    idx = 0;
                                }
                                if (idx == strategyIndex) {
                                    this.cooldown++;
                                    return false;
                                }
                            } else {
                                done = true;
                            }
                        } while (!done);

                        GameScreen.debugStep = 270;
                        if (candidate == null) {
                            this.cooldown = 100;
                            GameScreen.debugStep = 280;
                            return false;
                        } else {
                            GameScreen.debugStep = 290;
                            if (candidate.machine.kind == 60) {
                                this.cooldown++;
                                GameScreen.debugStep = 300;
                                return false;
                            } else {
                                // Each accepted pick raises waitTicks, which lowers the chance of
                                // staying on the next call.
                                this.waitTicks++;
                                targetCell = candidate;
                                GameScreen.debugStep = 310;
                            }
                        }
                    }

                    GameScreen.debugStep = 340;
                }
            }

            GameScreen.debugStep = 350;
            // If the target is in this city, the unit picks the exact node to walk to. Otherwise
            // it routes through the city edge first.
            if (targetCell.anchor.city == this.cityIndex) {
                GameScreen.debugStep = 360;

                if ((targetCell.machine.kind == 36 || targetCell.machine.kind == 37 || targetCell.machine.kind == 37 || targetCell.machine.kind == 38)
                        && targetCell.state != 12
                        && this.mode2 == 1) {
                    GameScreen.debugStep = 370;
                    // Kinds 36 to 38 in mode2 1 use the port of the slot the cell assigns to this
                    // unit. If that port has no edges, the first tile is used instead.
                    int baseSlot = targetCell.chooseSlot(this);
                    enemyPort = targetCell.ports[baseSlot];

                    if (enemyPort.edges.length == 0) {
                        enemyPort = targetCell.tiles[0];
                    }

                    GameScreen.debugStep = 380;
                } else if (targetCell == targetCell.anchor.root) {
                    GameScreen.debugStep = 390;

                    // For a city root, the exit side follows the next queued cell: the west node
                    // if it lies in a lower city, otherwise the east node. This reads the first
                    // queue element, so the queue must not be empty here.
                    if (((Cell) this.queue.firstElement()).anchor.city < this.cityIndex) {
                        enemyPort = targetCell.anchor.west;
                    } else {
                        enemyPort = targetCell.anchor.east;
                    }

                    GameScreen.debugStep = 400;
                } else if (targetCell == this.gameState.battles[this.cityIndex].rally && this.active) {
                    GameScreen.debugStep = 410;
                    int idx = Math.abs(random.nextInt() % this.gameState.battles[this.cityIndex].tiles.length);
                    enemyPort = this.gameState.battles[this.cityIndex].tiles[idx];
                    GameScreen.debugStep = 420;
                } else if (this.mode2 == 1 && targetCell.machine.mode == 0) {
                    GameScreen.debugStep = 430;
                    enemyPort = targetCell.tiles[0];
                    GameScreen.debugStep = 440;
                } else if (targetCell.machine.kind == 62) {
                    GameScreen.debugStep = 450;
                    // Kind 62 sends age 0 boards to tile 0 and all others to tile 1.
                    if (this.board.age == 0) {
                        enemyPort = targetCell.tiles[0];
                    } else {
                        enemyPort = targetCell.tiles[1];
                    }
                    GameScreen.debugStep = 460;
                } else if (targetCell.machine.kind == 27) {
                    GameScreen.debugStep = 470;
                    enemyPort = targetCell.tiles[0];
                    GameScreen.debugStep = 480;
                } else {
                    GameScreen.debugStep = 490;
                    int idx = Math.abs(random.nextInt() % targetCell.tiles.length);
                    enemyPort = targetCell.tiles[idx];
                    GameScreen.debugStep = 500;
                }
            } else {
                GameScreen.debugStep = 510;

                boolean routeMode = false;

                if (targetCell.machine.kind == 21 || targetCell.machine.kind == 23 || targetCell.machine.kind == 22) {
                    routeMode = true;
                }

                GameScreen.debugStep = 520;
                // A cooldown from 1 to 99 means earlier attempts failed, so the detour through the
                // station is not offered.
                if (this.cooldown < 100 && this.cooldown > 0) {
                    routeMode = true;
                }

                boolean useStation = false;
                GameScreen.debugStep = 530;
                // The station is used only with a config present, an empty queue, and room at the
                // station for every config item (occupancy plus item count within cap). Even then
                // it is chosen about half the time.
                if (this.gameState.config != null
                        && this.queue.size() == 0
                        && !routeMode
                        && this.gameState.battles[this.cityIndex].station.occupancy()
                           + this.gameState.config.items.size()
                           <= this.gameState.battles[this.cityIndex].station.machine.cap) {
                    useStation = random.nextInt() >= 0;
                }

                GameScreen.debugStep = 540;
                if (useStation) {
                    GameScreen.debugStep = 570;
                    // The real target is queued so it is picked up again after the station visit.
                    this.queue.addElement(targetCell);

                    targetCell = this.gameState.battles[this.cityIndex].station;
                    enemyPort = this.gameState.battles[this.cityIndex].station.tiles[0];
                    GameScreen.debugStep = 580;
                } else {
                    GameScreen.debugStep = 550;
                    // Every city on the way has its root queued, so the unit crosses cities one at
                    // a time. The final target is queued first because the queue is consumed from
                    // its last element.
                    if (targetCell != targetCell.anchor.root) {
                        this.queue.addElement(targetCell);
                    }

                    if (this.cityIndex > targetCell.anchor.city) {
                        enemyPort = this.gameState.battles[this.cityIndex].eastTile;
                        for (int i = targetCell.anchor.city; i > this.cityIndex; i++) {
                            this.queue.addElement(this.gameState.battles[i].rootCell);
                        }
                    } else {
                        enemyPort = this.gameState.battles[this.cityIndex].westTile;
                        for (int i = targetCell.anchor.city; i < this.cityIndex; i--) {
                            this.queue.addElement(this.gameState.battles[i].rootCell);
                        }
                    }

                    targetCell = this.gameState.battles[this.cityIndex].rootCell;
                    GameScreen.debugStep = 560;
                }
            }

            GameScreen.debugStep = 590;
            // A null node cannot be routed to. Counting it as a failed attempt lets the unit
            // eventually give up.
            if (enemyPort == null) {
                this.cooldown++;
                GameScreen.debugStep = 600;
                return false;
            }

            GameScreen.debugStep = 610;
            // The unit is already at the chosen node, so no route is needed. What happens next
            // depends on which cell it is standing at.
            if (this.location == enemyPort) {
                GameScreen.debugStep = 620;

                if (targetCell == this.gameState.battles[this.cityIndex].rally) {
                    GameScreen.debugStep = 630;
                    if (this.active) {
                        removeFirstHistory();
                        // Arriving at the rally while active: a mode2 1 unit is removed, and any
                        // other unit turns inactive and leaves.
                        if (this.mode2 == 1) {
                            destroy();
                        } else {
                            this.active = false;
                            clearHistory();
                            queueCommand(7);
                            setPosition(1, this.board.computeCost());
                        }
                        GameScreen.debugStep = 640;
                        return true;
                    } else {
                        GameScreen.debugStep = 650;
                    }
                } else if (targetCell == this.gameState.battles[this.cityIndex].station) {
                    this.cooldown++;
                    GameScreen.debugStep = 660;
                    return false;
                } else if (targetCell != this.gameState.battles[this.cityIndex].rootCell) {
                    GameScreen.debugStep = 890;
                    this.group = targetCell;
                    this.home = enemyPort;
                    removeFirstHistory();
                    applyAction(targetCell, enemyPort);
                    GameScreen.debugStep = 900;
                    return true;
                } else {
                    GameScreen.debugStep = 670;

                    // At a city root, a kind 5 node moves the unit to the next stage and a kind 6
                    // node to the previous stage. A stage change needs exact position on the node,
                    // and otherwise the unit first walks onto it.
                    if (this.location.kind == 5) {
                        GameScreen.debugStep = 680;

                        if (this.queue.size() <= 0) {
                            GameScreen.debugStep = 710;
                            if (this.location.posX == this.posX && this.location.posY == this.posY) {
                                GameScreen.debugStep = 730;
                                removeFirstHistory();
                                nextStage();

                                if (this.queue.size() == 0) {
                                    this.group = null;
                                    applyAction(targetCell, this.location);
                                    GameScreen.debugStep = 740;
                                    return true;
                                }

                                GameScreen.debugStep = 750;
                            } else {
                                GameScreen.debugStep = 720;
                                playAnim(14, this.location.posX, this.location.posY,
                                        this.board.computeCost(), 0);
                            }

                            GameScreen.debugStep = 760;
                            return true;
                        }

                        GameScreen.debugStep = 690;
                        // A queued cell in a higher city on a kind 5 node means the unit crosses
                        // at once without waiting to stand on the node's exact point.
                        if (((Cell) this.queue.firstElement()).anchor.city > this.cityIndex) {
                            nextStage();
                            removeFirstHistory();
                            applyAction(targetCell, this.location);
                            GameScreen.debugStep = 700;
                            return true;
                        }
                    } else {
                        // Any other node kind at a root cannot be crossed, so this counts as a
                        // failed attempt.
                        if (this.location.kind != 6) {
                            GameScreen.debugStep = 880;
                            this.cooldown++;
                            return false;
                        }

                        GameScreen.debugStep = 770;

                        if (this.queue.size() <= 0) {
                            GameScreen.debugStep = 810;
                            if (this.location.posX == this.posX && this.location.posY == this.posY) {
                                GameScreen.debugStep = 830;
                                removeFirstHistory();
                                previousStage();

                                if (this.queue.size() == 0) {
                                    this.group = null;
                                    applyAction(targetCell, this.location);
                                    GameScreen.debugStep = 840;
                                    return true;
                                }

                                GameScreen.debugStep = 860;
                            } else {
                                GameScreen.debugStep = 820;
                                playAnim(14, this.location.posX, this.location.posY,
                                        this.board.computeCost(), 0);
                            }

                            GameScreen.debugStep = 870;
                            return true;
                        }

                        GameScreen.debugStep = 780;
                        if (((Cell) this.queue.firstElement()).anchor.city < this.cityIndex) {
                            previousStage();
                            removeFirstHistory();
                            applyAction(targetCell, this.location);
                            GameScreen.debugStep = 790;
                            return true;
                        }

                        GameScreen.debugStep = 800;
                    }
                }

                GameScreen.debugStep = 910;
            }

            GameScreen.debugStep = 920;
            boolean routeReady = findRoute(this.location, enemyPort);
            GameScreen.debugStep = 930;

            if (routeReady) {
                GameScreen.debugStep = 940;
                // Armed targets are marked pending so other picks skip them while this unit is on
                // its way.
                if (this.mode2 == 0 && targetCell.machine.armed) {
                    this.pending.addElement(targetCell);
                }

                GameScreen.debugStep = 950;
                this.group = targetCell;
                setState(2);
                removeFirstHistory();

                int speed = this.board.computeCost();

                // Kind 20 targets use a speed of at least 460.
                if (this.group.machine.kind == 20 && speed < 460) {
                    speed = 460;
                }

                setPosition(1, speed);

                // The unit registers as a caller once only. indexOf keeps it from being added
                // twice.
                if (this.mode2 == 0
                        && (targetCell.machine.kind == 36
                        || targetCell.machine.kind == 37
                        || targetCell.machine.kind == 37)
                        && targetCell.callers.indexOf(this) == -1) {
                    targetCell.callers.addElement(this);
                }

                GameScreen.debugStep = 960;
            } else {
                GameScreen.debugStep = 970;

                // When no route is found, a mode2 1 unit detaches. A mode2 0 unit bound for kinds
                // 36 to 38 drops its caller entry, its group and its queue.
                if (this.mode2 == 1) {
                    this.group = targetCell;
                    detach();
                } else if (this.mode2 == 0) {
                    this.group = targetCell;

                    if (this.group != null
                            && this.group.machine != null
                            && (this.group.machine.kind == 36
                            || this.group.machine.kind == 37
                            || this.group.machine.kind == 38)) {
                        if (this.action == 10 || this.action == 11
                                || this.action == 23 || this.action == 24
                                || this.action == 27) {
                            this.enemies.removeAllElements();
                            this.animFrame = -1;
                        }

                        this.group.callers.removeElement(this);
                        this.group = null;
                        this.queue.removeAllElements();
                    }
                }

                GameScreen.debugStep = 980;
                // Up to five failed routes are retried on later calls before the unit falls back
                // to state 16.
                if (this.cooldown < 5) {
                    this.cooldown++;
                    GameScreen.debugStep = 990;
                    return false;
                }

                clearHistory();
                setState(16);
                GameScreen.debugStep = 1000;
            }

            GameScreen.debugStep = 1010;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            reset();
            return true;
        }
    }

    // Walks the unit onto its place at the target cell and starts the cell's action once it stands there.
    private boolean arriveAtTarget() {
        boolean didApply = false;
        // A step of -1 means the home node is not a step of this cell, so the unit walks off.
        int level = this.group.findStep(this.home);

        if (level == -1) {
            setState(2);
            clearHistory();
            queueCommand(3);
        } else {
            // Each arrival of a mode2 0 unit at kind 36 or 37 adds one to cargo.
            if ((this.group.machine.kind == 36 || this.group.machine.kind == 37) && this.mode2 == 0) {
                this.cargo++;
            }

            setState(1);
            // queuedLevel is the unit's place in the cell's line. 0 means the unit is at the
            // front, on the home node itself.
            int queuedLevel = this.group.resolveStep(level, this);

            if (this.group.machine.mode != 2) {
                if (this.group == this.gameState.battles[this.cityIndex].rally) {
                    if (this.home.kind == 2) {
                        if (queuedLevel > 1) {
                            this.facing = 2;
                        } else {
                            this.facing = 3;
                        }
                    } else {
                        this.facing = 1;
                    }
                } else if (this.group.machine.kind == 24) {
                    this.facing = 3;
                } else if (this.group.machine.layout == 4
                        || this.group.machine.layout == 1
                        || this.group.machine.layout == 3) {
                    this.facing = 0;
                }
            } else {
                this.facing = 0;
            }

            // The cell's action runs only for the unit at the front that stands exactly on home.
            if (queuedLevel == 0 && this.posX == this.home.posX && this.posY == this.home.posY) {
                if (this.group == this.gameState.battles[this.cityIndex].rally) {
                    int idx = ArrayUtils.indexOfObject(this.gameState.battles[this.cityIndex].units, this.home);

                    if (idx != -1) {
                        this.facing = 3;
                    } else {
                        this.facing = 1;
                    }
                } else if (this.group.machine.kind == 36 || this.group.machine.kind == 37) {
                    if (this.group.hasUnits()) {
                        // Only occupants the cell still reports as contained are changed. Others
                        // in the list are left as they are.
                        for (int i = 0; i < this.group.occupants.size(); i++) {
                            Unit occupant = (Unit) this.group.occupants.elementAt(i);

                            if (this.group.containsUnit(occupant)) {
                                occupant.setState(7);
                            }
                        }

                        clearHistory();
                        setState(10);
                    }
                } else if (this.group.machine.kind == 38) {
                    if (this.group.hasUnits()) {
                        for (int i = 0; i < this.group.occupants.size(); i++) {
                            Unit occupant = (Unit) this.group.occupants.elementAt(i);

                            if (this.group.containsUnit(occupant)) {
                                occupant.clearHistory();

                                int anim = 1;
                                if (this.group.typeIndex == 0 || this.group.typeIndex == 1) {
                                    anim = 2;
                                }

                                // Each occupant gets a fixed script of commands and waits, with a
                                // random effect from GameState.effectIds in the middle.
                                occupant.queueCommand3(15, anim, 0);
                                occupant.setPosition(16, 14);
                                occupant.queueCommand3(0, 10, 0);
                                occupant.setPosition(16, 26);
                                occupant.queueCommand3(0, 20, 0);
                                occupant.setPosition(16, 25);

                                int idx = Math.abs(random.nextInt()) % GameState.effectIds.length;
                                occupant.playEffect(22, GameState.effectIds[idx], 15, 0);
                                occupant.queueCommand3(0, 10, 0);
                                occupant.setPosition(16, 14);
                            }
                        }

                        // After the kind 38 script runs, a nearby cell is queued as the next
                        // target.
                        Cell enemyCell = findNearbyUnit(this.cityIndex);
                        this.queue.addElement(enemyCell);
                        removeFirstHistory();
                        didApply = true;
                    }
                } else {
                    int useRootAnim;

                    if (this.group.machine.mode == 0 && this.mode2 != 1) {
                        if (this.group.occupied != 0 && this.group.state == 0) {
                            if (this.group.machine.layout != 2) {
                                useRootAnim = 0;
                            } else {
                                // A layout 2 cell faces direction 0 or 2 depending on which side
                                // of its midpoint column the unit stands.
                                int xOffset = this.group.level
                                        + Machine.gridTableWide[this.group.typeIndex][2][0];

                                if (this.location.posX < xOffset) {
                                    useRootAnim = 0;
                                } else {
                                    useRootAnim = 2;
                                }
                            }

                            this.facing = useRootAnim;
                            removeFirstHistory();
                            didApply = true;
                        } else {
                            setState(2);
                            clearHistory();
                            // An empty cell plays effect 97 before the unit leaves.
                            if (this.group.occupied == 0) {
                                playEffect(22, 97, 15, 0);
                            }

                            queueCommand(11);
                            queueCommand(3);
                            didApply = true;
                        }
                    } else {
                        removeFirstHistory();
                        didApply = true;
                    }
                }
            } else {
                int targetX;
                int targetY;
                int useDir;

                if (this.group.machine.kind == 25) {
                    int cargoIdx = ArrayUtils.indexOfObject(this.gameState.battles[this.cityIndex].units, this.home);

                    if (cargoIdx != -1) {
                        // Integer.MAX_VALUE marks that no second waypoint is needed. It is set
                        // only when queuedLevel is above 1.
                        int useRootAnim = Integer.MAX_VALUE;
                        useDir = Integer.MAX_VALUE;
                        int queueX;
                        int queueY;

                        if (queuedLevel == 0) {
                            targetX = this.home.posX;
                            targetY = this.home.posY;
                        } else {
                            // Places after the front take one step in direction 3 and then
                            // queuedLevel - 1 steps in direction 2. For example, place 3 is one
                            // step in direction 3 plus two in direction 2 from home.
                            targetX = this.home.posX + 1 * Character.directionOffsets[3][0];
                            targetY = this.home.posY + 1 * Character.directionOffsets[3][1];
                        }

                        if (queuedLevel > 1) {
                            queueX = this.home.posX
                                    + 1 * Character.directionOffsets[3][0]
                                    + (queuedLevel - 1) * Character.directionOffsets[2][0];
                            queueY = this.home.posY
                                    + 1 * Character.directionOffsets[3][1]
                                    + (queuedLevel - 1) * Character.directionOffsets[2][1];
                            useRootAnim = queueX;
                            useDir = queueY;
                        } else {
                            queueX = targetX;
                            queueY = targetY;
                        }

                        if (this.posX != queueX || this.posY != queueY) {
                            setState(2);

                            if (useRootAnim != Integer.MAX_VALUE) {
                                playAnim(14, targetX, targetY, 230, 0);
                                playAnim(14, useRootAnim, useDir, 230, 1);
                                queueCommandTriple(17, 2, 2);
                            } else {
                                playAnim(14, targetX, targetY, 230, 0);
                                queueCommandTriple(17, 3, 1);
                            }
                        }
                    } else {
                        // When home is not one of the battle's unit nodes, the line extends along
                        // direction 1, one step per place.
                        int queueX = this.home.posX + queuedLevel * Character.directionOffsets[1][0];
                        int queueY = this.home.posY + queuedLevel * Character.directionOffsets[1][1];

                        if (this.posX == queueX && this.posY == queueY) {
                            this.facing = 1;
                        } else {
                            setState(2);
                            playAnim(14, queueX, queueY, 230, 0);
                            queueCommandTriple(17, 1, 1);
                        }
                    }
                } else if (this.group.machine.kind != 24
                        && this.group.machine.kind != 21
                        && this.group.machine.kind != 22
                        && this.group.machine.kind != 23) {
                    targetX = this.group.typeIndex;

                    if (this.group.machine.layout != 2) {
                        useDir = 0;
                    } else {
                        int xOffset = this.group.level
                                + Machine.gridTableWide[this.group.typeIndex][2][0];

                        if (this.location.posX < xOffset) {
                            useDir = 0;
                        } else {
                            useDir = 2;
                        }
                    }

                    // The line is capped two steps from home, so later units share the last spot.
                    if (queuedLevel > 2) {
                        queuedLevel = 2;
                    }

                    targetX = this.home.posX + queuedLevel * Character.directionOffsets[useDir][0];
                    targetY = this.home.posY + queuedLevel * Character.directionOffsets[useDir][1];

                    if (this.posX == targetX && this.posY == targetY) {
                        // A unit waiting in line at an empty mode 0 cell counts a failed attempt
                        // and leaves.
                        if (this.group.machine.mode == 0 && this.group.occupied <= 0) {
                            this.cooldown++;
                            clearHistory();
                            queueCommand(11);
                            queueCommand(3);
                        }
                    } else {
                        setState(2);
                        playAnim(14, targetX, targetY, 230, 0);
                        queueCommandTriple(17, useDir, 1);
                    }
                } else {
                    if (queuedLevel > 2) {
                        queuedLevel = 2;
                    }

                    targetX = this.home.posX + queuedLevel * Character.directionOffsets[3][0];
                    targetY = this.home.posY + queuedLevel * Character.directionOffsets[3][1];

                    if (this.posX != targetX || this.posY != targetY) {
                        setState(2);
                        playAnim(14, targetX, targetY, 230, 0);
                        queueCommandTriple(17, 3, 1);
                    }
                }
            }
        }

        return didApply;
    }

}
