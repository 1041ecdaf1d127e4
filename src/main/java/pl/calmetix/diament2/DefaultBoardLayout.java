/*
 * Declares a final, empty subclass that inherits all behaviour from BoardLayout unchanged.
 */
package pl.calmetix.diament2;

public final class DefaultBoardLayout extends BoardLayout {

}
