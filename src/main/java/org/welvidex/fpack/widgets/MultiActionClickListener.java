/*
 * One click listener type serves three actions, and the constructor used fixes which one through
 * kind. Kind 0 closes the profile menu and hands the chosen cell's player to a callback. Kind 1
 * builds a full-screen popup with one row per card variant, each row a scrollable strip of skins
 * plus a preview. Kind 2 is that popup's OK handler: it closes the popup and, when a tracker
 * exists, logs each variant whose skin changed. Kind 1 records the skins in force when the popup
 * opens and passes them to the kind 2 listener it creates, which compares them with the settings
 * afterwards.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;

import org.welvidex.bgl.ui.widgets.LifecycleHook;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.bgl.ui.widgets.PooledBatchGroup;
import org.welvidex.bgl.ui.widgets.SpriteWidget;
import org.welvidex.ebone.GenericPolygonBatchPool;

import app.core4.AnalyticsTracker;
import app.core4.AssetRequest;
import app.core4.LayoutTable;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game2.AbstractCardGroup;
import app.game2.BattleCardSprites;
import app.game2.CardSprite;
import app.game2.CardStyleClassic;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.game2.GameSettings;
import app.game2.TarotCardSprites;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Align;

public final class MultiActionClickListener extends ClickListener {

    /**
     * Set to 0, 1 or 2 by the constructor. source, target, index and payload change meaning with
     * it, so each case casts them back to the types its constructor stored.
     */
    public final int kind;
    public final Object source;
    public final GameScreen context;
    public final Object target;
    public final int index;
    public final Object payload;

    /**
     * Kind 1 opens the skin popup for this card type and these variants; target stays null, so no
     * transition listener is passed on.
     */
    public MultiActionClickListener(CardSelectButton button, GameScreen context, int cardType, int[] selectedCards) {
        this.kind = 1;
        this.source = button;
        this.context = context;
        this.target = null;
        this.index = cardType;
        this.payload = selectedCards;
        super();
    }

    /**
     * Kind 0: i indexes selector.cells, so the clicked row hands the player of the cell at the
     * same position to onSelected.
     */
    public MultiActionClickListener(GameScreen context, ModalBackground dialog, AvatarSelectListener onSelected, ProfileSelector selector, int i) {
        this.kind = 0;
        this.context = context;
        this.target = dialog;
        this.payload = onSelected;
        this.source = selector;
        this.index = i;
        super();
    }

    /**
     * Kind 2: cards holds the variants shown and selectedCards their skins when the popup opened,
     * position by position; i is the card type.
     */
    public MultiActionClickListener(GameScreen context, ResourceReleaser resourceReleaser, int[] cards, int i, int[] selectedCards) {
        this.kind = 2;
        this.context = context;
        this.target = resourceReleaser;
        this.payload = cards;
        this.index = i;
        this.source = selectedCards;
        super();
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        switch (this.kind) {
            case 0:
            {
                this.context.sounds.playClick();
                ((ModalBackground) this.target).hideWithFade();
                ((AvatarSelectListener) this.payload).onAvatarSelected(((ProfileSelector) this.source).cells[this.index].player);
                // Stopping the event keeps the click from bubbling up to listeners on the backdrop
                // and its ancestors.
                event.stop();
                return;
            }
            case 1:
            {
                this.context.sounds.playClick();
                Stage stage = ((CardSelectButton) this.source).getStage();
                LifecycleHook popupListener = (LifecycleHook) this.target;
                int cardType = this.index;
                int[] variants = (int[]) this.payload;
                AssetRequest styleEntry = GameAssets.cardShader;
                AssetManager assets = this.context.assets;
                // Both assets are requested here and then read back with assets.get for every
                // variant inside the loop.
                styleEntry.load(assets);
                GameAssets.cardsAtlas.load(assets);
                Skin skin = this.context.skin;
                ResourceReleaser popup = new ResourceReleaser(skin.getDrawable("black"), this.context, 0);
                popup.state = 2;
                if (popupListener != null) {
                    popup.addTransitionListener(popupListener);
                }
                popup.setFillParent(true);
                LayoutTable content = this.context.layout.toTable(skin);
                content.setFillParent(true);
                popup.addActor(content);
                // Shared by every CardStack built in this popup.
                Array previews = new Array<>();
                // Snapshot of each variant's current skin, taken before any change, for the OK
                // listener to compare against.
                int[] previousSkins = new int[variants.length];
                for (int v = 0; v < variants.length; v++) {
                    int variant = variants[v];
                    previousSkins[v] = this.context.settings.getSkin(cardType, variant);
                    AssetRequest styleRef = GameAssets.cardShader;
                    ShaderProgram cardStyle = (ShaderProgram) assets.get(styleRef.fileName, styleRef.type);
                    AssetRequest atlasRef = GameAssets.cardsAtlas;
                    TextureAtlas cardAtlas = (TextureAtlas) assets.get(atlasRef.fileName, atlasRef.type);
                    BoardCellRef preference = new BoardCellRef(this.context, cardType, variant);
                    // Special variants keep 11 skins; non-special ones get 16 for type 0 and 1 for
                    // types 1 to 3, and any other type throws. For example, type 2 with a
                    // non-special variant offers only skin 0.
                    int skinCount = 11;
                    if (cardType == 0) {
                        if (!CardSelectButton.isSpecialType(variant)) {
                            skinCount = 16;
                        }
                    } else if (cardType == 3) {
                        if (!CardSelectButton.isSpecialType(variant)) {
                            skinCount = 1;
                        }
                    } else if (cardType == 1) {
                        if (!CardSelectButton.isSpecialType(variant)) {
                            skinCount = 1;
                        }
                    } else {
                        if (cardType != 2) {
                            throw new GdxRuntimeException("unsupported card type");
                        }
                        if (!CardSelectButton.isSpecialType(variant)) {
                            skinCount = 1;
                        }
                    }
                    GenericPolygonBatchPool pool = this.context.batchPool;
                    // One face for the preview stack; variants 1 and 2 mark it hovered or
                    // selected, the same flags the skin cards below receive.
                    AbstractCardGroup previewCard = CardSelectButton.createCardFace(pool, assets, cardType);
                    if (variant == 1) {
                        previewCard.hovered = true;
                        previewCard.updateState();
                    }
                    if (variant == 2) {
                        previewCard.selected = true;
                        previewCard.updateState();
                    }
                    // Registered with the popup through addDisposable, as is every card group
                    // built below.
                    CardStack preview = new CardStack(previewCard, cardType, variant, skinCount, previews);
                    popup.addDisposable(preview);
                    // The strip is a table inside the scroller: first an expanding empty cell with
                    // minimum width leftOffset, then one cell per skin, then a cell with
                    // rightOffset.
                    FlipTileGroup scroller = new FlipTileGroup(this.context, preference, cardType, variant, preview,
                            previewCard.getWidth(), previewCard.getHeight());
                    ((Table) scroller.getActor()).add().minWidth(scroller.leftOffset()).expand();
                    // Read once per variant; the skin group whose index equals it becomes
                    // snapTarget.
                    int selectedSkin = preference.get();
                    // Each pass builds a new card of the type's class, so every skin has its own
                    // card whose state can be set on its own.
                    for (int skinIndex = 0; skinIndex < skinCount; skinIndex++) {
                        AbstractCardGroup card;
                        if (cardType == 0) {
                            card = new CardStyleClassic(pool, cardAtlas, cardStyle, null);
                        } else if (cardType == 3) {
                            card = new TarotCardSprites(pool, cardAtlas, cardStyle, null);
                        } else if (cardType == 1) {
                            card = new CardSprite(this.context.batchPool, cardAtlas, skin.getAtlas(), cardStyle, null);
                        } else {
                            if (cardType != 2) {
                                throw new GdxRuntimeException("unsupported card type");
                            }
                            card = new BattleCardSprites(this.context.batchPool, cardAtlas, skin.getAtlas(), cardStyle, null);
                        }
                        if (variant == 1) {
                            card.hovered = true;
                            card.updateState();
                        }
                        if (variant == 2) {
                            card.selected = true;
                            card.updateState();
                        }
                        // The group returned by getItem(3) is made 1.3 card widths wide, and a
                        // click on it goes to the scroller through SnapClickListener.
                        PooledBatchGroup group = card.getItem(3);
                        popup.addDisposable(group);
                        group.setTransform(false);
                        group.setWidth(card.getWidth() * 1.3f);
                        group.setHeight(card.getHeight());
                        group.addListener(new SnapClickListener(scroller));
                        // Style 1 is used only for variant 4; it goes into every encoded sprite
                        // code below.
                        int style = variant == 4 ? 1 : 0;
                        // Special variants set defaultState to the skin index and draw one sprite;
                        // the others set the card state to the skin index and draw three sprites
                        // with different encoded codes.
                        if (CardSelectButton.isSpecialType(variant)) {
                            card.defaultState = skinIndex;
                            SpriteWidget image = new SpriteWidget(card, new ChainNode(CellUtil.encode(cardType, style, 0, 0), 0));
                            image.fitToBounds = false;
                            image.baseZ = 10.0f;
                            group.addActor(image);
                        } else {
                            card.setState(skinIndex);
                            int[] codes = {CellUtil.encode(cardType, style, 0, 0), CellUtil.encode(cardType, style, 0, 9),
                                    CellUtil.encode(cardType, style, 0, 12)};
                            for (int k = 0; k < 3; k++) {
                                int code = codes[k];
                                SpriteWidget image = new SpriteWidget(card, new ChainNode(code, 1));
                                image.fitToBounds = false;
                                image.baseZ = 10.0f;
                                group.addActor(image);
                            }
                        }
                        // Skinnable variants lock every skin past the eighth; plain type-0 decks use a bit mask
                        boolean locked;
                        if (CardSelectButton.isSpecialType(variant)) {
                            locked = skinIndex > 7;
                        } else {
                            locked = cardType == 0 && (0xac00 & 1 << skinIndex) != 0;
                        }
                        // The lock sits at a quarter of the width and a tenth of the height,
                        // bottom-aligned, and ignores touches so the group still gets its clicks.
                        if (locked) {
                            ConditionalImage lock = new ConditionalImage(skin.getDrawable("lock"), Scaling.fit, this.context, 0);
                            lock.setTouchable(Touchable.disabled);
                            lock.setAlign(Align.bottomLeft);
                            lock.setPosition(group.getWidth() * 0.25f, group.getHeight() * 0.1f, Align.bottom);
                            group.addActor(lock);
                        }
                        // The skin index rides on the group as its user object.
                        group.setUserObject(skinIndex);
                        ((Table) scroller.getActor()).add(group).fill();
                        // When no index matches the stored skin, snapTarget is not set here.
                        if (skinIndex == selectedSkin) {
                            scroller.snapTarget = group;
                        }
                    }
                    ((Table) scroller.getActor()).add().minWidth(scroller.rightOffset()).expand();
                    // Each variant adds one content row: the strip expands in the first column and
                    // the preview fills the second.
                    content.add(scroller).expand().fill();
                    content.add(preview).fill().row();
                }
                Table table = content;
                // After all variant rows comes a white rule one unit high spanning both columns,
                // then the OK button.
                table.add(new Image(skin.getDrawable("white"))).colspan(2).expandX().height(1.0f).fill().row();
                Actor okButton = WidgetFactory.createLocalizedIconWithCaption(assets, this.context.strings, "icon-ok", "ok");
                table.add(okButton).center().expand().pad(5.0f);
                // The OK listener is kind 2 and receives the popup, the variant list, the card
                // type and the snapshot taken above.
                okButton.addListener(new MultiActionClickListener(this.context, popup, variants, cardType, previousSkins));
                popup.showOnStage(stage);
                return;
            }
            default:
            {
                this.context.sounds.playClick();
                ((ModalBackground) this.target).hideWithFade();
                // The popup is already closed; analytics run only when a tracker exists.
                AnalyticsTracker analytics = this.context.tracker;
                if (analytics != null) {
                    int[] variants = (int[]) this.payload;
                    int[] previousSkins = (int[]) this.source;
                    // Compares each variant's current skin with the snapshot at the same position.
                    // For example, variants {0, 2} with snapshot {3, 5}, after only variant 2
                    // moves to skin 7, log one event with value "skin_7".
                    for (int i = 0; i < variants.length; i++) {
                        int variant = variants[i];
                        int code = this.context.settings.getSkin(this.index, variant);
                        if (previousSkins[i] != code) {
                            // For example, an item reads "card_<card type>_<variant name>", and
                            // skin 3 is logged as "skin_3".
                            String item = "card_" + this.index + "_" + GameSettings.skinNames[variant];
                            String value = "skin_" + code;
                            analytics.logEvent("skinning", item, value);
                        }
                    }
                }
                return;
            }
        }
    }
}
