/*
 * Static builders for menu widgets drawn from the shared skin in the asset manager. Most wrap an
 * icon, an avatar, a card fan or a toggle image in a ShaderToggleButton for press and hover
 * shading. createCaptionedTable stacks such a button over a centered caption, and the
 * icon-with-caption helpers feed it translated or plain text. Every builder reads a skin, texture
 * or shader through assets.get, so those assets must be loaded first.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import app.core4.AssetRequest;
import app.game2.DominoSkin;
import app.game2.GameAssets;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game.Game;
import org.welvidex.bgl.ui.widgets.CardFaceActor;
import org.welvidex.bgl.ui.widgets.PooledBatchGroup;
import app.font.PixelSnapLabel;
import com.badlogic.gdx.utils.Align;

public abstract class WidgetFactory {
    public static Table createLocalizedIconWithCaption(final AssetManager assets, final I18NBundle bundle,
                          final String icon, final String caption) {
        // The caption key is looked up in the bundle, and the translated text goes to
        // createIconWithCaption.
        return createIconWithCaption(assets, icon, bundle.get(caption));
    }

    public static Table createLabeledIcon(AssetManager assets, I18NBundle bundle, String icon, String caption) {
        // Gives the same result as createLocalizedIconWithCaption for the same arguments.
        return createLocalizedIconWithCaption(assets, bundle, icon, caption);
    }

    public static Table createCaptionedTable(AssetManager assets,
                                             Actor contentActor,
                                             String labelText) {
        AssetRequest skinRequest = GameAssets.skin;
        Skin skin = (Skin) assets.get(skinRequest.fileName, skinRequest.type);
        Table root = new Table(skin);
        // The content actor is wrapped, so the button takes the actor's size at this point.
        ShaderToggleButton button = new ShaderToggleButton(assets, contentActor);
        root.add(button).expand().row();
        PixelSnapLabel captionLabel = new PixelSnapLabel(labelText, skin);
        captionLabel.setAlignment(Align.center);
        root.add(captionLabel).expandX().center().row();
        // This first pack measures the table with the full caption, tabs included.
        root.pack();
        if (labelText.contains("\t")) {
            // Size the table for the longest tab-separated part, then show the first one.
            final String[] parts = labelText.split("\t");
            // The search keeps the first part of the greatest length, because only a strictly
            // longer part replaces it; for "Slow\tFast" both parts have 4 characters and "Slow" is
            // kept.
            String longest = "";
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].length() > longest.length()) {
                    longest = parts[i];
                }
            }
            captionLabel.setText(longest);
            root.pack();
            captionLabel.setText(parts[0]);
            // The caption receives an action built from all the split parts.
            captionLabel.addAction(new ButtonFactory$4(parts));
        }
        root.setOrigin(Align.center);
        root.pack();
        return root;
    }

    public static Table createIconWithCaption(final AssetManager assets,
                                              String iconName,
                                              String labelText) {
        AssetRequest skinRequest = GameAssets.skin;
        Skin skin = (Skin) assets.get(skinRequest.fileName, skinRequest.type);
        // Named "icon" so the image can be looked up by name within the button.
        Image icon = new Image(skin.getDrawable(iconName));
        icon.setOrigin(Align.center);
        icon.setName("icon");
        return createCaptionedTable(assets, icon, labelText);
    }

    public static ShaderToggleButton createIconPanel(final AssetManager assets,
                                                     String iconName) {
        AssetRequest skinRequest = GameAssets.skin;
        Skin skin = (Skin) assets.get(skinRequest.fileName, skinRequest.type);
        Image icon = new Image(skin.getDrawable(iconName));
        // Unlike createIconWithCaption, this icon fills its parent, so it stretches to whatever
        // size the button is given later.
        icon.setFillParent(true);
        icon.setName("icon");
        return new ShaderToggleButton(assets, icon);
    }

    public static Table createPlayerBadge(AssetManager assets,
                                          I18NBundle strings,
                                          Game game,
                                          String labelText,
                                          boolean feminine) {
        ShaderToggleButton button = new ShaderToggleButton(assets);
        AssetRequest request = GameAssets.skin;
        Table root = new Table((Skin) assets.get(request.fileName, request.type));

        // The avatar texture is chosen by the game's name.
        AssetRequest avatarRequest = GameAssets.iconAsset(game.name);
        Image avatar = new Image(new TextureRegionDrawable(new TextureRegion((Texture) assets.get(avatarRequest.fileName, avatarRequest.type))),
            Scaling.fit);
        avatar.setSize(64f, 64f);
        Image badge = new Image(root.getSkin().getDrawable("icon-plus"), Scaling.fit);
        badge.setSize(64f, 64f);
        // Shifted by 16, the 64-unit badge overhangs the 64-unit avatar toward the upper right;
        // its origin (48, 48) is in the badge's own coordinates.
        badge.setPosition(16f, 16f);
        badge.setOrigin(48f, 48f);
        // Each loop waits 0.4 s, grows to 1.2 over 0.2 s and shrinks back over 0.3 s, so one pulse
        // cycle lasts 0.9 s.
        badge.addAction(Actions.forever(Actions.sequence(
            Actions.delay(0.4f),
            Actions.scaleTo(1.2f, 1.2f, 0.2f, Interpolation.pow2In),
            Actions.scaleTo(1.0f, 1.0f, 0.3f, Interpolation.pow2Out))));
        button.addActor(avatar);
        button.addActor(badge);
        // The button's cell is fixed at 64 even though the badge reaches beyond it.
        root.add(button).size(64f).row();

        // When the flag is set, the caption is laid over the button in the "small-11" style and
        // anchored to its bottom; otherwise it becomes a separate cell after the button row.
        if (feminine) {
            PixelSnapLabel caption = new PixelSnapLabel(strings.get(labelText), root.getSkin(), "small-11");
            caption.setFillParent(true);
            caption.setAlignment(Align.bottom);
            button.addActor(caption);
        } else {
            PixelSnapLabel caption = new PixelSnapLabel(strings.get(labelText), root.getSkin());
            root.add(caption);
        }
        root.pack();
        root.setOrigin(Align.center);
        return root;
    }

    public static DisposableGroup createCardFan(final AssetManager assets,
                                                DominoSkin skin,
                                                String labelText,
                                                float size,
                                                boolean selected) {
        PooledBatchGroup fan = skin.getItem(3);
        if (selected) {
            fan.addActor(new DotHighlight(assets));
        }

        // Cards take 64/80 of the size: size 80 gives 64-unit cards and an offset of 8 that
        // centers them in the fan.
        float cardSize = 64f * size / 80f;
        float offset = (size - cardSize) * 0.5f;
        for (int i = 0; i < 3; i++) {
            // Each card gets two random values from 0 to 6 inclusive, so the fan differs on every
            // call.
            CardFaceActor card = new CardFaceActor(skin, new ChainNode(CellUtil.of(MathUtils.random(6), MathUtils.random(6)), 1));
            // The three cards are rotated -30, 0 and 30 degrees.
            card.setRotation(i * 30 + -30f);
            card.setSize(cardSize, cardSize);
            // The x positions shift by +1/8, 0 and -1/8 of a card width; with size 80 the cards
            // sit at x 16, 8 and 0, all at y 8.
            card.setPosition((1 - i) * cardSize / 8f + offset, offset);
            // The progress values are -0.5, -0.4 and -0.3 for the three cards.
            card.progress = (i * 0.1f) - 0.5f;
            fan.addActor(card);
        }

        fan.setSize(size, size);
        // A null caption gives a bare shader button; otherwise the fan is placed above a caption.
        Actor content = labelText == null ? new ShaderToggleButton(assets, fan) : createCaptionedTable(assets, fan, labelText);
        return new DisposableGroup(new Actor[]{content}, fan, 0);
    }

    /** The card boards' zoom toggle (the whole table or the close view): a zoom icon button. */
    public static ShaderToggleButton createResetButton(AssetManager assets) {
        return createIconPanel(assets, "icon-zoom");
    }

    public static ShaderToggleButton createPlayButton(AssetManager assets) {
        ShaderToggleButton button = new ShaderToggleButton(assets);
        AssetRequest request = GameAssets.skin;
        Drawable playDrawable = ((Skin) assets.get(request.fileName, request.type)).getDrawable("button-play");
        Drawable speedDrawable = ((Skin) assets.get(request.fileName, request.type)).getDrawable("button-fast-forward");
        // The play and fast-forward drawables and the button itself are passed to ToggleImage,
        // with the fast-forward drawable given twice.
        ToggleImage toggleImage = new ToggleImage(speedDrawable, button, playDrawable, speedDrawable);
        toggleImage.setName("icon");
        button.addActor(toggleImage);
        // As in the actor-wrapping constructor, the button takes the image's size and is made
        // touchable. Here this is done by hand, since the button was built without a child.
        button.setSize(toggleImage.getWidth(), toggleImage.getHeight());
        button.setTouchable(Touchable.enabled);
        return button;
    }

    public static FixedSizeActor createSpinner(AssetManager assets, int size) {
        AssetRequest request = GameAssets.skin;
        Skin skin = (Skin) assets.get(request.fileName, request.type);
        FixedSizeActor spinner = new FixedSizeActor(skin.getDrawable("wait"), Scaling.none, size);
        // 360 divided by 12 gives a rotation step of 30 degrees.
        spinner.rotationStep = 360.0f / 12;
        spinner.pack();
        spinner.setAlign(Align.center);
        spinner.setOrigin(Align.center);
        // A negative angle turns clockwise, so the spinner makes one full clockwise turn every 0.8
        // s, forever.
        spinner.addAction(Actions.forever(Actions.rotateBy(-360.0f, 0.8f)));
        return spinner;
    }
}
