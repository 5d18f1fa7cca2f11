/*
 * Builds a dialog that shows player profiles as avatar cards in a wrapping group, with a one-pixel
 * divider and an OK button below. Every card and the OK button get a LobbyClickListener bound to
 * this dialog. The OK listener also receives the card group.
 */
package app.lobby;

import app.game2.GameScreen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import app.games2.PieceSetChooser;
import app.game.PlayerProfile;
import org.welvidex.bgl.ui.widgets.FlowGroup;
import org.welvidex.fpack.widgets.PlayerCard;
import org.welvidex.fpack.widgets.WidgetFactory;

public final class AvatarSelectDialog extends PieceSetChooser {
	public AvatarSelectDialog(final GameScreen context) {
		super(context.skin, context.strings.get("online.nearby.select.avatar"), context.skin.getDrawable("black"),
				context.layout);
		this.context = context;
		// Card size passed to each PlayerCard.
		this.avatarSize = 64;

		String okLabel = context.strings.get("ok");
		Actor ok = WidgetFactory.createIconWithCaption(context.assets, "icon-ok", okLabel);

		final FlowGroup allOptions = new FlowGroup();
		allOptions.setGap(8);

		int size = context.gameState.players.profiles.size;
		for (int i = 0; i < size; i++) {
			PlayerProfile profile = context.gameState.players.profiles.get(i);
			// Only profiles that are not dirty and report isAvatar get a card. Every other profile
			// is skipped, so the group can end up empty.
			if (!profile.dirty && profile.isAvatar()) {
				PlayerCard p = new PlayerCard(context.assets, context.gameState.bundle, avatarSize,
						profile, false);
				p.addListener(new LobbyClickListener(this, LobbyClickListener.AVATAR_CARD));
				allOptions.addActor(p);
			}
		}

		((Table) choices).add(allOptions).fill().colspan(1).expand().row();
		((Table) choices).add(new Image(context.skin.getDrawable("white"))).fill().height(1).colspan(1).expandX()
				.row();
		((Table) choices).add(ok).expand().fill();

		ok.addListener(new LobbyClickListener(this, allOptions, LobbyClickListener.AVATARS_CONNECT));
	}

	public final GameScreen context;
	public final int avatarSize;
}
