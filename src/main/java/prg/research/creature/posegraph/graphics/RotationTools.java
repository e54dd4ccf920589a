package prg.research.creature.posegraph.graphics;

import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;

/**
 * Headings on the ground (x/z) plane.
 */
public class RotationTools
{
	/**
	 * @return the heading of the rotation: the signed angle about +y, in radians, from +z to where
	 *         the rotation takes +z (so +x is at pi/2)
	 */
	public static float getSignedRotationAboutPositiveY(Quaternion q)
	{
		Vec3 forward = q.rotate(new Vec3(0f, 0f, 1f), new Vec3());
		// Taking atan2 of (x, z) rather than (z, x) measures from +z toward +x.
		return (float) Math.atan2(forward.x(), forward.z());
	}

	/**
	 * @return a - b, wrapped to between -pi and pi
	 */
	public static float angleSubtract(float a, float b)
	{
		// Java's % keeps the sign of a - b, so d lies between -2pi and 2pi and one correction is
		// enough. For example, 3 - (-3) = 6 becomes 6 - 2pi, about -0.28.
		double d = (a - b) % (2 * Math.PI);
		if (d > Math.PI)
			d -= 2 * Math.PI;
		if (d < -Math.PI)
			d += 2 * Math.PI;
		return (float) d;
	}
}
