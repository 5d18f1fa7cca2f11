package app.games;

import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncModule;
import app.game.SyncState;
import com.badlogic.gdx.utils.GdxRuntimeException;

/** Implémentation de la logique spécifique au jeu <b>Yahtzee</b>. */
public final class YahtzeeLogic extends SyncState {

    public final SlotGroup scoreTable;
    public final ObservedIntArray diceState;
    public final ResultNotifier rollCommand;
    public final DiceAction fixedDiceCommand, rerollCommand,
            finishCommand;
    /*
     * Tampon réutilisé pour l’énumération des lancers possibles.
     */
    public final int[] diceBuffer = new int[5];

    public YahtzeeLogic(GameSetup s) {
        // Layout of the 91 values: [0] rolls this turn, [1] held-dice bitmask, [2..6] dice, [7 +
        // player] yahtzee count, [13 + player*13 + line] scores. 13 + 13*6 = 91 fits six seats.
        super(s, new SyncModule[] {new ObservedIntArray(91),
                new SlotGroup(s.seats.size, ((YahtzeeGame) s.mode).yahtzeeBadge)});

        scoreTable = getModule(SlotGroup.class);
        diceState = getModule(ObservedIntArray.class);
        rollCommand = new ResultNotifier(this, 1);
        fixedDiceCommand = new DiceAction(this, 1);
        rerollCommand = new DiceAction(this, 0);
        finishCommand = new DiceAction(this, 2);

        // -1 marks an unrolled die or an unfilled score line; scoreLine and generateActions treat
        // -1 as free.
        for (int i = 0; i < 5; ++i) diceState.setIfChanged(2 + i, -1);
        for (int i = 0; i < s.seats.size * 13; ++i)
            diceState.setIfChanged(13 + i, -1);
    }

