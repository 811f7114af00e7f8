package com.quavatro.ingkee.base.utils;

/**
 * Marks a type whose members keep their names, because JSON is mapped onto them.
 */
public interface ProguardKeep {
}
