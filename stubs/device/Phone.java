package device;

/**
 * Stand-in for the phone the game was made for: its SMS sender (premium purchases), SMS composer,
 * browser and user id. It says on standard output what was asked. As billing it answers unpaid;
 * only a test's own call to setPaid changes that.
 */
public final class Phone {
	private static volatile boolean paid;

	public static void setPaid(boolean value) {
		paid = value;
	}

	public static String userId() {
		return Integer.toHexString(System.getProperty("user.name", "").hashCode());
	}

	/** Sending takes a second, as on the phone; true when the purchase was paid. */
	public static boolean sendSms(String number, String text) {
		System.out.println("Phone: SMS to " + number + ": " + text);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			return false;
		}
		System.out.println("Phone: " + (paid ? "paid" : "not paid"));
		return paid;
	}

	public static void composeSms(String text) {
		System.out.println("Phone: SMS composer opened with: " + text);
	}

	public static void openBrowser(String page) {
		System.out.println("Phone: browser opened at: " + page);
	}
}
