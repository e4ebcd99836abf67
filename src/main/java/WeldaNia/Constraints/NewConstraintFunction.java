package WeldaNia.Constraints;

import WeldaNia.Entities.FuzzyTuple;
import WeldaNia.Entities.Range;
import WeldaNia.Utilities.Globals;

/**
 * Constraint result = f(var1), where f is given as pairs of corresponding tuple labels of the two
 * variables. Each pair takes the part of a range in its tuple's support onto its partner through
 * their points a - alpha, a, b and b + beta, where a and b win over a support edge on the same
 * point, so a crisp tuple goes onto its partner's core. The image spans what every pair whose
 * support the range overlaps gives; ranges that only touch do not overlap, unless both are the
 * same point. Past the ends of the mapped supports the end values hold; a range that meets no
 * mapped support has no image (min above max), so the constraint fails.
 */
public class NewConstraintFunction extends NewConstraint2Vars
{
	private String[] mResultLabels;
	private String[] mVar1Labels;
	private int mNumMappingsAdded = 0;

	public void addMapping(String xiResultLabel, String xiVar1Label)
	{
		mResultLabels[mNumMappingsAdded] = xiResultLabel;
		mVar1Labels[mNumMappingsAdded++] = xiVar1Label;
	}

	protected Range doOperation(Range xiRange1)
	{
		return map(xiRange1, mVar1String, mDer1, mVar1Labels, mVarResultString, mDerResult, mResultLabels);
	}

	protected Range doInverseOperation(Range xiRange1)
	{
		return map(xiRange1, mVarResultString, mDerResult, mResultLabels, mVar1String, mDer1, mVar1Labels);
	}

	/**
	 * Maps the range through every pair whose support it overlaps.
	 */
	private Range map(Range xiRange, String xiFromVar, int xiFromDer, String[] xiFromLabels,
			String xiToVar, int xiToDer, String[] xiToLabels)
	{
		FuzzyTuple[] lFrom = new FuzzyTuple[mNumMappingsAdded];
		FuzzyTuple[] lTo = new FuzzyTuple[mNumMappingsAdded];
		float lLow = Float.POSITIVE_INFINITY;
		float lHigh = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < mNumMappingsAdded; i++)
		{
			lFrom[i] = Globals.gModel.getTuple(xiFromVar, xiFromDer, xiFromLabels[i]);
			lTo[i] = Globals.gModel.getTuple(xiToVar, xiToDer, xiToLabels[i]);
			lLow = Math.min(lLow, lFrom[i].a() - lFrom[i].alpha());
			lHigh = Math.max(lHigh, lFrom[i].b() + lFrom[i].beta());
		}
		// the part of the range past the ends counts as the end point
		float lX0 = Math.min(Math.max(xiRange.min(), lLow), lHigh);
		float lX1 = Math.max(Math.min(xiRange.max(), lHigh), lLow);
		float lMin = Float.POSITIVE_INFINITY;
		float lMax = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < mNumMappingsAdded; i++)
		{
			float[] lX = {lFrom[i].a() - lFrom[i].alpha(), lFrom[i].a(), lFrom[i].b(), lFrom[i].b() + lFrom[i].beta()};
			float[] lY = {lTo[i].a() - lTo[i].alpha(), lTo[i].a(), lTo[i].b(), lTo[i].b() + lTo[i].beta()};
			// a support at an end reaches on past it when the range does
			if (!overlaps(xiRange.min(), xiRange.max(),
					lX[0] == lLow && xiRange.min() < lLow ? Float.NEGATIVE_INFINITY : lX[0],
					lX[3] == lHigh && xiRange.max() > lHigh ? Float.POSITIVE_INFINITY : lX[3]))
				continue;
			// the segments a - alpha..a, a..b and b..b + beta; a spread of no width is left out
			for (int k = 1; k < 4; k++)
				if ((k == 2 || lX[k] > lX[k-1]) && lX0 <= lX[k] && lX1 >= lX[k-1])
				{
					float lWidth = lX[k] - lX[k-1];
					lMin = Math.min(lMin, lWidth > 0 ? lY[k-1] + (lY[k] - lY[k-1]) * (Math.max(lX0, lX[k-1]) - lX[k-1]) / lWidth : lY[k-1]);
					lMax = Math.max(lMax, lWidth > 0 ? lY[k-1] + (lY[k] - lY[k-1]) * (Math.min(lX1, lX[k]) - lX[k-1]) / lWidth : lY[k]);
				}
		}
		return new Range(lMin, lMax);
	}

	/**
	 * The overlap rule of checkTupleConsistent.
	 */
	private boolean overlaps(float xiA0, float xiA1, float xiB0, float xiB1)
	{
		return (xiA0 > xiB0 && xiA0 < xiB1) || (xiA1 > xiB0 && xiA1 < xiB1)
				|| (xiB0 > xiA0 && xiB0 < xiA1) || (xiB1 > xiA0 && xiB1 < xiA1)
				|| (xiA0 == xiB0 && xiA1 == xiB1);
	}

	public NewConstraintFunction(String xiResult, int xiResultDer, String xiVar1, int xiVar1Der, int xiNumMappings)
	{
		super(xiResult, xiResultDer, xiVar1, xiVar1Der);

		mResultLabels = new String[xiNumMappings];
		mVar1Labels = new String[xiNumMappings];
		mOperation = "f";
		mConstraintName = "Function";
	}
}
