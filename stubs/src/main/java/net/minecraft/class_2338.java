// Stand-in for Minecraft's BlockPos (class_2338)
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_2338 extends class_2382
{
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);
    public static final class_9139<ByteBuf, class_2338> field_48404 = class_9139.method_56437(
        (buf, pos) -> buf.writeLong(pos.method_10063()), buf -> method_10092(buf.readLong()));

    private static final int BITS_XZ = 26, BITS_Y = 12;

    public class_2338(int x, int y, int z) { super(x, y, z); }

    public static long method_10064(int x, int y, int z)
    {
        return ((long) x & (1L << BITS_XZ) - 1) << (BITS_XZ + BITS_Y) | ((long) z & (1L << BITS_XZ) - 1) << BITS_Y
            | (long) y & (1L << BITS_Y) - 1;
    }

    public static class_2338 method_10092(long packed)
    {
        int x = (int) (packed << 64 - BITS_XZ - BITS_XZ - BITS_Y >> 64 - BITS_XZ);
        int y = (int) (packed << 64 - BITS_Y >> 64 - BITS_Y);
        int z = (int) (packed << 64 - BITS_XZ - BITS_Y >> 64 - BITS_XZ);
        return new class_2338(x, y, z);
    }

    public long method_10063() { return method_10064(method_10263(), method_10264(), method_10260()); }

    public static class_2338 method_49637(double x, double y, double z)
    {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static class_2338 method_49638(class_2374 pos) { return method_49637(pos.method_10216(), pos.method_10214(), pos.method_10215()); }

    public class_2338 method_10069(int dx, int dy, int dz)
    {
        return dx == 0 && dy == 0 && dz == 0 ? this : new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }

    public class_2338 method_10093(class_2350 dir) { return method_10069(dir.method_10148(), dir.method_10164(), dir.method_10165()); }
    public class_2338 method_10084() { return method_10069(0, 1, 0); }
    public class_2338 method_10074() { return method_10069(0, -1, 0); }
    public class_2338 method_10095() { return method_10069(0, 0, -1); }
    public class_2338 method_10072() { return method_10069(0, 0, 1); }
    public class_2338 method_10067() { return method_10069(-1, 0, 0); }
    public class_2338 method_10078() { return method_10069(1, 0, 0); }
    public class_2338 method_10062() { return this; }
}
