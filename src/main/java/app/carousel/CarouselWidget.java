/*
 * Builds the game carousel: a CoverFlowPanel whose table holds one CarouselItem per featured game
 * between two spacer cells, three gradient panels drawn behind it, and a slider. The constructor
 * loads the shared box assets and edits the loaded model's first material. It also picks the item
 * that matches the last played game as the snap target, choosing a random game when none is
 * stored. layout sizes the panels around the centre cell width taken from the first item, draw
 * recolours the panels with the current alpha before drawing the children, and sizeChanged finds
 * the snap target again.
 */
package app.carousel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.reflect.ClassReflection;

import org.welvidex.fpack.widgets.GradientSprite;

import app.gamedef.GameDefinition;
import app.core4.AssetRequest;
import app.core4.Layout;
import app.core4.PaddingLayout;
import app.core4.SoundManager;
import app.game.Game;
import app.game2.GameAssets;
import app.game2.GameSettings;
import com.badlogic.gdx.assets.AssetManager;

public final class CarouselWidget extends WidgetGroup implements Disposable
{
    public final GameDefinition assetSet;
    public final Color blackColor;
    public final Color grayColor;
    public final CoverFlowPanel scroll;
    public final AssetManager assetManager;
    public final GradientSprite panelBack,
    panelLeft, panelRight;
    public final Skin skin;
    public final SoundManager sounds;
    public final Layout layoutHelper;
    public final I18NBundle bundle;
    public final Slider slider;
    public final GameSettings selection;
    public boolean initialized;

    public CarouselWidget(PaddingLayout layout, AssetManager assetManager, SoundManager sounds, I18NBundle bundle, I18NBundle messages, GameSettings selection, Array<Game> featured, MenuScreen menuScreen)
    {
        // Five box assets plus a count of 6 that is passed straight to GameDefinition;
        // ModelCarouselItem builds the same set.
        this.assetSet = new GameDefinition(new AssetRequest[]{GameAssets.gameboxModel,
                                              GameAssets.gameboxTexture,
                                              GameAssets.gameboxShader,
                                              GameAssets.gameboxOverlayIconShader,
                                              GameAssets.gameboxOverlayTitleShader}, 6);
        this.blackColor = new Color(0, 0, 0, 1);
        this.grayColor = new Color(0.5f, 0.5f, 0.5f, 1);

        this.assetManager = assetManager;
        this.layoutHelper = layout;
        this.skin = (Skin) assetManager.get(GameAssets.skin.fileName, GameAssets.skin.type);
        this.sounds = sounds;
        this.bundle = messages;
        this.selection = selection;
        setFillParent(true);
        addListener(new ScrollFocusListener(this));
        assetSet.load(assetManager);
        // AssetManager.get throws if the model is not loaded, so this relies on assetSet.load
        // having finished it. The change is made on the loaded Model's own material, not on any
        // item's instance.
        Material mat = (Material) ((Model) this.assetManager.get(GameAssets.gameboxModel.fileName, GameAssets.gameboxModel.type)).materials.first();
        mat.set(new com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute(com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute.Shininess, 0));
        mat.set(new com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute(null));
        panelBack = new GradientSprite(skin.getRegion("white"));
        panelLeft = new GradientSprite(skin.getRegion("white"));
        panelRight = new GradientSprite(skin.getRegion("white"));
        scroll = new CoverFlowPanel(this);
        scroll.mode = 2;

        ((Table) scroll.getActor()).add()
        .minWidth(scroll.leftOffset())
        .expand();
        // The stored id is read first; when null, a random featured game is chosen and written
        // back into selection.
        String selectedId = selection.lastPlayedGame;

        if (selectedId == null) {
            selectedId = featured.random().name;
            selection.lastPlayedGame = selectedId;
        }

        final int size = featured.size;
        for (int i = 0; i < size; i++) {
            final CarouselItem itemg = new CarouselItem(assetManager,
                                               skin,
                                               bundle,
                                               featured.get(i));
            itemg.scale = 0.9f;
            itemg.anchor = 0;
            itemg.addListener(new CarouselItemClickListener(this, itemg, menuScreen));
            itemg.setUserObject(itemg.item.name);
            itemg.heightScale = 0.6f;
            // The hierarchy is invalidated after setting heightScale, because getPrefWidth depends
            // on it.
            itemg.invalidateHierarchy();
            //ajout de l'item dans le scrollpanel
            ((Table) scroll.getActor()).add(itemg)
            .fill()
            .expandY()
            .bottom();
            // If no name matches selectedId, scroll.snapTarget stays unset; if a name repeats, the
            // loop keeps going and the last match wins.
            if (featured.get(i).name.equals(selectedId))
                scroll.snapTarget = (itemg);
        }
        ((Table) scroll.getActor()).add()
        .minWidth(scroll.rightOffset())
        .expand();
        ((Table) scroll.getActor()).invalidateHierarchy();
        addActor(scroll);
        // One slider step per featured game, from 0 to size - 1.
        slider = new Slider(0, featured.size - 1, 1, false, skin, "android");
        slider.addListener(new ChangeHandler(this, 0));
        addActor(slider);
    }

