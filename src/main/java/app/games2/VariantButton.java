/*
 * An image button for choosing a variant. It keeps the lockable button's group and preference
 * behavior but pins its image to the button's origin whenever it is drawn.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;

import app.game2.GameScreen;
import com.badlogic.gdx.graphics.g2d.Batch;
import org.welvidex.bgl.ui.widgets.PolygonWidget;
import org.welvidex.fpack.widgets.GamePreferenceInt;
import org.welvidex.fpack.widgets.LockableImageButton;

public final class VariantButton extends LockableImageButton {

    
    public VariantButton(GameScreen context, PolygonWidget widget, ButtonGroup group, int value, boolean userControlled, GamePreferenceInt preference) {
        super(context, widget, group, value, userControlled, preference);
        
    }
    
    @Override
    public final void draw (Batch batch, float parentAlpha){
                
                // The image is moved back to the origin on each draw, just before the superclass
                // draws it.
                getImage().setPosition(0,0);
                super.draw(batch, parentAlpha);
                
    }
    
    
}
