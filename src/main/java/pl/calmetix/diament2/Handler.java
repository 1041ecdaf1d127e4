/*
 * A callback that receives a command together with the displayable it came from.
 */
package pl.calmetix.diament2;

public interface Handler {
    void handle(Command cmd, Displayable source);
}
