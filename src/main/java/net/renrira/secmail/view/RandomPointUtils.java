package net.renrira.secmail.view;

public final class RandomPointUtils {
	/**
	 * Generates size 5 array with random points, in the form {x,y}.
	 * 
	 * @return int[5]
	 */
	static int[] randomPoints() {

		// Only indexes 0 and 1 are set, to x in [0,120) and y in [0,57). Indexes 2 to 4 stay 0.
		int[] localPoints = new int[5];
		localPoints[0] = ((int) (Math.random() * 120.0D));
		localPoints[1] = ((int) (Math.random() * 57.0D));

		return localPoints;
	}

	/**
	 * Generates size 5 array with random points, in the form {x,y}.
	 * 
	 * @return int[5]
	 */
	static int[] randomPointsInRange(int range_y, int range_x) {

		int[] localPoints = new int[5];
		// Fills indexes 0 to 3 as two {x,y} pairs and leaves index 4 at 0. Note the parameters
		// come y first.
		for (int i = 0; i < 4; i += 2) {
			localPoints[i] = ((int) (Math.random() * (double) range_x));
			localPoints[i+1] = ((int) (Math.random() * (double) range_y));
		}

		return localPoints;
	}
}
