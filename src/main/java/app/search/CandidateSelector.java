/*
 * Hands out one move per call in a fixed stage order: the preferred move, fallbackA, the
 * best-scored capture or promotion, fallbackB, fallbackC, the first non-capture, then the best
 * remaining capture. state records the last stage that produced a move, and each stage runs only
 * while the check on state allows it. Every returned move is swapped into c[idx] and searches
 * begin at idx, so when idx rises by one per call, the slots below idx hold moves already handed
 * out.
 */
package app.search;

import text.Strings;

import java.util.ArrayList;

import common.Messenger;

import position.Board;
import position.Move;

/** Hands out candidate moves one at a time, in stages. */
public final class CandidateSelector {
  
  public final Move[] candidates;
  
  public final Integer[] scores;
  
  public final Move preferred;
  
  public final Move fallbackA, fallbackB, fallbackC;
  
  public int state = 1;
  
  public final Board config;
  
  @SuppressWarnings("unchecked")
  public CandidateSelector(Board config, ArrayList candidates, Move preferred, Move fallbackA, Move fallbackB, Move fallbackC) {
    this.config = config;
    this.candidates = (Move[]) candidates.toArray(new Move[candidates.size()]);
    // scores has one slot per candidate; slots stay null until the scoring stage fills them, so
    // findBestIndex must not run earlier.
    this.scores = new Integer[candidates.size()];
    this.preferred = preferred;
    this.fallbackA = fallbackA;
    this.fallbackB = fallbackB;
    this.fallbackC = fallbackC;
  }
  
  /**
   * Only captures and promotions are considered, starting at idx. Scores of -9999 or lower never
   * beat the start value, and -1 means no such move was found.
   */
  public int findBestIndex(int idx) {
    int bestScore = -9_999, bestIndex = -1;
    for (int i = idx; i < candidates.length; i++) {
      final Move mv = candidates[i];
      if (mv.captured != null || mv.promotion != null) {
        final int s = scores[i];
        if (s > bestScore) {
          bestScore = s;
          bestIndex = i;
        }
      }
    }
    return bestIndex;
  }
  
  /**
   * Swaps only the scores. Callers pair it with the matching candidate swap so that scores[i]
   * stays aligned with candidates[i].
   */
  public void swap(int i, int j) {
    final Integer tmp = scores[i];
    scores[i] = scores[j];
    scores[j] = tmp;
  }
  
  public Move select(int idx) {
    int s = this.state;
    int i;
    final Move[] c = this.candidates;
    // Preferred move first, moved to the front of the list.
    if (s == 1) {
      final Move p = this.preferred;
      if (p != null) {
        // The search starts at 1 because a match at 0 is already in front. The preferred move is
        // returned and state becomes 2 even if it is not in the list.
        for (i = 1; i < c.length; i++) if (c[i].equals(p)) {
          final Move x = c[0];
          c[0] = c[i];
          c[i] = x;
          break;
        }
        this.state = 2;
        return p;
      }
    }
    if (Strings.ordinal(s) <= 1) {
      final Move fA = this.fallbackA;
      if (fA != null) {
        i = Messenger.indexOf(c, fA, idx);
        if (i != -1) {
          // No score swap is needed here because scores are computed only in the next stage.
          final Move x = c[idx];
          c[idx] = c[i];
          c[i] = x;
          this.state = 3;
          return fA;
        }
      }
    }
    // Score the remaining moves.
    if (Strings.ordinal(s) <= 3) {
      final Integer[] scores = this.scores;
      for (i = idx; i < c.length; i++) {
        // Scores are computed only from idx onward, since earlier slots hold moves already handed
        // out.
        scores[i] = CandidateComparator.score(this.config, c[i]);
      }
    }
    // Best-scored move, as long as its score is not negative.
    if (Strings.ordinal(s) <= 4) {
      final int bI = this.findBestIndex(idx);
      if (bI != -1 && this.scores[bI] >= 0) {
        Messenger.swap(c, idx, bI);
        this.swap(idx, bI);
        this.state = 5;
        return c[idx];
      }
    }
    if (Strings.ordinal(s) <= 5) {
      final Move fB = this.fallbackB;
      if (fB != null) {
        i = Messenger.indexOf(c, fB, idx);
        if (i != -1) {
          Move x = c[idx];
          c[idx] = c[i];
          c[i] = x;
          this.swap(idx, i);
          this.state = 6;
          return c[idx];
        }
      }
    }
    if (Strings.ordinal(s) <= 6) {
      final Move fC = this.fallbackC;
      if (fC != null) {
        i = Messenger.indexOf(c, fC, idx);
        if (i != -1) {
          final Move x = c[idx];
          c[idx] = c[i];
          c[i] = x;
          this.swap(idx, i);
          this.state = 7;
          return c[idx];
        }
      }
    }
    // First remaining move without a captured piece.
    if (Strings.ordinal(s) <= 7) {
      for (i = idx; i < c.length; i++) {
        if (c[i].captured == null) {
          break;
        }
      }
      // If the loop finds no non-capture, it ends with i equal to the length, which is mapped to
      // -1 for the not-found check.
      if (i >= c.length) {
        i = -1;
      }
      if (i != -1) {
        final Move x = c[idx];
        c[idx] = c[i];
        c[i] = x;
        this.swap(idx, i);
        this.state = 8;
        return c[idx];
      }
    }
    // Whatever scores best among the rest.
    this.state = 9;
    // If no capture or promotion remains, c[idx] is returned as it stands, so idx must be below
    // the candidate count.
    i = this.findBestIndex(idx);
    if (i != -1) {
      Messenger.swap(c, idx, i); 
      this.swap(idx, i);
    }
    return c[idx];
  }
}
