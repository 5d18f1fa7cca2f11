/*
 * Clickable stack that shows a nearby-selection panel (icon plus wrapped, centred text) when the
 * context has a nearby service. Clicking anywhere on it plays the feedback sound, then runs the
 * supplied callback.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.I18NBundle;

import org.jetbrains.annotations.NotNull;

import unnamed.Callback;
import unnamed.OnlineContext;
import unnamed.SkinLabel;

final class OfflineWidget extends Stack {

	private final @NotNull OnlineContext context;

	public OfflineWidget(final @NotNull OnlineContext context, final @NotNull Callback onClick) {
		super();
		this.context = context;
		I18NBundle bundle = context.getBundle();
		Skin skin = context.getSkin();
		SkinLabel localInfo = new SkinLabel(bundle.get("online.select.nearby"), skin);
		localInfo.setWrap(true);
		// An alignment of 1 is libGDX Align.center, for both axes.
		localInfo.setAlignment(1);
		Table local = new Table(skin);
		local.setBackground(skin.getDrawable("gray"));
		local.add(OnlinePlayerSelectorKt.newNearbyIcon(context.getAtlas(), bundle, true));
		local.add(localInfo).expand().fill();
		local.pad(5.0f);
		SkinLabel onlineInfo = new SkinLabel(bundle.get("online.select.online"), skin);
		onlineInfo.setAlignment(1);
		onlineInfo.setWrap(true);
		Table remote = new Table(skin);
		remote.setBackground(skin.getDrawable("gray"));
		remote.add(OnlinePlayerSelectorKt.newOnlineIcon(context.getAtlas(), bundle, true));
		remote.add(onlineInfo).expand().fill();
		remote.pad(5.0f);
		// The nearby panel joins the stack only when the context provides a nearby service;
		// otherwise the stack has no child.
		if (context.getNearby() != null) {
			add(local);
		}
		// The listener sits on the whole stack, so a click on any child reaches it.
		addListener(new ClickListener() {
			public void clicked(@NotNull InputEvent event, float x, float y) {
				context.getFeedback().play();
				onClick.run();
			}
		});
	}

	public final @NotNull OnlineContext getContext() {
		return context;
	}
}
