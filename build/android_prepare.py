#!/usr/bin/env python3
"""Does at generate-sources what the Android build tools would: puts each AAR's classes on the
class path (the app's into target/classes, the tests' into target/test-classes) and runs aapt
once over the app's and the AARs' resources, which writes R for the app and each library and
the resource package that Robolectric loads (target/app.ap_)."""
import os, re, subprocess, sys, zipfile

target = sys.argv[1]
unpacked = os.path.join(target, "aar")


def aars(listing):
    path = os.path.join(target, listing)
    text = open(path).read().strip() if os.path.exists(path) else ""
    return [p for p in text.split(os.pathsep) if p.endswith(".aar")]


def unpack(aar, classes_dir):
    folder = os.path.join(unpacked, os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as archive:
        archive.extractall(folder)
    os.makedirs(classes_dir, exist_ok=True)
    jars = [os.path.join(folder, "classes.jar")]
    libs = os.path.join(folder, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, name) for name in os.listdir(libs) if name.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as archive:
                archive.extractall(classes_dir)
    return folder


res_dirs, packages = [], []
for aar in aars("aars-main.txt"):
    folder = unpack(aar, os.path.join(target, "classes"))
    res = os.path.join(folder, "res")
    if os.path.isdir(res):
        # aapt 1 takes ids only as <item type="id" .../>.
        values = os.path.join(res, "values")
        for name in os.listdir(values) if os.path.isdir(values) else []:
            path = os.path.join(values, name)
            text = open(path, encoding="utf-8").read()
            fixed = re.sub(r"<id name=", '<item type="id" name=', text)
            if fixed != text:
                open(path, "w", encoding="utf-8").write(fixed)
        res_dirs.append(res)
    r_txt = os.path.join(folder, "R.txt")
    if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
        manifest = open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
for aar in aars("aars-test.txt"):
    unpack(aar, os.path.join(target, "test-classes"))

r_dir = os.path.join(target, "generated-sources", "r")
os.makedirs(r_dir, exist_ok=True)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "--min-sdk-version", "21", "--target-sdk-version", "34",
           "-M", "src/main/AndroidManifest.xml",
           "-I", "/usr/share/android-framework-res/framework-res.apk", "-S", "src/main/res"]
for res in res_dirs:
    command += ["-S", res]
command += ["--extra-packages", ":".join(packages), "-J", r_dir,
            "-F", os.path.join(target, "app.ap_")]
subprocess.run(command, check=True)
