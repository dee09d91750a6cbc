// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.Inject: a callback put into a target method.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Inject {
    /**
     * Only method and at exist here; Mixin's Inject also has cancellable.
     */
    String[] method() default {};

    At[] at();
}
