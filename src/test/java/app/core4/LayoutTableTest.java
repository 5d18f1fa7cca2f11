/*
 * Checks that a LayoutTable filling a group turned a quarter turn puts its child over the
 * rectangle its Layout reports, measured in stage coordinates. Gdx's application, graphics, GL and
 * files are proxies, so the stage, viewport and table run without a display. The test lays the
 * table out once, then maps two opposite corners of the child back to the stage.
 */
package app.core4;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import java.lang.reflect.Proxy;
import org.junit.Test;

public class LayoutTableTest {

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type) {
        // No GL here: the screen is 480 by 800 pixels, every other call answers its type's default value.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            // Width and height answer the 480 by 800 world size, so the stretching viewport maps
            // one pixel to one world unit.
            if (m.getName().equals("getWidth") || m.getName().equals("getBackBufferWidth")) return 480;
            if (m.getName().equals("getHeight") || m.getName().equals("getBackBufferHeight")) return 800;
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r == long.class) return 0L;
            return null;
        });
    }

    @Test
    public void aTableTurnedAQuarterCounterClockwiseKeepsItsChildInTheLayoutArea() {
        GdxNativesLoader.load(); // Matrix4's native projection
        Gdx.app = stub(Application.class);
        Gdx.graphics = stub(Graphics.class);
        Gdx.gl = stub(GL20.class);
        Gdx.files = stub(Files.class); // Table's cell defaults are made once per Files
        Stage stage = new Stage(new ScalingViewport(Scaling.stretch, 480, 800, new OrthographicCamera()), stub(Batch.class));
        // The area leaves 20 on the left, 60 on the right, 50 below and 150 above.
        Layout layout = new Layout() {
            public Rectangle getBounds() {
                return new Rectangle(20, 50, 400, 600);
            }
        };
        // A landscape group turned 90 degrees about its origin at the bottom-right corner covers the world.
        Group turned = new Group();
        // Rotating about the origin at (480, 0) sends a local point (x, y) to stage (480 - y, x).
        // The 800 by 480 group therefore covers stage x 0 to 480 and y 0 to 800.
        turned.setBounds(480, 0, 800, 480);
        turned.setRotation(90);
        stage.addActor(turned);
        LayoutTable table = new LayoutTable(layout);
        // With fill parent the table takes the group's 800 by 480 size, in the group's own turned
        // axes.
        table.setFillParent(true);
        Actor child = new Actor();
        table.add(child).expand().fill();
        turned.addActor(table);

        stage.act(0);
        // Nothing is drawn, so validate runs the table's layout here.
        table.validate();

        // Stage x 20 to 420 is local y 60 to 460, and stage y 50 to 650 is local x 50 to 650,
        // which gives a 600 by 400 child. Its (0, 0) maps to (420, 50) and its far corner to (20,
        // 650).
        Vector2 a = child.localToStageCoordinates(new Vector2(0, 0));
        Vector2 b = child.localToStageCoordinates(new Vector2(child.getWidth(), child.getHeight()));
        // Min and abs undo the corner swap that the rotation causes, and rounding absorbs the
        // float error of the 90 degree sine and cosine.
        assertEquals(new Rectangle(20, 50, 400, 600),
                new Rectangle(Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                        Math.round(Math.abs(b.x - a.x)), Math.round(Math.abs(b.y - a.y))));
    }
}
