package fishinserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A tide station from the seed file: its place and the harmonic constituents M2, S2, N2, K1, O1
 * (amplitude in metres, Greenwich phase lag in degrees) above a mean level z0 over chart datum.
 * Heights come from the sum of the constituents with their astronomical arguments (nodal
 * corrections left out); high and low waters are the turning points of that curve.
 */
final class TideStation {

	final String id, name, state, country, tz;
	final double lat, lon, z0;
	/** Amplitude and phase lag of M2, S2, N2, K1, O1 in that order. */
	final double[] amp = new double[5], phase = new double[5];

	/** Line form: id|name|state|country|lat|lon|tz|z0|M2 amp,phase|S2|N2|K1|O1 */
	TideStation(String line) {
		String[] f = line.split("\\|");
		id = f[0];
		name = f[1];
		state = f[2];
		country = f[3];
		lat = Double.parseDouble(f[4]);
		lon = Double.parseDouble(f[5]);
		tz = f[6];
		z0 = Double.parseDouble(f[7]);
		for (int i = 0; i < 5; i++) {
			String[] c = f[8 + i].split(",");
			amp[i] = Double.parseDouble(c[0]);
			phase[i] = Double.parseDouble(c[1]);
		}
	}

	/** Height in metres above chart datum at epoch second t. */
	double height(double t) {
		double d = SunMoon.days(t);
		double s = 218.3165 + 13.17639648 * d; // moon's mean longitude
		double h = 280.4661 + 0.98564736 * d; // sun's mean longitude
		double p = 83.3535 + 0.11140353 * d; // lunar perigee
		double tt = 180 + 15 * ((t / 3600.0) % 24); // mean solar hour angle at Greenwich
		double tau = tt + h - s; // mean lunar time
		double[] v = { 2 * tau, 2 * tt, 2 * tau - s + p, tau + s + 90, tau - s - 90 };
		double sum = z0;
		for (int i = 0; i < 5; i++) {
			sum += amp[i] * Math.cos(Math.toRadians(v[i] - phase[i]));
		}
		return sum;
	}

	/** High ("h") and low ("l") waters in [from, to): each entry is {time, height, 1 for high / 0 for low}. */
	List<double[]> extremes(long from, long to) {
		List<double[]> out = new ArrayList<>();
		double step = 360;
		double a = height(from - step), b = height(from);
		for (double t = from; t < to; t += step) {
			double c = height(t + step);
			if ((b > a && b >= c) || (b < a && b <= c)) {
				double den = a - 2 * b + c;
				double dt = den == 0 ? 0 : 0.5 * (a - c) / den * step;
				double te = t + dt;
				if (te >= from && te < to) {
					out.add(new double[] { Math.round(te), height(te), b > a ? 1 : 0 });
				}
			}
			a = b;
			b = c;
		}
		return out;
	}
}
