/*
 * Runs one of two jobs when invoked as a Kotlin Function0, and both go through performAction. With
 * kind 4 it reads the GameScreen of a StatusContainer and requires at least one non-dirty avatar
 * profile and a nearby manager. It then builds a modal with two animated illustration panels, host
 * and join, each with its own LobbyMenuListener, and shows the modal on the container's stage. Any
 * other kind blocks the calling thread for 500 ms and then refreshes a NearbyMdnsService. No state
 * is kept between calls, so each kind-4 call builds a fresh modal.
 */
package app.net;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;

import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.widgets.WidgetFactory;

import com.badlogic.gdx.assets.AssetManager;
import app.core4.AssetRequest;
import app.dialog.DialogFactory;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.game2.GameSettings;
import app.lobby.LobbyMenuListener;
import app.lobby.ResponsiveTable;
import app.lobby.StatusContainer;
import app.lobby.PanelFactory;
import app.nearby.NearbyMdnsService;
import app.game.PlayerProfile;
import app.lobby.AvatarSelectDialog;
import app.math.CapacityMath;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.font.PixelSnapLabel;

// Shared zero-argument callback; kind selects which task runs on source.
public final class TaskRunner extends Lambda implements Function0 {

    /**
     * kind is fixed at construction. 4 opens the nearby host-or-join modal, and any other value
     * waits then refreshes. source must have the type that kind expects, or a cast below throws
     * ClassCastException.
     */
    public final int kind;
    public final Object source;

    public TaskRunner(Object source, int kind) {
        // Arity 0 is passed to Lambda to match the no-argument invoke of Function0.
        super(0);
        this.kind = kind;
        this.source = source;
    }

    /**
     * Every kind returns the shared done value.
     */
    @Override
    public final Object invoke() {
        Unit done = Unit.INSTANCE;
        int mode = this.kind;
        // Both branches make the same call and return the same value, so what a given kind does is
        // decided entirely inside performAction.
        if (mode == 4) {
            performAction();
            return done;
        }
        performAction();
        return done;
    }

