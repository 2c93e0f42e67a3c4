/**
 * Applies non-null parameter defaults and class_6328 to this whole package.
 */
@ParametersAreNonnullByDefault
@class_6328
package com.lanvorio.decocraft_nature.client.render;

import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.class_6328;
