/*
 * Keeps a flow-laid grid of PlayerCard actors in step with the game state's player profiles, one
 * card per profile that is an avatar and not dirty. It adds an add button while there are fewer
 * than 15 cards and a create.avatar hint when there are none. The constructor builds the gray
 * background and the add button, then calls rebuildAvatars. Each act pass removes cards whose
 * profile left the list, and rebuilds everything once a qualifying profile has no card. The
 * optional owner is told of cards leaving (onActorChanged), each fresh card (onGroupDetached) and,
 * with autoAdd, the newly found profile's card (onGroupAttached).
 */
package org.welvidex.fpack.widgets;

import app.font.PixelSnapLabel;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.core4.AssetRequest;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import org.welvidex.bgl.ui.games.ClickAndKeyListener;
import org.welvidex.bgl.ui.widgets.FlowGroup;

import java.util.Iterator;

public final class AvatarGrid extends FlowGroup {
    public final Image background;
    public final GameScreen game;
    public final Table addButton;
    public final int itemSize;
    /**
     * When true and an owner exists, act passes the card of a newly appeared avatar profile to
     * owner.onGroupAttached.
     */
    public boolean autoAdd = true;
    /**
     * May be null; every callback use checks it first.
     */
    public GroupCallback owner;

    public AvatarGrid(GroupCallback groupCallback, GameScreen gameScreen) {
        this.owner = groupCallback;
        this.game = gameScreen;
        this.itemSize = 64;
        Image image = new Image(gameScreen.skin.getDrawable("gray"));
        this.background = image;
        image.setFillParent(true);
        addActor(image);
        centerVertically();
        setGap(5);
        this.padding.set(5.0f, 5.0f, 5.0f, 5.0f);
        invalidate();
        ShaderToggleButton stateful = new ShaderToggleButton(gameScreen.assets);
        AssetRequest gameAssets = GameAssets.skin;
        Table table = new Table((Skin) gameScreen.assets.get(gameAssets.fileName, gameAssets.type));
        Image newPlayerIcon = new Image(((Skin) gameScreen.assets.get(gameAssets.fileName, gameAssets.type)).getDrawable("player-new"), Scaling.fit);
        newPlayerIcon.setSize(64.0f, 64.0f);
        Image plusIcon = new Image(table.getSkin().getDrawable("icon-plus"), Scaling.fit);
        plusIcon.setSize(48.0f, 48.0f);
        // The 48-unit plus icon placed at (16,16) reaches the top and right edges of the 64-unit
        // tile, so it sits in the top-right corner.
        plusIcon.setPosition(16.0f, 16.0f);
        stateful.addActor(newPlayerIcon);
        stateful.addActor(plusIcon);
        table.add(stateful).size(64.0f).row();
        table.pack();
        this.addButton = table;
        table.setSize(64.0f, 64.0f);
        table.addListener(new ClickAndKeyListener(12, this, gameScreen));
        rebuildAvatars();
    }

    @Override // com.badlogic.gdx.scenes.scene2d.Group, com.badlogic.gdx.scenes.scene2d.Actor
    public final void act(float f) {
        boolean z;
        super.act(f);
        boolean z2 = false;
        int i = 0;
        GameScreen gameScreen;
        while (true) {
            // The size is read again on every pass because removals shrink the child list.
            int i2 = getChildren().size;
            gameScreen = this.game;
            if (i >= i2) {
                break;
            }
            Actor actor = (Actor) getChildren().get(i);
            // indexOf with identity true looks for the same PlayerProfile object, not an equal
            // one; a card whose object has left the profile list is removed.
            if ((actor instanceof PlayerCard) && gameScreen.gameState.players.profiles.indexOf(((PlayerCard) actor).player, true) == -1) {
                actor.remove();
                GroupCallback groupCallback = this.owner;
                if (groupCallback != null) {
                    groupCallback.onActorChanged(actor);
                }
                // Step back so the child that moved into this slot is not skipped.
                i--;
            }
            i++;
        }
        Iterator it = gameScreen.gameState.players.profiles.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            PlayerProfile playerProfile = (PlayerProfile) it.next();
            // Uses the same filter as rebuildAvatars, so a profile passing here is one that a
            // rebuild gives a card.
            if (playerProfile.isAvatar() && !playerProfile.dirty) {
                int i3 = 0;
                while (true) {
                    if (i3 >= getChildren().size) {
                        z = false;
                        break;
                    }
                    if ((getChildren().get(i3) instanceof PlayerCard) && ((PlayerCard) getChildren().get(i3)).player == playerProfile) {
                        z = true;
                        break;
                    }
                    i3++;
                }
                if (!z) {
                    // A full rebuild creates cards for every qualifying profile, so one rebuild
                    // covers all missing cards at once.
                    rebuildAvatars();
                    if (this.autoAdd && this.owner != null) {
                        int i4 = 0;
                        while (true) {
                            if (i4 < getChildren().size) {
                                if (getChildren().get(i4) instanceof PlayerCard) {
                                    PlayerCard playerCard = (PlayerCard) getChildren().get(i4);
                                    if (playerCard.player == playerProfile) {
                                        this.owner.onGroupAttached(playerCard);
                                        break;
                                    }
                                }
                                i4++;
                            } else {
                                break;
                            }
                        }
                    }
                    z2 = true;
                } else {
                    continue;
                }
            }
            // Stops at the first missing card, so at most one rebuild runs per act call.
            if (z2) {
                return;
            }
        }
    }

    @Override
    public final boolean isSkipped(Actor actor) {
        // Only the background answers true; it sizes itself through setFillParent.
        return actor == this.background;
    }

    public final void rebuildAvatars() {
        // Existing cards are reported to the owner before clearChildren drops them.
        if (this.owner != null) {
            for (int i = 0; i < getChildren().size; i++) {
                if (getChildren().get(i) instanceof PlayerCard) {
                    this.owner.onActorChanged((PlayerCard) getChildren().get(i));
                }
            }
        }
        // clearChildren also removes the background and the add button, so both are added again
        // below as needed.
        clearChildren();
        addActor(this.background);
        int i2 = 0;
        GameScreen gameScreen = this.game;
        Iterator it = gameScreen.gameState.players.profiles.iterator();
        while (it.hasNext()) {
            PlayerProfile playerProfile = (PlayerProfile) it.next();
            if (playerProfile.isAvatar() && !playerProfile.dirty) {
                PlayerCard playerCard = new PlayerCard(gameScreen.assets, gameScreen.gameState.bundle, this.itemSize, playerProfile, false);
                GroupCallback groupCallback = this.owner;
                if (groupCallback != null) {
                    groupCallback.onGroupDetached(playerCard);
                }
                playerCard.addListener(new PressRotateListener(this, playerCard));
                addActor(playerCard);
                i2++;
            }
        }
        // Caps the grid: with 15 or more avatar cards the add button is left out, while 14 cards
        // still get it.
        if (i2 < 15) {
            addActor(this.addButton);
        }
        // With no avatar cards the grid shows the create.avatar text from the strings bundle after
        // the add button.
        if (i2 == 0) {
            addActor(new PixelSnapLabel(gameScreen.strings.get("create.avatar"), gameScreen.skin));
        }
    }
}
