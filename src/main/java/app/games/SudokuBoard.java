/*
 * Keeps a size-by-size grid of per-cell candidate bitmasks, with size equal to boxSize squared,
 * where candidate bit v-1 stands for value v and pending holds a placed value (0 for none).
 * Deduction passes sweep every row, column and box, read only cells whose isIdle or isBusy state
 * qualifies them, and narrow masks through setMask and clearBits, passing their bit argument
 * through unchanged. Single-cell methods fill at most one cell per call. toClauses rebuilds
 * candidates from pending values, prunes placed peers, then emits a four-node chain per candidate
 * or placed value into a ClauseList of 4*size*size columns.
 */
package app.games;

import app.solver.ClauseList;

public final class SudokuBoard {
    /**
     * Indexed [row][col]; each entry is built with size, so its masks span size candidate bits.
     */
    public final BitMaskState[][] cells;
    public final int boxSize;
    public final int size;

    public SudokuBoard(int boxSize) {
        this.boxSize = boxSize;
        // A box is boxSize by boxSize, so boxSize 3 gives a 9 by 9 grid of 81 cells.
        this.size = boxSize * boxSize;
        cells = new BitMaskState[size][size];
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                cells[row][col] = new BitMaskState(size);
            }
        }
    }

    // Links one candidate into its cell, row, column and box constraint columns.
    public final void encodeCell(ClauseList clauses, int row, int col, int val) {
        // For size 9 (area 81) the ranges are: cell 0..80, row-value 81..161, column-value
        // 162..242 and box-value 243..323, matching the 4*area columns that toClauses allocates.
        // val is 1-based, hence the -1 in each offset.
        Placement placement = new Placement(row, col, val);
        int rowOffset = row * size;
        int area = size * size;
        int blockRow = row / boxSize * boxSize;
        // blockRow plus col/boxSize is the box number. For row 4, col 7, val 5 on a 9-grid, the
        // box is 3+2=5, so the index is 242+45+5=292, while the cell, row and column indices are
        // 43, 121 and 229.
        int blockOffset = area * 3 - 1 + (col / boxSize + blockRow) * size + val;
        // Each addNode result feeds the next call, so the four nodes are added in the order cell,
        // row, column, box, and the first receives null.
        clauses.addNode(
                clauses.addNode(
                        clauses.addNode(
                                clauses.addNode(null, rowOffset + col, placement),
                                area - 1 + rowOffset + val, placement),
                        col * size + (area * 2 - 1) + val, placement),
                blockOffset, placement);
    }

    /**
     * Counts the cells for which isIdle() holds, scanning the whole grid.
     */
    public final int countSolved() {
        int total = 0;
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                if (cells[row][col].isIdle()) total++;
            }
        }
        return total;
    }

    /**
     * Counts idle cells left with exactly one candidate bit, which are the cells
     * assignSingleCandidate can fill.
     */
    public final int countSingleCandidates() {
        int total = 0;
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                if (cells[row][col].isIdle() && Integer.bitCount(cells[row][col].remaining) == 1) total++;
            }
        }
        return total;
    }

    public final int getValue(int row, int col) {
        // Reads tag, not pending; markSolvedCell is what copies tag into pending.
        return cells[row][col].tag;
    }

    public final ClauseList toClauses() {
        // Rebuilding masks first discards earlier deductions. Every cell without a pending value
        // starts from fullMask and is then pruned by its placed peers before encoding.
        refreshCandidates();
        removePeerValues(0);
        ClauseList clauses = new ClauseList(size * size * 4);
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                if (cells[row][col].isIdle()) {
                    for (int val = 0; val < size; val++) {
                        // Candidate bit val maps to value val+1, so mask 0b101 emits values 1 and
                        // 3.
                        if ((cells[row][col].remaining & (1 << val)) != 0) {
                            encodeCell(clauses, row, col, val + 1);
                        }
                    }
                } else {
                    // A cell that is not idle contributes only its pending value.
                    encodeCell(clauses, row, col, cells[row][col].pending);
                }
            }
        }
        return clauses;
    }

    /**
     * Acts on the first idle cell in row-major order and returns, so each call fills at most one
     * cell.
     */
    public final void markSolvedCell() {
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                if (cells[row][col].isIdle()) {
                    BitMaskState cell = cells[row][col];
                    cell.pending = cell.tag;
                    // maxDepth is only ever raised here, to at least 9.
                    if (9 > cell.maxDepth) cell.maxDepth = 9;
                    // A zero tag leaves pending at 0 and the mask untouched.
                    if (cell.pending != 0) cell.remaining = 0;
                    return;
                }
            }
        }
    }

    /**
     * Like markSolvedCell, this stops at the first qualifying cell in row-major order.
     */
    public final void assignSingleCandidate() {
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                if (cells[row][col].isIdle() && Integer.bitCount(cells[row][col].remaining) == 1) {
                    BitMaskState cell = cells[row][col];
                    // remaining & -remaining isolates the lowest set bit. A mask of 0b0100 has 2
                    // trailing zeros and gives value 3.
                    cell.pending = Integer.numberOfTrailingZeros(cell.remaining & -cell.remaining) + 1;
                    if (cell.pending != 0) cell.remaining = 0;
                    return;
                }
            }
        }
    }

    /**
     * Discards every elimination: cells without a pending value get fullMask and placed cells get
     * 0.
     */
    public final void refreshCandidates() {
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                BitMaskState cell = cells[row][col];
                cell.remaining = cell.pending == 0 ? cell.fullMask : 0;
            }
        }
    }

    /**
     * Passing 0 clears pending but keeps the current mask, so refreshCandidates is needed to
     * restore that cell's candidates.
     */
    public final void setValue(int row, int col, int val) {
        cells[row][col].pending = val;
        if (val != 0) cells[row][col].remaining = 0;
    }

    /**
     * Hidden-pair search for an idle cell with three or more candidates. A partner in the same
     * row, column or box whose shared candidates appear in no other idle cell of that unit narrows
     * both cells to those two bits. For example, masks {1,4,7} and {1,4,9} in a row where 7 and 9
     * occur elsewhere but 1 and 4 do not both end up as {1,4}.
     */
    public final void eliminateHiddenSubsets(int bit) {
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                if (!cells[row][col].isIdle() || Integer.bitCount(cells[row][col].remaining) <= 2) continue;
                int mask = cells[row][col].remaining;
                for (int alt = 0; alt < size; alt++) {
                    if (col == alt || !cells[row][alt].isIdle()) continue;
                    if (Integer.bitCount(cells[row][alt].remaining & mask) < 2) continue;
                    int used = 0;
                    for (int k = 0; k < size; k++) {
                        if (col == k || alt == k || !cells[row][k].isIdle()) continue;
                        used |= cells[row][k].remaining;
                    }
                    // Only idle cells feed used, so the candidates of non-idle cells never block a
                    // pair.
                    int overlap = cells[row][alt].remaining & mask & ~used;
                    if (Integer.bitCount(overlap) == 2) {
                        // The narrowed mask carries into the column and box passes, so any later
                        // pair found for this cell lies within these two bits.
                        mask = overlap;
                        cells[row][col].setMask(mask, bit);
                        cells[row][alt].setMask(mask, bit);
                    }
                }
                // Same test down the column, with used rebuilt from the other idle cells of that
                // column.
                for (int alt = 0; alt < size; alt++) {
                    if (row == alt || !cells[alt][col].isIdle()) continue;
                    if (Integer.bitCount(cells[alt][col].remaining & mask) < 2) continue;
                    int used = 0;
                    for (int k = 0; k < size; k++) {
                        if (row == k || alt == k || !cells[k][col].isIdle()) continue;
                        used |= cells[k][col].remaining;
                    }
                    int overlap = cells[alt][col].remaining & mask & ~used;
                    if (Integer.bitCount(overlap) == 2) {
                        mask = overlap;
                        cells[row][col].setMask(mask, bit);
                        cells[alt][col].setMask(mask, bit);
                    }
                }
                // Box pass: used collects every idle cell in the box except the two being
                // compared.
                int blockRow = (row / boxSize) * boxSize;
                int blockCol = (col / boxSize) * boxSize;
                for (int dRow = blockRow; dRow < blockRow + boxSize; dRow++) {
                    for (int dCol = blockCol; dCol < blockCol + boxSize; dCol++) {
                        if (row == dRow && col == dCol) continue;
                        if (!cells[dRow][dCol].isIdle()) continue;
                        if (Integer.bitCount(cells[dRow][dCol].remaining & mask) < 2) continue;
                        int used = 0;
                        for (int kRow = blockRow; kRow < blockRow + boxSize; kRow++) {
                            for (int k = blockCol; k < blockCol + boxSize; k++) {
                                if (row == kRow && col == k) continue;
                                if (dRow == kRow && dCol == k) continue;
                                if (!cells[kRow][k].isIdle()) continue;
                                used |= cells[kRow][k].remaining;
                            }
                        }
                        int overlap = cells[dRow][dCol].remaining & mask & ~used;
                        if (Integer.bitCount(overlap) == 2) {
                            mask = overlap;
                            cells[row][col].setMask(mask, bit);
                            cells[dRow][dCol].setMask(mask, bit);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hidden single: a candidate of this cell that appears in no other idle cell of its row can
     * only go here, so the cell is narrowed to it. The column is tried only if the row finds
     * nothing, then the box. For example, options 0b0110 with used 0b1100 leaves 0b0010.
     */
    public final void applyHiddenSingles(int bit) {
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                // Cells with one candidate or none have nothing to narrow.
                if (!cells[row][col].isIdle() || Integer.bitCount(cells[row][col].remaining) <= 1) continue;
                int options = cells[row][col].remaining;
                int used = 0;
                for (int alt = 0; alt < size; alt++) {
                    if (col == alt || !cells[row][alt].isIdle()) continue;
                    used |= cells[row][alt].remaining;
                }
                int single = options & ~used;
                if (Integer.bitCount(single) == 1) {
                    cells[row][col].setMask(single, bit);
                } else {
                    used = 0;
                    for (int alt = 0; alt < size; alt++) {
                        if (row == alt || !cells[alt][col].isIdle()) continue;
                        used |= cells[alt][col].remaining;
                    }
                    single = options & ~used;
                    if (Integer.bitCount(single) == 1) {
                        cells[row][col].setMask(single, bit);
                    } else {
                        int blockRow = (row / boxSize) * boxSize;
                        int blockCol = (col / boxSize) * boxSize;
                        used = 0;
                        for (int dRow = blockRow; dRow < blockRow + boxSize; dRow++) {
                            for (int dCol = blockCol; dCol < blockCol + boxSize; dCol++) {
                                if (row == dRow && col == dCol) continue;
                                if (!cells[dRow][dCol].isIdle()) continue;
                                used |= cells[dRow][dCol].remaining;
                            }
                        }
                        single = options & ~used;
                        if (Integer.bitCount(single) == 1) {
                            cells[row][col].setMask(single, bit);
                        }
                    }
                }
            }
        }
    }

    /**
     * Naked pair: two cells in one unit with the same two-candidate mask claim those two values,
     * so the values are cleared from every other cell of that unit. Only the first matching
     * partner in each row and column is used.
     */
    public final void applyNakedPairs(int bit) {
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                if (cells[row][col].isBusy() || Integer.bitCount(cells[row][col].remaining) != 2) continue;
                int mask = cells[row][col].remaining;
                for (int alt = 0; alt < size; alt++) {
                    if (col == alt || !cells[row][alt].isIdle() || cells[row][alt].remaining != mask) continue;
                    for (int k = 0; k < size; k++) {
                        if (k == col || k == alt) continue;
                        // Every other cell in the row is cleared, without an isIdle check.
                        cells[row][k].clearBits(mask, bit);
                    }
                    break;
                }
                for (int alt = 0; alt < size; alt++) {
                    if (row == alt || !cells[alt][col].isIdle() || cells[alt][col].remaining != mask) continue;
                    for (int k = 0; k < size; k++) {
                        if (k == row || k == alt) continue;
                        cells[k][col].clearBits(mask, bit);
                    }
                    break;
                }
                int blockRow = (row / boxSize) * boxSize;
                int blockCol = (col / boxSize) * boxSize;
                for (int dRow = blockRow; dRow < blockRow + boxSize; dRow++) {
                    for (int dCol = blockCol; dCol < blockCol + boxSize; dCol++) {
                        if (row == dRow && col == dCol) continue;
                        if (!cells[dRow][dCol].isIdle() || cells[dRow][dCol].remaining != mask) continue;
                        for (int kRow = blockRow; kRow < blockRow + boxSize; kRow++) {
                            for (int k = blockCol; k < blockCol + boxSize; k++) {
                                if ((row == kRow && col == k) || (dRow == kRow && dCol == k)) continue;
                                cells[kRow][k].clearBits(mask, bit);
                            }
                        }
                        // This break ends only the dCol loop, so a matching cell in a later box
                        // row clears the box again.
                        break;
                    }
                }
            }
        }
    }

    /**
     * For each idle cell, collects the values placed (isBusy) in its row, column and box and
     * clears them as candidates. For example, peers holding 3 and 5 give used 0b101000, which
     * shifts to 0b10100 and clears candidate bits 2 and 4.
     */
    public final void removePeerValues(int bit) {
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                if (!cells[row][col].isIdle()) continue;
                int used = 0;
                for (int alt = 0; alt < size; alt++) {
                    if (!cells[row][alt].isBusy()) continue;
                    used |= 1 << cells[row][alt].pending;
                }
                for (int alt = 0; alt < size; alt++) {
                    if (!cells[alt][col].isBusy()) continue;
                    used |= 1 << cells[alt][col].pending;
                }
                int blockRow = (row / boxSize) * boxSize;
                int blockCol = (col / boxSize) * boxSize;
                for (int dRow = blockRow; dRow < blockRow + boxSize; dRow++) {
                    for (int dCol = blockCol; dCol < blockCol + boxSize; dCol++) {
                        if (!cells[dRow][dCol].isBusy()) continue;
                        used |= 1 << cells[dRow][dCol].pending;
                    }
                }
                // Value v is bit v here, candidate bits start at value 1.
                cells[row][col].clearBits(used >> 1, bit);
            }
        }
    }

    /**
     * Naked triple: a three-candidate cell and two other non-busy cells in the same unit whose
     * masks are subsets of its mask hold those three values, so the values are cleared from every
     * other cell of the unit. For example, {2,5,8} with {2,5} and {5,8} clears 2, 5 and 8
     * elsewhere.
     */
    public final void applyNakedTriples(int bit) {
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                if (cells[row][col].isBusy() || Integer.bitCount(cells[row][col].remaining) != 3) continue;
                int mask = cells[row][col].remaining;
                boolean done = false;
                for (int a = 0; a < size && !done; a++) {
                    if (a == col || cells[row][a].isBusy()) continue;
                    int maskA = cells[row][a].remaining;
                    // Subset test: ANDing with mask leaves maskA unchanged only if every bit of
                    // maskA is in mask.
                    if ((maskA & mask) != maskA) continue;
                    for (int b = 0; b < size && !done; b++) {
                        if (b == col || b == a || cells[row][b].isBusy()) continue;
                        int maskB = cells[row][b].remaining;
                        if ((maskB & mask) != maskB) continue;
                        for (int k = 0; k < size; k++) {
                            if (k == col || k == a || k == b) continue;
                            cells[row][k].clearBits(mask, bit);
                        }
                        // done stops the outer loop after the first triple, so at most one triple
                        // per row is applied for this cell.
                        done = true;
                        break;
                    }
                }
                // Reset so the column and box searches run regardless of the row result.
                done = false;
                for (int a = 0; a < size && !done; a++) {
                    if (a == row || cells[a][col].isBusy()) continue;
                    int maskA = cells[a][col].remaining;
                    if ((maskA & mask) != maskA) continue;
                    for (int b = 0; b < size && !done; b++) {
                        if (b == row || b == a || cells[b][col].isBusy()) continue;
                        int maskB = cells[b][col].remaining;
                        if ((maskB & mask) != maskB) continue;
                        for (int k = 0; k < size; k++) {
                            if (k == row || k == a || k == b) continue;
                            cells[k][col].clearBits(mask, bit);
                        }
                        done = true;
                        break;
                    }
                }
                done = false;
                int blockRow = (row / boxSize) * boxSize;
                int blockCol = (col / boxSize) * boxSize;
                // done appears in all four box loop conditions, so the first triple found ends the
                // whole box search.
                for (int dRow = blockRow; dRow < blockRow + boxSize && !done; dRow++) {
                    for (int dCol = blockCol; dCol < blockCol + boxSize && !done; dCol++) {
                        if ((row == dRow && col == dCol) || cells[dRow][dCol].isBusy()) continue;
                        int maskA = cells[dRow][dCol].remaining;
                        if ((maskA & mask) != maskA) continue;
                        for (int rRow = blockRow; rRow < blockRow + boxSize && !done; rRow++) {
                            for (int rCol = blockCol; rCol < blockCol + boxSize && !done; rCol++) {
                                if ((row == rRow && col == rCol) || (rRow == dRow && rCol == dCol)) continue;
                                if (cells[rRow][rCol].isBusy()) continue;
                                int maskB = cells[rRow][rCol].remaining;
                                if ((maskB & mask) != maskB) continue;
                                for (int kRow = blockRow; kRow < blockRow + boxSize; kRow++) {
                                    for (int k = blockCol; k < blockCol + boxSize; k++) {
                                        if ((row == kRow && col == k)
                                                || (kRow == dRow && k == dCol)
                                                || (kRow == rRow && k == rCol)) continue;
                                        cells[kRow][k].clearBits(mask, bit);
                                    }
                                }
                                done = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
