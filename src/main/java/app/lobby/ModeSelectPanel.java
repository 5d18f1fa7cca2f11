/*
 * Builds a stacked mode-selection panel from a nearby card and an online card. Each card puts an
 * illustrated panel beside a centred, wrapping label on a gray background. Each illustration is a
 * clipped table of phone icons and rows of dot images. Every dot runs a looping show, fade in,
 * fade out and hide sequence with its own start delay, so pulses travel along the row. The stack
 * receives the nearby card only when the game context has a nearby manager. A LobbyClickListener
 * in mode-select mode handles clicks on the whole stack.
 */
package app.lobby;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.core4.AssetRequest;
import app.font.PixelSnapLabel;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.math.CapacityMath;
import app.net.TaskRunner;

public final class ModeSelectPanel extends Stack {

    public final GameScreen gameContext;

    public ModeSelectPanel(GameScreen gameContext, final TaskRunner taskRunner) {
        super();
        this.gameContext = gameContext;
        final var gs = gameContext;
        var strings = gs.strings;
        var skin = gs.skin;
        final var assets = gs.assets;

        // Nearby
        var nearbyTitle = new PixelSnapLabel(strings.get("online.select.nearby"), skin);
        nearbyTitle.setWrap(true);
        nearbyTitle.setAlignment(Align.center);
        var nearbyTable = new Table(skin);
        nearbyTable.setBackground(skin.getDrawable("gray"));

        AssetRequest skinRequest = GameAssets.skin;
        // Icons and dots come from the skin loaded by the asset manager for the GameAssets.skin
        // request. Labels and card backgrounds use the context skin.
        Skin skinNS = (Skin) assets.get(skinRequest.fileName, skinRequest.type);
        var nearbyGroup = new Table(skinNS);
        nearbyGroup.setBackground(skinNS.getDrawable("gray"));
        nearbyGroup.setClip(true);

        // f multiplies every illustration coordinate and scale, and yofs shifts the y values. With
        // 1 and 0 the numbers below are raw pixels.
        var f = 1f;
        var yofs = 0f;

        var nearbyLPhone = new Image(skinNS.getDrawable("icon-phone"));
        nearbyLPhone.setOrigin(Align.center);
        // Align.top makes (16, 96) the icon's top-centre point, not its lower-left corner.
        nearbyLPhone.setPosition(f * 16f, f * (128f - 32f + yofs), Align.top);
        nearbyLPhone.setScale(f * .5f);
        nearbyLPhone.setRotation(-10f);

        var nearbyRPhone = new Image(skinNS.getDrawable("icon-phone"));
        nearbyRPhone.setOrigin(Align.center);
        // 256/2 - 16 = 112, which mirrors the left phone at 16 across the 128-wide area.
        nearbyRPhone.setPosition(f * (256f / 2f - 16f), f * (128f - 32f + yofs), Align.top);
        nearbyRPhone.setScale(f * .5f);
        nearbyRPhone.setRotation(10f);

        // 20 ticks of 0.05 s, so one second.
        var cycleTime = 20*.05f;
        var drawablePoint = skinNS.getDrawable("dot");
        var jj = 6;
        // Two passes over the same dot positions. Pass 0 walks them left to right, pass 1 right to
        // left with the opposite rotation.
        for (var iy : new int[]{0, 1}) {
            for (int ii = 0; ii < jj; ii++) {
                // With jj = 6, step ii = 0 puts the dot at slot 0 in pass 0 and at slot 5 in pass
                // 1.
                var i = iy == 0 ? ii : jj - 1 - ii;
                var nearbyPoint = new Image(drawablePoint);
                nearbyPoint.setOrigin(Align.center);
                nearbyPoint.setScale(f * .5f);
                // x = 46 + 8i, so the six dots sit at x 46 to 86 and y 24.
                nearbyPoint.setPosition(f * (23f * 2f + i * 8f), f * (24f + yofs), Align.center);
                nearbyPoint.setRotation(iy == 0 ? -90f : 90f);
                // Starting transparent and hidden keeps each dot unseen until its start delay
                // ends.
                nearbyPoint.getColor().a = 0;
                nearbyPoint.setVisible(false);
                final int noff = 2;
                // The start delay is iy seconds plus 0.05 s per step, so pass 1 begins a second
                // after pass 0. Each loop lasts 0.05 + 0.1 + 0.15 + 2 = 2.3 s.
                nearbyPoint.addAction(Actions.delay(iy * cycleTime + ii * .05f,
                        forever(sequence(
                                Actions.show(),
                                fadeIn(.05f),
                                delay(noff* .05f),
                                fadeOut(.15f),
                                Actions.hide(),
                                delay(noff * cycleTime)))));
                nearbyGroup.addActor(nearbyPoint);
            }
        }
        // addActor children take no table cell, so this empty 128x64 cell alone sets the size that
        // pack gives the group. The dots and phones keep their absolute positions.
        nearbyGroup.add().size(f * (256f / 2f), f * 64f);
        // The phones are added after the dots, so they draw on top of them.
        nearbyGroup.addActor(nearbyLPhone);
        nearbyGroup.addActor(nearbyRPhone);
        nearbyGroup.pack();
        nearbyTable.add(PanelFactory.createPanel(assets, nearbyGroup,
                strings.get("online.select.nearby.title"), true));
        nearbyTable.add(nearbyTitle).expand().fill();
        nearbyTable.pad(5f);

        // Online
        var onlineTitle = new PixelSnapLabel(strings.get("online.select.online"), skin);
        onlineTitle.setAlignment(Align.center);
        onlineTitle.setWrap(true);
        var onlineTable = new Table(skin);
        onlineTable.setBackground(skin.getDrawable("gray"));

        var onlineGroup = new Table();
        onlineGroup.setBackground(skinNS.getDrawable("gray"));
        onlineGroup.setClip(true);

        var lPhone = new Image(skinNS.getDrawable("icon-phone"));
        lPhone.setOrigin(Align.center);
        // 0.7 * 0.5 gives these phones a scale of 0.35.
        lPhone.setScale(f * .7f * .5f);
        lPhone.setPosition(f * 8f, f * (64f + 16f - yofs), Align.top);
        lPhone.setRotation(-30f);

        var rPhone = new Image(skinNS.getDrawable("icon-phone"));
        rPhone.setScale(f * .7f * .5f);
        rPhone.setOrigin(Align.center);
        rPhone.setPosition(f * (256f / 2f - 8f), f * (64f + 16f - yofs), Align.top);
        rPhone.setRotation(30f);

        var  mp = new Image(skinNS.getDrawable("player-online"));
        mp.setOrigin(Align.center);
        mp.setScale(f * .6f);
        // The online-player icon is centred at (62, 48), between the two tilted phones.
        mp.setPosition(f * 62f, f * (48f), Align.center);

        var drawablePointOnline = skinNS.getDrawable("dot");

        // Each pass lays two diagonal lines of five dots. The first rises from (24, 20) to (44,
        // 40); the second falls from (80, 44) to (100, 24).
        for (var iy : new int[]{0, 1}) {
            for (int i = 0; i < 10 / 2; i++) {
                // This mirrors the slot order in pass 1, as in the nearby loop.
                var pi = iy == 0 ? i : 10 / 2 - 1 - i;
                var onlinePoint = new Image(drawablePointOnline);
                onlinePoint.setOrigin(Align.center);
                onlinePoint.setPosition(f * (24f + pi * 5f), f * (20f + pi * 5f), Align.center);
                onlinePoint.setScale(f * .5f);
                // The two rotations differ by 180 degrees, so the two passes point their dots in
                // opposite directions.
                onlinePoint.setRotation(iy == 0 ? -45f : 135f);
                onlinePoint.getColor().a = 0;
                onlinePoint.setVisible(false);
                onlinePoint.addAction(Actions.delay(CapacityMath.staggerDelay(iy, 2f, cycleTime, i * .05f),
                        forever(sequence(
                                Actions.show(),
                                fadeIn(.05f),
                                delay(2f* .05f),
                                fadeOut(.15f),
                                Actions.hide(),
                                delay(3f * cycleTime)))));
                onlineGroup.addActor(onlinePoint);
            }
            for (int i = 0; i < 10 / 2; i++) {
                var pi = iy == 0 ? i : 10 / 2 - 1 - i;
                var onlinePoint = new Image(drawablePointOnline);
                onlinePoint.setOrigin(Align.center);
                onlinePoint.setPosition(f * (80f + pi * 5f), f * (24f + (4 - pi) * 5f), Align.center);
                onlinePoint.setScale(f * .5f);
                onlinePoint.setRotation(iy == 0 ? -135f : 45f);
                onlinePoint.getColor().a = 0;
                onlinePoint.setVisible(false);
                // Adds half a cycle (0.5 s) on top of the per-pass and per-step delays, so the
                // falling line lights later than a zero offset would.
                onlinePoint.addAction(Actions.delay(iy * cycleTime + (i * .05f + cycleTime * .5f),
                        forever(sequence(
                                Actions.show(),
                                fadeIn(.05f),
                                delay(2*.05f),
                                fadeOut(3*.05f),
                                Actions.hide(),
                                delay(3f * cycleTime)))));
                onlineGroup.addActor(onlinePoint);
            }
        }
        // Same 128x64 sizing cell as the nearby illustration.
        onlineGroup.add().size(f * (256f / 2f), f * 64f);
        onlineGroup.addActor(lPhone);
        onlineGroup.addActor(mp);
        onlineGroup.addActor(rPhone);
        onlineGroup.pack();
        onlineTable.add(PanelFactory.createPanel(assets, onlineGroup,
                strings.get("online.select.online.title"), true));
        onlineTable.add(onlineTitle).expand().fill();
        onlineTable.pad(5f);

        // With no nearby manager the stack stays empty apart from its listener.
        if (gameContext.nearbyManager != null) {
            add(nearbyTable);
        }

        addListener(new LobbyClickListener(this, taskRunner, LobbyClickListener.MODE_SELECT));
    }
}
