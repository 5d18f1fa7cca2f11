/*
 * Builds the pages of a paged statistics panel for a game screen: a per-game leaderboard, a
 * per-game table of play time, play counts and win counts, Elo and cumulative win-rate charts
 * drawn from a game's history, and dice-roll statistics. Match records are read from a history bit
 * array in which each record is `stride` header cells followed by one byte per participant. A
 * byte's magnitude minus one indexes the history's player ids, and a negative sign marks a winner.
 * Textures and models loaded along the way are queued in disposables and unloaded only when
 * dispose runs. The two chart builders are static and need only the screen context, a target table
 * and a game.
 */
package org.welvidex.fpack.widgets;

import app.core4.AssetRequest;
import background.Background;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.font.PixelSnapLabel;
import app.game.Game;
import app.game.GameHistory;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import icons.GameIcon;
import app.state.GameCatalog;
import app.storage.BitArray;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import org.welvidex.bgl.ui.games.ClickAndKeyListener;
import org.welvidex.bgl.ui.widgets.ModelPreviewActor;
import org.welvidex.bgl.ui.widgets.SkinSpec;

import java.util.UUID;

public final class BottomBar extends PagedPanel {

    public final GameScreen context;
    /**
     * Asset requests loaded with loadBlocking by the builders; dispose calls unload once per
     * entry, so a request queued twice is unloaded twice.
     */
    public final Array<AssetRequest> disposables = new Array<>();

    public BottomBar(GameScreen context) {
        super(context.layout, context.assets, context.sounds, context.strings, context.settings, WidgetFactory.createLocalizedIconWithCaption(context.assets, context.strings, "icon-ok", "done"), null);
        this.context = context;

    }

    @Override
    public final void dispose() {
        // The panel's own teardown runs first, then every queued request is unloaded from the same
        // asset manager it was loaded into.
        super.dispose();

        for (AssetRequest d : disposables) {
            d.unload(context.assets);
        }
    }

    public final void buildLeaderboard(GameIcon gameIcon) {
        Background bg = context.background;
        // A link row is offered only when the screen's background matches this icon and is either
        // shown or ready; a null background never offers it.
        boolean openLeaderboardLink = bg != null && bg.matches(gameIcon) && (bg.isShown() || bg.isReady());

        // With no listed players and no link there is nothing to show, so no pane is created at
        // all.
        if (gameIcon.playerIds.size == 0 && !openLeaderboardLink) {
            return; //Nothing
        }

        // The pane, its label and its table are all keyed by gameIcon.toString(), so that same key
        // must be used for every later lookup and for the removal below.
        addPane(gameIcon.toString(), true);
        getPaneLabel(gameIcon.toString()).setText(context.strings.get("stats.leaderboard") + context.gameState.bundle.get(gameIcon.id));

        Table table = getPageTable(gameIcon.toString());
        table.defaults().pad(2);

        Array<UUID> pids = gameIcon.playerIds;

        int sz = pids.size;
        // prevScore starts at -1 as a sentinel, rank counts the distinct scores seen so far, and
        // empty stays true until a row with a known profile is added.
        int prevScore = -1;
        int rank = 0;
        boolean empty = true;
        T:
        for (int i = 0; i < sz; ++i) {
            UUID pid = pids.get(i);
            PlayerProfile prof = context.gameState.players.findProfile(pid);
            // Ids with no local profile are skipped without changing rank or prevScore.
            if (prof == null) {
                continue T; //User not found in local storage
            }
            int score = gameIcon.scoreOf(pid);
            // Only adjacent rows are compared, so tied scores share one rank and the next
            // different score gets the next number with none skipped: scores 50, 50, 40 give rank
            // 1, a blank cell, then rank 2. Rows follow the stored order of playerIds.
            if (score != prevScore) {
                table.add(new PixelSnapLabel(String.format("%2d", ++rank), table.getSkin())).center().left().padRight(8);
                prevScore = score;
            } else {
                // The empty cell keeps tied rows aligned with the four-column layout.
                table.add();
            }

            //Icon
            table.add(new Image(prof.resolveIcon(context.skin), Scaling.fit)).size(32);
            //Name
            table.add(new PixelSnapLabel(prof.name, table.getSkin())).expandX().left();
            //Score
            table.add(new PixelSnapLabel(gameIcon.scoreRule.format(score), table.getSkin()));
            //nextLine
            table.row();
            empty = false;
        }
        if (openLeaderboardLink) {
            // A one-pixel white rule spanning all four columns separates the ranked rows from the
            // link row.
            table.add(new Image(context.skin.getDrawable("white"))).colspan(4).fill().height(1).expandX().row();

            Table tbl = new Table();
            tbl.add(WidgetFactory.createIconPanel(context.assets, "winner-cup"));
            tbl.add(new PixelSnapLabel(context.strings.get("gplus.open.leaderboard"), context.skin)).padLeft(5).expand().fill().row();
            // Clicks or key presses anywhere on the link row go to a ClickAndKeyListener built
            // with this panel and the game icon.
            tbl.addListener(new ClickAndKeyListener(18, this, gameIcon));
            table.add(tbl).colspan(4).expandX().center().pad(5);
        } else if (empty) {
            // Every listed id lacked a local profile and there is no link, so the pane added above
            // is removed again instead of being left blank.
            removePane(getPane(gameIcon.toString()));
        }
    }

