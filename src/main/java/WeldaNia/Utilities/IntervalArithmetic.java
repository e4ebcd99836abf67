package WeldaNia.Utilities;

import WeldaNia.Entities.Range;

/**
 * Interval arithmetic on [min, max] ranges. xiSameTuple is true when both operands are the same
 * quantity. Results stay within plus or minus 1E19, the widest bound used elsewhere.
 */
public class IntervalArithmetic {

	private static final float WIDEST = 1E19f;

	public static Range add(Range xiRange1, Range xiRange2, boolean xiSameTuple) {
		if (xiSameTuple)
			return bounded(2 * xiRange1.min(), 2 * xiRange1.max());
		return bounded(xiRange1.min() + xiRange2.min(), xiRange1.max() + xiRange2.max());
	}

	public static Range subtract(Range xiRange1, Range xiRange2, boolean xiSameTuple) {
		if (xiSameTuple)
			return new Range(0, 0);
		return bounded(xiRange1.min() - xiRange2.max(), xiRange1.max() - xiRange2.min());
	}

	public static Range multiply(Range xiRange1, Range xiRange2, boolean xiSameTuple) {
		if (xiSameTuple) {
			float lMinSq = xiRange1.min() * xiRange1.min();
			float lMaxSq = xiRange1.max() * xiRange1.max();
			// a square is never negative, so a range spanning 0 starts at 0
			if (xiRange1.min() <= 0 && xiRange1.max() >= 0)
				return bounded(0, Math.max(lMinSq, lMaxSq));
			return bounded(Math.min(lMinSq, lMaxSq), Math.max(lMinSq, lMaxSq));
		}
		return corners(xiRange1.min() * xiRange2.min(), xiRange1.min() * xiRange2.max(),
				xiRange1.max() * xiRange2.min(), xiRange1.max() * xiRange2.max());
	}

	public static Range divide(Range xiRange1, Range xiRange2, boolean xiSameTuple) {
		if (xiSameTuple)
			return new Range(1, 1);
		// a divisor that may be 0 leaves the quotient unbounded
		if (xiRange2.min() <= 0 && xiRange2.max() >= 0)
			return new Range(-WIDEST, WIDEST);
		return corners(xiRange1.min() / xiRange2.min(), xiRange1.min() / xiRange2.max(),
				xiRange1.max() / xiRange2.min(), xiRange1.max() / xiRange2.max());
	}

	private static Range corners(float xiC1, float xiC2, float xiC3, float xiC4) {
		return bounded(Math.min(Math.min(xiC1, xiC2), Math.min(xiC3, xiC4)),
				Math.max(Math.max(xiC1, xiC2), Math.max(xiC3, xiC4)));
	}

	private static Range bounded(float xiMin, float xiMax) {
		return new Range(Math.max(-WIDEST, Math.min(WIDEST, xiMin)), Math.max(-WIDEST, Math.min(WIDEST, xiMax)));
	}
}