    @Override
    public final ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new YahtzeeLogic(spec));
    }

    /**
     Met à jour l’état du jeu après une action.
     */
    @Override
    public final void applyMove(int move) {
        super.applyMove(move);
        final int activePlayer = Integer.numberOfTrailingZeros(activeMask);

        rollCommand.clearSlotAt(move);

        // chance à 30 points
        if (fixedDiceCommand.isActive(move) && fixedDiceCommand.extract(move,
                0) == 12
                && scoreFor(activePlayer, fixedDiceCommand.extract(move, 0))
                        == 30) {
            ((YahtzeeGame) spec.mode).luckyAchievement.getClass();
        }

        // yahtzee
        if (finishCommand.isActive(move) && maxFaceCount() == 5) {
            if (scoreLine(activePlayer, 11) > 0) {
                diceState.add(activePlayer * 13 + 24, 100);
            }
            diceState.add(activePlayer + 7, 1);

            if (diceState.values[activePlayer + 7] == 2)
                ((YahtzeeGame) spec.mode).doubleYahtzeeAchievement.getClass();
            if (diceState.values[activePlayer + 7] == 3)
                ((YahtzeeGame) spec.mode).tripleYahtzeeAchievement.getClass();
        }

        if (fixedDiceCommand.isActive(move)) {
            boolean allDone = true;
            for (int i = 0, l = spec.seats.size, j, s; i < l; i++) {
                s = 0;
                j = 0;
                boolean done = true, hasZero = false;

                for (; j < 13; ++j) {
                    int score = scoreLine(i, j);

                    if (score != -1) {
                        s += score;
                    } else {
                        done = false;
                    }

                    // bonus de la section supérieure
                    if (done && (j == 5) && s >= 63) {
                        s += 35;
                    }

                    // A line scored 0 rules out the full-board achievement; an unfilled line is
                    // -1, not 0.
                    hasZero |= score == 0;
                }

                scoreTable.setValue(i, s, done);

                if (done && !hasZero) {
                    ((YahtzeeGame) spec.mode).fullBoardAchievement.getClass();
                }

                if (done
                        && i == activePlayer
                        && scoreLine(activePlayer, 17) >= 275) {
                    ((YahtzeeGame) spec.mode).yahtzeeMasterAchievement.getClass();
                }

                allDone &= done;
            }

            // The game ends only when every seat has all 13 lines filled; commit returns before
            // notifyListeners.
            if (allDone) {
                commit(getValueModule().pickBest(true));
                return;
            }
        }

        notifyListeners();
    }

    /**
     Enumère toutes les combinaisons possibles
     pour le joueur actif.
     */
    public final void enumerateRolls(int i, int[] dice) {
        // Held dice keep their value and free dice range over 1..6, so k free dice yield 6^k
        // actions, e.g. 216 for three.
        if (i == 5) {
            addChanged(finishCommand.withValues5(dice[0], dice[1], dice[2], dice[3], dice[4]));
        } else if (isHeld(i)) {
            dice[i] = diceValue(i);
            enumerateRolls(i + 1, dice);
        } else {
            for (int d = 1; d <= 6; ++d) {
                dice[i] = d;
                enumerateRolls(i + 1, dice);
            }
        }
    }

    /** Retourne la valeur du dé d’index <code>i</code>. */
    public final int diceValue(int i) {
        return diceState.values[2 + i];
    }

    /** Retourne la somme de toutes les valeurs des dés. */
    public final int sumDice() {
        int nb = 0;
        for (int i = 0; i < 5; ++i)
            nb += diceState.values[2 + i];
        return nb;
    }

    /**
     Retourne la somme des scores du paragraphe inférieur
     du joueur d’index <code>player</code>.
     */
    public final int totalScore(int player) {
        int carre = scoreLine(player, 6),
                full = scoreLine(player, 7),
                petit = scoreLine(player, 8),
                grand = scoreLine(player, 9),
                inutile = scoreLine(player, 10),
                yahtzee = scoreLine(player, 11),
                chance = scoreLine(player, 12);
        int score = 0;
        // Unfilled lines (-1) count as zero here.
        score += carre >= 0 ? carre : 0;
        score += full >= 0 ? full : 0;
        score += petit >= 0 ? petit : 0;
        score += grand >= 0 ? grand : 0;
        score += inutile >= 0 ? inutile : 0;
        score += yahtzee >= 0 ? yahtzee : 0;
        score += chance >= 0 ? chance : 0;
        return score;
    }

    /**
     Retourne le dé le plus fréquemment lancé.
     */
    public final int mostCommonFace() {
        // Ties go to the lowest face; 0 is returned when no die shows 1..6, as before the first
        // roll.
        int frequent = 0, freq = 0;

        for (int i = 1, l = 6, a; i <= l; ++i) { // counter
            if ((a = countFace(i)) > freq) {
                frequent = i;
                freq = a;
            }
        }

        return frequent;
    }

    /**
     Retourne la plus grand nombre de dés identiques.
     <p>
     C’est à dire, la valeur en maximisant <code>countFace(i)</code> pour <code>i ∈ [1;6]</code>.
     </p>
     */
    public final int maxFaceCount() {
        int freq = 0;

        for (int i = 1, l = 6, a; i <= l; ++i) { // counter
            if ((a = countFace(i)) > freq) {
                freq = a;
            }
        }

        return freq;
    }

    /**
     Retourne le nombre d’occurences du dé ayant
     la valeur <code>v</code> dans la main du joueur actif.
     */
    public final int countFace(int v) {
        int f = 0;
        for (int i = 0; i < 5; ++i) {
            if (diceState.values[2 + i] == v) {
                ++f;
            }
        }
        return f;
    }

    /**
     Retourne le score que rapporteraient les dés actuels sur la ligne
     d’indice <code>index</code> pour le joueur d’identifiant <code>player</code>.
     */
    public final int scoreFor(int player, int index) {

        switch (index) {
        case 0:
            return countFace(1);
        case 1:
            return countFace(2) * 2;
        case 2:
            return countFace(3) * 3;
        case 3:
            return countFace(4) * 4;
        case 4:
            return countFace(5) * 5;
        case 5:
            return countFace(6) * 6;
        case 6:
            return maxFaceCount() >= 3 ? sumDice() : 0;
        case 7:
            return maxFaceCount() >= 4 ? sumDice() : 0;
        case 8:
            return hasFullHouse() || scoreLine(player, 11) > 0
                    && maxFaceCount() == 5 ? 25 : 0;
        case 9:
            return (hasFace(2) && hasFace(3) && hasFace(4) && hasFace(5))
                    || (hasFace(2) && hasFace(3) && hasFace(4) && hasFace(1))
                    || (hasFace(6) && hasFace(3) && hasFace(4) && hasFace(5))
                    || scoreLine(player, 11) > 0 && maxFaceCount() == 5 ? 30 : 0;
        case 10:
            return hasLargeStraight() || scoreLine(player, 11) > 0
                    && maxFaceCount() == 5 ? 40 : 0;
        case 11:
            return maxFaceCount() == 5 ? 50 : 0;
        case 12:
            return sumDice();
        }

        return 0;
    }

    /**
     Retourne le score de la ligne d’index <code>i</code>
     du joueur d’identifiant <code>player</code>.
     */
    public final int scoreLine(int player, int i) {
        if (i < 13) {
            return diceState.values[13 + player * 13 + i];
        }

        if (i == 13) {
            int carre = scoreLine(player, 0),
                    petit = scoreLine(player, 1),
                    grand = scoreLine(player, 2),
                    inutile = scoreLine(player, 3),
                    score = scoreLine(player, 4),
                    pass = scoreLine(player, 5);
            if (carre == -1 || petit == -1 || grand == -1 || inutile == -1 || score == -1
                    || pass == -1)
                return -1;
            return carre + petit + grand + inutile + score + pass;
        }

        if (i == 16) {
            int carre = scoreLine(player, 6),
                    full = scoreLine(player, 7),
                    petit = scoreLine(player, 8),
                    grand = scoreLine(player, 9),
                    inutile = scoreLine(player, 10),
                    yahtzee = scoreLine(player, 11),
                    chance = scoreLine(player, 12);
            return carre == -1 || full == -1 || petit == -1 || grand == -1 || inutile == -1
                    || yahtzee == -1 || chance == -1 ? -1
                    : (carre + full + petit + grand + inutile + yahtzee + chance);
        }

        if (i == 14) {
            int top = scoreLine(player, 13);
            return top == -1 ? -1 : (top >= 63 ? 35 : 0);
        }

        if (i == 15) {
            int top = scoreLine(player, 13);
            return top == -1 ? -1 : (top >= 63 ? top + 35 : top);
        }

        if (i == 17) {
            int top = scoreLine(player, 15),
                    bottom = scoreLine(player, 16);
            return top == -1 || bottom == -1 ? -1 : top + bottom;
        }

        // Any index above 17 throws.
        throw new GdxRuntimeException("Invalid score line : " + i);
    }

    /**
     Crée les actions accessibles au joueur actif : maintien des dés,
     lancers possibles et cases encore libres du tableau de scores.
     */
    @Override
    public final void refresh() {
        if (activeMask == 0) return;

        // compteur de lancers du tour
        final int launches = diceState.values[0];

        // Dice can be held or released only after the first roll.
        if (launches > 0) {
            // maintien ou relâche de chaque dé

            for (int i = 0, v; i < 5; ++i) {
                v = isHeld(i) ? 0 : 1;
                addChanged(rerollCommand.withValue(i, v));
            }
        }

        // At most three rolls per turn.
        if (launches < 3) {
            // tous les résultats possibles d’un lancer

            enumerateRolls(0, diceBuffer);
        }

        // A line can be scored only after at least one roll.
        if (launches > 0) {
            // cases du tableau de scores encore libres

            final int active = Integer.numberOfTrailingZeros(activeMask);
            for (int i = 0; i < 13; ++i) {
                if (scoreLine(active, i) == -1) {
                    addChanged(fixedDiceCommand.getValue(i));
                }
            }
        }
    }

    /** Retourne la somme des scores du paragraphe supérieur. */
    public final int upperSum(int p) {
        int carre = scoreLine(p, 0),
                petit = scoreLine(p, 1),
                grand = scoreLine(p, 2),
                inutile = scoreLine(p, 3),
                score = scoreLine(p, 4),
                pass = scoreLine(p, 5);

        carre = carre < 0 ? 0 : carre;
        petit = petit < 0 ? 0 : petit;
        grand = grand < 0 ? 0 : grand;
        inutile = inutile < 0 ? 0 : inutile;
        score = score < 0 ? 0 : score;
        pass = pass < 0 ? 0 : pass;

        return carre + petit + grand + inutile + score + pass;
    }

    /** Retourne vrai si la face de valeur <code>value</code> est présente. */
    public final boolean hasFace(int value) {
        for (int i = 0; i < 5; ++i)
            if (diceState.values[2 + i] == value) return true;
        return false;
    }

    /**
     Retourne vrai si une paire de dés similaires
     et un triplet (aussi composé de dés similaires)
     sont présents.
     */
    public final boolean hasFullHouse() {
        for (int i = 1, l = 6; i <= l; i++) {
            // Exactly three and exactly two of different faces are required, so five alike is not
            // a full house.
            if (countFace(i) == 3) {
                for (int j = 1; j <= l; j++) {
                    if (i != j && countFace(j) == 2) return true;
                }
            }
        }
        return false;
    }

    /** Retourne vrai la main contient une <em>grande suite</em>. */
    public final boolean hasLargeStraight() {
        // Faces 2 to 5 plus either 1 or 6.
        return hasFace(2) && hasFace(3) && hasFace(4) && hasFace(5) && (hasFace(1) || hasFace(6));
    }

    /** Retourne vrai si le dé d’index <code>i</code> est marqué comme immobilisé. */
    public final boolean isHeld(int i) {
        // Bit i of values[1] is the hold flag of die i.
        return (1 << i & diceState.values[1]) != 0;
    }

    /**
     Evalue la possibilité d’enregistrer un score pour la case d’index <code>index</code>.
     */
    public final boolean canScoreLine(int index) {
        // With no active player, or several, every line is accepted without checking.
        if (Integer.bitCount(activeMask) != 1) return true;

        int player = Integer.numberOfTrailingZeros(activeMask), score = scoreLine(player, index);

        return score >= 0;
    }

}
