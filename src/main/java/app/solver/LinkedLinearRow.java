/*
 * Stores a row's terms in parallel arrays (keys holding variable ids, weights, nextIndex links)
 * threaded into a singly linked list from head in ascending id order, so the n-th term is found by
 * walking the list. put sets a weight, add accumulates and drops a term whose weight falls near
 * zero, and remove unlinks one. Inserting or dropping a term through these adjusts the variable's
 * usageCount and its row membership for system. Freed array entries are reused through tail and
 * full before the arrays double. substitute combines remove and add to replace a pivot variable
 * with its definition.
 */
package app.solver;

import registry.CellNode;

import java.util.Arrays;

/**
 * Row of variable weights kept in parallel arrays and linked in ascending id order.
 */
public final class LinkedLinearRow implements LinearRow {
    public int size;
    public int capacity;
    /**
     * Variable id per array entry; remove marks a freed entry with -1.
     */
    public int[] keys;
    /**
     * Array position of the next entry in id order, or -1 after the last.
     */
    public int[] nextIndex;
    /**
     * Array position of the lowest-id entry, or -1 when the row is empty.
     */
    public int head;
    /**
     * Set once every array entry has been used; from then on tail points at a freed entry rather
     * than the last used one.
     */
    public boolean full;
    public float[] weights;
    /**
     * While not full, the array position of the last used entry, starting at -1; the next insert
     * goes one past it.
     */
    public int tail;
    public final CellNode variables;
    public final PivotCandidate system;

    public LinkedLinearRow(PivotCandidate system, CellNode variables) {
        this.size = 0;
        this.capacity = 8;
        this.keys = new int[this.capacity];
        this.nextIndex = new int[this.capacity];
        this.weights = new float[this.capacity];
        this.head = -1;
        this.tail = -1;
        this.full = false;
        this.system = system;
        this.variables = variables;
    }

    @Override
    final public float getAt(int n) {
        int idx = this.head;
        // Returns the weight of the n-th term in id order, or 0 when n is out of range; every walk
        // is capped at size steps.
        for (int k = 0; idx != -1 && k < this.size; ++k) {
            if (k == n) {
                return this.weights[idx];
            }
            idx = this.nextIndex[idx];
        }
        return 0.0f;
    }

    @Override
    final public boolean hasVariable(final Variable variable) {
        if (this.head == -1) {
            return false;
        }
        int idx = this.head;
        for (int k = 0; idx != -1 && k < this.size; ++k) {
            if (this.keys[idx] == variable.id) {
                return true;
            }
            idx = this.nextIndex[idx];
        }
        return false;
    }

    @Override
    final public float getWeight(final Variable variable) {
        // An absent variable reads as 0, the same as a zero weight.
        int idx = this.head;
        for (int k = 0; idx != -1 && k < this.size; ++k) {
            if (this.keys[idx] == variable.id) {
                return this.weights[idx];
            }
            idx = this.nextIndex[idx];
        }
        return 0.0f;
    }

    @Override
    final public void clear() {
        int idx = this.head;
        for (int k = 0; idx != -1 && k < this.size; ++k) {
            // Each variable is looked up by id in indexedVariables and taken out of system's row
            // membership; usageCount is left as it is, and the arrays keep their capacity and
            // contents.
            final Variable variable = ((Variable[]) this.variables.indexedVariables)[this.keys[idx]];
            if (null != variable) {
                variable.removeFromRow(this.system);
            }
            idx = this.nextIndex[idx];
        }
        this.tail = (this.head = -1);
        this.full = false;
        this.size = 0;
    }

