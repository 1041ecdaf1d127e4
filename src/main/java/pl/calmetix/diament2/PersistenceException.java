package pl.calmetix.diament2;

/**
 * A record that cannot be read, written or deleted.
 */
public class PersistenceException extends Exception {
	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
