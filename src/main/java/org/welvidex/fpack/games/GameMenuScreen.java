/*
 * Extends the circle menu with game-screen options and routes each selected option through `host`,
 * the screen that owns the stage, config, session and context. Two options get custom entries in
 * `createOption`, and any other option is left to the superclass. On selection, options that open
 * panels register the host's pause toggle as a transition listener, so the game pauses while the
 * panel is open. Contact may first ask to discard a running online game; the confirmation calls
 * back through `ClickAction` kind 0, which sets `discardConfirmed` and re-runs the option.
 */
package org.welvidex.fpack.games;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Json;

import app.lobby.DiscardDialog;

import app.game2.FeedbackMailSender;

import app.games2.PieceSetChooser;

import app.font.PixelSnapLabel;

import app.game.Snapshot;

import app.lobby.GuestLobbyHandler;
import app.lobby.NetworkManager;

import org.welvidex.bgl.ui.games.ClickAndKeyListener;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.widgets.CircleMenuWidget;
import org.welvidex.fpack.widgets.PrivacyPanel;
import org.welvidex.fpack.widgets.WidgetFactory;

/** Circle menu with the options of the game screen.
 *
 */
public final class GameMenuScreen extends CircleMenuWidget {

    /**
     * Gives every option access to its owning screen, including stage, context, config, game
     * widget and session.
     */
    public final GameScreen host;

    /**
     * Once true, the contact option no longer asks for discard confirmation; within this class
     * only `ClickAction` kind 0 sets it.
     */
    public boolean discardConfirmed=false;

    public GameMenuScreen(GameScreen host, app.game2.GameScreen listener, String... options) {
        // `host` is assigned before the superclass constructor runs, so overridden methods that
        // read `host` find it set if the superclass calls them during construction.
        this.host=host;
        super(listener, options);
    }

    @Override
    public final Table createOption(final String option) {
        if ("new-game".equals(option)) {
            // The new-game entry is a player badge for the current game definition instead of the
            // default icon and label.
            return WidgetFactory.createPlayerBadge(host.context.assets,
                    this.bundle, host.config.gameDef, "options."+option, false);
        }

        if("privacy".equals(option)) {
            // The label key ends in ".info" when preferences are unlocked and in ".settings"
            // otherwise.
            final String key="options.privacy".concat((host.context.preferences.isUnlocked()) ? ".info" : ".settings");
            Table t=WidgetFactory.createLabeledIcon(this.assets, this.bundle, "lock", key);
            final Actor i=t.findActor("icon");
            // Only the icon child of the privacy entry is scaled down to three quarters.
            i.setScale(0.75f);
            return t;
        }
        return super.createOption(option);
    }

    @Override
    public final void onOptionSelected(final String option) {
        if ("new-game".equals(option)) {
            // New game goes through the host's end dialog, called with false.
            host.showEndDialog(false);
        } else if("home".equals(option) || "escape".equals(option)) {
            app.game2.GameScreen g= host.context;
            final NetworkManager nm=g.networkManager;
            if(nm!=null) {
                // A guest in an online lobby must confirm leaving; exit runs only as the dialog's
                // callback, and the early return keeps the direct exit below from firing.
                if(nm.state instanceof GuestLobbyHandler) {
                    Runnable r=()->host.exit();
                    DiscardDialog.show(g, host.stage, r);
                    return;
                }
            }
            host.exit();
        } else if ("rules".equals(option)) {
            GameScreen.showRules(host);
        } else if("stats".equals(option)) {
            ModalBackground dialog=host.config.createStatsDialog();
            dialog.addTransitionListener(host.pauseToggle);
            dialog.showOnStage(host.stage);
        } else if("privacy".equals(option)) {
            PrivacyPanel pp=new PrivacyPanel (host.context);
            pp.addTransitionListener(host.pauseToggle);
            pp.showOnStage(host.stage);
        } else if ("contact".equals(option)) {
            // With no feedback sender configured, contact does nothing.
            if(host.context.feedbackSender != null) {
                // The prompt appears only if no discard was confirmed yet, the game world has no
                // stage and the game spec has online players.
                if(!discardConfirmed && host.gameWidget!=null && !((AnimatedGroup)host.gameWidget).world.hasStage() &&
                        ((AnimatedGroup)host.gameWidget).world.spec.hasOnlinePlayers()) {
                    // ask before discarding the running game
                    app.game2.GameScreen gs = host.context;
                    PieceSetChooser dialog = new PieceSetChooser (gs.skin, gs.strings.get("online.discard.game.title"),
                            gs.skin.getDrawable("dark-gray"),
                            gs.layout);
                    dialog.addTransitionListener(host.pauseToggle);
                    Label l = new PixelSnapLabel(gs.strings.get("online.discard.game.info"), gs.skin);
                    l.setAlignment(Align.center);
                    Table table = (Table) dialog.content;
                    table.add(l).colspan(2).pad(2).row();
                    Actor niy = WidgetFactory.createLabeledIcon(gs.assets, gs.strings, "icon-cancel", "online.discard.game.yes");
                    // The yes entry hides the dialog, sets `discardConfirmed`, goes offline unless
                    // in the lobby, and calls this method again with "contact".
                    niy.addListener(new ClickAction(this, dialog, option, 0));
                    table.add(niy).center().expand();
                    Actor nin = WidgetFactory.createLabeledIcon(gs.assets, gs.strings, "icon-play", "online.discard.game.no");
                    // The no entry gets a ClickAndKeyListener built with 3, this menu and the
                    // dialog.
                    nin.addListener(new ClickAndKeyListener(3, this, dialog));
                    table.add(nin).center().expand();
                    dialog.showOnStage(host.stage);
                    return;
                } else if(host.gameWidget!=null && !((AnimatedGroup)host.gameWidget).world.hasStage()) {
                    final Snapshot s=new Snapshot(((AnimatedGroup)host.gameWidget).world.spec,host.gameSession.toBytes(),14);
                    final Json json = new Json();
                    json.toJson(s, Snapshot.class);
                }
                app.game2.GameScreen gs = host.context;
                // The mail is given the string bundle, the flavor name and the localized name of
                // the current game.
                gs.feedbackSender.sendFeedbackMail(
                        gs.strings,
                        gs.flavor.name,
                        gs.gameState.bundle.get(host.config.gameDef.name));
            }
        } else if ("settings".equals(option) && host.gameWidget!=null) {
            // Settings runs only when a game widget exists; any option not matched here is
            // ignored.
            ModalBackground dialog=host.config.createSettingsDialog(host.gameWidget);
            dialog.addTransitionListener(host.pauseToggle);
            dialog.showOnStage(host.stage);
            return;
        }
    }
}
