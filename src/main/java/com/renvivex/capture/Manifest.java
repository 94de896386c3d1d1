/*
 * Declares an empty final class that has no members.
 */
package com.renvivex.capture;

public final class Manifest {
}
