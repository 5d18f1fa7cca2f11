package app.games;

import ai.MoveScheduler;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game.CompositeAction;
import app.game.FieldSlot;
import app.game.GameSetup;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.PlayerProfile;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import app.game.SyncModule;
import com.badlogic.gdx.Gdx;

import java.util.UUID;

// A two-player Crapette field.
public final class CrapetteGame2 extends PawnGroup {

    /**
     * Each pair lists player 1's slot first. findMoves tells the two players' piles apart by that
     * parity.
     */
    public static final int
        // Indices of the stock slots.
        stockSlots[] = {0, 1},
        // Indices of the waste slots.
        wasteSlots[] = {2, 3},
        // Indices of the tableau slots.
        tableauSlots[] = {4, 5},
        // Indices of the reserve slots.
        reserveSlots[] = {6, 7, 8, 9, 10, 11, 12, 13},
        // Indices of the foundation slots.
        foundationSlots[] = {14, 15, 16, 17, 18, 19, 20, 21};
    public final boolean
        // Whether deals are checked on a lookahead instance, and whether hidden piles offer hint moves.
        planning, hintMode;
    // Builds composite moves.
    public final CompositeAction history;
    // Used in finding hints.
    public final IntArray scratchMoves;
    public final int[] foundationCounts;
    // Used in processing actions.
    public final Pile moveEngine;
    // Used in finding hints.
    public final CrapetteHints hintFinder;
    // Identifiers of pseudo-actions symbolizing deals.
    public final int stockTarget, wasteTarget;
    // This game's lookahead instance.
    public final CrapetteGame2 lookahead;
    // The moves with which this instance was set up.
    public final int[] seedMoves;

    public CrapetteGame2(GameSetup setup, boolean planning, boolean hintMode) {
        // 22 slots cover indices 0 to 21 in the tables above.
        super(setup, 22, 103, new SyncModule[]{new SlotGroup(2, ((CrapetteGame) setup.mode).icon)});
        // Copy the arguments.
        this.planning = planning;
        this.hintMode = hintMode;
        // Associate the history object with the field.
        history = new CompositeAction(slotBinder, 255);
        // Create auxiliary arrays.
        scratchMoves = new IntArray();
        foundationCounts = new int[8];
        // Fill the stock.
        for(int i = 0; i < 104; i++) {
            // Add the card to the top.
            firstLayer.add(new ChainNode(CellUtil.pack(i / 52, (i / 13) % 4, i % 13)), wasteSlots[i / 52]);
            // Mark this card as hidden.
            firstLayer.setValue(firstLayer.getItem(i), 0);
        }
        // Create a move engine.
        moveEngine = new Pile(slotBinder, firstLayer, 1, 1);
        // The boards read the moves through slotView.
        slotView = moveEngine;
        // Create the pseudo-moves that represent the deals.
        hintFinder = new CrapetteHints(this);
        FieldSlot stockAction = new FieldSlot(slotBinder) {
            @Override
            public void clearSlot(int data) {
                advance();
            }
        };
        wasteTarget = slotBinder.newSlot() << slotBinder.maxBits;
        stockTarget = stockAction.newEmpty();
        // If the field is thinking ahead,
        if(planning) {
            // The lookahead is built with planning off, so it has no lookahead of its own and its
            // dealAndPlay returns false at once. seedMoves is saved before any deal because
            // dealAndPlay passes it to save. Each true result from dealAndPlay means the check hit
            // its cap, and the cards are dealt again.
            CrapetteGame mode = (CrapetteGame) this.setup.mode;
            // Retrieve the first lookahead seat's player (AI) profile.
            PlayerProfile profile1;
            // An AI seat is used as it is. Any other seat is replaced by a new profile with a
            // random id.
            if(setup.seats.get(0).isAi())
                profile1 = setup.seats.get(0);
            else
                profile1 = new PlayerProfile(UUID.randomUUID(), mode.players.get(0));
            // Retrieve the second lookahead seat's player (AI) profile.
            PlayerProfile profile2;
            if(setup.seats.get(1).isAi())
                profile2 = setup.seats.get(1);
            else
                profile2 = new PlayerProfile(UUID.randomUUID(), mode.players.get(0));
            // Create game seats.
            Array<PlayerProfile> profiles = new Array<>();
            profiles.add(profile1);
            profiles.add(profile2);
            // Associate the lookahead field with the setup.
            lookahead = new CrapetteGame2(mode.createState(profiles), false, false);
            // Save the initial field state.
            seedMoves = save(null);
            // While the deal turns out to be a draw,
            while(dealAndPlay()) {
                // Notify the user.
                Gdx.app.log("Crapette", "This is a draw game. Performing a new deal.");
            }
        }
        // If the field is not planning,
        else {
            // There is no saved initial state.
            seedMoves = null;
            // There is no lookahead game.
            lookahead = null;
            // Deal cards.
            dealAndPlay();
        }
        // Update both players' scores.
        updateScores();
    }

