@NullMarked
package de.jalbezo.wands.preview.config;

import org.jspecify.annotations.NullMarked;
