#!/usr/bin/env python3
"""Compiles the app's resources with the libraries' ones through Debian's aapt, writes R and the
Robolectric test config.
usage: android_res.py AARS RES MANIFEST TARGET TEST_CLASSES

aapt (API 29) rejects parts of newer library resources, so it reads rewritten copies of them
(TARGET/res-libs): ids declared as items, no format on android: attrs in styleables, macros
expanded, percent dimens as fractions, attributes unknown to API 29 dropped, forward @id refs made
@+id, dirs for API > 29 left out. Only the app's R is generated, with non-final nested classes; each
library package gets an R whose nested classes extend the app's, so library bytecode finds its ids."""
import glob, os, re, shutil, subprocess, sys

aars, res, manifest, target, test_classes = sys.argv[1:6]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
# Packages of the project's own SDK code that read the app's resources through an R of their own.
OWN_PACKAGES = ['com.calldorado.optin', 'com.calldorado.android', 'com.calldorado.inappupdate', 'com.facebook']

lib_out = os.path.join(target, 'res-libs')
gen = os.path.join(target, 'generated-sources', 'r')
shutil.rmtree(lib_out, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)

dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
framework_attrs = set(re.findall(r'spec resource 0x[0-9a-f]+ android:attr/(\w+)', dump))


def unknown_android_attr(name):
    return name not in framework_attrs


def rewrite_values(text, macros):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
    text = expand_macros(text, macros)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

    def styleable(m):
        body = re.sub(r'<attr\s[^>]*name="android:\w+"[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(0))
        body = body.replace('<attr name="android:lStar"', '<attr name="compat_android_lStar"')
        return re.sub(r'\s*<attr name="android:(\w+)"[^>]*/>',
                      lambda a: '' if unknown_android_attr(a.group(1)) else a.group(0), body)
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda a: '' if unknown_android_attr(a.group(1)) else a.group(0), text)
    return text


def expand_macros(text, macros):
    return re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)


def rewrite_xml(text, macros, layout):
    text = expand_macros(text, macros)
    text = re.sub(r'\s+android:(\w+)="[^"]*"',
                  lambda a: '' if unknown_android_attr(a.group(1)) else a.group(0), text)
    if layout:
        text = text.replace('"@id/', '"@+id/')
    return text


def too_new(folder):
    m = re.search(r'-v(\d+)$', folder)
    return m is not None and int(m.group(1)) > 29


lib_dirs, packages = [], []
for aar in sorted(os.listdir(aars)):
    root = os.path.join(aars, aar)
    m = re.search(r'<manifest[^>]*?\spackage="([^"]+)"', open(os.path.join(root, 'AndroidManifest.xml')).read(), re.S)
    if m and m.group(1) not in packages:
        packages.append(m.group(1))
    src = os.path.join(root, 'res')
    if not os.path.isdir(src) or not os.listdir(src):
        continue
    macros = {}
    for f in glob.glob(os.path.join(src, 'values*', '*.xml')):
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()))
    dest = os.path.join(lib_out, aar)
    for folder in os.listdir(src):
        if too_new(folder):
            continue
        os.makedirs(os.path.join(dest, folder))
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            out = os.path.join(dest, folder, name)
            if not name.endswith('.xml'):
                shutil.copy(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            if folder.startswith('values'):
                text = rewrite_values(text, macros)
            else:
                text = rewrite_xml(text, macros, folder.startswith('layout'))
            open(out, 'w', encoding='utf-8').write(text)
    lib_dirs.append(dest)

compat = os.path.join(lib_out, 'compat', 'values')
os.makedirs(compat)
open(os.path.join(compat, 'compat.xml'), 'w').write(
    '<resources><attr name="compat_android_lStar" format="float"/></resources>\n')

cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-S', res]
for d in lib_dirs:
    cmd += ['-S', d]
cmd += ['-S', os.path.dirname(compat), '-M', manifest, '-I', FRAMEWORK, '-J', gen,
        '-F', os.path.join(target, 'resources.ap_')]
r = subprocess.run(cmd, capture_output=True, text=True)
if r.returncode:
    sys.stderr.write(r.stdout + r.stderr)
    sys.exit(r.returncode)

r_path = os.path.join(gen, *APP_PACKAGE.split('.'), 'R.java')
text = open(r_path).read()
text = text.replace('public static final class', 'public static class').replace('_compat_android_', '_android_')
open(r_path, 'w').write(text)
kinds = re.findall(r'public static class (\w+) \{', text)
for package in packages + OWN_PACKAGES:
    if package == APP_PACKAGE:
        continue
    folder = os.path.join(gen, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    body = ''.join('    public static final class %s extends %s.R.%s {}\n' % (k, APP_PACKAGE, k) for k in kinds)
    open(os.path.join(folder, 'R.java'), 'w').write('package %s;\n\npublic final class R {\n%s}\n' % (package, body))

config = os.path.join(test_classes, 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
open(os.path.join(config, 'test_config.properties'), 'w').write(
    'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' % (
        os.path.abspath(os.path.join(target, 'resources.ap_')), os.path.abspath(manifest), APP_PACKAGE))