    public final void performAction() {
        int mode = this.kind;
        Object obj = this.source;
        if (mode == 4) {
            final StatusContainer statusContainer = (StatusContainer) obj;
            Iterable profiles = statusContainer.context.gameState.players.profiles;
            ArrayList arrayList2 = new ArrayList();
            // Keeps, in their original order, only the profiles that are not dirty and report
            // isAvatar. A dirty profile is dropped even if it is an avatar.
            for (Object next : profiles) {
                PlayerProfile playerProfile = (PlayerProfile) next;
                if (!playerProfile.dirty && playerProfile.isAvatar()) {
                    arrayList2.add(next);
                }
            }
            final GameScreen gameScreen = statusContainer.context;
            // With no qualifying profile, the method shows an info dialog whose action opens
            // AvatarSelectDialog on the same stage. It returns before the nearby check, the
            // logging and the settings change.
            if (arrayList2.isEmpty()) {
                DialogFactory.createDialog(gameScreen, gameScreen.strings.get("online.need.avatar.title"), gameScreen.strings.get("online.need.avatar.info"), () -> new AvatarSelectDialog(gameScreen).showOnStage(statusContainer.getStage())).showOnStage(statusContainer.getStage());
                return;
            }
            // A null nearby manager ends the call silently. This check comes after the avatar
            // check, so the avatar dialog can still appear when there is no nearby manager.
            if (gameScreen.nearbyManager == null) {
                return;
            }
            // Logging and clearing onlinePlayDisabled happen only after both checks pass; the
            // guarded clear leaves the flag false in either case.
            gameScreen.tracker.logEvent("online", "nearby", "");
            GameSettings gameSettings = gameScreen.settings;
            if (gameSettings.onlinePlayDisabled) {
                gameSettings.onlinePlayDisabled = false;
            }
            final AssetManager assetStore = gameScreen.assets;
            AssetRequest skinRef = GameAssets.skin;
            // The panels below look the skin up again directly from the AssetManager, using this
            // same request's file name and type.
            Skin skin = (Skin) skinRef.get(assetStore);
            final ModalBackground modalBackground = new ModalBackground(skin.getDrawable("black"));
            modalBackground.state = 2;
            PixelSnapLabel pixelSnapLabel = new PixelSnapLabel(gameScreen.strings.get("online.nearby.host.or.join"), skin);
            pixelSnapLabel.setAlignment(Align.center);
            final Table table = new Table();
            PixelSnapLabel pixelSnapLabel2 = new PixelSnapLabel(gameScreen.strings.get("online.nearby.host"), skin, "small-11");
            pixelSnapLabel2.setAlignment(Align.center);
            final I18NBundle i18NBundle = gameScreen.strings;
            Skin hostSkin = (Skin) assetStore.get(skinRef.fileName, skinRef.type);
            Table table2 = new Table();
            table2.setBackground(hostSkin.getDrawable("gray"));
            table2.setClip(true);
            final Actor hostPhone = new Image(hostSkin.getDrawable("icon-phone"));
            hostPhone.setOrigin(Align.center);
            // centerX is 128 and offsetY is 0. centerX also serves as the illustration height,
            // because the empty cell added after the dots is sized panelWidth by centerX, 256 by
            // 128.
            float centerX = 128 * 1.0f;
            float offsetY = 0 * 1.0f;
            // With Align.top, the point (128, 144) is the top center of the phone, not its corner.
            hostPhone.setPosition(centerX, 144 + offsetY, Align.top);
            hostPhone.setScale(0.5f);
            final Actor leftPhone = new Image(hostSkin.getDrawable("icon-phone"));
            leftPhone.setOrigin(Align.center);
            // The side phones sit 80 px either side of centerX, at x 48 and 208. Both have their
            // tops at y 96 and are tilted +10 and -10 degrees.
            float leftX = 48 * 1.0f;
            float sideY = 96 + offsetY;
            leftPhone.setPosition(leftX, sideY, Align.top);
            leftPhone.setScale(0.5f);
            leftPhone.setRotation(10.0f);
            final Actor rightPhone = new Image(hostSkin.getDrawable("icon-phone"));
            rightPhone.setOrigin(Align.center);
            float rightX = 208 * 1.0f;
            rightPhone.setPosition(rightX, sideY, Align.top);
            rightPhone.setScale(0.5f);
            rightPhone.setRotation(-10.0f);
            final Actor plusIcon = new Image(hostSkin.getDrawable("icon-plus"));
            plusIcon.setOrigin(Align.center);
            plusIcon.setPosition(138 * 1.0f, 120 + offsetY, Align.top);
            plusIcon.setScale(1.0f);
            // rowDelay is 0.75 s. The second dot row starts that much after the first, and twice
            // that, 1.5 s, is the pause that ends each dot cycle.
            float rowDelay = 15 * 0.05f;
            Drawable dotDrawable = hostSkin.getDrawable("dot");
            // Two diagonal rows of six dots, 8 px apart: row 0 climbs from (64, 16) to (104, 56),
            // and row 1 mirrors it from (192, 16) to (152, 56).
            for (int row = 0; row < 2; row++) {
                for (int step = 0; step < 6; step++) {
                    Actor dot = new Image(dotDrawable);
                    dot.setOrigin(Align.center);
                    dot.setScale(0.5f);
                    if (row == 0) {
                        dot.setPosition(((step * 8) + 64) * 1.0f, ((step * 8) + 16) * 1.0f, Align.center);
                    } else {
                        dot.setPosition((192 - (step * 8)) * 1.0f, ((step * 8) + 16) * 1.0f, Align.center);
                    }
                    // Dots start transparent and hidden so nothing shows before their delay ends.
                    // Each fadeIn then starts from alpha 0, because the previous fadeOut left the
                    // dot there.
                    dot.getColor().a = 0.0f;
                    dot.setVisible(false);
                    // The start delay is row * 0.75 + step * 0.05, so row 1, step 3 waits 0.9 s.
                    // Each repeat lasts 0.05 + 0.1 + 0.15 + 1.5 = 1.8 s.
                    dot.addAction(Actions.delay((row * rowDelay) + (step * 0.05f), Actions.forever(Actions.sequence(Actions.show(), Actions.fadeIn(0.05f), Actions.delay(2 * 0.05f), Actions.fadeOut(3 * 0.05f), Actions.hide(), Actions.delay(2 * rowDelay)))));
                    table2.addActor(dot);
                }
            }
            float panelWidth = 256 * 1.0f;
            // The empty 256 by 128 cell sets the layout size that pack() uses. Actors added with
            // addActor are not laid out by cells and keep their set positions. Later children draw
            // over earlier ones, so the phones and the plus cover the dots.
            table2.add().size(panelWidth, centerX);
            table2.addActor(hostPhone);
            table2.addActor(plusIcon);
            table2.addActor(leftPhone);
            table2.addActor(rightPhone);
            table2.pack();
            // The panel wraps the illustration under a title, with the host label below it. This
            // table's listener carries 0, against 1 on the join table, with the same modal and
            // container.
            table.add(PanelFactory.createPanel(assetStore, table2, i18NBundle.get("online.select.host.title"), false)).row();
            table.add(pixelSnapLabel2).fill();
            table.addListener(new LobbyMenuListener(modalBackground, statusContainer, 0));
            final Table table3 = new Table();
            PixelSnapLabel pixelSnapLabel3 = new PixelSnapLabel(gameScreen.strings.get("online.nearby.join"), skin, "small-11");
            pixelSnapLabel3.setAlignment(Align.center);
            final I18NBundle i18NBundle2 = gameScreen.strings;
            AssetRequest joinSkinRef = GameAssets.skin;
            Skin joinSkin = (Skin) assetStore.get(joinSkinRef.fileName, joinSkinRef.type);
            Table table4 = new Table();
            table4.setBackground(joinSkin.getDrawable("gray"));
            table4.setClip(true);
            final Actor joinPhone = new Image(joinSkin.getDrawable("icon-phone"));
            joinPhone.setOrigin(Align.center);
            // The join phone's top sits at y 160, 16 px higher than the host phone.
            joinPhone.setPosition(centerX, 160 + offsetY, Align.top);
            joinPhone.setScale(0.5f);
            final Actor joinLeftPhone = new Image(joinSkin.getDrawable("icon-phone"));
            joinLeftPhone.setOrigin(Align.center);
            joinLeftPhone.setPosition(leftX, sideY, Align.top);
            joinLeftPhone.setScale(0.5f);
            joinLeftPhone.setRotation(10.0f);
            // The join side phones start fully transparent, and their looping action sets alpha to
            // 1 each time it slides them back in.
            joinLeftPhone.getColor().a = 0.0f;
            final Actor joinRightPhone = new Image(joinSkin.getDrawable("icon-phone"));
            joinRightPhone.setOrigin(Align.center);
            joinRightPhone.setPosition(rightX, sideY, Align.top);
            joinRightPhone.setScale(0.5f);
            joinRightPhone.setRotation(-10.0f);
            joinRightPhone.getColor().a = 0.0f;
            // Each loop jumps the phone 50 px down and outward, makes it opaque, and slides it
            // back over 0.3 s with pow2Out. It then holds, fades out and waits. The net move is
            // zero, so the phone never drifts. The left loop takes 0.3 + 1.7 + 0.2 + 0.8 = 3.0 s.
            joinLeftPhone.addAction(Actions.delay(0.0f, Actions.forever(Actions.sequence(Actions.moveBy(-50.0f, -50.0f), Actions.alpha(1.0f), Actions.moveBy(50.0f, 50.0f, 0.3f, Interpolation.pow2Out), Actions.delay(1.7f), Actions.fadeOut(0.2f), Actions.delay(0.8f)))));
            // The right phone mirrors the move and starts 0.5 s later. It holds 1.5 s and waits
            // 1.0 s, so its loop also totals 3.0 s and the two phones stay half a second apart.
            joinRightPhone.addAction(Actions.delay(0.5f, Actions.forever(Actions.sequence(Actions.moveBy(50.0f, -50.0f), Actions.alpha(1.0f), Actions.moveBy(-50.0f, 50.0f, 0.3f, Interpolation.pow2Out), Actions.delay(1.5f), Actions.fadeOut(0.2f), Actions.delay(1.0f)))));
            Drawable joinDotDrawable = joinSkin.getDrawable("dot");
            // dotPause is 3.0 - 0.3 = 2.7 s. That makes each join dot cycle 0.05 + 0.1 + 0.15 +
            // 2.7 = 3.0 s, the same length as the phone loops.
            float dotPause = 3.0f - 6 * 0.05f;
            for (int row = 0; row < 2; row++) {
                int step = 0;
                while (step < 6) {
                    Actor dot = new Image(joinDotDrawable);
                    dot.setOrigin(Align.center);
                    dot.setScale(0.5f);
                    if (row == 0) {
                        // The join dots repeat the host layout raised by 8 px, so row 0 runs from
                        // (64, 24) to (104, 64).
                        dot.setPosition(((step * 8) + 64) * 1.0f, ((step * 8) + 24) * 1.0f, Align.center);
                    } else {
                        dot.setPosition((192 - (step * 8)) * 1.0f, ((step * 8) + 24) * 1.0f, Align.center);
                    }
                    dot.getColor().a = 0.0f;
                    dot.setVisible(false);
                    dot.addAction(Actions.delay(CapacityMath.staggerDelay(row, 0.5f, step * 0.05f, 0.9f), Actions.forever(Actions.sequence(Actions.show(), Actions.fadeIn(0.05f), Actions.delay(2 * 0.05f), Actions.fadeOut(3 * 0.05f), Actions.hide(), Actions.delay(dotPause)))));
                    table4.addActor(dot);
                    step++;
                }
            }
            table4.add().size(panelWidth, centerX);
            table4.addActor(joinPhone);
            table4.addActor(joinLeftPhone);
            table4.addActor(joinRightPhone);
            table4.pack();
            table3.add(PanelFactory.createPanel(assetStore, table4, i18NBundle2.get("online.select.join.title"), false)).row();
            table3.add(pixelSnapLabel3).fill();
            table3.addListener(new LobbyMenuListener(modalBackground, statusContainer, 1));
            // The responsive layout receives the title label, the host table, the join table and a
            // cancel icon-label, and it fills the modal. The modal gets its own listener, built
            // from the container and the modal, before it is shown on the container's stage.
            ResponsiveTable responsiveTable = new ResponsiveTable(pixelSnapLabel, table, table3, WidgetFactory.createLabeledIcon(assetStore, gameScreen.strings, "icon-cancel", "cancel"));
            responsiveTable.setFillParent(true);
            modalBackground.addActor(responsiveTable);
            modalBackground.addListener(new LobbyMenuListener(statusContainer, modalBackground));
            modalBackground.showOnStage(statusContainer.getStage());
            return;
        }
        // Other kinds block the current thread for 500 ms, then call refreshState on source as a
        // NearbyMdnsService. If the thread is interrupted, sleep clears the interrupt flag and the
        // InterruptedException propagates unwrapped through sneakyThrow, so refreshState is
        // skipped.
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
        ((NearbyMdnsService) obj).refreshState();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast to T into no runtime check, so the original throwable is thrown
        // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(e),
        // although the method never returns normally.
        throw (T) thrown;
    }
}
