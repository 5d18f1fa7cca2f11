/*
 * Runs the card board for a SpiderGame2. It creates card actors for slots 2 to 19 and builds four
 * alternative slot arrangements, two by columns and two by rows. Each frame an active mask chooses
 * among them: the header toggle sets the "interaction off" bit through onToggled, and act adds a
 * landscape bit. In the column arrangements, act also moves the second half of the high stacks
 * below the tallest stack of the first half. autoSelect first asks findAutoSelectIndex for a
 * changed slot to zoom onto; failing that, it may swap tall and short high stacks between the two
 * halves.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.Align;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game2.CardStyleClassic;
import app.game.Cell2;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game.PawnGroup;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import filters.DefaultActorFilter;
import org.welvidex.bgl.ui.widgets.AbstractCardBoard;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.SelectableTransform;
import org.welvidex.bgl.ui.widgets.SlotLayout;
import org.welvidex.bgl.ui.widgets.StackSlot;
import org.welvidex.bgl.ui.widgets.ToggleListener;
import org.welvidex.fpack.widgets.ShaderToggleButton;
import app.games.SpiderGame2;

import java.util.Arrays;

public final class GameBoardActor extends AbstractCardBoard implements ToggleListener {
    public static final int NO_MOVE = 0;
    public final Rectangle scratchBounds = new Rectangle();
    public final Actor header;
    public boolean interactive = true;

    public GameBoardActor(SpiderGame2 game, SoundManager sound, CardStyleClassic style, ShaderToggleButton toggle, AssetRequest backSound, AssetRequest slideSound, AssetRequest moveSound) {
        super(game, sound, style, backSound, slideSound, moveSound);
        setToggleButton(toggle);

        header = toggle;
        layout.userScale = 1f;

        // One card node is created for each slot from 2 to 19, 18 in all, each at position 0 of
        // its slot.
        for (int i = 2; i < 20; i++) {
            int colorIndex;
            if (SpiderGame2.isLowCard(i)) {
                // Low slots cycle through color indexes 12 to 15 by their offset from the first
                // low slot; for example, an offset of 5 gives 5 & 3 = 1, which becomes 13. High
                // slots use 0 and all other slots use 9.
                colorIndex = 3 & (i - SpiderGame2.LOW_CARDS[0]);
                colorIndex += 12;
            } else if (SpiderGame2.isHighCard(i))
                colorIndex = 0;
            else
                colorIndex = 9;
            ChainNode pawnCell = new ChainNode(colorIndex | 0x400000, 1);
            pawnCell.index = ((SpiderGame2) world).firstLayer.packIndex(i, 0);
            addCardActor(pawnCell);
        }

        dragDrop.moveFilter = new PawnMoveFilter((PawnGroup) world);
        dragDrop.dragNodeStrategy = new DefaultActorFilter();
        selection.localListener = new EventDispatcher(this, 3);
    }

    @Override
    public void onToggled(boolean checked) {
        // A checked toggle turns interaction off, and act then sets bit 1 of the mask.
        this.interactive = !checked;
    }

    @Override
    public void act(float delta) {
        SpiderGame2 g = (SpiderGame2) world;
        // bit 1 : interaction désactivée, bit 2 : paysage
        int activeMask = 0;
        // The preference is read on every frame and defaults to true.
        boolean landscape = g.spec.game.ensureState().getFlag("auto.landscape", true); //PREF CALL
        if (!interactive)
            activeMask |= 1;
        // The landscape bit is set only when the preference is on and the actor is wider than it
        // is tall.
        if (landscape && this.getWidth() > this.getHeight()) {
            activeMask |= 2;
        }
        // If the selection changed, the layout is redone and the stack offsets below are left
        // alone this frame.
        if (((SelectableTransform) boardView).select(activeMask)) {
            invalidateLayout();
        } else if (activeMask < 2) {
            int totalSize = g.variantSize();
            int halfSize = totalSize / 2;
            SlotLayout layout = (SlotLayout) ((SelectableTransform) boardView).target;
            float dy = 0;
            int firstHidden;
            // This finds the tallest expanded stack among slot ids from HIGH_CARDS[0] through
            // HIGH_CARDS[halfSize - 1], stepping by one id at a time.
            for (firstHidden = SpiderGame2.HIGH_CARDS[0]; firstHidden <= SpiderGame2.HIGH_CARDS[halfSize - 1]; firstHidden++) {
                StackSlot slot = layout.findSlot(firstHidden);
                slot.expandBounds(1, scratchBounds);
                dy = Math.max(dy, scratchBounds.height);
            }

            // The pixel height is turned into card heights and placed under the -2.1 row; for
            // example, a 300 pixel stack with 100 pixel cards gives -2.1 - 3 = -5.1.
            dy = -2.1f - dy / cardSkin.getHeight();
            firstHidden = SpiderGame2.HIGH_CARDS[halfSize];
            // Offsets are rewritten and cards moved only when the stored offset differs, so a
            // stable layout does no work each frame.
            if (layout.findSlot(firstHidden).offset.y != dy) {
                for (int high = firstHidden; high <= SpiderGame2.HIGH_CARDS[totalSize - 1]; high++) {
                    layout.findSlot(high).offset.y = dy;
                }
                // After the cards are flipped, every first layer item is rebound to its new slot
                // position and its actor slides there over 0.5 seconds.
                flipAllCards(true);
                for (int i = 0; i < g.firstLayer.items.size; i++) {
                    Cell2 cell = g.firstLayer.getItem(i);
                    boardView.bind(cell, scratchPosition);
                    PawnActor actor = (PawnActor) cell.payload;
                    scratchPosition.moveActorTo(actor, 0.5f, false, 0f);
                }
            }
        }
        super.act(delta);
    }

    @Override
    public void layout() {
        super.layout();
        float x = getWidth() * .5f;
        // The header is centered horizontally, with its bottom placed 16 units above the layout's
        // vertical offset.
        float y = layout.offsetY + 16;
        header.setPosition(x, y, Align.bottom);
    }

    @Override
    public void autoSelect() {
        // A slot from findAutoSelectIndex takes priority and ends the method before any stack
        // redistribution.
        int autoOpen = findAutoSelectIndex();
        if (autoOpen != -1) {
            setZoomMode(autoOpen, false, false);
            return;
        }
        SpiderGame2 g = (SpiderGame2) world;
        // Redistribution needs the "optimize.zoom" preference, which defaults to true, and the
        // active mask flag.
        if (!g.spec.game.ensureState().getFlag("optimize.zoom", true) || !hasFlag(g.activeMask)) return;
        // It also runs only when the view height matches the scaled height to within 1e-05 and a
        // column arrangement is selected.
        if (Math.abs(layout.viewBounds.height - layout.scaledBounds.height) < 1e-05 && ((SelectableTransform) boardView).selectedIndex < 2) {
            // Redistribution des cartes visibles entre les 2 moitiés
            int totalSize = g.variantSize();
            int zoomableHalf = g.variantSize() / 2;
            // Despite their names, these hold the largest stack size in each half and never fall
            // below 6.
            int minLeftSize = 6, minRightSize = 6;
            for (int i = 0; i < totalSize; i++) {
                int size = g.firstLayer.slotSize(SpiderGame2.HIGH_CARDS[i]);
                // stackSizes is refilled here and then sorted, so after the sort its order no
                // longer matches the slots.
                g.stackSizes[i] = size;
                if (i < zoomableHalf && size > minLeftSize) minLeftSize = size;
                if (i >= zoomableHalf && size > minRightSize) minRightSize = size;
            }
            // Redistribution starts only if some left half stack is taller than 6.
            if (minLeftSize > 6) {
                Arrays.sort(g.stackSizes);
                // As an example, take sizes 3,4,5,7,9 on the left and 10,2,2,1,8 on the right.
                // Sorted, they become 1,2,2,3,4,5,7,8,9,10, so mean1 = max(6,4) = 6 and mean2 =
                // 10. The left maximum is 9 and the right maximum is 10, and since 9 > 6 and 16 <
                // 19, swapping goes ahead.
                int mean1 = Math.max(6, g.stackSizes[zoomableHalf - 1]);
                int mean2 = Math.max(6, g.stackSizes[totalSize - 1]);
                if ((minLeftSize - mean1) > 0 && ((mean2 + mean1) < (minLeftSize + minRightSize))) {
                    boolean swapped = false;
                    // Pass swap inter zone
                    for (int i = 0; i < zoomableHalf; i++) {
                        if (g.firstLayer.slotSize(SpiderGame2.HIGH_CARDS[i]) > mean1) {
                            for (int j = 0; j < zoomableHalf; j++) {
                                int z = j + i;
                                z = z % zoomableHalf + zoomableHalf;
                                if (g.firstLayer.slotSize(SpiderGame2.HIGH_CARDS[z]) <= mean1) {
                                    g.firstLayer.swap(SpiderGame2.HIGH_CARDS[i], SpiderGame2.HIGH_CARDS[z]);
                                    swapped = true;
                                    break;
                                }
                            }
                        }
                    }
                    // The game is marked dirty only if at least one swap happened.
                    if (swapped) g.setDirty(true);
                }
            }
        }
    }

    @Override
    public ViewPaneLimits createBoardView() {
        SlotLayout firstRow = new SlotLayout((PawnGroup) world, boardGroup, cardSkin);
        SlotLayout secondRow = new SlotLayout((PawnGroup) world, boardGroup, cardSkin);
        SlotLayout firstCol = new SlotLayout((PawnGroup) world, boardGroup, cardSkin);
        SlotLayout secondCol = new SlotLayout((PawnGroup) world, boardGroup, cardSkin);
        // These tables give, for each of the 20 slots, a position within the row (ids) or a column
        // index. Slots 0 to 9 are on row 0 and slots 10 to 19 on row 1, since relSlotIdByCol1 is
        // slot / 10.
        int[] slotIds1 = {8, 9, 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        int[] slotIds2 = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        int[] slotCols1 = {4, 4, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4};
        int[] slotCols2 = {0, 0, 1, 2, 3, 4, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4};
        for (int slot = 0; slot < 20; slot++) {
            int color;
            // Slots 0 and 1 use color 64, low slots use 13 and all others use 16.
            if (slot < 2) {
                color = 64;
            } else if (SpiderGame2.isLowCard(slot)) {
                color = 13;
            } else {
                color = 16;
            }
            int slotIdByCol1 = slotIds1[slot], relSlotIdByCol1 = slot / 10;
            int slotIdByCol2 = slotIds2[slot];
            int column1 = slotCols1[slot];
            int column2 = slotCols2[slot];
            float rowY = relSlotIdByCol1 * -1.1f;
            firstRow.addSlot(slot, 6, color, false, relSlotIdByCol1, slotIdByCol1, rowY, 1, 0);
            secondRow.addSlot(slot, 6, color, false, relSlotIdByCol1, slotIdByCol2, rowY, 1, 0);
            float offsetY;
            if (slot == 0) {
                offsetY = 0;
            } else if (slot == 1) {
                offsetY = -1.1f;
            } else if (SpiderGame2.isLowCard(slot)) {
                // Low slots stack in rows of four; for example, slot 6 gives (6 - 2) / 4 = 1,
                // which is -1.1.
                offsetY = ((slot - 2) / 4) * -1.1f;
            } else {
                // High slots below HIGH_CARDS[5] sit on the -2.1 row.
                if (slot < SpiderGame2.HIGH_CARDS[5]) {
                    offsetY = -2.1f;
                } else {
                    // Les piles suivantes sont placées sous la hauteur de la première pile
                    Rectangle r = new Rectangle();
                    SlotLayout slots = secondRow;
                    // The starting offset comes from the height of HIGH_CARDS[0]'s slot in
                    // secondRow at build time. act later replaces it with the tallest stack of the
                    // first half.
                    slots.findSlot(SpiderGame2.HIGH_CARDS[0]).expandBounds(1, r);
                    offsetY = -2.1f - r.height / cardSkin.getHeight();
                }
            }
            firstCol.addSlot(slot, 6, color, false, relSlotIdByCol1, column1, offsetY, 1, 0);
            secondCol.addSlot(slot, 6, color, false, relSlotIdByCol1, column2, offsetY, 1, 0);
        }
        SelectableTransform selectableTransform = new SelectableTransform();
        // The order here matters: act and autoSelect treat indexes 0 and 1 as the column
        // arrangements.
        selectableTransform.addAlternative(firstCol);
        selectableTransform.addAlternative(secondCol);
        selectableTransform.addAlternative(firstRow);
        selectableTransform.addAlternative(secondRow);
        return selectableTransform;
    }

    @Override
    public int findAutoSelectIndex() {
        SpiderGame2 g = (SpiderGame2) world;
        // The game is flushed first so that the changed list is current.
        g.flush();
        // When slot 1 is empty and topIndex is among the changes, topIndex wins at once.
        if (g.firstLayer.isSlotEmpty(1) && g.changed.contains(g.topIndex)) {
            return g.topIndex;
        }
        // The remaining checks need the "auto.foundation" preference, which defaults to true.
        if (!g.spec.game.ensureState().getFlag("auto.foundation", true)) return -1;
        changesLoop:
        for (int chgIdx = 0, lastChgIdx = g.changed.size; chgIdx < lastChgIdx; chgIdx++) {
            int chIdx = g.changed.get(chgIdx);
            // A change is considered only if its entry is active, its target is a low slot, and
            // its pawn is not already in a low slot.
            if (!g.slotView.isActive(chIdx)) continue;
            int value = g.slotView.getTarget(chIdx);
            if (!SpiderGame2.isLowCard(value)) continue;
            ChainNode lowCell = g.slotView.getPawn(chIdx);
            if (SpiderGame2.isLowCard(g.firstLayer.slotOf(lowCell.index))) continue;
            int sequence = CellUtil.chainLength(lowCell, 1);
            int group = CellUtil.groupKey(lowCell);
            // For a chain longer than 1, at least two low slot tops must share its group, and each
            // of them needs a chain of at least sequence - 2. For a sequence of 5, every matching
            // top needs at least 3, or this change is skipped.
            if (sequence > 1) {
                int countPairsFullLock = 0;
                for (int i = 0; i < 8; i++) {
                    ChainNode king = g.firstLayer.slots[SpiderGame2.LOW_CARDS[i]];
                    if (king == null || CellUtil.groupKey(king) != group) continue;
                    countPairsFullLock++;
                    int groupLen = CellUtil.chainLength(king, 1);
                    if (groupLen < (sequence - 2))
                        continue changesLoop;
                }
                if (countPairsFullLock < 2)
                    continue;
            }
            // Autre carte modifiée de même valeur et de même groupe
            int pairActorIndex = -1;
            // This looks for another changed, active entry with the same target and group; if
            // there are several, the last one found is kept.
            for (int chgIdx2 = 0; chgIdx2 < lastChgIdx; chgIdx2++) {
                int pChIdx = g.changed.get(chgIdx2);
                if (chgIdx == chgIdx2) continue;
                if (g.slotView.isActive(pChIdx) && value == g.slotView.getTarget(pChIdx)
                        && CellUtil.groupKey(lowCell) == CellUtil.groupKey(g.slotView.getPawn(pChIdx)))
                    pairActorIndex = pChIdx;
            }
            if (pairActorIndex == -1) return chIdx;
            ChainNode pairLowCell = g.slotView.getPawn(pairActorIndex);
            // A pawn with nothing chained after it is chosen ahead of its pair.
            if (lowCell.next == null) return chIdx;
            if (pairLowCell.next == null) return pairActorIndex;
            // Both next nodes must be in the group and have chains one longer than the original
            // sequence. The increment happens only if the first group check passes. The lower
            // masked element index then wins, and a tie goes to chIdx.
            if (CellUtil.groupKey(lowCell.next) == group && CellUtil.chainLength(lowCell.next, 1) == ++sequence
                    && CellUtil.groupKey(pairLowCell.next) == group && CellUtil.chainLength(pairLowCell.next, 1) == sequence) {
                return (lowCell.index & g.firstLayer.elementMask) <= (g.firstLayer.elementMask & pairLowCell.index) ? chIdx : pairActorIndex;
            }
            // This counts how many active, low target changes point at each pawn. A pawn counted
            // twice hands the choice to the other one; otherwise the outer loop moves on.
            int countLog0 = 0;
            int countLog1 = 0;
            for (int i = 0; i < lastChgIdx; i++) {
                int ix = g.changed.get(i);
                if (!g.slotView.isActive(ix) || !SpiderGame2.isLowCard(g.slotView.getTarget(ix))) continue;
                ChainNode log0 = g.slotView.getPawn(ix);
                if (log0 == lowCell) countLog0++;
                if (log0 == pairLowCell) countLog1++;
            }
            if (countLog0 == 2) return pairActorIndex;
            if (countLog1 == 2) return chIdx;
        }
        // -1 means no change qualified.
        return -1;
    }
}
