/*
 * Turns a numeric game id into a configured Game. The public constructor looks up a GameSpec for
 * the id, and the private one passes its name, six settings and allowed player counts to the base
 * class, then adds per-game AI profiles, option constraints and play-mode flags. The stored id
 * later drives createAiAction, which builds the AI move chooser for a role index and casts the
 * shared state to the type that game's AI expects. Ids that specOf does not list get the air
 * hockey setup, and createAiAction returns null for ids without a case.
 */
package app.games;

import ai.BitMaskBase;
import ai.RandomAi;
import app.game.Game;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game.PlayerType;
import app.game.SyncState;
import app.math.CapacityMath;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.UUID;

public final class GameDefinition extends Game {
    public final int gameId;

    public GameDefinition(final PlayerRegistry players, final I18NBundle local, final int gameId) {
        // Passing specOf(gameId) as an argument computes the spec once and still makes it readable
        // before the super call, which Java requires to come first in a constructor.
        this(players, local, gameId, specOf(gameId));
    }

    private GameDefinition(final PlayerRegistry players, final I18NBundle local, final int gameId, final GameSpec spec) {
        // Every spec built in specOf carries exactly six settings, so indexes 0 to 5 are always
        // present; playerCounts is handed on as the varargs array.
        super(players, spec.name(),
                spec.settings()[0],
                spec.settings()[1],
                spec.settings()[2],
                spec.settings()[3],
                spec.settings()[4],
                spec.settings()[5],
                spec.playerCounts());
        // Kept so createAiAction can choose the AI family after construction; it holds the id as
        // given, even when specOf fell back to air hockey.
        this.gameId = gameId;
        // Uses the same ids as specOf, so any id outside 1 to 12 lands in default and matches the
        // air hockey spec.
        switch (gameId) {
            case 1: {
                // The index into PlayerRegistry.aiIds picks which predefined AI profile takes a
                // seat.
                addPlayer(players.findProfile(PlayerRegistry.aiIds[0]));
                break;
            }
            case 2: {
                addPlayer(players.findProfile(PlayerRegistry.aiIds[1]));
                addPlayer(players.findProfile(PlayerRegistry.aiIds[2]));
                addPlayer(players.findProfile(PlayerRegistry.aiIds[3]));
                // Each values constraint pairs an option key with the listed values; here
                // grid.size and fleet.type each get a single value.
                addValuesConstraint("grid.size", 0);
                addValuesConstraint("fleet.type", 0);
                break;
            }
            case 3: {
                // Adds the first five predefined AI profiles, aiIds[0] to aiIds[4], in order.
                for (var i = 0; i < 5; i++) addPlayer(players.findProfile(PlayerRegistry.aiIds[i]));
                break;
            }
            case 4: {
                localPlay = false;
                addValuesConstraint("variant", 0, 1, 2);
                addPlayer(players.findProfile(PlayerRegistry.aiIds[0]));
                addPlayer(players.findProfile(PlayerRegistry.aiIds[1]));
                break;
            }
            case 5: {
                // The AI profile under this fixed UUID is reused when the registry already holds
                // it and is created otherwise, so repeated constructions register it only once.
                final var robotId = UUID.fromString("2b6dbbd4-346f-4834-be40-15d9eddd5cdf");
                PlayerProfile robot = players.findProfile(robotId);
                if (robot == null) {
                    robot = new PlayerProfile(robotId);
                    robot.type = PlayerType.Ai;
                    robot.skinPath = "skin/player-ai-2";
                    // The display name comes from the bundle, with the UUID string as its key.
                    robot.name = local.get(robotId.toString());
                    players.addProfile(robot);
                }
                addPlayer(robot);
                break;
            }
            case 6: {
                addPlayer(players.findProfile(PlayerRegistry.aiIds[0]));
                addPlayer(players.findProfile(PlayerRegistry.aiIds[2]));
                break;
            }
            // Ids 7 and 8 keep only the spec's defaults: no AI seats and no constraints.
            case 7:
            case 8:
                break;
            case 9: {
                addPlayer(players.findProfile(PlayerRegistry.aiIds[1]));
                addPlayer(players.findProfile(PlayerRegistry.aiIds[3]));
                addValuesConstraint("variant", 0, 1, 2, 3);
                break;
            }
            case 10: {
                addPlayer(players.findProfile(PlayerRegistry.aiIds[0]));
                addPlayer(players.findProfile(PlayerRegistry.aiIds[2]));
                addPlayer(players.findProfile(PlayerRegistry.aiIds[4]));
                break;
            }
            case 11: {
                addFlagConstraint("deck.32", false);
                break;
            }
            case 12: {
                addPlayer(players.findProfile(PlayerRegistry.aiIds[0]));
                addPlayer(players.findProfile(PlayerRegistry.aiIds[3]));
                addValuesConstraint("variant", 0, 1);
                addValuesConstraint("bet.variant", 0, 1, 2);
                addFlagConstraint("auto.charge", true);
                break;
            }
            // Covers id 0 and any unknown id, matching the air hockey spec: two option
            // constraints, local play only with online play and spectating off, and an AI profile
            // found or created the same way as for id 5.
            default: {
                addValuesConstraint("format", 0, 1, 2);
                addValuesConstraint("puck.size", 0, 1, 2);
                localPlay = true;
                onlinePlay = false;
                spectating = false;
                final var robotId = UUID.fromString("12f95af1-273d-4caf-910d-1791d7fb681f");
                PlayerProfile robot = players.findProfile(robotId);
                if (robot == null) {
                    robot = new PlayerProfile(robotId);
                    robot.type = PlayerType.Ai;
                    robot.skinPath = "skin/player-ai-3";
                    robot.name = local.get(robotId.toString());
                    players.addProfile(robot);
                }
                addPlayer(robot);
                break;
            }
        }
    }

