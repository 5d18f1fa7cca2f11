/*
 * Represents one game in the carousel as a 2D actor that also owns an instance of the shared 3D
 * box model, an icon image and a scaled title label. The constructor blocks until the box model is
 * loaded, and it requests the icon only if the asset manager already holds it. Otherwise
 * drawPreview makes that request and swaps the white placeholder for the icon texture once loading
 * ends. imageGroup is never added as a child, so it is drawn only through drawPreview.
 * placeIfVisible turns the actor's position into model space and writes the model transform and
 * normal matrix that a renderer reads.
 */
package app.carousel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;

import org.welvidex.bgl.ui.widgets.Explorer;
import org.welvidex.bgl.ui.widgets.OffsetPerspectiveCamera;
import org.welvidex.fpack.widgets.TitleLabel;

import app.core4.AssetRequest;
import app.game.Game;
import app.game2.GameAssets;
import app.math.CapacityMath;
import com.badlogic.gdx.assets.AssetManager;

public class CarouselItem extends WidgetGroup implements Disposable {
    public final AssetManager assetManager;
    public final Game item;
    public final ModelInstance modelInstance;
    public final TitleLabel label;
    public final Group imageGroup;
    public final Image preview;
    public final AssetRequest loader;
    public final Group labelGroup;
    /**
     * Inverse transpose of the upper 3x3 of the model transform, used for normals; placeIfVisible
     * rewrites it only when it places the model.
     */
    public final Matrix3 normalMatrix = new Matrix3();
    public float scale = 1.0f;
    public float anchor = 0.5f;
    /**
     * Shrinks the height used for the preferred width and for the vertical model position;
     * CarouselWidget sets it to 0.6.
     */
    public float heightScale = 1.0f;
    public float yaw;
    public float depth;
    /**
     * Becomes true once the icon texture has been installed in preview; after that the loaded
     * check is skipped.
     */
    public boolean shaderReady = false;
    /**
     * True once this item holds a load request for the icon, which dispose uses to decide whether
     * to unload it.
     */
    public boolean assetsLoaded = false;

    public CarouselItem(AssetManager assetManager, Skin skin, I18NBundle bundle, Game item) {
        this.item = item;
        this.assetManager = assetManager;
        setTransform(false);
        // AssetManager.get on the next line throws for an asset that is not loaded, so the model
        // must be finished here, not just queued.
        GameAssets.gameboxModel.loadBlocking(assetManager);
        this.modelInstance = new ModelInstance(
            (Model) assetManager.get(GameAssets.gameboxModel.fileName, GameAssets.gameboxModel.type), (String[]) null);

        //retire du premier matériau les attributs couverts par le masque
        Attributes mat = modelInstance.materials.first();
        long mask = ColorAttribute.AmbientLight;
        // An attribute is removed only when all its type bits lie inside the mask; its bits are
        // then cleared from the material's mask and the list is sorted again.
        mat.remove(mask);
        label = new TitleLabel(bundle.get(item.name), skin);
        float widthReserve = 280;
        // Widths below 280 count as 280, so short titles are not blown up larger than long ones.
        float labelWidth = Math.max(widthReserve, label.getPrefWidth());
        float heightReserve = 1.836f;
        float labelHeight = label.getPrefHeight();

        //find a scale so that label not larger than reserve
        float labelScale = Math.min(heightReserve / labelWidth, 1.1f / labelHeight);

        label.setAlignment(Align.center);
        // The y value is divided by the group scale so that, once labelGroup is scaled, the label
        // centre sits at 2.58 units.
        label.setPosition(0, 2.58f / labelScale, Align.center);

        labelGroup = new Group();
        labelGroup.setScale(labelScale);
        labelGroup.addActor(label);

        final Group imgScrollPane = new Explorer(this);
        imgScrollPane.addActor(labelGroup);
        addActor(imgScrollPane);

        imageGroup = new Group();
        imageGroup.setTransform(false);

        loader = GameAssets.iconAsset(item.name);

        if (assetManager.isLoaded(loader.fileName, loader.type)) {
            assetsLoaded = true;
            loader.load(assetManager);
        }
        preview = new Image(skin.getDrawable("white"));
        preview.setSize(256f, 256f);
        preview.setScaling(Scaling.fit);
        preview.setPosition(0, 1.0025f, Align.center);
        preview.setOrigin(Align.center);
        // 256 × 0.0076757814 ≈ 1.965, so the preview is about two model units square, centred at y
        // 1.0025.
        preview.setScale(0.0076757814f);
        imageGroup.addActor(preview);
    }

