/*
 * One function object with two behaviours chosen by kind: kind 0 maps a LobbyPlayer to its name,
 * and any other kind tests whether an Action is a MoveByAction.
 */
package app.lobby;

import kotlin.jvm.functions.Function1;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import kotlin.jvm.internal.Lambda;

public final class ActionPredicate extends Lambda implements Function1 {
	public final int kind;

	/**
	 * Shared instance for the name mapping.
	 */
	public static final ActionPredicate INSTANCE = new ActionPredicate(0);

	public ActionPredicate(int kind) {
		super(1);
		this.kind = kind;
	}

	@Override
	public Object invoke(Object obj) {
		switch (kind) {
		case 0: {
			LobbyPlayer player = (LobbyPlayer) obj;
			return player.getName();
		}
		default: {
			Action it = (Action) obj;
			return it instanceof MoveByAction;
		}
		}
	}
}
