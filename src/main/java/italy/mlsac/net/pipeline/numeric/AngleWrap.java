/*
 * Offers three ways to bring an angle in degrees back into the span around zero, plus a float copy
 * of the plain remainder rule. The three ways differ only at the boundary, so switching between
 * them can change results for inputs near 180.
 */
package italy.mlsac.net.pipeline.numeric;

public enum AngleWrap {
	REMAINDER {
		@Override
		public double apply(double angle) {
			// Java's % keeps the sign of angle, so wrapped lies in (-360, 360). For example, 190
			// gives -170 and -190 gives 170, while both 180 and -180 pass through unchanged.
			double wrapped = angle % 360.0;
			if (wrapped > 180.0) {
				return wrapped - 360.0;
			}
			if (wrapped < -180.0) {
				return wrapped + 360.0;
			}
			return wrapped;
		}
	},

	FLOOR {
		@Override
		public double apply(double angle) {
			// Example: 190 gives 370 - 360*1 - 180 = -170, and 180 gives -180, so results lie in
			// [-180, 180).
			return angle + 180.0 - 360.0 * Math.floor((angle + 180.0) / 360.0) - 180.0;
		}
	},

	SHIFTED_REMAINDER {
		@Override
		public double apply(double angle) {
			double wrapped = (angle + 180.0) % 360.0;
			// A negative dividend leaves a negative remainder, so it is lifted into [0, 360)
			// before being shifted back down.
			if (wrapped < 0.0) {
				wrapped += 360.0;
			}
			return wrapped - 180.0;
		}
	};

	public abstract double apply(double angle);

	public static float remainderSingle(float angle) {
		float wrapped = angle % 360.0F;
		if (wrapped > 180.0F) {
			return wrapped - 360.0F;
		}
		if (wrapped < -180.0F) {
			return wrapped + 360.0F;
		}
		return wrapped;
	}
}
