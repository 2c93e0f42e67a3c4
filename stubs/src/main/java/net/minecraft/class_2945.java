// Stand-in for Minecraft's DataTracker (class_2945); the mod's entity tracks no values
package net.minecraft;

public class class_2945
{
    private final class_1297 field_13331;

    class_2945(class_1297 entity)
    {
        this.field_13331 = entity;
    }

    public static class class_9222
    {
        private final class_1297 field_49022;

        public class_9222(class_1297 entity)
        {
            this.field_49022 = entity;
        }

        public class_2945 method_56911()
        {
            return new class_2945(field_49022);
        }
    }
}
