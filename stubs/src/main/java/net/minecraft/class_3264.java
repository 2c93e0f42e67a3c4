// Stand-in for Minecraft's ResourceType (class_3264)
package net.minecraft;

public enum class_3264
{
    field_14188("assets");

    final String directory;

    class_3264(String directory)
    {
        this.directory = directory;
    }
}
