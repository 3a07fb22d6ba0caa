#!/usr/bin/env python3
"""Pins in src/main/res/values/public.xml the numeric resource ids that the code holds
(app/common/ResourceIds.java, app/common/Resources2.java, com/bilibili/bbq/utils/ResourceIds.java)
for each name that exists as a resource (R, as the last aapt run built it). An id that only a
layout's @+id creates is declared as an <item type="id"> so that aapt accepts its pin.
Run after adding resources: python3 build/pin-ids.py && mvn -B -q -o generate-sources"""
import os, re, subprocess
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
TYPES = {'Drawable2': 'drawable', 'DrawableRes': 'drawable', 'StringRes': 'string', 'Id': 'id'}
PUBLIC = 'src/main/res/values/public.xml'


def held():
    out = {}
    for f in ['app/common/ResourceIds.java', 'app/common/Resources2.java', 'com/bilibili/bbq/utils/ResourceIds.java']:
        cls = None
        for line in open('src/main/java/' + f, encoding='utf-8'):
            m = re.match(r'\s*public (?:final )?static (?:final )?class (\w+)', line)
            if m:
                cls = m.group(1)
                continue
            m = re.search(r'(\w+)\s*=\s*(0x[0-9a-fA-F]{8}|\d{8,})\s*;', line)
            if m:
                out[(TYPES[cls], m.group(1))] = int(m.group(2), 0)
    return out


def existing():
    names, cls = set(), None
    for line in open('target/generated-sources/r/com/bilibili/qing/R.java', encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            cls = m.group(1)
        m = re.match(r'\s*public static final int (\w+)=', line)
        if m:
            names.add((cls, m.group(1)))
    return names


def aapt_undefined_ids():
    pkgs = re.search(r'<r.packages>(.*)</r.packages>', open('pom.xml').read()).group(1)
    p = subprocess.run(['bash', 'build/aar.sh', pkgs], capture_output=True, text=True)
    return re.findall(r'Public symbol id/(\w+) declared here is not defined', p.stdout + p.stderr)


s = open(PUBLIC, encoding='utf-8').read()
pinned = set(re.findall(r'<public type="(\w+)" name="(\w+)"', s))
have, ids = existing(), held()
new = sorted((t, v, n) for (t, n), v in ids.items() if (t, n) in have and (t, n) not in pinned)
s = s.replace('</resources>', ''.join('    <public type="%s" name="%s" id="0x%08x" />\n' % (t, n, v) for t, v, n in new) + '</resources>')
open(PUBLIC, 'w', encoding='utf-8').write(s)
undefined = aapt_undefined_ids() if new else []
if undefined:
    i = s.rfind('<item type="id"')
    j = s.index('\n', i) + 1
    s = s[:j] + ''.join('    <item type="id" name="%s" />\n' % n for n in undefined) + s[j:]
    open(PUBLIC, 'w', encoding='utf-8').write(s)
print('pinned %d, declared %d ids' % (len(new), len(undefined)))
