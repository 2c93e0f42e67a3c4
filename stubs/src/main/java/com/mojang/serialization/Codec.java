// Stand-in for DataFixerUpper's Codec: encodes a value to a DynamicOps format and parses it back
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Keys are turned into plain strings, because this stub's createMap and getMap only take string
 * keys, so a key codec whose output is not a string fails the whole map. DataFixerUpper's
 * unboundedMap passes each encoded key on as a value of the format.
 */
public interface Codec<A>
{
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<String> STRING = new Codec<>()
    {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) { return DataResult.success(ops.createString(input)); }
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
    };

    Codec<Integer> INT = new Codec<>()
    {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer input) { return DataResult.success(ops.createNumeric(input)); }
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::intValue); }
    };

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from)
    {
        Codec<A> self = this;
        return new Codec<>()
        {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) { return self.encodeStart(ops, from.apply(input)); }
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) { return self.parse(ops, input).map(to); }
        };
    }

    default MapCodec<A> fieldOf(String name)
    {
        Codec<A> self = this;
        return new MapCodec<>()
        {
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix)
            {
                return self.encodeStart(ops, input).map(value -> { prefix.put(name, value); return prefix; });
            }

            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input)
            {
                T value = input.get(name);
                return value == null ? DataResult.error("No key " + name) : self.parse(ops, value);
            }
        };
    }

    default Codec<List<A>> listOf()
    {
        Codec<A> self = this;
        return new Codec<>()
        {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input)
            {
                List<T> out = new ArrayList<>();
                for (A element : input)
                {
                    DataResult<T> r = self.encodeStart(ops, element);
                    if (r.error().isPresent())
                        return DataResult.error(r.error().get());
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }

            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input)
            {
                return ops.getList(input).flatMap(list -> {
                    List<A> out = new ArrayList<>();
                    for (T element : list)
                    {
                        DataResult<A> r = self.parse(ops, element);
                        if (r.error().isPresent())
                            return DataResult.error(r.error().get());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec)
    {
        return new Codec<>()
        {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input)
            {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet())
                {
                    DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> value = valueCodec.encodeStart(ops, e.getValue());
                    if (key.error().isPresent() || value.error().isPresent())
                        return DataResult.error(key.error().orElseGet(() -> value.error().get()));
                    out.put(key.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }

            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input)
            {
                return ops.getMap(input).flatMap(map -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> e : map.entrySet())
                    {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(e.getKey()));
                        DataResult<V> value = valueCodec.parse(ops, e.getValue());
                        if (key.error().isPresent() || value.error().isPresent())
                            return DataResult.error(key.error().orElseGet(() -> value.error().get()));
                        out.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        };
    }
}
