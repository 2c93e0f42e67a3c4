/*
 * Holds the label and icon name of one block group.
 */
package com.lanvorio.dcnature.common.groups;

public record DecocraftGroup(String label, String icon) {
}
