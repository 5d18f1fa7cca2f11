/*
 * Runs a looping animated demo in which scene2d action sequences move, fade, scale and rotate a
 * card, a hand image and a ring of dots over a locked background. act waits until none of the
 * three actors has any actions left, then advances step. playStep then replaces the card with a
 * freshly randomized one and queues one of three sequences chosen by step modulo 3. Steps 1 and 2
 * slide the card sideways across a span capped at 512 units, and in step 2 the squashed hand moves
 * along with it.
 */
package org.welvidex.fpack.widgets;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;
import app.game2.AbstractCardGroup;
import app.game2.GameScreen;
import app.game.CellUtil;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.SpriteSource;
import org.welvidex.bgl.ui.widgets.PooledBatchGroup;
import org.welvidex.bgl.ui.widgets.SpriteWidget;

public class HowToCardGroup extends Group implements Disposable {

	public final SpriteSource metrics;
	public final PooledBatchGroup cardHolder;
	public BackgroundSwitcher backdrop;
	public final Image roundDots;
	public final Image handImage;
	public final int variant;

	public HowToCardGroup(GameScreen screen, AbstractCardGroup metrics, final int variant) {
		this.variant = variant;
		this.metrics = metrics;
		// Children are drawn without the group's own transform; the group is 256 wide and 50
		// taller than a card.
		super.setTransform(false);
		setSize(256, metrics.getHeight() + 50);

		backdrop = new BackgroundSwitcher(screen.assets, screen.settings.background);
		backdrop.setFillParent(true);
		backdrop.locked = true;
		addActor(backdrop);

		addActor(cardHolder = metrics.getItem(1));

		addActor(roundDots = new Image(screen.skin.getDrawable("round-dots")));
		// The origin sits at the image center so the scale and rotate actions pivot around it.
		roundDots.setOrigin(roundDots.getWidth() * 0.5f, roundDots.getHeight() * 0.5f);
		addActor(handImage = new Image(screen.skin.getDrawable("hand")));
		// The card must exist before the first act, which reads its actions.
		createCard();
	}

	public SpriteWidget card;
	public int step = 0;

	@Override
	public final void act(float delta) {
		super.act(delta);
		// Once every animation has finished, the next step of the demo starts
		if (card.getActions().size <= 0 && handImage.getActions().size <= 0 && roundDots.getActions().size <= 0) {
			// The first act finds the new card idle, so step goes from 0 to 1 and the demo opens
			// with playStepOne, not step 0.
			step++;
			playStep();
		}
	}

	@Override
	public final void dispose() {
		// Clears the background and drops the reference, so a second call does nothing.
		if (backdrop != null) backdrop.setBackground(-1);
		backdrop = null;
	}

