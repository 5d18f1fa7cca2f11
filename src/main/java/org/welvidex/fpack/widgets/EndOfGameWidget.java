/*
 * Builds the modal end-of-match screen. The constructor writes this round's scores into the local
 * leaderboards, logs each AI seat's result to analytics and picks win, tie or loss captions. It
 * then assembles the winner portrait, captions, score, leaderboard and statistics panels, and the
 * action buttons, using staggered scene2d actions. When scores were written but not yet submitted,
 * scoreReportPending keeps that state until finishGame, which submits them, asks the player to
 * sign in, or hides the widget and may show an interstitial first. act plays the end sound once
 * the asset manager has loaded it, and dispose unloads it exactly once.
 */
package org.welvidex.fpack.widgets;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Locale;
import java.util.UUID;

import app.ads2.AdMobService;
import app.ads2.FirebaseAnalyticsService;
import icons.GameIcon;
import app.core.AppHelpers;
import app.core4.AssetRequest;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import app.font.PixelSnapLabel;
import app.game.Game;
import app.game.GameSetup;
import app.game.PersistentState;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game.SlotGroup;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.game2.GameSettings;
import app.games2.PieceSetChooser;
import app.lobby.GuestLobbyHandler;
import prefs.Preferences;
import util.Random2;
import app.boot.ScreenParams;
import background.Background;
import app.state.GameDefinition;
import coroutines.util.CoroutineUtilsKt;
import org.welvidex.bgl.ui.games.ClickAndKeyListener;
import org.welvidex.bgl.ui.widgets.LifecycleHook;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.games.GameActionTask;

/**
 * Extends ModalBackground, so it draws over a backdrop built from the "heavy-gray" drawable and
 * can be turned as a whole to face a seat.
 */
public final class EndOfGameWidget extends ModalBackground {
    public final GameScreen screenContext;
    public final LifecycleHook seatWidget;
    /**
     * Per-seat results of the finished round, indexed like match seats. When it is null, no scores
     * are written and the score and leaderboard panels are both skipped.
     */
    public final SlotGroup roundResult;
    public final GameDefinition options;

    public final PlayerProfile winner;
    public final AssetRequest endSound;

    public final GameSetup match;

    /**
     * Guards dispose so the end sound is unloaded only once.
     */
    public boolean disposed;
    /**
     * Set true once the end sound has played, which stops act from polling the asset manager on
     * later frames.
     */
    public boolean winnerSent;
    /**
     * True while scores have been written locally but not yet sent to the background service.
     * submitScores paths clear it.
     */
    public boolean scoreReportPending;

