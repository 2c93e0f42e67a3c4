/*
 * Subclasses JOML's Quaternionf without adding any fields or methods.
 */
package com.lanvorio.dcnature.utils.vector;

import org.joml.Quaternionf;

public class Quaternion extends Quaternionf {
}
