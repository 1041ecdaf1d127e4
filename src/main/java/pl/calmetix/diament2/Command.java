package pl.calmetix.diament2;

/**
 * A command handed to a Handler or a widget; it carries nothing of its own.
 */
public class Command {
}
