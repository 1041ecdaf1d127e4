/*
 * A connection that can open a data input stream for reading.
 */
package pl.calmetix.diament2;

import java.io.DataInputStream;

public interface DataInputConnection extends BaseConnection {
    DataInputStream openInput();
}
