/*
 * Stack of actors that is also Disposable; subclasses supply dispose, and the constructor passes
 * the given actors straight to Stack.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Disposable;

public abstract class DisposableStack extends Stack
implements Disposable {
    public DisposableStack(Actor ... actors) {
        super(actors);
    }
}
