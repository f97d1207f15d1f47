/*
 * Measures elapsed wall-clock milliseconds for a named section: start() stamps the time, stop()
 * turns that stamp into the elapsed span, and print or toString reports it.
 */
package dk.sybemex.s52.presentation.utils;

public class TimeProbe {
	public long time;
	public String me;
	public TimeProbe(String name) {
		this.me = name;
	}
	public TimeProbe(String name, boolean start) {
		this.me = name;
		if (start)
			start();
	}
	
	public void start() {
		time = System.currentTimeMillis();
	}
	public TimeProbe stop() {
		// The field is reused: before stop it holds the start stamp, afterwards the duration. A
		// second call therefore subtracts the duration from the current time.
		time = System.currentTimeMillis() - time;
		return this;
	}
	public void print() { System.out.println(me + " time: " + time + " ms"); }
	public String toString() { return me + " time: " + time + " ms"; }
}
