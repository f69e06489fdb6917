#!/usr/bin/env python3
"""Pins every resource that src/main/res defines to the id that the committed R.java gives it.
Writes res/values/public.xml and res/values/ids.xml (both generated, not committed); run by the build before aapt."""
import os, re, sys

root = sys.argv[1] if len(sys.argv) > 1 else '.'
res = os.path.join(root, 'src/main/res')
rjava = os.path.join(root, 'src/main/java/com/telvovex/activites/R.java')

ids = {}
kind = None
for line in open(rjava, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

GENERATED = ('public.xml', 'ids.xml')
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'array': 'array',
              'string-array': 'array', 'integer-array': 'array', 'attr': 'attr', 'bool': 'bool',
              'integer': 'integer', 'plurals': 'plurals', 'drawable': 'drawable'}
found = {}   # (type, R name) -> name as written
used_ids = set()
for d in sorted(os.listdir(res)):
    folder = os.path.join(res, d)
    base = d.split('-')[0]
    for f in sorted(os.listdir(folder)):
        path = os.path.join(folder, f)
        text = open(path, encoding='utf-8', errors='ignore').read() if f.endswith('.xml') else ''
        used_ids.update(re.findall(r'@\+?id/(\w+)', text))
        if base != 'values':
            name = f.split('.')[0]
            found[(base, name)] = name
            continue
        if f in GENERATED:
            continue
        for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([\w.]+)"', text):
            if tag == 'item':
                m = re.search(r'<item\s[^>]*name="%s"[^>]*type="(\w+)"|<item\s[^>]*type="(\w+)"[^>]*name="%s"' % (re.escape(name), re.escape(name)), text)
                if m:
                    found[(m.group(1) or m.group(2), name.replace('.', '_'))] = name
            elif tag in VALUE_TAGS:
                found[(VALUE_TAGS[tag], name.replace('.', '_'))] = name
for name in used_ids:
    found.setdefault(('id', name), name)

os.makedirs(os.path.join(root, 'target'), exist_ok=True)  # aapt writes target/resources.ap_
values = os.path.join(res, 'values')
os.makedirs(values, exist_ok=True)
with open(os.path.join(values, 'ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n) in sorted(found):
        if t == 'id' and ('id', n) in ids:
            out.write('    <item type="id" name="%s"/>\n' % n)
    out.write('</resources>\n')
with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n), written in sorted(found.items()):
        if (t, n) in ids:
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, written, ids[(t, n)]))
    out.write('</resources>\n')
