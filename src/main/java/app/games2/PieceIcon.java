/*
 * Shows one solitaire piece sprite as a 128-unit icon. It loads the sprite when built and unloads
 * that same sprite when disposed, so each icon must be disposed once it is no longer shown.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import com.badlogic.gdx.assets.AssetManager;
import app.core4.AssetRequest;
import app.game2.GameAssets;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.PolygonWidget;

public final class PieceIcon extends Table implements Disposable {

    public final AssetManager assets;
    public final int pieceIndex;

    /**
     * index must be valid for GameAssets.solitaireSprites.
     */
    public PieceIcon(AssetManager assets, int index) {
        this.assets = assets;
        this.pieceIndex = index;
        AssetRequest[] requests = GameAssets.solitaireSprites;
        // Loading blocks until the sprite is in the asset manager, which the following `get`
        // requires.
        requests[pieceIndex].loadBlocking(assets);
        AssetRequest request = requests[pieceIndex];
        WidgetConfig config = (WidgetConfig) assets.get(request.fileName, request.type);
        Image image = new Image(new PolygonWidget(config), Scaling.fit);
        // The longer side is scaled to 128; for example, a 256x64 config gives a scale of 0.5.
        float scaleFactor = 128f / Math.max(config.width, config.height);
        image.setScale(scaleFactor);
        add(image).size(128);
    }

    @Override
    public void dispose() {
        // Unloads the same request the constructor loaded, by the stored index.
        GameAssets.solitaireSprites[pieceIndex].unload(assets);
    }

}
