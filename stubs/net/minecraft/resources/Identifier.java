// Stand-in for Minecraft (the host game): only what the WelriNia mod and its example use.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /** Reads "namespace:path", namespace minecraft when left out; throws on characters it does not allow. */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        if (!namespace.matches("[a-z0-9_.-]*") || !path.matches("[a-z0-9_./-]*"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + id);
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() { return namespace + ":" + path; }
}