    @Override
    final public void put(final Variable variable, final float weight) {
        // A zero weight means removal, and row membership is dropped as well.
        if (weight == 0.0f) {
            this.remove(variable, true);
            return;
        }
        // Empty row: the term goes into entry 0, which is free when nothing is linked, and tail
        // advances.
        if (this.head == -1) {
            this.head = 0;
            this.weights[0] = weight;
            this.keys[0] = variable.id;
            this.nextIndex[0] = -1;
            ++variable.usageCount;
            variable.addToRow(this.system);
            ++this.size;
            if (!this.full && ++this.tail >= this.keys.length) {
                this.full = true;
                this.tail = this.keys.length - 1;
            }
            return;
        }
        int idx = this.head;
        int previousIndex = -1;
        // One pass both updates an existing term and finds previousIndex, the last entry with a
        // smaller id, which is the insertion point because the list is ascending; an updated term
        // keeps its usageCount.
        for (int k = 0; idx != -1 && k < this.size; ++k) {
            if (this.keys[idx] == variable.id) {
                this.weights[idx] = weight;
                return;
            }
            if (this.keys[idx] < variable.id) {
                previousIndex = idx;
            }
            idx = this.nextIndex[idx];
        }
        // Once the arrays were filled, the tail points at the last freed entry.
        int newIndex = this.full ? this.tail : this.tail + 1;
        // If that entry is in use, a free one is searched for; with none, the arrays double.
        // Example: capacity 8 all in use gives newIndex 8, capacity 16 and tail 7.
        if (this.full && this.keys[this.tail] != -1) {
            newIndex = this.keys.length;
        }
        if (newIndex >= this.keys.length && this.size < this.keys.length) {
            for (int i = 0; i < this.keys.length; ++i) {
                if (this.keys[i] == -1) {
                    newIndex = i;
                    break;
                }
            }
        }
        if (newIndex >= this.keys.length) {
            newIndex = this.keys.length;
            this.capacity *= 2;
            this.full = false;
            this.tail = newIndex - 1;
            this.weights = Arrays.copyOf(this.weights, this.capacity);
            this.keys = Arrays.copyOf(this.keys, this.capacity);
            this.nextIndex = Arrays.copyOf(this.nextIndex, this.capacity);
        }
        this.keys[newIndex] = variable.id;
        this.weights[newIndex] = weight;
        // Linking after previousIndex keeps ascending order; when no id is smaller, the new term
        // becomes head.
        if (previousIndex != -1) {
            this.nextIndex[newIndex] = this.nextIndex[previousIndex];
            this.nextIndex[previousIndex] = newIndex;
        } else {
            this.nextIndex[newIndex] = this.head;
            this.head = newIndex;
        }
        ++variable.usageCount;
        variable.addToRow(this.system);
        ++this.size;
        if (!this.full) {
            ++this.tail;
        }
        // size reaching capacity sets full, so the next insert takes the search or grow path.
        if (this.size >= this.keys.length) {
            this.full = true;
        }
        if (this.tail >= this.keys.length) {
            this.full = true;
            this.tail = this.keys.length - 1;
        }
    }

    @Override
    final public float substitute(final PivotCandidate variableRow, final boolean optional) {
        // Example: the row holds 2·x and x's definition is 3·y − z; x is removed and 6·y − 2·z
        // added, merging with any y or z already present. Returns the factor, which is 0 when x
        // was absent, and then nothing is added.
        final float factor = this.getWeight(variableRow.variable);
        this.remove(variableRow.variable, optional);
        final LinearRow variableDefinition = variableRow.definition;
        for (int termCount = variableDefinition.count(), n = 0; n < termCount; ++n) {
            final Variable variable = variableDefinition.getVariableAt(n);
            this.add(variable, variableDefinition.getWeight(variable) * factor, optional);
        }
        return factor;
    }

    @Override
    final public int count() {
        return this.size;
    }

    @Override
    final public float remove(final Variable variable, final boolean optional) {
        if (this.head == -1) {
            return 0.0f;
        }
        int idx = this.head;
        int previousIndex = -1;
        int nextIndex = -1;
        // Tracks previousIndex to unlink the match; the entry is marked -1 and, once full, becomes
        // tail so the next insert reuses it. Returns the removed weight, or 0 when the variable is
        // absent.
        for (int k = 0; idx != -1 && k < this.size; idx = nextIndex, ++k) {
            if (this.keys[idx] == variable.id) {
                if (idx == this.head) {
                    this.head = this.nextIndex[idx];
                } else {
                    this.nextIndex[previousIndex] = this.nextIndex[idx];
                }
                // usageCount drops either way; optional only decides whether row membership is
                // dropped too.
                if (optional) {
                    variable.removeFromRow(this.system);
                }
                --variable.usageCount;
                --this.size;
                this.keys[idx] = -1;
                if (this.full) {
                    this.tail = idx;
                }
                return this.weights[idx];
            }
            nextIndex = this.nextIndex[idx];
            previousIndex = idx;
        }
        return 0.0f;
    }

    @Override
    final public Variable getVariableAt(final int n) {
        int idx = this.head;
        for (int k = 0; idx != -1 && k < this.size; ++k) {
            if (k == n) {
                // Maps the n-th term's id back to its Variable through indexedVariables; null when
                // n is out of range.
                return ((Variable[]) this.variables.indexedVariables)[this.keys[idx]];
            }
            idx = this.nextIndex[idx];
        }
        return null;
    }

