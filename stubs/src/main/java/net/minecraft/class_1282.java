// Stand-in for Minecraft's DamageSource (class_1282)
package net.minecraft;

public class class_1282
{
}
