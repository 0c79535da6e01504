#!/usr/bin/env python3
"""The Android half of the Maven build: unpacks the AARs that maven-dependency-plugin copied,
puts their classes in one folder for the compilers, rewrites their resources for Debian's aapt
(v1), and runs aapt over the app's res and theirs. It writes:
  target/android/classes        library classes (classes.jar and libs/*.jar of every main AAR)
  target/android/test-classes   classes of the test-only AARs (androidx.test:monitor ...)
  target/generated-sources/r    R.java of the app and of every library package
  target/android/resources.ap_  the resource apk that Robolectric loads
  target/android/test-config    com/android/tools/test_config.properties for Robolectric
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, "target")
out = os.path.join(target, "android")
framework = "/usr/share/android-framework-res/framework-res.apk"
# The first commit keeps its own R for this package, with its values.
own_r = {"androidx.lifecycle.viewmodel.savedstate"}


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(out, "aar", name)
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    # .kotlin_module files map Kotlin top-level functions to their classes
                    if (entry.endswith(".class") and not entry.startswith("META-INF/")) or entry.endswith(".kotlin_module"):
                        z.extract(entry, classes_dir)
    return dest


def rewrite_res(res):
    """aapt v1 does not know some forms that newer AAPT2 libraries use."""
    macros = {}
    for f in glob.glob(os.path.join(res, "values*", "*.xml")):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()
    for f in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(f, encoding="utf-8").read()
        new = text
        in_values = os.path.basename(os.path.dirname(f)).startswith("values")
        if in_values:
            new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", new)
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<attr (format="[^"]*" )?name="(android:[^"]+)"( format="[^"]*")?', r'<attr name="\2"', new)
            new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
            new = new.replace('<attr name="android:lStar"/>', "")
        else:
            new = re.sub(r'"@id/', '"@+id/', new)
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
        if "android:lStar" in new:
            new = new.replace("android:lStar", "app:lStar")
            if "xmlns:app=" not in new:
                new = re.sub(r"(<selector|<[A-Za-z.]+)( )", r'\1 xmlns:app="http://schemas.android.com/apk/res-auto"\2', new, count=1)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)


def package_of(manifest):
    m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
    return m.group(1) if m else None


def main():
    main_aars = sorted(glob.glob(os.path.join(target, "aars", "*.aar")))
    main_names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(target, "aars-test", "*.aar")))
                 if os.path.basename(a) not in main_names]
    for d in ("aar", "classes", "test-classes"):
        shutil.rmtree(os.path.join(out, d), ignore_errors=True)
    classes = os.path.join(out, "classes")
    os.makedirs(classes)
    os.makedirs(os.path.join(out, "test-classes"))
    res_dirs, packages = [], []
    for aar in main_aars:
        dest = unpack(aar, classes)
        res = os.path.join(dest, "res")
        r_txt = os.path.join(dest, "R.txt")
        if os.path.isdir(res):
            rewrite_res(res)
            res_dirs.append(res)
        pkg = package_of(os.path.join(dest, "AndroidManifest.xml"))
        if pkg and pkg not in own_r and os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            packages.append(pkg)
    for aar in test_aars:
        unpack(aar, os.path.join(out, "test-classes"))

    r_dir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(out, "resources.ap_")
    assets = os.path.join(base, "src", "main", "assets")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--max-res-version", "30",
           "-I", framework, "-M", manifest, "-J", r_dir, "-F", apk,
           "-S", os.path.join(base, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    # LiveChatActivity reads the chat screen's ids through com.facebook.R.
    cmd += ["--extra-packages", ":".join(sorted(set(packages + ["com.facebook"])))]
    subprocess.run(cmd, check=True)
    # aapt v1 lacks android:lStar, so the styleables hold the app's lStar instead; library code
    # still reads the index under the android_ name.
    for r_java in glob.glob(os.path.join(r_dir, "**", "R.java"), recursive=True):
        text = open(r_java, encoding="utf-8").read()
        new = re.sub(r"(public static (?:final )?int (\w+)_lStar\s*=\s*(\d+);)",
                     r"\1 public static final int \2_android_lStar = \3;", text)
        if new != text:
            open(r_java, "w", encoding="utf-8").write(new)

    config = os.path.join(out, "test-config", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_merged_assets=%s\n" % assets)
        f.write("android_custom_package=com.lorbelia.riva\n")


if __name__ == "__main__":
    sys.exit(main())
