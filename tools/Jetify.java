// Build tool, run by tools/android-res.sh on a library jar that was compiled against the old Android Support
// Library (SmartRefreshLayout's kernel): rewrites its class references to the AndroidX classes that replaced
// them, as Gradle's Jetifier does. Usage: java -cp asm.jar:asm-commons.jar tools/Jetify.java in.jar outDir
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Copies each non-directory entry of the jar named by the first argument into the directory named
 * by the second, keeping its path inside the jar. Class files go through an ASM ClassRemapper that
 * renames types by the two tables below. All other entries are written unchanged.
 */
public class Jetify {
    /**
     * Each key matches itself and its nested classes. For example, RecyclerView$Adapter becomes
     * androidx/recyclerview/widget/RecyclerView$Adapter.
     */
    static final Map<String, String> CLASSES = Map.of(
            "android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout",
            "android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout",
            "android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager",
            "android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
    /**
     * Only the matched prefix is replaced, so android/support/v4/view/ViewCompat becomes
     * androidx/core/view/ViewCompat.
     */
    static final Map<String, String> PACKAGES = Map.of(
            "android/support/annotation/", "androidx/annotation/",
            "android/support/v4/view/", "androidx/core/view/",
            "android/support/v4/content/", "androidx/core/content/",
            "android/support/v4/widget/", "androidx/core/widget/");

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                // Whole-class renames are checked before package prefixes, so ViewPager goes to
                // androidx/viewpager rather than androidx/core/view.
                for (Map.Entry<String, String> e : CLASSES.entrySet())
                    if (name.equals(e.getKey()) || name.startsWith(e.getKey() + "$")) return e.getValue() + name.substring(e.getKey().length());
                for (Map.Entry<String, String> e : PACKAGES.entrySet())
                    if (name.startsWith(e.getKey())) return e.getValue() + name.substring(e.getKey().length());
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory()) continue;
                byte[] bytes = in.readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    // With flags 0, nothing is recomputed: stack sizes and frames pass through as
                    // read.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                Path out = Paths.get(args[1], entry.getName());
                // Directory entries are skipped, so parent folders are created here.
                Files.createDirectories(out.getParent());
                Files.write(out, bytes);
            }
        }
    }
}
