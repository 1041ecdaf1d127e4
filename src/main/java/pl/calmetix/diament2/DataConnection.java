/*
 * Combines data input and output stream access in one connection type.
 */
package pl.calmetix.diament2;

public interface DataConnection extends DataInputConnection, DataOutputConnection {}
