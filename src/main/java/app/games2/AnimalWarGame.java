/*
 * Supplies the Animal War card game to the framework: it builds a SolitaireGame state, renders it
 * with one of two card sprite sets chosen by the "card.type" option, and exposes "n.cards" and
 * "card.type" as settings. createOptionsPanel writes both options through toggle groups, and
 * createView and createSettingsPanel read "card.type" back from the state's options to pick the
 * sprites and the card selector. createView and createSettingsPanel cast their arguments, so they
 * need a state from createGame and a view from createView.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.game.Game;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.AbstractCardGroup;
import app.game2.BattleCardSprites;
import app.game2.CardStyleClassic;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.gamedef.GameDefinition;
import app.games.SolitaireGame;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.CardSelectButton;
import org.welvidex.fpack.widgets.GamePreferenceInt;
import org.welvidex.fpack.widgets.LockableToggleButton;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.PlayerSelectPanel;

public final class AnimalWarGame extends GameScreenFactory {

    public AnimalWarGame(final GameScreen context) {
        super(context,
                "animal.war",
                new GameDefinition(new AssetRequest[]{GameAssets.cardShader, GameAssets.cardsAtlas}, 6),
                new GameDefinition(
                        new AssetRequest[]{
                                GameAssets.cardShader,
                                GameAssets.cardsAtlas,
                                GameAssets.fontDistanceShader,
                                GameAssets.moveCardSound, GameAssets.flipCardSound, GameAssets.errorSound
                        }, 6)
        );
        // The constraint is attached to the stored game under "animal.war", the same id passed to
        // super, using 0 and 1, the two values the card-type toggles write.
        Game game = context.gameState.get("animal.war");
        int noSelection = org.welvidex.bgl.ui.games.AnimalWarGame.NO_SELECTION;
        game.addValuesConstraint("card.type", 0, 1);
    }

    @Override
    public final SyncState createGame(final GameSetup setup, final int[] savedState) {
        SyncState g = new SolitaireGame(setup);
        if (savedState != null) g.load(savedState, false, true, true);
        return g;
    }

    @Override
    public final ZoomControl createView(final SyncState world) {
        final SolitaireGame g = (SolitaireGame) world;
        final AbstractCardGroup ui;
        final ShaderProgram shader = (ShaderProgram) GameAssets.cardShader.get(this.context.assets);
        final TextureAtlas cards = (TextureAtlas) GameAssets.cardsAtlas.get(this.context.assets);
        // Style 0 (the "animals" toggle) uses battle sprites whose maxLevel follows the chosen
        // card count; any other value uses the classic deck.
        final int style = g.spec.options.getInteger(0, "card.type");
        if (style == 0) {
            BattleCardSprites tmp = new BattleCardSprites(this.context.batchPool, cards, this.context.skin.getAtlas(), shader, this.context.settings);
            tmp.maxLevel = g.spec.options.getInteger(0, "n.cards");
            ui = tmp;
        } else {
            ui = new CardStyleClassic(this.context.batchPool, cards, shader, this.context.settings);
            // hovered is set before updateState is called, so updateState sees the new value.
            ui.hovered = true;
            ui.updateState();
        }
        return new org.welvidex.bgl.ui.games.AnimalWarGame(g,
                this.context.sounds,
                ui,
                this.context.skin.get("russo-32", Label.LabelStyle.class),
                (ShaderProgram) this.context.assets.get(GameAssets.fontDistanceShader.fileName, GameAssets.fontDistanceShader.type),
                GameAssets.moveCardSound,
                GameAssets.flipCardSound,
                GameAssets.errorSound
        );
    }

    @Override
    public final Actor createGameSettings(final GameSetup setup) {
        final MessageTableBuilder t = new MessageTableBuilder(this.context.skin, this.context.strings, setup);
        // Each card count from 4 to 8 of "n.cards" gets its own message key, matching the five
        // toggle buttons added in createOptionsPanel.
        t.setRowText(4, "n.cards", "animal.war.n.cards.4");
        t.setRowText(5, "n.cards", "animal.war.n.cards.5");
        t.setRowText(6, "n.cards", "animal.war.n.cards.6");
        t.setRowText(7, "n.cards", "animal.war.n.cards.7");
        t.setRowText(8, "n.cards", "animal.war.n.cards.8");
        return t.build();
    }

    @Override
    public final PlayerSelectPanel createOptionsPanel(final boolean forcePublic,
                                                      final AuthReceiverManager authMgr) {

        final PlayerSelectPanel w = super.createOptionsPanel(forcePublic, authMgr);
        // The "n.cards" page is retitled with the general game-settings string.
        w.getPaneLabel("n.cards").setText(this.context.strings.get("game.settings"));
        final Table t = w.getPageTable("n.cards");


        ButtonGroup<LockableToggleButton> group = new ButtonGroup<>();
        // In a libGDX ButtonGroup a minimum check count above zero makes add check a button when
        // too few are checked, so the minimum stays 0 while the buttons are added and is raised to
        // 1 afterwards, which keeps at least one count selected.
        group.setMinCheckCount(0);
        Game game = this.gameDef;

        // One preference object is shared by all five buttons; each button carries its own value,
        // 4 to 8, for "n.cards".
        GamePreferenceInt pht = new GamePreferenceInt(game, "n.cards");
        t.add(new LockableToggleButton(this.context, "animal.war.n.cards.4", group, 4, false, pht)).row();
        t.add(new LockableToggleButton(this.context, "animal.war.n.cards.5", group, 5, false, pht)).row();
        t.add(new LockableToggleButton(this.context, "animal.war.n.cards.6", group, 6, false, pht)).row();
        t.add(new LockableToggleButton(this.context, "animal.war.n.cards.7", group, 7, false, pht)).row();
        t.add(new LockableToggleButton(this.context, "animal.war.n.cards.8", group, 8, false, pht)).row();
        group.setMinCheckCount(1);

        final Table tt = w.getPageTable("game.settings");
        ButtonGroup<LockableToggleButton> group2 = new ButtonGroup<>();
        group2.setMinCheckCount(0);
        // Same pattern as the card-count group: one shared preference, with values 0 for animal
        // cards and 1 for traditional cards.
        GamePreferenceInt phi = new GamePreferenceInt(game, "card.type");
        tt.add(new LockableToggleButton(this.context, "animal.war.card.animals", group2, 0, false, phi)).row();
        tt.add(new LockableToggleButton(this.context, "animal.war.card.traditional", group2, 1, false, phi)).row();
        group2.setMinCheckCount(1);

        return w;
    }

    @Override
    public final OkButtonWidget createSettingsPanel(final ZoomControl ui) {
        final OkButtonWidget settingsPanel = super.createSettingsPanel(ui);
        final int type = ((org.welvidex.bgl.ui.games.AnimalWarGame) ui).world.spec.options.getInteger(0, "card.type");
        // Animal cards (type 0) pass 2 to the card selector and traditional cards pass 0; the
        // array {1, 3} is passed unchanged in both cases.
        final int n = type == 0 ? 2 : 0;
        final CardSelectButton csb = new CardSelectButton(this.context, n, new int[]{1, 3});
        // The selector is registered with the panel's disposables, so it is released together with
        // the panel.
        settingsPanel.addDisposable(csb);
        final Table uis = settingsPanel.getPageTable("ui.settings");
        uis.add(csb).left().row();

        return settingsPanel;
    }
}
