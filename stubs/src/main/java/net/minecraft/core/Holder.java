// Stand-in for Minecraft's net.minecraft.core.Holder: a reference to a registered (or direct) value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return new Reference<>(value);
    }

    final class Reference<T> implements Holder<T> {
        private final T value;

        Reference(T value) {
            this.value = value;
        }

        @Override
        public T value() {
            return value;
        }
    }
}
