#!/usr/bin/env python3
"""Rewrites aapt2-only syntax in an unpacked AAR's res/ so that Debian's aapt v1 reads it (in place, on the
unpacked copy only): <id> elements, <macro>s, repeated attrs in a styleable, format= on android: attrs,
fraction dimens, @id/ outside values, and inline <aapt:attr> content (moved to files of its own)."""
import os, re, sys

res = sys.argv[1]
macros = {}
for d in os.listdir(res):
    if d.startswith('values'):
        for f in os.listdir(os.path.join(res, d)):
            p = os.path.join(res, d, f)
            for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(p, encoding='utf-8').read(), re.S):
                macros[m.group(1)] = m.group(2).strip()


def fix_values(text):
    text = re.sub(r'<macro name="[^"]+">.*?</macro>\s*', '', text, flags=re.S)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        seen, out = set(), []
        for line in re.split(r'(?=<attr )', m.group(2)):
            n = re.match(r'<attr\b[^>]*?\bname="([^"]+)"', line)
            if n:
                if n.group(1) in seen:
                    # drop the repeated attr, keep what follows it
                    rest = re.sub(r'^<attr [^>]*/>|^<attr [^>]*>.*?</attr>', '', line, flags=re.S)
                    out.append(rest); continue
                seen.add(n.group(1))
                if n.group(1).startswith('android:'):
                    line = re.sub(r'^<attr\b[^>]*>', lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), line)
            out.append(line)
        return m.group(1) + ''.join(out) + m.group(3)
    text = re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', styleable, text, flags=re.S)
    return text


def inline_macros(text):
    return re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)


counter = [0]


def extract_aapt_attrs(path, d, text):
    base = os.path.splitext(os.path.basename(path))[0]
    pat = re.compile(r'<aapt:attr name="([^"]+)">\s*(<(\w[\w.:]*)\b.*?</\3>|<\w[^>]*/>)\s*</aapt:attr>', re.S)
    while True:
        m = pat.search(text)
        if not m:
            return text
        counter[0] += 1
        name = '%s__%d' % (base, counter[0])
        inner = m.group(2)
        if 'xmlns:android' not in inner:
            inner = re.sub(r'^<(\w[\w.:]*)', r'<\1 xmlns:android="http://schemas.android.com/apk/res/android"', inner, count=1)
        if 'aapt:' in inner and 'xmlns:aapt' not in inner:
            inner = re.sub(r'^<(\w[\w.:]*)', r'<\1 xmlns:aapt="http://schemas.android.com/aapt"', inner, count=1)
        open(os.path.join(res, d, name + '.xml'), 'w', encoding='utf-8').write('<?xml version="1.0" encoding="utf-8"?>\n' + inner)
        attr = m.group(1)
        # the attribute goes onto the enclosing element's start tag
        start = text.rfind('<', 0, m.start())
        while text[start + 1] in '/!' or text.startswith('<aapt:attr', start):
            start = text.rfind('<', 0, start)
        tag_end = text.find('>', start)
        ref = '@%s/%s' % ('drawable' if d.startswith('drawable') else d.split('-')[0], name)
        new_start = text[:tag_end].rstrip('/') + ' %s="%s"' % (attr, ref) + ('/>' if text[tag_end - 1] == '/' else '>')
        text = text[:start] + new_start[start:] + text[tag_end + 1:m.start()] + text[m.end():]


for d in sorted(os.listdir(res)):
    dp = os.path.join(res, d)
    if not os.path.isdir(dp):
        continue
    for f in sorted(os.listdir(dp)):
        p = os.path.join(dp, f)
        if not f.endswith('.xml'):
            continue
        text = open(p, encoding='utf-8').read()
        orig = text
        text = inline_macros(text)
        if d.startswith('values'):
            text = fix_values(text)
        else:
            text = re.sub(r'"@id/', '"@+id/', text)
            if '<aapt:attr' in text:
                text = extract_aapt_attrs(p, d, text)
        if text != orig:
            open(p, 'w', encoding='utf-8').write(text)