    @Override
    public void dispose()
    {
        ((Table) scroll.getActor()).getChildren()
        .forEach(actor -> {
            if(ClassReflection.isInstance(Disposable.class,actor)) {
                ((Disposable)actor).dispose();
            }
        });
        assetSet.unload(assetManager);
    }

    @Override
    public void draw(Batch b, float parentAlpha)
    {
        float a = getColor().a * parentAlpha;
        // Both colours take the widget's effective alpha before toFloatBits packs them, otherwise
        // the packed vertex colours would keep the old alpha.
        blackColor.a = grayColor.a = a; //fix alpha
        panelBack.setColors(blackColor,blackColor,blackColor,grayColor);
        // The left panel's vertex colours are written directly: C1 and C4 black, C2 and C3 gray,
        // which in the usual Sprite vertex order are the two top corners.
        panelLeft.getVertices()[Batch.C1] = blackColor.toFloatBits();
        panelLeft.getVertices()[Batch.C2] = panelLeft.getVertices()[Batch.C3] = grayColor.toFloatBits();
        panelLeft.getVertices()[Batch.C4] = blackColor.toFloatBits();
        panelRight.setColors(blackColor, grayColor, blackColor, blackColor);
        panelBack.draw(b);
        panelLeft.draw(b);
        panelRight.draw(b);
        // Panels are drawn first so the scroll panel and slider appear over them.
        super.draw(b, parentAlpha);
    }

    @Override
    public void layout()
    {
        super.layout();
        float w = getWidth();
        float h = getHeight();
        Rectangle rect = layoutHelper.toStageBounds(getStage());
        float cellWidth = 32;
        // Empty spacer cells add no child, so the first child, if any, is the first item;
        // otherwise a 32 pixel cell width is used.
        if (((Table) scroll.getActor()).getChildren().size > 0 &&
            ((Table) scroll.getActor()).getChildren().first() instanceof CarouselItem) {
            // Example: item height 300 and heightScale 0.6 give a preferred width of 120 and a
            // centre cell width of 96.
            cellWidth = ((CarouselItem)((Table) scroll.getActor()).getChildren().first()).getPrefWidth() * 0.8f;
        }
        scroll.setPosition(0, rect.y);
        scroll.setSize(w, rect.height);

        //largeur des panneaux de chaque côté de l'item central
        float side = w / 2 - cellWidth / 2;
        float bottom;
        float height;
        // Landscape panels start at the bottom of the stage bounds at 45% of their height;
        // portrait panels are raised by 20% of the widget height and use 33.75%.
        if (w > h) {
            bottom = rect.y;
            height = rect.height * 0.45f;
        }
        else {
            bottom = rect.y + h * 0.2f;
            height = rect.height * 0.3375f;
        }

        panelBack.setBounds(0, bottom, side, height);

        //remettre panneau dans le bon sens
        float t = panelBack.getVertices()[0];
        panelBack.getVertices()[0] = panelBack.getVertices()[3 * 5 + 0];
        panelBack.getVertices()[3 * 5 + 0] = panelBack.getVertices()[2 * 5 + 0];
        panelBack.getVertices()[2 * 5 + 0] = panelBack.getVertices()[1 * 5 + 0];
        panelBack.getVertices()[1 * 5 + 0] = t;
        t = panelBack.getVertices()[1];
        panelBack.getVertices()[1] = panelBack.getVertices()[3 * 5 + 1];
        panelBack.getVertices()[3 * 5 + 1] = panelBack.getVertices()[2 * 5 + 1];
        panelBack.getVertices()[2 * 5 + 1] = panelBack.getVertices()[1 * 5 + 1];
        panelBack.getVertices()[1 * 5 + 1] = t;

        panelLeft.setBounds(side, bottom, cellWidth, height);
        panelRight.setBounds(cellWidth + side, bottom, side, height);

        // Example: a 800 wide stage gives a margin of 160 and a slider 480 wide; narrow stages
        // keep at least 96 on each side.
        float margin = Math.max(96f, rect.width * 0.2f);
        float sliderWidth = rect.width - margin * 2;
        // Despite its name, this value is added to the slider's y position; the slider height is
        // fixed at 60.
        float sliderHeight = w > h ? 20 : 80;
        slider.setBounds(
            rect.x + margin,
            rect.y + sliderHeight, sliderWidth, 60);
    }

    @Override
    public void sizeChanged()
    {
        super.sizeChanged();
        // Unlike the constructor, the first item whose name matches wins here; with no match,
        // snapTarget keeps its previous value.
        String gameId = selection.lastPlayedGame;
        for (int i = 0, ic = ((Table) scroll.getActor()).getChildren().size; i < ic; i++) {
            Actor actor = ((Table) scroll.getActor()).getChildren().get(i);
            if (actor instanceof CarouselItem
                && (((CarouselItem)actor).item).name.equals(gameId)) {
                scroll.snapTarget = (actor);
                break;
            }
        }
    }

}
