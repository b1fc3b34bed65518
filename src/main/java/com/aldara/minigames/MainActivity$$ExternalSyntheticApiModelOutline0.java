/*
 * Declares an empty final class with no fields or methods.
 */
package com.aldara.minigames;

public final class MainActivity$$ExternalSyntheticApiModelOutline0 {}
