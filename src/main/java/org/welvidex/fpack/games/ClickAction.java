/*
 * Handles clicks for the game's menus and pickers through one listener class, choosing its
 * behaviour by the integer `kind` given at construction. Each branch casts `owner`, `payload` and
 * `data` to the types its callers pass. Kind 0 confirms discarding a running game and re-runs the
 * menu option. Kind 3 runs a circle-menu option. Kinds 4, 6 and 7 build and show a scrolling
 * picker dialog for backgrounds, domino tiles and mahjong tiles. Kind 5 hands off to the dice
 * dialog. All other kinds apply a chosen player profile.
 */
package org.welvidex.fpack.games;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Scaling;

import app.ads2.FirebaseAnalyticsService;

import com.badlogic.gdx.assets.AssetManager;



import app.core4.AnalyticsTracker;
import app.core4.Layout;
import app.core4.LayoutTable;

import app.game2.DominoSkin;
import app.game2.GameAssets;
import app.game2.TileSpriteFactory;

import app.games2.ChildSpacingGroup;
import app.games2.PieceSetChooser;

import app.font.PixelSnapLabel;

import app.game.CellUtil;
import app.game.ChainNode;
import app.game.PlayerProfile;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.lobby.LobbySession;
import app.lobby.NetworkManager;

import org.welvidex.bgl.ui.widgets.LifecycleHook;
import org.welvidex.bgl.ui.widgets.CardFaceActor;
import org.welvidex.bgl.ui.widgets.SpriteActor;
import org.welvidex.fpack.widgets.BackgroundSwitcher;
import org.welvidex.fpack.widgets.CardGameWidget;
import org.welvidex.fpack.widgets.CircleMenuWidget;
import org.welvidex.fpack.widgets.ConditionalImage;
import org.welvidex.fpack.widgets.IconSelectButton;
import org.welvidex.fpack.widgets.PanelLayoutGroup;
import org.welvidex.fpack.widgets.PlayerCard;
import org.welvidex.fpack.widgets.PlayerSelectListener;
import org.welvidex.fpack.widgets.ResourceReleaser;
import org.welvidex.fpack.widgets.SelectDiceButton;
import org.welvidex.fpack.widgets.SelectDominoButton;
import org.welvidex.fpack.widgets.SelectMahjongButton;
import org.welvidex.fpack.widgets.SkinSelectListener;
import org.welvidex.fpack.widgets.SnapScrollPane;

/**
 * All four fields are fixed at construction and read only in `clicked`, where `kind` picks the
 * branch and the other three are cast to whatever types that branch expects.
 */
public final class ClickAction extends ClickListener {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final Object data;

