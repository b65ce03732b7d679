/*
 * Integer trigonometry, distance, random-number, clipping and text helpers. Angles are whole
 * degrees, and trig results are fixed-point values scaled by 1024. sin, cos and atan2 read tables
 * the class builds when it loads, and cosScaled and sinScaled scale those results back to pixel
 * lengths.
 */
package app.auto;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import app.auto.nhquyet.main.GameMain;

public final class MathUtil {
	public static final int sin(int angle) {
		// Each quadrant folds onto the 0..90 table, so sin(200) returns -sinTable[20], which is
		// -350.
		if ((angle = normalizeAngle(angle)) >= 0 && angle < 90) {
			return sinTable[angle];
		}
		if (angle >= 90 && angle < 180) {
			return sinTable[180 - angle];
		}
		if (angle >= 180 && angle < 270) {
			return -sinTable[angle - 180];
		}
		return -sinTable[360 - angle];
	}

	public static final int cos(int angle) {
		if ((angle = normalizeAngle(angle)) >= 0 && angle < 90) {
			return cosTable[angle];
		}
		if (angle >= 90 && angle < 180) {
			// cos(120) returns -cosTable[60], which equals -sinTable[30], or -512.
			return -cosTable[180 - angle];
		}
		if (angle >= 180 && angle < 270) {
			return -cosTable[angle - 180];
		}
		return cosTable[360 - angle];
	}

	public static final int atan2(int x, int y) {
		int angle;
		if (x != 0) {
			// The code compares tan, scaled by 1024, against the table. x 100 and y 100 give 1024,
			// first reached at index 45; with x -100, the quadrant fold then gives 135.
			int ratio = Math.abs(((y << 10) / x));
			angle = 0;
			for (int i = 0; i <= 90; i++) {
				if (atanTable[i] >= ratio) {
					angle = i;
					break;
				}
			}
		} else {
			// When both x and y are zero, the call lands here and returns 270.
			return y > 0 ? 90 : 270;
		}
		if (y >= 0 && x < 0) {
			angle = 180 - angle;
		}
		if (y < 0 && x < 0) {
			angle += 180;
		}
		if (y < 0 && x >= 0) {
			angle = 360 - angle;
		}
		return angle;
	}

	public static final int normalizeAngle(int angle) {
		// Only one turn is corrected, so inputs must lie in -360..719 to land in 0..359.
		if (angle >= 360) {
			angle -= 360;
		}
		if (angle < 0) {
			angle += 360;
		}
		return angle;
	}

	public static int cosScaled(int angle, int length) {
		// The product is shifted back by 10 bits: cosScaled(60, 100) is 512 * 100 >> 10, which is
		// 50.
		return cos(normalizeAngle(angle)) * length >> 10;
	}

	public static int sinScaled(int angle, int length) {
		return sin(normalizeAngle(angle)) * length >> 10;
	}

	public static int randomRange(int min, int max) {
		// min is inclusive and max exclusive; max must exceed min, or Random.nextInt throws.
		return min + random.nextInt(max - min);
	}

	public static int distance(int x1, int y1, int x2, int y2) {
		int squared = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
		// A zero distance returns 0, and so does a sum that overflows to a negative int.
		if (squared <= 0) {
			return 0;
		}
		// integer square root by Newton's method
		int root = (squared + 1) / 2;
		int previous;
		do {
			previous = root;
			// The loop stops once a step changes the estimate by at most 1; for a 3-4 triangle, 25
			// goes 13, 7, 5, 5.
			root = (root + squared / root) / 2;
		} while (Math.abs(previous - root) > 1);

		return root;
	}

	public static int randomInt(int bound) {
		return random.nextInt(bound);
	}

	public static int abs(int value) {
		return value > 0 ? value : -value;
	}

	public static void resetClip(Graphics g2d) {
		g2d.translate(-g2d.getTranslateX(), -g2d.getTranslateY());
		g2d.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
	}

	public static String[] splitString(String str, String delim, int i) {
		String[] substrings;
		// Recursion counts delimiters on the way down, allocates the array at the deepest call and
		// fills it on the way back. Splitting "a", a delimiter, then "b" with i 0 gives {"a",
		// "b"}, and adjacent delimiters give empty strings.
		int index = str.indexOf(delim);
		if (index >= 0) {
			substrings = splitString(str.substring(index + delim.length()), delim, i + 1);
		} else {
			substrings = new String[i + 1];
			index = str.length();
		}
		substrings[i] = str.substring(0, index);
		return substrings;
	}

