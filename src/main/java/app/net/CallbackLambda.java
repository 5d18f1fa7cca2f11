/*
 * Seats a player profile in an avatar selector. `invoke` calls `selectProfile` for every kind and
 * returns `Unit`. With kind 8 the target is an `AvatarSlot`, and the profile goes into that slot's
 * own seat. Any other kind treats the target as the `AvatarSelector` itself: it first advances the
 * selector's turn index past slots whose player already has the profile's type, then seats the
 * profile there. Guest profiles get a card from the guest pool and AI profiles a card from the AI
 * pool; any other profile is left unseated.
 */
package app.net;

import java.util.ArrayList;

import app.game.PlayerProfile;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.welvidex.fpack.widgets.AvatarSelector;
import org.welvidex.fpack.widgets.PlayerCard;
import org.welvidex.fpack.widgets.AvatarSlot;

public final class CallbackLambda extends Lambda implements Function1 {
    /**
     * Only the value 8 is special; every other value selects turn-based seating.
     */
    public final int kind;
    /**
     * Its type depends on `kind` and it is cast without a check, so a mismatched pair fails with
     * `ClassCastException` when the callback fires.
     */
    public final Object target;

    public CallbackLambda(Object target, int kind) {
        super(1);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 8:
                selectProfile((PlayerProfile) obj);
                return unit;
            default:
                selectProfile((PlayerProfile) obj);
                return unit;
        }
    }

    public final void selectProfile(PlayerProfile playerProfile) {
        switch (this.kind) {
            case 8:
                Intrinsics.checkNotNullParameter(playerProfile, "profile");
                // There is no return here, so after the guest branch control still reaches the AI
                // check below.
                if (playerProfile.isGuest()) {
                    AvatarSlot slot = (AvatarSlot) this.target;
                    AvatarSelector avatarSelector = slot.selector;
                    PlayerCard player = avatarSelector.guestPool.addIcon(playerProfile);
                    avatarSelector.assignSeat(slot.seat, player);
                }
                if (playerProfile.isAi()) {
                    AvatarSlot slot = (AvatarSlot) this.target;
                    AvatarSelector avatarSelector2 = slot.selector;
                    PlayerCard player2 = avatarSelector2.aiPool.addIcon(playerProfile);
                    avatarSelector2.assignSeat(slot.seat, player2);
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(playerProfile, "profile");
                AvatarSelector avatarSelector3 = (AvatarSelector) this.target;
                int size = avatarSelector3.slots.size();
                // The loop runs at most once per slot, so it ends after one full pass even if
                // every slot matches. Example: with 4 slots and turnIndex 3, where slots 3 and 0
                // match the type and slot 1 does not, turnIndex goes 3→0→1 and then stops. With no
                // slots the loop is skipped and turnIndex is used unchanged.
                for (int i = 0; i < size; i++) {
                    ArrayList arrayList = avatarSelector3.slots;
                    if (((AvatarSlot) arrayList.get(avatarSelector3.turnIndex)).card.player.type != playerProfile.type) {
                        break;
                    }
                    // The modulo wraps the index from the last slot back to slot 0.
                    avatarSelector3.turnIndex = (avatarSelector3.turnIndex + 1) % arrayList.size();
                }
                if (playerProfile.isGuest()) {
                    PlayerCard player3 = avatarSelector3.guestPool.addIcon(playerProfile);
                    avatarSelector3.assignSeat(avatarSelector3.turnIndex, player3);
                    return;
                } else if (playerProfile.isAi()) {
                    PlayerCard player4 = avatarSelector3.aiPool.addIcon(playerProfile);
                    avatarSelector3.assignSeat(avatarSelector3.turnIndex, player4);
                    return;
                } else {
                    return;
                }
        }
    }
}
