/*
 * The kinds of player a PlayerProfile can have; only Ai is never counted as human.
 */
package app.game;

public enum PlayerType {
	Guest, Ai, Avatar
}
