package app.lobby;

import app.game2.GameScreen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.I18NBundle;
import app.games2.PieceSetChooser;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import org.welvidex.bgl.ui.games.ClickAndKeyListener;
import org.welvidex.bgl.ui.games.ClickDispatcher;
import org.welvidex.bgl.ui.widgets.FlowGroup;
import org.welvidex.fpack.widgets.PlayerCard;
import org.welvidex.fpack.widgets.WidgetFactory;

/**
 * Dialog that lists the avatar profiles as cards. A card click is dispatched to this dialog with
 * code 13. The OK button uses code 11 and carries the whole FlowGroup.
 */
public final class AvatarSelectDialog extends PieceSetChooser {
	public AvatarSelectDialog(final GameScreen context) {
		super(context.skin, context.i18n.get("online.nearby.select.avatar"), context.skin.getDrawable("black"),
				context.overlay);
		this.context = context;
		// Must be set before the loop, because each PlayerCard is built with this size.
		this.avatarSize = 64;

		String okLabel = context.i18n.get("ok");
		Actor ok = WidgetFactory.createTextButton(context.assets, "icon-ok", okLabel);

		final FlowGroup allOptions = new FlowGroup();
		allOptions.wrap();
		allOptions.setSpacing(8);

		int size = ((PlayerRegistry) context.library.players).profiles.size;
		for (int i = 0; i < size; i++) {
			PlayerProfile profile = (PlayerProfile) ((PlayerRegistry) context.library.players).profiles.get(i);
			// Only profiles that are avatars and not dirty are offered.
			if (!profile.dirty && profile.isAvatar()) {
				PlayerCard p = new PlayerCard(context.assets, (I18NBundle) context.library.localization, avatarSize,
						profile, false);
				p.addListener(new ClickDispatcher(this, 13));
				allOptions.addActor(p);
			}
		}

		layoutMode = 2;
		((Table) content).add(allOptions).fill().colspan(1).expand().row();
		((Table) content).add(new Image(context.skin.getDrawable("white"))).fill().height(1).colspan(1).expandX()
				.row();
		((Table) content).add(ok).expand().fill();

		// The listener gets allOptions so the choice can be read from the cards when OK is
		// pressed.
		ok.addListener(new ClickAndKeyListener(this, allOptions, 11));
	}

	public final GameScreen context;
	public final int avatarSize;
}
