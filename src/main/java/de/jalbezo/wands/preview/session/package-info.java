/**
 * Treats types in this package as non-null unless annotated otherwise.
 */
@NullMarked
package de.jalbezo.wands.preview.session;

import org.jspecify.annotations.NullMarked;
