package game.random;

import java.util.Random;

import unnamed.Static;

/**
 * Helpers for generating random numbers.
 */
public class Random2 {

	private static Random rng = null;

	static {
		Static.regClass(0);
		cinitclone();
	}

	/**
	 * Returns a pseudo-random number between min and max, inclusive. The difference between min and max can be at most Integer.MAX_VALUE - 1.
	 * 
	 * @param min
	 *            Minimum value
	 * @param max
	 *            Maximum value
	 * @return Integer between min and max, inclusive; min if min is not below max; 0 if either value is negative.
	 */
	public static int nextInt(int min, int max) {

		if (min < 0 || max < 0) { return 0; }
		if (min >= max) { return min; }
		if (rng == null) {
			rng = new Random(System.currentTimeMillis());
		}
		int temp = rng.nextInt();
		// The unsigned shift clears the sign bit, so the remainder is never negative. With min 3
		// and max 5 the remainder is 0 to 2, giving 3 to 5.
		temp >>>= 1;
		temp = temp % (max - min + 1);
		return min + temp;
	}

	/**
	 * Returns a pseudo-random number between min and max, inclusive. The difference between min and max can be at most Integer.MAX_VALUE - 1.
	 */
	public static int between(int min, int max) {
		// Unlike nextInt, negative bounds are not rejected here.
		if (min >= max) { return min; }
		if (rng == null) {
			rng = new Random(System.currentTimeMillis());
		}
		int temp = rng.nextInt();
		temp >>>= 1;
		temp = temp % (max - min + 1);
		return min + temp;

	}

	public static void cinitclone() {}

	/**
	 * Drops the shared generator; it is created again on next use.
	 */
	public static void clears() {
		rng = null;
	}
}
