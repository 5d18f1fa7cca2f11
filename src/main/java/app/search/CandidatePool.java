/*
 * Shared singleton holding two arrays of 1000 move slots each.
 */
package app.search;

import position.Move;

public final class CandidatePool {
  
  public static final CandidatePool instance = new CandidatePool();

  public final Move[] primary = new Move[1000];
  
  public final Move[] secondary = new Move[1000];
}
