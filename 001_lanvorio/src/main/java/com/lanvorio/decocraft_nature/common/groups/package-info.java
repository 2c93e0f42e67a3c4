/**
 * Marks parameters throughout this package as non-null by default, and applies class_6328.
 */
@ParametersAreNonnullByDefault
@class_6328
package com.lanvorio.decocraft_nature.common.groups;

import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.class_6328;
