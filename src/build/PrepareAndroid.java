/*
 * Prepares an Android build without the SDK by unpacking AAR archives, pulling their class files
 * into the main and test class directories, running aapt to generate R sources and a packaged
 * resource file, and creating a PKCS12 keystore when none exists. main reads key=value arguments
 * and handles the main AARs first, collecting their resource folders and manifest packages. It
 * then handles the test AARs, skipping any file name already present among the main ones. The
 * collected lists feed aapt, and keytool runs last. unzip and run are the shared helpers, and any
 * tool exiting non-zero aborts the step.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven at generate-sources (no Android SDK here): unpacks the AARs that
 * maven-dependency-plugin copied, puts their classes on the class path, runs Debian's aapt to
 * make R and the resource apk Robolectric reads, and makes the stub API server's TLS key.
 */
public class PrepareAndroid {

    /**
     * Captures the quoted value of the first package attribute; only the first match is used per
     * manifest.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // Each argument must be key=value and is split at its first '='; a repeated key keeps its
        // last value.
        Map<String, String> opts = new HashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            opts.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        Path base = Path.of(opts.get("base"));
        Path target = Path.of(opts.get("target"));

        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // Only this pass collects resource folders and packages, so only main AARs contribute
        // resources and extra R packages.
        unpackAll(target.resolve("aar-main"), target, target.resolve("classes"), resDirs, packages, null);
        // Null lists keep test AAR resources out of aapt; the skip folder stops a dependency
        // present in both sets from being unpacked twice.
        unpackAll(target.resolve("aar-test"), target, target.resolve("test-classes"), null, null,
                target.resolve("aar-main"));

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // -m writes R.java under package folders below -J, -f overwrites outputs, and
        // --auto-add-overlay lets the later -S folders add resources the app's own folder lacks.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", opts.get("frameworkRes"),
                "-S", base.resolve("src/main/res").toString()));
        // Library folders go after the app's res, so aapt gives the app's resources priority;
        // their order follows the sorted AAR names.
        for (String res : resDirs) {
            aapt.add("-S");
            aapt.add(res);
        }
        // --extra-packages takes a colon-joined list, for example "a.b:c.d", and makes aapt write
        // an R class for each library package as well.
        aapt.addAll(List.of("-A", base.resolve("src/main/assets").toString(),
                "--extra-packages", String.join(":", packages),
                "-J", rDir.toString(), "-F", target.resolve("app.ap_").toString()));
        run(aapt);

        Path keystore = Path.of(opts.get("keystore"));
        // The key is made only once, so later builds reuse the same certificate instead of
        // replacing it.
        if (!Files.exists(keystore)) {
            run(List.of(opts.get("keytool"), "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=dapi.kakao.com",
                    "-ext", "SAN=dns:dapi.kakao.com", "-storetype", "PKCS12",
                    "-keystore", keystore.toString(), "-storepass", "stubpass", "-keypass", "stubpass"));
        }
    }

    /**
     * Unpacks every AAR in from (skipping those also in skipIn) and copies its classes into
     * classesOut; collects resource folders and manifest packages when lists are given.
     */
    private static void unpackAll(Path from, Path target, Path classesOut, List<String> resDirs,
            List<String> packages, Path skipIn) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        // Sorting gives a fixed AAR order and so a fixed order of -S folders and packages across
        // builds.
        File[] aars = from.toFile().listFiles((dir, name) -> name.endsWith(".aar"));
        Arrays.sort(aars);
        for (File aar : aars) {
            if (skipIn != null && Files.exists(skipIn.resolve(aar.getName()))) {
                continue;
            }
            // "lib-1.0.aar" becomes "lib-1.0" and is unpacked to target/aar/lib-1.0.
            String name = aar.getName().replaceAll("\\.aar$", "");
            Path out = target.resolve("aar").resolve(name);
            // A null suffix unpacks every entry except META-INF ones, so res, libs and the
            // manifest are all available below.
            unzip(aar.toPath(), out, null);
            Path classesJar = out.resolve("classes.jar");
            if (Files.exists(classesJar)) {
                unzip(classesJar, classesOut, ".class");
            }
            // listFiles returns null when the AAR has no libs folder, hence the null check.
            File[] libs = out.resolve("libs").toFile().listFiles((dir, n) -> n.endsWith(".jar"));
            if (libs != null) {
                for (File lib : libs) {
                    unzip(lib.toPath(), classesOut, ".class");
                }
            }
            // Every main AAR must contain AndroidManifest.xml; reading it throws otherwise and
            // stops the build.
            if (packages != null) {
                String manifest = new String(Files.readAllBytes(out.resolve("AndroidManifest.xml")),
                        StandardCharsets.UTF_8);
                Matcher m = PACKAGE.matcher(manifest);
                if (m.find()) {
                    packages.add(m.group(1));
                }
                Path res = out.resolve("res");
                // An empty res folder is left out so it is not passed to aapt.
                if (Files.isDirectory(res) && res.toFile().list().length > 0) {
                    resDirs.add(res.toString());
                }
            }
        }
    }

    /**
     * Copies entries of zip into out, keeping only names ending in suffix when one is given, and
     * always skipping directories and META-INF entries.
     */
    private static void unzip(Path zip, Path out, String suffix) throws IOException {
        try (InputStream in = Files.newInputStream(zip); ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                if (entry.isDirectory() || (suffix != null && !entry.getName().endsWith(suffix))
                        || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                // Normalizing and then checking the prefix drops entries such as "../x" that would
                // land outside out.
                Path dest = out.resolve(entry.getName()).normalize();
                if (!dest.startsWith(out)) {
                    continue;
                }
                Files.createDirectories(dest.getParent());
                // ZipInputStream ends reads at the current entry's end, so copying from it writes
                // just that entry; REPLACE_EXISTING lets a second jar overwrite a class of the
                // same path.
                Files.copy(zin, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void run(List<String> command) throws IOException, InterruptedException {
        // inheritIO sends the tool's output to the build log; waitFor blocks until it exits.
        Process process = new ProcessBuilder(command).inheritIO().start();
        int code = process.waitFor();
        if (code != 0) {
            throw new IllegalStateException(command.get(0) + " exited with " + code);
        }
    }
}
