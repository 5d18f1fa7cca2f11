package app.search;

import game.Move;

public final class CandidatePool {
  
  public static final CandidatePool INSTANCE = new CandidatePool();

  /**
   * Fixed capacity of 1000 moves. Every user of INSTANCE shares both arrays and their contents.
   */
  public final Move[] primaryBuffer = new Move[1000];
  
  public final Move[] secondaryBuffer = new Move[1000];
}