    /**
     * Lays out a six-column grid: a header with the caller's icon and five localized captions, one
     * row per RankedEntry, a yellow totals row and a footnote. Each entry's score is read as a
     * duration in seconds, level as its play count and subLevel as its win count.
     */
    public final void buildStatsTable(Table table, Array<RankedEntry> ranks, Image i, String title, float duration, int count, int wins) {
        //Table with statistics
        table.add(i).padLeft(0).size(32).left();

        table.add(new PixelSnapLabel(context.strings.get(title), table.getSkin().get("default-15", LabelStyle.class))).pad(5).getActor().setAlignment(Align.center);
        table.add(new PixelSnapLabel(context.strings.get("time.spent"), table.getSkin().get("default-15", LabelStyle.class))).pad(5).getActor().setAlignment(Align.center);
        table.add(new PixelSnapLabel(context.strings.get("time.average"), table.getSkin().get("default-15", LabelStyle.class))).pad(5).getActor().setAlignment(Align.center);
        table.add(new PixelSnapLabel(context.strings.get("play.count"), table.getSkin().get("default-15", LabelStyle.class))).pad(5).getActor().setAlignment(Align.center);
        table.add(new PixelSnapLabel(context.strings.get("win.count"), table.getSkin().get("default-15", LabelStyle.class))).pad(5).getActor().setAlignment(Align.center);
        table.row();
        for (RankedEntry yp : ranks) {
            // Column order must match the header: icon, name, total time, average time, plays,
            // wins.
            table.add(new Image(yp.actor, Scaling.fit)).size(24);
            table.add(new PixelSnapLabel(yp.label, table.getSkin().get("default-15", LabelStyle.class))).left();
            table.add(new PixelSnapLabel(formatTotalTime(yp.score, yp.level), table.getSkin().get("default-15", LabelStyle.class))).center();
            table.add(new PixelSnapLabel(formatAverageTime(yp.score, yp.level), table.getSkin().get("default-15", LabelStyle.class))).center();
            // Both count columns test level, so a game with no plays shows '-' for wins as well.
            table.add(new PixelSnapLabel(yp.level == 0 ? "-" : context.strings.format("format", yp.level), table.getSkin().get("default-15", LabelStyle.class))).center();
            table.add(new PixelSnapLabel(yp.level == 0 ? "-" : context.strings.format("format", yp.subLevel), table.getSkin().get("default-15", LabelStyle.class))).center();
            table.row();
        }

        table.add();
        table.add(new PixelSnapLabel(context.strings.get("stats.total"), table.getSkin().get("default-15-yellow", LabelStyle.class))).left();
        // Totals divide the caller's summed duration by the total play count, so the average is
        // taken over all plays, not over the per-game averages.
        table.add(new PixelSnapLabel(formatTotalTime(duration, count), table.getSkin().get("default-15-yellow", LabelStyle.class))).center();
        table.add(new PixelSnapLabel(formatAverageTime(duration, count), table.getSkin().get("default-15-yellow", LabelStyle.class))).center();
        table.add(new PixelSnapLabel(count == 0 ? "-" : context.strings.format("format", count), table.getSkin().get("default-15-yellow", LabelStyle.class))).center();
        table.add(new PixelSnapLabel(count == 0 ? "-" : context.strings.format("format", wins), table.getSkin().get("default-15-yellow", LabelStyle.class))).center();
        table.row();
        // The footnote spans all six columns under the grid.
        table.add(new PixelSnapLabel(context.strings.get("stats.ongoing.note"), table.getSkin().get("small-11", LabelStyle.class))).center().colspan(6);
    }

