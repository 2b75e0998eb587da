// Stand-in for JSR-184 (M3G): keeps the values it is given and draws nothing.
package javax.microedition.m3g;

public abstract class IndexBuffer {
}
