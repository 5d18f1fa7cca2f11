/*
 * Keeps a game's match records in one flat byte array, plus a table that maps player UUIDs to
 * small 1-based indexes. Each record has stride header bytes followed by its player bytes, and the
 * next record begins right after them. Every scan therefore walks offsets from 0, advancing by
 * length plus stride each time. Player bytes hold an index or its negation. The query methods
 * count or sum records by those bytes, while prune and removePlayer rewrite the array and set
 * modified.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import app.storage.BitArray;

import java.util.UUID;

public final class GameHistory {
    public final int fixedLength;
    public final Game game;
    public final BitArray data;
    /**
     * Header size: 2 bytes, or 3 when each record stores its own length.
     */
    public final int stride;
    public UUID[] playerIds;
    public boolean modified;

    public GameHistory(int length, Game game) {
        this.fixedLength = length;
        this.game = game;
        // Variable-length records keep their length at offset 2.
        this.stride = (length == -1 ? 1 : 0) + 2;
        this.data = new BitArray();
        this.data.size = 0;
        
        // Player index n (counted from 1) maps to playerIds[n - 1].
        this.playerIds = new UUID[0];
        
        this.modified = true;
    }

    public final int countEntries() {
        final BitArray bits = data;
        int count = 0;
        int offset = 0;
        // Each step skips the record's player bytes plus the header, so an empty array gives 0.
        while (offset < bits.size) {
            int len = recordLength(offset);
            offset += len + stride;
            count += 1;
        }
        return count;
    }

    public final int countMatches(UUID playerId) {
        final byte index = findPlayerIndex(playerId);
        int count = 0;
        if (index >= 0) {
            final BitArray bits = data;
            int offset = 0;
            while (offset < bits.size) {
                final int len = recordLength(offset);
                boolean found = false;
                for (int i = 0; i < len; i++) {
                    byte player = bits.get((offset + stride) + i);
                    // A player counts whether their byte is stored plain or negated.
                    if (player == index || player == -index) {
                        found = true;
                        break;
                    }
                }
                if (found) count++;
                offset += len + stride;
            }
        }
        return count;
    }

    public final int recordLength(int offset) {
        // With fixedLength -1 the length is the header byte at offset 2; otherwise every record
        // has the same length.
        return fixedLength == -1 ? data.get(offset + 2) : fixedLength;
    }

    public final byte addPlayerId(UUID playerId) {
        for (int i = 0; i < playerIds.length; i++) {
            if (playerIds[i] != null && playerIds[i].equals(playerId)) {
                return (byte) (i + 1);
            }
        }
        // Slots freed by removePlayer are reused before the table grows, so indexes already stored
        // for other players stay in place.
        for (int i = 0; i < playerIds.length; i++) {
            if (playerIds[i] == null) {
                playerIds[i] = playerId;
                return (byte) (i + 1);
            }
        }
        // Grows by one slot; the new index equals the new length, so the third player gets 3.
        UUID[] newPlayerIds = new UUID[playerIds.length + 1];
        System.arraycopy(playerIds, 0, newPlayerIds, 0, playerIds.length);
        newPlayerIds[playerIds.length] = playerId;
        playerIds = newPlayerIds;
        
        if (PlayerRegistry.guestId.equals(playerId)) {
            // No player log for guest accounts.
        }
        else {
            Gdx.app.log("GameHistory",
                "Player '" + playerId + "' added to game history " +
                "'" + game.name + "'");
        }
        return (byte) playerIds.length;
    }

    public final byte findPlayerIndex(UUID playerId) {
        for (int i = 0; i < playerIds.length; i++) {
            if (playerIds[i] != null && playerIds[i].equals(playerId)) {
                return (byte) (i + 1);
            }
        }
        // Indexes start at 1, so -1 alone means not found.
        return -1;
    }

    public final float averageScore() {
        BitArray bits;
        int count;
        int offset;
        try {
            bits = data;
            count = 0;
            offset = 0;
            while (offset < bits.size) {
                count += bits.readInt(offset);
                offset += recordLength(offset) + stride;
            }
        }
        catch (Exception e) {
            data.size = 0;              // Corruption detected!
            playerIds = new UUID[0];
            modified = true;
            return 0.0f;
        }
        // The total is divided by 4, not by the number of records: totals of 3 and 5 give 2.0.
        return count / 4.0f;
    }

    public final float scoreOf(UUID playerId) {
        final byte index = findPlayerIndex(playerId);
        int count = 0;
        if (index >= 0) {
            final BitArray bits = data;
            int offset = 0;
            while (offset < bits.size) {
                final int len = recordLength(offset);
                boolean found = false;
                for (int i = 0; i < len; i++) {
                    byte player = bits.get((offset + stride) + i);
                    if (player == index || player == -index) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    // Unlike averageScore, a failure here is not caught.
                    count += bits.readInt(offset);
                }
                offset += len + stride;
            }
        }
        return count / 4.0f;
    }

    public final int countExclusive(UUID playerId) {
        final byte index = findPlayerIndex(playerId);
        final int total;
        if (index == -1) {
            total = 0;
        }
        else {
            boolean otherFound;
            boolean found;
            final BitArray bits = data;
            int offset = 0;
            int count = 0;
            while (offset < bits.size) {
                found = false;
                otherFound = false;
                final int len = recordLength(offset);
                for (int i = 0; i < len; i++) {
                    byte player = bits.get((offset + stride) + i);
                    // A record counts only when this player's byte is negated and no other byte in
                    // it is negative: {-2, 1} counts for index 2, {-2, -1} does not.
                    if (player == -index) {
                        found = true;
                    }
                    else if (player < 0) {
                        otherFound = true;
                    }
                }
                if (found && ! otherFound) {
                    count++;
                }
                offset += len + stride;
            }
            total = count;
        }
        return total;
    }

    public final void prune(PlayerRegistry registry) {
        // Gives the guest a slot before the table length is taken, so records handed over by
        // removePlayer still map to a slot.
        addPlayerId(PlayerRegistry.guestId);
        for (UUID id : playerIds) {
            addPlayerId(id);
        }
        final int playerCount = playerIds.length;
        final boolean[] keep = new boolean[playerCount];
        for (int i = 0; i < playerIds.length; i++) {
            if (playerIds[i] != null) {
                PlayerProfile profile = registry.findProfile(playerIds[i]);
                // A slot is kept only for a registered profile whose isAvatar is true; null slots
                // stay false.
                keep[i] = (profile != null && profile.isAvatar());
                // A missing profile has its records moved to the guest index and its slot cleared;
                // the table length does not change, so playerCount still matches.
                if (profile == null) {
                    // Unlink index for deleted players.
                    removePlayer(playerIds[i]);
                }
            }
        }
        // Drop every record in which no kept player took part.
        for (int offset = 0; offset < data.size; ) {
            boolean found;
            found = false;
            final int len = recordLength(offset);
            for (int i = 0; ! found && i < len; i++) {
                byte player = data.get((offset + stride) + i);
                // Negated bytes map to the same slot: -3 and 3 both give slot 2.
                int index  = Math.abs(player) - 1;
                found = (index >= 0 && index < playerCount && keep[index]);
            }
            if (! found) {
                // Shift all following bytes left, one byte at a time.
                for (int i = 0; i < (len + stride); i++) {
                    // Each pass removes the byte at offset by shifting every later byte left,
                    // carrying each page's first byte into the previous page's last slot; len +
                    // stride passes remove the whole record.
                    final BitArray bitArray = data;
                    // The offset splits into a page number and a position within that page.
                    int startIndex = offset >> bitArray.pageShift;
                    int mask = offset & bitArray.pageMask;
                    for (int j = startIndex;
                            j < bitArray.pages.size;
                            j += 1) {
                        System.arraycopy(bitArray.pages.get(j), mask + 1,
                                bitArray.pages.get(j),
                                mask, bitArray.pageSize - mask - 1);
                        if ((j + 1) < bitArray.pages.size) {
                            bitArray.pages.get(j)[bitArray.pageSize - 1] =
                                bitArray.pages.get(j + 1)[0];
                        }
                        mask = 0;
                    }
                    bitArray.size--;
                }
                modified = true;
            }
            else {
                // The offset only moves past kept records; after a removal the next record has
                // shifted to the same offset.
                offset += len + stride;
            }
        }
    }

    public final void removePlayer(UUID playerId) {
        // Records of the removed player are handed over to the guest.
        byte guestIndex = addPlayerId(PlayerRegistry.guestId);
        final byte index = findPlayerIndex(playerId);
        // An unknown player still leaves the guest slot added.
        if (index == -1) {
            return;
        }
        for (int offset = 0; offset < data.size; ) {
            final int len = recordLength(offset);
            for (int i = 0; i < len; i++) {
                byte player = data.get((offset + stride) + i);
                if (player == index) {
                    data.set((offset + stride) + i, guestIndex);
                }
                else if (player == -index) {
                    data.set((offset + stride) + i, (byte) (-guestIndex));
                }
            }
            offset += len + stride;
        }
        // Clearing the slot lets addPlayerId give this index to another player later.
        playerIds[index - 1] = null;
        modified = true;
    }
}
