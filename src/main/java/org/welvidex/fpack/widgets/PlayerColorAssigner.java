/*
 * Puts the seats of a GameSetup into angle order and fills in the player colours. `assignColors`
 * first moves a human to side 0 and applies the two-seat and opposite-mode angle rules. It then
 * bubble-sorts the seats by angle relative to seat 0, swapping positions, profiles, colours and
 * the owner's dot indices together. Last, it picks colours by the game variant and writes them
 * into `game.colors`. `mode`, `direction` and `palette` must be set before the call, because they
 * are read during it.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import app.game.Game;
import app.game.GameSetup;
import app.game.PlayerProfile;

/**
 * Orders the seats of a {@link GameSetup} by angle and assigns the player colours.
 */
public final class PlayerColorAssigner {
    public final PlayerLayout owner;

    /** 1 = opposite mode, only available for 2 player games. */
    public int mode;

    /** 1 = seats are sorted in the reverse direction. */
    public int direction;

    /**
     * If non-null (colour mode 0), these colours are used in seat order instead of the automatic assignment.
     * {@link #assignColors} does not mutate the array.
     */
    public Color[] palette;

    /**
     * Set by `assignColors`: skipping needs more than two seats, rotating needs more than one.
     */
    public boolean canSkip;
    public boolean canRotate;
    /**
     * True for more than two seats, or for exactly two seats when `countDistinctActive` is above
     * 1.
     */
    public boolean multiMode;

    /**
     * Working pool of unclaimed colours, refilled from `GameSetup.playerColors` on each automatic
     * assignment.
     */
    public final Array<Color> availableColors;
    /**
     * Reused buffer with one Color per seat. Its instances end up stored in `game.colors`, so the
     * next call changes those colours in place.
     */
    public final Array<Color> assignedColors;

    /**
     * Last setup passed in. It is stored even when null, and the method then returns without
     * further work.
     */
    public GameSetup game;

    public PlayerColorAssigner(PlayerLayout owner) {
        this.owner = owner;
        this.mode = 0;
        this.direction = 0;
        this.availableColors = new Array();
        this.assignedColors = new Array();
    }

    //=========================================================================

