package com.telvitor.zhenda02.util;

/**
 * Radix-2 fast Fourier transform; the input length must be a power of two.
 */
public class FFT {

	/**
	 * The discrete Fourier transform of x, as a new array of the same length.
	 */
	public static Complex[] getFFT(Complex[] x) {
		int n = x.length;
		// Length 1 ends the recursion; the copy keeps the result a new array.
		if (n == 1) {
			return new Complex[]{x[0]};
		}
		Complex[] even = new Complex[n / 2];
		Complex[] odd = new Complex[n / 2];
		// Each level halves the input, so every length along the way must be even.
		for (int k = 0; k < n / 2; k++) {
			even[k] = x[2 * k];
			odd[k] = x[2 * k + 1];
		}
		Complex[] e = getFFT(even);
		Complex[] o = getFFT(odd);
		Complex[] y = new Complex[n];
		for (int k = 0; k < n / 2; k++) {
			// Twiddle factor e^(-2πik/n) joins the two half transforms.
			double angle = -2 * Math.PI * k / n;
			Complex t = new Complex(Math.cos(angle), Math.sin(angle)).times(o[k]);
			y[k] = e[k].plus(t);
			y[k + n / 2] = e[k].minus(t);
		}
		return y;
	}

	/**
	 * The frequency in Hz of the strongest bin, the mean (bin 0) left out, of 16-bit samples
	 * taken at 44100 Hz.
	 */
	public static double GetFrequency(int[] data) {
		int n = data.length;
		Complex[] x = new Complex[n];
		for (int i = 0; i < n; i++) {
			x[i] = new Complex(data[i], 0);
		}
		Complex[] y = getFFT(x);
		// Starting at bin 1 skips the mean; ties keep the lower bin.
		int peak = 1;
		for (int k = 2; k <= n / 2; k++) {
			if (y[k].abs() > y[peak].abs()) {
				peak = k;
			}
		}
		// Bin k is k * 44100 / n Hz, e.g. bin 10 of 1024 is about 430.7 Hz.
		return peak * 44100.0 / n;
	}
}
