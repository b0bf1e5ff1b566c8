/**
 * Empty abstract base class; it declares no fields, methods or constructors.
 */
public abstract class AbstractBase {}