    /**
     * The weights 13, 52 and 1 mirror the constructor's split of card i into i / 52, (i / 13) % 4
     * and i % 13. For example, i = 70 splits into 1, 1 and 5, and 1 * 13 + 1 * 52 + 5 = 70.
     */
    public static int cardIndex(ChainNode node) {
        int value = node.value;
        return CellUtil.suitOf(node) * 13 + (value >> 12 & 0x1f) * 52 + (value & 0x7f);
    }

    @Override
    public final ReadOnlyPawnView getView() {
        // The copy is built with planning and hintMode off, so it builds no lookahead. Its
        // constructor still shuffles and deals.
        return new ReadOnlyPawnView(this, new CrapetteGame2(setup, false, false));
    }

    @Override
    public final void applyMove(int moveID) {
        // This is set before super.applyMove, so it names the slot the first moved card sat in
        // before the move. It is -1 for moves that carry no card.
        int targetID;
        // If the move carries a card,
        if(moveEngine.isActive(moveID)) {
            // Retrieve the first moved card.
            int card = moveEngine.extract(moveID, 0);
            // Retrieve the slot it comes from.
            targetID = moveEngine.board.slotOf(moveEngine.board.getItem(card).index);
        }
        // Otherwise,
        else {
            // Remember that no slot was left.
            targetID = -1;
        }
        // Perform a changeover.
        super.applyMove(moveID);
        // Retrieve the id of the active player.
        int pid = activeMask;
        // Find the id of the other player.
        int otid = 3 - pid;
        // Update both players' scores.
        updateScores();
        // If the other player's stock was reloaded onto the tableau,
        if(moveID == stockTarget) {
            // Retrieve the top card of the other player's waste.
            ChainNode node = firstLayer.slots[wasteSlots[otid - 1]];
            // If it is revealed,
            if(node != null && CellUtil.isRevealed(node))
                // Put it on that player's tableau.
                firstLayer.move(node, tableauSlots[otid - 1]);
            // Expose the top card of the active player's waste.
            node = firstLayer.slots[wasteSlots[pid - 1]];
            // After a stock reload, the active player's waste top is turned up even if it was
            // hidden.
            if(node != null)
                firstLayer.setValue(node, 1);
        }
        // If the tableau is turned back into the waste,
        else if(moveID == wasteTarget) {
            // Start from the top card of the tableau.
            ChainNode node = firstLayer.slots[tableauSlots[pid - 1]];
            // Moving from the top down reverses the pile. A tableau of A, B, C with C on top
            // becomes a waste of C, B, A with A on top, and only A is left face up.
            while(node != null) {
                // Remember the card below.
                ChainNode node2 = node.prev;
                // Move the card to the waste.
                firstLayer.move(node, wasteSlots[pid - 1]);
                // Only the last moved card stays revealed.
                firstLayer.setValue(node, node2 == null? 1 : 0);
                node = node2;
            }
        }
        // If a card was moved,
        else if(moveEngine.isActive(moveID)) {
            // If waste, tableau and stock are all empty,
            if(firstLayer.isSlotEmpty(wasteSlots[pid - 1]) && firstLayer.isSlotEmpty(tableauSlots[pid - 1]) && firstLayer.isSlotEmpty(stockSlots[pid - 1])) {
                // Award the player with a maximum number of points.
                SlotGroup scores = scores();
                // The win check comes before the turn handling. Returning here skips both the
                // lookahead check and notifyListeners for this move.
                scores.addValue(pid - 1, 30, true);
                // Commit the victory to this player.
                commit(pid);
                // Stop the changeover process prematurely.
                return;
            }
            int destinationID = moveEngine.getTarget(moveID);
            // If a card went from the waste onto the own tableau,
            if(targetID == wasteSlots[pid - 1] && destinationID == tableauSlots[pid - 1]) {
                // Pass the turn to the next player.
                advance();
                // Expose the top card of the other player's waste.
                ChainNode node = firstLayer.slots[wasteSlots[otid - 1]];
                // The turn passes only on a move from the waste onto the own tableau. The next
                // player's waste top is then turned up.
                if(node != null)
                    firstLayer.setValue(node, 1);
            }
            // If a card left the waste or the stock,
            else if(!hintMode && (targetID == wasteSlots[pid - 1] || targetID == stockSlots[pid - 1])) {
                // Uncover the new top card of that slot.
                ChainNode node = firstLayer.slots[targetID];
                // This happens only outside hint mode. In hint mode the new top stays hidden,
                // which lets findMoves offer a hint move for that pile.
                if(node != null)
                    firstLayer.setValue(node, 1);
            }
        }
        // If this field is checking ahead and enough moves have passed,
        if(planning && getRevision() >= 300) {
            // Associate the moves of this field with the lookahead field.
            lookahead.load(save(seedMoves), false, true, true);
            // Create a move planner that will predict and perform computer moves.
            MoveScheduler scheduler = new MoveScheduler(lookahead);
            // Count the performed moves to stop the process past a limit.
            int ii = 0;
            // Once the revision reaches 300, every move replays the game from seedMoves on the
            // lookahead and lets the planner play it on. If 500 applied moves pass without a
            // result, this game is committed as a draw.
            while(!lookahead.hasStage() && ii < 500) {
                // Retrieve the move that the planner chose.
                int chosenMove = scheduler.chosenMove;
                // -2 is treated like -1: nothing is applied and the counter does not advance.
                if(chosenMove == -2)
                    chosenMove = -1;
                // If a move was chosen,
                if(chosenMove != -1) {
                    // Simulate the move on the lookahead instance.
                    lookahead.applyMove(chosenMove);
                    ii++;
                }
            }
            // Release the planner.
            scheduler.dispose();
            // If the game does not come to an end,
            if(ii >= 500) {
                // Set the game state to a draw.
                commit(0);
                // Returning here also skips notifyListeners.
                return;
            }
        }
        // Let listeners receive the new revision.
        notifyListeners();
    }

