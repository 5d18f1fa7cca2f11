/*
 * Paged panel where players are chosen before a game starts. The constructor hands PagedPanel a
 * play title and a home or back button, then builds the phone nine-patch for the seat layout. It
 * also registers the header pane and puts the avatar selector on the player.select page.
 * refreshSeats rebuilds the header and adds or drops the seat layout pane to match the selection,
 * while layout keeps the header only while it fits. On dismiss, buildSetup turns the selection
 * into a GameSetup, its seats and angles are saved to settings, and then the listener is called.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

import java.util.UUID;

import app.game2.GameAssets;
import app.game2.GameScreen;
import app.game2.GameSettings;
import com.badlogic.gdx.assets.AssetManager;
import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.core4.PaddingLayout;
import app.core4.SoundManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import app.font.PixelSnapLabel;
import app.game.Game;
import app.game.GameSetup;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;

public class PlayerSelectPanel extends PagedPanel {

    public final GameScreen context;
    public final AuthReceiverManager listener;
    public final Game game;
    public final AvatarSelector playerList;
    public final PlayerLayout seatPanel;
    public final OptionTable header;
    /**
     * Null until seatPanel reports flags. It is set and cleared only by refreshSeats.
     */
    public OptionTable seatLayout;


    public PlayerSelectPanel(GameScreen screen, Game game, boolean nextPanelIsHome, AuthReceiverManager listener) {
        PaddingLayout safeArea = screen.layout;
        SoundManager support = screen.sounds;
        I18NBundle bundle = screen.strings;
        GameSettings settings = screen.settings;
        AssetRequest skinRef = GameAssets.skin;
        AssetManager assets = screen.assets;
        Skin skin = (Skin) assets.get(skinRef.fileName, skinRef.type);

        // Title of the play button: game icon with a play icon over it
        Table table = new Table(skin);
        Group icon = new ShaderToggleButton(assets);
        AssetRequest iconRef = GameAssets.iconAsset(game.name);
        Texture texture = (Texture) assets.get(iconRef.fileName, iconRef.type);
        Actor gameImage = new Image(texture);
        gameImage.setSize(64.0F, 64.0F);
        Drawable playDrawable = ((Skin) assets.get(skinRef.fileName, skinRef.type)).getDrawable("icon-play");
        Actor playImage = new Image(playDrawable);
        playImage.setSize(64.0F, 64.0F);
        // The play icon is the same size as the game icon but shifted right 24 and down 8. It
        // overlaps the game icon's lower right and reaches outside the 64-unit cell.
        playImage.setPosition(24.0F, -8.0F);
        icon.addActor(gameImage);
        icon.addActor(playImage);
        table.add(icon).size(64.0F).row();
        table.add(new PixelSnapLabel(bundle.get("play"), table.getSkin()));
        table.pack();

        // nextPanelIsHome picks both the icon and the caption key of the dismiss button.
        super(safeArea, assets, support, bundle, settings, table, WidgetFactory.createLocalizedIconWithCaption(assets, screen.strings, nextPanelIsHome ? "icon-home" : "icon-back", nextPanelIsHome ? "main.menu" : "cancel"));
        this.context = screen;
        this.listener = listener;
        this.game = game;

        MathUtils.clamp(screen.settings.playerCount, 1, 6);

        // Builds the "phone" nine-patch from the atlas region splits and pads
        AssetRequest atlasRef = GameAssets.phoneAtlas;
        // Unloaded again in dispose.
        atlasRef.load(assets);
        Skin screenSkin = screen.skin;
        Array regions = ((TextureAtlas) assets.get(atlasRef.fileName, atlasRef.type)).getRegions();
        NinePatch phone = null;
        // Takes the first region named phone. Its split values are passed as left, right, top and
        // bottom, and its pad values, when present, in the same order.
        for (int i = 0, n = regions.size; i < n; i++) {
            AtlasRegion region = (AtlasRegion) regions.get(i);
            if (!region.name.equals("phone")) {
                continue;
            }
            int[] splits = region.findValue("split");
            if (splits == null) {
                throw new IllegalArgumentException("Region does not have ninepatch splits: phone");
            }
            phone = new NinePatch(region, splits[0], splits[1], splits[2], splits[3]);
            int[] pads = region.findValue("pad");
            if (pads != null) {
                phone.setPadLeft(pads[0]);
                phone.setPadRight(pads[1]);
                phone.setPadTop(pads[2]);
                phone.setPadBottom(pads[3]);
            }
            break;
        }

        seatPanel = new PlayerLayout(screenSkin, new NinePatchDrawable(phone), screen.strings, screen.sounds, screen.settings);

        header = new OptionTable();
        // Any header already registered under this key is removed before being replaced, so only
        // one stays attached.
        ObjectMap frames = this.panes;
        Actor previous = (OptionTable) frames.get("player.select.header");
        if (previous != null) {
            previous.remove();
        }
        frames.put("player.select.header", header);
        addActor(header);

        playerList = new AvatarSelector(screen, game);

        var refreshCallback = new RefreshCallback(this);
        playerList.listeners.add(refreshCallback);
        // Invoked once directly so the current selection is applied without waiting for the first
        // change.
        refreshCallback.onSelected(playerList);

        var d = getPaneLabel("player.select");
        d.setText(screen.strings.get("players"));
        getPageTable("player.select").setBackground((Drawable) null);

        // Left part: avatar selector
        getPageTable("player.select").add(playerList).expand().fill();

        refreshSeats();
    }


    /**
     * Rebuilds the header from the current selection, then adds or removes the seat layout frame
     * to follow seatPanel.hasFlags().
     */
    public void refreshSeats() {
        // Returns early until the constructor has assigned playerList.
        if (playerList == null) return;

        var playerListContent = playerList.collectPlayers(null);
        var rootSetup = game.createState(playerListContent);

        // Seat tags header
        header.clearChildren();
        // Tags appear only with two or more players, with a vs label between neighbors. Three
        // players give five cells.
        if (rootSetup.players.size > 1)
            for (int i = 0; i < rootSetup.players.size; i++) {
                if (i > 0) header.add(new PixelSnapLabel("vs", context.skin));

                var pxx = rootSetup.getPlayer(i);

                var header0 = new Group();
                // Inside the 64 by 64 tag, the icon fits a 60 by 60 box at 4,4. The name runs
                // across the bottom at 2,2, 60 wide, with an ellipsis.
                var pxname = new Image(pxx.resolveIcon(context.skin), Scaling.fit);
                pxname.setPosition(4.0f, 4.0f);
                pxname.setSize(60, 60);

                var pxic = new PixelSnapLabel(pxx.name, context.skin, "default-gray-back");
                pxic.setEllipsis(true);
                pxic.setAlignment(Align.center);
                pxic.setPosition(2f, 2f);
                pxic.setSize(60, pxic.getPrefHeight());

                header0.addActor(pxname);
                header0.addActor(pxic);
                header0.setSize(64, 64);
                header0.setTouchable(Touchable.enabled);
                header.add(header0);
            }

        // With more players than game.maxValue(), an info label is laid over the top of the
        // header.
        if (rootSetup.players.size > game.maxValue()) {
            var maxSeatsMess = context.strings.get("race.mode.header.info");
            Label fit = new PixelSnapLabel(maxSeatsMess, context.skin, "default-brown-back");
            fit.setAlignment(Align.center);
            // A fill-parent table is laid over the header so the info label sits along its top.
            var t = new Table();
            t.setFillParent(true);
            t.add(fit).expand().fillX().top();
            header.addActor(t);
        }

        // Seat layout
        var seatPanel = this.seatPanel;
        seatPanel.setPlayers(rootSetup);
        // The seat layout pane is created once when flags appear and removed when they disappear.
        // A seat.layout entry present while seatLayout is null raises an error instead of adding a
        // second pane.
        if (seatPanel.hasFlags() && seatLayout == null) {
            ObjectMap frames = this.panes;
            if ((OptionTable) frames.get("seat.layout") != null) {
                throw new GdxRuntimeException("Frame already created !");
            }
            var layout = new OptionTable();
            layout.activeFlag = true;
            layout.add(seatPanel).expand().fill();
            frames.put("seat.layout", layout);
            addActor(layout);
            seatLayout = layout;
        } else if (!seatPanel.hasFlags() && seatLayout != null) {
            removePane(seatLayout);
            seatLayout = null;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        GameAssets.phoneAtlas.unload(context.assets);
    }

    @Override
    public final void layout() {
        super.layout();
        final var table = getPane("player.select");
        // The header stays only if the page height plus 10 plus the header height fits. A page of
        // 300 and a header of 64 give 374, so a paneHeight of 360 removes the header.
        var totalY = table.getPrefHeight() + 10;

        totalY += header.getPrefHeight();
        validate();
        var keepHeader = totalY <= paneHeight;
        if (keepHeader && header.getParent() == null) {
            ObjectMap frames = this.panes;
            Actor previous = (OptionTable) frames.get("player.select.header");
            if (previous != null) {
                previous.remove();
            }
            frames.put("player.select.header", header);
            addActor(header);
            header.remove();
            // The header ends up registered under its key and placed directly before the page
            // table among the children, so it draws beneath the table.
            this.addActorBefore(table, header);
        } else if (!keepHeader && header.getParent() != null) {
            removePane(header);
        }
    }

    @Override
    public final void onDismiss(boolean aborted) {
        hideWithFade();
        // Save selection
        var g = buildSetup();
        // Counts the guests; every guest is stored under the one guest id.
        var krandom = 0;
        for (int i = 0; i < g.players.size; i++) {
            PlayerProfile pxx = g.getPlayer(i);
            var container = context.settings;
            // updateSeat gets the game, the seat index and the profile. The angle goes into
            // seatPositions, keyed by the id as text.
            container.updateSeat(this.game, i, pxx);

            UUID uuid;
            if (pxx.isGuest()) {
                // All guests share one id, so their positions overwrite one another and only the
                // last guest's angle remains.
                uuid = PlayerRegistry.guestId;
                krandom++;
            } else {
                uuid = pxx.id;
            }
            float rot = g.getPosition(i);
            container.seatPositions.put(uuid.toString(), rot);
        }

        var callback = this.listener;
        if (callback != null) {
            callback.createGame(!aborted ? null : g);
        }
    }

    public final GameSetup buildSetup() {
        var seatPanel = this.seatPanel;
        GameSetup g = seatPanel.layoutState.game;
        // With seat flags, the arrangement from seatPanel is used as is. Otherwise a fresh setup
        // is built from the selector and given angles here.
        var useFree = !seatPanel.hasFlags();
        if (useFree) {
            var list = playerList.collectPlayers(null);
            g = game.createState(list);
            var ppx = g.seats;
            var fixedIndex = -1;
            // The index of the first seat holding a non-guest is passed to rotate, or -1 when
            // every seat holds a guest.
            for (int i2 = 0; i2 < ppx.size; i2++) {
                PlayerProfile pxx = (PlayerProfile) ppx.get(i2);
                if (!pxx.isGuest()) {
                    fixedIndex = i2;
                    break;
                }
            }
            g.rotate(fixedIndex);
            g.setAngle(0f, 0);
            // Player 0 sits at 0, and two players face each other at 180. With more players, the
            // rest spread over 260 degrees from 95; for four players that gives 95, about 181.7
            // and about 268.3.
            if (g.players.size == 2)
                g.setAngle(180f, 1);
            else
                for (int i = 1; i < g.players.size; i++) {
                    g.setAngle((i - 1) * 260f / (g.players.size - 1) + 95f, i);
                }
        }
        // Positions are recomputed from the angles. Options from a state built for the same
        // players are then merged in, and the game's constraints are applied last.
        g.recalculatePositions();
        var result = game.createStateWithPlayers(g.players);
        g.options.putAll(result.options.values);
        game.applyConstraints(g);
        return g;
    }

    @Override
    public final void setParent(Group g) {
        super.setParent(g);
        // Keeps the seat layout pane last among its parent's children, so it draws above the other
        // panes.
        if (seatLayout != null) seatLayout.toFront();
    }

}
