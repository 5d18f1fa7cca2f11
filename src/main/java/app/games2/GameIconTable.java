/*
 * Shows one snakes-and-ladders piece sprite as a 128-unit icon and owns that sprite's asset: the
 * constructor loads it with a blocking load and dispose unloads it, so each table must be disposed
 * once to match its load.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import com.badlogic.gdx.assets.AssetManager;
import app.core4.AssetRequest;
import app.game2.GameAssets;
import org.welvidex.bgl.ui.games.TypedImage;
import org.welvidex.bgl.ui.widgets.PolygonWidget;
import org.welvidex.bgl.ui.widgets.WidgetConfig;

public final class GameIconTable extends Table implements Disposable {

    public final AssetManager assets;
    public final AssetRequest pieceType;

    public GameIconTable(final AssetManager assets, final int spriteIndex) {
        this.assets = assets;
        // spriteIndex must be a valid index into snakesAndLaddersSprites.
        this.pieceType = GameAssets.snakesAndLaddersSprites[spriteIndex];
        this.pieceType.loadBlocking(assets);
        WidgetConfig wc = (WidgetConfig) assets.get(this.pieceType.fileName, this.pieceType.type);

        PolygonWidget pw = new PolygonWidget(wc);
        TypedImage img = new TypedImage(this, pw, Scaling.fit, 2);
        // Scale the sprite so that its longer side fits 128 units
        img.setScale(128f / Math.max(wc.width, wc.height));
        // The cell is fixed at 128 square to match: a 256 by 64 sprite gets scale 0.5 and ends up
        // 128 by 32.
        this.add(img).size(128f);
    }

    @Override
    public final void dispose() {
        this.pieceType.unload(this.assets);
    }
}