    /**
     * winnerIndices is a bitmask of winning seats, where bit i stands for seat i, and rotation is
     * applied to the whole widget.
     */
    public EndOfGameWidget(GameScreen screenContext, LifecycleHook seatWidget,
                           GameSetup match, int winnerIndices, SlotGroup round,
                           float rotation, GameDefinition options) {
        super(screenContext.skin.getDrawable("heavy-gray"));
        this.screenContext = screenContext;
        this.seatWidget = seatWidget;
        this.match = match;
        this.roundResult = round;
        this.options = options;

        addTransitionListener(seatWidget);

        // Transform must be on, or setRotation would not affect how the children are drawn.
        setTransform(true);
        setFillParent(false);
        setRotation(rotation);

        // copy of the leaderboard taken before this game's scores are added
        GameIcon board = null;
        if (round != null) {
            // Only the first non-guest seat decides. The loop breaks on it, so local is true only
            // if round has a common board at that point. If every seat is a guest, board stays
            // null.
            boolean local = false;
            for (PlayerProfile p : match.seats) {
                if (p.isGuest()) continue;
                local = round.findCommon() != null;
                break;
            }
            if (local) {
                board = new GameIcon(round.findCommon());
            }
        }

        // slot i belongs to seat i. slot.second is a bitmask over slot.icons, and slot.first is
        // written to every board whose bit is set, e.g. 0b101 writes to boards 0 and 2. Boards are
        // matched by reference, so a repeated board uses the bit of its first occurrence. Only
        // non-guest humans are scored.
        boolean localScored = false;
        if (round != null) {
            int i = 0, winIndex = 0;
            // i advances in step with round.slots, so slot i is read for seat i. There must be at
            // least as many seats as slots.
            for (PersistentState slot : round.slots) {
                PlayerProfile p = match.getSeat(i);
                for (int k = 0; k < slot.icons.length; k++) {
                    GameIcon lb = slot.icons[k];
                    if (p.isHuman() && !p.isGuest()) {
                        // The search restarts at index 0 for each k, so every copy of a board
                        // finds its first index. For example, with icons [A, B, A] and second
                        // 0b100, both k=0 and k=2 test bit 0, and A is not written.
                        for (winIndex = 0; winIndex < slot.icons.length; winIndex++) {
                            if (slot.icons[winIndex] == lb) {
                                if ((slot.second & (1 << winIndex)) != 0) {
                                    // Scores are keyed by getLinkedOrId, so a profile with a link
                                    // records its score under the linked id.
                                    lb.setScore(p.getLinkedOrId(), slot.first);
                                    localScored = true;
                                }
                                break;
                            }
                        }
                    }
                }
                i++;
            }
        }

        scoreReportPending = localScored;
        Background background = screenContext.background;

        // Stays pending only if something was scored and a background exists that is either signed
        // in or able to submit scores.
        scoreReportPending &= background != null && (background.isSignedIn() || background.canSubmitScores());
        if (scoreReportPending) {
            // When the background is already signed in, scores go out now and the flag is cleared,
            // so finishGame will not prompt.
            if (background.isSignedIn()) {//already online, commit scores now
                scoreReportPending = false;
                submitScores();
            }
        }

        // Each AI seat gets one event. With winnerIndices 0b0010, an AI in seat 1 logs ai_winner.
        // With 0b0110 it logs ai_tie, because two bits are set. An AI whose bit is clear logs the
        // third label.
        if (screenContext.layout != null) {
            for (int i = 0, n = match.seats.size; i < n; i++) {
                PlayerProfile p = match.getSeat(i);
                if (p.isAi()) {
                    UUID id = p.id;
                    if ((winnerIndices & (1 << i)) != 0) {
                        ((FirebaseAnalyticsService) screenContext.tracker).logEvent(match.mode.name, id.toString(), Integer.bitCount(winnerIndices) == 1 ? "ai_winner" : "ai_tie");
                    } else {
                        ((FirebaseAnalyticsService) screenContext.tracker).logEvent(match.mode.name, id.toString(), "ai_looser");
                    }
                }
            }
        }


        String caption, caption2;
        PlayerProfile winner = null;
        boolean win;
        // A tie is shown when two or more bits are set, for example 0b0101, or when nobody won in
        // a match with more than one seat.
        if (Integer.bitCount(winnerIndices) > 1 || (winnerIndices == 0 && match.seats.size > 1)) {
            win = false;
            caption = screenContext.strings.get("tie");
            caption2 = "";
        } else if (winnerIndices != 0 && ((winnerIndices & match.openSeatMask()) != 0 || match.countDistinctActive() <= 0)) {
            win = true;
            // The lowest set bit picks the seat. For example, 0b0100 gives seat 2.
            int windex = Integer.numberOfTrailingZeros(winnerIndices);
            winner = match.getSeat(windex);
            // Checked in order: a single distinct active participant gets the "you win" text, a
            // one-seat match names the winner, and a guest is named by seat. Every other case also
            // names the winner.
            if (match.countDistinctActive() == 1) {
                caption = screenContext.strings.get("you.win.1");
                caption2 = screenContext.strings.get("you.win.2");
            } else if (match.seats.size == 1) {
                caption = screenContext.strings.format("player.win.1", winner.name);
                caption2 = screenContext.strings.format("player.win.2", winner.name);
            } else if (winner.isGuest()) {
                // Seats are shown 1-based, so windex 2 prints as seat 3. Clearing winner
                // suppresses the portrait and fireworks for guests.
                caption = screenContext.strings.format("player.win.seat.1", windex + 1);
                caption2 = screenContext.strings.format("player.win.seat.2", windex + 1);
                winner = null;
            } else {
                caption = screenContext.strings.format("player.win.1", winner.name);
                caption2 = screenContext.strings.format("player.win.2", winner.name);
            }
        } else {
            win = false;
            caption2 = "";
            caption = screenContext.strings.get("you.loose");
            winner = null;
        }
        this.winner = winner;

        Table table = new Table(screenContext.skin);
        // The outer spacers have weight 5 and the spacer between portrait and captions has weight
        // 1, which keeps the portrait and caption group near the centre.
        table.add().expand(5, 0);

        Actor sactor = null;
        if (winner != null) {
            Drawable drawable = winner.resolveIcon(screenContext.skin);
            Image image = new Image(drawable, Scaling.fit);
            final float vh = 128;
            image.pack();
            // The portrait is packed first and then forced to 128 high. Scaling.fit keeps the
            // drawable's aspect inside that box.
            image.setHeight(vh);
            image.setOrigin(Align.center);

            Group imgContainer = new Group();
            imgContainer.setSize(image.getWidth(), image.getHeight());
            // Only human winners get the bounce-in from half size and the star burst.
            if (winner.isHuman()) {
                image.setScale(0.5f);
                image.addAction(Actions.scaleTo(1, 1, 0.5f, Interpolation.bounce));

                // The star group is added to the container before the portrait, so the stars draw
                // behind it.
                Group additives = new AdditiveBlendGroup();
                imgContainer.addActor(additives);

                for (int i = 0; i < 10; i++) {
                    Drawable star = screenContext.skin.getDrawable("particle-star");
                    Image part = new Image(star);
                    part.pack();
                    part.setColor(new Color(1, 0.9f, 0.85f, 1));
                    part.setOrigin(Align.center);
                    part.setPosition(imgContainer.getWidth() / 2, imgContainer.getHeight() / 2, Align.center);
                    part.getColor().a = 0.4f;
                    part.setScale(0);
                    // MathUtils.random(1) returns 0 or 1, so dst is -360 or +360. Each star turns
                    // one full circle in a random direction every 5 + 1.5·i seconds.
                    float dst = (MathUtils.random(1) * 2 - 1) * 360;
                    part.addAction(forever(Actions.rotateBy(dst, 5 + i * 1.5f)));
                    // Star i starts growing to 10× after i·0.25 s and takes i·0.25 + 0.25 s. For
                    // example, star 3 starts at 0.75 s and takes 1 s.
                    part.addAction(delay(i * 0.25f,
                            scaleTo(10, 10, i * 0.25f + 0.25f, Interpolation.bounce)));
                    // Stars 0–5 shrink back to 1× and remove themselves. Stars 6–9 stay and pulse
                    // forever between 1.2·(i+1) and (i+1). For star 6 that is 8.4× and 7×.
                    if (i < 6) {
                        part.addAction(sequence(
                                delay(0.5f + 0.5f * i),
                                scaleTo(1, 1, 0.5f * i + 0.25f, Interpolation.pow2In),
                                Actions.removeActor()
                        ));
                    } else {
                        part.addAction(delay(0.5f + i * 0.5f,
                                forever(sequence(
                                        delay(i * 0.25f),
                                        scaleTo(1.2f * (i + 1), 1.2f * (i + 1), 0.25f, Interpolation.sine),
                                        scaleTo(1f * (i + 1), 1f * (i + 1), 0.25f, Interpolation.sine)
                                ))
                        ));
                    }
                    additives.addActor(part);
                }
            }
            imgContainer.addActor(image);
            table.add(imgContainer).prefWidth(image.getPrefWidth()).height(vh).right().fillY();
            table.add().expand(1, 0);
            sactor = imgContainer;
        }

        Table captions = new Table(screenContext.skin);
        // An empty caption2, as in the tie and loss cases, adds no second WaveLabel.
        for (int i = 0; i < 2; i++) {
            String desc = i == 0 ? caption : caption2;
            if (desc.length() > 0) {
                captions.add(new WaveLabel(desc, screenContext.skin))
                        .center().top().row();
            }
        }
        table.add(captions).center().left();

        table.add().expand(5, 0);


        // Disabled so taps on the caption area fall through to the widget's own listener.
        table.setTouchable(Touchable.disabled);


        // The star effect is loaded against the skin atlas, scaled to a quarter and given a 1250
        // ms duration. SpinningIndicator receives both the caption table and the effect.
        ParticleEffect effect = new ParticleEffect();
        FileHandle locator = Gdx.files.internal("effects/stars.p");
        effect.load(locator, screenContext.skin.getAtlas());
        AppHelpers.resizeBuffer(effect, 128);
        effect.scaleEffect(0.25f, 0.25f, 0.25f);
        effect.setDuration(1250);
        effect.start();
        SpinningIndicator indicator = new SpinningIndicator(table, effect);
        indicator.setTouchable(Touchable.disabled);
        addActor(indicator);

        // Moves the portrait container to the end of its parent's child list, so it draws over its
        // siblings.
        if (sactor != null) sactor.toFront();

        Table staticOverlay = screenContext.layout.toTable(screenContext.skin);
        // childrenOnly lets the buttons inside receive touches while the overlay itself ignores
        // them.
        staticOverlay.setTouchable(Touchable.childrenOnly);
        staticOverlay.setFillParent(true);
        staticOverlay.add(table).expand().fill().row();
        addActor(staticOverlay);

        // Collects the info panels. One panel is shown alone, and two or more go into a carousel.
        Array<Table> infos = new Array<Table>();
        Table tscores = null;
        if (roundResult != null) {
            Table t = new Table(screenContext.skin);
            Table t2 = t;
            t.defaults().pad(2);
            boolean filled = false;
            for (int i = 0, i_ = match.seats.size; i < i_; i++) {
                PlayerProfile p = match.getSeat(i);
                if (p == null) continue;
                PersistentState ls = roundResult.slots[i];
                // Seats whose slot rule does not count their score are left out. If no seat
                // remains, filled stays false and no scores panel is built.
                if (!ls.random.isScored(ls.first)) continue;
                Drawable ico = p.resolveIcon(screenContext.skin);
                t2.add(new Image(ico, Scaling.fit)).size(32);
                t2.add(new PixelSnapLabel(p.name, screenContext.skin)).expandX().left();
                t2.add(new PixelSnapLabel(roundResult.describe(i), screenContext.skin));
                t2.row();
                filled = true;
            }

            if (filled) {
                ScrollPane sp = new ScrollPane(t2, screenContext.skin);
                // The scores list scrolls vertically only.
                sp.setScrollingDisabled(true, false);
                tscores = new Table(screenContext.skin);
                tscores.setBackground(screenContext.skin.getDrawable("burn-thin-frame"));
                tscores.add(new PixelSnapLabel(screenContext.strings.get("scores"), screenContext.skin)).center().pad(5).padBottom(10).row();
                tscores.add(new Image(screenContext.skin.getDrawable("white"))).fill().height(1).expandX().row();
                tscores.add(sp).expandY().fill().pad(5);
            }
        }


        Table tloader = null;
        if (roundResult != null) {
            // The labelled block lets the leaderboard section be abandoned with break d when there
            // is no non-guest seat or the board is empty.
            d:
            {
                int i = 0, i_ = match.seats.size;
                for (; i < i_; i++) {
                    PlayerProfile p = match.seats.get(i);
                    if (!p.isGuest()) break;
                }
                // i reaching i_ means every seat is a guest.
                if (i == i_) break d;
                GameIcon localBoard = roundResult.findCommon();
                if (localBoard == null || localBoard.playerIds.size == 0) break d;
                Array<UUID> off = localBoard.playerIds;
                Random2 rule = localBoard.scoreRule;
                PlayerRegistry registry = screenContext.gameState.players;
                Table t = new Table(screenContext.skin);
                t.defaults().pad(2);

                // Rank goes up only when a row's score differs from the previous row's. Equal
                // scores share a rank and leave the rank cell blank. For example, scores 50, 50,
                // 40 give ranks 1, 1, 2.
                boolean isBest = false;
                int lastScore = -1;
                int rank = 0;
                for (i = 0, i_ = off.size; i < i_; i++) {
                    UUID id = off.get(i);
                    PlayerProfile p = registry.findProfile(id);
                    // Ids with no registry profile are skipped and do not advance rank.
                    if (p == null) continue;
                    int bscore = localBoard.scoreOf(id);
                    if (bscore != lastScore) {
                        rank++;
                        t.add(new PixelSnapLabel(String.format(Locale.UK, "%2d", rank), screenContext.skin)).top().left().padRight(8);
                        lastScore = bscore;
                    } else {
                        t.add();
                    }
                    Drawable ico = p.resolveIcon(screenContext.skin);
                    t.add(new Image(ico, Scaling.fit)).size(32);
                    t.add(new PixelSnapLabel(p.name, screenContext.skin)).expandX().left();
                    t.add(new PixelSnapLabel(rule.format(bscore), screenContext.skin));

                    // rank in the leaderboard before this game, -1 when the player was not listed
                    int previousRank = 0;
                    float previousScore = -1;
                    int k = 0;
                    // Walks the pre-game board up to this player's id, raising previousRank only
                    // for scored entries whose value differs from the last one. For example, with
                    // scored values 90, 70, 70 and the player third, the result is 2. If the id is
                    // never met, k reaches the size and previousRank becomes -1.
                    for (int n = board.playerIds.size; k < n; k++) {
                        UUID other = board.playerIds.get(k);
                        int score = board.scores.get(k);
                        if (board.scoreRule.isScored(score)) {
                            float value = score;
                            if (value != previousScore) {
                                previousRank++;
                                previousScore = value;
                            }
                        }
                        if (other.equals(id)) break;
                    }
                    if (k >= board.playerIds.size) previousRank = -1;

                    // The marker compares old and new rank. Going from rank 4 to rank 2 shows "up"
                    // with 2. Going from 2 to 4 shows "down" with -2, because both cases print
                    // previousRank - rank.
                    if (previousRank == -1) {
                        t.add(new Image(screenContext.skin.getDrawable("new"))).center();
                        t.add();
                    } else if (previousRank == rank) {
                        t.add(new Image(screenContext.skin.getDrawable("equal"))).center();
                        t.add();
                    } else if (previousRank < rank) {
                        t.add(new Image(screenContext.skin.getDrawable("down"))).center();
                        t.add(new PixelSnapLabel(String.valueOf(previousRank - rank), screenContext.skin));
                    } else if (previousRank > rank) {
                        t.add(new Image(screenContext.skin.getDrawable("up"))).center();
                        t.add(new PixelSnapLabel(String.valueOf(previousRank - rank), screenContext.skin));
                    }
                    t.row();

                    int highestScore = board.scoreOf(id);
                    // Runs when the pre-game board held a positive score for this player that
                    // differs from the new one. The label formats that pre-game score, and isBest
                    // marks the panel.
                    if (highestScore > 0 && highestScore != bscore) {
                        Label.LabelStyle stl = screenContext.skin.get("small-11", Label.LabelStyle.class);
                        PixelSnapLabel fmt = new PixelSnapLabel(screenContext.strings.format("leaderboard.new.highscore",
                                rule.format(highestScore)), stl);
                        // colspan(6) spans the six cells each player row adds: rank, icon, name,
                        // score, marker and delta.
                        t.add(fmt).expandX().right().colspan(6).padTop(0);
                        t.row();

                        ParticleEffect effect1 = new ParticleEffect();
                        FileHandle locator1 = Gdx.files.internal("effects/stars.p");
                        effect1.load(locator1, screenContext.skin.getAtlas());
                        AppHelpers.resizeBuffer(effect1, 128);
                        effect1.scaleEffect(0.25f, 0.25f, 0.25f);
                        // The effect runs for 250 ms, a fifth of the header effect's duration.
                        effect1.setDuration((int) (1000 * 1 * 0.25f));
                        effect1.start();
                        BobbingLabel bl = new BobbingLabel(t, fmt, effect1);
                        bl.setTouchable(Touchable.disabled);
                        // Added as a plain child of t rather than a cell, so it sits outside the
                        // table layout.
                        t.addActor(bl);
                        isBest = true;
                    }
                }

                // The runnable is given this widget and code 0 and runs on its own thread, away
                // from the render thread.
                Thread thread =
                        new Thread(new ActionRunnable(this, 0), "save-leaderboard-thread");
                thread.start();

                ScrollPane scrollPane = new ScrollPane(t, screenContext.skin);
                scrollPane.setScrollingDisabled(true, false);
                // The plain scores panel moves to tloader and is later inserted at index 0.
                // tscores now holds the leaderboard panel.
                tloader = tscores;
                tscores = new Table(screenContext.skin);
                // A Boolean user object marks a leaderboard panel that shows at least one
                // high-score row.
                if (isBest) tscores.setUserObject(true);
                tscores.setBackground(screenContext.skin.getDrawable("burn-thin-frame"));
                tscores.add(new PixelSnapLabel(screenContext.strings.get("leaderboard.title"), screenContext.skin)).center().pad(5).padBottom(10).row();
                tscores.add(new Image(screenContext.skin.getDrawable("white"))).fill().height(1).expandX().row();
                tscores.add(scrollPane).expandY().fill().pad(5).row();
                // The link row is added only when the background has this board and is either
                // signed in or able to submit scores.
                if (screenContext.background != null) {
                    if (screenContext.background.hasBoard(localBoard)) {
                        if (screenContext.background.isSignedIn() || screenContext.background.canSubmitScores()) {
                            tscores.add(new Image(screenContext.skin.getDrawable("white"))).fill().height(1).expandX().row();

                            // best score among the local human profiles
                            Array<UUID> humans = new Array<UUID>();
                            for (int k = 0, n = registry.profiles.size; k < n; k++) {
                                PlayerProfile h = (PlayerProfile) registry.profiles.get(k);
                                if (!h.isGuest() && !h.isAi()) humans.add(h.id);
                            }
                            // Starts at sentinels. Rules whose kind is neither 0 nor 2 take the
                            // lowest human score, and all others take the highest. If no human has
                            // a scored entry, a sentinel survives and becomes -1. That value, or
                            // any score of 0 or less, selects the caption without a score.
                            int score = -Integer.MAX_VALUE;
                            int min = Integer.MAX_VALUE;
                            for (int k = 0, n = humans.size; k < n; k++) {
                                int score2 = localBoard.scoreOf(humans.get(k));
                                if (!rule.isScored(score2)) continue;
                                if (score2 > score) score = score2;
                                if (score2 < min) min = score2;
                            }
                            int serverScore = rule.kind != 0 && rule.kind != 2 ? min : score;
                            if (serverScore == Integer.MAX_VALUE || serverScore == -Integer.MAX_VALUE) serverScore = -1;
                            String linkCaption = serverScore <= 0 ? screenContext.strings.get("gplus.open.leaderboard") :
                                    screenContext.strings.format("gplus.open.leaderboard.overall", rule.format(serverScore));

                            Table t3 = new Table();
                            t3.add(WidgetFactory.createIconPanel(screenContext.assets, "winner-cup"));
                            t3.add(new PixelSnapLabel(linkCaption, screenContext.skin, "default-15")).expand().fill().row();
                            t3.addListener(new ClickAndKeyListener(this, localBoard, 15));

                            tscores.add(t3).expandX().fill().pad(5);
                        }
                    }
                }
            }
        }


        // Final order: tloader if present, then the leaderboard or scores panel, the Elo panel,
        // then the win-rate panel.
        Table trates = createWinRatePanel();
        Table telo = createEloPanel();
        if (tscores != null) infos.add(tscores);
        if (telo != null) infos.add(telo);
        if (trates != null) infos.add(trates);
        if (tloader != null) infos.insert(0, tloader);

        // A single panel starts transparent and fades in over 1 s after 0.625 s.
        if (infos.size == 1) {
            infos.first().getColor().a = 0;
            infos.first().addAction(Actions.delay(0.625f, Actions.fadeIn(1, Interpolation.fade)));
            staticOverlay.add(infos.first()).center().expand(1, 3).center().row();
        } else if (infos.size >= 2) {
            AnimatedTableGroup carousel = new AnimatedTableGroup();
            carousel.setTouchable(Touchable.childrenOnly);
            for (int i = 0, n = infos.size; i < n; i++) {
                carousel.addActor(infos.get(i));
            }
            staticOverlay.add(carousel).expand(1, 5).fill().row();
        }

        Group backMarker = new Group();
        for (int i = 0; i < 2; i++) {
            Image image = new Image(screenContext.skin.getDrawable("icon-back"), Scaling.fit);
            image.pack();
            // Two back icons mirror each other. i=0 sits at (8, 8) unrotated, and i=1 sits at (-8,
            // -8) turned 180°.
            image.setPosition((i * 2 - 1) * -8, (i * 2 - 1) * -8);
            image.setOrigin(Align.center);
            image.setScale(0.8f);
            image.setRotation(i * 180);
            backMarker.addActor(image);
        }
        backMarker.setSize(64, 64);
        backMarker.setOrigin(Align.center);
        // A guest in an online lobby sees a spinner and the host's name instead of buttons. In
        // that case no TabClickListener is attached, including the one on the widget itself.
        if (screenContext.networkManager != null && screenContext.networkManager.state instanceof GuestLobbyHandler) {
            Table gamers = new Table();
            gamers.add(WidgetFactory.createSpinner(screenContext.assets, 64)).expand().right();
            gamers.add(new PixelSnapLabel(screenContext.strings.format("online.lobby.waiting.new.game", screenContext.networkManager.getNameOf(screenContext.networkManager.getConnectedAddress())), screenContext.skin)).expand().left().row();
            staticOverlay.add(gamers).expand(1, 1).fill().row();
        } else {
            Table bt_choose, bt_home, bt_new;
            bt_home = WidgetFactory.createLocalizedIconWithCaption(screenContext.assets, screenContext.strings, "icon-home", "options.home");
            bt_choose = WidgetFactory.createCaptionedTable(screenContext.assets, backMarker,
                    ((org.welvidex.fpack.games.GameScreen) ((GameActionTask) options.target).target).config.getButtonText(match, winnerIndices));
            bt_new = WidgetFactory.createPlayerBadge(screenContext.assets, screenContext.strings, match.mode, "options.new-game", false);
            Table dialogActions = new Table();
            dialogActions.add().expand();
            dialogActions.add(bt_home).expand();
            dialogActions.add().expand();
            dialogActions.add(bt_choose).expand();
            dialogActions.add().expand();
            dialogActions.add(bt_new).expand();
            dialogActions.add().expand();
            staticOverlay.add(dialogActions).expand(1, 1).fill().row();

            // The buttons start invisible and fade in over 0.6 s from 0.25 s, 0.75 s and 1.25 s.
            // Their endless pulses start at 1.85 s, 2.15 s and 2.45 s, and each cycle lasts 2 s
            // (0.25 + 0.25 + 1.5).
            bt_home.getColor().a = 0;
            bt_choose.getColor().a = 0;
            bt_new.getColor().a = 0;

            bt_home.setTransform(true);
            bt_home.addAction(delay(0.25f, fadeIn(0.6f, Interpolation.fade)));
            bt_home.addAction(delay(1.85f, forever(sequence(scaleTo(1.1f, 1.1f, 0.25f, Interpolation.sine), scaleTo(1.0f, 1.0f, 0.25f, Interpolation.sine), delay(1.5f)))));
            bt_choose.setTransform(true);
            bt_choose.addAction(delay(0.75f, fadeIn(0.6f, Interpolation.fade)));
            bt_choose.addAction(delay(2.15f, forever(sequence(scaleTo(1.1f, 1.1f, 0.25f, Interpolation.sine), scaleTo(1.0f, 1.0f, 0.25f, Interpolation.sine), delay(1.5f)))));
            bt_new.setTransform(true);
            bt_new.addAction(delay(1.25f, fadeIn(0.6f, Interpolation.fade)));
            bt_new.addAction(delay(2.45f, forever(sequence(scaleTo(1.1f, 1.1f, 0.25f, Interpolation.sine), scaleTo(1.0f, 1.0f, 0.25f, Interpolation.sine), delay(1.5f)))));

            // Each listener carries its own code: 0 for home, 1 for new game, 2 for the choose
            // button and 3 for a tap anywhere on the widget.
            bt_home.addListener(new TabClickListener(this, 0));
            bt_new.addListener(new TabClickListener(this, 1));
            bt_choose.addListener(new TabClickListener(this, 2));
            addListener(new TabClickListener(this, 3));
        }

        // The sound is only queued here. act plays it once loading finishes.
        endSound = win ? GameAssets.success2Sound : GameAssets.success1Sound;
        endSound.load(screenContext.assets);


        if (winner != null) {
            for (int i = 0; i < 3; i++) {
                ParticleEffect effect1 = new ParticleEffect();
                FileHandle locator1 = Gdx.files.internal("effects/firework-stars.p");
                effect1.load(locator1, screenContext.skin.getAtlas());
                AppHelpers.resizeBuffer(effect1, 256);
                effect1.setDuration((int) 1250f);
                effect1.start();
                // The first argument gives 0.2, 0.5 and 0.8 for the three fireworks.
                FireworkEffectActor firework = new FireworkEffectActor(i / 2f * 0.6f + 0.2f, effect1);
                firework.setTouchable(Touchable.disabled);
                addActor(firework);
            }
        }

    }

