/**
 * Empty final class declaring no members; it cannot be extended.
 */
public final class NullHolder {}
