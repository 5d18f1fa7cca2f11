/*
 * On click, builds a chooser dialog with one leading tile made of the app icon and a totals label.
 * A PlayerCard follows for each stored profile that is neither a guest nor an AI. Each tile gets a
 * listener that receives this listener and the chooser. The dialog is shown only when at least one
 * player card was added, so with only guests and AIs nothing appears.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import app.game2.GameAssets;
import app.games2.PieceSetChooser;
import app.font.PixelSnapLabel;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import org.welvidex.bgl.ui.games.ClickAndKeyListener;
import org.welvidex.bgl.ui.widgets.FlowGroup;
import org.welvidex.fpack.games.ClickAction;

public final class PlayerSelectListener extends ClickListener {
    public final Image image;
    public final BottomBar screen;

    public PlayerSelectListener(BottomBar screen, Image image, Table table) {
        this.screen = screen;
        this.image = image;
        this.table = table;
    }

    public final Table table;

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        PieceSetChooser pieceChooser = new PieceSetChooser(screen.context.skin, screen.context.strings.get("stats.select.player"), screen.context.skin
            .getDrawable("dark-gray"), screen.context.layout);
        Group buttonGroup = new FlowGroup();
        int playerItems = 0;

        {
            Group aGroup = new Group();

            Image refresh = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion((com.badlogic.gdx.graphics.Texture) GameAssets.appIcon.get(screen.context.assets))), Scaling.fit);
            refresh.setSize(64, 64);
            aGroup.addActor(new ShaderToggleButton(screen.context.assets, refresh));

            PixelSnapLabel totals = new PixelSnapLabel(screen.context.strings.get("stats.total"), screen.context.skin, "default-gray-back");
            totals.setAlignment(Align.bottom);
            // With touch disabled, clicks on the label are not taken by it and reach the actors
            // beneath.
            totals.setTouchable(Touchable.disabled);
            totals.setSize(60, totals.getPrefHeight());
            aGroup.addActor(totals);

            aGroup.setSize(64, 64);
            buttonGroup.addActor(aGroup);
            aGroup.addListener(new ClickAndKeyListener(17, this, pieceChooser));
        }
        for (PlayerProfile p : screen.context.gameState.players.profiles) {
            if (p.isGuest() || p.isAi()) //Ignore
                continue;
            PlayerCard playerCard = new PlayerCard(screen.context.assets, screen.context.strings, 64, p, false);
            playerCard.addListener(new ClickAction(this, playerCard, pieceChooser));
            buttonGroup.addActor(playerCard);
            playerItems++;
        }
        ((Table) pieceChooser.choices).add(buttonGroup).prefWidth(Math.min(460, (playerItems + 1) * 65));
        if (playerItems > 0)
            pieceChooser.showOnStage(screen.getStage());
    }
}