    /**
     * Collects one RankedEntry per catalog game, for all players when player is null or for that
     * one player otherwise, then passes the sorted list and running totals to buildStatsTable. The
     * table is reset first, so a later call for another player replaces the earlier content.
     */
    public final void fillGameStats(Table table, PlayerProfile player, Image i) {
        table.reset();

        //Data
        Array<RankedEntry> ranks = new Array();
        int count = 0;
        int totalscore = 0;
        int totalwins = 0;
        for (Game gt : context.gameState.catalog.games) {
            RankedEntry e = new RankedEntry();
            //Get icon
            AssetRequest tex = GameAssets.iconAsset(gt.name);
            // Each icon is loaded synchronously and its request queued, so it stays loaded until
            // dispose; repeated calls queue the request again.
            tex.loadBlocking(context.assets);
            disposables.add(tex);
            e.actor = new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new TextureRegion((Texture) tex.get(context.assets)));
            //Game
            e.label = context.gameState.bundle.get(gt.name);
            GameHistory g = gt.history;
            // Without a player the entry shows the history's overall average score and entry
            // count; with a player, that player's score and match count.
            e.score = (player == null) ? g.averageScore() : g.scoreOf(player.id);
            e.level = (player == null) ? g.countEntries() : g.countMatches(player.id);
            int wins;
            // Without a player a record counts as a win only when exactly one negative participant
            // resolves to a human profile; records with several such humans, only non-human
            // winners or unknown ids count as none.
            if (player == null) {
                // Count the games won by exactly one human player
                PlayerRegistry registry = context.gameState.players;
                BitArray sr = g.data;
                int sz = sr.size;
                wins = 0;
                // Records are walked by offset: recordLength(pos) gives the participant count,
                // participants start after stride header cells, and the next record begins at pos
                // + stride + len.
                for (int pos = 0; pos < sz;) {
                    int len = g.recordLength(pos);
                    int humanWinners = 0;
                    for (int k = 0; k < len; k++) {
                        byte pid = sr.get(g.stride + pos + k);
                        // A negative byte marks a winner; -pid - 1 turns it back into an index
                        // into playerIds, so -1 is the first id.
                        if (pid < 0) {
                            PlayerProfile winner = registry.findProfile(g.playerIds[-pid - 1]);
                            if (winner != null && winner.isHuman()) {
                                humanWinners++;
                            }
                        }
                    }
                    if (humanWinners == 1) {
                        wins++;
                    }
                    pos += g.stride + len;
                }
            } else {
                // For one player the history's own exclusive-win count is used.
                wins = g.countExclusive(player.id);
            }
            e.subLevel = wins;
            ranks.add(e);
            // count sums plays, totalscore sums the entry scores as an int, and totalwins sums
            // wins; totalscore is passed on as the total duration.
            count += e.level;
            totalscore += e.score;
            totalwins += e.subLevel;
        }
        //Sort
        ranks.sort();
        //Build
        buildStatsTable(table, ranks, i, "game.name", totalscore, count, totalwins);
    }

    /**
     * Average per play as hh:mm:ss, or '-' when count is zero or negative. The quotient is
     * truncated to whole seconds: duration 7325 over count 2 gives 3662, printed 01:01:02. Hours
     * are not wrapped at 24.
     */
    public static String formatAverageTime(float duration, int count) {
        if (count <= 0) {
            return "-";
        }
        int et = (int) (duration / count);
        long h = et / (3600);
        et = et - ((int) h) * 3600;
        long m = et / 60;
        et = et - ((int) m) * 60;
        long s = et;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Same layout for the whole duration; count only chooses between '-' and a value, so 7325
     * gives 02:02:05.
     */
    public static String formatTotalTime(float duration, int count) {
        if (count <= 0) {
            return "-";
        }
        long et = (long) duration;
        long h = et / (3600);
        et = et - h * 3600;
        long m = et / 60;
        et = et - m * 60;
        long s = et;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Builds the Elo rating chart of the players of a game.
     *
     * @return true if built
     */
    public static boolean buildEloChart(GameScreen context, Table table, Game game) {
        // 26 semi-transparent colours, taken in order for each plotted player and reused from the
        // start when more players than colours are drawn.
        Color[] colors = new Color[]{new Color(1, 0, 0, 0.8f), // Red
            new Color(0, 1, 1, 0.8f), // Aqua
            new Color(0, 1, 0, 0.8f), // Green
            new Color(1, 1, 0, 0.8f), // Yellow
            new Color(1, 0, 1, 0.8f), // Magenta
            new Color(0, 0, 1, 0.8f), // Blue
            new Color(1, 1, 1, 0.8f), // White

            new Color(0.5f, 0, 0, 0.8f), // Maroon 
            new Color(0, 0, 0.5f, 0.8f), // Navy
            new Color(0, 0.5f, 0, 0.8f), // Green
            new Color(0.5f, 0.5f, 0, 0.8f), // Olive
            new Color(0, 0.5f, 0.5f, 0.8f), // Teal
            new Color(0.5f, 0, 0.5f, 0.8f), // Purple
            new Color(0.5f, 0.5f, 0.5f, 0.8f), // Gray

            //Repetition            
            new Color(1, 0, 0, 0.8f), // Red
            new Color(0, 0, 1, 0.8f), // Blue
            new Color(0, 1, 0, 0.8f), // Green
            new Color(1, 1, 0, 0.8f), // Yellow
            new Color(0, 1, 1, 0.8f), // Aqua
            new Color(1, 0, 1, 0.8f), // Magenta

            new Color(0.5f, 0, 0, 0.8f), // Maroon 
            new Color(0, 0, 0.5f, 0.8f), // Navy
            new Color(0, 0.5f, 0, 0.8f), // Green
            new Color(0.5f, 0.5f, 0, 0.8f), // Olive
            new Color(0, 0.5f, 0.5f, 0.8f), // Teal
            new Color(0.5f, 0, 0.5f, 0.8f), // Purple
        };
        Array<PlayerProfile> sortedPlayers = new Array();

        Table specs = new Table(context.skin);
        // Elo evolution
        final double k_basevalue = 20.0;
        int[] counts;
        {
            GameHistory o = game.history;
            // sz records give sz + 1 snapshot columns: column 0 holds the starting rating and each
            // record adds one.
            int sz = o.countEntries();
            // The player count is read before the guest id is added, so the rating arrays cover
            // only the ids the history already held.
            int previosPlayerCount = o.playerIds.length;
            int[] sizes = new int[previosPlayerCount];
            double[] eloPlayer = new double[previosPlayerCount];
            double[] eloPlayerDelta = new double[previosPlayerCount];

            // Participant bytes whose decoded index is out of range are redirected to the slot
            // returned here.
            byte wallId = o.addPlayerId(PlayerRegistry.guestId);

            for (int i = 0; i < previosPlayerCount; i++) {
                eloPlayer[i] = 1500.0;
            }
            counts = new int[2];
            counts[0] = o.playerIds.length;
            counts[1] = sz + 1; //rows

            // vv has one row per id known after the guest id is added and one column per snapshot;
            // only the first previosPlayerCount rows are written below, other rows stay 0.
            float[][] vv = new float[counts[0]][counts[1]];

            for (int i = 0; i < previosPlayerCount; i++) {
                vv[i][0] = (float) eloPlayer[i];
            }

            int col = 1; //Start after initialisation
            BitArray sr = o.data;
            int sr_sz = sr.size;
            //Update multi player ELO
            for (int i = 0; i < sr_sz;) {
                int count = o.recordLength(i);
                int idx = i + o.stride;
                if (count > 1) { //Only games with at least 2 players
                    //Count negative ids and reset the deltas

                    int nLosers = 0;
                    for (int k = 0; k < count; k++) {
                        byte pid = sr.get(idx + k);
                        if (pid < 0) {
                            nLosers++;
                        }
                        if (pid < 0) {
                            pid = (byte) -pid;
                        }
                        // The byte's magnitude minus one is the player index; a zero byte or an
                        // index past the known ids maps to wallId.
                        pid--;
                        if ((pid < 0) || (pid >= previosPlayerCount)) {
                            pid = wallId;
                        }
                        eloPlayerDelta[pid] = 0.0;
                    }

                    for (int k = 0; k < count; k++) {
                        byte rawPid = sr.get(idx + k);
                        double ei;
                        // With n negative bytes, each negative participant scores 0.5 + 0.5/n and
                        // each other one 0.5 - 0.5/n, or 0.5 when there are none. One negative
                        // among three gives 1.0 versus 0.0; two negatives give 0.75 and 0.25.
                        if (rawPid < 0) {
                            ei = 0.5f + 0.5f / (float) nLosers;
                        } else {
                            if (nLosers == 0) {
                                ei = 0.5;
                            } else {
                                ei = 0.5f - 0.5f / (float) nLosers;
                            }
                        }
                        byte pid = rawPid;

                        if (pid < 0) {
                            pid = (byte) -pid;
                        }
                        pid--;
                        if ((pid < 0) || (pid >= previosPlayerCount)) {
                            pid = wallId;
                        }

                        // K starts at 10, becomes 40 under 30 rated matches, then becomes 20 for
                        // any rating below 2400, which overrides the first rule: only players
                        // rated 2400 or more keep 40 (under 30 matches) or 10.
                        double k_val = k_basevalue / 2.0;
                        {
                            int played_matchs = sizes[pid];
                            if (played_matchs < 30) {
                                k_val = 2 * k_basevalue;
                            }
                        }
                        {
                            double previous_elo = eloPlayer[pid];
                            if (previous_elo < 2400) {
                                k_val = k_basevalue;
                            }
                        }

                        // Update player_i elo with the others player
                        double rpi = eloPlayer[pid];
                        // Ratings are read from eloPlayer before any delta of this record is
                        // applied, so the order of participants within a record does not change
                        // the result.
                        double pi = Math.pow(10, rpi / 400.0);

                        for (int j = 0; j < count; j++) {
                            if (j == k) { //Skip self
                                continue;
                            }
                            byte rawPid2 = sr.get(idx + j);

                            byte pidJ = rawPid2;
                            if (pidJ < 0) {
                                pidJ = (byte) -pidJ;
                            }
                            pidJ--;
                            if ((pidJ < 0) || (pidJ >= previosPlayerCount)) {
                                pidJ = wallId;
                            }
                            // Two bytes that map to the same slot, such as two out-of-range ids
                            // both sent to wallId, are not rated against each other.
                            if (pidJ == pid) { //Skip same player
                                continue;
                            }
                            //Calculate person j expected score
                            double rpj = eloPlayer[pidJ];
                            double pj = Math.pow(10, rpj / 400);
                            // Logistic expectation 10^(ri/400) / (10^(ri/400) + 10^(rj/400)) of
                            // the current participant against j. In a two-player record at 1500
                            // each with K 20, it is 0.5, so the negative participant gains 10 and
                            // the other loses 10.
                            double Ej = pi / (pi + pj);
                            //Update Delta
                            eloPlayerDelta[pid] = eloPlayerDelta[pid] + (ei - Ej) * k_val;
                        }
                    }

                    //Apply deltas
                    for (int k = 0; k < count; k++) {
                        byte rawPid = sr.get(i + o.stride + k);
                        byte pid = rawPid;
                        if (pid < 0) {
                            pid = (byte) -pid;
                        }
                        pid--;
                        if ((pid < 0) || (pid >= previosPlayerCount)) {
                            pid = wallId;
                        }

                        eloPlayer[pid] = eloPlayer[pid] + eloPlayerDelta[pid];
                        sizes[pid]++;
                    }
                }

                // Advances to the next record whether or not this one was rated.
                i += o.stride + count;

                // store new elo
                for (int j = 0; j < previosPlayerCount; j++) {
                    vv[j][col] = (float) eloPlayer[j];
                }
                col++;
            }

            Color p_color[] = new Color[vv.length];
            Stack stack = new Stack();
            int color_id = 0;
            float mi = Float.MAX_VALUE;
            float ma = -Float.MAX_VALUE;
            // Build score table informations
            for (int pid = 0; pid < vv.length; pid++) {
                UUID playerId;
                if (pid >= o.playerIds.length) {
                    playerId = PlayerRegistry.guestId;
                } else {
                    playerId = o.playerIds[pid];
                }
                int pcount = o.countMatches(playerId);
                if (pcount == 0) {
                    continue;
                }

                PlayerProfile player = context.gameState.players.findProfile(playerId);
                if (player == null || player.isGuest()) {
                    continue;
                }

                float[] v = vv[pid];

                // Keep the last 256 values
                if (v.length > 256) {
                    float[] nv = new float[256];
                    for (int i = 0; i < 256; i++) {
                        nv[i] = v[v.length - 256 + i];
                    }
                    v = nv;
                }

                float[] x_axis = new float[v.length];
                for (int i = 0; i < x_axis.length; i++) {
                    x_axis[i] = i;
                }

                Color coloru = colors[color_id++ % colors.length];
                GraphWidget gw = new GraphWidget(context.skin.getRegion("white"), x_axis, v);
                gw.fillMode = true;
                gw.lineWidth = 3;
                // The x range spans the kept samples; computeRange sets minValue and maxValue from
                // the y values, which are folded into a range shared by all graphs.
                gw.minX = gw.xValues[0];
                gw.maxX = gw.xValues[gw.xValues.length - 1];
                gw.computeRange();
                if (gw.minValue < mi) {
                    mi = gw.minValue;
                }
                if (gw.maxValue > ma) {
                    ma = gw.maxValue;
                }
                gw.fillColor = coloru;

                stack.add(gw);
                sortedPlayers.add(player);

                // Color association
                p_color[pid] = coloru;
            }

            // A flat history would give a zero-height range, so it is widened by 5 on each side; 1
            // is added to the top in every case.
            if (mi == ma) {
                mi -= 5.0f;
                ma += 5.0f;
            }
            ma += 1.0f;

            // All graphs in the Stack overlap, so each gets the same vertical range to stay
            // comparable.
            for (int i = 0; i < stack.getChildren().size; i++) {
                GraphWidget gw = (GraphWidget) stack.getChildren().get(i);
                gw.minValue = mi;
                gw.maxValue = ma;
            }

            //Table
            sortedPlayers.sort(new ScoreComparator(game, vv));

            for (int i = 0; i < sortedPlayers.size; i++) {
                PlayerProfile player = sortedPlayers.get(i);
                // findPlayerIndex is one-based like the raw participant bytes, so one is
                // subtracted to reach the vv row and its colour.
                int pid = game.history.findPlayerIndex(player.id) - 1;
                Actor img = new Image(context.skin.getDrawable("white"));
                img.setColor(p_color[pid]);

                specs.add(img).prefWidth(30).prefHeight(10).center().pad(5);
                specs.add(new PixelSnapLabel(player.name, context.skin)).center().left();

                float[] pts = vv[pid];
                // Shows the last snapshot of the full row, truncated to an int.
                specs.add(new PixelSnapLabel(Integer.toString((int) pts[pts.length - 1]), context.skin)).padLeft(10).right().left().row();
            }

            //Elo diagram
            if (stack.getChildren().size != 0 && vv[0].length >= 2) {
                Color std = new Color(1, 1, 1, 0.6f);
                Color light = new Color(1, 1, 1, 0.1f);
                GraphWidget fw = (GraphWidget) stack.getChildren().first();
                // The grid step is a twentieth of the range, truncated and at least 1, with *5/5
                // leaving it unchanged; every fifth step is a major line.
                int dlt = Math.max(1, (int) ((ma - mi) / 20.0f) * 5 / 5);
                int major = dlt * 5;
                int p = 1500;
                // Starting from 1500, steps down until at or below the minimum, so the grid stays
                // anchored on 1500. With mi 1460 and ma 1541, the step is 4 and major 20, lines
                // run 1460, 1464 … 1540, and 1460, 1480, 1500, 1520 and 1540 are bright.
                while (p > mi) {
                    p -= dlt;
                }
                for (; p < ma; p += dlt) {
                    if (p >= mi) {
                        int baseline = 1500;
                        // Every fifth line from the baseline is highlighted
                        boolean up = (p - baseline) / major * major + baseline == p;
                        // Grid markers go only on the first graph and span its x range.
                        fw.addMarker(fw.minX, p, fw.maxX, p, up ? std : light, true);
                    }
                }

                //Build GUI
                table.add(stack).minWidth(100).prefHeight(100).pad(10).expand().fill();
                table.add(specs).pad(10).expandY().center();
                return true;
            }

            Label label = new PixelSnapLabel(context.strings.get("stats.elo.nodata"), context.skin);
            label.setAlignment(Align.center);
            table.add(label).expand().fill();
            return false;
        }
    }

    /**
     * Builds the cumulative win rate chart of a game, for all players or for
     * one player.
     */
    public static void buildWinRateChart(GameScreen context, Table table, Game game, PlayerProfile player) {
        // Three outcome categories are drawn; nWinsRateSides + 1 is also three and sizes rt.
        final int nWinsRateDifferentSides = 3;
        final int nWinsRateSides = 2;

        int entries;
        if (player == null) {
            entries = game.history.countEntries();
        } else {
            entries = game.history.countMatches(player.id);
        }
        if (entries < 1) {
            table.add(new PixelSnapLabel(context.strings.get("stats.win.rate.nodata"), context.skin)).prefHeight(100).pad(10).expand().fill().getActor().setAlignment(Align.center);
            return;
        }

        // A single record would give a one-point series, so it is duplicated into two identical
        // points below.
        int evstep = (entries == 1) ? 2 : entries;
        // wins is shared by all three passes and never cleared, so pass rn holds the cumulative
        // count of categories 0 to rn; each category's own share is recovered by subtracting the
        // previous pass's final value.
        int wins[] = new int[entries];

        Stack stack = new Stack();
        table.add(stack).minWidth(100).prefHeight(100).pad(10).expand().fill();
        Table specs = new Table(context.skin);
        table.add(specs).pad(10).expandY().center();
        float[] rt = new float[nWinsRateSides + 1];
        Color[] colors = {new Color(0, 1, 0.5f, 1), new Color(1, 1, 1, 1), new Color(1, 0.5f, 0.5f, 1)};

        float sum = 0;
        // Each pass re-reads the whole history and adds the records of category rn at their
        // position.
        for (int rn = 0; rn < nWinsRateDifferentSides; rn++) {

            if (player == null) {
                GameHistory o = game.history;
                BitArray sr = o.data;
                int sz = sr.size;
                int offset = 0;
                for (int i = 0; i < sz;) {
                    int count = o.recordLength(i);
                    int winners = 0;
                    for (int k = 0; k < count; k++) {
                        byte pid = sr.get(i + o.stride + k);
                        if (pid < 0) {
                            ++winners;
                        }
                    }
                    // For all players: exactly one negative byte is category 0, more than one is
                    // category 1, and none is category 2.
                    if (winners == 1) {
                        if (rn == 0) {
                            ++wins[offset];
                        }
                    } else if (winners > 1) {
                        if (rn == 1) {
                            ++wins[offset];
                        }
                    } else {
                        if (rn == 2) {
                            ++wins[offset];
                        }
                    }
                    offset++;
                    i += o.stride + count;
                }
            } else { //Update single player win count
                GameHistory o = game.history;
                // The player's one-based index is compared with raw bytes: an equal byte is a
                // plain participation, its negation a win, and any other negative byte marks a
                // further winner in the same record. If the index is negative nothing is counted
                // and every curve stays at zero.
                byte wallId = o.findPlayerIndex(player.id);
                if (wallId >= 0) {
                    BitArray sr = o.data;
                    int sz = sr.size;
                    int offset = 0;
                    for (int i = 0; i < sz;) {
                        int count = o.recordLength(i);
                        boolean onTeam = false;
                        boolean wins_ended = false;
                        boolean teamWins = false;
                        for (int k = 0; k < count; k++) {
                            byte pid = sr.get(i + o.stride + k);
                            if (pid == wallId) {
                                onTeam = true;
                            } else if (pid == -wallId) {
                                onTeam = true;
                                teamWins = true;
                            } else if (pid < 0) {
                                wins_ended = true;
                            }
                        }
                        // Only records containing the player advance offset, so wins is indexed by
                        // the player's own match sequence, in the categories sole winner, winner
                        // with others, or not a winner.
                        if (onTeam) {
                            if (teamWins && !wins_ended) {
                                if (rn == 0) {
                                    ++wins[offset];
                                }
                            } else if (teamWins) {
                                if (rn == 1) {
                                    ++wins[offset];
                                }
                            } else {
                                if (rn == 2) {
                                    ++wins[offset];
                                }
                            }
                            ++offset;
                        }
                        i += o.stride + count;
                    }
                }
            }
            float[] r = new float[evstep];
            float[] elo_y = new float[evstep];
            int total = 0;
            // Running rate after each record: wins 1, 0, 1 give 1.0, 0.5 and about 0.67.
            for (int i = 0; i < entries; i++) {
                total += wins[i];

                r[i] = i;
                elo_y[i] = (float) total / (i + 1);
            }
            if (entries == 1) {
                r[1] = r[0];
                elo_y[1] = elo_y[0];
            }

            GraphWidget gw = new GraphWidget(context.skin.getRegion("white"), r, elo_y);
            gw.minX = gw.xValues[0];
            gw.maxX = gw.xValues[gw.xValues.length - 1];
            // The y range is fixed at 0 to 1, since every value is a fraction of records.
            gw.minValue = 0.0f;
            gw.maxValue = 1.0f;
            gw.fillColor = colors[rn];
            stack.add(gw);
            // Of 4 records, 2 with one winner, 1 with several and 1 with none give final rates
            // 0.5, 0.75 and 1.0, and shares 0.5, 0.25 and 0.25.
            rt[rn] = elo_y[elo_y.length - 1] - sum;
            sum = elo_y[elo_y.length - 1];
        }

        //Build legend
        for (int rn = (nWinsRateSides + 1) - 1; rn >= 0; rn--) {
            if (rt[rn] < 0.001f) {
                continue;
            }
            Drawable sq = context.skin.getDrawable("white");
            Actor img = new Image(sq);
            img.setColor(colors[rn]);

            specs.add(img).prefWidth(30).prefHeight(10).center().pad(5);
            specs.add(new PixelSnapLabel(context.strings.format("format.percent", Math.round(rt[rn] * 100.0f)), context.skin)).center().right();
            specs.add(new PixelSnapLabel(context.strings.get("stats.win.ratio.legend." + rn), context.skin)).padLeft(10).center().left().row();
        }

        // Curves were added smallest first; reversing puts the largest, cumulative curve first in
        // the Stack, so the smaller curves are drawn over it.
        stack.getChildren().reverse();
    }

    /**
     * Fills the 'stats.dice.1' pane with a die preview, a bar chart of each face's share of rolls
     * and the total roll count; nothing is built when no rolls were recorded.
     */
    public final void buildDiceStats() {
        if (context.settings.totalDiceRolls() == 0) {
            return; //Nothing
        }

        // The model and texture are loaded synchronously and queued for unloading in dispose.
        AssetRequest r3 = GameAssets.dice6Model;
        r3.loadBlocking(context.assets);
        AssetRequest r4 = GameAssets.diceTexture;
        r4.loadBlocking(context.assets);

        disposables.add(r3);
        disposables.add(r4);

        getPaneLabel("stats.dice.1").setText(context.strings.get("stats.dice.title.1"));
        Table table = getPageTable("stats.dice.1");

        //Die preview
        SkinSpec spec = context.diceSkins.palettes[context.settings.diceFaces[1]];
        ModelPreviewActor ma = spec.createView();
        ma.setRotationIndex(MathUtils.random(spec.sides - 1));
        ma.initCamera();
        ma.addAction(new IteratingOnPreview());
        table.add(ma).pad(10, 10, 0, 10);

        //Score table
        float[] val = new float[6];
        // x holds faces 1 to 6 and y each face's share from the settings.
        float[] res = new float[6];
        for (int i = 0; i < 6; i++) {
            val[i] = 1 + i;
            res[i] = context.settings.getDiceShare(1 + i);
        }
        GraphWidget gw = new GraphWidget(context.skin.getRegion("white"), val, res);
        gw.barMode = true;
        gw.minX = 1.0f;
        gw.maxX = 6.0f;
        gw.computeRange();
        gw.minValue = 0.0f;
        // The top is at least 1.1 / sides, so the fair-share line stays below it: for 6 sides,
        // 0.1667 under a top of at least 0.1833.
        gw.maxValue = Math.max(1.1f / spec.sides, gw.maxValue);
        //Line perfect value
        float intensity = 1;
        float ic = 1.0f / spec.sides;
        float ica = ic;
        // The white marker at 1/sides is the share each face gets with a fair die; the gray marker
        // is the zero line.
        gw.addMarker(intensity, ica, spec.sides, ica, Color.WHITE, true);
        gw.addMarker(intensity, 0, spec.sides, 0, Color.GRAY, true);
        float baseline = gw.maxValue;
        // A gray vertical line at x = 1 from 0 to the final top forms the y axis; it must follow
        // the maxValue adjustment because it copies that value.
        VertexQuad line = new VertexQuad(gw);
        line.variant = 1;
        line.tint = Color.GRAY;
        line.startX = 1.0f;
        line.startY = 0.0f;
        line.endX = 1.0f;
        line.endY = baseline;
        gw.markers.add(line);

        Stack stack = new Stack();
        stack.add(gw);

        //Legend
        Table legend = new Table(context.skin);
        // Face numbers 1 to 6 each expand equally, sharing the legend row's width.
        for (int i = 1; i <= 6; i++) {
            PixelSnapLabel lb = new PixelSnapLabel(Integer.toString(i), context.skin);
            lb.setAlignment(Align.center);
            legend.add(lb).expand().fill();
        }

        //Build table
        table.add(stack).prefHeight(100).pad(10, 10, 0, 10).expand().fill().row();
        table.add();
        table.add(legend).pad(0, 10, 0, 10).center().fill().row();
        table.add();
        table.add(new PixelSnapLabel(context.strings.format("stats.dice.total", context.settings.totalDiceRolls()), table.getSkin())).center().expand();
    }
}
