/*
 * Adds no members to JOML's Quaternionf, so instances behave exactly as that float quaternion.
 */
package com.lanvorio.decocraft_nature.utils.vector;

import org.joml.Quaternionf;

public class Quaternion extends Quaternionf {
}
