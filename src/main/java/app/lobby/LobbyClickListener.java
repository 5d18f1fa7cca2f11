package app.lobby;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

import app.boot.BaseScreen;
import app.font.PixelSnapLabel;
import app.game.PlayerProfile;
import app.game2.GameScreen;
import app.games2.PieceSetChooser;
import app.nearby.EndPoint;
import kotlin.jvm.functions.Function0;
import org.welvidex.bgl.ui.widgets.FlowGroup;
import org.welvidex.fpack.widgets.PlayerCard;
import org.welvidex.fpack.widgets.WidgetFactory;

/**
 * Click handler of the lobby widgets; kind picks the widget, owner is that widget and target what
 * the click acts on. These are the lobby cases of the merged ClickDispatcher and
 * ClickAndKeyListener.
 */
public final class LobbyClickListener extends ClickListener {
    /** A lobby player's card in the host panel (owner LobbyHostPanel, target the PlayerCard). */
    public static final int HOST_PANEL_PLAYER = 0;
    /** The join button of a found host (owner SearchDialog, target the host's EndPoint). */
    public static final int JOIN_HOST = 1;
    /** The nearby card of the mode panel (owner ModeSelectPanel, target the TaskRunner). */
    public static final int MODE_SELECT = 2;
    /** OK in the avatar dialog (owner AvatarSelectDialog, target the FlowGroup of cards). */
    public static final int AVATARS_CONNECT = 3;
    /** A card in the avatar dialog (owner AvatarSelectDialog). */
    public static final int AVATAR_CARD = 4;
    /** A device row of the players list (owner LobbyPlayersTable). */
    public static final int PLAYERS_TABLE = 5;
    /** The host panel (owner LobbyHostPanel). */
    public static final int HOST_PANEL = 6;
    /** Cancel in the search dialog (owner SearchDialog). */
    public static final int SEARCH_CANCEL = 7;
    /** Cancel in the guest's lobby (owner LobbyModal). */
    public static final int MODAL_DISCARD = 8;
    /** The online header (owner OnlineHeader). */
    public static final int HEADER = 9;

    public final Object owner;
    public final Object target;
    public final int kind;

    public LobbyClickListener(Object owner, Object target, int kind) {
        this.owner = owner;
        this.target = target;
        this.kind = kind;
    }

