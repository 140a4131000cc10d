package org.calveLin;

/**
 * SGF notation: board points as two letters, export file names and komi values.
 */
public class SGF {
	public static final Real DEFAULT_KOMI = Real.parseReal("6.5");
	public static final Real SMALL_BOARD_DEFAULT_KOMI = Real.parseReal("5.5");
	public static final Real HANDICAP_KOMI = Real.parseReal("0.5");
	public static final Real HALF_POINT_KOMI = Real.parseReal("0.5");
	public static final Real MINIMUM_KOMI = new Real(-50);
	public static final Real MAXIMUM_KOMI = new Real(50);

	/**
	 * x is the column and y the row, both 1-based: (1, 1) is "aa" and (4, 16) is "dp".
	 */
	public static String position(int x, int y) {
		return "" + (char) ('a' + x - 1) + (char) ('a' + y - 1);
	}

	/**
	 * The column of a point, from its first letter. Only the first two letters are read, so a
	 * range or label may be passed whole.
	 */
	public static int getColumn(String point) {
		return point.charAt(0) - 'a' + 1;
	}

	public static int getRow(String point) {
		return point.charAt(1) - 'a' + 1;
	}

	public static String checkFileExtension(String filename) {
		if (filename.endsWith(".sgf"))
			return filename;
		return filename + ".sgf";
	}

	/**
	 * A number counted in half points, as komi and scores are. add and substract change this
	 * number and return it.
	 */
	public static class Real {
		private int mHalfPoints;

		public Real(int points) {
			mHalfPoints = 2 * points;
		}

		public static Real parseReal(String value) {
			Real real = new Real(0);
			real.mHalfPoints = (int) Math.round(Double.parseDouble(value.trim()) * 2);
			return real;
		}

		public Real add(Real other) {
			mHalfPoints += other.mHalfPoints;
			return this;
		}

		public Real substract(Real other) {
			mHalfPoints -= other.mHalfPoints;
			return this;
		}

		public boolean isGreater(Real other) {
			return mHalfPoints > other.mHalfPoints;
		}

		@Override
		public String toString() {
			int half = Math.abs(mHalfPoints);
			return (mHalfPoints < 0 ? "-" : "") + half / 2 + (half % 2 == 1 ? ".5" : "");
		}
	}
}