    @Override
    public final float getPrefWidth() {
        // Keeps a 2:3 width-to-height ratio on the scaled height, e.g. height 300 with heightScale
        // 0.6 gives 120.
        return getHeight() * heightScale * 2 / 3;
    }

    @Override
    public void dispose() {
        // The icon is unloaded only if this item requested it; the box model, loaded in every
        // constructor, is always released.
        if (assetsLoaded) loader.unload(assetManager);
        GameAssets.gameboxModel.unload(assetManager);
    }

    public final void drawPreview(Batch b, float parentAlpha,boolean transformed) {
        // Requests the icon on first draw; loading may finish on a later frame, so the white
        // drawable stays until then.
        if (!assetsLoaded) {
            assetsLoaded = true;
            loader.load(assetManager);
        }
        if (!shaderReady) {
            String name = loader.fileName;
            Class<?> type = loader.type;
            if (assetManager.isLoaded(name, type)) {
                shaderReady = true;
                TextureRegion drw = new TextureRegion(
                    (Texture)assetManager.get(loader.fileName, type));
                preview.setDrawable(new TextureRegionDrawable(drw));
            }
        }
        Color c = getColor();
        // Colour is premultiplied into RGB with alpha fixed at 1, and draws marked transformed are
        // dimmed to a quarter, e.g. alpha 1 and parent alpha 0.5 untransformed give RGB × 0.5.
        float a = (transformed ? 0.25f : 1f) * getColor().a * parentAlpha;
        preview.getColor().set(c.r * a, c.g * a, c.b * a, 1f);

        imageGroup.draw(b,1f);
    }

    public final void drawLabel(Batch b, float parentAlpha,boolean transformed) {
        Color c = getColor();
        float a = (transformed ? 0.25f : 1f) * getColor().a * parentAlpha;
        label.getColor().set(c.r * a, c.g * a, c.b * a, 1f);

        labelGroup.draw(b,1f);
    }

    //update model position and return if item fall in camera view frustum
    public final boolean placeIfVisible(float z,float y,OffsetPerspectiveCamera cam) {
        // z and y are added to the actor position before scaling, so callers pass offsets in
        // pixels, not model units.
        var x = (getX() + z) * 2 / getWidth();
        var j = (getY() + y) * 3 / (getHeight() * heightScale);
        var k = -Math.abs(depth) * 2;

        //check if model fall in view frustum
        boolean res = false;
        // Items with alpha below 0.1 are never tested, so they return false and their transform is
        // left unchanged.
        if (getColor().a >= 0.1f) {
            res = cam.frustum.sphereInFrustum(x, j, k, 1.5f);
        }

        //place model
        if (res) {
            x -= (depth * 0.5f);
            // The model's y is recomputed from the actor position alone, without the y offset that
            // the frustum test used.
            j = (getY() * 3) / (getHeight() * heightScale);
            ModelInstance g = modelInstance;
            g.transform.idt();
            if (scale != 1) {
                // With a non-unit scale the anchored offset from CapacityMath replaces j; the
                // model depth is always scaled to half.
                j = CapacityMath.anchoredOffset(1 - scale, anchor, 3, j);
                g.transform.scl(scale, scale, 0.5f * scale);
            }
            else
                g.transform.scl(1, 1, 0.5f);
            // In libGDX, trn adds straight to the translation column, so the earlier scale does
            // not scale this offset, while the rotation that follows is applied in model space.
            g.transform.trn(x, j, k + 0.12f);
            g.transform.rotate(Vector3.Y, MathUtils.clamp(yaw, -90, 90));
            // Matrix3.set takes the upper-left 3x3 of the 4x4 transform, so translation plays no
            // part in the normal matrix.
            normalMatrix.set(g.transform).inv().transpose();
        }
        return res;
    }
}
