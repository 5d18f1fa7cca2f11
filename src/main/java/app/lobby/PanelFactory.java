/*
 * Wraps a table in a ShaderToggleButton built from the asset manager. In plain mode the table is
 * wrapped as it is. Otherwise the table first goes into a framed table with a padded title label
 * above it.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import com.badlogic.gdx.assets.AssetManager;
import app.core4.AssetRequest;
import app.font.PixelSnapLabel;
import app.game2.GameAssets;
import org.welvidex.fpack.widgets.ShaderToggleButton;

public abstract class PanelFactory {
    public static final ShaderToggleButton createPanel(AssetManager assets, Table table, String title, boolean plain) {
        ShaderToggleButton shaderToggleButton;
        // In plain mode the title is not used.
        if (plain) {
            shaderToggleButton = new ShaderToggleButton(assets, table);
        } else {
            // Wrap the table in a framed panel with the title above it.
            AssetRequest skinRequest = GameAssets.skin;
            // AssetManager.get throws if the skin asset is not loaded yet, so the skin must be
            // loaded before this is called.
            Skin skin = (Skin) assets.get(skinRequest.fileName, skinRequest.type);
            Table frame = new Table();
            frame.setBackground(skin.getDrawable("burn-thin-frame"));
            frame.add(new PixelSnapLabel(title, skin)).pad(5.0f).expandX().row();
            frame.add(table);
            // Sizes the frame to the title and table before the button wraps it.
            frame.pack();
            shaderToggleButton = new ShaderToggleButton(assets, frame);
        }
        return shaderToggleButton;
    }
}
