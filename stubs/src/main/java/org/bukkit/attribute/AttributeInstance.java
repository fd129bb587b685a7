// Stand-in for the Bukkit API type org.bukkit.attribute.AttributeInstance (host program not available here): base value plus
// modifiers, combined in the vanilla order (add, then scaled sum, then each multiplier).
package org.bukkit.attribute;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AttributeInstance {
    private final Attribute attribute;
    private final List<AttributeModifier> modifiers = new CopyOnWriteArrayList<>();
    private double base;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.base = attribute.defaultValue();
    }

    public Attribute getAttribute() { return attribute; }
    public Collection<AttributeModifier> getModifiers() { return List.copyOf(modifiers); }
    public void addModifier(AttributeModifier modifier) { modifiers.add(modifier); }
    public void removeModifier(AttributeModifier modifier) { modifiers.remove(modifier); }

    public double getValue() {
        double value = base;
        for (AttributeModifier m : modifiers) if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) value += m.getAmount();
        double scaled = value;
        for (AttributeModifier m : modifiers) if (m.getOperation() == AttributeModifier.Operation.ADD_SCALAR) scaled += value * m.getAmount();
        for (AttributeModifier m : modifiers) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) scaled *= 1.0 + m.getAmount();
        return scaled;
    }
}
