@NullMarked
package de.jalbezo.wands.preview.net;

import org.jspecify.annotations.NullMarked;
