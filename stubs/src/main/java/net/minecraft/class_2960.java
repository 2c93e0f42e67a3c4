// Stand-in for Minecraft's Identifier (class_2960)
package net.minecraft;

public final class class_2960
{
    private final String namespace;
    private final String path;

    /**
     * Namespace and path are not checked for allowed characters here; the game's identifier throws
     * on invalid ones.
     */
    private class_2960(String namespace, String path)
    {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }
    public static class_2960 method_60656(String path) { return new class_2960("minecraft", path); }

    public static class_2960 method_60654(String id)
    {
        int colon = id.indexOf(':');
        return colon < 0 ? method_60656(id) : new class_2960(colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1));
    }

    public String method_12836() { return namespace; }
    public String method_12832() { return path; }

    public boolean equals(Object o) { return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path); }
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    public String toString() { return namespace + ":" + path; }
}
