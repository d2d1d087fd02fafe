// Completed by the issue 'Store, models, drills and payments'.
package com.v1.v1golf2.library;

public class Validator {

	/**
	 * Checks a card number's Luhn check digit. cardType (the card-type spinner position minus 1) is
	 * not yet checked against the number.
	 */
	public static boolean validate(String cardNumber, int cardType) {
		String digits = cardNumber.replaceAll("[ -]", "");
		if (!digits.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		boolean doubled = false;
		for (int i = digits.length() - 1; i >= 0; i--) {
			int d = digits.charAt(i) - '0';
			if (doubled) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			doubled = !doubled;
		}
		return sum % 10 == 0;
	}
}
