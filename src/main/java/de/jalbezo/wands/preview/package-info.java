@NullMarked
package de.jalbezo.wands.preview;

import org.jspecify.annotations.NullMarked;
