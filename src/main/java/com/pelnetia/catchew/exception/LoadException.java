/*
 * A checked exception type with no members of its own; callers must catch or declare it.
 */
package com.pelnetia.catchew.exception;

public class LoadException extends Exception {
}