    /**
     * Does nothing when the widget is not on a stage. sendScores false skips the sign-in prompt,
     * so pending scores stay unsent and the widget closes.
     */
    public static final void finishGame(EndOfGameWidget pSelf, int winnerIndices, boolean sendScores) {
        if (pSelf.getStage() != null) {
            // Drops every touch focus on the stage so no gesture continues into the next screen.
            pSelf.getStage().cancelTouchFocusExcept(null, null);
            pSelf.screenContext.sounds.playSystemClick();

            if (pSelf.scoreReportPending) {
                Background background = pSelf.screenContext.background;
                if (background != null && background.isSignedIn()) {
                    pSelf.submitScores();
                    pSelf.scoreReportPending = false;
                } else if (sendScores && pSelf.scoreReportPending && background != null && !pSelf.screenContext.settings.onlineGamingDeclined) {
                    PieceSetChooser dlg = new PieceSetChooser(pSelf.screenContext.skin,
                            pSelf.screenContext.strings.format("gplus.login", background.getPlayerName()), pSelf.screenContext.skin.getDrawable("dark-gray"), pSelf.screenContext.layout);
                    PixelSnapLabel label = new PixelSnapLabel(pSelf.screenContext.strings.format("gplus.login.leaderboard", background.getPlayerName()), pSelf.screenContext.skin);
                    label.setAlignment(Align.center);
                    Table t = (Table) dlg.body;
                    t.add(label).colspan(2).pad(2).row();
                    CheckBox checkBox = new CheckBox(pSelf.screenContext.strings.get("gplus.dont.ask"), pSelf.screenContext.skin);

                    Actor actor = WidgetFactory.createIconWithCaption(pSelf.screenContext.assets, "icon-cancel", pSelf.screenContext.strings.get("no"));
                    actor.addListener(new CheckBoxClickListener(dlg, pSelf, checkBox, winnerIndices, 0));
                    Actor last = WidgetFactory.createIconWithCaption(pSelf.screenContext.assets, "icon-ok", pSelf.screenContext.strings.get("yes"));
                    last.addListener(new CheckBoxClickListener(dlg, pSelf, checkBox, winnerIndices, 1));
                    t.add(checkBox).center().colspan(2).pad(8, 2, 8, 2).expand().row();
                    t.add(actor).center().expand();
                    t.add(last).center().expand();
                    dlg.showOnStage(pSelf.getStage());
                    return;
                }
            }

            // The stage is read before hideWithFade and handed to AssetContext for the
            // continuation.
            Stage stage = pSelf.getStage();
            pSelf.hideWithFade();
            GameScreen screenContext = pSelf.screenContext;
            final Preferences prefs = screenContext.preferenceStore.getPreferences(screenContext.saveKey);
            // total play time over all games
            float timeSpent = 0;
            for (Object g : screenContext.gameState.catalog.games) {
                timeSpent += ((Game) g).history.averageScore();
            }
            final AssetContext ctx = new AssetContext(pSelf, prefs, timeSpent, winnerIndices, stage);

            // interstitial only from 23 hours after install and after 5 more minutes of play since the last one
            GameSettings settings = screenContext.settings;
            // The first call stores the current time, so later calls measure from it.
            if (!prefs.contains("install.date")) {
                prefs.putLong(TimeUtils.millis(), "install.date");
                prefs.flush();
            }
            long installDate = prefs.getLong("install.date", TimeUtils.millis());
            float lastAdTime = prefs.getFloat("last.interstitial.time.spent", 0);
            // An ad is shown only when all of these hold: not ad-free, at least 23 hours
            // (82,800,000 ms) since the stored time, at least 300 more units in timeSpent since
            // the last ad, and ads not suppressed. For example, timeSpent 1000 with last 800 gives
            // 200, so there is no ad.
            if (!screenContext.preferences.isAdFree() && (TimeUtils.timeSinceMillis(installDate) >= (1000L * 60 * 60 * 23) && (timeSpent - lastAdTime) >= (60 * 5)) && !screenContext.adSettings.isSuppressed()) {
                AdMobService ads = (AdMobService) screenContext.adSettings;
                // The interstitial is touched only on the Android UI thread, through
                // runOnUiThread.
                ads.activity.runOnUiThread(() -> {
                    // A loaded interstitial is shown and finishes ctx when closed
                    // (InterstitialCloseCallback); without one the flow goes on at once.
                    if (ads.interstitial != null) {
                        ads.pendingCallback = ctx;
                        ads.interstitial.show(ads.activity);
                    } else {
                        ctx.proceed(false);
                    }
                });
            } else {
                ctx.proceed(false);
            }

        }
    }