    /* Arguments handed to the base constructor for each game; unknown ids fall back to air hockey. */
    private static GameSpec specOf(final int gameId) {
        // Example: id 4 gives the name "domino", settings 52, 3, 3, 5, 15, 0 in base-constructor
        // order, and allowed player counts 2, 3 and 4.
        return switch (gameId) {
            case 1 -> new GameSpec("barbu", new int[]{24, 2, 4, 7, 30, 0}, 3, 4, 5, 6);
            case 2 -> new GameSpec("battleship", new int[]{20, 4, 3, 5, 15, 0}, 2);
            case 3 -> new GameSpec("carrom", new int[]{6, 0, 5, 7, 20, 2}, 2);
            case 4 -> new GameSpec("domino", new int[]{52, 3, 3, 5, 15, 0}, 2, 3, 4);
            case 5 -> new GameSpec("game.of.goose", new int[]{15, 5, 0, 4, 15, 0}, 2, 3, 4, 5, 6);
            case 6 -> new GameSpec("nain.jaune", new int[]{24, 2, 4, 7, 30, 0}, 3, 4, 5, 6);
            case 7 -> new GameSpec("pachisi", new int[]{20, 3, 3, 4, 30, 0}, 2, 4);
            case 8 -> new GameSpec("picross", new int[]{20, 0, 5, 4, 10, 0}, 1);
            case 9 -> new GameSpec("shut.the.box", new int[]{15, 4, 3, 4, 20, 0}, 2, 3, 4, 5, 6);
            case 10 -> new GameSpec("tictactoe", new int[]{5, 0, 5, 3, 1, 0}, 2);
            case 11 -> new GameSpec("trou.du.cul", new int[]{12, 3, 3, 7, 5, 0}, 3, 4, 5, 6, 7);
            case 12 -> new GameSpec("zanzibar", new int[]{15, 4, 3, 4, 20, 0}, 2, 3, 4, 5, 6);
            default -> new GameSpec("air.hockey", new int[]{6, 3, 3, 3, 5, 0}, 2);
        };
    }

