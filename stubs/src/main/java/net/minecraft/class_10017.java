// Stand-in for Minecraft's EntityRenderState (class_10017)
package net.minecraft;

/**
 * Empty here; Minecraft's EntityRenderState carries position and size fields.
 */
public class class_10017 {
}
