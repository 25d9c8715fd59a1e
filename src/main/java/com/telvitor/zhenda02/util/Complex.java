/*
 * Immutable complex value: each of plus, minus and times returns a new Complex built from both
 * operands' parts, and abs gives the modulus through Math.hypot, which avoids intermediate
 * overflow.
 */
package com.telvitor.zhenda02.util;

/**
 * A complex number, with only the arithmetic FFT needs.
 */
public class Complex {

	public final double real;
	public final double imag;

	public Complex(double real, double imag) {
		this.real = real;
		this.imag = imag;
	}

	public Complex plus(Complex b) {
		return new Complex(real + b.real, imag + b.imag);
	}

	public Complex minus(Complex b) {
		return new Complex(real - b.real, imag - b.imag);
	}

	public Complex times(Complex b) {
		return new Complex(real * b.real - imag * b.imag, real * b.imag + imag * b.real);
	}

	public double abs() {
		return Math.hypot(real, imag);
	}
}
