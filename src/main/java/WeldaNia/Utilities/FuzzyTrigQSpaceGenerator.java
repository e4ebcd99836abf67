package WeldaNia.Utilities;

import WeldaNia.Entities.FuzzyQSpace;

/**
 * Generates the quantity spaces of trigonometric values. The tuples are labelled with the space's
 * name followed by their index, from the lowest value to the highest.
 */
public class FuzzyTrigQSpaceGenerator {

	/**
	 * Translation: the values of a sine or cosine, [-1, 1], with the crisp zero in the middle and
	 * each side split evenly (xiNumDivisions odd). Orientation: angles over [0, 2pi), Orientation2:
	 * angles over (-pi, pi], both split into equal sectors.
	 */
	public FuzzyQSpace generateQSpace(int xiNumDivisions, String xiType, String xiName) {
		FuzzyQSpace lFQS = new FuzzyQSpace(xiName, xiNumDivisions);
		lFQS.setTrig(true);

		if (xiType.toLowerCase().equals("translation")) {
			int lMiddle = xiNumDivisions / 2;
			float lWidth = 1f / lMiddle;
			for (int i = 0; i < xiNumDivisions; i++) {
				if (i < lMiddle)
					lFQS.addFuzzyTuple((i - lMiddle) * lWidth, (i - lMiddle + 1) * lWidth, 0, 0, xiName + i);
				else if (i == lMiddle)
					lFQS.addFuzzyTuple(0, 0, 0, 0, xiName + i);
				else
					lFQS.addFuzzyTuple((i - lMiddle - 1) * lWidth, (i - lMiddle) * lWidth, 0, 0, xiName + i);
			}
		}
		else {
			float lStart = 0;
			if (xiType.toLowerCase().equals("orientation2"))
				lStart = (float) -Math.PI;
			float lWidth = (float) (2 * Math.PI / xiNumDivisions);
			for (int i = 0; i < xiNumDivisions; i++)
				lFQS.addFuzzyTuple(lStart + i * lWidth, lStart + (i + 1) * lWidth, 0, 0, xiName + i);
		}

		return lFQS;
	}
}
