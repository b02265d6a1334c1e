/*
 * Logging entry points whose bodies are empty, so every message is discarded.
 */
package app.board;

public class DebugLog {

    public static void logInfo(String msg) {
    }

    public static void logWarning(String msg) {
    }

    public static void logError(String msg) {
    }

    public static void logDebug(String msg) {
    }
}
