/*
 * Constraint result = var1 * var2 on value ranges; the product and both inverse quotients each
 * come down to one IntervalArithmetic call.
 */
package WeldaNia.Constraints;

import WeldaNia.Entities.Range;
import WeldaNia.Utilities.IntervalArithmetic;

public class NewConstraintMultiply extends NewConstraint3Vars
{
	protected Range doOperation(Range xiRange1, Range xiRange2, boolean xiSameTuple)
	{
		// [-1, 3] * [2, 4] takes the corner products -2, -4, 6 and 12, giving [-4, 12].
		return IntervalArithmetic.multiply(xiRange1, xiRange2, xiSameTuple);
	}
	/**
	 * Both inverses take the result range first: operand 1 = result / operand 2, and operand 2 = result / operand 1.
	 */
	protected Range doInverseOperation1(Range xiRange1, Range xiRange2, boolean xiSameTuple)
	{
		return IntervalArithmetic.divide(xiRange1, xiRange2, xiSameTuple);
	}
	protected Range doInverseOperation2(Range xiRange1, Range xiRange2, boolean xiSameTuple)
	{
		// No swap is needed here because the result is the dividend; an operand range containing 0
		// leaves the other at plus or minus 1E19.
		return IntervalArithmetic.divide(xiRange1, xiRange2, xiSameTuple);
	}

	public NewConstraintMultiply(String xiResult, int xiResultDer, String xiVar1, int xiVar1Der, String xiVar2, int xiVar2Der)
	{
		super(xiResult, xiResultDer, xiVar1, xiVar1Der, xiVar2, xiVar2Der);

		mOperation = "*";
		mConstraintName = "Multiplication";
	}
}
