package WeldaNia.Constraints;

import WeldaNia.Entities.FuzzyTuple;
import WeldaNia.Entities.Range;
import WeldaNia.Utilities.Globals;

/**
 * Constraint result = f(var1), where f is given as pairs of corresponding tuple labels of the two
 * variables. f is the piecewise-linear function taking each mapped tuple's points a - alpha, a, b
 * and b + beta onto its partner's same points; outside the mapped points it keeps the end values.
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
	 * Maps both ends of the range through the function, the lower result first.
	 */
	private Range map(Range xiRange, String xiFromVar, int xiFromDer, String[] xiFromLabels,
			String xiToVar, int xiToDer, String[] xiToLabels)
	{
		float[] lX = new float[4 * mNumMappingsAdded];
		float[] lY = new float[4 * mNumMappingsAdded];
		for (int i = 0; i < mNumMappingsAdded; i++)
		{
			FuzzyTuple lFrom = Globals.gModel.getTuple(xiFromVar, xiFromDer, xiFromLabels[i]);
			FuzzyTuple lTo = Globals.gModel.getTuple(xiToVar, xiToDer, xiToLabels[i]);
			lX[4*i] = lFrom.a() - lFrom.alpha();	lY[4*i] = lTo.a() - lTo.alpha();
			lX[4*i+1] = lFrom.a();					lY[4*i+1] = lTo.a();
			lX[4*i+2] = lFrom.b();					lY[4*i+2] = lTo.b();
			lX[4*i+3] = lFrom.b() + lFrom.beta();	lY[4*i+3] = lTo.b() + lTo.beta();
		}
		// sort the points by x
		for (int i = 1; i < lX.length; i++)
			for (int j = i; j > 0 && lX[j-1] > lX[j]; j--)
			{
				float lT = lX[j]; lX[j] = lX[j-1]; lX[j-1] = lT;
				lT = lY[j]; lY[j] = lY[j-1]; lY[j-1] = lT;
			}
		float lMin = valueAt(xiRange.min(), lX, lY);
		float lMax = valueAt(xiRange.max(), lX, lY);
		return new Range(Math.min(lMin, lMax), Math.max(lMin, lMax));
	}

	private float valueAt(float xiX, float[] xiXs, float[] xiYs)
	{
		if (xiX <= xiXs[0])
			return xiYs[0];
		for (int i = 1; i < xiXs.length; i++)
			if (xiX <= xiXs[i])
				return xiYs[i-1] + (xiYs[i] - xiYs[i-1]) * (xiX - xiXs[i-1]) / (xiXs[i] - xiXs[i-1]);
		return xiYs[xiYs.length - 1];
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
