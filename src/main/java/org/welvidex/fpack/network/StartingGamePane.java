/*
 * Shows a waiting screen while the lobby host prepares a game, with a header naming the host, a
 * game box, the joined players and, where available, the game settings. act polls the network
 * lobby state every frame. When it holds a LobbyGamePreparing with a setup, act brings the game
 * box, the settings box and the player icons in line with that setup. build is then run at most
 * once for all of those changes. layout calls build again when the pane switches between landscape
 * and portrait. dispose releases the game box, the icon texture and any disposable settings
 * content.
 */
package org.welvidex.fpack.network;

import android.opengl.GLES20;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.welvidex.bgl.model.GameSetup;
import org.welvidex.bgl.model.InMemoryPreferences;
import org.welvidex.bgl.model.PlayerProfile;

import unnamed.Actor;
import unnamed.Batch;
import unnamed.FlowGroup;
import unnamed.GameBox;
import unnamed.GameContext;
import unnamed.GameIcon;
import unnamed.GameIconTexture;
import unnamed.Header;
import unnamed.InfoBox;
import unnamed.PlayerIcon;
import unnamed.Setup;
import unnamed.SetupInfoWidget;
import unnamed.GameOptions;
import unnamed.Drawable;

public final class StartingGamePane extends Table implements Disposable {
    private final GameContext context;

    /**
     * The header text is formatted once with the host's name at construction and is not updated
     * afterwards.
     */
    private final Header label;

    private final FlowGroup playerIcons;

    private final InfoBox players;

    private InfoBox infos;

    /**
     * A copy of the option map last used to build the settings box. act compares the live options
     * against it to detect changes.
     */
    private final InMemoryPreferences options;

    /**
     * Loaded together with gameBox; it is unloaded through the asset manager when the game changes
     * or in dispose.
     */
    private GameIconTexture iconTex;

    private GameBox gameBox;

    /**
     * Orientation at the last build, compared in layout to decide whether a rebuild is needed.
     */
    private boolean landscape;

    public final GameContext getContext() {
        return context;
    }

    public StartingGamePane(GameContext context) {
        super(context.skin);
        context.getClass();
        this.context = context;
        this.playerIcons = new FlowGroup();
        this.options = new InMemoryPreferences();
        this.playerIcons.R();
        this.players =
                new InfoBox(
                        context.skin.getDrawable("gray"),
                        context.skin.getDrawable("white"),
                        context.i18n.get("players"),
                        context.skin.get(Label.LabelStyle.class),
                        this.playerIcons);
        String[] args = new String[1];
        args[0] = context.network.getName(context.network.getLobbyHostAddress());
        this.label =
                new Header(
                        context.i18n.format("online.lobby.waiting.game.prepare", args), context.skin);
        this.defaults().space(8.0F);
        this.build();
    }

    private final void build() {
        // The info boxes survive the rebuild and are added again to new cells, so any actions
        // still running on them are cleared first.
        this.players.clearActions();
        Actor infoBox = (Actor) this.infos;
        if (infoBox != null) {
            infoBox.getClass();
            infoBox.clearActions();
        }

        // Only width greater than height counts as landscape; a square pane is laid out as
        // portrait.
        this.landscape = this.getWidth() > this.getHeight();
        this.clearChildren();
        // Half the pane width, capped at 320. For example, a width of 500 gives 250 and a width of
        // 1000 gives 320.
        float wWidth = Math.min(this.getWidth() / 2.0F, 320.0F);
        InfoBox playerBox;
        // In landscape the game box sits on the left with a column of players and settings on the
        // right. In portrait the game box spans both columns and the boxes are stacked below it.
        if (this.landscape) {
            this.add().colspan(2).expand().row();
            this.add(this.label).colspan(2).center().row();
            this.add().colspan(2).expand().row();
            // gameBox is still null before act has seen a setup, and the cell is then left empty.
            // The negative bottom padding lets the box overlap the space below it.
            this.add(this.gameBox).padBottom(-20.0F).expand(1, 4).fill().center();
            Table table = new Table();
            playerBox = this.players;
            table.add((Actor) playerBox).minWidth(wWidth).expand().center().row();
            infoBox = (Actor) this.infos;
            if (infoBox != null) {
                table.add(infoBox).minWidth(wWidth).expand().center().row();
            }

            this.add((Actor) table).expand(1, 4).center();
            this.row();
        } else {
            this.add().colspan(2).expand().row();
            this.add(this.label).colspan(2).center().row();
            this.add().colspan(2).expand().row();
            this.add((Actor) this.gameBox).padBottom(-110.0F).colspan(2).expand(1, 4).fill().center().row();
            infoBox = (Actor) this.infos;
            playerBox = this.players;
            if (infoBox != null) {
                this.add((Actor) playerBox).minWidth(wWidth).expand().colspan(2).row();
                this.add(this.infos).minWidth(wWidth).expand().colspan(2);
            } else {
                this.add((Actor) playerBox).minWidth(wWidth).expand().colspan(2);
            }

            this.row();
        }
    }

