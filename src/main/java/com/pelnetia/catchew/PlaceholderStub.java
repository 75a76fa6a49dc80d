/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package com.pelnetia.catchew;

public final class PlaceholderStub {
}
