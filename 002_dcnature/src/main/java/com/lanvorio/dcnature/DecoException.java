/*
 * Unchecked exception that carries a message and, optionally, the cause that triggered it.
 */
package com.lanvorio.dcnature;

public class DecoException extends RuntimeException
{
    public DecoException(String message)
    {
        super(message);
    }

    public DecoException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
