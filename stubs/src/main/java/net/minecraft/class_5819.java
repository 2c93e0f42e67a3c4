// Stand-in for Minecraft's Random (class_5819)
package net.minecraft;

public interface class_5819
{
    static class_5819 method_43047() { return new Java(new java.util.Random()); }

    int method_43048(int bound);

    record Java(java.util.Random random) implements class_5819
    {
        public int method_43048(int bound) { return random.nextInt(bound); }
    }
}
