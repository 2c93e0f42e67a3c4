/*
 * Unchecked exception for mod errors; constructors that take a message prefix it with "Decocraft
 * Exception: ", and the cause-only form takes its message from the cause.
 */
package com.lanvorio.decocraft_nature;

public class DecoException extends RuntimeException {
    public DecoException() {
        super();
    }

    public DecoException(String msg) {
        super("Decocraft Exception: " + msg);
    }
    
    public DecoException(Throwable cause) {
        super(cause);
    }

    public DecoException(String msg, Throwable cause) {
        super("Decocraft Exception: " + msg, cause);
    }
}
