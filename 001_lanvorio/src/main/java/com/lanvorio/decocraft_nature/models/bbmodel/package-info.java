/**
 * Treats method parameters in this package as non-null unless annotated otherwise, and applies
 * class_6328 package-wide.
 */
@ParametersAreNonnullByDefault
@class_6328
package com.lanvorio.decocraft_nature.models.bbmodel;

import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.class_6328;
