/*
 * A Holder subclass carrying one mutable Date timestamp.
 */
package pl.calmetix.diament2;

import java.util.Date;

public final class TimestampHolder extends Holder {
    public Date timestamp;
}