    /**
     * General constructor: the caller supplies `kind`, and `owner`, `payload` and `data` must
     * match the casts in that kind's branch.
     */
    public ClickAction(WidgetGroup owner, Disposable payload, Object data, int kind) { this.kind=kind; this.owner=owner; this.payload=payload; this.data=data; }
    /**
     * Fixes `kind` at 8, which no case label names, so these listeners always take the default
     * branch.
     */
    public ClickAction(PlayerSelectListener owner, PlayerCard data, PieceSetChooser payload) { kind=8; this.owner=owner; this.data=data; this.payload=payload; }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        // A wrong pairing of kind and object types fails here with a ClassCastException rather
        // than at construction.
        switch (kind) {
            case 0: {
            // Kind 0: the owner is the game menu, the payload is the discard-confirmation dialog
            // and the data is the option string that opened it.
            GameMenuScreen menu = (GameMenuScreen)owner;
            app.game2.GameScreen g = menu.host.context;
            g.sounds.playClick();
            ((PieceSetChooser)payload).hide();
            // Setting this before re-running the option makes the menu's contact branch skip its
            // discard prompt and go straight on to sending feedback.
            menu.discardConfirmed=true;
            NetworkManager nm=g.networkManager;
            // Drops to offline play unless the network manager is in its lobby state.
            if(nm!=null&&!(nm.state instanceof LobbySession)) nm.resetToOffline();
            menu.onOptionSelected((String)data);
            return; }
            case 3: {
            // Kind 3: a circle-menu option, with the game screen as payload and the option string
            // as data.
            CircleMenuWidget cw = (CircleMenuWidget)owner;
            cw.busy=true;
            ((app.game2.GameScreen)payload).sounds.playClick();
            AnalyticsTracker tracker = cw.analytics;
            // The analytics event is logged only when a tracker is present; the click itself works
            // without one.
            if(tracker!=null) ((FirebaseAnalyticsService)tracker).logEvent("ui_button_press","option",(String)data);
            cw.onOptionSelected((String)data);
            cw.collapse();
            return; }
            case 4: {
            // Kind 4: builds the background picker, a horizontal row of nine background previews
            // inside a full-screen dialog.
            app.game2.GameScreen g = (app.game2.GameScreen)payload;
            g.sounds.playClick();
            Stage stage = ((IconSelectButton)owner).getStage();
            LifecycleHook l = (LifecycleHook)data;
            int defaultbg = IconSelectButton.STATE_NORMAL;
            final Layout layout = g.layout;
            final Skin skin = g.skin;
            final LayoutTable content = layout.toTable(skin);
            content.setFillParent(true);
            final BackgroundSwitcher[] switchers = new BackgroundSwitcher[9];
            final CardGameWidget scroll = new CardGameWidget();
            final Drawable dragHandle = skin.getDrawable ("black");
            // The dialog receives the `switchers` array before it is filled, and it sees the nine
            // entries stored in the loop below because arrays are passed by reference.
            final ResourceReleaser dialog = new ResourceReleaser(dragHandle, switchers, 4);
            // The lifecycle hook is optional; with none, the dialog simply has no extra transition
            // listener.
            if (l != null) dialog.addTransitionListener(l);
            dialog.state = 2;
            dialog.setFillParent(true);
            dialog.addActor(content);
            ((Table) scroll.getActor()).add().minWidth(scroll.leftOffset()).expand();
            for (int i = 0; i < 9; ++i) {
                ChildSpacingGroup tileGroup = new ChildSpacingGroup(1);
                final AssetManager assetManager = g.assets;
                final BackgroundSwitcher bg = new BackgroundSwitcher(assetManager, i);
                switchers[i] = bg;
                bg.locked = true;
                bg.showBorder = true;
                tileGroup.addActor(bg);
                // The preview's index is stored as the group's user object, and the select
                // listener (mode 0) gets the scroll pane, stage and dialog it needs to react to a
                // pick.
                tileGroup.setUserObject(i);
                tileGroup.addListener(new SkinSelectListener (g, scroll, stage, dialog, 0));
                ((Table) scroll.getActor()).add(tileGroup).fill();
                // The preview matching the saved background becomes the snap target; if no index
                // matches, `snapTarget` keeps its prior value.
                if (g.settings.background == i) scroll.snapTarget = tileGroup;
            }
            ((Table) scroll.getActor()).add().minWidth(scroll.rightOffset()).expand();
            content.add(new PixelSnapLabel(g.strings.get("select.background.title"), skin)).expandX().pad(5f).center().row();
            content.add(new Image(skin.getDrawable("white"))).expandX().height(1f).fill().row();
            content.add(scroll).expandX().fill().row();
            // Focus is handed to the scroll pane only after the dialog is on the stage, so
            // keyboard and scroll-wheel input go to the picker.
            dialog.showOnStage(stage);
            stage.setKeyboardFocus(scroll);
            stage.setScrollFocus(scroll);
            return; }
            case 5: {
            app.game2.GameScreen g = (app.game2.GameScreen)payload;
            g.sounds.playClick();
            // Kind 5: the dice picker is built entirely by `SelectDiceButton.showDialog`.
            SelectDiceButton.showDialog(g, ((SelectDiceButton) owner).getStage(), (LifecycleHook) data);
            return; }
            case 6: {
            // Kind 6: domino-skin picker with twelve entries, each drawing one sample tile.
            app.game2.GameScreen g = (app.game2.GameScreen)payload;
            g.sounds.playClick();
            Stage stage = ((SelectDominoButton)owner).getStage();
            LifecycleHook l = (LifecycleHook)data;
            int defaultbg= SelectDominoButton.DEFAULT_INDEX;
            final Layout layout = g.layout;
            final Skin skin = g.skin;
            final LayoutTable content = layout.toTable(skin);
            content.setFillParent(true);
            final SnapScrollPane scroll = new SnapScrollPane();
            final AssetManager assetManager = g.assets;
            // Must run before the loop, whose `assetManager.get` calls fetch this atlas.
            GameAssets.dominoAtlas.load(assetManager);
            final Drawable dragHandle = skin.getDrawable("dark-gray");
            final ResourceReleaser dialog = new ResourceReleaser(dragHandle, g, 2);
            if (l != null) dialog.addTransitionListener(l);
            dialog.setFillParent(true);
            dialog.addActor(content);
            ((Table) scroll.getActor()).add().minWidth(scroll.leftOffset()).expand();

            for (int i=0; i<12; i++) {
                TextureAtlas tiles = (TextureAtlas) assetManager.get(GameAssets.dominoAtlas.fileName, GameAssets.dominoAtlas.type);
                TextureAtlas common = (TextureAtlas) assetManager.get(GameAssets.uiAtlas.fileName, GameAssets.uiAtlas.type);
                // A separate skin object is created for each entry, and `overrideValue` pins it to
                // index i so each preview draws a different skin.
                DominoSkin skin2 = new DominoSkin(g.batchPool,g.settings,tiles,common);
                skin2.overrideValue=i;
                PanelLayoutGroup tileGroup = new PanelLayoutGroup(skin2);
                // Both halves are drawn from 1 to 15 inclusive, and a match is replaced on the
                // next line: first=5 gives 7, first=13 gives 1 and first=15 gives 3, so the halves
                // always differ.
                int first = MathUtils.random(1, 15);
                int second = MathUtils.random(1, 15);
                // avoid a double so both halves differ
                if (second == first) second = (first + 1) % 14 + 1;
                ChainNode domino = new ChainNode(CellUtil.encode(first, second), 1);
                CardFaceActor actor = new CardFaceActor(skin2, domino);
                tileGroup.addActor(actor);
                tileGroup.setUserObject(i);
                tileGroup.addListener(new SkinSelectListener (g, scroll, stage, dialog,1));
                if (SelectDominoButton.isLocked(i)) {
                    // The lock overlay ignores touches so that taps fall through to the tile
                    // group's select listener.
                    Actor lock = new ConditionalImage (skin.getDrawable("lock"), Scaling.fit, g, 1);
                    lock.setTouchable(Touchable.disabled);
                    lock.setSize(51.75f, 99.75f);
                    tileGroup.addActor(lock);
                }
                ((Table) scroll.getActor()).add(tileGroup).fill();
                // Pre-selects the saved domino skin in the same way the background picker does.
                if (g.settings.dominoSkin == i) scroll.snapTarget = tileGroup;
            }
            ((Table) scroll.getActor()).add().minWidth(scroll.rightOffset()).expand();
            content.add(new PixelSnapLabel(g.strings.get("select.domino.tile"), skin)).expandX().pad(5f).center().row();
            content.add(new Image(skin.getDrawable("white"))).expandX().height(1f).fill().row();
            content.add(scroll).expand().fill().row();
            dialog.showOnStage(stage);
            stage.setKeyboardFocus(scroll);
            stage.setScrollFocus(scroll);
            return; }
            case 7: {
            // Kind 7: mahjong-skin picker with fifteen entries, each showing twenty sample tiles.
            app.game2.GameScreen g = (app.game2.GameScreen)payload;
            g.sounds.playClick();
            Stage stage = ((SelectMahjongButton)owner).getStage();
            LifecycleHook l = (LifecycleHook)data;
            int defaultFrame= SelectMahjongButton.INITIAL_INDEX;
            final Layout layout = g.layout;
            final Skin skin = g.skin;
            final LayoutTable content = layout.toTable(skin);
            content.setFillParent(true);
            final SnapScrollPane scroll = new SnapScrollPane();
            final AssetManager assetManager = g.assets;
            GameAssets.mahjongAtlas.load(assetManager);
            final Drawable dragHandle = skin.getDrawable("dark-gray");
            final ResourceReleaser dialog = new ResourceReleaser(dragHandle, g, 3);
            if (l != null) dialog.addTransitionListener(l);
            dialog.setFillParent(true);
            dialog.addActor(content);

            // The deck holds the indices 0 to 35 once each, so taking a prefix after a shuffle
            // yields distinct tiles.
            IntArray tileDeck = new IntArray(36);
            for(int j=0;j<36;j++) tileDeck.add(j);
            ((Table) scroll.getActor()).add().minWidth(scroll.leftOffset()).expand();
            for (int i = 0; i < 15; i++) {
                TextureAtlas tiles = (TextureAtlas) assetManager.get(GameAssets.mahjongAtlas.fileName, GameAssets.mahjongAtlas.type);
                TextureAtlas common = (TextureAtlas) assetManager.get(GameAssets.uiAtlas.fileName, GameAssets.uiAtlas.type);
                TileSpriteFactory skin2 = new TileSpriteFactory(g.batchPool, g.settings, tiles, common);
                skin2.overrideIndex=i;
                PanelLayoutGroup tileGroup = new PanelLayoutGroup(skin2);
                // The deck is reshuffled for every entry, so each preview takes a different random
                // set of 20 from the 36.
                tileDeck.shuffle();
                for(int j=0;j<20;j++) {
                    int tidx=tileDeck.get(j);
                    // The tile value is the index times four, so index 7 becomes 28.
                    SpriteActor actor = new SpriteActor(skin2, new ChainNode(tidx * 4));
                    actor.baseZ = 6;
                    tileGroup.addActor(actor);
                }
                tileGroup.setUserObject(i);
                tileGroup.addListener(new SkinSelectListener (g, scroll, stage, dialog,2));
                if (TileSpriteFactory.isLocked(i)) {
                    Actor lock = new ConditionalImage (skin.getDrawable("lock"), Scaling.fit, g, 2);
                    lock.setTouchable(Touchable.disabled);
                    // Unlike the fixed-size domino lock, this lock is sized at three quarters of
                    // the current skin's tile size.
                    lock.setSize(skin2.tileWidth() * 0.75f, skin2.tileHeight() * 0.75f);
                    tileGroup.addActor(lock);
                }
                ((Table) scroll.getActor()).add(tileGroup).fill();
                if (g.settings.mahjongTile == i) scroll.snapTarget = tileGroup;
            }
            ((Table) scroll.getActor()).add().minWidth(scroll.rightOffset()).expand();

            content.add(new PixelSnapLabel(g.strings.get("select.mahjong.tile"), skin)).expandX().pad(5f).center().row();
            content.add(new Image(skin.getDrawable("white"))).expandX().height(1f).fill().row();
            content.add(scroll).expand().fill().row();
            dialog.showOnStage(stage);
            stage.setKeyboardFocus(scroll);
            stage.setScrollFocus(scroll);
            return; }
            default: {
                ((PlayerSelectListener)owner).screen.context.sounds.playClick();
            PlayerProfile player = ((PlayerCard)data).player;
            Drawable newAvatar = player.playerIcon();
            Image img = ((PlayerSelectListener)owner).image;
            img.setDrawable(newAvatar);
            ((PlayerSelectListener)owner).screen.fillGameStats(((PlayerSelectListener)owner).table, player, img);
            ((PieceSetChooser)payload).hide();
            return; }
        }
    }
}
