/**
 * Treats unannotated type usages in this package, such as Guard's fields, as non-null under
 * JSpecify.
 */
@NullMarked
package de.jalbezo.wands.preview.util;

import org.jspecify.annotations.NullMarked;
