package org.welvidex.bgl.ui.widgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import java.lang.reflect.Proxy;
import org.junit.Test;

/** A full-screen modal (as the menu's panels open) hides what lies under it and gives it back on hide. */
public class ModalBackgroundTest {

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type) {
        // No GL here: every call answers its type's default value.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r == long.class) return 0L;
            return null;
        });
    }

    @Test
    public void hidesTheMenuBelowWhileShownAndRestoresItOnHide() {
        GdxNativesLoader.load(); // Matrix4's native projection
        Gdx.app = stub(Application.class);
        Gdx.graphics = stub(Graphics.class);
        Gdx.gl = stub(GL20.class);
        Stage stage = new Stage(new ScalingViewport(Scaling.stretch, 800, 480, new OrthographicCamera()), stub(Batch.class));
        Actor menu = new Actor();
        stage.addActor(menu);

        ModalBackground panel = new ModalBackground(null);
        panel.state = 2; // as PagedPanel (settings, statistics) opens
        panel.showOnStage(stage);
        assertSame(panel, stage.getKeyboardFocus());
        stage.act(0.5f); // fade-in done
        stage.act(0.1f);
        assertFalse(menu.isVisible());

        panel.hide();
        for (int i = 0; i < 3; i++) stage.act(0.5f); // fade-out, listener removal, removal
        assertTrue(menu.isVisible());
        assertNull(panel.getStage());
    }
}
