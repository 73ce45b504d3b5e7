/*
 * Declares an empty final class with no fields, methods or constructors of its own.
 */
package me.lannolio.komuter.helper;

public final class KomuterDatabase$$ExternalSyntheticBackport0 {}