	public static String formatTimeLeft(long l, int duration) {
		long d = 0;
		long h = 0;
		long m = 0;
		long s = 0;
		// l is a start time and duration an offset, both in milliseconds; an expired time returns
		// an empty string.
		long secondsLeft = (l + (long) duration - System.currentTimeMillis()) / 1000L;
		if (secondsLeft <= 0L) {
			return "";
		}
		d = 0L;
		h = 0L;
		m = secondsLeft / 60L;
		s = secondsLeft;
		// Only the two largest units are shown, with the second padded to two digits. 90061
		// seconds give 1d01h, 3725 give 1h02m, 65 give 1m05s and 7 give 07s.
		if (secondsLeft >= 86400L) {
			d = secondsLeft / 86400L;
			h = secondsLeft % 86400L / 3600L;
		} else if (secondsLeft >= 3600L) {
			h = secondsLeft / 3600L;
			m = secondsLeft % 3600L / 60L;
		} else if (secondsLeft >= 60L) {
			m = secondsLeft / 60L;
			s = secondsLeft % 60L;
		} else {
			s = secondsLeft;
		}

		String result = "";
		if (d > 0L) {
			if (d >= 10L) {
				if (h < 1L) {
					result = d + "d";
				} else if (h < 10L) {
					result = d + "d0" + h + "h";
				} else {
					result = d + "d" + h + "h";
				}
			} else if (d < 10L) {
				if (h < 1L) {
					result = d + "d";
				} else if (h < 10L) {
					result = d + "d0" + h + "h";
				} else {
					result = d + "d" + h + "h";
				}
			}
		} else if (h > 0L) {
			if (h >= 10L) {
				if (m < 1L) {
					result = h + "h";
				} else if (m < 10L) {
					result = h + "h0" + m + "m";
				} else {
					result = h + "h" + m + "m";
				}
			} else if (h < 10L) {
				if (m < 1L) {
					result = h + "h";
				} else if (m < 10L) {
					result = h + "h0" + m + "m";
				} else {
					result = h + "h" + m + "m";
				}
			}
		} else if (m > 0L) {
			if (m >= 10L) {
				if (s >= 10L) {
					result = m + "m" + s + "s";
				} else if (s < 10L) {
					result = m + "m0" + s + "s";
				}
			} else if (m < 10L) {
				if (s >= 10L) {
					result = m + "m" + s + "s";
				} else if (s < 10L) {
					result = m + "m0" + s + "s";
				}
			}
		} else if (s < 10L) {
			result = "0" + s + "s";
		} else {
			result = "" + s + "s";
		}

		return result;
	}

	public static void _clears() {
		sinTable = null;
		cosTable = null;
		atanTable = null;
		random = null;
	}

	public static void clears() {
		sinTable = null;
		cosTable = null;
		atanTable = null;
		random = null;
	}

	public static void _cinitclone() {
		random = new Random();
		// sine of 0..90 degrees, scaled by 1024
		sinTable = new short[] { 0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195,
				213, 230, 248, 265, 282, 299, 316, 333, 350, 367, 384, 400, 416, 433,
				449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
				658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818,
				828, 839, 849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 935, 943,
				949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005, 1008,
				1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024 };

		cosTable = new short[91];
		atanTable = new int[91];
		for (int i = 0; i <= 90; i++) {
			cosTable[i] = sinTable[90 - i];
			if (cosTable[i] == 0) {
				// Storing the largest int at 90 degrees, where cos is 0, guarantees that atan2's
				// search always finds a match.
				atanTable[i] = Integer.MAX_VALUE;
			} else {
				atanTable[i] = (sinTable[i] << 10) / cosTable[i];
			}
		}
	}

	public static void cinitclone() {
		NHQuyet.regClass(40);
		_cinitclone();
	}

	private static short[] sinTable;
	private static short[] cosTable;
	private static int[] atanTable;
	private static Random random;

	static {
		Static.regClass(39);
		cinitclone();
	}
}
