// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier: a living entity's base attributes.
package net.minecraft.world.entity.ai.attributes;

/**
 * Holds only max health, unlike Minecraft's full attribute table.
 */
public record AttributeSupplier(double maxHealth) {
    public static class Builder {
        private final double maxHealth;

        public Builder(double maxHealth) {
            this.maxHealth = maxHealth;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(maxHealth);
        }
    }
}
