/**
 * Empty final class whose static block builds one instance of itself.
 */
public final class cMatrix {
	static {
		new cMatrix();
	}

	cMatrix() {
	}
}
