package com.lanvorio.decocraft_nature.common.groups;

/**
 * Immutable class for Decocraft Groups.
 */
public record DecocraftGroup(String label, String icon) {}
