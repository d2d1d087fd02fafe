package com.v1.v1golf2.library;

/**
 * Checks a card number before it is sent: its digits must fit the card type and pass the Luhn check.
 * cardType is the position in the card-type list less one: 0 Visa, 1 MasterCard, 2 American Express,
 * 3 Discover; spaces and dashes in the number are ignored.
 */
public class Validator {

	private static final String[] PATTERNS = {
			"4(\\d{12}|\\d{15}|\\d{18})",
			"(5[1-5]\\d{2}|222[1-9]|22[3-9]\\d|2[3-6]\\d{2}|27[01]\\d|2720)\\d{12}",
			"3[47]\\d{13}",
			"(6011|65\\d{2}|64[4-9]\\d)\\d{12,15}"};

	public static boolean validate(String cardNumber, int cardType) {
		String digits = cardNumber.replaceAll("[ -]", "");
		if (cardType < 0 || cardType >= PATTERNS.length || !digits.matches(PATTERNS[cardType])) {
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
