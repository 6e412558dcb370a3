#!/usr/bin/env python3
"""Unzips each AAR of IN to OUT/<name>/ and merges its classes.jar and libs/*.jar into CLASSES.
usage: aar_unpack.py IN OUT CLASSES"""
import io, os, sys, zipfile

src, out, classes = sys.argv[1:4]
os.makedirs(classes, exist_ok=True)


def merge(jar):
    for info in jar.infolist():
        name = info.filename
        upper = name.upper()
        if info.is_dir() or upper == 'META-INF/MANIFEST.MF' or (
                upper.startswith('META-INF/') and upper.endswith(('.SF', '.RSA', '.DSA'))):
            continue
        target = os.path.join(classes, name)
        os.makedirs(os.path.dirname(target), exist_ok=True)
        with open(target, 'wb') as f:
            f.write(jar.read(info))


for aar in sorted(os.listdir(src)):
    if not aar.endswith('.aar'):
        continue
    dest = os.path.join(out, aar[:-4])
    with zipfile.ZipFile(os.path.join(src, aar)) as z:
        z.extractall(dest)
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                merge(zipfile.ZipFile(io.BytesIO(z.read(name))))
