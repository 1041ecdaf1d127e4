/*
 * A Holder subclass carrying one mutable int value.
 */
package pl.calmetix.diament2;

public final class IntHolder extends Holder {
    public int value;
}
