package pl.calmetix.diament2;

/**
 * A connection that can be closed.
 */
public interface BaseConnection {
    void close();
}
