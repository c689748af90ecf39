#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Copies src/main/java and stubs/ into target/build-src, less the files named in
   README.md's section "Left out of the build" (such files stay at their paths).
2. Unpacks the classes of each AAR that Maven copied to target/aars/{main,test}
   into target/classes and target/test-classes (Maven puts no AAR on a class path).
3. Compiles the AARs' resources and src/main/res with Debian's aapt2, links them
   against Debian's framework-res.apk into target/resources.ap_, and writes the R
   classes of the app, of each library package and of the store library's packages,
   all with the same ids, to target/generated-sources/r.
4. Writes com/android/tools/test_config.properties for Robolectric.
5. Writes target/hosts-N, a copy of stubs/server/hosts for each parallel JVM of the start
   tests, whose names resolve to a loopback address of their own (127.0.0.10N).
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
APP_PACKAGE = "ecommerce_503.android.app"
# packages of the project that read the app's resources through an R of their own
OWN_R_PACKAGES = ["ecommerce.privaza.shopify", "ecommerce.plobalapps.shopify"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def excluded():
    """The paths listed in README.md's section "Left out of the build", one "- `path` …" a line."""
    names, inside = set(), False
    with open(os.path.join(ROOT, "README.md")) as f:
        for line in f:
            if line.startswith("## "):
                inside = line.strip() == "## Left out of the build"
            elif inside:
                m = re.match(r"- `([^`]+)`", line)
                if m:
                    names.add(m.group(1))
    return names


def copy_sources():
    out = os.path.join(TARGET, "build-src")
    shutil.rmtree(out, ignore_errors=True)
    skip = excluded()
    for top in ("src/main/java", "stubs"):
        base = os.path.join(ROOT, top)
        for d, _, files in os.walk(base):
            for n in files:
                src = os.path.join(d, n)
                rel = os.path.relpath(src, ROOT)
                if rel in skip or not n.endswith((".java", ".kt")):
                    continue
                dst = os.path.join(out, os.path.relpath(src, base))
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copyfile(src, dst)


def unpack_classes(aar, into):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with z.open(name) as jar, zipfile.ZipFile(jar) as j:
                    for entry in j.namelist():
                        if entry.endswith("/") or entry.endswith("module-info.class"):
                            continue
                        j.extract(entry, into)


def aar_name(path):
    return os.path.splitext(os.path.basename(path))[0]


def aars(kind):
    d = os.path.join(TARGET, "aars", kind)
    return sorted(os.path.join(d, n) for n in os.listdir(d) if n.endswith(".aar")) if os.path.isdir(d) else []


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        raise SystemExit(f"failed: {' '.join(cmd[:3])} …")
    return r.stdout


def resources():
    work = os.path.join(TARGET, "res-build")
    os.makedirs(work, exist_ok=True)
    zips, libs = [], []
    for aar in aars("main"):
        name = aar_name(aar)
        with zipfile.ZipFile(aar) as z:
            members = z.namelist()
            manifest = z.read("AndroidManifest.xml").decode("utf-8") if "AndroidManifest.xml" in members else ""
            m = re.search(r'package="([^"]+)"', manifest)
            rtxt = z.read("R.txt").decode("utf-8") if "R.txt" in members else ""
            if m and rtxt.strip():
                libs.append((m.group(1), rtxt))
            if not any(n.startswith("res/") and not n.endswith("/") for n in members):
                continue
            compiled = os.path.join(work, name + ".zip")
            if not os.path.exists(compiled):
                resdir = os.path.join(work, name)
                shutil.rmtree(resdir, ignore_errors=True)
                for n in members:
                    if n.startswith("res/") and not n.endswith("/"):
                        z.extract(n, resdir)
                run("aapt2", "compile", "--dir", os.path.join(resdir, "res"), "-o", compiled)
            zips.append(compiled)
    app_zip = os.path.join(work, "app.zip")
    if os.path.exists(app_zip):
        os.remove(app_zip)
    run("aapt2", "compile", "--dir", os.path.join(ROOT, "src/main/res"), "-o", app_zip)
    symbols = os.path.join(work, "R.txt")
    cmd = ["aapt2", "link", "--auto-add-overlay", "--no-version-vectors",
           "--manifest", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
           "--output-text-symbols", symbols, "-o", os.path.join(TARGET, "resources.ap_")]
    for z in zips + [app_zip]:
        cmd += ["-R", z]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    run(*cmd)
    write_r(symbols, libs)


def parse_symbols(text):
    """R.txt lines: '<int|int[]> <type> <name> <value>' → {(type, name): (kind, value)}."""
    out = {}
    for line in text.splitlines():
        parts = line.split(" ", 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = (parts[0], parts[3])
    return out


def write_class(package, entries):
    by_type = {}
    for (typ, name), (kind, value) in sorted(entries.items()):
        by_type.setdefault(typ, []).append((kind, name, value))
    lines = [f"package {package};", "", "public final class R {"]
    for typ, rows in sorted(by_type.items()):
        lines.append(f"  public static final class {typ} {{")
        for kind, name, value in rows:
            if kind == "int[]":
                lines.append(f"    public static final int[] {name} = {value.replace('{', '{ ').strip()};")
            else:
                lines.append(f"    public static final int {name} = {value};")
        lines.append("  }")
    lines.append("}")
    d = os.path.join(TARGET, "generated-sources", "r", *package.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w") as f:
        f.write("\n".join(lines) + "\n")


def write_r(symbols, libs):
    shutil.rmtree(os.path.join(TARGET, "generated-sources", "r"), ignore_errors=True)
    with open(symbols) as f:
        app = parse_symbols(f.read())
    for package in [APP_PACKAGE] + OWN_R_PACKAGES:
        write_class(package, app)
    done = set([APP_PACKAGE] + OWN_R_PACKAGES)
    merged = {}
    for package, rtxt in libs:
        wanted = merged.setdefault(package, {})
        for key in parse_symbols(rtxt):
            if key in app:
                wanted[key] = app[key]
    for package, entries in merged.items():
        if package not in done:
            write_class(package, entries)


def test_config():
    d = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={os.path.join(ROOT, 'src/main/AndroidManifest.xml')}\n")
        f.write(f"android_resource_apk={os.path.join(TARGET, 'resources.ap_')}\n")
        f.write(f"android_custom_package={APP_PACKAGE}\n")


def fork_hosts(forks=2):
    with open(os.path.join(ROOT, "stubs", "server", "hosts")) as f:
        lines = f.read().splitlines()
    for n in range(1, forks + 1):
        with open(os.path.join(TARGET, f"hosts-{n}"), "w") as f:
            for line in lines:
                if line.startswith("127.0.0.1 ") and line.split()[1] != "localhost":
                    line = f"127.0.0.{100 + n}" + line[len("127.0.0.1"):]
                f.write(line + "\n")


def main():
    copy_sources()
    for kind, into in (("main", "classes"), ("test", "test-classes")):
        marker = os.path.join(TARGET, f".aars-{kind}-unpacked")
        names = "\n".join(aar_name(a) for a in aars(kind))
        if not os.path.exists(marker) or open(marker).read() != names:
            for aar in aars(kind):
                unpack_classes(aar, os.path.join(TARGET, into))
            with open(marker, "w") as f:
                f.write(names)
    resources()
    test_config()
    fork_hosts()


if __name__ == "__main__":
    main()
