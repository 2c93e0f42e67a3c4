// Stand-in for Minecraft's Blocks (class_2246): the vanilla blocks the mod names
package net.minecraft;

public class class_2246
{
    public static final class_2248 field_10124 = new class_2248(class_4970.class_2251.method_9637().replaceable().method_9634().air())
    {
        protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return class_259.method_1073(); }
        protected class_2464 method_9604(class_2680 state) { return class_2464.field_11455; }
        public String toString() { return "Block{minecraft:air}"; }
    };

    /**
     * Unlike the game's water block, whose state has a level property, this one's state has no
     * properties.
     */
    public static final class_2248 field_10382 = new class_2248(class_4970.class_2251.method_9637().replaceable().method_9634())
    {
        protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return class_259.method_1073(); }
        protected class_3610 method_9545(class_2680 state) { return class_3612.field_15910.method_15729(false); }
        protected class_2464 method_9604(class_2680 state) { return class_2464.field_11455; }
        public String toString() { return "Block{minecraft:water}"; }
    };

    /**
     * Unlike the game's jukebox, this block provides no block entity; it only has the one boolean
     * property in its state.
     */
    public static final class_2248 field_10223 = new class_2248(class_4970.class_2251.method_9637())
    {
        {
            method_9590(method_9564().method_11657(class_2741.field_12544, false));
        }

        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(class_2741.field_12544); }
        public String toString() { return "Block{minecraft:jukebox}"; }
    };
}
