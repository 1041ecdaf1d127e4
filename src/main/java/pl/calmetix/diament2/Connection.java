package pl.calmetix.diament2;

/**
 * A request with a method and headers whose answer has a status and a length.
 */
public interface Connection extends DataConnection {
    void setMethod(String method);

    void setHeader(String name, String value);

    long getLength();

    int getStatusCode();
}
