// Stand-in for Minecraft's ActionResult (class_1269)
package net.minecraft;

public sealed interface class_1269 permits class_1269.class_9860, class_1269.class_9859, class_1269.class_9857, class_1269.class_9862
{
    class_9860 field_5812 = new class_9860(true);
    class_9860 field_21466 = new class_9860(false);
    class_9859 field_5811 = new class_9859();
    class_9857 field_5814 = new class_9857();
    class_9862 field_52423 = new class_9862();

    default boolean method_23665()
    {
        return false;
    }

    /**
     * Holds only a swing flag; the game's success also has a swing source and an item context.
     */
    record class_9860(boolean swingHand) implements class_1269
    {
        @Override
        public boolean method_23665()
        {
            return true;
        }
    }

    record class_9859() implements class_1269
    {
    }

    record class_9857() implements class_1269
    {
    }

    record class_9862() implements class_1269
    {
    }
}
