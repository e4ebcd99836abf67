/*
 * Constraint result = var1 - var2 on value ranges; the difference and both inverses each come down
 * to one IntervalArithmetic call.
 */
package WeldaNia.Constraints;

import WeldaNia.Entities.Range;
import WeldaNia.Utilities.IntervalArithmetic;

public class NewConstraintSubtract extends NewConstraint3Vars
{
	protected Range doOperation(Range xiRange1, Range xiRange2, boolean xiSameTuple)
	{
		// Takes low minus high and high minus low, so [-1, 3] - [2, 4] gives [-5, 1]; the same
		// quantity on both sides gives [0, 0].
		return IntervalArithmetic.subtract(xiRange1, xiRange2, xiSameTuple);
	}
	/**
	 * Both inverses take the result range first: operand 1 = result + operand 2, and operand 2 = operand 1 - result.
	 */
	protected Range doInverseOperation1(Range xiRange1, Range xiRange2, boolean xiSameTuple)
	{
		return IntervalArithmetic.add(xiRange1, xiRange2, xiSameTuple);
	}
	protected Range doInverseOperation2(Range xiRange1, Range xiRange2, boolean xiSameTuple)
	{
		// Swapped so that var1 stays the minuend: var1 [-1, 3] and result [-5, 1] give var2 [-2,
		// 8].
		return IntervalArithmetic.subtract(xiRange2, xiRange1, xiSameTuple);
	}

	public NewConstraintSubtract(String xiResult, int xiResultDer, String xiVar1, int xiVar1Der, String xiVar2, int xiVar2Der)
	{
		super(xiResult, xiResultDer, xiVar1, xiVar1Der, xiVar2, xiVar2Der);

		mOperation = "-";
		mConstraintName = "Subtraction";
	}
}
