/* Host stand-in: a logger; the callers only hold one. */
package kd.bos.logging;

public interface Log {
}
