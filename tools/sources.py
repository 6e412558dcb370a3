#!/usr/bin/env python3
"""Copies the source tree SRC into OUT, less the files that EXCLUDED lists (one path under SRC a line;
'#' starts a comment). Paths under the prefixes in $BUILD_INCLUDE (space-separated) are copied even
when listed, to see their compile errors while they are still left out.
usage: sources.py SRC EXCLUDED OUT"""
import os, shutil, sys

src, listing, out = sys.argv[1:4]
excluded = set()
for line in open(listing):
    line = line.split('#', 1)[0].strip()
    if line:
        excluded.add(line)
shutil.rmtree(out, ignore_errors=True)
for root, _, files in os.walk(src):
    for name in files:
        rel = os.path.relpath(os.path.join(root, name), src)
        if rel.startswith(tuple(os.environ.get('BUILD_INCLUDE', '\0').split())):
            pass
        elif rel in excluded or any(rel.startswith(d.rstrip('/') + '/') for d in excluded):
            continue
        os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
        shutil.copy2(os.path.join(root, name), os.path.join(out, rel))
