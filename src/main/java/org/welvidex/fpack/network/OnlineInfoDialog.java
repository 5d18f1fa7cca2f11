/*
 * Each frame, the dialog chooses an info text key from the network's hosting or joining role. It
 * rebuilds its three-column bordered table only when the nearby interface pane's reachability
 * changes. When unreachable, only the interface states sit between the title and buttons. When
 * reachable, the info text, player pane and interface states are stacked there instead. The cancel
 * button opens the disconnect dialog, passing a callback that closes this one; the ok button
 * closes it directly.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.I18NBundle;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.widgets.WidgetFactory;

import unnamed.Atlas;
import unnamed.BottomDivider;
import unnamed.DividerStyle;
import unnamed.LeftDivider;
import unnamed.OnlineContext;
import unnamed.RightDivider;
import unnamed.SkinLabel;
import unnamed.TitleLabel;
import unnamed.TopDivider;

/**
 * Shows the online lobby state, its players and the nearby interface states,
 * with buttons to disconnect or to close the dialog.
 */
public final class OnlineInfoDialog extends ModalBackground {
	private final @NotNull OnlineContext context;
	private final @NotNull TitleLabel title;
	private final @NotNull SkinLabel info;
	private final @NotNull LobbyPlayerPane players;
	private final @NotNull NearbyInterfaceStatePane interfaceStates;
	private final @NotNull Table buttons;

	/**
	 * Reachability the current table was built for, as 0 or 1. The initial -1 forces the first act
	 * call to build the table.
	 */
	private int display;

	public OnlineInfoDialog(@NotNull OnlineContext context) {
		super(context.getSkin().getDrawable("black"));
		this.context = context;
		Skin skin = context.getSkin();
		I18NBundle bundle = context.getBundle();

		this.title = new TitleLabel(bundle.get("online.lobby.title"), skin);
		this.info = new SkinLabel("", skin);
		this.players = new LobbyPlayerPane(context);
		this.interfaceStates = new NearbyInterfaceStatePane(context);
		this.buttons = new Table();
		this.display = -1;
		setOpaque(2);
		info.setAlignment(1);
		Atlas atlas = context.getAtlas();
		// The cancel button does not close the dialog itself. It shows DisconnectDialog with a
		// callback that hides and disposes this dialog.
		Actor cancel = WidgetFactory.createButton(atlas, "icon-cancel", bundle.get("online.discard.yes"));
		cancel.addListener(new ClickListener() {
			public void clicked(@NotNull InputEvent event, float x, float y) {
				OnlineInfoDialog.this.getContext().getFeedback().play();
				DisconnectDialog dialog = DisconnectDialog.INSTANCE;
				OnlineContext onlineContext = OnlineInfoDialog.this.getContext();
				Stage stage = OnlineInfoDialog.this.getStage();

				dialog.show(onlineContext, stage, () -> OnlineInfoDialog.this.hideAndDispose());
			}
		});

		Actor ok = WidgetFactory.createButton(atlas, "icon-ok", bundle.get("online.discard.no"));
		ok.addListener(new ClickListener() {
			public void clicked(@NotNull InputEvent event, float x, float y) {
				OnlineInfoDialog.this.getContext().getFeedback().play();
				OnlineInfoDialog.this.hideAndDispose();
			}
		});

		this.buttons.add(cancel).expand();
		this.buttons.add(ok).expand();
	}

