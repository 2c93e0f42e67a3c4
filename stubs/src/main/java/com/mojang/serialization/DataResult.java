// Stand-in for DataFixerUpper's DataResult: a value or an error message
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

public final class DataResult<R>
{
    private final R value;
    private final String error;

    private DataResult(R value, String error)
    {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(String message) { return new DataResult<>(null, message); }

    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }
    /**
     * Gives only the message and never a partial value, whereas DataFixerUpper's error() returns
     * an error object that carries both.
     */
    public Optional<String> error() { return Optional.ofNullable(error); }

    public R getOrThrow()
    {
        if (error != null)
            throw new IllegalStateException(error);
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> fn)
    {
        return error == null ? success(fn.apply(value)) : error(error);
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> fn)
    {
        return error == null ? fn.apply(value) : error(error);
    }
}
