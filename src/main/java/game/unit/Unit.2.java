package game.unit;

import app.data.GameState;
import app.shop.GameScreen;
import game.data.Character;
import java.util.Random;
import java.util.Vector;

// Turn planning and target selection for a unit.
public final class Unit {

    private static GameState world;

    private static Random random;

    public static int debugStep;

    public static int PLAN_DEPTH = 3;

    public static int MAX_MOVES = 6;

    public Vector pending;

    public int historyCount;

    public int[] path;

    public Character board;

    public int mode2;

    public int cityIndex;

    public float posX;

    public float posY;

    public int facing;

    public int animTime;

    public boolean active;

    public int facing2;

    public Spot location;

    public Spot goal;

    public Spot home;

    public Cell group;

    public Vector queue;

    public int attackTicks;

    public Vector animations = new Vector();

    // Decides what this computer-controlled unit does on its turn and queues
    // the matching commands. GameScreen.cursorY records how far planning got.
    private void planTurn()
    {
        // cursorX and cursorY act as a progress marker. cursorY is overwritten at each step, so
        // after a failure it shows the last step reached.
        int debugLocation = 1600;
        GameScreen.cursorX = debugLocation;
        int debugFlow = 10;
        GameScreen.cursorY = debugFlow;
        // The unit plans an attack or route only when it is on a board other than attackTicks.
        // Otherwise it wanders or picks a target on its current board.
        if (cityIndex != attackTicks)
        {
            GameScreen.cursorY = 20;
            if (path == null)
            {
                GameScreen.cursorY = 50;

                Board targetBoard = world.battles[this.attackTicks];
                Cell targetCell = targetBoard.occupant;
                clearHistory();
                queue.addElement(targetCell);
                queueCommand(3);
                setState(2);
                GameScreen.cursorY = 60;
            }
            else
            {
                GameScreen.cursorY = 30;

                // path is read at indices 1 to 3, so it must hold at least four entries.
                // Integer.MAX_VALUE in either coordinate marks it as unusable.
                int attackCity = path[1];
                int attackX    = path[2];
                int attackY    = path[3];
                if ( (attackCity >= 0 && attackCity < world.battles.length) &&
                     (attackX != Integer.MAX_VALUE && attackY != Integer.MAX_VALUE) )
                {
                    // A failed attack or an out-of-range board index drops the path, so the next
                    // turn falls back to the path == null branch.
                    boolean attackSuccess = attackTile(world.battles[attackCity], attackX, attackY, false);
                    if (!attackSuccess) {
                        // the attack could not be made, so give up on it.
                        this.path = null;
                    }
                }
                else
                {
                    this.path = null;
                }
                GameScreen.cursorY = 40;
            }
        }
        else
        {
            GameScreen.cursorY = 70;
            if (location == null)
            {
                clearSelection();
                setState(16);
                GameScreen.cursorY = 80;
            }
            else
            {
                // A spot with no edges has nowhere to go, so the selection is cleared exactly as
                // when location is null.
                if (location.edges.length != 0)
                {
                    GameScreen.cursorY = 100;
                    int genType = world.gameState.values[45];
                    int chanceToGetConstantNewGeneral = Character.generalFactorA[9][genType];

                    GameScreen.cursorY = 110;
                    int rate = world.getRate();
                    if (rate <= chanceToGetConstantNewGeneral && !world.localBoard())
                    {
                        // This check repeats the outer else condition, so it always holds here.
                        // The route search then depends only on location.kind.
                        boolean foundOccupancy = false;
                        if (cityIndex == attackTicks)
                        {
                            if (location.kind != 6 &&
                                location.kind != 5)
                            {
                                int[] route = chooseRoute(world.battles[attackTicks], false);
                                if (route != null)
                                {
                                    foundOccupancy = true;
                                }

                                // otherwise try any other board that has no units on it.
                                if (!foundOccupancy)
                                {
                                    for (int i = 0; i < world.battles.length; i++)
                                    {
                                        if (i == attackTicks) { continue; }

                                        // Only boards with no units in world.grid are tried as
                                        // alternatives.
                                        if (world.grid[i].length > 0) { continue; }

                                        route = chooseRoute(world.battles[i], false);
                                        if (route != null)
                                        {
                                            foundOccupancy = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // The turn ends as soon as any route is found. chooseRoute presumably did
                        // the queuing, since nothing is queued here.
                        if (foundOccupancy)
                        {
                            return;
                        }
                    }

                    GameScreen.cursorY = 120;

                    int movement = world.gameState.values[48];
                    int disposition = world.gameState.values[46];
                    int chanceToMoveAtAll = Character.generalFactorA[7][movement];
                    int chanceToAttackVsGetMove = 0;
                    // The attack-versus-move weight comes from row 11 when activeCount is at most
                    // 10, and from row 12 above that.
                    if (world.activeCount <= 10)
                    {
                        chanceToAttackVsGetMove = Character.generalFactorA[11][disposition];
                    }
                    else
                    {
                        chanceToAttackVsGetMove = Character.generalFactorA[12][disposition];
                    }
                    GameScreen.cursorY = 130;
                    // Math.abs(Integer.MIN_VALUE) stays negative, so this roll can be negative
                    // once in 2^32 draws. It throws ArithmeticException when both factor-table
                    // entries sum to zero.
                    int decisionScoreAttackAttempt = Math.abs(random.nextInt()) %
                                                     (chanceToMoveAtAll + chanceToAttackVsGetMove);

                    // An empty events3 list, or any entries left in pending, forces the roll to 0.
                    // The branch below then depends only on whether chanceToAttackVsGetMove is 0
                    // and on allianceConflict.
                    if (world.events3.size() == 0 || pending.size() > 0)
                    {
                        pending.removeAllElements();
                        decisionScoreAttackAttempt = 0;
                    }

                    GameScreen.cursorY = 140;

                    boolean allianceConflict = board.hasSpecialAssignment();

                    GameScreen.cursorY = 150;

                    if (decisionScoreAttackAttempt >= chanceToAttackVsGetMove || !allianceConflict)
                    {
                        GameScreen.cursorY = 210;
                        // first choice: a free cell owned by another board.
                        Cell nastyCell = null;
                        for (int i = 0; i < world.events3.size(); i++)
                        {
                            Cell cell = (Cell) world.events3.elementAt(i);

                            // The first free cell whose owner is on another board wins outright,
                            // before the nearest-owner search runs. Its delay of 15 is added once
                            // it is claimed.
                            if (cell.owner.board != cityIndex &&
                                cell.status == 0)
                            {
                                queue.addElement(cell);
                                clearHistory();
                                setState(1);
                                queueCommand(3);
                                cell.addDelay(15);
                                return;
                            }
                        }

                        GameScreen.cursorY = 220;

                        // otherwise the free cell whose owner is nearest.
                        for (int i = 0; i < world.events3.size(); i++)
                        {
                            Cell cell = (Cell) world.events3.elementAt(i);

                            if (cell.status == 0)
                            {
                                // The offset is signed and not made absolute. Boards with a lower
                                // index than cityIndex give negative values and are preferred over
                                // nearer higher ones.
                                if (nastyCell == null ||
                                    (cell.owner.board - cityIndex) <
                                    (nastyCell.owner.board - cityIndex))
                                {
                                    nastyCell = cell;
                                }
                            }
                        }

                        GameScreen.cursorY = 230;

                        if (nastyCell != null)
                        {
                            queue.addElement(nastyCell);
                            clearHistory();
                            setState(1);
                            queueCommand(3);
                            nastyCell.addDelay(15);

                            GameScreen.cursorY = 240;
                            return;
                        }

                        GameScreen.cursorY = 250;
                    }
                    else
                    {
                        GameScreen.cursorY = 160;

                        Board currentBoard = world.battles[attackTicks];
                        if (currentBoard.nodes.length > 0)
                        {
                            GameScreen.cursorY = 170;
                            int count = Math.abs(random.nextInt()) % currentBoard.nodes.length;
                            Spot targetSpot = currentBoard.nodes[count];

                            boolean someoneThere = false;
                            int magiciansAnnoyed = 0;
                            if (this.location == targetSpot)
                            {
                                someoneThere = true;
                            }
                            else
                            {
                                // check whether another unit stands on the spot and
                                // count the units standing on spots of kind 9.
                                for (int i = 0; i < world.grid[attackTicks].length; i++)
                                {
                                    Unit thing = world.grid[attackTicks][i];
                                    // Units with a null location or home are skipped entirely.
                                    // They count neither as occupying the spot nor toward the
                                    // kind-9 tally.
                                    if (thing.location != null && thing.home != null)
                                    {
                                        if (thing.location == targetSpot || thing.home == targetSpot)
                                        {
                                            someoneThere = true;
                                        }

                                        if (thing.location.kind == 9 ||
                                            thing.home.kind    == 9)
                                        {
                                            magiciansAnnoyed++;
                                        }
                                    }
                                }
                            }

                            GameScreen.cursorY = 180;

                            // The random spot is used only if no unit stands or is homed on it and
                            // fewer than two units are on kind-9 spots.
                            if (someoneThere == false && magiciansAnnoyed < 2)
                            {
                                if (findRoute(this.location, targetSpot))
                                {
                                    release();
                                    clearHistory();
                                    setState(2);
                                    setPosition(1, this.board.computeCost());
                                    // nextInt() % 2 is -1, 0 or 1, so the first branch is taken
                                    // only for even values. Odd negative and positive values both
                                    // fall to the else branch.
                                    if (random.nextInt() % 2 == 0) {
                                        queueCommand3(15, 1, 0);
                                    } else {
                                        queueCommand3(15, 2, 0);
                                    }
                                    setPosition(16, 17);
                                    queueCommand3(0, 300, 0);
                                    queueCommand(25);
                                    return;
                                }
                            }

                            GameScreen.cursorY = 190;
                        }

                        GameScreen.cursorY = 200;
                    }

                    GameScreen.cursorY = 260;

                    // walk a few steps away along segments of the same kind.
                    int stepCount = random.nextInt() % 3 + 5;
                    Spot destination = location;
                    // Here abs is taken after %, so the index always lies in 0..edges.length-1.
                    // This is reached only when edges.length is nonzero, as checked above, so the
                    // modulo cannot divide by zero.
                    int start = Math.abs(random.nextInt() % destination.edges.length);
                    Segment segment = destination.edges[start];
                    int segmentLengthB = segment.lengthB;

                    GameScreen.cursorY = 270;

                    destination = (segment.ends[0] == destination) ? segment.ends[1] : segment.ends[0];

                    GameScreen.cursorY = 280;

                    // The walk stops early at any neighbour whose kind is not 0. It returns
                    // without moving if the current spot is listed in the board's roads or walls,
                    // or has kind 7.
                    while (stepCount > 0)
                    {
                        // give up on the spots listed by the board and on spots of kind 7.
                        Board currentBoard = world.battles[this.cityIndex];
                        boolean lethalDefense = false;
                        int elementIndex = ArrayUtils.indexOfObject(currentBoard.roads, destination);
                        if (elementIndex != -1)
                        {
                            lethalDefense = true;
                        }
                        elementIndex = ArrayUtils.indexOfObject(currentBoard.walls, destination);
                        if (elementIndex != -1)
                        {
                            lethalDefense = true;
                        }
                        if (destination.kind == 7)
                        {
                            lethalDefense = true;
                        }
                        if (lethalDefense) {
                            return;
                        }

                        Segment toUse = segment;
                        // The walk follows the first other edge of this spot with the same
                        // lengthB. If there is none, toUse stays the current segment and the walk
                        // steps back along it.
                        for (int i = 0; i < destination.edges.length; i++)
                        {
                            Segment check = destination.edges[i];
                            if (check.lengthB == segmentLengthB && check != segment)
                            {
                                toUse = check;
                                break;
                            }
                        }
                        segment = toUse;

                        // only step onto spots of kind 0.
                        Spot targetSpot;
                        if (segment.ends[0] == destination)
                        {
                            if (segment.ends[1].kind == 0)
                            {
                                targetSpot = segment.ends[1];
                            }
                            else
                            {
                                break;
                            }
                        }
                        else
                        {
                            if (segment.ends[0].kind == 0)
                            {
                                targetSpot = segment.ends[0];
                            }
                            else
                            {
                                break;
                            }
                        }

                        destination = targetSpot;
                        stepCount--;
                    }

                    GameScreen.cursorY = 290;

                    // destination may still be the first neighbour picked before the loop even if
                    // that neighbour's kind is not 0. The loop checks kind only for later steps.
                    if (findRoute(this.location, destination))
                    {
                        GameScreen.cursorY = 300;

                        release();
                        clearHistory();

                        int chatDecider = Math.abs(random.nextInt()) % 100;
                        // The chat variant runs only off the local board. It fires when the
                        // general-rate roll succeeded, or with an 8 in 100 chance as long as rate
                        // is not 100.
                        if (!world.localBoard() &&
                            (rate <= chanceToGetConstantNewGeneral ||
                             rate != 100 && chatDecider < 8))
                        {
                            GameScreen.cursorY = 310;

                            setState(34);
                            setPosition(1, 150);
                            int phrase = Math.abs(random.nextInt()) % GameState.bubbles.length;
                            // The sound value lies in 5..34.
                            int sound = Math.abs(random.nextInt()) % 30 + 5;
                            setBounds(22, GameState.bubbles[phrase], 20, sound);
                            queueCommand3(0, 60, 0);
                            queueCommand3(24, destination.posX, destination.posY);
                            // There is a 3 in 100 chance of the extra command 21.
                            if (Math.abs(random.nextInt()) % 100 < 3) {
                                queueCommand3(21, 0, 1);
                            }
                            setPosition(16, 1);
                            queueCommand(25);
                            GameScreen.cursorY = 320;
                        }
                        else
                        {
                            GameScreen.cursorY = 330;
                            setState(2);
                            setPosition(1, 150);
                            setPosition(16, 17);
                            setPosition(0, 40);
                            queueCommand(25);
                            GameScreen.cursorY = 340;
                        }

                        GameScreen.cursorY = 350;
                    }

                    GameScreen.cursorY = 360;
                    GameScreen.cursorY = 370;
                }
                else
                {
                    clearSelection();
                    setState(16);
                    GameScreen.cursorY = 90;
                }
            }
        }
    }

    private void clearSelection()
    {
        this.group = null;
        this.goal = null;
        this.home = null;
        this.location = null;
    }

    private void selectTarget()
    {
        // The spot under the unit's truncated position becomes location, home and goal at once.
        // The facing below is then computed against that same spot.
        Spot dock = world.battles[this.cityIndex].cells.tileAt((int) this.posX, (int) this.posY);

        animations.removeAllElements();
        this.location = dock;
        this.home = dock;
        this.goal = dock;

        int x = (int) this.posX;
        int y = (int) this.posY;
        int facingX = this.facing;
        float dx = this.home.posX - x;
        float dy = this.home.posY - y;
        // face the diagonal quadrant the target lies in.
        if (dx > 0 && dy > 0) {
            facingX = 1;
        }
        else if (dx < 0 && dy < 0) {
            facingX = 3;
        }
        else if (dx > 0 && dy < 0) {
            facingX = 0;
        }
        else if (dx < 0 && dy > 0) {
            facingX = 2;
        }
        this.facing = facingX;
        setBounds(14, this.home.posX, this.home.posY, this.board.computeCost());
        setState(40);
        // When mode2 is 1, the unit queues command 25 instead of 3.
        if (this.mode2 == 1)
        {
            queueCommand(25);
        }
        else
        {
            queueCommand(3);
        }
    }
}