    @Override
    final public void add(final Variable variable, final float weight, final boolean optional) {
        // Weights within ±0.001 are ignored, and a sum that lands in that band is snapped to zero
        // so the term is unlinked.
        if (weight > -0.001f && weight < 0.001f) {
            return;
        }
        if (this.head == -1) {
            this.head = 0;
            this.weights[0] = weight;
            this.keys[0] = variable.id;
            this.nextIndex[0] = -1;
            ++variable.usageCount;
            variable.addToRow(this.system);
            ++this.size;
            if (!this.full && ++this.tail >= this.keys.length) {
                this.full = true;
                this.tail = this.keys.length - 1;
            }
            return;
        }
        int idx = this.head;
        int previousIndex = -1;
        for (int k = 0; idx != -1 && k < this.size; ++k) {
            if (this.keys[idx] == variable.id) {
                this.weights[idx] += weight;
                if (this.weights[idx] > -0.001f && this.weights[idx] < 0.001f) {
                    this.weights[idx] = 0.0f;
                }
                if (this.weights[idx] == 0.0f) {
                    if (idx == this.head) {
                        this.head = this.nextIndex[idx];
                    } else {
                        this.nextIndex[previousIndex] = this.nextIndex[idx];
                    }
                    if (optional) {
                        variable.removeFromRow(this.system);
                    }
                    if (this.full) {
                        this.tail = idx;
                    }
                    --variable.usageCount;
                    --this.size;
                }
                return;
            }
            if (this.keys[idx] < variable.id) {
                previousIndex = idx;
            }
            idx = this.nextIndex[idx];
        }
        // A new term is placed in the same way as in put.
        int newIndex = this.full ? this.tail : this.tail + 1;
        if (this.full && this.keys[this.tail] != -1) {
            newIndex = this.keys.length;
        }
        if (newIndex >= this.keys.length && this.size < this.keys.length) {
            for (int i = 0; i < this.keys.length; ++i) {
                if (this.keys[i] == -1) {
                    newIndex = i;
                    break;
                }
            }
        }
        if (newIndex >= this.keys.length) {
            newIndex = this.keys.length;
            this.capacity *= 2;
            this.full = false;
            this.tail = newIndex - 1;
            this.weights = Arrays.copyOf(this.weights, this.capacity);
            this.keys = Arrays.copyOf(this.keys, this.capacity);
            this.nextIndex = Arrays.copyOf(this.nextIndex, this.capacity);
        }
        this.keys[newIndex] = variable.id;
        this.weights[newIndex] = weight;
        if (previousIndex != -1) {
            this.nextIndex[newIndex] = this.nextIndex[previousIndex];
            this.nextIndex[previousIndex] = newIndex;
        } else {
            this.nextIndex[newIndex] = this.head;
            this.head = newIndex;
        }
        ++variable.usageCount;
        variable.addToRow(this.system);
        ++this.size;
        if (!this.full) {
            ++this.tail;
        }
        if (this.tail >= this.keys.length) {
            this.full = true;
            this.tail = this.keys.length - 1;
        }
    }

    @Override
    final public void divide(final float weight) {
        int idx = this.head;
        for (int k = 0; idx != -1 && k < this.size; ++k) {
            final float[] weights = this.weights;
            final int n2 = idx;
            // Each weight is divided in place; under Java float rules a zero divisor gives
            // infinities or NaN.
            weights[n2] /= weight;
            idx = this.nextIndex[idx];
        }
    }

    @Override
    final public void negate() {
        int idx = this.head;
        for (int k = 0; idx != -1 && k < this.size; ++k) {
            final float[] weights = this.weights;
            final int n = idx;
            // Flips the sign of every weight in place.
            weights[n] *= -1.0f;
            idx = this.nextIndex[idx];
        }
    }

    @Override
    final public String toString() {
        // Lists terms in id order as " -> weight : variable"; an empty row gives an empty string.
        String string = "";
        int idx = this.head;
        for (int k = 0; idx != -1 && k < this.size; ++k) {
            string = string + " -> ";
            String string2 = string + this.weights[idx] + " : ";
            string2 += ((Variable[]) this.variables.indexedVariables)[this.keys[idx]];
            string = string2;
            idx = this.nextIndex[idx];
        }
        return string;
    }
}
