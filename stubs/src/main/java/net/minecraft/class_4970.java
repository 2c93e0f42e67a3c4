// Stand-in for Minecraft's AbstractBlock (class_4970), with its Settings and AbstractBlockState
package net.minecraft;

import java.util.function.ToIntFunction;

public abstract class class_4970
{
    /** Stands in for Minecraft's EmptyBlockView: air everywhere, used where a shape is needed without a world. */
    static final class_1922 EMPTY_VIEW = new class_1922()
    {
        public class_2680 method_8320(class_2338 pos) { return class_2246.field_10124.method_9564(); }
        public class_2586 method_8321(class_2338 pos) { return null; }
        public class_3610 method_8316(class_2338 pos) { return class_3612.field_15906.method_15785(); }
    };

    protected final class_2251 field_23155;
    protected final boolean field_23159;

    public class_4970(class_2251 settings)
    {
        this.field_23155 = settings;
        this.field_23159 = settings.collidable;
    }

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit)
    {
        return class_1269.field_5811;
    }

    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player,
                                      class_1268 hand, class_3965 hit)
    {
        return class_1269.field_52423;
    }

    protected void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) { }

    protected class_2680 method_9559(class_2680 state, class_4538 world, class_10225 tickView, class_2338 pos, class_2350 direction,
                                     class_2338 neighborPos, class_2680 neighborState, class_5819 random)
    {
        return state;
    }

    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) { return true; }
    protected boolean method_9526(class_2680 state) { return false; }
    protected class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }
    protected class_3610 method_9545(class_2680 state) { return class_3612.field_15906.method_15785(); }
    protected class_3908 method_17454(class_2680 state, class_1937 world, class_2338 pos) { return null; }

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context)
    {
        return class_259.method_1077();
    }

    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context)
    {
        return field_23159 ? method_9530(state, world, pos, context) : class_259.method_1073();
    }

    protected class_265 method_9584(class_2680 state, class_1922 world, class_2338 pos) { return class_259.method_1073(); }

    protected class_265 method_9571(class_2680 state)
    {
        return method_9530(state, EMPTY_VIEW, class_2338.field_10980, class_3726.method_16194());
    }

    protected float method_9575(class_2680 state, class_1922 world, class_2338 pos)
    {
        return method_9549(state, world, pos, class_3726.method_16194()).isFullCube() ? 0.2F : 1.0F;
    }

    protected long method_9535(class_2680 state, class_2338 pos)
    {
        long l = (long) (pos.method_10263() * 3129871) ^ (long) pos.method_10260() * 116129781L ^ (long) pos.method_10264();
        l = l * l * 42317861L + l * 11L;
        return l >> 16;
    }

    public interface class_4973
    {
        boolean test(class_2680 state, class_1922 world, class_2338 pos);
    }

    public static class class_2251
    {
        class_3620 mapColor;
        class_5321<class_2248> registryKey;
        /**
         * Only these settings exist here; Minecraft's Settings also holds hardness, sounds and
         * more, which blocks built on this stub cannot set.
         */
        boolean collidable = true, opaque = true, air, replaceable;
        ToIntFunction<class_2680> luminance = state -> 0;
        class_4973 solidBlockPredicate, suffocationPredicate, blockVisionPredicate;

        private class_2251() { }

        public static class_2251 method_9637() { return new class_2251(); }

        public class_2251 method_31710(class_3620 color) { mapColor = color; return this; }
        public class_2251 method_63500(class_5321<class_2248> key) { registryKey = key; return this; }
        public class_2251 method_9634() { collidable = false; opaque = false; return this; }
        public class_2251 method_22488() { opaque = false; return this; }
        public class_2251 method_9631(ToIntFunction<class_2680> luminance) { this.luminance = luminance; return this; }
        public class_2251 method_26236(class_4973 predicate) { solidBlockPredicate = predicate; return this; }
        public class_2251 method_26243(class_4973 predicate) { suffocationPredicate = predicate; return this; }
        public class_2251 method_26245(class_4973 predicate) { blockVisionPredicate = predicate; return this; }
        class_2251 air() { air = true; return this; }
        class_2251 replaceable() { replaceable = true; return this; }
    }

    public abstract static class class_4971 extends class_2688<class_2248, class_2680>
    {
        protected class_4971(class_2248 block, java.util.Map<class_2769<?>, Comparable<?>> entries) { super(block, entries); }

        public class_2248 method_26204() { return field_24739; }
        public boolean method_27852(class_2248 block) { return field_24739 == block; }
        public boolean method_26215() { return field_24739.field_23155.air; }
        public int method_26213() { return field_24739.field_23155.luminance.applyAsInt((class_2680) this); }
        public boolean method_45474() { return field_24739.field_23155.replaceable; }
        public class_3610 method_26227() { return field_24739.method_9545((class_2680) this); }

        public boolean method_26216()
        {
            return field_24739.field_23155.opaque && field_24739.method_9571((class_2680) this).isFullCube();
        }

        public boolean method_26184(class_4538 world, class_2338 pos) { return field_24739.method_9558((class_2680) this, world, pos); }
        public class_265 method_26218(class_1922 world, class_2338 pos) { return field_24739.method_9530((class_2680) this, world, pos, class_3726.method_16194()); }
        public class_265 method_26220(class_1922 world, class_2338 pos) { return field_24739.method_9549((class_2680) this, world, pos, class_3726.method_16194()); }

        public boolean method_26228(class_1922 world, class_2338 pos)
        {
            class_4973 p = field_24739.field_23155.suffocationPredicate;
            return p != null ? p.test((class_2680) this, world, pos) : field_24739.field_23159 && method_26220(world, pos).isFullCube();
        }
    }
}
