// Stand-in for Minecraft's CameraRenderState (class_12075, newer than 1.21.3)
package net.minecraft;

public class class_12075 {
    public class_243 pos = class_243.field_1353;
}
