package com.selvebex.chess4j.exceptions;

/**
 *  General exception thrown when unable to parse something
 *
 */

public class ParseException extends Exception {
}
