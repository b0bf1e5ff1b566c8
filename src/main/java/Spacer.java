/**
 * Declares an empty final class with no members that cannot be subclassed.
 */
public final class Spacer {}