    /**
     * The varargs parameter makes playerCounts an int array, so one spec can list any number of
     * allowed counts.
     */
    private record GameSpec(String name, int[] settings, int... playerCounts) {
    }

    @Override
    public BitMaskBase createAiAction(final int roleIndex, final SyncState logic, final int selfIndex) {
        // roleIndex selects which AI variant to build and selfIndex is passed on unchanged; logic
        // is cast to the game's state type, so a state of another type throws ClassCastException.
        return switch (gameId) {
            case 0 -> {
                if (roleIndex == 0)
                    yield new HockeyPlayer((HockeyTable) logic, selfIndex);
                throw new GdxRuntimeException("Invalid Ai Id requested");
            }
            case 1 -> {
                switch (roleIndex) {
                    case 0:
                        // Role 0 checks the state with CapacityMath.verify and then builds a
                        // RandomAi that receives no state; every other role throws.
                        CapacityMath.verify(logic);
                        yield new RandomAi(selfIndex, null, 1);
                    case 1, 2, 3, 4:
                        throw new GdxRuntimeException("Unsupported AI profile");
                    default:
                        throw new GdxRuntimeException("Unsupported AI profile");
                }
            }
            case 2 -> {
                // The tick budget shrinks as the role rises: with 4 players, role 0 gets (4 - 0 -
                // 1) * 500 = 1500 and role 3 gets 0.
                int ticks = (players.size - roleIndex - 1) * 500;
                yield new MoveScorer((BattleshipState) logic, selfIndex, ticks);
            }
            case 3 -> {
                // Any role index up to 4, negatives included, gets the same RandomAi after the
                // verify check.
                if (roleIndex <= 4) {
                    CapacityMath.verify(logic);
                    yield new RandomAi(selfIndex, null, 0);
                }
                throw new GdxRuntimeException("Invalid Ai Id requested");
            }
            case 4 -> {
                yield switch (roleIndex) {
                    case 0 -> new RandomAi(selfIndex, logic, 1);
                    case 1 -> new VariantSearch((DominoGame) logic, selfIndex);
                    default -> throw new GdxRuntimeException("Unsupported AI profile");
                };
            }
            case 5 -> {
                if (roleIndex == 0) yield new RandomAi(selfIndex, (SixtyFourBoard) logic, 1);
                throw new GdxRuntimeException("Invalid Ai Id requested");
            }
            case 6 -> {
                // Roles 0 to 2 share one selector class and differ only in the role index handed
                // to it.
                if (roleIndex == 0 || roleIndex == 1 || roleIndex == 2)
                    yield new MarkMoveSelector((BearOffSearch) logic, selfIndex, roleIndex);
                throw new GdxRuntimeException("Unsupported AI profile");
            }
            case 9 -> {
                yield switch (roleIndex) {
                    case 0 -> new RandomAi(selfIndex, (VariantBoardGame) logic, 1);
                    case 1 -> new HintSelector((VariantBoardGame) logic, selfIndex, 0);
                    default -> throw new GdxRuntimeException("Unsupported AI profile");
                };
            }
            case 10 -> {
                yield switch (roleIndex) {
                    case 0 -> new RandomAi(selfIndex, (TicTacToeBoard) logic, 1);
                    // Roles 1 and 2 use the same search class and differ only in its last
                    // argument, 2 or 20.
                    case 1 -> new MoveSearch((TicTacToeBoard) logic, selfIndex, 2);
                    case 2 -> new MoveSearch((TicTacToeBoard) logic, selfIndex, 20);
                    default -> throw new GdxRuntimeException("Unsupported AI profile");
                };
            }
            case 12 -> {
                yield switch (roleIndex) {
                    case 0 -> new RandomAi(selfIndex, (PyramidGame2) logic, 1);
                    case 1 -> new HintSelector((PyramidGame2) logic, selfIndex, 1);
                    default -> throw new GdxRuntimeException("Unsupported AI profile");
                };
            }
            // Ids 7, 8, 11 and any other unlisted id produce no AI action.
            default -> null;
        };
    }
}
