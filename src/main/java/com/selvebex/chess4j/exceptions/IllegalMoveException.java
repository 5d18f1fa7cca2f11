/*
 * Checked exception whose message joins a fixed prefix with the stored move text.
 */
package com.selvebex.chess4j.exceptions;

/**
 *  Represents an illegal move
 *
 */

public class IllegalMoveException extends Exception {

    private String move;

    @Override
    public String getMessage() {
        return "Illegal move: " + move;
    }
}
