#!/usr/bin/env python3
"""Builds the scenario files the game-server stand-in serves (stubs/server/data/files/<path>)
from the XML sources beside this script (*.xml, one <dat path="..."> each).

A file is: 1 byte (0), the BE32 size of the scenario, the scenario, then one record per <res>:
BE32 size, the name space-padded to 10 bytes, the data (ScriptConvertGameData.loadScenarioResouseData).
The scenario is WBXML 1.3 (code page 0, strings as STR_I in UTF-8) with the tag and attribute
codes of com.renralia.script.ScriptWbxmlPack; keep TAGS and ATTRS in step with it.
Placeholder PNGs are drawn with ImageMagick (/usr/bin/convert).

data/files/script/101/1099.dat is not built here: it is a scenario cut short (the container, the WBXML
header and the root tag, whose content never ends), for the test of a malformed file.

Usage: python3 make_scenarios.py
"""
import glob
import os
import struct
import subprocess
import tempfile
import xml.etree.ElementTree as ET

TAGS = {'scenario': 0x05, 'name': 0x06, 'sheet': 0x07, 'select': 0x08, 'scene': 0x09, 'text': 0x0A}
ATTRS = {'no': 0x05, 'next': 0x06, 'select_begin': 0x07, 'id': 0x08, 'end': 0x09, 'mode': 0x0A,
         'bg': 0x0B, 'char_l': 0x0C, 'char_r': 0x0D, 'char_lb': 0x0E, 'char_rb': 0x0F,
         'voice': 0x10, 'brind': 0x11, 'size': 0x12, 'char_vive': 0x13, 'str_vive': 0x14,
         'device_vive': 0x15, 'scroll': 0x16, 'flash': 0x17}
IMAGE_ATTRS = ('bg', 'char_l', 'char_r', 'char_lb', 'char_rb')

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'data', 'files')
CONVERT = '/usr/bin/convert'


def str_i(s):
    return b'\x03' + s.encode('utf-8') + b'\x00'


def content(text):
    # one source line per displayed line; indentation and line breaks are dropped
    return ''.join(line.strip() for line in (text or '').splitlines())


def encode(el):
    token = TAGS[el.tag]
    children = list(el)
    text = '' if children else content(el.text)
    if el.tag == 'text':
        # ScriptScenarioText.splitText drops a last line shorter than 6 characters, and the
        # pack reads each line's speaker from its leading [h]
        for line in text.split('[NEXT]'):
            assert line.startswith('[') and len(line) >= 6, 'bad line: %r' % line
    body = b''
    if el.attrib:
        token |= 0x80
        for key, value in el.attrib.items():
            body += bytes([ATTRS[key]]) + str_i(value)
        body += b'\x01'
    if children or text:
        token |= 0x40
        body += b''.join(encode(c) for c in children) if children else str_i(text)
        body += b'\x01'
    return bytes([token]) + body


def placeholder(res, tmp):
    width, height = (int(v) for v in res.get('size').split('x'))
    path = os.path.join(tmp, res.get('name'))
    if res.get('shape') == 'ellipse':
        draw = ['xc:none', '-fill', res.get('color'),
                '-draw', 'ellipse %d,%d %d,%d 0,360' % (width // 2, height // 2, width // 2 - 10, height // 2 - 10)]
    else:
        draw = ['xc:' + res.get('color')]
    subprocess.check_call([CONVERT, '-size', '%dx%d' % (width, height)] + draw
                          + ['-strip', '-define', 'png:exclude-chunks=date,time', 'png:' + path])
    with open(path, 'rb') as f:
        return f.read()


def build(src, tmp):
    root = ET.parse(src).getroot()
    scenario = root.find('scenario')
    names = [res.get('name') for res in root.findall('res')]
    for scene in scenario.iter('scene'):
        for key in IMAGE_ATTRS:
            assert scene.get(key) is None or scene.get(key) in names, 'no <res> for %s' % scene.get(key)
    # version 1.3, public id 1 (unknown), charset UTF-8 (106), empty string table
    wbxml = bytes([0x03, 0x01, 0x6A, 0x00]) + encode(scenario)
    data = b'\x00' + struct.pack('>I', len(wbxml)) + wbxml
    for res in root.findall('res'):
        name = res.get('name').encode('ascii')
        assert len(name) <= 10, 'record name longer than 10 bytes: %s' % name
        png = placeholder(res, tmp)
        data += struct.pack('>I', len(png)) + name.ljust(10, b' ') + png
    out = os.path.join(OUT, root.get('path'))
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'wb') as f:
        f.write(data)
    print('%s -> %s (%d bytes)' % (os.path.basename(src), os.path.relpath(out, HERE), len(data)))


if __name__ == '__main__':
    with tempfile.TemporaryDirectory() as tmp:
        for src in sorted(glob.glob(os.path.join(HERE, '*.xml'))):
            build(src, tmp)
