// Stand-in for DataFixerUpper's RecordCodecBuilder: a codec for a record made of named fields
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F>
{
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec)
    {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec)
    {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder)
    {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.codec.codec();
    }

    private static <O, F, T> DataResult<Map<String, T>> encodeField(RecordCodecBuilder<O, F> field, O input, DynamicOps<T> ops, Map<String, T> out)
    {
        return field.codec.encode(field.getter.apply(input), ops, out);
    }

    @SuppressWarnings("unchecked")
    private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor)
    {
        return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>()
        {
            public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> prefix)
            {
                for (RecordCodecBuilder<O, ?> field : fields)
                {
                    DataResult<Map<String, T>> r = encodeField(field, input, ops, prefix);
                    if (r.error().isPresent())
                        return r;
                }
                return DataResult.success(prefix);
            }

            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input)
            {
                List<Object> values = new ArrayList<>();
                for (RecordCodecBuilder<O, ?> field : fields)
                {
                    DataResult<?> r = field.codec.decode(ops, input);
                    if (r.error().isPresent())
                        return DataResult.error(r.error().get());
                    values.add(r.getOrThrow());
                }
                return DataResult.success(constructor.apply(values.toArray()));
            }
        });
    }

    /**
     * Only groups of one to three fields exist in this stub, whereas DataFixerUpper's Instance
     * groups up to sixteen.
     */
    public static final class Instance<O>
    {
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) { return new P1<>(f1); }

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2)
        {
            return new P2<>(f1, f2);
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3)
        {
            return new P3<>(f1, f2, f3);
        }
    }

    @SuppressWarnings("unchecked")
    public record P1<O, F1>(RecordCodecBuilder<O, F1> f1)
    {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<F1, O> fn)
        {
            return build(List.of(f1), v -> fn.apply((F1) v[0]));
        }
    }

    @SuppressWarnings("unchecked")
    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2)
    {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> fn)
        {
            return build(List.of(f1, f2), v -> fn.apply((F1) v[0], (F2) v[1]));
        }
    }

    @SuppressWarnings("unchecked")
    public record P3<O, F1, F2, F3>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3)
    {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<F1, F2, F3, O> fn)
        {
            return build(List.of(f1, f2, f3), v -> fn.apply((F1) v[0], (F2) v[1], (F3) v[2]));
        }
    }
}
