// Stand-in for DataFixerUpper's MapCodec: reads and writes named fields of a map
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A>
{
    /**
     * Fields are written into and read from a plain map of names to values, whereas
     * DataFixerUpper's MapCodec writes to a RecordBuilder and reads a MapLike.
     */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix);
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    public static <A> MapCodec<A> unit(Supplier<A> value)
    {
        return new MapCodec<>()
        {
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix)
            {
                return DataResult.success(prefix);
            }

            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input)
            {
                return DataResult.success(value.get());
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter)
    {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<A> codec()
    {
        MapCodec<A> self = this;
        return new Codec<>()
        {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input)
            {
                return self.encode(input, ops, new LinkedHashMap<>()).map(ops::createMap);
            }

            public <T> DataResult<A> parse(DynamicOps<T> ops, T input)
            {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map));
            }
        };
    }
}
