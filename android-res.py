#!/usr/bin/env python3
"""Android part of the Maven build, run by exec-maven-plugin in generate-sources, after
dependency:copy-dependencies has put the AARs into target/aar (app) and target/test-aar (tests).

- classes.jar (and libs/*.jar) of every AAR -> target/classes or target/test-classes
- Debian's aapt (v1): src/main/res + every AAR's res/ -> target/generated-sources/r/**/R.java
  (the app's R and one per library package) and target/resources.ap_ (binary resources)
- target/test-classes/com/android/tools/test_config.properties for Robolectric
"""
import glob, io, os, re, subprocess, zipfile
import xml.etree.ElementTree as ET

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
T = 'target'


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for jar in z.namelist():
            if jar == 'classes.jar' or (jar.startswith('libs/') and jar.endswith('.jar')):
                zipfile.ZipFile(io.BytesIO(z.read(jar))).extractall(dest)


def explode(aar):
    """target/aar/x.aar -> target/aar/x/{res/,AndroidManifest.xml,R.txt}"""
    d = aar[:-len('.aar')]
    with zipfile.ZipFile(aar) as z:
        z.extractall(d, [n for n in z.namelist()
                         if n.startswith('res/') or n in ('AndroidManifest.xml', 'R.txt')])
    return d


def dedupe_attrs(xml, seen):
    """aapt v1 refuses a second definition of an enum/flag attr even when identical: keep the
    first definition, turn later ones into references (inside declare-styleable) or drop them."""
    root = ET.fromstring(xml.encode('utf-8'))
    changed = False
    for parent in [root] + root.findall('declare-styleable'):
        for attr in parent.findall('attr'):
            name = attr.get('name')
            if name.startswith('android:') or (len(attr) == 0 and 'format' not in attr.attrib):
                continue  # a reference, not a definition
            if name in seen:
                changed = True
                if parent is root:
                    root.remove(attr)
                else:
                    attr.attrib.pop('format', None)
                    for child in list(attr):
                        attr.remove(child)
            seen.add(name)
    return ET.tostring(root, encoding='unicode') if changed else xml


def fix_values(app_res, lib_res):
    """Make the libraries' values*/*.xml acceptable to aapt v1 (app res is read, never written)."""
    seen = set()
    for res in [app_res] + lib_res:
        for f in sorted(glob.glob(res + '/values*/*.xml')):
            text = open(f, encoding='utf-8').read()
            new = text.replace('<id name=', '<item type="id" name=')  # aapt2-only shorthand
            if '<attr' in new:
                new = dedupe_attrs(new, seen)
            if new != text and res != app_res:
                open(f, 'w', encoding='utf-8').write(new)


def write_library_r(libs):
    """Each library's R gets only the symbols of its own R.txt, valued from aapt's R.txt
    (aapt's --extra-packages would write a full copy of the app's R for every library)."""
    table = {}
    for line in open(T + '/R.txt'):
        kind, typ, name, value = line.rstrip('\n').split(' ', 3)
        table[typ, name] = (kind, value)
    by_pkg = {}
    for d in libs:
        if os.path.exists(d + '/R.txt') and os.path.getsize(d + '/R.txt'):
            pkg = re.search(r'package="([^"]+)"', open(d + '/AndroidManifest.xml').read()).group(1)
            by_pkg.setdefault(pkg, set()).update(
                tuple(line.split(' ', 3)[1:3]) for line in open(d + '/R.txt'))
    for pkg, symbols in by_pkg.items():
        out = ['package %s;' % pkg, 'public final class R {']
        for typ in sorted({t for t, _ in symbols}):
            out.append('  public static final class %s {' % typ)
            out += ['    public static final %s %s = %s;' % (table[typ, n][0], n, table[typ, n][1])
                    for t, n in sorted(symbols) if t == typ and (typ, n) in table]
            out.append('  }')
        path = '%s/generated-sources/r/%s/R.java' % (T, pkg.replace('.', '/'))
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, 'w').write('\n'.join(out + ['}', '']))


def main():
    aars = sorted(glob.glob(T + '/aar/*.aar'))
    libs = [explode(a) for a in aars]
    for a in reversed(aars):
        unpack_classes(a, T + '/classes')
    for a in glob.glob(T + '/test-aar/*.aar'):
        unpack_classes(a, T + '/test-classes')

    lib_res = [d + '/res' for d in libs if os.path.isdir(d + '/res')]
    fix_values('src/main/res', lib_res)

    os.makedirs(T + '/generated-sources/r', exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK,
           '-J', T + '/generated-sources/r', '-F', T + '/resources.ap_',
           '--output-text-symbols', T]
    for r in ['src/main/res'] + lib_res:  # the first -S wins: the app's res, then the libraries
        if os.path.isdir(r):
            cmd += ['-S', r]
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    subprocess.run(cmd, check=True)
    write_library_r(libs)

    cfg = T + '/test-classes/com/android/tools/test_config.properties'
    os.makedirs(os.path.dirname(cfg), exist_ok=True)
    with open(cfg, 'w') as out:  # the only keys Robolectric 4.18.1 reads besides android_custom_package
        out.write('android_resource_apk=%s\n' % os.path.abspath(T + '/resources.ap_'))
        out.write('android_merged_manifest=%s\n' % os.path.abspath('src/main/AndroidManifest.xml'))


if __name__ == '__main__':
    main()
