package ru.dramedex.fullversion;

/** The sausage: a runner that the heroes in it ride. */
public class Sosiska extends Hero {
	/** The sausage of the running level. */
	public static Sosiska current;

	public Sosiska() {
		current = this;
	}
}
