package pl.calmetix.diament2;

/**
 * Base of the coordinate tables.
 */
public class BaseLayout {
}