	public void playStep() {
		// Every step swaps in a new random card, and the old one is removed from its parent.
		createCard();
		// Keeps step within 0 to 2 so the three sequences repeat.
		step = step % 3;
		if (step == 0) {
			card.getActions().clear();
			handImage.getActions().clear();
			roundDots.getActions().clear();

			float w = getWidth();
			card.fitToBounds = false;
			// restartAction runs once the card has been fully visible for 0.8 seconds.
			card.addAction(sequence(alpha(0f), moveTo(0.5f * (w - metrics.getWidth()), 0.5f * (256 - metrics.getHeight())), fadeIn(0.5f),
				delay(0.8f), restartAction, delay(1.9f), fadeOut(1), delay(1)));
			handImage.addAction(sequence(alpha(0f), moveTo(w * 0.5f - 256, -128), delay(0.7f), parallel(fadeIn(0.1f), moveTo(w * 0.5f, 0, 0.5f, com.badlogic.gdx.math.Interpolation.pow2Out)), scaleTo(1f, 0.9f), scaleTo(1f, 1f, 0.1f), delay(0.9f), fadeOut(1), delay(2f)));
			roundDots.addAction(sequence(alpha(0f), scaleTo(1f, 1f), moveTo(0.5f * (w - 64), 96), delay(1.2f), parallel(alpha(1), scaleTo(1.5f, 1.5f, 0.5f), Actions.rotateBy(45, 0.5f), delay(0.3f, fadeOut(0.2f))), delay(0.5f), fadeOut(1), delay(2f)));
		} else if (step == 1) {
			playStepOne();
		} else if (step == 2) {
			card.getActions().clear();
			handImage.getActions().clear();
			roundDots.getActions().clear();

			float w = getWidth();
			// The card starts at 0.5 * (w - tmp) and moves right by tmp minus the card width,
			// ending with its right edge at 0.5 * (w + tmp). With w 800 that runs from 144 to a
			// right edge at 656; with w 400 the full width is used.
			float tmp = Math.min(512, w);

			card.fitToBounds = true;
			card.addAction(sequence(alpha(0f), moveTo(0.5f * (w - tmp), 0.5f * (256 - metrics.getHeight())), fadeIn(0.5f), delay(0.9f), delay(0.5f), Actions.moveBy(tmp - metrics.getWidth(), 0, 1, com.badlogic.gdx.math.Interpolation.pow2Out), delay(2.3f), fadeOut(1), delay(1)));
			handImage.addAction(sequence(alpha(0f), moveTo(0.5f * (w - tmp) - 256, -128), delay(0.7f), parallel(fadeIn(0.1f), moveTo(0.5f * (w - tmp) + 64, 0, 0.5f, com.badlogic.gdx.math.Interpolation.pow2Out)), delay(0.1f), scaleTo(1f, 0.9f, 0.1f), delay(0.5f), Actions.moveBy(tmp - metrics.getWidth(), 0, 1, com.badlogic.gdx.math.Interpolation.pow2Out), scaleTo(1f, 1f, 0.1f), delay(0.9f), fadeOut(1), delay(2f)));
			roundDots.addAction(sequence(parallel(alpha(0f), scaleTo(0, 0)), moveTo(0.5f * (w - tmp) + 32, 86), delay(1.3f), parallel(alpha(1), scaleTo(1, 1, 0.1f)), delay(0.5f), Actions.moveBy(tmp - metrics.getWidth(), 0, 1, com.badlogic.gdx.math.Interpolation.pow2Out), parallel(scaleTo(1.5f, 1.5f, 0.5f), Actions.rotateBy(45, 0.5f), delay(0.3f, fadeOut(0.2f)))));

		}

	}

	public final Action restartAction = new HowToCardActor$1(this);

	public final void createCard() {
		// Variants 3 and 2 call cardOf with different random argument ranges, and any other
		// variant calls simpleCardOf; MathUtils.random(n) includes both 0 and n.
		ChainNode input = variant == 3 ? new ChainNode(CellUtil.cardOf(3, 0, MathUtils.random(4), MathUtils.random(13)), 1) : variant == 2 ? new ChainNode(CellUtil.cardOf(2, 0, MathUtils.random(3), MathUtils.random(6, 12)), 1) : new ChainNode(CellUtil.simpleCardOf(MathUtils.random(3), MathUtils.random(12)), 1);
		if (card != null) card.remove();
		card = new SpriteWidget(metrics, input);
		cardHolder.addActor(card);
	}

	public void playStepOne() {
		card.getActions().clear();
		handImage.getActions().clear();
		roundDots.getActions().clear();

		float w = getWidth();
		float tmp = Math.min(512, w);

		card.fitToBounds = true;
		card.addAction(sequence(alpha(0f), moveTo(0.5f * (w - tmp), 0.5f * (256 - metrics.getHeight())), fadeIn(0.5f), delay(0.9f), Actions.moveBy(tmp - metrics.getWidth(), 0, 0.5f, com.badlogic.gdx.math.Interpolation.pow2Out), delay(1.3f), fadeOut(1), delay(1)));
		handImage.addAction(sequence(alpha(0f), moveTo(0.5f * (w - tmp) - 256, -128), delay(0.7f), parallel(fadeIn(0.1f), moveTo(0.5f * (w - tmp) + 64, 0, 0.5f, com.badlogic.gdx.math.Interpolation.pow2Out)), scaleTo(1f, 0.9f), scaleTo(1f, 1f, 0.1f), delay(0.9f), fadeOut(1), delay(2f)));
		roundDots.addAction(sequence(alpha(0f), scaleTo(0, 0), moveTo(0.5f * (w - tmp) + 32, 96), delay(1.2f), parallel(alpha(1), scaleTo(1.5f, 1.5f, 0.5f), Actions.rotateBy(45, 0.5f), delay(0.3f, fadeOut(0.2f))), delay(0.5f), fadeOut(1), delay(2f)));
	}

}
