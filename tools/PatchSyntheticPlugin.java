// Build step: makes org.jetbrains.kotlin:kotlin-android-extensions load into kotlin-maven-plugin's
// compiler. The published jar names the embeddable compiler's relocated IntelliJ classes
// (org.jetbrains.kotlin.com.intellij.*), while the plain compiler has them as com.intellij.*;
// and since Kotlin 1.8 AndroidComponentRegistrar reports "no longer supported" as an error.
// Usage: java -cp asm.jar:asm-commons.jar PatchSyntheticPlugin.java <in.jar> <out.jar>
import java.io.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class PatchSyntheticPlugin {
    public static void main(String[] args) throws IOException {
        Remapper relocate = new Remapper() {
            @Override
            public String map(String name) {
                return name.startsWith("org/jetbrains/kotlin/com/intellij/") ? name.substring("org/jetbrains/kotlin/".length()) : name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(new ClassVisitor(Opcodes.ASM9, writer) {
                        @Override
                        public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
                            MethodVisitor mv = super.visitMethod(access, name, desc, sig, exc);
                            if (!name.equals("reportRemovedError")) return mv;
                            mv.visitCode();
                            mv.visitInsn(Opcodes.RETURN);
                            mv.visitMaxs(0, 2);
                            mv.visitEnd();
                            return null;
                        }
                    }, relocate), 0);
                    bytes = writer.toByteArray();
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(bytes);
            }
        }
    }
}
