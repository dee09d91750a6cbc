// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.callback.CallbackInfo.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
}