    /**
     * This is true when some foundation top is one rank above the given rank and of the other
     * colour, for example a black 4 onto a red 5. Empty foundations never count.
     */
    public final boolean hasBlockingCard(int rank, boolean red) {
        // For every foundation,
        for(int i = foundationSlots[0]; i <= foundationSlots[7]; i++) {
            ChainNode node = firstLayer.slots[i];
            // If the card can be put on its top card,
            if(node != null && CellUtil.rank(node, 1) == rank + 1 && CellUtil.isRed(node) != red)
                return true;
        }
        return false;
    }

    /**
     * Aces always count. Any other card counts only if some reserve top's low 12 bits are exactly
     * one less than its own.
     */
    public final boolean isSafeCard(ChainNode node) {
        // An ace is always safe.
        if (CellUtil.rank(node, 1) == 0) {
            return true;
        }
        // If a reserve holds the card just below it,
        for (int i = reserveSlots[0]; i <= reserveSlots[7]; i++) {
            ChainNode top = firstLayer.slots[i];
            if (top != null && (top.value & 0xfff) == (node.value & 0xfff) - 1)
                return true;
        }
        return false;
    }

    /**
     * pid is 0 for the first player and 1 for the second, and positive scores favour pid. Before
     * scaling, each card of difference counts 4 in the stock, 2 in the waste and 1 in the tableau,
     * and each empty foundation counts 10. Example: 5 own and 8 opposing stock cards with nothing
     * else differing give (8 - 5) * 4 = 12, then 48 after * 4, then 12288 after * 256.
     */
    public final int evaluate(int pid) {
        // Retrieve the index of the active player.
        int pid1 = activeMask - 1;
        // Find the index of the other player.
        int pid2 = 1 - pid;
        // If the game has been committed,
        if (hasStage()) {
            if (stage == pid + 1) {
                return 5000;
            }
            return stage == pid2 + 1? -5000 : 0;
        }
        // Assess the stock of both players.
        int score = (firstLayer.slotSize(stockSlots[pid2]) - firstLayer.slotSize(stockSlots[pid])) * 4;
        // Assess the waste of both players.
        score += (firstLayer.slotSize(wasteSlots[pid2]) - firstLayer.slotSize(wasteSlots[pid])) * 2;
        // Assess the tableaus of both players.
        score += firstLayer.slotSize(tableauSlots[pid2]) - firstLayer.slotSize(tableauSlots[pid]);
        // Count the empty foundations.
        int empty = 0;
        for (int i = foundationSlots[0]; i <= foundationSlots[7]; i++)
            if (firstLayer.isSlotEmpty(i))
                empty += 10;
        // Empty foundations count in favour of whoever is on turn.
        if (pid == pid1)
            score += empty;
        else
            score -= empty;
        // Count the other player's stock cards that can be laid off.
        ChainNode stock = firstLayer.slots[stockSlots[pid2]];
        // This counts down from the other player's stock top while each revealed card could go on
        // some foundation. The first card that cannot go ends the count.
        while (stock != null && CellUtil.isRevealed(stock)) {
            if (hasBlockingCard(CellUtil.rank(stock, 1), CellUtil.isRed(stock))) {
                score -= 4;
                stock = stock.prev;
            }
            else
                break;
        }
        // Count the other player's tableau cards that can be laid off.
        ChainNode tableau = firstLayer.slots[tableauSlots[pid2]];
        while (tableau != null && CellUtil.isRevealed(tableau)) {
            if (hasBlockingCard(CellUtil.rank(tableau, 1), CellUtil.isRed(tableau))) {
                score--;
                tableau = tableau.prev;
            }
            else
                break;
        }
        // Increase the scaling factor.
        score *= 4;
        // Retrieve the top card of the player's stock and waste.
        ChainNode top1 = firstLayer.slots[stockSlots[pid]], top2 = firstLayer.slots[wasteSlots[pid]];
        // If the waste shows no revealed card,
        if (top2 == null || !CellUtil.isRevealed(top2)) {
            // Use the top card of the tableau instead.
            top2 = firstLayer.slots[tableauSlots[pid]];
        }
        // For every foundation,
        for (int j = foundationSlots[0]; j <= foundationSlots[7]; j++) {
            ChainNode tt1 = firstLayer.slots[j];
            if (tt1 != null) {
                // Retrieve its suit and rank.
                int suit1 = CellUtil.suitOf(tt1), rank1 = CellUtil.rank(tt1, 1);
                // A lone card weighs more.
                int protn = tt1.prev != null? 0 : 10;
                // A foundation top scores against pid when it has the same suit and is one rank
                // under pid's stock top, or one rank either side of pid's waste or tableau top. A
                // foundation holding a single card adds 10 to each such penalty.
                if (top1 != null && suit1 == CellUtil.suitOf(top1) && rank1 == CellUtil.rank(top1, 1) - 1)
                    score -= 4 + protn;
                if (top2 != null && suit1 == CellUtil.suitOf(top2) && Math.abs(CellUtil.rank(top2, 1) - rank1) == 1)
                    score -= protn + 1;
            }
        }
        // Compare with the top card of the other player's stock.
        ChainNode tt1 = firstLayer.slots[stockSlots[pid2]];
        if (tt1 != null) {
            int suit1 = CellUtil.suitOf(tt1), rank1 = CellUtil.rank(tt1, 1);
            if (top1 != null && suit1 == CellUtil.suitOf(top1) && rank1 == CellUtil.rank(top1, 1) - 1)
                score -= 8;
            if (top2 != null && suit1 == CellUtil.suitOf(top2) && Math.abs(CellUtil.rank(top2, 1) - rank1) == 1)
                score -= 5;
        }
        // Compare with the top card of the other player's tableau.
        ChainNode tt2 = firstLayer.slots[tableauSlots[pid2]];
        if (tt2 != null) {
            int suit1 = CellUtil.suitOf(tt2), rank1 = CellUtil.rank(tt2, 1);
            if (top1 != null && suit1 == CellUtil.suitOf(top1) && rank1 == CellUtil.rank(top1, 1) - 1)
                score -= 5;
            if (top2 != null && suit1 == CellUtil.suitOf(top2) && Math.abs(CellUtil.rank(top2, 1) - rank1) == 1)
                score -= 2;
        }
        // Scale up the sensitivity of the AI.
        return score * 256;
    }

