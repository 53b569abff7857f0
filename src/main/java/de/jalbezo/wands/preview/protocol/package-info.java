@NullMarked
package de.jalbezo.wands.preview.protocol;

import org.jspecify.annotations.NullMarked;