	/**
	 * The info text is recomputed and reset on every frame, so it follows role changes without a
	 * rebuild.
	 */
	public void act(float delta) {
		String str = null;

		super.act(delta);
		if (this.context.getNetwork().isHostingNearbyLobby()) {
			// Look for a player on another device than this one
			LobbyPlayer other = null;
			LobbyPlayer[] lobbyPlayers = this.context.getNetwork().getLobbyPlayers();
			// Finds the first player whose address differs from the local one. With players
			// [local, local], none is found and the alone text is chosen. With [local, X], X is
			// found and the general selection below applies.
			int i = 0;
			while (i < lobbyPlayers.length) {
				if (Intrinsics.areEqual(lobbyPlayers[i].getAddress(), this.context.getNetwork().getLocalAddress())) {
					i++;
				} else {
					other = lobbyPlayers[i];
					break;
				}
			}
			if (other == null) {
				str = "online.lobby.host.nearby.alone.info";
			}
		}
		if (str == null) {
			// Checked in priority order: hosting online, hosting nearby, joined a nearby host,
			// otherwise joined online.
			str = this.context.getNetwork().isHostingOnlineLobby() ? "online.lobby.host.online.info" : this.context.getNetwork().isHostingNearbyLobby() ? "online.lobby.host.nearby.info" : this.context.getNetwork().getLobbyHostAddress() instanceof NearbyAddress ? "online.lobby.join.nearby.info" : "online.lobby.join.online.info";
		}
		SkinLabel skinLabel = this.info;
		I18NBundle bundle = this.context.getBundle();
		skinLabel.setText(bundle.get(str));
		boolean reachable = this.interfaceStates.getReachable();
		int state = reachable ? 1 : 0;

		// Rebuild the layout only when the reachability changes
		if (this.display != state) {
			this.display = state;

			// Three columns: the top, title and bottom rows span all three, and the other rows put
			// content between a left and a right divider.
			Table table = new Table();
			table.setFillParent(true);
			DividerStyle dividers = this.context.getDividers();
			TopDivider top = new TopDivider(dividers);
			table.add(top).colspan(3).row();
			table.add(this.title).colspan(3).expandX().center().row();
			// Without reachability, the info label and player pane are left out and only the
			// interface states fill the middle.
			if (!reachable) {
				DividerStyle dividers2 = this.context.getDividers();
				LeftDivider left = new LeftDivider(dividers2);
				table.add(left);
				table.add(this.interfaceStates).expand(1,1).center();
				DividerStyle dividers3 = this.context.getDividers();
				RightDivider right = new RightDivider(dividers3);
				table.add(right).row();
			} else {
				table.add(this.info).colspan(3).expand(1,1).center().row();
				DividerStyle dividers2 = this.context.getDividers();
				LeftDivider left = new LeftDivider(dividers2);
				table.add(left);
				// The players row gets a vertical expand weight of 10 against 1 for the others, so
				// it takes most spare height, with at least 256 units.
				table.add(this.players).expand(1,10).minHeight(256.0F);
				DividerStyle dividers3 = this.context.getDividers();
				RightDivider right = new RightDivider(dividers3);
				table.add(right).row();
				DividerStyle dividers4 = this.context.getDividers();
				LeftDivider left2 = new LeftDivider(dividers4);
				table.add(left2);
				table.add(this.interfaceStates).expand(1,1).center();
				DividerStyle dividers5 = this.context.getDividers();
				RightDivider right2 = new RightDivider(dividers5);
				table.add(right2).row();
			}
			DividerStyle dividers2 = this.context.getDividers();
			LeftDivider buttonsLeft = new LeftDivider(dividers2);
			table.add(buttonsLeft);
			// The button row is given the title's preferred height.
			table.add(this.buttons).expandX().prefHeight(this.title.getPrefHeight()).fill();
			DividerStyle dividers3 = this.context.getDividers();
			RightDivider buttonsRight = new RightDivider(dividers3);
			table.add(buttonsRight).row();
			DividerStyle dividers4 = this.context.getDividers();
			BottomDivider bottom = new BottomDivider(dividers4);
			table.add(bottom).colspan(3).row();

			// The same title, info, pane and button actors move into each new table. clearChildren
			// drops the old table first, so only one table is ever a child.
			clearChildren();
			addActor(table);
		}
	}

	public final @NotNull OnlineContext getContext() {
		return this.context;
	}
}