    /**
     * Until the end sound has played, each frame pumps the asset manager and plays the sound on
     * the first frame it reports loaded.
     */
    @Override
    public final void act(float delta) {
        super.act(delta);
        if (!winnerSent) {
            ScreenParams screenContext = this.screenContext;
            screenContext.assets.update();
            AssetRequest cs = endSound;
            if (screenContext.assets.isLoaded(cs.fileName, cs.type)) {
                screenContext.sounds.playSound(cs);
                winnerSent = true;
            }
        }
    }


    /**
     * Only for modes whose maxValue is 1 and where seat 0 has at least two recorded matches. Any
     * exception while building yields null, and the panel is left out.
     */
    public final Table createWinRatePanel() {
        GameSetup setup = this.match;
        GameScreen screenContext = this.screenContext;
        Table panel = null;
        try {
            if (setup.mode.maxValue() == 1 && setup.mode.history.countMatches(setup.getSeat(0).id) >= 2) {
                Table t = new Table(screenContext.skin);
                BottomBar.buildWinRateChart(screenContext, t, setup.mode, setup.getSeat(0));
                Table tscores = new Table(screenContext.skin);
                tscores.setBackground(screenContext.skin.getDrawable("burn-thin-frame"));
                tscores.add(new PixelSnapLabel(screenContext.strings.get("stats.win.rate"), screenContext.skin)).center().pad(5).padBottom(10).row();
                tscores.add(new Image(screenContext.skin.getDrawable("white"))).fill().height(1).expandX().row();
                tscores.add(new ScrollPane(t, screenContext.skin)).expand().fill().pad(5);
                panel = tscores;
            }
        } catch (Exception e) {
            // no panel when the statistics cannot be shown
        }
        return panel;
    }

