package pl.calmetix.diament2;

/**
 * Base of the mutable boxes.
 */
public abstract class Holder {
}