    public void act(float delta) {
        super.act(delta);
        // Runs every frame, but nothing changes unless the lobby is preparing a game and its setup
        // is already set.
        Object lobbyState = this.context.network.getLobbyState();
        if (lobbyState instanceof LobbyGamePreparing) {
            LobbyGamePreparing state = (LobbyGamePreparing) lobbyState;
            if (state.getSetup() != null) {
                // Collects whether any of the three syncs below changed something, so build runs
                // at most once per frame.
                boolean rebuild = false;
                if (this.gameBox != null) {
                    int gameId = this.gameBox.n.a_2;
                    GameSetup<?> setup = state.getSetup();
                    setup.getClass();
                    // A different game id means the host switched games. The old box is removed,
                    // disposed and set to null, and its icon texture is unloaded, so the next
                    // block builds a fresh one.
                    if (gameId != setup.game.a_2) {
                        Actor box = (Actor) this.gameBox;
                        box.getClass();
                        box.remove();
                        this.gameBox.dispose();
                        this.gameBox = null;
                        rebuild = true;
                        GameIconTexture icon = this.iconTex;
                        if (icon != null) this.context.assets.unload(icon.a);

                        this.iconTex = null;
                    }
                }

                if (this.gameBox == null) {
                    GameSetup<?> setup = state.getSetup();
                    setup.getClass();
                    Setup game = setup.game;
                    // The game's icon texture is set up with the asset manager before the GameBox
                    // for that game is created.
                    this.iconTex = GameIcon.a(game.d);
                    this.iconTex.e(this.context.assets);
                    this.gameBox =
                            new GameBox(
                                    this.context.assets,
                                    this.context.session.i18n,
                                    state.getSetup().game);
                    GameBox box = this.gameBox;
                    box.getClass();
                    box.I = true;
                    rebuild = true;
                }

                GameSetup<?> setup = state.getSetup();
                setup.getClass();
                GameOptions gameOptions = setup.getOptions();
                gameOptions.getClass();
                InMemoryPreferences ops = (InMemoryPreferences) gameOptions;
                Map optionMap = ops.getMap();
                optionMap.getClass();

                // Recreate the settings panel as soon as any option differs from the cached copy
                for (Map.Entry entry : (Set<Map.Entry>) optionMap.entrySet()) {
                    if (Objects.equals(this.options.getMap().get(entry.getKey()), entry.getValue())) {
                        continue;
                    }

                    InfoBox infoBox = this.infos;
                    // Content of the old settings box is disposed only when it implements
                    // Disposable, before the box is dropped.
                    if (infoBox != null && infoBox.j instanceof Disposable) {
                        Actor content = infoBox.j;
                        content.getClass();
                        ((Disposable) content).dispose();
                    }

                    this.infos = null;
                    // The cache is emptied and refilled from the setup's current values, so the
                    // next frame compares against the new options.
                    this.options.clear();
                    Map<String, ?> values = ops.get_3();
                    values.getClass();
                    for (Map.Entry<String, ?> value : values.entrySet()) {
                        ((HashMap) this.options.getMap()).put(value.getKey(), value.getValue());
                    }

                    SetupInfoWidget infoWidget = setup.game.t;
                    infoWidget.getClass();
                    Actor settings = infoWidget.i(state.getSetup());
                    // When the game's setup info widget returns null, no settings box is made and
                    // build leaves out that row.
                    if (settings != null) {
                        Drawable background = this.context.skin.getDrawable("gray");
                        Drawable border = this.context.skin.getDrawable("white");
                        String title = this.context.i18n.get("game.settings");
                        Label.LabelStyle style = this.context.skin.get(Label.LabelStyle.class);
                        this.infos = new InfoBox(background, border, title, style, settings);
                    }

                    rebuild = true;
                    break;
                }

                Array<PlayerProfile> profiles = setup.getPlayers();

                // Remove icons of players that left the setup
                int i = 0;
                // The index advances only when an icon is kept, because removeActor shifts the
                // following children down one place.
                while (i < this.playerIcons.getChildren().size) {
                    Object child = this.playerIcons.getChildren().get(i);
                    child.getClass();
                    PlayerIcon icon = (PlayerIcon) child;
                    PlayerProfile found = null;
                    profiles.getClass();
                    Iterator<PlayerProfile> iterator = profiles.iterator();

                    while (iterator.hasNext()) {
                        PlayerProfile profile = iterator.next();
                        // Players are matched by profile id rather than by object, so a new
                        // profile object for the same player keeps its icon.
                        if (Objects.equals(profile.getId(), icon.profile.getId())) {
                            found = profile;
                            break;
                        }
                    }

                    if (found == null) {
                        this.playerIcons.removeActor(icon);
                        rebuild = true;
                    } else {
                        i++;
                    }
                }

                // Add icons for players that joined the setup
                for (PlayerProfile profile : profiles) {
                    Iterable children = (Iterable) this.playerIcons.getChildren();
                    children.getClass();
                    Iterator childIterator = children.iterator();

                    Object existing;
                    while (true) {
                        if (childIterator.hasNext()) {
                            existing = childIterator.next();
                            PlayerIcon icon = (PlayerIcon) existing;
                            UUID id = profile.getId();
                            icon.getClass();
                            if (!Objects.equals(id, icon.profile.getId())) {
                                continue;
                            }
                        } else existing = null;
                        break;
                    }

                    if (existing == null) {
                        this.playerIcons.addActor(
                                new PlayerIcon(
                                        this.context.assets,
                                        this.context.session.i18n,
                                        64.0F,
                                        profile,
                                        false));
                        rebuild = true;
                    }
                }

                if (rebuild) this.build();
            }
        }
    }

    public void layout() {
        super.layout();
        // build updates landscape itself, so this rebuild happens once per orientation change and
        // does not repeat on later layouts.
        boolean isLandscape = this.getWidth() > this.getHeight();
        if (isLandscape != this.landscape) this.build();
    }

    public void draw(Batch batch, float parentAlpha) {
        batch.getClass();
        // Pending batched drawing is flushed before the buffer is cleared, so what was drawn
        // earlier is sent to the GPU first.
        batch.flush();
        // Clear the depth buffer before drawing the pane
        GLES20.glDepthMask(true);
        GLES20.glClear(256);
        super.draw(batch, parentAlpha);
    }

    public void dispose() {
        GameBox box = this.gameBox;
        // gameBox and iconTex are null until act has seen a setup, hence the checks before
        // releasing them.
        if (box != null) box.dispose();

        if (this.iconTex != null) this.context.assets.unload(this.iconTex.a);

        InfoBox infoBox = this.infos;
        if (infoBox != null && infoBox.j instanceof Disposable) {
            Actor content = infoBox.j;
            content.getClass();
            ((Disposable) content).dispose();
        }
    }
}
