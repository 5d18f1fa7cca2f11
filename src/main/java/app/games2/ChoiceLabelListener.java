/*
 * Updates one player's tile text in a PlayerPanel when a change is reported for that player. The
 * kind set at construction decides which game state is read. Kind 0 shows the player's name and
 * value from a MidgameSearch, kind 1 shows the score description from a CrapetteGame2, and any
 * other kind shows a VariantBoardGame value. The widget's world must be of the type its kind
 * expects, or the cast fails.
 */
package app.games2;

import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.widgets.PlayerPanel;

import app.game.ChangeListener;
import app.games.CrapetteGame2;
import app.games.MidgameSearch;
import app.games.VariantBoardGame;

public final class ChoiceLabelListener implements ChangeListener {

        public final int kind;
        public final ZoomControl widget;
        public final PlayerPanel label;

        public ChoiceLabelListener(PlayerPanel label, AnimatedGroup w, int kind) {
            super();
            this.kind = kind;
            this.label = label;
            this.widget = w;
        }

        @Override
        public void onChange(int player) {
            switch (kind) {
                case 0:
                    AnimatedGroup w0 = (AnimatedGroup) widget;
                    label.setTileText(
                            player, ((MidgameSearch) w0.world).spec.getPlayer(player).name
                                    + " - " + ((MidgameSearch) w0.world).getValueModule().describe(player));
                break;
                case 1:
                    label.setTileText(
                            player, ((CrapetteGame2) ((AnimatedGroup) widget).world).scores().describe(player));
                break;
                default:
                    AnimatedGroup w2 = (AnimatedGroup) widget;
                    // A negative value shows a plain "-" instead of the description; for example,
                    // a value of -1 displays "-".
                    label.setTileText(player,
                            ((VariantBoardGame) w2.world).getValueModule().getValue(player) < 0
                            ? "-"
                            : ((VariantBoardGame) w2.world).getValueModule().describe(player));
            }
        }

        /**
         * Shorter constructor that fixes kind at 2, which selects the default VariantBoardGame
         * branch.
         */
        public ChoiceLabelListener(AnimatedGroup w, PlayerPanel label) {
            super();
            this.kind = 2;
            this.widget = w;
            this.label = label;
        }

    }