    @Override
    public final void refresh() {
        // Reset the composite moves.
        history.reset();
        // Retrieve the id of the active player.
        int pid = activeMask;
        // Find all empty foundations.
        int emptyFoundations = 0;
        // Bits are indexed by slot number, so only bits 14 to 21 are ever set. usedSlots uses the
        // same layout.
        for(int i = foundationSlots[0]; i <= foundationSlots[7]; i++)
            if(firstLayer.isSlotEmpty(i))
                emptyFoundations |= 1 << i;
        // Whether a card can go to a reserve.
        boolean nearRelease = false;
        // Foundations are scanned as sources too. Among slots 0 to 5, player 1 owns the even ones
        // and player 2 the odd ones.
        for(int i = 0; i < 22; i++) {
            // Retrieve the top card of this slot.
            ChainNode node = firstLayer.slots[i];
            // Skip the other player's piles and the reserves.
            if((i < 6 && (i & 1) != pid - 1) || (reserveSlots[0] <= i && i <= reserveSlots[7])) {
                continue;
            }
            // If the slot is a hidden pile of the same player and hints are enabled,
            if (hintMode && node != null && !CellUtil.isRevealed(node) && (i == wasteSlots[pid - 1] || i == stockSlots[pid - 1])) {
                addChanged(hintFinder.moveFor(i));
                continue;
            }
            // Collect the moves that clear the way down this slot.
            scratchMoves.clear();
            // Foundations used by the collected moves.
            int usedSlots = 0;
            // The walk goes down from the top card while cards are revealed. Without a dig it ends
            // after the top card.
            while(node != null && CellUtil.isRevealed(node)) {
                // Acquire the card's rank and color.
                int rank = CellUtil.rank(node, 1);
                boolean red = CellUtil.isRed(node);
                // Whether this is the top card.
                boolean nextToGo = node.next == null;
                // Retrieve its suit.
                int suit = CellUtil.suitOf(node);
                flush();
                // Remember where this card's moves start.
                int intactIndex = changed.size;
                // Check the two reserves of the card's suit.
                boolean special = false;
                for(int rj = 0; rj < 2; rj++) {
                    // The two candidates are (k + 4) % 8 and (k + 8) % 8 with k = field * 4 +
                    // suit. Since field * 4 adds 0 or 4 modulo 8, for suits 0 to 3 they are always
                    // reserveSlots[suit] and reserveSlots[suit + 4], whatever the field holds.
                    // Example: field 1 and suit 2 give k = 6, so slot 8 and then slot 12.
                    int reserve = reserveSlots[((node.value >> 12 & 0x1f) * 4 + CellUtil.suitOf(node) + (rj * 4 + 4)) % 8];
                    // Read this as (a non-ace on a nonempty reserve whose top's low 12 bits are
                    // one less) or (an ace on an empty reserve). A match on a card below the top
                    // only sets special, which ends the dig for this slot without offering a move.
                    if(rank > 0 && !firstLayer.isSlotEmpty(reserve) && (firstLayer.slots[reserve].value & 0xfff) == (node.value & 0xfff) - 1 || rank == 0 && firstLayer.isSlotEmpty(reserve)) {
                        if(nextToGo) {
                            addChanged(moveEngine.computeValue(cardIndex(node), reserve, 0, false));
                            nearRelease = true;
                        }
                        special = true;
                    }
                }
                // If the card fits a reserve, stop the search.
                if(special) {
                    break;
                }
                // The chosen foundation, its move and its size.
                int bestSlot = -1;
                int bestMove = -1;
                int bestSize = -1;
                for(int ic = foundationSlots[0]; ic <= foundationSlots[7]; ic++) {
                    int bit = 1 << ic;
                    // If a collected move already uses this foundation,
                    if((usedSlots & bit) != 0) {
                        // A foundation that a staged move already targets is tried again only if
                        // it is empty and another empty foundation is still unused. The staged
                        // move is then shifted to that one, so the staged move and this card do
                        // not share a target.
                        if((emptyFoundations & bit) == 0 || (emptyFoundations & ~usedSlots) == 0)
                            continue;
                        // Redirect that move to another empty foundation.
                        for(int jl = 0; jl < scratchMoves.size; jl++) {
                            int oldMove = scratchMoves.get(jl);
                            if(moveEngine.getTarget(oldMove) == ic) {
                                for(int rj = foundationSlots[0]; rj <= foundationSlots[7]; rj++) {
                                    int freeBit = 1 << rj;
                                    if ((emptyFoundations & freeBit) != 0 && (usedSlots & freeBit) == 0) {
                                        // This clears the bits under masks[3] in the staged move
                                        // and puts rj in at shift masks[2]. usedSlots then swaps
                                        // bit ic for rj's bit.
                                        scratchMoves.set(jl, oldMove & ~moveEngine.masks[3] | rj << moveEngine.masks[2]);
                                        usedSlots = usedSlots & ~bit | freeBit;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // Stage a move of the card to this foundation.
                    ChainNode foundationNode = firstLayer.slots[ic];
                    if (foundationNode == null || CellUtil.rank(foundationNode, 1) == rank + 1 && CellUtil.isRed(foundationNode) != red) {
                        int move;
                        if(nextToGo) {
                            move = moveEngine.computeValue(cardIndex(node), ic, 0, false);
                        }
                        else {
                            // Move the cards above away, this card over, and the cards back on it.
                            move = history.newEmpty();
                            IntArray newCombo = history.childrenOf(move);
                            newCombo.addAll(scratchMoves);
                            newCombo.add(moveEngine.computeValue(cardIndex(node), ic, 0, false));
                            for (int ii = scratchMoves.size - 1; ii > -1; ii--)
                                newCombo.add(moveEngine.computeValue(moveEngine.extract(scratchMoves.get(ii), 0), ic, 0, false));
                        }
                        addChanged(move);
                        // Prefer the largest foundation.
                        int size = firstLayer.slotSize(ic);
                        // The strict comparison keeps the first foundation when sizes tie.
                        if (size > bestSize) {
                            bestMove = move;
                            bestSlot = ic;
                            bestSize = size;
                        }
                    }
                }
                // If the card is on top,
                if(nextToGo) {
                    // Try loading it onto the other player's stock.
                    ChainNode other = firstLayer.slots[stockSlots[2 - pid]];
                    if (other != null && CellUtil.suitOf(other) == suit && CellUtil.rank(other, 1) == rank + 1) {
                        addChanged(moveEngine.computeValue(cardIndex(node), stockSlots[2 - pid], 0, false));
                    }
                }
                if(nextToGo) {
                    // Try loading it onto the other player's tableau.
                    ChainNode other = firstLayer.slots[tableauSlots[2 - pid]];
                    // On the other player's tableau, a card of the same suit fits one rank higher
                    // or lower.
                    if (other != null && CellUtil.suitOf(other) == suit && Math.abs(CellUtil.rank(other, 1) - rank) == 1) {
                        addChanged(moveEngine.computeValue(cardIndex(node), tableauSlots[2 - pid], 0, false));
                    }
                }
                // Put the move to the largest foundation first.
                if(bestSlot != -1) {
                    flush();
                    changed.removeValue(bestMove);
                    flush();
                    // The best foundation move is taken out and put back at intactIndex, ahead of
                    // this card's other moves.
                    changed.insert(intactIndex, bestMove);
                }
                // If the card may be moved aside to dig deeper,
                if(acceptsSlot(i) && bestSlot != -1 && bestSlot != i) {
                    ChainNode below = node.prev;
                    if (below == null)
                        break;
                    // The card is set aside and the search goes one card deeper only when the card
                    // below is not safe and the card under that is absent or not safe. If nothing
                    // lies below, the dig ends.
                    if (!isSafeCard(below)) {
                        ChainNode below2 = below.prev;
                        if (below2 == null || !isSafeCard(below2)) {
                            int bit = 1 << bestSlot;
                            // If a collected move already uses the chosen foundation,
                            if((usedSlots & bit) != 0) {
                                // Redirect that move to another empty foundation.
                                for(int jl = 0; jl < scratchMoves.size; jl++) {
                                    int oldMove = scratchMoves.get(jl);
                                    if(moveEngine.getTarget(oldMove) == bestSlot) {
                                        for(int rj = foundationSlots[0]; rj <= foundationSlots[7]; rj++) {
                                            int freeBit = 1 << rj;
                                            if ((emptyFoundations & freeBit) != 0 && (usedSlots & freeBit) == 0) {
                                                // This is the same rewrite as in the foundation loop
                                                // above, and it frees bestSlot for this card.
                                                scratchMoves.set(jl, rj << moveEngine.masks[2] | ~moveEngine.masks[3] & oldMove);
                                                usedSlots = usedSlots & ~bit | freeBit;
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                            // Stage this card for its inclusion in analyzed moves.
                            scratchMoves.add(moveEngine.computeValue(cardIndex(node), bestSlot, 0, false));
                            usedSlots |= bit;
                            node = below;
                            continue;
                        }
                    }
                }
                break;
            }
        }
        // If a card can go to a reserve,
        if(nearRelease) {
            flush();
            // Keep only moves to the reserves.
            for(int ii = 0, ig = changed.size; ii < ig; ii++) {
                int move = changed.get(ii);
                // Everything that is not a card move to a reserve is dropped, hint and
                // pseudo-moves included.
                if (moveEngine.isActive(move)) {
                    int target = moveEngine.getTarget(move);
                    if (reserveSlots[0] <= target && target <= reserveSlots[7])
                        continue;
                }
                // ii and ig step back so the entry that shifts into this index is not skipped.
                changed.removeIndex(ii);
                ii--;
                ig--;
            }
            int ig = changed.size;
            // With more than one reserve move left, the first one that takes the last card out of
            // its slot goes to the head.
            if(ig > 1) {
                for(int ii = 0; ii < ig; ii++) {
                    int move = changed.get(ii);
                    if (moveEngine.isActive(move)) {
                        // Retrieve its origin slot.
                        int card = moveEngine.extract(move, 0);
                        int origin = moveEngine.board.slotOf(moveEngine.board.getItem(card).index);
                        // If the move empties the slot,
                        if (acceptsSlot(origin) && firstLayer.slots[origin].prev == null) {
                            // Promote it to the head of the list.
                            changed.removeIndex(ii);
                            changed.insert(0, move);
                            break;
                        }
                    }
                }
            }
        }
        // Otherwise,
        else {
            flush();
            int ig = changed.size;
            if(ig > 1) {
                for(int ii = 0; ii < ig; ii++) {
                    int move = changed.get(ii);
                    if (moveEngine.isActive(move)) {
                        // Retrieve its origin slot.
                        int card = moveEngine.extract(move, 0);
                        int origin = moveEngine.board.slotOf(moveEngine.board.getItem(card).index);
                        // Only slots that SlotFilter accepts are considered. The first move that
                        // leaves its source empty while landing on a nonempty slot goes to the
                        // head.
                        if (acceptsSlot(origin)) {
                            ChainNode leader = firstLayer.slots[origin];
                            int targetSize = firstLayer.slotSize(moveEngine.getTarget(move));
                            // If the move empties the slot onto a nonempty one,
                            if (leader.prev == null && targetSize > 0) {
                                // Promote it to the head of the list.
                                changed.insert(0, changed.removeIndex(ii));
                                break;
                            }
                        }
                    }
                }
            }
        }
        // If the waste is empty but the tableau is not,
        if(!nearRelease && firstLayer.isSlotEmpty(wasteSlots[pid - 1]) && !firstLayer.isSlotEmpty(tableauSlots[pid - 1]))
            // Suggest turning the tableau back.
            addChanged(wasteTarget);
        // If no foundation is empty and no card goes to a reserve,
        if(emptyFoundations == 0 && !nearRelease) {
            ChainNode node = firstLayer.slots[wasteSlots[pid - 1]];
            // With no empty foundation, a waste card is offered onto the own tableau, which
            // applyMove treats as ending the turn. If both waste and tableau are empty, the stock
            // pseudo-move is offered instead. An empty waste with a nonempty tableau gets nothing
            // here, because wasteTarget was already offered.
            if(node != null || firstLayer.isSlotEmpty(tableauSlots[pid - 1])) {
                if (node != null)
                    // Suggest putting the waste card on the tableau.
                    addChanged(moveEngine.computeValue(cardIndex(node), tableauSlots[pid - 1], 0, false));
                else
                    addChanged(stockTarget);
            }
        }
    }

    /**
     * This returns true when the lookahead reached 1000 applied moves without a result. Without a
     * lookahead it returns false right after dealing.
     */
    public final boolean dealAndPlay() {
        // Reset every card slot.
        for(int i = 0; i < 104; i++) {
            // Mark this card as hidden.
            firstLayer.setValue(firstLayer.getItem(i), 0);
            // Move the card to the waste.
            firstLayer.move(firstLayer.getItem(i), wasteSlots[i / 52]);
        }
        // Shuffle the cards.
        firstLayer.shuffleSlot(wasteSlots[0]);
        firstLayer.shuffleSlot(wasteSlots[1]);
        // Deal cards.
        for(int i = 0; i < 26; i++) {
            // The 13th card of each player's stock is dealt last and so lands on top. It is turned
            // up before it moves.
            if(i % 13 == 12)
                // Reveal this card.
                firstLayer.setValue(firstLayer.slots[wasteSlots[i / 13]], 1);
            // Deal this player's card.
            firstLayer.move(firstLayer.slots[wasteSlots[i / 13]], stockSlots[i / 13]);
        }
        // The first four foundations take cards from player 1's waste and the last four from
        // player 2's, leaving 52 - 13 - 4 = 35 cards in each waste.
        for(int i = 0; i < 8; i++) {
            // Reveal this card.
            firstLayer.setValue(firstLayer.slots[wasteSlots[i / 4]], 1);
            firstLayer.move(firstLayer.slots[wasteSlots[i / 4]], foundationSlots[i]);
        }
        // The player with the higher top stock card starts.
        int pid = 2;
        int g1 = CellUtil.rank(firstLayer.slots[stockSlots[0]], 1), g2 = CellUtil.rank(firstLayer.slots[stockSlots[1]], 1);
        // Equal ranks pick the starter at random. Otherwise player 2 starts unless player 1's top
        // is higher.
        if(g1 == g2)
            pid = MathUtils.random(1, 2);
        else if(g1 > g2)
            pid = 1;
        // activeMask holds 1 or 2 for the player on turn, and the slot tables are indexed with it
        // minus one.
        activeMask = pid;
        // Reveal the starting player's waste card.
        firstLayer.setValue(firstLayer.slots[wasteSlots[pid - 1]], 1);
        // Without a lookahead instance, there is nothing to check.
        if(this.lookahead == null)
            return false;
        // Associate the moves of this field with the lookahead field.
        lookahead.load(save(seedMoves), false, true, true);
        // Create a move planner that will predict and perform computer moves.
        MoveScheduler scheduler = new MoveScheduler(lookahead);
        // Count the performed moves to stop the process past a limit.
        int ii = 0;
        // The cap here is 1000 moves, twice the 500 used during play.
        while(!lookahead.hasStage() && ii < 1000) {
            // Retrieve the move that the planner chose.
            int chosenMove = scheduler.chosenMove;
            if(chosenMove == -2)
                chosenMove = -1;
            // If a move was chosen,
            if(chosenMove != -1) {
                // Simulate the move on the lookahead instance.
                lookahead.applyMove(chosenMove);
                // Update the counter.
                ii++;
            }
        }
        // Release the planner.
        scheduler.dispose();
        // The deal is a draw if the game did not end.
        return ii >= 1000;
    }

    /**
     * Only the two pseudo-moves and card moves onto the active player's own tableau pass. With no
     * one on turn, nothing passes.
     */
    public final boolean isMoveAllowed(int position) {
        // If a player is on turn,
        if(activeMask != 0) {
            // Deals are allowed.
            if(position == stockTarget || position == wasteTarget)
                return true;
            // So are moves onto the player's own tableau.
            if(moveEngine.isActive(position) && moveEngine.getTarget(position) == tableauSlots[activeMask - 1])
                return true;
        }
        return false;
    }

    public final void updateScores() {
        // Assess the proportion of each player's piles.
        SlotGroup scores = scores();
        // Stock cards count double: 20 waste, 5 tableau and 13 stock cards give 20 + 5 + 2 * 13 =
        // 51.
        scores.setValue(0, firstLayer.slotSize(wasteSlots[1]) + firstLayer.slotSize(tableauSlots[1]) + 2 * firstLayer.slotSize(stockSlots[1]), false);
        SlotGroup scores1 = scores();
        scores1.setValue(1, firstLayer.slotSize(wasteSlots[0]) + firstLayer.slotSize(tableauSlots[0]) + 2 * firstLayer.slotSize(stockSlots[0]), false);
    }

    public final SlotGroup scores() {
        return getModule(SlotGroup.class);
    }

    /**
     * Whether cards may be dug from under the top of a slot, or a slot emptied: the player's own
     * stock, waste and tableau (0 to 5) and the foundations, never the reserves.
     */
    public static boolean acceptsSlot(int slot) {
        return slot < reserveSlots[0] || slot > reserveSlots[7];
    }
}