    /**
     * Only for modes with maxValue above 1 and at least two history entries. It also returns null
     * when buildEloChart reports false or anything throws.
     */
    public final Table createEloPanel() {
        GameSetup setup = this.match;
        GameScreen screenContext = this.screenContext;
        Table panel = null;
        try {
            if (setup.mode.maxValue() > 1 && setup.mode.history.countEntries() >= 2) {
                Table t = new Table(screenContext.skin);
                if (!BottomBar.buildEloChart(screenContext, t, setup.mode)) {
                    return null;
                }
                Table tscores = new Table(screenContext.skin);
                tscores.setBackground(screenContext.skin.getDrawable("burn-thin-frame"));
                tscores.add(new PixelSnapLabel(screenContext.strings.get("stats.elo"), screenContext.skin)).center().pad(5).padBottom(10).row();
                tscores.add(new Image(screenContext.skin.getDrawable("white"))).fill().height(1).expandX().row();
                tscores.add(new ScrollPane(t, screenContext.skin)).expand().fill().pad(5);
                panel = tscores;
            }
        } catch (Exception e) {
            // no panel when the statistics cannot be shown
        }
        return panel;
    }

    /**
     * Idempotent: later calls return at once, so the sound is unloaded once and super.dispose runs
     * once.
     */
    @Override
    public final void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        com.badlogic.gdx.assets.AssetManager assets = screenContext.assets;
        endSound.unload(assets);
        super.dispose();
    }

    /**
     * Repeats the constructor's slot, board and bit walk but sends each marked score to the
     * background. It also skips profiles flagged dirty and boards without a boardId, and does
     * nothing unless signed in.
     */
    public final void submitScores() {
        if (roundResult != null) {
            Background background = screenContext.background;
            if (background != null && background.isSignedIn()) {
                int i = 0;
                for (PersistentState slot : roundResult.slots) {
                    PlayerProfile p = match.getSeat(i);
                    for (int k = 0; k < slot.icons.length; k++) {
                        GameIcon tb = slot.icons[k];
                        if (p.isHuman() && !p.isGuest() &&
                                !p.dirty) {
                            for (int j = 0; j < slot.icons.length; j++) {
                                if (slot.icons[j] == tb) {
                                    if ((slot.second & (1 << j)) != 0) {
                                        if (tb.boardId != null) {
                                            screenContext.background.submitScore(tb, slot.first);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    i++;
                }
            }
        }
    }

    public static final int NO_SEAT_INDEX = 0;


    /**
     * fitRotatedToStage runs after super.validate, so it sees the size from the finished layout
     * pass.
     */
    @Override
    public final void validate() {
        super.validate();
        CoroutineUtilsKt.fitRotatedToStage(this);
    }
}