    public LobbyClickListener(Object owner, int kind) {
        this(owner, null, kind);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        switch (kind) {
            case HOST_PANEL_PLAYER: {
                LobbyHostPanel panel = (LobbyHostPanel) owner;
                panel.getContext().sounds.playClick();
                panel.getSelector().onGroupAttached((PlayerCard) target);
                return;
            }
            case JOIN_HOST: {
                SearchDialog s = (SearchDialog) owner;
                s.context.sounds.playClick();
                s.hideWithFade();
                NetworkManager menuController = s.context.networkManager;
                NearbyAddress host = NetworkManager.addressOf((EndPoint) target);
                LobbyState current = menuController.state;
                // An existing guest connection to the same host is kept and nothing else happens.
                if (current instanceof GuestLobbyHandler && ((GuestLobbyHandler) current).target.equals(host)) {
                    return;
                }
                // The old state is closed before it is replaced.
                current.close();
                GameScreen context = menuController.context;
                menuController.state = new GuestLobbyHandler(context, host, menuController.localAddress);
                Array profiles = context.gameState.players.profiles;
                ArrayList<PlayerProfile> list = new ArrayList<>();
                for (Object next : profiles) {
                    PlayerProfile profile = (PlayerProfile) next;
                    // Only avatars of this device can join.
                    if (!profile.dirty && profile.isAvatar()) {
                        list.add(profile);
                    }
                }
                // With no profile, the error is logged and the controller returns offline. With
                // one, it joins directly. With several, the user picks in the avatar dialog.
                if (list.isEmpty()) {
                    Gdx.app.error(menuController.tag, "Needs to create a player first");
                    menuController.resetToOffline();
                } else if (list.size() != 1) {
                    AvatarSelectDialog dialog = new AvatarSelectDialog(context);
                    dialog.setName("LobbyModal");
                    dialog.showOnStage(((BaseScreen) menuController.app.getScreen()).stage);
                } else {
                    menuController.updatePlayers(list.toArray(new PlayerProfile[0]));
                    new LobbyModal(context).showOnStage(((BaseScreen) menuController.app.getScreen()).stage);
                }
                return;
            }
            case MODE_SELECT: {
                ((ModeSelectPanel) owner).gameContext.sounds.playClick();
                ((Function0) target).invoke();
                return;
            }
            case AVATARS_CONNECT: {
                AvatarSelectDialog e = (AvatarSelectDialog) owner;
                e.context.sounds.playClick();
                Array<PlayerProfile> selectedProfiles = new Array<>(PlayerProfile.class);
                FlowGroup g = (FlowGroup) target;
                for (int i = 0; i < g.getChildren().size; i++) {
                    PlayerCard card = (PlayerCard) g.getChildren().get(i);
                    // Only cards carrying the "check" child set by AVATAR_CARD count.
                    if (card.findActor("check") != null) {
                        selectedProfiles.add(card.player);
                    }
                }
                // With nothing selected, the dialog stays open and no players are sent.
                if (selectedProfiles.size > 0) {
                    e.context.networkManager.updatePlayers(selectedProfiles.toArray());
                    // The lobby modal is shown before this dialog fades out.
                    new LobbyModal(e.context).showOnStage(e.getStage());
                    e.hideWithFade();
                }
                return;
            }
            case AVATAR_CARD: {
                event.getStage().cancelTouchFocusExcept(null, null);
                AvatarSelectDialog e = (AvatarSelectDialog) owner;
                e.context.sounds.playClick();
                PlayerCard card = (PlayerCard) event.getListenerActor();
                // A child named "check" marks a selected card, and a second click removes it.
                Actor a = card.findActor("check");
                if (a != null) {
                    a.remove();
                } else {
                    Image icon = new Image(e.context.skin.getDrawable("ui-frame-white"));
                    icon.setName("check");
                    // 8 larger than the avatar and offset by -4, so it overhangs 4 on every side.
                    icon.setSize(e.avatarSize + 8, e.avatarSize + 8);
                    icon.setPosition(-4f, -4f, Align.bottomLeft);
                    card.addActor(icon);
                }
                return;
            }
            case PLAYERS_TABLE: {
                ((LobbyPlayersTable) owner).getContext().sounds.playClick();
                return;
            }
            case HOST_PANEL: {
                if (!event.isHandled()) {
                    LobbyHostPanel e = (LobbyHostPanel) owner;
                    e.getContext().sounds.playClick();
                    new LobbyContent(e.getContext()).showOnStage(e.getStage());
                }
                return;
            }
            case SEARCH_CANCEL: {
                SearchDialog e = (SearchDialog) owner;
                e.context.networkManager.resetToOffline();
                e.context.sounds.playClick();
                e.hideWithFade();
                return;
            }
            case MODAL_DISCARD: {
                LobbyModal m = (LobbyModal) owner;
                GameScreen context = m.context;
                context.sounds.playClick();
                PieceSetChooser discard = new PieceSetChooser(context.skin, context.strings.get("online.discard.title"), context.skin.getDrawable("dark-gray"), context.layout);
                PixelSnapLabel label = new PixelSnapLabel(context.strings.get("online.discard.join.message"), context.skin);
                label.setAlignment(Align.center);
                Table tbl = (Table) discard.choices;
                // The message spans both button columns; the buttons go on the next row.
                tbl.add(label).colspan(2).pad(2f).row();
                Table btn = WidgetFactory.createLocalizedIconWithCaption(context.assets, context.strings, "icon-cancel", "online.discard.yes");
                btn.addListener(new DialogButtonListener(m, discard, 0));
                tbl.add(btn).center().expand();
                btn = WidgetFactory.createLocalizedIconWithCaption(context.assets, context.strings, "icon-play", "online.discard.no");
                btn.addListener(new DialogButtonListener(m, discard, 1));
                tbl.add(btn).center().expand();
                discard.showOnStage(m.getStage());
                return;
            }
            default: {
                OnlineHeader e = (OnlineHeader) owner;
                e.context.sounds.playClick();
                LobbyContent c = new LobbyContent(e.context);
                // The pulse is registered before showOnStage, so the transition of showing the
                // content reaches it.
                c.transitionListeners.add(e.pulse);
                c.showOnStage(e.getStage());
                return;
            }
        }
    }
}
