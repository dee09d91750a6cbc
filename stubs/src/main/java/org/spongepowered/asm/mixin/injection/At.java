// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.At: where in the target method, such as HEAD or RETURN.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface At {
    String value();
}
