/*
 * A connection that can open a data output stream for writing.
 */
package pl.calmetix.diament2;

import java.io.DataOutputStream;

public interface DataOutputConnection extends BaseConnection {
    DataOutputStream openOutput();
}
