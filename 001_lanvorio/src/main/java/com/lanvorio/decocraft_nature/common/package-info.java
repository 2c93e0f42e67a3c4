/**
 * Applies non-null defaults to every parameter and method return in this package.
 */
@ParametersAreNonnullByDefault
@MethodsReturnNonnullByDefault
package com.lanvorio.decocraft_nature.common;

import com.mojang.logging.annotations.MethodsReturnNonnullByDefault;

import javax.annotation.ParametersAreNonnullByDefault;
