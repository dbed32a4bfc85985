#!/usr/bin/env python3
"""Resource step of the Maven build (generate-sources), in place of the Android Gradle plugin.

1. Unzips the classes of every AAR that Maven copied to target/aars into target/classes.
2. Compiles each AAR's res/ (material's <macro> aliases inlined first) and the app's src/main/res with aapt2.
3. Makes a small resource package "android" holding the API 30-35 framework symbols that the AARs name
   and API 29's framework-res.apk lacks, each pinned to its real id read from the android-all jar.
4. Links everything into target/resources.ap_, with the ids of the checked-in com/teltario/commonres/R.java
   kept through --stable-ids, and writes the R classes to target/generated-sources/r.
5. Tells Robolectric where the linked resources and the manifest are.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
WORK = os.path.join(TARGET, "res-work")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
APP_RES = os.path.join(BASE, "src/main/res")
ASSETS = os.path.join(BASE, "src/main/assets")
COMMONRES_R = os.path.join(BASE, "src/main/java/com/teltario/commonres/R.java")
# The app's own R packages besides the manifest package (com.teltario.commonres has its R checked in).
APP_R_PACKAGES = ["com.quanonix.adtres", "com.teltario.commonresx", "com.teltario.datatransfer.wireless",
                  "com.teltario.datatransfer.icloud"]


def run(*cmd):
    p = subprocess.run(cmd, capture_output=True, text=True)
    if p.returncode != 0:
        sys.stderr.write(p.stdout + p.stderr)
        sys.exit("resources: failed: " + " ".join(cmd[:3]))
    return p.stdout


def fresh(path):
    shutil.rmtree(path, ignore_errors=True)
    os.makedirs(path)
    return path


def unpack_aars():
    classes = os.path.join(TARGET, "classes")
    os.makedirs(classes, exist_ok=True)
    aars = []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = fresh(os.path.join(WORK, "aar", name))
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry.endswith(".class") and not entry.startswith("META-INF/"):
                            z.extract(entry, classes)
        aars.append(out)
    return aars


def inline_macros(res_dir):
    """aapt2 2.19 does not know <macro>: replace each @macro/x by its value and drop the macros."""
    macros = {}
    files = glob.glob(os.path.join(res_dir, "values*", "*.xml"))
    for f in files:
        for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(f, encoding="utf-8").read(), re.S):
            macros[m.group(1)] = m.group(2).strip()
    if not macros:
        return
    for f in glob.glob(os.path.join(res_dir, "*", "*.xml")):
        text = open(f, encoding="utf-8").read()
        new = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', "", text, flags=re.S)
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], new)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)


def framework_symbols():
    """Builds target/res-work/android-sym.apk: the android: symbols of API 30-35 missing from API 29."""
    out_apk = os.path.join(WORK, "android-sym.apk")
    jar = glob.glob(os.path.join(TARGET, "android-all", "android-all-*.jar"))[0]
    if os.path.exists(out_apk) and os.path.getmtime(out_apk) > os.path.getmtime(jar):
        return out_apk
    have = set()
    for line in run("aapt2", "dump", "resources", FRAMEWORK).splitlines():
        m = re.match(r"\s+resource 0x[0-9a-f]+ ([a-z]+)/(\S+)", line)
        if m:
            have.add((m.group(1), m.group(2)))
    with zipfile.ZipFile(jar) as z:
        names = [n[:-6] for n in z.namelist() if re.match(r"android/R\$[a-z]+\.class$", n)]
    listing = run("javap", "-constants", "-cp", jar, *[n.replace("/", ".") for n in names])
    symbols = []
    rtype = None
    for line in listing.splitlines():
        m = re.match(r"public final class android\.R\$([a-z]+)", line)
        if m:
            rtype = m.group(1)
            continue
        m = re.match(r"\s+public static final int (\w+) = (-?\d+);", line)
        if m and rtype not in ("styleable",):
            name = m.group(1) if rtype not in ("style",) else m.group(1).replace("_", ".")
            if (rtype, name) not in have:
                symbols.append((rtype, name, int(m.group(2)) & 0xffffffff))
    res = fresh(os.path.join(WORK, "android-sym", "res", "values"))
    body = []
    for rtype, name, rid in symbols:
        body.append('  <public type="%s" name="%s" id="0x%08x"/>' % (rtype, name, rid))
        if rtype == "attr":
            body.append('  <attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>' % name)
        elif rtype == "color":
            body.append('  <color name="%s">#ff000000</color>' % name)
        elif rtype == "dimen":
            body.append('  <dimen name="%s">0dp</dimen>' % name)
        elif rtype == "string":
            body.append('  <string name="%s">%s</string>' % (name, name))
        elif rtype == "style":
            body.append('  <style name="%s"/>' % name)
        elif rtype == "id":
            body.append('  <item type="id" name="%s"/>' % name)
        elif rtype == "integer":
            body.append('  <integer name="%s">0</integer>' % name)
        elif rtype == "bool":
            body.append('  <bool name="%s">false</bool>' % name)
        elif rtype in ("drawable", "layout", "anim", "animator", "interpolator", "xml", "raw", "menu",
                       "mipmap", "transition", "fraction", "array", "plurals", "font"):
            body.pop()
    with open(os.path.join(res, "public.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % "\n".join(body))
    manifest = os.path.join(WORK, "android-sym", "AndroidManifest.xml")
    with open(manifest, "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    flat = os.path.join(WORK, "android-sym", "res.zip")
    run("aapt2", "compile", "--dir", os.path.dirname(res), "-o", flat)
    run("aapt2", "link", "-x", "--manifest", manifest, "-I", FRAMEWORK, "-o", out_apk, flat)
    return out_apk


def stable_ids(package):
    """The checked-in commonres R.java as an aapt2 --stable-ids file, so that its numeric ids stay."""
    out = os.path.join(WORK, "stable-ids.txt")
    rtype = None
    lines = []
    for line in open(COMMONRES_R, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            rtype = m.group(1)
            continue
        m = re.match(r"\s*public static int (\w+) = (\d+);", line)
        if m and rtype != "styleable":
            name = m.group(1).replace("_", ".") if rtype == "style" else m.group(1)
            lines.append("%s:%s/%s = 0x%08x" % (package, rtype, name, int(m.group(2))))
    with open(out, "w") as f:
        f.write("\n".join(lines) + "\n")
    return out


def main():
    os.makedirs(WORK, exist_ok=True)
    aars = unpack_aars()
    sym = framework_symbols()
    package = re.search(r'package="([^"]+)"', open(MANIFEST, encoding="utf-8").read()).group(1)
    flats = []
    extra = list(APP_R_PACKAGES)
    for aar in aars:
        res = os.path.join(aar, "res")
        if os.path.isdir(res) and os.listdir(res):
            inline_macros(res)
            flat = os.path.join(WORK, "flat", os.path.basename(aar) + ".zip")
            os.makedirs(os.path.dirname(flat), exist_ok=True)
            run("aapt2", "compile", "--dir", res, "-o", flat)
            flats.append(flat)
        rtxt = os.path.join(aar, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            pkg = re.search(r'package="([^"]+)"', open(os.path.join(aar, "AndroidManifest.xml"), encoding="utf-8").read())
            if pkg and pkg.group(1) not in extra:
                extra.append(pkg.group(1))
    app_flat = os.path.join(WORK, "flat", "zz-app.zip")
    run("aapt2", "compile", "--dir", APP_RES, "-o", app_flat)
    java = fresh(os.path.join(TARGET, "generated-sources", "r"))
    cmd = ["aapt2", "link", "--auto-add-overlay", "--no-version-vectors", "-I", FRAMEWORK, "-I", sym,
           "--manifest", MANIFEST, "--stable-ids", stable_ids(package), "--java", java,
           "--extra-packages", ":".join(extra), "-o", os.path.join(TARGET, "resources.ap_")]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    for flat in flats + [app_flat]:
        cmd += ["-R", flat]
    run(*cmd)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\n"
                % (os.path.join(TARGET, "resources.ap_"), MANIFEST))


if __name__ == "__main__":
    main()
