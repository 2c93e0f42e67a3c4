/**
 * Declares that method parameters in this package are non-null by default, using the JSR-305
 * annotation.
 */
@ParametersAreNonnullByDefault
package com.lanvorio.decocraft_nature.common.tileentities;

import javax.annotation.ParametersAreNonnullByDefault;
