package app.shop;

import data.GameState;
import app.overlay.Particle;
import java.util.Vector;
import ralrarex.android.ui.Component;
import ralrarex.android.ui.Event;
import ralrarex.android.util.Formatter;
import ralrarex.android.util.TextUtil;
import unit.Unit;

public final class ShopScreen extends BasePage {
    private String[] labels;
    private Vector[] groups;
    private Unit[][][] cellGrid;
    private GameState game;
    private int pageIndex;
    private int scrollMax;
    private int scrollOffset;
    private int bankIndex;
    private int[][][] banks;
    private int baseValue;
    private int option;
    private int subOption;
    private int rowIndex;
    private int cellIndex;
    public int mode;
    public int cursor;

    @Override
    public final boolean enterCell(Event event) {
        boolean handled = false;
        Component target = event.target;
        switch (target.kind) {
            case 1:
            case 18:
                switch (event.action) {
                    case 0:
                        {
                            Particle particle = drawing.addEffect(0, target.x, target.y, target.direction == 3 ? 2 : 3, target);
                            particle.vx = 10.0F;
                            // cells with id 16 send the particle the other way
                            if (target.id == 16) {
                                particle.vx *= -1.0F;
                            }
                            break;
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (mode == 11) {
            int bankStep;
            switch (target.kind) {
                case 3:
                    // bank tabs carry 0x50000 in the upper bits and the bank number below
                    if ((target.id & ~0xffff) == 327680) {
                        if (event.action != 1 && event.action != 2) {
                            bankStep = 0;
                        } else {
                            // The step is the signed distance from the current bank to the tapped
                            // tab's bank, so a tap on the current tab gives 0 and changes nothing.
                            bankStep = (target.id & 0xffff) - this.bankIndex;
                        }
                        handled = false;
                        break;
                    }
                    bankStep = 0;
                    handled = true;
                    break;
                case 18:
                    if (event.action == 5) {
                        Particle particle = drawing.addEffect(0, target.x, target.y, target.id == 16 ? 2 : 3, target);
                        if (target.id == 16) {
                            particle.vx = -10.0F;
                        } else {
                            particle.vx = 10.0F;
                        }
                        return true;
                    }
                    bankStep = 0;
                    handled = true;
                    break;
                default:
                    bankStep = 0;
                    handled = true;
                    break;
            }
            if (bankStep != 0) {
                int previousBank = this.bankIndex;
                // Adding 3 before the modulo keeps the result in 0..2 when the step is negative;
                // from bank 0 a step of -1 gives (−1+0+3)%3 = 2, wrapping to the last bank. This
                // only holds for steps no lower than -3, because Java's % keeps the sign of a
                // negative left operand.
                this.bankIndex = (bankStep + this.bankIndex + 3) % 3;
                // The scroll range follows the new bank's length, and offset and cursor go back to
                // the top so they can't point past a shorter bank.
                scrollMax = banks[this.bankIndex].length - 1;
                scrollOffset = 0;
                this.cursor = 0;
                // The tab is looked up by the same 0x50000 tag that enterCell tests for, and it
                // only gets an effect when the lookup finds a component.
                Component tab = drawing.findComponent(3, 0x50000 | this.bankIndex);
                if (tab != null) {
                    drawing.addEffect(1, tab.x, tab.y, -1, tab);
                }
            }
        } else if (mode != 12 && mode != 43 && mode != 49 && mode != 65 && mode != 74) {
            if (mode == 55) {
                switch (target.kind) {
                    case 1:
                        switch (event.action) {
                            case 0:
                                if (target.id == 16) {
                                    // Adding 8 before subtracting 1 keeps the index non-negative,
                                    // so page 0 steps back to page 7.
                                    pageIndex = (pageIndex + 8 - 1) % 8;
                                    return handled;
                                }
                                if (target.id == 18) {
                                    pageIndex = (pageIndex + 8 + 1) % 8;
                                }
                                return handled;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                handled = true;
            } else {
                if (mode == 53) {
                    switch (target.kind) {
                        case 1:
                            if (pageIndex == 0) {
                                // The cursor set to the option count stands for the extra entry
                                // after the last real option; case 22 tests for that same value.
                                this.cursor = GameState.firstOptions.length;
                            } else if (pageIndex == 1) {
                                this.cursor = GameState.secondOptions.length;
                            } else if (pageIndex == 2) {
                                this.cursor = GameState.thirdOptions.length;
                            }
                            return true;
                        case 22:
                            if (pageIndex == 0) {
                                if (this.cursor == GameState.firstOptions.length) {
                                    int length = GameState.firstOptions.length;
                                    // The description array has one more entry than the option
                                    // array, and the entry at index length is a template filled
                                    // with the current option's name.
                                    labels[0] = Formatter.format(TextUtil.expand(GameState.firstDescriptions[length]),
                                            TextUtil.expand(GameState.firstOptions[game.gameState.values[40]]));
                                    // Picking the extra entry clears slots 81 and 82 as well; the
                                    // second page's extra entry clears nothing.
                                    game.gameState.values[81] = 0;
                                    game.gameState.values[82] = 0;
                                } else {
                                    game.gameState.values[40] = this.cursor;
                                    labels[0] = GameState.firstDescriptions[this.cursor];
                                }
                            } else if (pageIndex == 1) {
                                if (this.cursor == GameState.secondOptions.length) {
                                    int length = GameState.secondOptions.length;
                                    labels[0] = Formatter.format(TextUtil.expand(GameState.secondDescriptions[length]),
                                            TextUtil.expand(GameState.secondOptions[game.gameState.values[41]]));
                                } else {
                                    game.gameState.values[41] = this.cursor;
                                    labels[0] = GameState.secondDescriptions[this.cursor];
                                }
                            } else if (pageIndex == 2) {
                                int selected = this.cursor;
                                String[] itemArray = GameState.thirdOptions;
                                labels[0] = GameState.thirdDescriptions[this.cursor];
                            }
                            return true;
                        case 23:
                            if (pageIndex == 2 && this.cursor != GameState.thirdOptions.length) {
                                // Each third-page option writes to its own slot from 42 upward.
                                // The extra entry, at cursor == length, writes nothing.
                                game.gameState.values[this.cursor + 42] = baseValue;
                            }
                            return true;
                        default:
                            break;
                    }
                }
                handled = true;
            }
        } else {
            switch (target.kind) {
                case 1:
                    switch (event.action) {
                        case 0:
                            if (target.id == 16) {
                                // Adding the page count before subtracting keeps Java's %
                                // non-negative, so page 0 steps back to the last page.
                                pageIndex = (pageIndex + cellGrid.length - 1) % cellGrid.length;
                            } else if (target.id == 18) {
                                pageIndex = (pageIndex + cellGrid.length + 1) % cellGrid.length;
                            }
                            // keep the row and cell inside the new page
                            if (rowIndex >= cellGrid[pageIndex].length) {
                                rowIndex = cellGrid[pageIndex].length - 1;
                            }
                            if (cellIndex >= cellGrid[pageIndex][rowIndex].length) {
                                cellIndex = cellGrid[pageIndex][rowIndex].length - 1;
                            }
                            return handled;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public final void moveBy(int property, int indexCurrent) {
        // The upper 16 bits pick the property and the low 16 bits are ignored here; a bank tab id
        // such as 0x50002 gives key 327680 (0x50000).
        int key = ~0xffff & property;
        switch (key) {
            case 131072:
                this.cursor = indexCurrent;
                break;
            case 262144:
                scrollOffset = indexCurrent;
                break;
            case 327680:
                bankIndex = indexCurrent;
                break;
            case 786432:
                pageIndex = indexCurrent;
                if (mode != 12 && mode != 43 && mode != 49 && mode != 65 && mode != 74) {
                    break;
                }
                // Page changes only clamp row and cell in the modes that use cellGrid, the same
                // list that enterCell routes to the grid branch.
                if (rowIndex >= cellGrid[pageIndex].length) {
                    rowIndex = cellGrid[pageIndex].length - 1;
                }
                if (cellIndex >= cellGrid[pageIndex][rowIndex].length) {
                    cellIndex = cellGrid[pageIndex][rowIndex].length - 1;
                }
                break;
            case 851968:
                baseValue = indexCurrent;
                break;
            case 917504:
                // the low bit selects the cursor, the rest is the base value
                this.cursor = indexCurrent % 2;
                baseValue = indexCurrent / 2;
                break;
            case 1048576:
                // The masked key is passed on, so the map view gets the property tag without its
                // low bits.
                game.mapView.setProperty(key, indexCurrent);
                break;
            case 1114112:
                rowIndex = indexCurrent;
                // In mode 26, if the new row is too short for the current cell, the code moves
                // back one row and clamps the cell to that row. With rowIndex at 0 this would
                // index row -1.
                if (mode == 26 && cellIndex >= groups[rowIndex].size()) {
                    rowIndex--;
                    if (cellIndex >= groups[rowIndex].size()) {
                        cellIndex = groups[rowIndex].size() - 1;
                    }
                }
                break;
            case 1179648:
                option = indexCurrent;
                break;
            case 1245184:
                subOption = indexCurrent;
                break;
            case 1376256:
                this.cursor = indexCurrent;
                break;
            default:
                // Keys not handled here go to the base page with the low bits already removed.
                super.moveBy(key, indexCurrent);
                break;
        }
    }
}