    public final void assignColors(GameSetup game) {
        this.game = game;
        if (game == null) return;

        final Array<PlayerProfile> seats = game.seats;
        final int psize = seats.size;
        final Game gameMode = game.mode;

        canSkip = psize > 2;
        canRotate = psize > 1;

        multiMode = psize == 2 && game.countDistinctActive() > 1;
        multiMode |= psize > 2;

        // Ensure a human player sits at side 0 (bottom)
        boolean humanAtBottom = false;
        // Searches for a human whose seat is on side 0. If there is none, the first human seat
        // gets angle 0. Positions are recalculated even when the game has no human.
        for (int i = 0; i < game.seats.size; i++) {
            if (game.getSeat(i).isHuman() && game.sideOf(i) == 0) {
                humanAtBottom = true;
                break;
            }
        }
        if (!humanAtBottom) {
            for (int j = 0; j < game.seats.size; j++) {
                if (game.getSeat(j).isHuman()) {
                    game.setAngle(0, j);
                    break;
                }
            }
            game.recalculatePositions();
        }

        // With two seats and only one distinct active entry, the human goes to angle 0 and the
        // other seat to 180.
        if (psize == 2 && game.countDistinctActive() == 1) {
            for (int i = 0; i < 2; i++) {
                game.setAngle(game.getSeat(i).isHuman() ? 0 : 180, i);
            }
        }

        if (mode == 1) {
            // Opposite mode rejects any seat count other than two by throwing, after the earlier
            // angle adjustments have already been applied.
            if (game.seats.size != 2) {
                throw new GdxRuntimeException("Opposite mode is only available for 2 player games");
            }

            if (game.countDistinctActive() == 1) {
                for (int i = 0; i < 2; i++) {
                    game.setAngle(game.getSeat(i).isHuman() ? 0 : 180, i);
                }
            } else {
                for (int i = 0; i < 2; i++) {
                    final int side = game.sideOf(i);
                    if (side == 0 || side == 2) {
                        if (game.countPositionsOnSide(side) > 1) {
                            game.setAngle(180 + side * 90, i);
                        }
                    } else {
                        game.setAngle(game.countPositionsOnSide(0) == 0 ? 0f : 180f, i);
                    }
                }
            }
        }

        // Read once, before any swap. Seat 0 has relative angle 0 and a swap needs a strictly
        // greater left value, so in direction 0 it never leaves index 0.
        float refPos = game.getPosition(0); // => angles will be relative to refPos for bubble sorting

        // Bubble-sort the seats by angle relative to seat 0
        int swapCnt = 1;
        for (int pass = 0; swapCnt != 0; ) {
            swapCnt = 0;
            pass++;
            // Each pass fixes the last element, so the inner range shrinks by one. The loop stops
            // after a pass with no swaps.
            for (int i = 0, n = game.seats.size - pass; i < n; i++) {
                float p0 = game.getPosition(i) - refPos;
                float p1 = game.getPosition(i + 1) - refPos;
                while (p0 < 0) {
                    p0 += 360;
                }
                while (p1 < 0) {
                    p1 += 360;
                }
                // Reverse order: near-zero angles become 360, then all values are negated. For
                // example, relative 0, 90, 270 become -360, -90, -270, which sort to 0, 270, 90,
                // so the reference seat stays first.
                if (direction == 1) {
                    if (p0 < 0.00001) {
                        p0 += 360;
                    }
                    if (p1 < 0.00001) {
                        p1 += 360;
                    }
                    p0 *= -1;
                    p1 *= -1;
                }
                if (p0 > p1) {
                    // Update the dots' user objects
                    int ip0 = owner.indexOfPlayer(i);
                    int ip1 = owner.indexOfPlayer(i + 1);
                    // Dots are renumbered only when both seats have one; the seat data is swapped
                    // either way.
                    if (ip0 >= 0 && ip1 >= 0) {
                        owner.dots.get(ip0).setUserObject(i + 1);
                        owner.dots.get(ip1).setUserObject(i);
                    }
                    float f = game.positions.items[i];
                    game.positions.items[i] = game.positions.items[i + 1];
                    game.positions.items[i + 1] = f;

                    PlayerProfile pp = seats.get(i);
                    seats.set(i, seats.get(i + 1));
                    seats.set(i + 1, pp);

                    Color c = game.colors.get(i);
                    game.colors.set(i, game.colors.get(i + 1));
                    game.colors.set(i + 1, c);

                    swapCnt++;
                }
            }
        }

        game.recalculatePositions();

        // Assign player colours
        assignedColors.truncate(psize);
        // Grows the buffer with new Colors up to psize. Existing entries are kept, so seats that
        // no case below touches keep their previous colour values.
        for (int i = assignedColors.size; i < psize; i++) assignedColors.add(new Color());

        switch (gameMode.variant) {
            case 2:
                assignedColors.get(0).set(Color.WHITE);
                assignedColors.get(1).set(Color.BLACK);
                break;
            case 1:
                assignedColors.get(0).set(Color.BLACK);
                assignedColors.get(1).set(Color.WHITE);
                break;
            case 0:
                if (this.palette != null) {
                    // Use the preset palette
                    for (int i = 0; i < psize; i++) {
                        // Seats past the end of the palette are not set and keep whatever value
                        // their reused Color already held.
                        if (i < this.palette.length) {
                            assignedColors.get(i).set(this.palette[i]);
                        }
                    }
                } else {
                    availableColors.clear();
                    availableColors.addAll(GameSetup.playerColors);

                    int reserved = 0;
                    // Two passes: the first gives each avatar its hair colour if still free; the
                    // second gives unclaimed avatars their body colour. `reserved` holds one bit
                    // per seat index.
                    for (int i = 0; i < 2; i++) {
                        for (int j = 0; j < psize; j++) {
                            final PlayerProfile player = game.getSeat(j);
                            if (player.isAvatar() && (reserved & (1 << j)) == 0) {
                                if (i == 0 && availableColors.removeValue(player.hairColor, false)) {
                                    reserved |= (1 << j);
                                    assignedColors.get(j).set(player.hairColor);
                                    continue;
                                } else if (i == 1 && availableColors.removeValue(player.bodyColor, false)) {
                                    reserved |= (1 << j);
                                    assignedColors.get(j).set(player.bodyColor);
                                }
                            }
                        }
                    }
                    for (int i = 0; i < seats.size; i++) {
                        final int mask = 1 << i;
                        if ((mask & reserved) == 0) { // not reserved
                            // Unreserved seats take the head of the remaining pool, in
                            // `GameSetup.playerColors` order.
                            final Color rndColor = availableColors.removeIndex(0);
                            assignedColors.get(i).set(rndColor);
                        }
                    }
                }
                break;
        }

        for (int i = 0; i < psize; i++) {
            final Color color = assignedColors.get(i);
            game.colors.set(i, color);
        }
    }
}
