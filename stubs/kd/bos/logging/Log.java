/* Host stand-in: a logger that logs nothing. */
package kd.bos.logging;

public interface Log {
    default void info(String message, Object... args) {
    }

    default void error(String message, Throwable e) {
    }

    default void error(String message) {
    }

    default void error(Throwable e) {
    }
}
