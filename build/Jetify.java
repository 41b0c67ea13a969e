/*
 * Rewrites, in place, each .class file under the directory named by the first argument. Each class
 * goes through ASM's ClassRemapper, which sends every type name to the anonymous Remapper. That
 * Remapper swaps the longest matching PREFIXES key for its value and leaves other names alone.
 */
import java.nio.file.*;
import java.util.Map;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/** Rewrites support-library references in an AAR's classes to AndroidX, as Android's Jetifier does. */
public class Jetify {
    static final Map<String, String> PREFIXES = Map.of(
        "android/support/annotation/", "androidx/annotation/",
        "android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager",
        "android/support/v4/view/", "androidx/core/view/",
        "android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView",
        "android/support/v4/content/", "androidx/core/content/",
        "android/support/v4/app/", "androidx/fragment/app/",
        "android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView",
        "android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout",
        "android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Map.of has no fixed iteration order, so the longest match is kept rather than
                // the first. For example, android/support/v4/view/ViewPager$OnPageChangeListener
                // matches two keys, and the longer one gives
                // androidx/viewpager/widget/ViewPager$OnPageChangeListener.
                String best = null;
                for (String prefix : PREFIXES.keySet()) {
                    if (name.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
                }
                return best == null ? name : PREFIXES.get(best) + name.substring(best.length());
            }
        };
        try (var files = Files.walk(Path.of(args[0]))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper), 0);
                // Overwrites the input; a second run changes nothing, since no output name starts
                // with any key.
                Files.write(file, writer.toByteArray());
            }
        }
    }
}
