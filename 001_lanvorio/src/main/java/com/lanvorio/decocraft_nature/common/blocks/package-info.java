/**
 * Parameters in this package default to non-null, and class_6328 applies package-wide.
 */
@ParametersAreNonnullByDefault
@class_6328
package com.lanvorio.decocraft_nature.common.blocks;

import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.class_6328;
